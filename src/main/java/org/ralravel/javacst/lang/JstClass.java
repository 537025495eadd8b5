package org.ralravel.javacst.lang;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.ralravel.javacst.Options;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The JstClass class represents a class or an interface of a parsed file.
 * Its attributes (including the local and the inherited fields and methods)
 * are registered only when they are first requested through getContent and
 * kept in an associative array.
 */
public class JstClass extends JstDomToO2cmDom  {
  private boolean isAnInterface;
  private JstDomToO2cmDom parent;
  
  /**
   * JstClass attributes that may be accessed and registered only through
   * getContent method
   */
  static final int NAME = 0;
  static final int FILE = 1;
  static final int OWNER = 2;
  static final int SUPERCLASS = 3;
  static final int INTERFACES = 4;
  static final int INVARIANTS = 5;
  static final int LOCAL_FIELDS = 6;
  static final int CONSTRUCTORS = 7;
  static final int LOCAL_METHODS = 8;
  static final int STATIC_CODE = 9;
  static final int INSTANCE_CODE = 10;
  static final int INNER_CLASSES = 11;
  static final int INNER_INTERFACES = 12;
  static final int TEST = 13;
  static final int MODIFIERS = 14;
  static final int LINE = 15;
  static final int BEGIN = 16;
  static final int END = 17;
  static final int INHERITED_FIELDS = 18;
  static final int INHERITED_METHODS = 19;
  static final int INSTRUMENTED_FILE = 20;

  /**
   * The map is sized for the 21 keys above. A new key needs both a constant and a case in
   * getContent, or getContent caches null for it.
   */
  private HashMap<Integer, Object> classContent = new HashMap<Integer, Object>(21);

  /**
   * @param intType
   *            name of the attribute which we want the Object
   * @return the requested attribute, this value being searched by the
   *         concerned register method. Each requested atribute is saved
   *         in an associative array and not research again if the it is
   *         requested another time.
   */
  Object getContent(int intType) {
    Integer key = intType;
    Object tmp = null;
    if (!classContent.containsKey(key)) {
      switch(intType) {
      case NAME:
        tmp = registerName();
        break;
      case FILE:
        tmp = registerFile();
        break;
      case OWNER:
        tmp = registerOwnerClass();
        break;
      case SUPERCLASS:
        tmp =   registerSuperClass();
        break;
      case INTERFACES:
        tmp = registerInterfaces()  ;
        break;
      case INVARIANTS:
        tmp = registerInvariants();
        break;
      case LOCAL_FIELDS:
        tmp = registerFields();
        break;
      case CONSTRUCTORS:
        tmp = registerConstructors();
        break;
      case LOCAL_METHODS:
        tmp =   registerMethods();
        break;
      case STATIC_CODE:
        tmp =   registerStaticInitCode();
        break;
      case INSTANCE_CODE:
        tmp =   registerInstanceInitCode();
        break;
      case INNER_CLASSES:
        tmp =   registerInnerClasses();
        break;
      case INNER_INTERFACES:
        tmp =   registerInnerInterfaces();
        break;
      case TEST:
        tmp =   registerTest();
        break;
      case MODIFIERS:
        tmp =   registerModifiers();
        break;
      case LINE:
        tmp =   registerLine();
        break;
      case BEGIN:
        tmp =   registerBeginLine();
        break;
      case END:
        tmp =   registerEndLine();
        break;
      case INHERITED_FIELDS:
        tmp =  registerInheritedFields();
        break;
      case INHERITED_METHODS:
        tmp = registerInheritedMethods();
        break;
      case INSTRUMENTED_FILE:
        tmp = registerInstrFile();
        break;
      default:
        break;
      }
      // A null result is cached too, because the check above uses containsKey. An absent attribute
      // (no test, no initializer, no super-class) is therefore looked up only once, and an unknown
      // key caches null. The value is stored only after its register method returns, so a register
      // method must never request its own key, or it recurses without end.
      classContent.put(key, tmp);
    }
    return classContent.get(key);
  }

  @Override
  protected Document o2cmSubTree() {
    MessageFactory.debug("Create o2cmDocument for the Class "
                      + getCompleteName(),
                         this);
    Element root;

    emptyO2cmDom();
    root = buildO2cmClassRootElement();

    // The call order fixes the order of the children under the Class element.
    buildO2cmIdent(root);
    buildO2cmDocumentation(root);
    buildO2cmClassSignature(root);
    buildO2cmImplDescription(root);
    buildO2cmClassLinks(root);
    buildO2cmInitializer(root);
    buildO2cmFields(root);
    buildO2cmConstructors(root);
    buildO2cmMethods(root);
    buildO2cmInnerClasses(root);
    buildO2cmInnerInterfaces(root);
    buildO2cmTest(root);

    o2cmDOM.appendChild(root);

    // The document is detached before returning, so o2cmDOM is set only while a tree is being
    // built. Every build method relies on it being set.
    Document tmpDom = o2cmDOM;
    o2cmDOM = null;
    return tmpDom;
  }

  /**
   * @return the root element to represent in the o2cmTree this class.
   * Tag name is "Class".
   */
  protected Element buildO2cmClassRootElement() {
    Element root;
    root = newElement("Class");
    // The id is the lower-cased complete name, while Ident below keeps the simple name in its
    // original case.
    root.setAttribute("id", getCompleteName().toLowerCase());
    root.setAttribute("start", getBeginLine());
    root.setAttribute("end", getEndLine());
    if (isInterface()) {
      root.setAttribute("interface", "yes");
    }
    return root;
  }

  /**
   * Add the 'Ident' child to the root of the o2cm tree.
   * These 'Ident' child is composed only of the class name.
   * @param root the root of the o2cm tree
   * Ex :<br>
   * <i>...
   * <Ident name="datainput" id="class.datainput" role="" />
   * ...
   * </i>
   */
  protected void buildO2cmIdent(Element root) {
    Element tmp;
    tmp = newElement("Ident");
    tmp.setAttribute("name", getName());
    // For example, the name "DataInput" gives id "class.datainput".
    tmp.setAttribute("id", new String("class.").concat(getName().toLowerCase())) ;
    tmp.setAttribute("role", "");
    root.appendChild(tmp);
  }

  /**
   * Add the 'ClsGenDoc' child to the root of the o2cm tree.
   * This 'ClsGenDoc' element just prepares the o2cm model to handle
   * a description and some principles about the class.
   * @param root the root of the o2cm tree
   * Ex :<br>
   * <i>...
   * <ClsGenDoc>
   *  <Description line="0"><Para /></Description><Principles><Para /></Principles>
   * </ClsGenDoc>
   * ...
   * </i>
   */
  protected void buildO2cmDocumentation(Element root) {
    Element tmp,cgd;
    tmp = newElement("ClsGenDoc");

    cgd = newElement("Description");
    cgd.setAttribute("line","0");
    cgd.appendChild(newElement("Para"));
    tmp.appendChild(cgd);

    cgd = newElement("Principles");
    cgd.appendChild(newElement("Para"));
    tmp.appendChild(cgd);

    root.appendChild(tmp);
  }

  /**
   * Create the 'ClsSign' element used to represent the signature of a class.
   * This element contains several information about the class:
   * <ul>
   *  <li>the line number where the class begins;</li>
   *  <li>the scope of visibility of the class;</li>
   *  <li>the qualifiers (static, final...), only if not empty;</li>
   *  <li>the invariants (both the invariants of the class and its super-classes
   *  and interfaces);</li>
   *  <li>the programming language, just a "to define" value by default.</li>
   * </ul>
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmClassSignature(Element root) {
    Element tmp;
    Element csElem;
    Element invar;
    Element inhInvar;
    Element tmpElem;

    tmp = newElement("ClsSign");
    tmp.setAttribute("line", getLine());

    csElem = newElement("Visibility");
    String visibility = new String();
    // These checks are ordered, and a class with none of the three bits set is reported as
    // "package".
    if (Modifier.isPublic(getModifiers())) {
        visibility = "public";
    } else if (Modifier.isPrivate(getModifiers())) {
        visibility = "private";
    } else if (Modifier.isProtected(getModifiers())) {
        visibility = "protected";
    } else {
        visibility = "package";
    }
    csElem.setAttribute("visibility", visibility);
    tmp.appendChild(csElem);

    csElem = newElement("Qualifiers");
      JstModifiers.buildO2cmQualifiersElement(csElem,getModifiers());
      // The Qualifiers element is dropped when the class has no qualifier.
      if (csElem.hasChildNodes()) {
        tmp.appendChild(csElem);
      }

    csElem = newElement("Invariant");
    invar = newElement("Invar");
    Iterator invars = getInvariants().iterator();
    while (invars.hasNext()) {
        JstContract curInv = (JstContract) invars.next();
        Document tmpDom = curInv.o2cmSubTree();
        Element tmpElem2 = tmpDom.getDocumentElement();
        invar.appendChild(o2cmDOM.importNode(tmpElem2, true));
    }

    // Building the parent's whole signature recurses up the chain, so each InheritedInvar nests
    // the invariants of all known ancestors. The recursion stops at a class with no super-class
    // source and no interface sources.
    JstClass parentClass = getSuperClass();
    if (parentClass != null) {
        tmpElem = parentClass.buildO2cmClassRootElement();
        parentClass.buildO2cmClassSignature(tmpElem);
        tmpElem = DomBrowser.getElementByPath(tmpElem,
        		                                  "ClsSign/Invariant/Invar");
        inhInvar = importElementAs(tmpElem, "InheritedInvar", true);
        inhInvar.setAttribute("class", parentClass.getCompleteName());
        invar.appendChild(inhInvar);
    }

    Iterator parentInterfaces = getInterfaces().values().iterator();
    while (parentInterfaces.hasNext()) {
        JstClass parentInterface = (JstClass) parentInterfaces.next();
        // Interfaces whose source was not found are mapped to null and contribute no inherited
        // invariants.
        if (parentInterface != null) {
            tmpElem = parentInterface.buildO2cmClassRootElement();
            parentInterface.buildO2cmClassSignature(tmpElem);
            tmpElem = DomBrowser.getElementByPath(tmpElem,
            		                                  "ClsSign/Invariant/Invar");
            inhInvar = importElementAs(tmpElem, "InheritedInvar", true);
            inhInvar.setAttribute("class", parentInterface.getCompleteName());
            invar.appendChild(inhInvar);
        }
    }

    csElem.appendChild(invar);
    tmp.appendChild(csElem);

    csElem = newElement("PLangList");
    csElem.setAttribute("default", "todefine");
    csElem.appendChild(newElement("PLang"));
    DomBrowser.getFirstElementChild(csElem).setAttribute("id", "todefine");
    tmp.appendChild(csElem);

    root.appendChild(tmp);
  }

  /**
   * Create the ImplDesc element of the model.
   * Actually this element only contains an empty paragraph and is created
   * just to allow the edition to add some content like a description or a link.
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmImplDescription(Element root) {
    Element tmp;
    tmp = newElement("ImplDesc");
    tmp.appendChild(newElement("Para"));
    root.appendChild(tmp);
  }

  /**
   * Construct the 'ClsLinks' element of the model.
   * This element contains a list of information related to class or interface
   * that are used in the current class. These informations are:
   * <ul>
   *  <li>the Suppliers element which contains the imports of the file.
   *  For each import, the id attribute contains the imported name without
   *  any trailing '.*' while the role attribute tells if a package or a
   *  class is imported</li>
   *  <li>the 'Inherit' element which contains the name of the class
   *  extended by the current class</li>
   *  <li>the 'Implements' element which contains a list of the interfaces
   *  implemented by the current class</li>
   * </ul>
   * Ex :
   * <i>
   * <ClsLinks>
   *  <Suppliers>
   *    <Supplier id="import.simplesource.datainput" role="class simplesource.datainput"
   *    >simplesource.datainput</Supplier>
   *    <Supplier id="import.simplesource" role="package simplesource"
   *    >simplesource.*</Supplier>
   *    <Supplier id="import.java.io" role="class java.io"
   *    >java.io</Supplier>
   *    <Supplier id="import.java.util" role="package java.util"
   *    >java.util.*</Supplier>
   *  </Suppliers>
   *  <Inherit>
   *  <Parent id="extends.java.lang.Object" role="parent java.lang.Object"
   *  >java.lang.Object</Parent>
   *  </Inherit>
   *  <Implements>
   *   <Parent id="implements.dummy" role="parent dummy" >dummy</Parent>
   *  </Implements>
   * </ClsLinks>
   * ...
   * <i>
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmClassLinks(Element root) {
    Element tmp,clElem,sup,parent;
    Iterator impl,suppliers ;
    String supplier,implement,parentName;

    tmp = newElement("ClsLinks");

    clElem = newElement("Suppliers");
    suppliers = getFile().getImports().iterator();
    while (suppliers.hasNext()) {
        sup = newElement("Supplier");
        supplier = (String) suppliers.next();
        // The id and role strip every ".*". For example, "java.util.*" gives id
        // "import.java.util", role "package java.util" and text "java.util.*". "java.io.File"
        // gives id "import.java.io.File" and role "class java.io.File".
        sup.setAttribute("id", new String("import." + supplier.replaceAll("\\.\\*","")));
        // A ".*" found at index 0 does not count as a package import.
        if (supplier.indexOf(".*") > 0) {
            sup.setAttribute("role", new String("package " + supplier.replaceAll("\\.\\*","")));
        } else {
            sup.setAttribute("role", new String("class " + supplier));
        }
        sup.appendChild(newText(supplier));
        clElem.appendChild(sup);
    }
    // clElem may be empty if no import has been done (ex: String class)
    if ( clElem.hasChildNodes() ) {
      tmp.appendChild(clElem);
    }

    clElem = newElement("Inherit");
    parentName = getSuperClassName();
    // Interfaces and classes with no extends clause produce no Inherit element at all.
    if (parentName != null) {
        parent = newElement("Parent");
        parent.setAttribute("id", new String("extends." + parentName));
        parent.setAttribute("role", new String("parent " + parentName));
        parent.appendChild(newText(parentName));
        clElem.appendChild(parent);
        tmp.appendChild(clElem);
    }

    clElem = newElement("Implements");
    // The keys are the resolved names, so interfaces without source are listed too.
    impl = getInterfaces().keySet().iterator();
    while (impl.hasNext()) {
    	implement = (String) impl.next();
    	parent = newElement("Parent");
    	parent.setAttribute("id", "implements." + implement);
    	parent.setAttribute("role", "parent " + implement);
    	parent.appendChild(newText(implement));
    	clElem.appendChild(parent);
    }
    // clElem may be empty if no implement has been done
    if ( clElem.hasChildNodes() ) {
      tmp.appendChild(clElem);
    }

    root.appendChild(tmp);
  }

  /**
   * Add an initializer category to the current class if the current class
   * contains a static or an instance initialize bloc.
   * <b>Note 1</b> : in case of both an instance and a static block
   * this category contains both elements.<br>
   * <b>Note 2</b> : the visibility of an initializer feature is always set to public.<br>
   * Ex :
   * <i>
   * <Features category="initializer" visibility="public" />
   * </i>
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmInitializer(Element root) {
    Element tmp,initElem,bcElem,codeElem;
    JstCode init;

    tmp = newElement("Features");
    // The instance block is added before the static block. Each start line is copied from the code
    // element's "line" attribute, and the end line is always "0".
    init = getInstanceInitCode();
    if (init != null) {
        codeElem = init.o2cmSubTree().getDocumentElement();
        bcElem = newElement("BlocCode");
        bcElem.appendChild(importElementAs(codeElem, null, true));
        initElem = newElement("InstInit");
        initElem.setAttribute("start", codeElem.getAttribute("line"));
        initElem.setAttribute("end", "0");
        initElem.appendChild(bcElem);
        tmp.appendChild(initElem);
    }

    init = getStaticInitCode();
    if (init != null) {
        codeElem = init.o2cmSubTree().getDocumentElement();
        bcElem = newElement("BlocCode");
        bcElem.appendChild(importElementAs(codeElem, null, true));
        initElem = newElement("StaticInit");
        initElem.setAttribute("start", codeElem.getAttribute("line"));
        initElem.setAttribute("end", "0");
        initElem.appendChild(bcElem);
        tmp.appendChild(initElem);
    }
    // The category attributes are set only on a non-empty element, so no empty Features element is
    // ever appended.
    if ( tmp.hasChildNodes() ) {
      tmp.setAttribute("category", "initializer");
      tmp.setAttribute("visibility", "public");
      root.appendChild(tmp);
    }
  }

  /**
   * Add an implementor category to the current class if the current class
   * contains at least one field.
   * For each field of the current class, the o2cmDocument of each field is
   * built and added.
   * <b>Note 1</b> : the visibility of an implementor features is always set to private.<br>
   * Ex :
   * <i>
   * <Features category="implementor" visibility="private" >
   * <Field>...</Field>
   * ...
   * </Features>
   * </i>
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmFields(Element root) {
    Element tmp;

    tmp = newElement("Features");
    tmp.setAttribute("category", "implementor");
    tmp.setAttribute("visibility", "private");
    // The fields come from a HashMap, so their output order is not the order in the source.
    Iterator fields = getFields().iterator();
    JstField field;
    Document tmpDom;

    while (fields.hasNext()) {
        field = (JstField) fields.next();
        tmpDom = field.o2cmSubTree();
        tmp.appendChild(o2cmDOM.importNode(tmpDom.getDocumentElement(), true));
    }

    if (tmp.hasChildNodes()) {
      root.appendChild(tmp);
    }
  }

  /**
   * Add a constructor category to the current class if the current class
   * is not an interface and contains at least one constructor.
   * For each constructor of the current class, the o2cmDocument of each
   * constructoris built and added.
   * <b>Note 1</b> : the visibility of a constructor features
   * is always set to public.<br>
   * Ex :
   * <i>
   * <Features category="constructor" visibility="public" >
   * <Method>...constructor-1...</Method>
   * <Method>...constructor-i...</Method>
   * </Features>
   * </i>
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmConstructors(Element root) {
    Element tmp;

    // getConstructors() returns null for an interface, so iterating it there would fail.
    if (!isInterface()) {
        tmp = newElement("Features");
        tmp.setAttribute("category", "constructor");
        tmp.setAttribute("visibility", "public");
        Iterator constructors = getConstructors().iterator();
        JstMethod constructor;
        Document tmpDom;
        while (constructors.hasNext()) {
            constructor = (JstMethod) constructors.next();
            tmpDom = constructor.o2cmSubTree();
            tmp.appendChild(o2cmDOM.importNode(tmpDom.getDocumentElement(),
                                                                    true));
        }

        if (tmp.hasChildNodes()) {
          root.appendChild(tmp);
        }

    }
  }

  /**
   * Add a accessor category to the current class if the current class
   * contains at least one method.
   * For each method of the current class, the o2cmDocument of each
   * method is built and added.
   * <b>Note 1</b> : the visibility of an accessor features is always set to private.<br>
   * Ex :
   * <i>
   * <Features category="accessor" visibility="private" >
   * <Method>...method-1...</Method>
   * <Method>...method-i...</Method>
   * </Features>
   * </i>
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmMethods(Element root) {
    Element tmp;
    Document tmpDom;

    tmp = newElement("Features");
    tmp.setAttribute("category", "accessor");
    tmp.setAttribute("visibility", "private");
    JstMethod aMeth;
    // The local method map is read directly. Its order is unspecified, like the fields.
    Iterator methods = ((HashMap) getContent(LOCAL_METHODS)).values().iterator();
    while (methods.hasNext()) {
        aMeth = (JstMethod) methods.next();
        tmpDom = aMeth.o2cmSubTree();
        tmp.appendChild(o2cmDOM.importNode(tmpDom.getDocumentElement(),true));
    }

    if (tmp.hasChildNodes()) {
      root.appendChild(tmp);
    }
  }

  /**
   * Add each inner class of the current class by building and adding at the
   * end of the current class o2cmTree each inner-class o2cmTree. This
   * operation is recursive.
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmInnerClasses(Element root) {
    Iterator iter = getInnerClasses().values().iterator();
    while (iter.hasNext()) {
        // Each inner class builds its tree in its own document, so the root element is
        // deep-imported into this one before appending.
        Document tmpDom = ((JstClass) iter.next()).o2cmSubTree();
        root.appendChild(o2cmDOM.importNode(tmpDom.getDocumentElement(),true));
    }
  }

  /**
   * Add each inner interface of the current class by building and adding at the
   * end of the current class o2cmTree each inner-interface o2cmTree. This
   * operation is recursive.
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmInnerInterfaces(Element root) {
    Iterator iter = getInnerInterfaces().values().iterator();
    while (iter.hasNext()) {
        Document tmpDom = ((JstClass) iter.next()).o2cmSubTree();
        root.appendChild(o2cmDOM.importNode(tmpDom.getDocumentElement(),true));
    }
  }

  /**
   * Add the test object to the root of the o2cm tree.
   * @param root the root of the o2cm tree
   */
  protected void buildO2cmTest(Element root) {
    if (getTest() != null) {
        Document tmpDom = getTest().o2cmSubTree();
        root.appendChild(o2cmDOM.importNode(tmpDom.getDocumentElement(),true));
    }
  }

  /**
   * Apply a static analysis to the current JstClass object:
   * the invariants are checked and the methods, the constructors (if the class
   * is not an interface) and the test (if any) are initialized.
   * @throws SemanticErrorException if one of these checks detects errors;
   * its message gathers all the detected errors
   */
  @Override
  protected void initialize() throws SemanticErrorException {
    MessageFactory.debug("Initialize JstClass object", this) ;
    String exceptionContent = new String("") ;
    // All errors are gathered before throwing. An empty text means the class passed every check.
    exceptionContent = exceptionContent.concat(checkInvariant()) ;
    exceptionContent = exceptionContent.concat(checkMethods()) ;
    if (!isInterface()) {
        //Constructor may not exist in an interface
        exceptionContent = exceptionContent.concat(checkConstructors()) ;
    }
    if (getTest() != null) {
      try {
        getTest().initialize() ;
      } catch (SemanticErrorException e) {
        exceptionContent = exceptionContent.concat(getName() + " : " + e.getMessage() + "\n") ;
      }
    }
    if (! exceptionContent.equals("")) {
      throw new SemanticErrorException(exceptionContent) ;
    }
  }

  /**
   * Test if each declared invariant is conform to contract definition
   * (be declared as an invariant).
   * @return an error text containing for each contract which is not an
   * invariant the class name and the line number
   */
  private String checkInvariant() {
    String exceptionContent = new String() ;
    Iterator invariants = getInvariants().iterator() ;
    JstContract invar ;
    while (invariants.hasNext()) {
      invar = (JstContract) invariants.next() ;
      if (invar.getType() != JstContract.INVARIANT) {
    	  // Each error line looks like "Foo [line 12] : the contract must be ...", ending with a
    	  // newline.
    	  exceptionContent = exceptionContent.concat(
    			  getName() + " " +
    			  "[line " + invar.getLine() + "] : " +
    			  "the contract must be an invariant and so declared " +
    			  " with '@invariant'\n"
    	  );
      }
    }
    return exceptionContent ;
  }

  /**
   * Initialize each method of the class and gather the semantic errors
   * @return an error text containing the messages of the semantic errors
   * detected in the methods
   */
  private String checkMethods() {
    String exceptionContent = new String() ;
    Iterator methods = getMethods().iterator() ;
    JstMethod method ;
    while (methods.hasNext()) {
      method = (JstMethod) methods.next() ;
      try {
        // Semantic errors are collected, and each message is appended without a separator. Any
        // other exception prints its message and ends the program with status 1.
        method.initialize() ;
      } catch (SemanticErrorException e) {
        exceptionContent = exceptionContent.concat(e.getMessage()) ;
      } catch (Exception e) {
        System.err.println(e.getMessage()) ;
        System.exit(1) ;
      }
    }
    return exceptionContent ;
  }

  /**
   * Initialize each constructor of the class and gather the semantic errors
   * @return an error text containing the messages of the semantic errors
   * detected in the constructors
   */
  private String checkConstructors() {
    String exceptionContent = new String() ;
    Iterator constructors = getConstructors().iterator() ;
    JstMethod constructor ;
    while (constructors.hasNext()) {
      constructor = (JstMethod) constructors.next() ;
      try {
        // The error handling matches checkMethods(): semantic errors are collected, and anything
        // else ends the program with status 1.
        constructor.initialize() ;
      } catch (SemanticErrorException e) {
        exceptionContent = exceptionContent.concat(e.getMessage()) ;
      } catch (Exception e) {
        System.err.println(e.getMessage()) ;
        System.exit(1) ;
      }
    }
    return exceptionContent ;
  }

  /**
   * Default constructor disabled since not usable: a JstClass object
   * needs a parent and a root element.
   */
  private JstClass() {
  }

  /**
   * Construction of a JstClass object from the root of a DOM Tree
   * representing the class. The constructor <b>does not</b> build the tree
   * from the file. InnerClasses defined in the class are not built at this
   * time.
   * To be built the JstClass object needs a parent: a JstFile object if the
   * class is not an inner class and a JstClass if it is an inner class. An
   * inner class is inserted in the JstClassManager likewise a class.
   * @param jstParentObject the parent object of the class (a JstClass or a
   * JstFile)
   * @param rootElement the root element of the DOM tree representing the
   * class
   */
  public JstClass(JstDomToO2cmDom jstParentObject,Element rootElement) {
    // Both fields must be set before the debug call below. getCompleteName() already triggers the
    // lazy NAME, FILE and OWNER lookups, and those read parent and element.
    parent = jstParentObject ;
    element = rootElement ;
    // Only an INTERFACE_DEF root marks an interface. Any other tag is treated as a class.
    isAnInterface = (rootElement.getTagName().equals("INTERFACE_DEF")) ;
    MessageFactory.debug("JstClass object build : " + getCompleteName(),
                         this) ;
  }

  /**
   * @return true if this class is an interface
   */
  public boolean isInterface() {
    return isAnInterface ;
  }

  /**
   * @return the JstFile which represents the file of the class
   */
  public JstFile getFile() {
    return (JstFile) getContent(FILE) ;
  }

  /**
   * @return the name of the package where the class is declared
   */
  public String getPackage() {
    return getFile().getPackage() ;
  }

  /**
   *
   * @return the JstClass object representing the inner class containing
   * this class and null if it is not the case
   */
  public JstClass getOwnerClass() {
    return (JstClass) getContent(OWNER);
  }

  /**
   * @return the name of the class without package nor owner class
   */
  public String getName() {
    return (String) getContent(NAME);
  }

  /**
   * This method returns the full name of the class, with package and
   * owner class.
   * @return the package, followed by the name of the owner class if any,
   * and the name of the class
   */
  public String getCompleteName() {
    String name = getPackage() ;
    // A null package adds no prefix.
    if (name != null) {
      name = name.concat(".") ;
    } else {
    	name = new String() ;
    }
    // since the OwnerClass is a class, its complete name already holds the package; a dot
    // separates it from the name of the inner class
    if (getOwnerClass() != null) {
        name = getOwnerClass().getCompleteName().concat(".") ;
    }
    name = name.concat(getName()) ;
    return name ;
  }

  /**
   * @return the modifiers of the current class
   */
  public int getModifiers() {
    // The value is a bit mask tested with java.lang.reflect.Modifier.
    return ((Integer) getContent(MODIFIERS)).intValue() ;
  }

  /**
   * @return the super-class of this class, it there is one, null if this
   * class does not extend any other.
   */
  public JstClass getSuperClass() {
    JstClass toReturn = null ;
    HashMap<String, JstClass> superClass =  (HashMap<String, JstClass>) getContent(SUPERCLASS) ;
    if (superClass != null) {
      // The map is kept even when the super-class source was not found, with a null value. A null
      // here therefore does not mean "no extends clause"; getSuperClassName() tells the two apart.
      toReturn = superClass.get(getSuperClassName()) ;
    }
    return toReturn ;
  }

  /**
   * @return the name of the super-class of this class
   */
  public String getSuperClassName() {
    String toReturn = null ;
    HashMap<String, JstClass> superClass = (HashMap<String, JstClass>) getContent(SUPERCLASS) ;
    if (superClass != null) {
      // The map built by registerSuperClass holds exactly one entry, so its only key is the
      // resolved super-class name.
      toReturn = (String) superClass.keySet().toArray()[0];
    }
    return toReturn ;
  }

  /**
   * @return an HashMap containing the interfaces implemented by the class
   */
  public HashMap<String, JstClass> getInterfaces() {
    // Keys are resolved names. Values are null for interfaces whose source was not found.
    return (HashMap<String, JstClass>) getContent(INTERFACES) ;
  }

  /**
   * @return an HashSet which contains the invariants of the class
   */
  public Set getInvariants() {
    return (Set) getContent(INVARIANTS) ;
  }

  /**
   * @return the local fields (defined in the class) of the class
   */
  public List<JstField> getFields() {
    ArrayList<JstField> toReturn = null ;
    // Each call returns a new list, so changing it does not touch the cache.
    toReturn = new ArrayList<JstField>(((HashMap<String, JstField>) getContent(LOCAL_FIELDS)).values()) ;
    return toReturn ;
  }

  /**
   * @return the inherited fields of the not interface class ; a list of
   * all the inherited fields if the class is a interface
   */
  public List<JstField> getInheritedFields() {
    List<JstField> toReturn = null ;
    toReturn = new ArrayList<JstField>(((HashMap<String, JstField>) getContent(INHERITED_FIELDS)).values()) ;
    return toReturn ;
  }

  /**
   * @return the local fields (defined in the class) and the inherited fields
   * (defined in the super class) of the class
   */
  public List getLocalAndInheritedFields() {
    // Local fields come first. Inherited ones exclude fields redeclared locally.
    ArrayList toReturn = new ArrayList(getFields()) ;
    toReturn.addAll(getInheritedFields()) ;
    return toReturn ;
  }

  /**
   * @param name the name of the field that is searched
   * @return the JstField object representing the searched field. This search
   * is made only among the local fields, thus, if a field with this name is
   * not directly defined in the class, null is returned, even in the case
   * where one of it's super class has a field with the given name.
   * Hint: Use searchLocalOrInheritedField(name)
   */
  public JstField searchField(String name) {
    HashMap<String, JstField> fields = (HashMap<String, JstField>) getContent(LOCAL_FIELDS);
    return fields.get(name) ;
  }

  /**
   * @param name the name of the field that is searched
   * @return the JstField object representing the searched field. This search
   * is made only among the inherited fields and not among the local fields.
   * Hint: Use searchLocalOrInheritedField(name)
   */
  public JstField searchInheritedField(String name) {
    JstField toReturn = null ;
    HashMap<String, JstField> fields = (HashMap<String, JstField>) getContent(INHERITED_FIELDS) ;
    // This is a plain-name lookup. A field that clashed between two parents is stored under its
    // qualified DeclaringClass.field key and is found only by that key.
    toReturn = fields.get(name) ;
    return toReturn ;
  }

  /**
   * @param name the name of the field that is searched
   * @return the JstField object representing the searched field. This search
   * is made first only among the local fields, and than among the inherited
   * Hint: try first with searchField(name) to avoid to request inherited fields
   */
  public JstField searchLocalOrInheritedField(String name) {
    JstField toReturn = null ;
    // A local field shadows an inherited one with the same name, and the inherited map is computed
    // only when the local search fails.
    toReturn = searchField(name) ;
    if (toReturn == null) {
      toReturn = searchInheritedField(name) ;
    }
    return toReturn ;
  }

  /**
   * @return the constructors of the class, null if the class is an interface
   */
  public List<JstMethod> getConstructors() {
    ArrayList<JstMethod> toReturn = null ;
    if (!isInterface()) {
      // This is null for an interface, not an empty list.
      toReturn = new ArrayList<JstMethod>(((HashMap<String, JstMethod>) getContent(CONSTRUCTORS)).values()) ;
    }
    return toReturn ;
  }

  /**
   * @param parametersTypes the name of the parameters of the searched method
   * @return the constructor JstMethod object witch has the given parameters
   * and the same name than the name of the class
   */
  public JstMethod searchConstructor(String[] parametersTypes) {
    HashMap<JstMethod, JstMethod> ctors = (HashMap<JstMethod, JstMethod>) getContent(CONSTRUCTORS) ;
    return ctors.get(JstMethod.getMethodIdentifier(getName(),
    		                                                      parametersTypes)) ;
  }

  /**
   * @return the methods of the class
   */
  public List<JstMethod> getMethods() {
    ArrayList<JstMethod> toReturn = null ;
    toReturn = new ArrayList<JstMethod>(((HashMap<JstMethod, JstMethod>) getContent(LOCAL_METHODS)).values()) ;
    return toReturn ;
  }

  /**
   * @return the inherited methods (the methods defined in the super-class
   * or in the inherited interfaces if the class is an interface)
   */
  public List<JstMethod> getInheriteMethods() {
    List<JstMethod> toReturn = null ;
    toReturn = new ArrayList<JstMethod>(((HashMap<JstMethod, JstMethod>) getContent(INHERITED_METHODS)).values()) ;
    return toReturn ;
  }

  /**
   * @return a list of local and inherited (defined either in a super-class
   * or an inherited interface if the current class is an interface) methods
   */
  public List<JstMethod> getLocalAndInheritedMethods() {
    ArrayList<JstMethod> toReturn = new ArrayList<JstMethod>(getMethods()) ;
    toReturn.addAll(getInheriteMethods()) ;
    return toReturn ;
  }

  /**
   * @param name the name of the searched method
   * @param parametersTypes the name of the parameters of the searched method
   * @return the local method object which has the given name and the given
   * parameters in the current class. Only the current class is searched and
   * not the superclass even if it is declared in this class.
   */
  public JstMethod searchMethod(String name,String[] parametersTypes) {
    HashMap methods = (HashMap) getContent(LOCAL_METHODS) ;
    return (JstMethod) methods.get(
     JstMethod.getMethodIdentifier(name,parametersTypes)) ;
    //Warning : we have to use a JstMethod with the two args to allow hashCode
    //to find the method (see JstMethod class)
  }

  /**
   * @param name the name of the searched method
   * @param parametersTypes the name of the parameters of the searched method
   * @return the inherited method object which has the given name and the
   * given parameters. This method is either defined in the super-class (if
   * the current class is a class) or in one of the inherited interfaces (
   * if the current class is an interface)
   */
  public JstMethod searchInheritedMethod(String name,String[] parametersTypes) {
    HashMap methods = (HashMap) getContent(INHERITED_METHODS) ;
    return (JstMethod) methods.get(
     JstMethod.getMethodIdentifier(name,parametersTypes)) ;
    //Warning : we have to use a JstMethod with the two args to allow hashCode
    //to find the method (see JstMethod class)
  }

  /**
   * @param name the name of the searched method
   * @param parametersTypes the name of the parameters of the searched method
   * @return either the searchMethod() or the searchInheritedMethod(). The
   * search is first made among the local methods but the inherited method
   * is search too if the first result is null (not found locally)
   */
  public JstMethod searchLocalOrInheritedMethod(String name,
                                                 String[] parametersTypes) {
    JstMethod toReturn = null ;
    toReturn = searchMethod(name,parametersTypes) ;
    if (toReturn == null) {
      toReturn = searchInheritedMethod(name,parametersTypes) ;
      // In case where the method we search is not defined if the requested
      // path, the search fails
    }
    return toReturn ;
  }

  /**
   * @return the JstCode of the static intializers bloc code of the class
   */
  public JstCode getStaticInitCode() {
    return (JstCode) getContent(STATIC_CODE) ;
  }

  /** @return the JstCode of the instance initializers bloc code. */
  public JstCode getInstanceInitCode() {
    return (JstCode) getContent(INSTANCE_CODE) ;
  }

  /**
   * @return an HashMap containing a JstClass object for each inner
   * class of the current class
   */
  public HashMap<JstClass, JstClass> getInnerClasses() {
    return (HashMap<JstClass, JstClass>) getContent(INNER_CLASSES) ;
  }

  public HashMap getInnerInterfaces() {
    // The value maps the simple name of each inner interface to its JstClass. Each inner interface
    // is added to the class manager on first request.
    return (HashMap) getContent(INNER_INTERFACES);
  }

  /** @return the test of the class in a Test object. */
  public JstTest getTest() {
    return (JstTest) getContent(TEST) ;
  }

  /**
   * @return the number of the line on which the class is declared, this
   * value being extracted from the IDENT marker.
   */
  public String getLine() {
    return (String) getContent(LINE) ;
  }

  /**
   * @return the number of the line on which the class begins
   */
  public String getBeginLine() {
    return (String) getContent(BEGIN) ;
  }

  /**
   * @return the number of the line on which the class ends
   */
  public String getEndLine() {
    return (String) getContent(END) ;
  }

  /**
   * @return the path of the instrumented source file of the class, built
   * from the "instr.dir" option, the package and the class name
   */
  public String getInstrumentedFileName() {
	  return (String) getContent(INSTRUMENTED_FILE);
  }

  /**
   * @return the o2cm document of the file of the current class, named after
   * the class and containing the o2cm tree of the current class.
   */
  public Document getO2cmDocument() {
    Document dom = o2cmSubTree();
    Document fileDom = getFile().o2cmSubTree();
    Element o2cm = fileDom.getDocumentElement();
    // The file-level document is named after the class, for example "Foo.o2cm". The class tree is
    // built first and then deep-imported under the file root.
    o2cm.setAttribute("name", getName().concat(".o2cm"));
    o2cm.appendChild(fileDom.importNode(dom.getDocumentElement(), true));
    return fileDom;
  }


// ----------------------------------------------------------------------
//   Private methods

  private JstFile registerFile() {
    MessageFactory.debug("Search and register owner file of this JstClass",
                         this);
    JstFile file = null;
    JstClass owner = getOwnerClass();
    if (owner != null) {
    	file = owner.getFile();
    } else {
    	// A top-level class takes its file from the parent, so the parent must be a JstFile
    	// whenever it is not a JstClass. An inner class shares its owner's file.
    	file = (JstFile) parent;
    }
    return file;
  }

  private JstClass registerOwnerClass() {
    MessageFactory.debug("Search and register owner class of this JstClass",
    	                   this);
    JstClass owner = null;
    // Only a JstClass parent makes this an inner class. Otherwise the owner stays null.
    if (parent instanceof JstClass) {
    	owner = (JstClass) parent;
    }
    return owner;
  }

  private String registerName() {
    MessageFactory.debug("Search and register the name of a class", this);
    Element elem = DomBrowser.getFirstElementChildByTagName(element, "IDENT");
    return DomBrowser.getText(elem);
  }

  private Integer registerModifiers() {
    MessageFactory.debug("Search and register the modifiers of "
                      + getCompleteName(),
                         this);
    Element modifiers = DomBrowser.getFirstElementChildByTagName(element,
            "MODIFIERS");
    return JstModifiers.getModifiers(modifiers);
  }

  private HashMap<String, JstClass> registerSuperClass() {
    MessageFactory.debug("Search and register the super-class of "
                         + getCompleteName(), this);
    HashMap<String, JstClass> hMap = null;
    JstClass superC = null;
    if (!isAnInterface) {
	    Element extend = DomBrowser.getFirstElementChildByTagName(element,
	    		"EXTENDS_CLAUSE");
	    // An empty EXTENDS_CLAUSE means no explicit super-class, and the map stays null.
	    // Interfaces never reach this point, because their extends clause lists super-interfaces
	    // and is read by registerInterfaces.
	    if (extend.hasChildNodes()) {
	      JstClassManager jcm = JstClassManager.getHandle();
	      String name = getMemberTypeName(buildIdent(DomBrowser.getFirstElementChild(extend)));
	      // If the name of the superClass has no '.' then it is prefixed
	      // with the package of the current class
	      if ((name.indexOf(".") == -1) && (getPackage() != null)) {
	        // An unqualified name is first prefixed with the current package (if any), for example
	        // "Base" in package "p" gives "p.Base". The class manager resolves such a name as the
	        // simple name (imports, package, java.lang).
	        name = getPackage() + "." + name;
	      }
	      String superClassName = jcm.getLongName(name,getFile());
	      superC = jcm.getJstClass(superClassName,getFile());
	      if (superC != null) {
	        MessageFactory.log("     Superclass '" + superClassName
	                            + "' registered", this);
	      } else {
	        MessageFactory.warning("Superclass '" + superClassName
	                            + "' source not found, assuming "
	                            + "has not contracts nor tests", this);
	      }
	      hMap = new HashMap<String, JstClass>(1);
	      // The name is stored even when superC is null. The Inherit link and getSuperClassName
	      // still need the name when no source was found.
	      hMap.put(superClassName, superC);
	    }
    }
    return hMap;
  }

  /**
   * @return the complete name of the member class or interface of an owner class (the nearest
   * first) that a simple name written in this class's extends or implements clause stands for,
   * else the name unchanged
   */
  private String getMemberTypeName(String name) {
    for (JstClass owner = getOwnerClass(); owner != null && name.indexOf('.') < 0;
         owner = owner.getOwnerClass()) {
      if (owner.getInnerClasses().containsKey(name) || owner.getInnerInterfaces().containsKey(name)) {
        return owner.getCompleteName() + "." + name;
      }
    }
    return name;
  }

  /**
   * @return an Associative Array filled with the the names of the
   * implemented interfaces of a class
   */
  private HashMap<String, JstClass> registerInterfaces() {
    MessageFactory.debug("Search and register the interfaces"
                                       + " implemented by "
                      + getCompleteName(),
                         this);
    JstClassManager jcm = JstClassManager.getHandle();
    Element interfaceTree = null;
    // For an interface, the extended interfaces play the role of implemented ones, so they are
    // read from EXTENDS_CLAUSE.
    if (isAnInterface) {
    	interfaceTree = DomBrowser.getFirstElementChildByTagName(element,
    			"EXTENDS_CLAUSE");
    } else {
    	interfaceTree = DomBrowser.getFirstElementChildByTagName(element,
                            "IMPLEMENTS_CLAUSE");
    }
    List<Element> interfaces = DomBrowser.getElementChilds(interfaceTree);
    HashMap<String, JstClass> interfHash = new HashMap<String, JstClass>(interfaces.size());
    Iterator iter = interfaces.iterator();
    while (iter.hasNext()) {
      String name = getMemberTypeName(buildIdent((Element) iter.next()));
      if ((name.indexOf(".") == -1) && (getPackage() != null)) {
        name = getPackage() + "." + name;
      }
      String interfaceName = jcm.getLongName(name,getFile());
      JstClass interfaceObj = jcm.getJstClass(interfaceName,getFile());
      if (interfaceObj != null) {
        MessageFactory.log("     Interface '" + interfaceName
                           + "' registered",this);
      } else {
        MessageFactory.warning("Interface '" + interfaceName
                            + "' source not found, assuming "
                            + "has not contracts nor tests", this);
      }
      // Interfaces without source are kept with a null value. The key still feeds the Implements
      // links, and every consumer of the values must skip null.
      interfHash.put(interfaceName, interfaceObj);
    }
    return interfHash;
  }

  /**
   * @return the invariants of a class (search the CONTRACTS stage)
   */
  private Set registerInvariants() {
    MessageFactory.debug("Search and register the invariant of "
                      + getCompleteName(),
                         this);
    List invariants = DomBrowser.getElementChilds(
          DomBrowser.getFirstElementChildByTagName(element,
                                                  "CONTRACTS"));
    HashSet invariantsHash = new HashSet(invariants.size());
    JstContract tmpInvar;
    for (int curInvar = 0; curInvar < invariants.size(); curInvar++) {
        // Every child of CONTRACTS becomes a contract here, whatever its type. checkInvariant()
        // later reports the ones that are not invariants.
        tmpInvar = new JstContract(this, (Element) invariants.get(curInvar));
        invariantsHash.add(tmpInvar);
    }
    return invariantsHash;
  }

  /**
   * @return the fields of a class (search the VARIABLE_DEF elements
   * of the class block) including static fields
   */
  private HashMap registerFields() {
    MessageFactory.debug("Search and register the fields of "
                         + getCompleteName(), this);
    Element objBlock =
     DomBrowser.getFirstElementChildByTagName(element, "OBJBLOCK");
    List fields =  DomBrowser.getElementChildsByTagName(objBlock,
     	"VARIABLE_DEF");
    HashMap fieldsHash = new HashMap(fields.size());
    JstField tmpField;
    for (int curField=0; curField < fields.size(); curField++) {
      tmpField = new JstField(this,(Element) fields.get(curField));
      // Fields are keyed by simple name. A later VARIABLE_DEF with the same name replaces the
      // earlier one.
      fieldsHash.put(tmpField.getName(),tmpField);
    }
    return fieldsHash;
  }

  /**
   * @return the inherited fields of the class, taken from its super-class
   * and its interfaces, which are not redeclared locally.
   * Fields are saved under their ClassName.FieldName and not only by their
   * field name as in local HashMap. Only for the fields which are name twice
   * by two differents classes.
   */
  private HashMap registerInheritedFields() {
    MessageFactory.debug("Search and register the inherited fields of "
                         + getCompleteName(), this);
    HashMap localFields = (HashMap) getContent(LOCAL_FIELDS);
    HashMap toReturn = new HashMap() ;
    // We just have to add those inherited fields
    // 	if they where not redeclared by the current class
    String completeName ; // Just to store the field name
    JstField field;
    // The super-class is merged into the interface map under its resolved name. With no
    // super-class this adds a null key with a null value, which the loop skips. A super-class or
    // interface whose source was not found is also null and is skipped.
    HashMap interfacesAndClass = new HashMap(getInterfaces()) ;
    interfacesAndClass.put(getSuperClassName(), getSuperClass()) ;
    Iterator interfaces = interfacesAndClass.values().iterator() ;
    while (interfaces.hasNext()) {
      JstClass parent = (JstClass) interfaces.next() ;
      if (parent == null) {
        continue ;
      }
      // Each parent's own inherited map is requested recursively, so the result covers the whole
      // known hierarchy, not just the direct parents.
      HashMap inherFields = new HashMap((HashMap) parent.getContent(LOCAL_FIELDS)) ;
      inherFields.putAll((HashMap) parent.getContent(INHERITED_FIELDS)) ;
  	  Iterator itInherFields = inherFields.entrySet().iterator() ;
  	  while (itInherFields.hasNext()) {
  	    Map.Entry entry = (Map.Entry) itInherFields.next() ;
  	    // A field counts as redeclared when an equal JstField is among the local values, not when
  	    // the name key matches. Entries are kept only if the current class does not hold them.
  	    if (! localFields.containsValue(entry.getValue())) {
        // When an equal field was already collected from another parent, both copies are re-keyed
        // under DeclaringClass.field. For example, x from p.A and x from p.B become "p.A.x" and
        // "p.B.x", so neither hides the other.
        if (toReturn.containsValue(entry.getValue())) {
          //WARNING the Value are considered only and not the keys...
          if (entry.getValue().equals(entry.getKey())) {
            // We remove the field and replace it with complete name value
            field = (JstField) entry.getValue();
            completeName = field.getDeclaringClass().getCompleteName();
            completeName = completeName.concat("." + field.getName());
            toReturn.put(completeName,field);
            if (toReturn.containsKey(entry.getKey())) {
              field = (JstField) toReturn.remove(entry.getKey()) ;
              completeName = field.getDeclaringClass().getCompleteName();
              completeName = completeName.concat("." + field.getName());
              toReturn.put(completeName,field);
            }
          } else {
            toReturn.put(entry.getKey(),entry.getValue()) ;
        }
          // HashMap ensure there can not be two times the same key
        } else {
      	// No previous occurrence found with this name, we put it directly
        	toReturn.put(entry.getKey(),entry.getValue()) ;
        }
  	    }
      }
    }
    return toReturn;
  }

  /**
   * @return the constructors of a class (search for CTOR_DEF identifiers
   * in the file) if the constructor is not an interface.
   */
  private HashMap registerConstructors() {
    MessageFactory.debug("Search and register the constructors of "
                      + getCompleteName(),this);
    HashMap ctorsHash = null;
    if ( ! isInterface()) {
        Element objBlock = DomBrowser.getFirstElementChildByTagName(element,
                                                               "OBJBLOCK");
	    	List ctors = DomBrowser.getElementChildsByTagName(objBlock,
	    	                                                  "CTOR_DEF");
	    	ctorsHash = new HashMap(ctors.size());
	    	JstMethod tmpCtor;
	    	for (int curCtor=0; curCtor < ctors.size(); curCtor++) {
	    		tmpCtor = new JstMethod(this,(Element)ctors.get(curCtor));
	    		ctorsHash.put(tmpCtor, tmpCtor);
	    	}
    }
    return ctorsHash;
  }

  /**
   * @return the methods of a class (search for METHOD_DEF delimiters in
   *  the stream) including static methods but not the static init bloc.
   */
  private HashMap<JstMethod, JstMethod> registerMethods() {
    MessageFactory.debug("Search and register the methods of "
                       + getCompleteName(), this);
    Element objBlock = DomBrowser.getFirstElementChildByTagName(element,
    	                                                            "OBJBLOCK");
    List<Element> methods = DomBrowser.getElementChildsByTagName(objBlock,
    		                                                         "METHOD_DEF");
    HashMap<JstMethod, JstMethod> methodsHash = new HashMap<JstMethod, JstMethod>() ;
    JstMethod tmpMeth;
    for (int curMeth=0; curMeth < methods.size(); curMeth++) {
    	tmpMeth = new JstMethod(this,methods.get(curMeth));
    	// A method is its own key, so lookups must build an equal JstMethod with
    	// getMethodIdentifier(name, parameterTypes), not pass a name string.
    	methodsHash.put(tmpMeth, tmpMeth);
    }
    return methodsHash;
  }

  /**
   * @return the methods of the not-interface classes which are inherited
   * (which are defined either in the super-class of the class or in the
   * inherited interfaces if the class is an interface). This implies we
   * have to relay on the LocalMethods HashMap.
   * @see #registerFields() the methods are saved under their ClassName.MethodName
   * and not only by it's method name as in local HashMap
   */
  private HashMap registerInheritedMethods() {
    MessageFactory.debug("Search and register the inherited methods of "
                       + getCompleteName(), this);
    HashMap toReturn = new HashMap() ;
    // An interface inherits from all of its super-interfaces and may receive the same method
    // twice. A class inherits only from its super-class, and the methods of implemented interfaces
    // are not added here.
    if (isAnInterface) {
    	// We just have to add those inherited methods that are
      // 	not redeclared by the current class
    	JstMethod method ;
    	String completeName ; // Just to store the method name
    	HashMap localMethods = (HashMap) getContent(LOCAL_METHODS) ;
    	Iterator interfaces = getInterfaces().values().iterator() ;
    	while (interfaces.hasNext()) {
    		JstClass parent = (JstClass) interfaces.next() ;
    		if (parent == null) {
    			continue ;
    		}
    		HashMap inherMethods = new HashMap((HashMap) parent.getContent(INHERITED_METHODS)) ;
    		// The parent's local methods are put last, so a parent's own declaration replaces an
    		// inherited entry with an equal key.
    		inherMethods.putAll((HashMap) parent.getContent(LOCAL_METHODS)) ;
    		Iterator itInherMethods = inherMethods.entrySet().iterator() ;
    		while (itInherMethods.hasNext()) {
    			Map.Entry entry = (Map.Entry) itInherMethods.next() ;
    			if (! localMethods.containsValue(entry.getValue())) {
    				if (toReturn.containsValue(entry.getValue())) {
    					//WARNING the Value are considered only and not the keys...
    					MessageFactory.warningMessage(
    						"Interface " + parent.getCompleteName() + " inherits the method '" +
    						((JstMethod) entry.getValue()).getName() + "' more than once time. " +
    						" Any search on this inherited method from this interface will " +
    						" return only one method and not the other(s)", this) ;
    					// Clashing methods are re-keyed with an identifier built from
    					// DeclaringClass.method and the parameter types. A plain-name lookup then
    					// no longer finds them.
    					if (entry.getValue().equals(entry.getKey())) {
                // We remove the method and replace it with complete name value
    						method = (JstMethod) entry.getValue();
    						completeName = method.getDeclaringClass().getCompleteName();
    						completeName = completeName.concat("." + method.getName());
    						JstMethod newIdent = JstMethod.getMethodIdentifier(completeName,
                                                  method.getParametersArray()) ;
    						toReturn.put(newIdent, method);
              if (toReturn.containsKey(entry.getKey())) {
    						  method = (JstMethod) toReturn.remove(entry.getKey()) ;
    						  completeName = method.getDeclaringClass().getCompleteName();
    						  completeName = completeName.concat("." + method.getName());
    						  newIdent = JstMethod.getMethodIdentifier(completeName,
    								  		                                 method.getParametersArray()) ;
    						  toReturn.put(newIdent,method);
              }
    					} else {
    						toReturn.put(entry.getKey(),entry.getValue()) ;
    					}
    								// HashMap ensure there can not be two times the same key
    				} else {
    					// No previous occurrence found with this name, we put it directly
    					toReturn.put(entry.getKey(), entry.getValue()) ;
    				}
    			}
    		}
    	}
    } else {
    	JstClass superClass = getSuperClass() ;
    	// A super-class that has no extends clause, or whose source was not found, leaves the
    	// inherited map empty.
    	if (superClass != null) {
          HashMap inherMethods = new HashMap((HashMap) superClass.getContent(INHERITED_METHODS)) ;
          inherMethods.putAll((HashMap) superClass.getContent(LOCAL_METHODS)) ;
          HashMap localMethods = (HashMap) getContent(LOCAL_METHODS) ;
          // Only the methods which are not redeclared in the current class
          // are inherited
          Iterator itInherMethods = inherMethods.keySet().iterator() ;
          JstMethod inherMethod ;
          while (itInherMethods.hasNext()) {
        	 inherMethod = (JstMethod) itInherMethods.next() ;
        	 if (! localMethods.containsValue(inherMethod)) {
        		 toReturn.put(inherMethod, inherMethods.get(inherMethod)) ;
          }
        }
      }
    }
    return toReturn ;
  }

  /**
   * @return the JstCode object of the static initializers code (Search
   * the STATIC_INIT and create the associated JstCode object)
   */
  private JstCode registerStaticInitCode() {
    MessageFactory.debug("Search and register the static initializer of "
                       + getCompleteName(), this);
    JstCode staticInit = null;
    Element tmpElem = DomBrowser.getFirstElementChildByTagName(element,"OBJBLOCK");
    // Only the first STATIC_INIT child of the class block is taken. The JstCode wraps that
    // element's first child.
    tmpElem = DomBrowser.getFirstElementChildByTagName(tmpElem,"STATIC_INIT");
    if (tmpElem != null) {
    	tmpElem = DomBrowser.getFirstElementChild(tmpElem);
    	staticInit = new JstCode(this, tmpElem);
    }
    return staticInit;
  }

  /**
   * @return the JstCode object of the intances initializers bloc code of
   * this class (Search INSTANCE_INIT and create the associated
   * JstCode object)
   */
  private JstCode registerInstanceInitCode() {
    MessageFactory.debug("Search and register the instance initializer of "
                      + getCompleteName(), this);
    JstCode instanceInit = null;
    Element tmpElem = DomBrowser.getFirstElementChildByTagName(element, "OBJBLOCK");
    tmpElem = DomBrowser.getFirstElementChildByTagName(tmpElem, "INSTANCE_INIT");
    if (tmpElem != null) {
    	tmpElem = DomBrowser.getFirstElementChild(tmpElem);
    	instanceInit = new JstCode(this, tmpElem);
    }
    return instanceInit;
  }

  /**
   * @return the inner classes of the current class in a name--JstClass
   * associative array. Each inner class is also registered in the class
   * manager.
   */
  private HashMap registerInnerClasses() {
    MessageFactory.debug("Search and register the inner classes of "
                       + getCompleteName(), this);
    JstClassManager cM = JstClassManager.getHandle();
    Element objBlock = DomBrowser.getFirstElementChildByTagName(element,"OBJBLOCK");
    List innerClasses = DomBrowser.getElementChildsByTagName(objBlock,"CLASS_DEF");
    HashMap inners = new HashMap(innerClasses.size());
    JstClass tmpClass;
    for (int curClass=0; curClass < innerClasses.size(); curClass++) {
    	tmpClass = new JstClass(this,(Element) innerClasses.get(curClass));
    	// Inner classes are added to the class manager only when INNER_CLASSES is first requested,
    	// not when the owner is built. Caching in getContent makes that happen once per owner.
    	cM.addJstClass(tmpClass);
    	// The map is keyed by the simple name of the inner class.
    	inners.put(tmpClass.getName(), tmpClass);
    }
    return inners;
  }

  private HashMap registerInnerInterfaces() {
    MessageFactory.debug("Search and register the inner interfaces of "
                       + getCompleteName(), this);
    JstClassManager cM = JstClassManager.getHandle();
    Element objBlock = DomBrowser.getFirstElementChildByTagName(element,"OBJBLOCK");
    List innerInterfaces = DomBrowser.getElementChildsByTagName(objBlock,"INTERFACE_DEF");
    HashMap inners = new HashMap(innerInterfaces.size());
    JstClass tmpInterface;
    for (int curInterface=0; curInterface < innerInterfaces.size(); curInterface++) {
    	tmpInterface = new JstClass(this,(Element) innerInterfaces.get(curInterface));
    	cM.addJstClass(tmpInterface);
    	inners.put(tmpInterface.getName(), tmpInterface);
    }
    return inners;
  }

  private JstTest registerTest() {
    MessageFactory.debug("Search and register the test of " + getCompleteName(),
                         this);
    JstTest test = null;
    Element testElem = DomBrowser.getFirstElementChildByTagName(element, "TEST");
    if (testElem != null) {
    	test = new JstTest(this, testElem);
    }
    return test;
  }

  private String registerLine() {
    MessageFactory.debug("Search and register the line number of the declaration of "
                      + getCompleteName(),
                         this);
    Element ident = DomBrowser.getFirstElementChildByTagName(element,"IDENT");
    // Per DOM, a missing "line" attribute yields an empty string, not null. The same holds for the
    // begin and end lines.
    return ident.getAttribute("line");
  }

  private String registerBeginLine() {
    MessageFactory.debug("Search and register the line number where "
                      + getCompleteName() + " starts", this);
    Element objblock = DomBrowser.getFirstElementChildByTagName(element,"OBJBLOCK");
    Element begin = DomBrowser.getFirstElementChildByTagName(objblock, "LCURLY");
    return begin.getAttribute("line");
  }

  private String registerEndLine() {
    MessageFactory.debug("Search and register the line number where "
                      + getCompleteName() + " ends", this);
    Element objblock = DomBrowser.getFirstElementChildByTagName(element, "OBJBLOCK");
    Element end = DomBrowser.getFirstElementChildByTagName(objblock, "RCURLY");
    return end.getAttribute("line");
  }

  private String registerInstrFile() {
	  String outputDir = Options.getHandle().getPropertyValue("instr.dir") ;
	  // The output directory must be a non-empty string, because its last character is read. A
	  // separator is appended when missing.
	  if (outputDir.charAt(outputDir.length()-1) != File.separatorChar) {
		  outputDir = outputDir.concat(File.separator) ;
	  }
	  // Generate the file path of the new source file from package and dirs
	  String pathOutput = new String() ;
	  if (getPackage() != null) {
		  pathOutput = getPackage() + "." ;
		  // Dots become '/' whatever the platform separator. For example, instr.dir "out", package
		  // "a.b" and class "C" give "out/a/b/C.java" when the separator is '/'. A null package
		  // puts the file directly under the output directory.
		  pathOutput = pathOutput.replaceAll("\\.","/") ;
	  }
	  pathOutput = outputDir.concat(pathOutput) ;
	  pathOutput= pathOutput.concat(getName() + "." + "java") ;
	  return pathOutput ;
  }
}
