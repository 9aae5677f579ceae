/*
 * Supplies XPath evaluation with prefix-to-URI bindings held in one mutable map, filled either
 * from a given map or by walking a DOM node and its ancestors for xmlns attributes. Every
 * constructor ends with init(), so the xml and xmlns prefixes are always bound to their standard
 * URIs and replace any earlier entry for those two prefixes. Lookups scan the same map in both
 * directions, and registerNamespace can add or replace bindings afterwards.
 */
package jp.co.obtezo.xml.util.xpath;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Namespace context backed by a prefix to namespace URI map.
 */
class NamespaceContextImpl implements NamespaceContext {

  /**
   * Keys are prefixes, with the empty string standing for the default namespace, and values are
   * namespace URIs; one URI may be mapped by several prefixes.
   */
  private HashMap list = new HashMap();

  public NamespaceContextImpl() {
    init();
  }

  /**
   * @param list initial prefix to namespace URI mappings
   */
  public NamespaceContextImpl(HashMap list) {
    this.list.putAll(list);
    init();
  }

  /**
   * Collects the namespace declarations of the node and its ancestors;
   * the declaration nearest to the node wins.
   *
   * @param namespace node to start collecting from
   */
  public NamespaceContextImpl(Node namespace) {
    Node nd = namespace;
    while (nd != null) {
      // Non-element nodes such as the document return null here, so the walk just moves on to the
      // parent.
      NamedNodeMap attrlist = nd.getAttributes();
      if (attrlist != null) {
        for (int j = 0, nAttrs = attrlist.getLength(); j < nAttrs; j++) {
          Attr attr = (Attr) attrlist.item(j);
          String attrName = attr.getNodeName();
          // For example, xmlns:a yields prefix a, while a bare xmlns yields the empty prefix.
          if (attrName.equals("xmlns") || attrName.startsWith("xmlns:")) {
            // the default namespace gets the empty prefix
            String prefix =
                (attrName.indexOf(':') >= 0) ? attrName.substring(attrName
                    .indexOf(':') + 1) : "";
            // set the namespace
            String uri = attr.getNodeValue();
            // register the data
            if (!list.containsKey(prefix)) {
              // The walk starts at the node and climbs, so the first binding seen for a prefix is
              // the innermost declaration and outer redeclarations are skipped.
              list.put(prefix, uri);
            }
          }
        }
      }
      nd = nd.getParentNode();
    }
    init();
  }

  /**
   * Registers the predefined xml and xmlns prefixes.
   */
  private void init() {
    this.registerNamespace("xml", "http://www.w3.org/XML/1998/namespace");
    this.registerNamespace("xmlns", "http://www.w3.org/2000/xmlns/");
  }

  public void registerNamespace(String prefix, String nsUri)
      throws IllegalArgumentException {
    if (prefix == null || nsUri == null) {
      throw new IllegalArgumentException();
    }
    list.put(prefix, nsUri);
  }

  public String getPrefix(String nsUri) throws IllegalArgumentException {
    String retval = null;
    if (nsUri == null) {
      throw new IllegalArgumentException();
    }
    Iterator prefixIt = list.keySet().iterator();
    while (prefixIt.hasNext()) {
      String prefix = prefixIt.next().toString();
      // Returns the first match in HashMap iteration order, which is unspecified when several
      // prefixes share the URI; null when none does.
      if (list.get(prefix).toString().equals(nsUri)) {
        retval = prefix;
        break;
      }
    }
    return retval;
  }

  public String getNamespaceURI(String prefix) throws IllegalArgumentException {
    String retval = "";
    if (prefix == null) {
      throw new IllegalArgumentException();
    }
    // An unbound prefix yields the empty string rather than null.
    if (list.containsKey(prefix)) {
      retval = list.get(prefix).toString();
    } else {
      retval = "";
    }
    return retval;
  }

  public Iterator getPrefixes(String nsUri) throws IllegalArgumentException {
    if (nsUri == null) {
      throw new IllegalArgumentException();
    }
    // Filtering a clone leaves the live map untouched, so later registrations do not affect the
    // returned iterator.
    HashMap cList = (HashMap) list.clone();
    Iterator prefixIt = cList.keySet().iterator();
    while (prefixIt.hasNext()) {
      String prefix = prefixIt.next().toString();
      if (!cList.get(prefix).toString().equals(nsUri)) {
        prefixIt.remove();
      }
    }

    return cList.keySet().iterator();
  }
}
