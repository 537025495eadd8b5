// TransformXSL: one compiled XSLT 1.0 stylesheet (the JDK's built-in processor), applied to
// one DOM source and one result at a time; the same object serves many documents.
package org.ralravel.javacst.xsltrans;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

public class TransformXSL
{
	private Templates templates;
	private DOMSource input;
	private Result output;

	public TransformXSL()
	{
		super();
	}

	/**
	 * Compile the stylesheet.
	 * @param xsl the stylesheet
	 * @exception TransformerConfigurationException if it cannot be read or compiled
	 */
	public void setTransformationSource(Source xsl) throws TransformerConfigurationException
	{
		// The compiled Templates is kept and reused for every later transform(). This must be
		// called before transform(), or templates is still null.
		templates = TransformerFactory.newDefaultInstance().newTemplates(xsl);
	}

	/** @param dom the document (or element) to transform next */
	public void setDOM(DOMSource dom)
	{
		input = dom;
	}

	/** @param out where the next transformation writes */
	public void setOutput(Result out)
	{
		output = out;
	}

	/**
	 * Apply the stylesheet to the current DOM, writing into the current output.
	 * @exception TransformerException if the transformation fails
	 */
	public void transform() throws TransformerException
	{
		// A new Transformer is made for each call, while the Templates is shared. setDOM and
		// setOutput must have been called before this.
		templates.newTransformer().transform(input, output);
	}
}
