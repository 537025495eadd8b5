package org.ralravel.javacst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Browse a standard DOM tree
 * with idiomatic function (similar
 * to DOM HTML).
 */
public class DomBrowser
{

/**
 * Parse and return the DOM object<br>
 * for a xml file.
 * @param toParse the xml file to parse
 * @return the parsed document
 */
public static Document parseFile(File toParse)
	throws STParseException
{
  Document ret=null;

	MessageFactory.debug("Dom browsing file: "+toParse.getPath(), DomBrowser.class);
  try
  {
	  DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
	  /* do not resolve external entities */
	  dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  DocumentBuilder builder=dbf.newDocumentBuilder();
		ret= builder.parse(toParse);
	}
	catch (Exception e)
	{
		// Only the message is kept, and the cause and stack are lost.
		throw new STParseException(e.getMessage());
	}

	return ret;
}

/**
 * Return the first child which is an <br>
 * element for a given element node.
 *
 * @param elem the given element node
 * @return the child element which is an element (null otherwise)
 */
public static Element getFirstElementChild(Element elem)
{
	Element ret=null;
	Node child=elem.getFirstChild();

	// Text, comment and other non-element nodes are skipped; the result is null when no element
	// child exists.
	while(child!=null && child.getNodeType()!= Node.ELEMENT_NODE)
	{
		child=child.getNextSibling();
	}
	if (child!=null)
	ret=(Element)child;
	return ret;
}


/**
 * Return the element next sibling of a
 * given node.
 *
 *
 * @param elem the given element node
 * @return the element next sibling (null otherwise)
 */
public static Element getNextElementSibling(Element elem)
{
  Element ret=null;
	Node sibling=elem.getNextSibling();

	while(sibling!=null && sibling.getNodeType()!= Node.ELEMENT_NODE)
	{
		sibling=sibling.getNextSibling();
	}
	if (sibling!=null)
	ret=(Element)sibling;
	return ret;
}

/**
 * Return the element previous sibling of a
 * given node.
 *
 *
 * @param elem the given element node
 * @return the element previous sibling (null otherwise)
 */
public static Element getPreviousElementSibling(Element elem)
{
  Element ret=null;
	Node sibling=elem.getPreviousSibling();

	while(sibling!=null && sibling.getNodeType()!= Node.ELEMENT_NODE)
	{
		sibling=sibling.getPreviousSibling();
	}
	if (sibling!=null)
	ret=(Element)sibling;
	return ret;
}

/**
 * Return the list of all childs for a given element.<br>
 * If there is no child, the returned list is empty.
 *
 * @param elem the node whose childs are listed
 * @return the calculated list
 */
public static List<Element> getElementChilds( Element elem)
{
	// An empty name matches every element child.
	return getElementChildsByTagName(elem, "");
}

/**
 * Return the first child element for a given element.<br>
 * If there is no child, the returned value is null.
 *
 * @param elem the node whose childs are listed
 * @param name the tagName of the child to search
 * @return The first matching child element (null other)
 */
public static Element getFirstElementChildByTagName(Element elem,
																								 String name)
{
	boolean found=false;
	Element ret=null;

	if (elem.hasChildNodes())
	{
		NodeList childs=elem.getChildNodes();
		for(int i=0; i<childs.getLength() && !found;i++)
		{
			Node tmpNode=childs.item(i);
			if (tmpNode.getNodeType()==Node.ELEMENT_NODE &&
			    tmpNode.getNodeName().equals(name))
			{
				found=true;
				ret=(Element) tmpNode;
			}
		}
	}
	return ret;
}

/**
 * Return the list of all childs for a given element and tagname.<br>
 * If there is no child, the returned list is empty.
 *
 * @param elem the node whose childs are listed
 * @param name the tagName of the childs to search
 * @return the calculated list
 */
public static List<Element> getElementChildsByTagName( Node elem, String name)
{

	NodeList list=elem.getChildNodes();
	ArrayList<Element> childList=new ArrayList<Element>(list.getLength());
	for(int i=0; i<list.getLength(); i++)
	{
		Node tmpNode=list.item(i);
		if (tmpNode.getNodeType()==Node.ELEMENT_NODE)
		{
			/* check node name if needed */
			if (name.equals("") || tmpNode.getNodeName().equals(name))
				childList.add((Element) tmpNode);
		}
	}
	return childList;
}

/**
 * Return the list of all childs (recursively) for a given
 * element and tag name.<br>
 * If there is no child,  the returned list is empty.
 *
 * @param elem the node whose childs are listed
 * @param name the tagName of the childs to search
 * @return the calculated list
 */
public static List<Element> getRecursiveElementChildsByTagName(Node elem, String name)
{
	ArrayList<Element> childList=new ArrayList<Element>();

	/* add elements directly under element */
	childList.addAll(getElementChildsByTagName(elem,name));
	
	/* parse child elements */
	NodeList list=elem.getChildNodes();
	
	for(int i=0; i<list.getLength(); i++)
	{
		// Every child node is visited, including text nodes, which return an empty list.
		childList.addAll(getRecursiveElementChildsByTagName(list.item(i),name));
	}

	return childList;
}

/**
 * Return the parent of a given element
 * if exists, null otherwise.
 *
 * @param elem the input element node
 * @return the found parent (null otherwise)
 */
public static Element getElementParent( Element elem)
{
	Element ret=null;
	Node tmp=elem.getParentNode();
	// The document node is not an element, so the root element gets null.
	if (tmp!=null && tmp.getNodeType()==Node.ELEMENT_NODE)
		ret=(Element)tmp;
	return ret;
}

/**
 * Return the text of a given element. <br>
 * If several text nodes exist, only the
 * first occurence is returned.
 *
 * @param elem the element whose text is returned
 * @return the returned value (empty string if not found)
 */
public static String getText( Element elem)
{
	String ret="";
	NodeList nl=elem.getChildNodes();
	int index=0;
	// An element with no children returns "" without looping.
	boolean stop = index >= nl.getLength();
	while (!stop)
	{
		Node tmpNode=nl.item(index);
		index++;
		stop = index >= nl.getLength();
		// Only the first text node is returned; CDATA and text split by other nodes are not
		// joined.
		if (tmpNode.getNodeType() == Node.TEXT_NODE)
		{
			ret=tmpNode.getNodeValue();
			stop=true;
		}

	}
	return ret;
}

/**
 * Return an element from a given node with a path specified
 * as a simplified string containing slashes and tag names.
 * The path could be an absolute path if the path parameter
 * starts with a /.
 * If the specified path is not matched in the tree, the returned
 * object is null.
 * Note: the simplified format only supports child elements and "..".
 *
 *
 * @param elem the base element node
 * @param path the expected path
 * @return the selected node (null if no result)
 */
public static Element getElementByPath(Element elem, String path)
{
	Element current;

	if (path.startsWith("/"))
	{
		/* retransmit path, root tags is an exception */
		path=path.substring(1);
		int slash=path.indexOf('/');
		path=slash>=0?path.substring(slash):"";
		elem=elem.getOwnerDocument().getDocumentElement();
	}

	if (path.endsWith("/"))
	{
		/* delete last slash */
		path=path.substring(0,path.length()-1);
	}

	StringTokenizer tokenizer=new StringTokenizer(path,"/");

	current=elem;
	/* parse path tokens */
	while(tokenizer.hasMoreTokens() && current!=null)
	{
	  String token=tokenizer.nextToken();
		// ".." above the root element gives null, which ends the walk.
		if (token.equals(".."))
		{
			current=DomBrowser.getElementParent(current);
		}
		else
		{
			// Each step takes only the first child with that tag name, so later siblings with the
			// same name are never reached.
			current=DomBrowser.getFirstElementChildByTagName(current,token);
		}
	}
	return current;
}



}
