package org.ralravel.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class Options {
	/** value to select options */
	public static String ON_VALUE = "on";
	public static String OFF_VALUE = "off";

	// each entry: property name, option name, type, default value, help
	// comment, select key
	// type is bool, string, int, path, path:...:path
	// a default value beginning with "sys:" is read from the system properties
	private static final String[][] DEFAULT_OPTIONS = {
			{ "silent.mode", "quiet", "bool", "off",
					"silent or quiet mode", "tool" },
			{ "debug.mode", "debug", "bool", "off", "debug mode", "tool" },
			{ "help", "help", "bool", "off", "show this help message", "" },
			{ "show.options.values", "sov", "bool", "off",
					"show actual value of each option", "" },

			{ "build.cnf.file", "bcf", "bool", "off",
					"build a default configuration file (output on stdout)",
					"" },

			{ "java.version", "", "string", // version de java en execution
					"sys:java.specification.version",
					"current java version (system.level", "" },
			{ "user.dir", "", "path", // current user dir
					"sys:user.dir",
					"directory who command is launched (system level)", "" },
			{ "classpath", "", "path:...:path", "sys:classpath",
					"java classpath (system level)", "tool" }, 
			{ "user.home", "", "path", // user home dir
					"sys:user.home", "home_dir of the user (system level)", "" }, 
			{ "save.path", "", "path",
					"${user.dir}/tmp.properties",
					"path of file to store properties save", "tool"} };
	protected HashMap<String, Property> _propertiesMap = new HashMap<String, Property>();
	protected HashMap<String, Property> _optionsMap = new HashMap<String, Property>();
	protected ArrayList<String> _otherArgs;
	protected File[] _confDirectories = null; // have to be found
	/** manager to use standard ways to print informations, errors and warn */
	protected MsgManager _mm;

	/**
	 * @return the table of options to register
	 */
	protected String[][] getDefaultOptions() {
		return DEFAULT_OPTIONS;
	}

	@SuppressWarnings("JdkObsolete")
	protected Options() {
		_mm = MsgManager.getHandle();
	}

	/**
	 * key exists in the list of properties
	 * 
	 * @param propertyName
	 * @return true if the property exists false otherwise
	 */
	public boolean hasProperty(final String propertyName) {
		return _propertiesMap.containsKey(propertyName);
	}

	/**
	 * key exists in the optionList
	 * 
	 * @param optString
	 * @return true if the option exists false otherwise
	 */
	public boolean hasOption(final String optString) {
		return _optionsMap.containsKey(optString);
	}

	/**
	 * @param optid 
	 * @return true if the specified property exists and is of type bool
	 */
	public boolean isBoolean(final String optid) {
		boolean ret;
		if (hasProperty(optid) || hasOption(optid)) {
			Property prop = getProperty(optid);
			ret = prop.getType().equals("bool");
		} else {
			ret = false;
		}
		return ret;
	}

	/** 
	 * @param optid 
	 * @return true if option exists and has the "on" value, false otherwise
	 */
	public boolean isSet(final String optid) {
		boolean ret;
		// isSet works only with full property names, because hasProperty ignores short option
		// names.
		if (hasProperty(optid) && isBoolean(optid)) {
			ret = getPropertyValue(optid).equals(ON_VALUE);
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * the name/the value of the property may be a system property name/value
	 * 
	 * @param propertyName
	 * @return the value of the property or null if there is no one
	 * */
	public String getPropertyValue(final String propertyName) {
		Property curProperty = getProperty(propertyName);
		String ret;
		if (curProperty != null) {
			ret = curProperty.getValue();
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * retourne la propriete, le nom peut etre un nom de propriete ou
	 * d'execution
	 * 
	 * @param propertyName
	 * @return the property with the given name or else null
	 */
	public Property getProperty(final String propertyName) {
		Property ret;
		if (hasProperty(propertyName)) {
			ret = _propertiesMap.get(propertyName);
		} else if (hasOption(propertyName)) {
			ret = _optionsMap.get(propertyName);
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * getter
	 * 
	 * @return all the other arguments
	 */
	public ArrayList<String> getOtherArgs() {
		return _otherArgs;
	}

	/**
	 * store all the properties having a raw value (not substitued) in the
	 * file indicated by the value of save.path
	 */
	public void savePropertiesInFile() {
		java.util.Properties props = new java.util.Properties();
		for (String key : _propertiesMap.keySet()) {
			// Only explicitly set values are saved; getRawValue ignores substitution and is null
			// for a property never set.
			String value = getProperty(key).getRawValue();
			if (value != null) {
				props.setProperty(key, value);
			}
		}
		String fileName = getPropertyValue("save.path");
		try {
			File tmpFile = new File(fileName);
			FileOutputStream out = new FileOutputStream(tmpFile);
			props.store(out, "Value of options -- temporay file");
			out.close();
			_mm.log("Properties saved in '" + tmpFile.getPath() + "'", this);
		} catch (Exception e) {
			_mm.warning("Problem saving properties in '" + fileName + "'\n"
					+ e.getMessage(), this);
		}
	}

	/**
	 * getter (calculation if needed)
	 * 
	 * @return all the directory where properties files have to be read
	 */
	public File[] getConfDirectories() {
		if (_confDirectories == null) {
			registerConfigurationDirectories();
		}
		return _confDirectories;
	}

	/**
	 * -help: prints usage message and the help of each option
	 */
	protected void help() {
		String intro = "STclass runtest -- help";
		String usage = "  usage:          runtest <a_class> [<TU_list>] <options>";
		String engineOptions = "  runtest options: \n"
				+ iterateOptions("help", "all");
		_mm.help(intro, this);
		_mm.help(usage, this);
		_mm.help(engineOptions, this);
		System.exit(0);
	}

	/**
	 * iterate the properties of the engine, sorted by name, grouped by type.
	 * <br>
	 * mode sov : iterate options with value -- option name and substituted
	 * value are shown help : iterate options with help -- each option is shown
	 * with its full (help) name bcf : iterate options with default value --
	 * option name and default-valued are shown with its full (help) name
	 * 
	 * @param mode
	 * @param select
	 * @return the list of option info
	 */
	protected String iterateOptions(final String mode, final String select) {
		ArrayList<String> keys = new ArrayList<String>(_propertiesMap.keySet());
		Collections.sort(keys);
		String[] optTypes = Property.propertyTypes();
		String msg;
		msg = mode.equals("help") ? "  Options" : "  Properties";
		StringBuilder result = new StringBuilder();
		for (String type : optTypes) {
			if (mode.equals("bcf")) {
				result.append("#\n#----------- Properties type '" + type
						+ "':\n");
			} else {
				result.append(msg + " type '" + type + "':\n");
			}
			for (String key : keys) {

				Property curProperty = getProperty(key);
				if (curProperty.getType().equals(type)) {
					if (select.equals("all")
							|| select.equals(curProperty.getSelectKey())) {
						if (mode.equals("help")) {
							// Help lists only properties that have an option name; system-level
							// entries with an empty option name are hidden.
							if (curProperty.getOptName().length() > 0) {
								result.append(curProperty.getHelp() + "\n");
							}
						} else if (mode.equals("bcf")) {
							// System-level properties are left out of the generated configuration
							// file because their values come from the JVM.
							if (!curProperty.getDefaultValue()
									.startsWith("sys:")) {
								result.append(curProperty.getCnfFile() + "\n");
							}
						} else {
							result.append("\t" + curProperty.showValue()
									+ "\n");
							// A second line appears only when lookup by name returns something
							// other than the property's own getValue. Both call the same getValue,
							// so this line is normally not printed.
							if (!getPropertyValue(key).equals(
									curProperty.getValue())) {
								result.append("\t  Substituted value: "
										+ getPropertyValue(key) + "\n");
							}
						}
					}
				}
			}// for property keys
		}// for property types
		return result.toString();
	}

	/**
	 * prints the value of each option and the other arguments
	 */
	@SuppressWarnings("CallToThreadDumpStack")
	protected void listOption() {
		String usage = "value listing of options";
		String engineOptions = "engine options : \n"
				+ iterateOptions("sov", "all");
		StringBuilder listFiles = new StringBuilder();
		listFiles.append("Other arguments: \n");
		for (String arg : getOtherArgs()) {
			listFiles.append(arg + "\n");
		}
		_mm.help(usage, this);
		_mm.help(engineOptions, this);
		_mm.help(listFiles.toString(), this);
		System.exit(0);
	}

	/**
	 * -bcf: <br>
	 * build the default config file. This file has its values commented.
	 */
	@SuppressWarnings("CallToThreadDumpStack")
	protected void buildConfFile() {
		String engineOptions = "# Default configuration file for STclass tools\n#\n"
				+ "#\tAutomaticaly produced by the -bcf option of 'stclass command'.\n"
				+ "#\tAll values definition are commented; to change a value, decomment it\n"
				+ "#\tand set the new value.\n" + "#\n"
				+ iterateOptions("bcf", "stc")
				+ "\n\n\n# Default configuration file for 'current' command\n"
				+ "#\n#\tAutomaticaly produced by the -bcf option of 'stclass command'.\n"
				+ "#\tAll values definition are commented; to change a value, decomment"
				+ " it\n#\tand set the new value.\n#\n"
				+ iterateOptions("bcf", "tool");
		System.out.println(engineOptions);
		System.exit(0);
	}

	/**
	 * registering of engine properties. build and affect its values of system
	 * properties read and registering of configuration options apply properties
	 * are done in the order : 1. configuration file of stclass directory 2.
	 * configuration file of 'tools' directory 3. command line options
	 * substitution are made first between system properties between system
	 * property in configuration
	 * */
	protected void initialize(final String[] args) {
		registerEngineProperties();
		_mm.debug("Internal properties initialized", this);
		initializeSystemProperties();
		_mm.debug("System properties initialized", this);
		_mm.debug("base.dir = " + getPropertyValue("base.dir"), this);
		CmdLineAnalyser analyser = new CmdLineAnalyser(args, this);
		try {
			analyser.analyse();
		} catch (ArgSyntaxError e) {
			_mm.error("Error(s) in command line syntax:\n" + e.getMessage(),
					this);
		} catch (Exception e) {
			_mm.error(e.getMessage(), this);
			System.exit(1);
		}
		Properties optProperties = analyser.options();
		_otherArgs = analyser.otherArgs();
		_mm.debug("Command line options analysed and stored", this);
		// beware of necessary properties in command line for the registration
		// of configurations directories
		// update properties values given in command line
		String newConfPath = optProperties.getProperty("cfp");
		// base.dir from "bd" and conf.path from "cfp" are applied before the first substitution.
		String newBaseDir = optProperties.getProperty("bd");
		if (newBaseDir != null) {
			getProperty("base.dir").setValue(newBaseDir);
			// set value of basedir
		}
		if (newConfPath != null) {
			getProperty("conf.path").setValue(newConfPath);
			// set value of the list of directories searched.
		}

		_mm.debug("base.dir = " + getPropertyValue("base.dir"), this);
		// This first substitution pass resolves ${...} in conf.path and the file names before they
		// are used to locate configuration files.
		makeSubstitutionsInConfig();
		_mm.debug("First step substitution made in config", this);
		// Configuration directories are computed once, on the first call, so base.dir and
		// conf.path from the command line must be set before this point.
		File[] tabConf = getConfDirectories();
		// Files are applied in directory order, and for each directory the stc file comes before
		// the tool file, so a later one overrides an earlier one.
		for (File cnfDir : tabConf) {
			String confFileName = cnfDir.getPath() + File.separator
					+ getPropertyValue("stc.conf.file");
			applyConfFile(confFileName);
			_mm.debug("Configuration file '" + confFileName + "' applied", this);
			confFileName = cnfDir.getPath() + File.separator
					+ getPropertyValue("tool.conf.file");
			_mm.debug("Configuration file '" + confFileName + "' applied", this);
			applyConfFile(confFileName);
		}
		_mm.debug("base.dir = " + getPropertyValue("base.dir"), this);
		// Command line values are applied last so they override every configuration file; the
		// second substitution pass then resolves values they brought in.
		applyProperties(optProperties);
		_mm.debug("properties applied from command line options", this);
		makeSubstitutionsInConfig();
		_mm.debug("Second step substitution made in config", this);

		// check parameters
		if (isSet("debug.mode")) {
			optProperties.list(System.err);
		}
		if (isSet("help")) {
			help();
		}
		if (isSet("build.cnf.file")) {
			buildConfFile();
		}
		if (isSet("show.options.values")) {
			listOption();
		}
		if (isSet("silent.mode")) {
			_mm.setVisLevel(50);
		}
		// Debug is checked after silent, so when both are on the visibility level ends at 0.
		if (isSet("debug.mode")) {
			_mm.setVisLevel(MsgManager.DEBUG_LEVEL);
		}
	}

	/**
	 * affectation of the value of the system properties to the good properties
	 * specially usefull for classpath which is a command line option
	 */
	protected void initializeSystemProperties() {
		String val;
		val = System.getProperty("classpath");
		if (val == null) {
			val = System.getenv("CLASSPATH");
			if (val != null) {
				// The CLASSPATH environment value is copied into the "classpath" system property
				// first, so the "sys:classpath" default below can resolve from it.
				System.setProperty("classpath", val);
			}
		}

		Property curProp;
		Iterator<String> itp = _propertiesMap.keySet().iterator();
		while (itp.hasNext()) {
			String key = itp.next();
			curProp = getProperty(key);
			val = curProp.getValue();
			// A "sys:" default names a system property to copy; the 4 strips the prefix, so
			// "sys:user.home" reads System.getProperty("user.home").
			if (val.startsWith("sys:")) {
				String sval = System.getProperty(val.substring(4));
				if (sval != null) {
					// The warning shows the whole "sys:..." value; the property keeps it, so a
					// later getValue still starts with "sys:".
					curProp.setValue(sval);
				} else
					_mm
							.warning("System property '" + val
									+ "' not defined\n", this);
			}
		}
	} // initializeSystemProperties

	/**
	 * read the configuration file if it exists and update properties with values
	 * in this file
	 * 
	 * @param fileName
	 */
	protected void applyConfFile(final String fileName) {
		File confFile = new File(fileName);
		_mm.debug("Loading '" + confFile.getPath() + "'", this);
		if (!confFile.exists() || !confFile.isFile() || !confFile.canRead()) {
			return; // nothing to load
		}
		java.util.Properties tmpProp = new java.util.Properties();
		try (FileInputStream confStream = new FileInputStream(confFile)) {
			tmpProp.load(confStream);
			_mm.debug(confFile.getPath() + " lu", this);
		} catch (IOException e) {
			_mm.warning("unable to read configuration file " + confFile.getPath()
							+ ":\n" + e.getMessage(), this);
			_mm.warning("unable to read configuration file " + confFile.getPath()
							+ ":\n" + e.getMessage() + "\n", this);
		} catch (Exception e) {
			_mm.error(e.getMessage(), this);
		}
		_mm.debug("lecture: " + tmpProp.getProperty("base.dir"), this);
		applyProperties(tmpProp);
		_mm.debug("properties read in " + confFile.getPath(), this);

	}

	/**
	 * apply values of java Properties to current properties.
	 * @param optProp
	 */
	protected void applyProperties(final java.util.Properties optProp) {
		Property curProp;
		String key, value;
		Iterator itp = optProp.keySet().iterator();
		while (itp.hasNext()) {
			key = (String) itp.next();
			if (key.equals("base.dir")) {
				_mm.debug("app - base.dir = " + optProp.getProperty(key), this);
			}
			curProp = getProperty(key);
			if (curProp == null) { // key unknown
				_mm.warning("unknown key '" + key + "' in properties file", this);
			} else {
				value = optProp.getProperty(key);
				curProp.setValue(value);
			}
		}
	}

	/**
	 * makes substitutions in configuration (substitutive properties). This
	 * substitutions are based on other properties or system properties.
	 */
	protected void makeSubstitutionsInConfig() {
		Property curProp;
		String val;
		String[] keys = new String[getDefaultOptions().length];
		int i = 0;
		for (String[] anOpt : getDefaultOptions()) {
			keys[i] = anOpt[0];
			i++;
		}
		// Only the keys in the default table are substituted, and in table order; each key is
		// assumed to be registered, because a null property here throws.
		for (String key : keys) {
			curProp = getProperty(key);
			// Substitution starts again from the unsubstituted value, so a base.dir changed by a
			// configuration file reaches the values that refer to it.
			val = curProp.isDefined() ? curProp.getRawValue() : curProp.getDefaultValue();

			// A value is resolved into substValue and the raw value is left intact, so
			// savePropertiesInFile still writes the ${...} form.
			if (val.indexOf("${") != -1) {
				_mm.debug("Make substitution in '" + key + "': " + val, this);
				val = substAvalue(val);
				curProp.setSubstValue(val);
				_mm.debug("----> new value: " + getPropertyValue(key), this);
			}
		}

	}

	/**
	 * replace recursively each property ${name} by its value
	 * 
	 * @param value,
	 *            the value to replace
	 * @return the value with replacement done
	 */
	protected String substAvalue(String value) {
		int end;
		String key;
		String begStr;
		String endStr;
		String rep = null;
		Property substProp;
		// The loop searches again from the start of the rebuilt string, so a replacement that
		// holds "${" is expanded too. For "${user.dir}/tmp.properties" with user.dir "/home/x" the
		// result is "/home/x/tmp.properties".
		for (int m = value.indexOf("${"); m != -1; m = value.indexOf("${")) {
			end = value.indexOf("}", m);// may be -1
			if (end == -1) {
				_mm.warning("bad variable usage in '" + value + "'", this);
				break;
			}
			begStr = value.substring(0, m);
			key = value.substring(m + 2, end);
			endStr = value.substring(end + 1);
			substProp = getProperty(key);
			if (substProp != null) {
				rep = substProp.getValue(); // propriete de substitution
				_mm.debug("Substitued  value: " + rep, this);
				// A referenced value that itself holds ${...} is resolved first and cached on that
				// property. A reference cycle has no guard and recurses without limit.
				if (rep != null && rep.indexOf("${") != -1) {
					_mm.debug("Make substitution in '" + key + "': " + rep, this);
					rep = substAvalue(rep);
					substProp.setSubstValue(rep);
					_mm.debug("----> new value: " + getPropertyValue(key),
							this);
				}
			} else {
				rep = null;
			}
			// An unknown name or an unclosed brace stops substitution, and the rest of the string
			// stays unresolved.
			if (rep == null) {
				_mm.warning("Unknown option in substitution: " + key + "\n",
						this);
				break;
			} else {
				value = begStr + rep + endStr;
			}
		}
		return value;
	}

	/**
	 * initialize the list of directories where the configuration files have to
	 * be read
	 */
	protected void registerConfigurationDirectories() {
		_mm.debug("search all stclass configuration directories", this);
		// conf.path is split on the platform path separator, ':' or ';'. Entries that cannot be
		// canonicalized or read are dropped, so the array can be empty.
		String[] cnfDirs = getPropertyValue("conf.path").split(
				File.pathSeparator);
		ArrayList<File> tabConfDir = new ArrayList<File>();
		for (String aDir : cnfDirs) {
			_mm.debug("directory tested: " + aDir, this);
			File cnfDir = new File(aDir);
			try {
				cnfDir = cnfDir.getCanonicalFile();
			} catch (IOException e) {
				_mm.error("Invalid configuration path " + cnfDir.getPath()
						+ ":\n" + e.getMessage() + "\n", this);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}

			if (cnfDir.exists() && cnfDir.canRead()) {
				tabConfDir.add(cnfDir);
				_mm.debug("'" + cnfDir.getPath() + "' added", this);
			}
		}
		_confDirectories = tabConfDir.toArray(new File[0]);
	}

	/** registering of engine properties. build and register on { DEFAULT_OPTIONS } default values */
	protected void registerEngineProperties() {
		String[] params;
		for (int i = 0; i < getDefaultOptions().length; i++) {
			params = getDefaultOptions()[i];
			try{	
				Property tmpProp = new Property(params[0], params[1], params[2],
						params[3], params[4], params[5]);
				addProperty(tmpProp);
			}catch (IllegalArgumentException e) {
				_mm.warning("Bad value in engine configuration\n"+e.getMessage(),this);
			}
		}
	}
	
	/** UC : registering properties in engine options and property sets
	 * 
	 * @param aProperty : the property to register 
	 */
	protected void addProperty(Property aProperty) {
		// A property from the table always has a null value here, so it is set explicitly to its
		// default; "sys:" defaults therefore enter the value field before
		// initializeSystemProperties.
		if (aProperty.getValue() == null || aProperty.getValue().equals("")) {
			aProperty.setValue(aProperty.getDefaultValue());
		}
		_propertiesMap.put(aProperty.getName(), aProperty);
		_mm.debug("Property '" + aProperty.getName()	+ "' added on properties: " + getPropertyValue(aProperty.getName()), this);
		String shortName = aProperty.getOptName();
		// Only properties with a non-empty option name can be looked up by that short name;
		// getProperty tries the full name first.
		if (shortName != null && !shortName.equals("")) {
			_optionsMap.put(aProperty.getOptName(), aProperty);
			_mm.debug("Property '" + aProperty.getOptName()	+ "' added on options: "
					+ getPropertyValue(aProperty.getName()), this);
		}		
		
	}

}
