package org.ralravel.javacst;

import java.io.File;
import java.io.FileFilter;

/*
 *
 * The filter is used for language conf files.
 *
 */
class FilterLanguageConfFile implements FileFilter
{

/* Return true if the given pathname is a regular file with the .lang extension */
public boolean accept(File pathname)
{

	// Directories never pass, even when their name ends in ".lang".
	boolean ret = false;

/* Compare file extension to the known extensions (.lang) */

	if ( pathname.isFile())
	{
		String name = pathname.getName();
		if (name.endsWith(".lang"))
			ret = true;
	}

	return ret;
}
}
