/*
 * Each test runs Main with a fresh base directory, passed as -bd by ProgramRun.main, and checks
 * the exit status and the printed text. Tests using -sov read the resulting option values from the
 * output, so the effects of the command line, the configuration file and the base directory show
 * there.
 */
package org.ralravel.javacst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import org.junit.Test;

/**
 * The options of the javastc command: help, values, configuration files, modes of messages.
 */
public class OptionsTest {

	private static final String SOURCE = "public class A {\n public int m() { return 1; }\n}\n";

	@Test
	public void helpListsEveryOption() throws Exception {
		ProgramRun r = main(tempDir(), "-help");
		assertEquals(0, r.status);
		for (String opt : new String[] { "-sov", "-bcf", "-lib", "-fin", "-ood", "-id", "-td", "-sp", "-quiet" })
			assertTrue(opt, r.output.contains(opt));
	}

	@Test
	public void commandLineAndConfigurationFileSetValues() throws Exception {
		File dir = tempDir();
		// The file's ${base.dir} must expand to the -bd directory; the command-line -ood value is
		// expected in the output even though the file also sets o2cm.dir.
		write(dir, "conf/javacst.properties", "analysis.result.dir=${base.dir}/analysis\no2cm.dir=o2cm_conf\n");
		ProgramRun r = main(dir, "-sov", "-sp", "srcs", "-id", "instrs", "-d", "classes", "-td", "tclasses",
				"-ood", "o2cm_cmd");
		assertEquals(r.output, 0, r.status);
		for (String value : new String[] { "-sp = srcs", "-id = instrs", "-d = classes", "-td = tclasses",
				"-bd = " + dir.getPath(), "analysis.result.dir = " + dir.getPath() + "/analysis", "-ood = o2cm_cmd" })
			assertTrue(value + " in " + r.output, r.output.contains(value));
	}

	@Test
	public void baseDirAloneMovesTheDefaultPaths() throws Exception {
		File dir = tempDir();
		ProgramRun r = main(dir, "-sov");
		// With only -bd given, the source path defaults to java under it and the test-class
		// directory to build/tclass under it.
		assertTrue(r.output, r.output.contains("-sp = " + dir.getPath() + "/java"));
		assertTrue(r.output, r.output.contains("-td = " + dir.getPath() + "/build/tclass"));
	}

	@Test
	public void buildConfFilePrintsTheProperties() throws Exception {
		ProgramRun r = main(tempDir(), "-bcf");
		assertEquals(0, r.status);
		assertTrue(r.output, r.output.contains("# base.dir=..") && r.output.contains("# instr.dir=${base.dir}/build/instr"));
	}

	@Test
	public void optionWithoutItsValueIsASyntaxError() throws Exception {
		// -sp is the last argument, so it has no value; the run must stop with status 1 and name
		// -sp in a syntax message.
		ProgramRun r = main(tempDir(), "-sp");
		assertEquals(1, r.status);
		assertTrue(r.output, r.output.contains("syntax") && r.output.contains("-sp"));
	}

	@Test
	public void unknownOptionIsAWarning() throws Exception {
		File dir = tempDir();
		write(dir, "java/A.java", SOURCE);
		// An unknown option only warns; A.java still compiles and the run exits with 0.
		ProgramRun r = main(dir, "-nosuch", "java/A.java");
		assertEquals(r.output, 0, r.status);
		assertTrue(r.output, r.output.contains("WARNING") && r.output.contains("nosuch"));
	}

	@Test
	public void quietPrintsNothingAndDebugWritesDebugsOut() throws Exception {
		File dir = tempDir();
		write(dir, "java/A.java", SOURCE);
		// With -quiet, the output is empty after trimming.
		ProgramRun r = main(dir, "-quiet", "java/A.java");
		assertEquals(r.output, 0, r.status);
		assertEquals("", r.output.trim());
		// The child's working directory is dir, so debugs.out is read from there and must mention
		// parsing.
		r = main(dir, "-debug", "java/A.java");
		assertEquals(r.output, 0, r.status);
		assertTrue(r.output.contains("STclass compilation finished"));
		assertTrue(read(new File(dir, "debugs.out")).contains("parsing"));
	}

	@Test
	public void warnShowsJavacWarningsAndTheRunGoesOn() throws Exception {
		File dir = tempDir();
		write(dir, "java/A.java", "public class A {\n /** @deprecated */\n public void old() {}\n}\n");
		// With -warn, a javac warning for this source must be shown while the run still ends with
		// status 0.
		ProgramRun r = main(dir, "-warn", "java/A.java");
		assertEquals(r.output, 0, r.status);
		assertTrue(r.output, r.output.contains("javac: ") && r.output.contains("warning"));
	}
}
