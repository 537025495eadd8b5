package org.ralravel.javacst.plugins;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.ralravel.lib.Property;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Plugins have a descriptor (in order to know what their name, their language, the
 * location of their sources and compile classes is, ...)
 * <p>This class could fill the Data Source Object for the plugins database
 * <p>This class represents some kind of “pre-plugin”, it defines the useful informations to instantiate
 * a good plug-in and to handle it quite easily
 *
 */
public class PluginDescriptor {

     ////////// data structure ////////////

    // xml configuration file
    private File configurationFile;

    // the plug-in name
    private String name;

    // the identiant of the plug-in which is in a xml attribut value
    private String id;

    // the role of the plug-in
    private String role;

    // the language of the plug-in
    private String language;

    // the plug-in type, one of the PluginManager TYPE constants (-1 if unknown)
    private short type;

    // the description of the plug-in
    private String description;

    // the state of the plug-in
    /*  If the "state" attribute of the Plugin element is set to "off",
     *  the plugin is inactive; else it is active. */
    private boolean active;


    // the main class of the plug-in
    private Class mainClass;

    // a list of SourcePaths
    private URL[] sourcePaths;

    // plug-in options
    private HashMap options;
    // Property

    ///////////////////////////////////

    /** A variable for the instance of the the plug-in described by this PluginDescriptor */
    private Plugin pluginInstance;

    /**
     * Constructor
     * @param confFile the plug-in configuration file
     * @throws PluginConfigurationException
     */
    public PluginDescriptor(File confFile) throws PluginConfigurationException
    {
	// Must be set before parseSource, which reads it.
	this.configurationFile = confFile;

	Document dom;

	// build the xml Document tree
	dom = this.parseSource();
	// analyse this xml file
	this.initialize(dom);
    }

    /**
     * Build a DOM tree from a XML file
     * @return a DOM of the file configFile
     * @throws PluginConfigurationException
     */
    private Document parseSource() throws PluginConfigurationException
    {
	MessageFactory.debugMessage("parse configuration file "+this.configurationFile.getAbsolutePath(), this);

	Document toReturn = null;

        try{
            // create a tree DOM (the XML file is valide)
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Entity resolution is turned off so a configuration file cannot pull content from
            // outside itself into the DOM.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
	    toReturn = builder.parse(this.configurationFile);
        }
        catch(Exception e){
            // Any failure, including I/O, becomes a PluginConfigurationException, which DbPlugins
            // turns into a warning and skips the plugin.
            throw new PluginConfigurationException("Error in parsing file " + this.configurationFile.getAbsolutePath() + ":\n", e);
        }

	return toReturn;
    }

    /**
     * STClass does not use this method directly, it use the constructor
     * <p>Initialize core datas from the DOM
     * @param confDOM the DOM tree of the plug-in configuration file
     * @throws PluginConfigurationException
     */
    private void initialize(Document confDOM) throws PluginConfigurationException
    {
	MessageFactory.debugMessage("analyse configuration file "+this.configurationFile.getAbsolutePath(), this);

	Element root = confDOM.getDocumentElement();

	// the plugin is inactive only if the attribute state of the Plugin
	// element is set to off
	String state = root.getAttribute("state");
	// DOM getAttribute returns "" for a missing attribute, so a plugin without state is active.
	// Only the exact lowercase "off" disables it; "OFF" leaves it active.
	if(state != null && state.equals("off")) {
	  this.active = false;
	}
	else {
	  this.active = true;
	}

	MessageFactory.debugMessage("plugin active : " + this.active, this);
	
	// Errors from all three sections are collected before throwing, so one message lists every
	// problem. A later section still runs after an earlier one fails.
	String exC = new String(); // exception content

	// fill the identity of the plugin
	exC = exC.concat(this.initIdentity(DomBrowser.getElementByPath(root, "/Plugin/Identity")));

	// fill the ressources of the plugin
	exC = exC.concat(this.initRessources(DomBrowser.getElementByPath(root, "/Plugin/Ressources")));

	// fill the options of the plugin
	exC = exC.concat(this.initOptions(DomBrowser.getElementByPath(root, "/Plugin/Options")));

	if(!exC.equals("")) {
	  throw new PluginConfigurationException("Error in analizing File " + this.configurationFile.getAbsolutePath()+":\n"+exC);
	}
    }

    /**
     * Initialize the plug-in Identity attributs from DOM elements
     * @param identityElem General DOM Element for the plug-in identity
     * @return a String with all information about exception, "" if all is ok
     */
    private String initIdentity(Element identityElem)
    {
	String exceptionContent = new String();

	/** exploit the XML file of the Identity section of the plug-in **/
	Element tmp = DomBrowser.getFirstElementChildByTagName(identityElem, "Ident");

	// collect the plugin name
	this.name = tmp.getAttribute("name");
	// collect the identifiant of the plug-in
	this.id = tmp.getAttribute("id");
	// collect the plugin role
	this.role = tmp.getAttribute("role");

	// Elements are picked by position, not by tag name: Ident first, then the element holding
	// language and type, then the description. A type that getPluginType does not recognise
	// becomes -1, which never matches a launch type.
	tmp = DomBrowser.getNextElementSibling(tmp);

	// collect the language of the plug-in
	this.language = tmp.getAttribute("language");
	// convert the type indicated in the configuration file
	this.type = PluginManager.getPluginType(tmp.getAttribute("type"));

	tmp = DomBrowser.getNextElementSibling(tmp);

	// collect the description of the plug-in
	this.description = DomBrowser.getText(tmp);

	MessageFactory.debugMessage("analyse -> plugin : "+this.name
				    +", id : "+this.id
				    +", role : "+this.role
				    +", language : "+this.language
				    +", type : "+this.type
				    +", description : "+this.description,
				    this);
	return exceptionContent;
    }
    /**
     * Initialize the plug-in Ressources attributs from DOM elements
     * @param ressourcesElem General DOM Element for the plug-in ressources
     * @return a String with all information about exception, "" if all is ok
     */
    private String initRessources(Element ressourcesElem)
    {
	String exceptionContent = new String();

	// retrieve the url listed of the plugin source
	Vector sourcePathElems = new Vector(DomBrowser.getElementChilds(ressourcesElem));

	// a new set of URL
	this.sourcePaths = new URL[sourcePathElems.size()];

	MessageFactory.debugMessage(sourcePathElems.size() + " source paths found", this);

	// loading each url
	for(int index = 0; index < sourcePathElems.size(); index++)
	{
	    // get the url of the path-source
	    String url = ((Element)sourcePathElems.elementAt(index)).getAttribute("url");

	    try{
		    // collect the SourcePath unique url of the file
		    URL newURL = new URL(url);
		    // On a malformed URL this slot stays null and the error text is appended, which makes
		    // initialize reject the descriptor before a class loader is built.
		    this.sourcePaths[index] = newURL;

		    MessageFactory.debugMessage("source path \""+newURL.toString()+"\" added", this);
	    }catch(MalformedURLException e){
		exceptionContent = exceptionContent.concat("URL \""+url+"\" : "+e.getMessage());
	    }catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }
        }

	// a malformed URL left its slot null: the descriptor is rejected with that error
	if (!exceptionContent.equals(""))
	    return exceptionContent;

	/* loading of the plugin main class */
	MessageFactory.debugMessage("Build Class Loader from the source paths", this);

	// The loader's parent is the system class loader, so Plugin resolves to the same class STClass
	// uses and the cast in newInstance can succeed.
	URLClassLoader pluginLoader = new URLClassLoader(this.sourcePaths);

	try{
	    // The class name comes from the mainClass attribute of the Ressources element and must be
	    // a binary name as loadClass expects.
	    Class plugin = pluginLoader.loadClass(ressourcesElem.getAttribute("mainClass"));
	    this.mainClass = plugin;
	    MessageFactory.debugMessage("Plugin Main Class "+plugin.getName()+" loaded", this);
	}
	catch(ClassNotFoundException e){
	    exceptionContent = exceptionContent.concat("Class \""+ressourcesElem.getAttribute("mainClass")+" cannot be found : "+e.getMessage());
	    try { pluginLoader.close(); } catch (IOException closeError) { }
	}catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }

	return exceptionContent;
    }

    /**
     * Initialize the plug-in Options attribut from DOM elements
     * @param optionsElem General DOM Element for the plug-in options
     * @return a String with all information about exception, "" if all is ok
     */
    private String initOptions(Element optionsElem)
    {
	MessageFactory.debugMessage("Analyse plugin options", this);

	String exceptionContent = new String();
	// récupération des options
	Vector propertyElems = new Vector(DomBrowser.getElementChilds(optionsElem));

	// create a hashmap of size the number of the options
	this.options = new HashMap(propertyElems.size());

	MessageFactory.debugMessage(propertyElems.size()+" property(ies) found", this);

	// loading each option
	for(int index = 0; index < propertyElems.size(); index++)
	{
	    // An option whose name contains '=' is rejected and not added.
	    Element tmp = (Element)propertyElems.elementAt(index);

	    // get the name of the option
	    String name = tmp.getAttribute("name");

	    // make sure the name doesn't contain =
	    if(name.indexOf('=') != -1)
		exceptionContent = exceptionContent.concat("Invalid option name '"+name+"', must not contain '='");
	    else{
		// COMMENT

		String comment;

		if(tmp.hasAttribute("comment"))
		    comment = tmp.getAttribute("comment");
		else
		    comment = "";

		//BOOLEAN OPTION (STYLE YES/NO)
		if(tmp.hasAttribute("isActive")){
		    Property property;

		    // isActive takes precedence over type and default. Any value other than the exact
		    // "true" gives "off".
		    if(tmp.getAttribute("isActive").equals("true"))
			 property = new Property(name, "", "bool", "on", comment, "");
		    else
			property = new Property(name, "", "bool", "off", comment, "");

		    // add the Property to the hashmap Table
		    if(this.options.put(name, property) != null)
			exceptionContent = exceptionContent.concat("Option "+name+" appears twice or more in the configuration File");

		    MessageFactory.debugMessage("option : "+name+", help : "+comment, this);
		}
		else{ // TYPED OPTIONS

		    // TYPE
		    String type;
		    if(tmp.hasAttribute("type"))
			type = tmp.getAttribute("type");
		    else
			type = "";

		    // DEFAULT
		    String def;
		    if(tmp.hasAttribute("default"))
			def = tmp.getAttribute("default");
		    else
			def = "";

		    // A missing type or default becomes "". A repeated name replaces the earlier Property,
		    // but the error text makes the whole descriptor fail anyway.
		    Property property = new Property(name, "", type, def, comment, "");

		    // add the Property to the hashmap Table
		    if(this.options.put(name, property) != null)
			exceptionContent = exceptionContent.concat("Option "+name+" appears twice or more in the configuration File");

		    MessageFactory.debugMessage("option : "+name+", type : "+type+", default : "+def+", help : "+comment, this);
		}// end of typed option case
	    }
	}

	return exceptionContent;
    }

    
    /**
     * Instantiate the main class of the plug-in
     * @return a Plugin new instance
     * @throws PluginConfigurationException if problem to instantiate
     */
    public Plugin newInstance() throws PluginConfigurationException
    {
	// Each call builds a new object and replaces pluginInstance, so getInstance returns the most
	// recent one.
	MessageFactory.debugMessage("Try to create a Plugin instance for "+this.getId(), this);

	Plugin toReturn = null;
	String exceptionContent = null;

	try{
	    // Instanciation of the plug-in
	    toReturn = (Plugin)this.mainClass.newInstance(); // classe
	    // Stored before initialize, so an instance whose initialize fails is still returned by
	    // getInstance.
	    this.pluginInstance = toReturn;

	    // Initialisation of the plugin instance with all properties to use
	    this.pluginInstance.initialize(this.options);
	}
	catch(InstantiationException e){
	    exceptionContent = new String("the instantiation failed : "+e.getMessage());
	}
	catch(java.lang.IllegalAccessException e){
	    exceptionContent = new String("the class or the empty constructor is not accessible : "+e.getMessage());
	}
	catch(PluginConfigurationException e){
	    exceptionContent = new String("an error happened during plugin initialization : "+e.getMessage());
	} catch (Exception e) {
	    // a main class that is not a Plugin, or an initialize that fails otherwise
	    exceptionContent = new String("the class is not a plugin or its initialization failed : "+e);
	} // fin catch
	finally{
	    // The throw sits in finally so it runs after whichever of the first three catches set
	    // exceptionContent; it is null on success.
	    if(exceptionContent != null)
		throw new PluginConfigurationException(new String("Plugin "+this.getId()+" cannot be instantiate because ").concat(exceptionContent));
	}

	return toReturn;
    }

    /**
     * get the instance of the plug-in described. This method return null if the plug-in wasn't
     * instantiate before. It allows life of a plug-in to be tracked
     * @return the plugin instance
     */
    public Plugin getInstance() {
      return this.pluginInstance;
    }

    // properties methods

    // accessors
    /**
     * @return the plug-in name
     */
    public String getName()
    {
      return this.name;
    }

    /**
     * @return the plug-in description
     */
    public String getDescription()
    {
	return this.description;
    }

    /**
     * @return the plug-in identifiant
     */
    public String getId()
    {
	return this.id;
    }

    /**
     * Return true if the plugin has been set as active
     * @return true if the plugin is active, else false
     */
    public boolean isActive() {
      return this.active;
    }

    /**
     * Set the plugin as active or not
     * @param activate true or false
     */
    public void activate(boolean activate) {
      this.active = activate;
    }

    /**
     * @return the plug-in langage which it works for
     */
    public String getLanguage()
    {
	return this.language;
    }

    /**
     * @return the plug-in main class
     */
    public Class getMainClass()
    {
	return this.mainClass;
    }

    /**
     * return an Array of the options defined in this descriptor
     * @return an Array of Property
     */
    public Property[] getOptions() {
      // The order follows HashMap iteration, which is unspecified and not the order of the
      // configuration file.
      Property[] toReturn = new Property[this.options.size()];

      // get all options within an Array
      int index = 0;
      Iterator properties = this.options.values().iterator();
      while(properties.hasNext()) {
        toReturn[index++] = (Property)properties.next();
      }

      return toReturn;
    }

     /**
     * @return the role of plug-in
     */
    public String getRole()
    {
	return this.role;
    }

    /**
     * @return the source path of plug-in classes
     */
    public URL[] getSourcePaths() {
      return this.sourcePaths;
    }

    /**
     * @return the type of plug-in
     */
    public short getType() {
      return this.type;
    }


    // other methods

    /**
     * @return a string giving the information about the plug-in
     */
    public String getHelp() {
        String toReturn = new String("\t"+this.getName()+" ("+this.getId()+") :");
    	toReturn = toReturn.concat("\t"+this.getRole()+"\n");

        Property[] options = this.getOptions();
        for(int index = 0; index < options.length; index++) {
          toReturn = toReturn.concat("\t\t"+options[index].getHelp()+"\n");
        }

        return toReturn;
    }

    /**
     * Tell is the plug-in is active or inactive
     * @return a String specifying if the plug-in descriptor is active or not
     */
    public String getOptionValues() {
      String toReturn = new String(this.getName()+" ("
                                +this.getId()+") : ");
      if(!this.isActive()) {
        // "in" + "active" gives "inactive".
        toReturn = toReturn.concat("in");
      }

      toReturn = toReturn.concat("active\n");

      Property[] options = this.getOptions();
      for(int index = 0; index < options.length; index++) {

        toReturn = toReturn.concat("\t"+options[index].showValue()+"\n");
      }

      return toReturn;
    }

    /**
     * Set the value of a descriptor property
     * @param propName the name of the property to set a value
     * @param propValue the value to set to the property
     * @throws PluginConfigurationException if the property doesn't exists
     */
    public void setProperty(String propName, String propValue) throws PluginConfigurationException
    {
	// Only options declared in the configuration file can be set; any other name throws.
	Property prop = (Property)this.options.get(propName);

	if(prop != null)
	{
	    prop.setValue(propValue);
	    MessageFactory.debugMessage("option "+propName+" set to "+propValue+" in plugin "+this.getId(), this);
	    return;
	}

	throw new PluginConfigurationException("Option "+propName+" does not exists in plugin "+this.getId());
    }

    /**
     * Return true if a property option exists in the plug-in descriptor
     * @param propName the name of the property to check the existence
     * @return true if the property name appears at least one time, else false
     */
    public boolean hasProperty(String propName) {

      return this.options.containsKey(propName);
    }
}
