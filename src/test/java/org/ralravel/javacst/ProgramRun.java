package org.ralravel.javacst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: runs a javacst command in a child JVM (the program ends with System.exit),
 * writes source files and calls the classes it generates.
 */
public class ProgramRun {

	/** the repository root, which is the javacst home */
	public static final File HOME = new File(System.getProperty("stclass.home", ".")).getAbsoluteFile();

	public int status;
	public String output;

	/** runs mainClass with args in dir, which is also the user's home; javacst's home is the repository root */
	public static ProgramRun run(File dir, String mainClass, String... args) throws Exception {
		return run(dir, dir, mainClass, args);
	}

	public static ProgramRun run(File dir, File userHome, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-Dstclass.home=" + HOME.getPath());
		// user.home points at the test directory, so configuration files under the real home are
		// not read.
		cmd.add("-Duser.home=" + userHome.getPath());
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// as the README starts it: the class path in CLASSPATH, which javacst also hands to javac
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
		Process p = pb.start();
		// Standard error is merged into this stream. It is read to the end before waitFor, so a
		// full pipe cannot block the child.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		ProgramRun r = new ProgramRun();
		r.status = p.waitFor();
		r.output = out.toString();
		return r;
	}

	/** runs Main in dir with base dir dir: sources in dir/java, outputs in dir/build */
	public static ProgramRun main(File dir, String... args) throws Exception {
		// -bd dir comes first, so the base directory is always set.
		List<String> all = new ArrayList<String>(Arrays.asList("-bd", dir.getPath()));
		all.addAll(Arrays.asList(args));
		return run(dir, "org.ralravel.javacst.Main", all.toArray(new String[0]));
	}

	/** writes text into dir/path, creating the directories */
	public static File write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	public static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** a fresh temporary directory */
	public static File tempDir() throws Exception {
		// The canonical path makes dir.getPath() match the paths the program prints, even when the
		// temporary directory is reached through a link.
		return Files.createTempDirectory("javacst").toFile().getCanonicalFile();
	}

	/**
	 * calls a static method (target null) or an instance method of a class loaded from classDir;
	 * returns what it returns, or the Throwable it throws
	 */
	public static Object call(File classDir, String className, Object target, String method, Object... args) throws Exception {
		// With a target, its own class is used and className appears only in the error message.
		Class<?> c = target != null ? target.getClass()
				: new URLClassLoader(new URL[] { classDir.toURI().toURL() }, null).loadClass(className);
		for (Method m : c.getMethods()) {
			// The first public method with this name and argument count is taken; overloads of the
			// same arity are not told apart.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					// The method's exception is returned instead of thrown, so tests can check for
					// AssertionError.
					return e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(className + "." + method);
	}

	/** creates an object of a class loaded from classDir, or returns what its constructor throws */
	public static Object create(File classDir, String className, Object... args) throws Exception {
		Class<?> c = new URLClassLoader(new URL[] { classDir.toURI().toURL() }, null).loadClass(className);
		for (Constructor<?> k : c.getConstructors()) {
			if (k.getParameterTypes().length == args.length) {
				try {
					return k.newInstance(args);
				} catch (InvocationTargetException e) {
					return e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(className);
	}
}
