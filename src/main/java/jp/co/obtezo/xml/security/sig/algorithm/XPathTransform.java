/*
 * Filters a node set with an XPath expression. Each node of the incoming container is used in turn
 * as the context node and is kept when the expression, converted to boolean, is true. The
 * expression text and the prefix bindings both come from the XMLXPath supplied by the inherited
 * transform.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.obtezo.xml.security.sig.transform.NamespaceContextImpl;
import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.security.sig.transform.XMLXPath;

import org.w3c.dom.Node;

public class XPathTransform extends TransformAlgorithmSpi
{
    public static final String XPATH_C14N_WITH_COMMENTS =
        "(" +
        ".//. " + "| .//@* " + "| .//namespace::*" +
    ")";

    @Override
    public TransformContainer perform(TransformContainer obj) throws XMLTransformException
    {
    	TransformContainer newObj = null;
    	
    	try
    	{
    		XPathFactory factory = XPathFactory.newInstance();
    		XPath xPath = factory.newXPath();
    		
    		XMLXPath xpath = transform.getXPath();

    		// Prefixes in the expression are resolved through NamespaceContextImpl built on the
    		// XPath element itself.
    		xPath.setNamespaceContext(new NamespaceContextImpl(xpath.getElement()));
    		String expression = xpath.getValue().trim();
    		
            Set result = new HashSet();
            
            // Byte or single-node input is first converted to a set by getNodeSet, so every node
            // and attribute is tested separately; an expression that fails to compile or evaluate
            // ends the transform with an XMLTransformException naming the exception class.
            Set nodes = obj.getNodeSet();
            Iterator iterator = nodes.iterator();
            
            // keep every node for which the expression evaluates to true
            while(iterator.hasNext())
			{
            	Node current = (Node) iterator.next();
            	Object matched = xPath.evaluate(expression, current, XPathConstants.BOOLEAN);
            	
            	if(((Boolean) matched).booleanValue())
				{
            		result.add(current);
				}
			}
            
            // return the filtered subnodes.
            newObj = new TransformContainer(result);
    	}
    	catch(XPathExpressionException e)
    	{
    		throw new XMLTransformException(e.getClass().getName() + "[" + e.getMessage() + "]");
    	}
    	
		return newObj;
	}
    
	private boolean isTextNode(Node node)
	{
		boolean retval = false;
		
		if(node != null)
		{
			int nodeType = node.getNodeType();
			retval = (nodeType == Node.CDATA_SECTION_NODE
					||nodeType == Node.TEXT_NODE);
		}
		return retval;
	}
}
