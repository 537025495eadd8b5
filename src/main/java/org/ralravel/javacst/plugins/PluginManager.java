package org.ralravel.javacst.plugins;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.ralravel.javacst.MessageFactory;

/**
 * a plugin manager can manage plugins from only one language
 * <p>It is used to launch them
 *
 */
public class PluginManager {

  /** The types of plugin which can be launched by a PluginManager<br>
   * TYPE_ALL_CLASSES, plugins applied at every class<br>
   * TYPE_MAIN_CLASSES, plugins applied at the main classes<br>
   * TYPE_ALL_FILES, plugins applied at all files<br>
   * TYPE_FILE, plugins applied at a file */

  public static final short TYPE_ALL_CLASSES = 0;
  public static final short TYPE_MAIN_CLASSES = 1;
  public static final short TYPE_ALL_FILES = 2;
  public static final short TYPE_FILE = 3;

  /**
   * Conversion method of the String given to the plugin descriptor and its
   * corresponding constant representation of the plugin type
   * @param type a String reference for the plugin
   * @return the conversion type (one of the TYPE defined in the description)<br>
   * return -1 if the String param cannot be converted
   */
  public static short getPluginType(String type)
  {
    // Example: "Main_Classes" becomes "mainclasses" and gives 1. A missing attribute arrives as ""
    // and gives -1.
    short toReturn = -1;
    // first, convert the string
    String minType = type.toLowerCase();
    minType = minType.replaceAll("_","");
    if(minType.equals("allclasses") || minType.equals("classes")) {
      toReturn = TYPE_ALL_CLASSES;
    }
    else if(minType.equals("mainclasses")) {
      toReturn = TYPE_MAIN_CLASSES;
    }
    else if(minType.equals("allfiles") || minType.equals("files")) {
      toReturn = TYPE_ALL_FILES;
    }
    else if(minType.equals("file")) {
      toReturn = TYPE_FILE;
    }

    return toReturn;
  }

  /** statics variables to make for each programming language,
   * only one plugin manager */
  private static HashMap pluginManagerInstances = new HashMap();

  /** Get the handle to the program pluginManager for a certain programming language
   * program languages and its associate PluginManager are static
   * @param language the Programming language wanted
   * @return the PluginManager for this language
   * */
  public static final PluginManager getPluginManager(String language) {

    //the PluginManager to return
    PluginManager toReturn = (PluginManager)pluginManagerInstances.get(language);
    
    // One manager per language, created on first request and kept for the program's lifetime.
    if(toReturn == null) { // if PluginManager doesn't exist for this language
      toReturn = new PluginManager(language);
      pluginManagerInstances.put(language, toReturn);
    }
    
    return toReturn;
  }

  /** database of all plugins descriptors for all programming language */
  private DbPlugins pluginsDataBase;

  /** The programming language for which this pluginManager manages the plugins */
  private String language;

  /** The current plugin parameter, which is also the same object that you have given
   * to STClass
   * @associates Object*/
  private Object pluginParam;

  /**
   * Constructor
   * @param language the programming language which this pluginManager
   * manages the plugins
   */
  protected PluginManager(String language){

    this.pluginParam = null;
    // All managers share the single DbPlugins database.
    this.pluginsDataBase = DbPlugins.getHandle();
    this.language = language;

    MessageFactory.debug("Plugin manager for "+language+" plugins created", this);
  }

  /**
   * @return a reference on the plugin source
   */
  public Object getPluginParameter() {
    return this.pluginParam;
  }

  /** launch all plugins known by this plugin manager and intended for
   * a certain type of plugin
   * @param type type of intended plugin
   * */
  public void launchAll(short type) {
    this.launchAll(type, null);
  }

  /** launch the plugins of a type, restricted to the plugins with a given name
   * @param type type of plugin wanted
   * @param plugName the name of the plugin, null for no restriction
   * */
  public void launchAll(short type, String plugName) {

    // Nothing is launched until setPluginParameter has been called. Because that method rejects
    // null, the parameter stays non-null once set.
    if(this.pluginParam != null) {
      // getPluginDescriptors returns a new set, and its iteration order, and so the launch order,
      // is unspecified.
      Set plugins = this.pluginsDataBase.getPluginDescriptors(this.language);
      // iterator on the plugins descriptors of the language
      Iterator plugLang = plugins.iterator();
      boolean found = false;

      while(plugLang.hasNext()) {
        PluginDescriptor pluginDesc = (PluginDescriptor)plugLang.next();

        if(pluginDesc.isActive() && pluginDesc.getType() == type) {
          // Matching is by name, not id, so several plugins sharing a name all run.
          if(plugName == null || pluginDesc.getName().equals(plugName)) { // only if there is not restriction on the plugin name or only if it is the plugin name wanted

            found = true;
            MessageFactory.debug("Try to launch plugin "+pluginDesc.getName(), this);

          // creating the appropriate class for the plugin
            Plugin curPlugin;

            try{
              // A fresh instance is made on every launch. The descriptor keeps only the latest
              // one, which applyAll later uses.
              curPlugin = pluginDesc.newInstance();
              MessageFactory.logMessage("\nLaunch plugin "+pluginDesc.getName()+"("+pluginDesc.getId()+")", this);
              curPlugin.launch(this.pluginParam);
              }
            catch(PluginConfigurationException e){
              // A failing plugin is only warned about; the loop goes on with the others.
              MessageFactory.warningMessage(e.getMessage(), this);
            } // end of catch
            catch(PluginException e) {
              MessageFactory.warningMessage(e.getMessage(), this);
            }catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(1);
              }// end of catch
          }
        }
      }

      // Reported only when a specific name was requested.
      if(plugName != null && !found) {
          MessageFactory.logMessage("Cannot launch plugin "+plugName+", it cannot be found", this);
      }
    }
  }

  /** apply all plugins known by this plugin manager of
   * a certain type of plugin
   * @param type type of plugin intended
   * * */
  public void applyAll(short type) {
    this.applyAll(type, null);
  }

  /** apply the plugins of a type, restricted to the plugins with a given name
   * @param type type of plugin intended
   * @param plugName the name of the plugin to apply, null for no restriction
   * * */
  public void applyAll(short type, String plugName) {

    Set plugins = this.pluginsDataBase.getPluginDescriptors(this.language);
    // iterator on the plugins descriptors of the language
    Iterator plugLang = plugins.iterator();
    boolean found = false;

    while(plugLang.hasNext()) {
      PluginDescriptor pluginDesc = (PluginDescriptor)plugLang.next();

      if(pluginDesc.isActive() && pluginDesc.getType() == type) {
        if(plugName == null || pluginDesc.getName().equals(plugName)) { // only if there is not restriction on the plugin name or only if it is the plugin name wanted

          MessageFactory.debug("Try to apply plugin "+pluginDesc.getName(), this);

          found = true;
          // Uses the instance from the last launch. A plugin never launched is skipped with a
          // debug message but still counts as found.
          Plugin curPlugin = pluginDesc.getInstance();

          if(curPlugin != null){
            try{
              MessageFactory.logMessage("\nApply plugin "+pluginDesc.getName()+"("+pluginDesc.getId()+")", this);
              curPlugin.apply();
              }
            catch(PluginException e) {
              MessageFactory.warningMessage(e.getMessage(), this);
            } catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(1);
            } // end of catch
          } // fin if(curPlugin != null)
          else{
            MessageFactory.debug("STClass try to apply plugin "+pluginDesc.getName()+" but it wasn't launch", this);
          }
        }
      }
    }

    if(plugName != null && !found) {
      // Reported through debug only, whereas launchAll logs the same case.
      MessageFactory.debug("Cannot apply plugin "+plugName+", it cannot be found", this);
    }
  }


  /** define a parameter for the plugin, generally the source object
   * or the element of the code in which the plugin will work, make sure that the plugin for this
   * language will understand it
   * @throws NullPointerException if pluginSource is null
   * */
  public void setPluginParameter(Object pluginSource) throws NullPointerException {

    // Rejecting null keeps the launchAll guard meaningful once a parameter has been set.
    if(pluginSource != null)
      this.pluginParam = pluginSource;
    else
      throw new NullPointerException("pluginSource parameter is null");
  }
}
