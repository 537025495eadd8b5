/*
 * Runs Java2O2cm in its own child JVM with a separate user home, so its configuration is read from
 * that home's .stc/conf. Checks that it prints nothing, takes several source files, and shows help
 * when given no arguments.
 */
package org.ralravel.javacst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import org.junit.Test;

/**
 * Java2O2cm: the same process, silent, from the home directory, its base.dir set by a
 * configuration file.
 */
public class Java2O2cmTest {

	@Test
	public void processesADirectorySilently() throws Exception {
		File home = tempDir();
		File dir = tempDir();
		// The base directory comes only from this properties file under the user home; no -bd is
		// passed.
		write(home, ".stc/conf/javacst.properties", "base.dir=" + dir.getPath() + "\n");
		write(dir, "java/Counter.java", read(new File(HOME, "example/java/Counter.java")));
		ProgramRun r = run(HOME, home, "org.ralravel.javacst.Java2O2cm", new File(dir, "java").getPath());
		assertEquals(r.output, 0, r.status);
		assertEquals("", r.output.trim());
		assertTrue(new File(dir, "build/class/Counter.class").exists());
		assertTrue(new File(dir, "build/tclass/Counter.class").exists());
	}

	@Test
	public void takesEveryArgument() throws Exception {
		File dir = tempDir();
		File a = write(dir, "java/A.java", "public class A {\n}\n");
		File b = write(dir, "java/B.java", "public class B {\n}\n");
		// Here -bd is given explicitly, followed by two files that must both compile.
		ProgramRun r = run(HOME, tempDir(), "org.ralravel.javacst.Java2O2cm", "-bd", dir.getPath(), a.getPath(), b.getPath());
		assertEquals(r.output, 0, r.status);
		assertTrue(new File(dir, "build/class/A.class").exists());
		assertTrue(new File(dir, "build/class/B.class").exists());
	}

	@Test
	public void printsTheHelpWithoutArgument() throws Exception {
		// The status is 0 even with no arguments, and the help lists -sov.
		ProgramRun r = run(HOME, tempDir(), "org.ralravel.javacst.Java2O2cm");
		assertEquals(0, r.status);
		assertTrue(r.output, r.output.contains("-sov"));
	}
}
