package org.ralravel.javacst.plugins;

import java.util.HashMap;

import org.ralravel.javacst.MessageFactory;
import org.ralravel.lib.Property;

/**
 * This is the abstract class to extend for creating a STClass plug-in.
 * The main class of the plug-in must heritate from this one.
 *
 * All references to STClass properties must be processed in this
 * class, it is restricted to prevent modification to STClass properties
 * within the plug-in
 * 
 */
public abstract class Plugin {

  /** the plug-in properties hashmap
   * @associates Property*/
  protected HashMap pluginProperties;

  /**
   * main method to launch the plug-in, it is automatically called when the
   * plug-in is loading by the plug-in manager
   * @param pluginParam the parameter of the plug-in (which data the plugin works for)
   */
  public abstract void launch(Object pluginParam) throws PluginException;

  /** optional apply method, same behavior as the launch method
   * unless the name apply is better for some kind of plugger */
  public void apply() throws PluginException {

  }

  /** display a marked warning message to the log file
   * @param msg the message to display to show as a warning in the log
   */
  public void warning(String msg) {
    MessageFactory.warningMessage(msg, this);
  }

  /** display a message to the log file
   * @param msg the message to display to the log
   */
  public void log(String msg) {
    MessageFactory.logMessage(msg, this);
  }

  /** allows developer to debug, show a debug message
   * @param msg the debug message to display
   */
  public void debug(String msg) {
    MessageFactory.debugMessage(msg, this);
  }

  /** get the value of a plugin property
   * @param name the name of the property
   * @return the value of this property or null if not exists
   */
  public String getPropertyValue(String name) {

    String toReturn = null;
    // Requires initialize to have run first. Before that, pluginProperties is null and the lookup
    // throws NullPointerException.
    Property prop = this.getProperty(name);
    if(prop != null) {
      toReturn = prop.getValue();
    }

    return toReturn;
  }

  /** Set a value to a plug-in property, protected to prevent users to change STClass
   * properties values. It allows developer to change a certain property for a certain value
   * (that would be indicate by a plug-in option if present
   * @param name the name of the property
   * @param value the value to set to the property
   */
  protected void setProperty(String name, String value) {

    Property prop = this.getProperty(name);

    // An unknown name is ignored without a message; no new property is created.
    if(prop != null) {

      prop.setValue(value);
      // log the modification
      MessageFactory.debugMessage("Plugin Property "+name+" set to "
                                  +"\""+value+"\"", this);
    }
  }

  /** get a plugin property, protected to prevent users to change STClass
   * @param name the name of the Property
   * @return the Property with the name passed in argument, null if that Property doesn't exist*/
  private Property getProperty(String name) {
    return (Property)this.pluginProperties.get(name);
  }

  /**
   * Initialize the plugin environment, most of the time, it will be to rewrite
   * and need to call this method through super.initialize() call
   * @param properties a hashmap of properties provide by the plugin manager
   *                   and taken from the plugin descriptor
   * @throws PluginConfigurationException if a plugin property isn't define
   */
  protected void initialize(HashMap properties) throws
      PluginConfigurationException {

    // The HashMap copy constructor is shallow, so the Property objects are shared with the
    // descriptor's options. Setting a value here changes what the descriptor reports, while adding
    // or removing keys does not.
    this.pluginProperties = new HashMap(properties);
  }
}
