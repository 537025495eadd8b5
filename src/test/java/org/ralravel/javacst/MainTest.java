/*
 * Each test copies the shipped Counter example into a fresh base directory and runs Main on it in
 * one mode: default, -lib or -fin. The default test also checks the AST and o2cm dumps, then loads
 * build/tclass by reflection to trigger preconditions and run a test suite.
 */
package org.ralravel.javacst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import org.junit.Test;

/**
 * The javastc command on the shipped example, in its three modes, with the XML outputs.
 */
public class MainTest {

	private File example() throws Exception {
		File dir = tempDir();
		write(dir, "java/Counter.java", read(new File(HOME, "example/java/Counter.java")));
		return dir;
	}

	/**
	 * Passes when a reflective call returned an AssertionError whose message holds the contract
	 * kind, its name and Counter.
	 */
	private static void assertBroken(Object thrown, String kind, String id) {
		assertTrue(String.valueOf(thrown), thrown instanceof AssertionError);
		String msg = ((Throwable) thrown).getMessage();
		assertTrue(msg, msg.contains(kind) && msg.contains(id) && msg.contains("Counter"));
	}

	@Test
	public void defaultModeExpandsContractsAndTests() throws Exception {
		File dir = example();
		ProgramRun r = main(dir, "-analysis.result.dir", "ast", "-ood", "o2cm", "java/Counter.java");
		assertEquals(r.output, 0, r.status);
		assertTrue(r.output, r.output.contains("STclass compilation finished"));
		assertTrue(new File(dir, "build/class/Counter.class").exists());
		assertTrue(new File(dir, "build/instr/Counter.java").exists());
		String ast = read(new File(dir, "ast/Counter.JavaST"));
		assertTrue(ast.contains("<CONTRACTS"));
		// The AST must escape >= exactly once, as &gt;=, and contain no &amp;, which a second
		// escape would produce.
		assertTrue("'>=' escaped once", ast.contains("&gt;=") && !ast.contains("&amp;"));
		assertTrue(read(new File(dir, "o2cm/Counter.o2cm")).contains("<TestUnit"));

		File tclass = new File(dir, "build/tclass");
		assertBroken(create(tclass, "Counter", -1), "precondition", "start_not_negative");
		Object counter = create(tclass, "Counter", 5);
		// For a counter started at 5, add(2) returns 7, while add(0) breaks step_positive.
		assertEquals(7, call(tclass, "Counter", counter, "add", 2));
		assertBroken(call(tclass, "Counter", counter, "add", 0), "precondition", "step_positive");
		// The static suite method gives null through call when it finishes without throwing.
		assertNull(call(tclass, "Counter", null, "tsuite_everything"));
	}

	@Test
	public void aFileGivenTwiceIsAnalysedOnce() throws Exception {
		ProgramRun r = main(example(), "java/Counter.java", "./java/Counter.java");
		assertEquals(r.output, 0, r.status);
		// Splitting on "-> '" gives two pieces when the marker appears once, so both paths count
		// as the same file.
		assertEquals(r.output, 2, r.output.split("-> '").length);
	}

	@Test
	public void libraryModeKeepsOnlyPreconditions() throws Exception {
		File dir = example();
		ProgramRun r = main(dir, "-lib", "java/Counter.java");
		assertEquals(r.output, 0, r.status);
		String instr = read(new File(dir, "build/instr/Counter.java"));
		// Library mode keeps the preconditions in build/instr but no suite, postcondition or
		// invariant code.
		assertFalse(instr, instr.contains("tsuite_") || instr.contains("postcondition") || instr.contains("invariant"));
		File tclass = new File(dir, "build/tclass");
		assertBroken(call(tclass, "Counter", create(tclass, "Counter", 5), "add", 0), "precondition", "step_positive");
	}

	@Test
	public void finalModeGeneratesNothing() throws Exception {
		File dir = example();
		ProgramRun r = main(dir, "-fin", "java/Counter.java");
		assertEquals(r.output, 0, r.status);
		assertTrue(new File(dir, "build/class/Counter.class").exists());
		assertFalse(new File(dir, "build/instr").exists());
	}
}
