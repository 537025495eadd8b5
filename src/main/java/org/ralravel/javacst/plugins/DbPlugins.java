package org.ralravel.javacst.plugins;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.ralravel.javacst.MessageFactory;
import org.ralravel.javacst.Options;

/**
 * The database which contains all plugins informations. STClass searches for plugins
 * in the plugins directory (option plugins.dir) of each configuration directory.
 * Once STClass found this directory, it browses all sub-directories and searches for
 * the plugin configuration file (option plugins.conf.file), which is analysed with
 * the help of the PluginDescriptor class.
 */
public class DbPlugins {

  /** an handle to the user options pointed values */
  private static Options stcOpt = Options.getHandle();

  /** languages' hashs of plug-ins descriptors
   * @associates PluginDescriptor*/
  private HashMap pluginDescriptors;

  //
  // serve to forbid the plugins with the same id to loaded
  //

  /** a set of the plug-ins ids - every plug-in must have a different id */
  private HashSet pluginIdents;

  /** the one instance of DB plug-ins */
  private static DbPlugins instance;

  /**
   * Creates the single database on the first call and runs the whole plugin scan then. The first
   * caller pays for the scan, and plugins added to disk afterwards are not seen.
   */
  public static DbPlugins getHandle() {
    if(instance == null)
      instance = new DbPlugins();
    return instance;
  }

  /** constructor is private to enforce the singleton pattern */
  private DbPlugins()
  {
    // first of all, need to load all plugins existing in the plugin directory
    // and to store their informations in the data structure

    this.initialize();
  }

   /**
    * Order matters: loadPlugins consumes the files in the order listPluginConfFiles returns them,
    * and that order decides which of two plugins with the same id is kept.
    */
   private void initialize()
  {
    MessageFactory.debugMessage("Start loading plugins", this);

    // first, seek all plugins descriptors files
    MessageFactory.debugMessage("Search plugins configuration files", this);
    Vector pluginDescriptorFiles = listPluginConfFiles();

    // load all plugins descriptions collected
    MessageFactory.debugMessage("Analyse plugins configuration files", this);
    this.loadPlugins(pluginDescriptorFiles);

    MessageFactory.debugMessage("Plugins loaded", this);
  }

  /**
   * Returns the ids of one language's plugins. The result is the key set of the internal map, a
   * view rather than a copy, or the immutable empty set when the language is unknown.
   */
  public Set getPluginsIds(String language) {

    HashMap plugLang = (HashMap)this.pluginDescriptors.get(language);

    // No plug-ins found for this language
    if(plugLang == null)
      return Collections.EMPTY_SET;

    // return the set of identifiants
    return plugLang.keySet();
  }

  /** Get the collected description of a language plugin
   * @param language the language wanted
   * @return a set of plugin descriptors for this language or an empty set if the Database doesn't know this language
   * */
  public Set getPluginDescriptors(String language) {

    Set toReturn; // the returned Set of descriptors
    // Unlike getPluginsIds, this copies the descriptors into a new HashSet, so the caller's set is
    // detached from the database maps.
    HashMap plugLang = (HashMap)this.pluginDescriptors.get(language);

    // No plug-ins found for this language
    if(plugLang == null)
      toReturn = Collections.EMPTY_SET;
    else
      toReturn = new HashSet(plugLang.values());

    return toReturn;
  }

  public Set getPlugins() {
    HashSet toReturn = new HashSet();

    // recuperation of all language of plug-in and all plug-in in again
    Iterator plugLang = this.pluginDescriptors.values().iterator();
    while(plugLang.hasNext()) {
      // Each value is one language's map of id to descriptor; all of them are flattened into one
      // new set.
      toReturn.addAll(((HashMap)plugLang.next()).values());
    }

    return toReturn;
  }

  public Set getListLanguagesPlugins() {

    // return the set of languages
    return this.pluginDescriptors.keySet();
  }

  /** Return a PluginDescriptor from an identifiant
   * @return the PluginDescriptor found or null if no plugin has this identifiant
   * */
  public PluginDescriptor getPlugin(String pluginId) {

    PluginDescriptor toReturn = null;

    // Every id in pluginIdents was put into exactly one language map, so the loop below finds it
    // before the iterator runs out. An unknown id skips the loop and null is returned.
    if(this.pluginIdents.contains(pluginId))
    {
      Iterator languages = this.pluginDescriptors.values().iterator();
      while(toReturn == null)
      {
        HashMap plugLang = (HashMap)languages.next();
        toReturn = (PluginDescriptor)plugLang.get(pluginId);
      }
    }
    
    return toReturn;
  }

  /** browse the plugin directory to get the informations files (plugins.conf.file)
   * @return a vector all files objects of the plugins'configuration information
   */
  private Vector listPluginConfFiles()
  {
      // Configuration directories are scanned from the last to the first. Files of the last
      // directory therefore come first in the result and win over a duplicate id in loadPlugins.
      Vector toReturn = new Vector();

      // retrieve the STClass configuration directories
      File[] stclassConfDirs = stcOpt.getConfDirectories();

      // seek plugins in all the configuration directories, the last one first

      for(int index = stclassConfDirs.length - 1; index >= 0; index--)
      {
	  File dir = stclassConfDirs[index];
	  // get the path of the directory
	  String path = dir.getAbsolutePath();

	  // adding the plugin path-dir to the current directory
	  String tmpPath = path.concat(File.separator);
	  // For a configuration directory A and plugins.dir "plugins", this gives A/plugins. Each
	  // sub-directory p then yields A/plugins/p/<plugins.conf.file>.
	  tmpPath = tmpPath.concat(this.stcOpt.getPropertyValue("plugins.dir"));

	  File plugin = new File(tmpPath);

	  MessageFactory.debugMessage("search" +
	      " plugins in " + plugin.getAbsolutePath(), this);

	  // filter the directories of the plugin directory

	  FileFilter filter = new FileFilter()
	  {
	      public boolean accept(File aFile)
	      {
		  return aFile.isDirectory();
	      }
	  };

	  // listFiles returns null when the path does not exist or is not a directory, hence the guard
	  // below.
	  File[] plugins = plugin.listFiles(filter);

	  // plugins is null if there aren't plug-ins to load
	  if(plugins == null)
	    plugins = new File[0];

	  int ind = 0;

	  // for each plug-ins directory, seek for the plugin informations file
	  // within the plug-in directory
	  while(ind < plugins.length)
	  {
	      tmpPath = plugins[ind].getAbsolutePath();
	      tmpPath = tmpPath + File.separator;
	      tmpPath = tmpPath + this.stcOpt.getPropertyValue("plugins.conf.file");

	      // the object representing the configuration File of the plugin
	      File confFile = new File(tmpPath);

	      // if the file configuration of the plugin exist
	      if(confFile.exists() && !confFile.isDirectory())
	      {
		  // we add it to the list of confFile
		  MessageFactory.debugMessage("configuration file "
					      +"\""
					      +this.stcOpt.getPropertyValue("plugins.conf.file")
					      +"\""
					      +" has been found in "
					      +plugins[ind].getAbsolutePath(), this);

		  // Only an existing regular file is kept; a plugin directory without one is warned about
		  // and skipped.
		  toReturn.add(confFile);
	      }
	      else
	      {
		  // warning message : the plugin directory does not contain
		  // a file declare as its configuration file

		  MessageFactory.warningMessage("Plugin "+plugins[ind].getAbsolutePath()+" does not "
				+"declare a configuration file : " + this.stcOpt.getPropertyValue("plugins.conf.file"),
				this);
	      }

	      // prepare for the next plugin
	      ind++;
	  }
      }

      return toReturn;
  }

  /**
   * Load informations of the plugins based on the completes plugin descriptor files
   * passed in arg
   * @param confFiles a vectors of all plugin descriptor files
   */
  private void loadPlugins(Vector confFiles)
  {
      //
      // create the data structure hosting the hashmap
      //
      this.pluginDescriptors = new HashMap();

      // a set of the plugins ids - every plugin must have a different id
      this.pluginIdents = new HashSet();

      // in this loop, every plugin descriptor build a plug-in, and it is check if
      // an other plugin already defined exists (this could happen because a
      // plugin is contained in two or more plugins dir

      for(int index = 0; index < confFiles.size(); index++)
      {
	  // a file of a future plugin is picked
	  File plugConfFile = (File) confFiles.elementAt(index);
	  MessageFactory.debugMessage("Analyse "+plugConfFile.getAbsolutePath(), this);
	  
	  try{
	      // build the plug-in descriptor object
	      PluginDescriptor plugDesc = new PluginDescriptor(plugConfFile);

	      // get the languages of plugin
	      String language = plugDesc.getLanguage();

	      /* plugin languages loading */

	      HashMap languageMap = (HashMap)this.pluginDescriptors.get(language);

	      // if a plugin with a such language has never been loaded
	      if(languageMap == null)
	      {
		// create the entry language of plugin
		  this.pluginDescriptors.put(language, new HashMap());
		languageMap = (HashMap)this.pluginDescriptors.get(language);
	      }

	      /* control if the plugin id already exists */
	      String ident = plugDesc.getId();

	      // A duplicate id is dropped silently and the first one loaded is kept. The language map
	      // was already created above, so a language can stay listed with no plugins when its only
	      // plugins were duplicates.
	      if(!this.pluginIdents.contains(ident))
	      {
		// if the plug-in id has never been loaded, it is added to the list
		this.pluginIdents.add(ident);

		// the plugin descriptor is added according to its language
		languageMap.put(ident, plugDesc);
	      }
	  }
	  catch(PluginConfigurationException e){

	      // A broken descriptor is only warned about; the remaining files still load.
	      MessageFactory.warningMessage(e.getMessage(), this);

	  } // end of catch
      }
  }
}
