/*
 * Each test writes one faulty class A into a fresh base directory, runs Main on it in a child JVM,
 * and asserts that the run ends with status 1 and that its output names the fault.
 */
package org.ralravel.javacst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import org.junit.Test;

/**
 * The checks that stop a run with status 1: contracts of the wrong kind, test cases with two
 * lists, preambules or postambules, syntax errors in the code or the test section, javac errors.
 */
public class ChecksTest {

	private ProgramRun runOn(String source) throws Exception {
		File dir = tempDir();
		write(dir, "java/A.java", source);
		return main(dir, "java/A.java");
	}

	/**
	 * On failure, the status assertion prints the whole output; each word must appear somewhere in
	 * the run's combined standard output and error.
	 */
	private void assertStops(String source, String... words) throws Exception {
		ProgramRun r = runOn(source);
		assertEquals(r.output, 1, r.status);
		for (String w : words)
			assertTrue(w + " in " + r.output, r.output.contains(w));
	}

	@Test
	public void contractsOfTheWrongKind() throws Exception {
		// A @require on a class and an @invariant on a method are both rejected; the expected
		// words point to the kind that belongs in each place.
		assertStops("/**\n * @require x > 0\n */\npublic class A {\n int x;\n}\n",
				"A [line 2]", "invariant");
		assertStops("public class A {\n int x;\n /**\n  * @invariant x > 0\n  */\n public void m() {}\n}\n",
				"A", "line 4", "@require");
	}

	@Test
	public void testCaseWithTwoOfAPart() throws Exception {
		String head = "public class A {\n public void m() {}\n/* begin-ctest\ntunit u \"u\" { m(); }\ntcase c \"c\"\n";
		// All three cases share one tunit and tcase header and differ only in which part is
		// doubled.
		assertStops(head + " list u;\n list u;\nend-ctest */\n}\n", "only one list");
		assertStops(head + " preamb { m(); }\n preamb { m(); }\n list u;\nend-ctest */\n}\n", "only one preambule");
		assertStops(head + " list u;\n postamb { m(); }\n postamb { m(); }\nend-ctest */\n}\n", "only one postambule");
	}

	@Test
	public void syntaxErrors() throws Exception {
		assertStops("public class A {\n int x = ;\n}\n", "A.java");
		assertStops("public class A {\n/* begin-ctest\ntunitt u \"u\" { }\nend-ctest */\n}\n", "tunitt");
	}

	@Test
	public void javacErrorEndsTheRun() throws Exception {
		assertStops("public class A {\n int m() { return \"no\"; }\n}\n", "javac:", "interrupted");
	}
}
