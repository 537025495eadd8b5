/*
 * Runs Main on whole sources and checks parsing through what it produces: an AST dump, compiled
 * plain and instrumented classes, and o2cm files. The first test compares the program output of
 * the plain and instrumented builds. The second triggers contracts by reflection. The third checks
 * that a section after a class's closing brace goes to that class, and one inside a class goes to
 * it.
 */
package org.ralravel.javacst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import org.junit.Test;

/**
 * The class grammar and the test grammar, through the program: every Java 1.4 form, contract
 * syntax, and where test sections go.
 */
public class GrammarTest {

	@Test
	public void everyFormParsesAndItsInstrumentedCopyBehavesTheSame() throws Exception {
		File dir = tempDir();
		write(dir, "java/AllForms.java", read(new File(HOME, "src/test/resources/AllForms.java")));
		ProgramRun r = main(dir, "-analysis.result.dir", "ast", "java/AllForms.java");
		assertEquals(r.output, 0, r.status);
		assertTrue(read(new File(dir, "ast/AllForms.JavaST")).contains("<REQUIRE"));
		// Both copies run the main method of AllForms in a child JVM; identical output shows that
		// instrumentation kept the behaviour.
		ProgramRun original = run(dir, "-cp", "build/class", "AllForms");
		ProgramRun instrumented = run(dir, "-cp", "build/tclass", "AllForms");
		assertEquals(original.output, 0, original.status);
		assertEquals(original.output, instrumented.output);
	}

	@Test
	public void contractEndsAtTheCommentEndAndItsSyntaxIsChecked() throws Exception {
		File dir = tempDir();
		write(dir, "java/A.java", "public class A {\n /** @require x > 0 */\n public int m(int x) { return x; }\n"
				+ " /**\n  * @ensure result > x     // grows\n  */\n public int n(int x) { return x; }\n}\n");
		assertEquals(0, main(dir, "java/A.java").status);
		File tclass = new File(dir, "build/tclass");
		// m(0) breaks the one-line @require x > 0, so the call returns the AssertionError; n(1)
		// returns 1, not greater than x, which breaks the @ensure whose message carries the text
		// after // and the fifth source line where the contract sits.
		assertTrue(call(tclass, "A", create(tclass, "A"), "m", 0) instanceof AssertionError);
		Object broken = call(tclass, "A", create(tclass, "A"), "n", 1);
		String msg = ((Throwable) broken).getMessage();
		assertTrue(msg, msg.contains("postcondition") && msg.contains("grows") && msg.contains("line 5"));
		// A @require with nothing after > must stop the run with status 1.
		write(dir, "java/A.java", "public class A {\n /** @require x > */\n public int m(int x) { return x; }\n}\n");
		ProgramRun r = main(dir, "java/A.java");
		assertEquals(r.output, 1, r.status);
	}

	@Test
	public void testSectionsGoToTheirTopLevelClass() throws Exception {
		File dir = tempDir();
		write(dir, "java/A.java", "public class A {\n String s = \"class X {\";\n static class In {}\n}\n"
				+ "/* begin-ctest\ntunit ua \"role a\" verif { String k = A.class.getName(); }\nend-ctest */\n"
				+ "class B {\n/* begin-ctest\ntunit ub \"role b\" \"comment b\" { }\nend-ctest */\n}\n");
		ProgramRun r = main(dir, "-ood", "o2cm", "java/A.java");
		assertEquals(r.output, 0, r.status);
		String a = read(new File(dir, "o2cm/A.o2cm")), b = read(new File(dir, "o2cm/B.o2cm"));
		assertTrue(a, a.contains("name=\"ua\"") && a.contains("mode=\"verif\"") && !a.contains("\"ub\""));
		assertTrue(b, b.contains("name=\"ub\"") && b.contains("comment b") && !b.contains("\"ua\""));
	}
}
