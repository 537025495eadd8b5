/*
 * Builds small class families on the source path, runs Main on only one class or directory, and
 * checks that the parents were found and that their contracts and tests reached the child. The
 * checks go through the o2cm output and through objects of the instrumented classes in
 * build/tclass, created and called by reflection in this JVM. Broken contracts come back as
 * AssertionError values whose messages name the invariant and where it was declared.
 */
package org.ralravel.javacst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralravel.javacst.ProgramRun.*;

import java.io.File;

import org.junit.Test;

/**
 * Sources found by name on the source path: the superclass and the interface of a class are
 * parsed, and their invariants and tests are inherited.
 */
public class InheritanceTest {

	private static final String SHAPE = "package shapes;\n"
			+ "/**\n * @invariant area() < 100      // area_small\n */\n"
			+ "public interface Shape {\n    int area();\n"
			+ "/* begin-ctest\ntunit positive_area \"the area is not negative\" {\n"
			+ "    if (area() < 0) throw new Exception(\"negative\");\n}\nend-ctest */\n}\n";

	private static final String BASE = "package shapes;\n"
			+ "/**\n * @invariant side >= 0        // side_not_negative\n */\n"
			+ "public class Base {\n    protected int side;\n"
			+ "    public Base(int s) { side = s; }\n"
			+ "    public void setSide(int s) { side = s; }\n}\n";

	private static final String SQUARE = "package shapes;\n"
			+ "public class Square extends Base implements Shape {\n"
			+ "    public Square(int s) { super(s); }\n"
			+ "    public int area() { return side * side; }\n"
			+ "/* begin-ctest\ntcreate new Square(2);\n"
			+ "tunit four \"the area of 2\" { if (area() != 4) throw new Exception(); }\n"
			+ "tunit negative_side \"a negative side breaks the invariant\" fail { new Square(-1); }\n"
			+ "tcase squares \"both\"\n    list four, negative_side;\nend-ctest */\n}\n";

	@Test
	public void superclassAndInterfaceAreFoundAndInherited() throws Exception {
		File dir = tempDir();
		write(dir, "java/shapes/Shape.java", SHAPE);
		write(dir, "java/shapes/Base.java", BASE);
		write(dir, "java/shapes/Square.java", SQUARE);
		// Only shapes.Square is named, so Shape and Base must be found by package path under
		// java/.
		ProgramRun r = main(dir, "-ood", "o2cm", "shapes.Square");
		assertEquals(r.output, 0, r.status);
		String o2cm = read(new File(dir, "o2cm/Square.o2cm"));
		// The o2cm file records one InheritedInvar per parent and marks the Shape tunit as
		// inherited from Shape.
		assertTrue(o2cm, o2cm.contains("<InheritedInvar class=\"shapes.Base\"")
				&& o2cm.contains("<InheritedInvar class=\"shapes.Shape\"")
				&& o2cm.contains("inheritedFromClass=\"shapes.Shape\""));

		File tclass = new File(dir, "build/tclass");
		// A side of 20 gives area 400, above Shape's limit of 100, so the constructor returns the
		// area_small failure; a side of -1 gives area 1 but breaks Base's side >= 0.
		Object big = create(tclass, "shapes.Square", 20);
		assertTrue(String.valueOf(big), big instanceof AssertionError && ((Throwable) big).getMessage().contains("area_small"));
		Object neg = create(tclass, "shapes.Square", -1);
		assertTrue(String.valueOf(neg), neg instanceof AssertionError && ((Throwable) neg).getMessage().contains("side_not_negative"));
		// tcase_squares runs four and negative_side, which expects a failure; a null result means
		// the static method returned normally. The default suite name is built from the package
		// and class name.
		assertNull(call(tclass, "shapes.Square", null, "tcase_squares"));
		assertNull(call(tclass, "shapes.Square", null, "tsuite_TS_default__shapes_Square"));
	}

	@Test
	public void defaultPackageClassWhoseParentsHaveNoTests() throws Exception {
		File dir = tempDir();
		write(dir, "java/A.java", "public class A {\n    public int one() { return 1; }\n}\n");
		// B lists a tunit named missing; the run still ends with status 0 and only reports that it
		// doesn't exist.
		write(dir, "java/B.java", "public class B extends A implements Runnable {\n    public void run() {}\n"
				+ "/* begin-ctest\ntunit u \"u\" { one(); }\ntcase c \"c\"\n    list u, missing;\nend-ctest */\n}\n");
		ProgramRun r = main(dir, "java/B.java");
		assertEquals(r.output, 0, r.status);
		assertTrue(r.output, r.output.contains("missing doesn't exist"));
		assertNull(call(new File(dir, "build/tclass"), "B", null, "tcase_c"));
	}

	@Test
	public void superclassInvariantOnPrivateStateIsCheckedByItsOwnCopy() throws Exception {
		File dir = tempDir();
		write(dir, "java/bank/Account.java", "package bank;\n/**\n * @invariant balance >= 0   // no_overdraft\n */\n"
				+ "public class Account {\n    private int balance;\n    public Account(int start) { balance = start; }\n"
				+ "    public void withdraw(int amount) { balance -= amount; }\n}\n");
		write(dir, "java/bank/Savings.java", "package bank;\n/**\n * @invariant rate >= 0   // rate_positive\n */\n"
				+ "public class Savings extends Account {\n    private int rate = 2;\n    public Savings(int start) { super(start); }\n}\n");
		ProgramRun r = main(dir, "java/bank/Savings.java");
		assertEquals(r.output, 0, r.status);
		File tclass = new File(dir, "build/tclass");
		// A start of -1 breaks Account's invariant on its private field; the exact message names
		// Account, the third line of its source and Savings's constructor, so the parent's own
		// copy of the invariant did the check.
		Object bad = create(tclass, "bank.Savings", -1);
		assertTrue(String.valueOf(bad), bad instanceof AssertionError && ((Throwable) bad).getMessage()
				.equals("invariant no_overdraft failed in bank.Account at line 3, at the end of constructor Savings"));
		// The target is not null, so call takes the class from the object; withdrawing 10 from 5
		// leaves -5 and fails on exit of withdraw.
		Object overdraft = call(tclass, null, create(tclass, "bank.Savings", 5), "withdraw", 10);
		assertTrue(String.valueOf(overdraft), overdraft instanceof AssertionError
				&& ((Throwable) overdraft).getMessage().endsWith("on exit of withdraw"));
	}

	@Test
	public void nestedClassExtendingItsSiblingInheritsItsInvariant() throws Exception {
		File dir = tempDir();
		write(dir, "java/zoo/Zoo.java", "package zoo;\npublic class Zoo {\n    /**\n     * @invariant legs >= 0   // legs_ok\n     */\n"
				+ "    public static class Animal { protected int legs; public Animal(int l) { legs = l; } }\n"
				+ "    public static class Dog extends Animal {\n        public Dog(int l) { super(l); }\n"
				+ "        public String bark() { return \"woof\"; }\n    }\n}\n");
		// Here Main is given a directory, not a file or a class name.
		ProgramRun r = main(dir, "java/zoo");
		assertEquals(r.output, 0, r.status);
		File tclass = new File(dir, "build/tclass");
		// A Dog with four legs behaves normally; -1 legs breaks the invariant declared on Animal,
		// which the message names with a dot rather than $.
		assertEquals("woof", call(tclass, null, create(tclass, "zoo.Zoo$Dog", 4), "bark"));
		Object bad = create(tclass, "zoo.Zoo$Dog", -1);
		assertTrue(String.valueOf(bad), bad instanceof AssertionError && ((Throwable) bad).getMessage().contains("legs_ok failed in zoo.Zoo.Animal"));
	}
}
