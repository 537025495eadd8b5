package org.ralravel.javacst.lang;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.ralravel.javacst.MessageFactory;
import org.ralravel.javacst.Options;
import org.ralravel.javacst.STParseException;

/**
 * The known classes and interfaces of the run, keyed by their complete name. It resolves the
 * type names written in a file and finds (and parses) the sources of the classes it is asked for.
 */
public class JstClassManager {

	/**
	 * Created on first use; every caller shares this one instance, its classes and its parsed
	 * sources.
	 */
	private static JstClassManager handle;

	private static final List<String> PRIMITIVES = Arrays.asList(new String[] {
		"boolean", "byte", "char", "short", "int", "long", "float", "double", "void" });

	/** complete name -> class */
	private LinkedHashMap<String, JstClass> classes = new LinkedHashMap<String, JstClass>();

	/** the sources already parsed through getJstClass, so none is parsed twice */
	private Set<File> parsedSources = new HashSet<File>();

	private JstClassManager() {
	}

	public static JstClassManager getHandle() {
		if (handle == null)
			handle = new JstClassManager();
		return handle;
	}

	/** Register a class under its complete name (a later one replaces an earlier one). */
	public void addJstClass(JstClass cls) {
		classes.put(cls.getCompleteName(), cls);
	}

	/** @return the known classes and interfaces */
	public Collection<JstClass> getAllJstclass() {
		return classes.values();
	}

	/**
	 * Resolve a type name as javac would in the given file: single-type imports, then the
	 * file's own package, then on-demand imports, then java.lang. Primitive types and the names
	 * that cannot be resolved come back unchanged; "X[]" resolves X.
	 * A name made of the file's package and a simple name (as JstClass builds for its extends
	 * and implements clauses) is resolved as that simple name.
	 */
	public String getLongName(String name, JstFile file) {
		// Each "[]" is peeled off by a recursion, e.g. "String[][]" gives "java.lang.String[][]".
		if (name.endsWith("[]"))
			return getLongName(name.substring(0, name.length() - 2), file) + "[]";
		// Without a file there are no imports or package to resolve against.
		if (PRIMITIVES.contains(name) || file == null)
			return name;
		String pack = file.getPackage();
		if (name.indexOf('.') >= 0) {
			// E.g. with package "a.b", "a.b.Foo" is tried as "Foo", while "a.b.c.Foo" has a dot
			// after the package and is kept.
			if (pack != null && name.startsWith(pack + ".")
					&& name.indexOf('.', pack.length() + 1) < 0) {
				String simple = name.substring(pack.length() + 1);
				String resolved = getLongName(simple, file);
				// When the simple name does not resolve, the qualified name as given is kept.
				if (!resolved.equals(simple))
					return resolved;
			}
			return name;
		}
		// Single-type imports come first, so they hide a class of the same name in the own
		// package.
		for (String imp : file.getImports())
			if (imp.endsWith("." + name))
				return imp;
		String own = (pack == null) ? name : pack + "." + name;
		if (classes.containsKey(own) || findSource(own, file) != null)
			return own;
		for (String imp : file.getImports()) {
			if (imp.endsWith(".*")) {
				// E.g. "a.b.*" and "Foo" give "a.b.Foo".
				String candidate = imp.substring(0, imp.length() - 1) + name;
				if (classes.containsKey(candidate) || findSource(candidate, file) != null
						|| isLoadable(candidate))
					return candidate;
			}
		}
		if (isLoadable("java.lang." + name))
			return "java.lang." + name;
		return name;
	}

	/**
	 * @param longName the complete name of a class
	 * @param file the file that names it (its directory is searched after the source path)
	 * @return the class already known under that name, else the one found by parsing its source,
	 * else null
	 */
	public JstClass getJstClass(String longName, JstFile file) {
		JstClass cls = classes.get(longName);
		if (cls != null)
			return cls;
		File source = findSource(longName, file);
		if (source == null)
			return null;
		try {
			// The canonical path makes a file reached through two paths count once in
			// parsedSources; the absolute path is the fallback.
			source = source.getCanonicalFile();
		} catch (IOException e) {
			source = source.getAbsoluteFile();
		}
		// A source already parsed is not parsed again; the name is only looked up.
		if (parsedSources.add(source)) {
			MessageFactory.log("     parsing the source of '" + longName + "': "
					+ source.getPath(), this);
			try {
				JstFile.getJstFile(source);
			} catch (SemanticErrorException e) {
				return ignoreSource(longName, source, e);
			} catch (STParseException e) {
				return ignoreSource(longName, source, e);
			}
		}
		// Null when the parsed source did not declare a class of that name.
		return classes.get(longName);
	}

	/**
	 * Warn that a source could not be used and forget its file, so that the file, when it is
	 * analysed itself, is parsed again and reports its error.
	 * @return null
	 */
	private JstClass ignoreSource(String longName, File source, Exception e) {
		MessageFactory.warning("Source of '" + longName + "' ignored: " + e.getMessage(), this);
		JstFile.getJstFiles().remove(source.getPath());
		return null;
	}

	/**
	 * @return the source a/b/X.java of a.b.X on the source path, else X.java next to the file
	 * when a.b is the file's package, else null
	 */
	private File findSource(String longName, JstFile file) {
		String relative = longName.replace('.', File.separatorChar) + ".java";
		File found = Options.getRessourceOnGroupPath(relative,
				Options.getHandle().getSourcePaths());
		if (found == null && file != null && file.getDirectoryPath() != null) {
			int dot = longName.lastIndexOf('.');
			String pack = (dot < 0) ? null : longName.substring(0, dot);
			String filePack = file.getPackage();
			// Both null is the default package.
			if (pack == null ? filePack == null : pack.equals(filePack)) {
				File next = new File(file.getDirectoryPath(),
						longName.substring(dot + 1) + ".java");
				if (next.isFile())
					found = next;
			}
		}
		return found;
	}

	/** @return true when the class can be loaded by the running JVM (e.g. a JDK class) */
	private boolean isLoadable(String className) {
		try {
			// With false the class is not initialized, so no static initializer of it runs.
			Class.forName(className, false, JstClassManager.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (LinkageError e) {
			return false;
		}
	}
}
