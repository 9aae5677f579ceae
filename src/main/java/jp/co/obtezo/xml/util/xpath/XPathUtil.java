/*
 * Compiles and runs an XPath expression against a DOM node and returns the result as a node set.
 * Prefixes in the expression resolve through a NamespaceContextImpl built from the declarations in
 * scope at a chosen node.
 */
package jp.co.obtezo.xml.util.xpath;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XPathUtil {

  /**
   * Evaluates the expression as a node set, resolving namespace prefixes
   * from the context node.
   */
  public static Object executeXPathExpression(Node contextNode,
      String expression) throws SAXException, XPathExpressionException {
    // The context node doubles as the namespace source, so only prefixes declared on it or its
    // ancestors resolve.
    return executeXPathExpression(contextNode, expression, contextNode);
  }

  /**
   * Evaluates the expression as a node set, resolving namespace prefixes
   * from the given namespace node.
   */
  public static Object executeXPathExpression(Node contextNode,
      String expression, Node namespaceNode) throws SAXException,
      XPathExpressionException {
    // decode XML entity escapes in the expression
    expression =
        expression.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll(
            "&quot;", "\"").replaceAll("&amp;", "&");
    Object nl = null;
    XPathFactory fac = XPathFactory.newInstance();
    XPath xpath = fac.newXPath();
    xpath.setNamespaceContext(new NamespaceContextImpl(namespaceNode));
    XPathExpression expr = xpath.compile(expression);
    // With NODESET the JAXP result is a NodeList; a fresh factory and XPath object per call mean
    // nothing is shared between calls.
    nl = expr.evaluate(contextNode, XPathConstants.NODESET);
    return nl;
  }
}
