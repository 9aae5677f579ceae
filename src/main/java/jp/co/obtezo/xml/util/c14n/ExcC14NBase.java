/*
 * Serializes a node set, a single node or a TransformContainer into exclusive canonical XML bytes.
 * Each element carries only the namespace declarations it visibly uses, plus those named in an
 * inclusive prefix list. Every canonicalize entry point first parses that list into
 * _inclusiveNSSet through prefixStr2Set, then calls the inherited engineCanonicalize. The set is
 * therefore per-object state that handleAttributes reads later, and a canonicalize call must set
 * it first. handleAttributes gathers the in-scope nodes, narrows them with
 * collectCorrelateAttributes, sorts and filters them, and only then pushes the narrowed map onto
 * the shared stack.
 */
package jp.co.obtezo.xml.util.c14n;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;

import jp.co.obtezo.xml.security.sig.algorithm.TransformContainer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ExcC14NBase extends C14NSpi {

    /** コメントの有り無し */
    private boolean _includeComments;

    /** inclusiveNamespace のセット */
    TreeSet _inclusiveNSSet = null;

    /**
     * <p>コンストラクタです。</p>
     * @param includeComments コメントの有り無し
     */
    public ExcC14NBase(boolean includeComments){
        // Handed unchanged to every engineCanonicalize call.
        this._includeComments = includeComments;
    }

    /**
     * C14NSpi#canonicalize(Set).
     *
     * @param nodeset
     * @return Canonicalized nodeset
     * @throws IOException 
     */
    public byte[] canonicalize(Set nodeset) throws IOException
    {
        // An empty list becomes an empty set in prefixStr2Set, so only visibly used namespaces are
        // kept.
        return canonicalize(nodeset, "", null);
    }

    /**
     * C14NSpi#canonicalize(Set, Node)
     *
     * @param nodeset
     * @param excl 
     * @return Canonicalized nodeset
     * @throws IOException 
     */
    public byte[] canonicalize(Set nodeset, Node excl) throws IOException
    {
        return canonicalize(nodeset, "", excl);
    }

    /**
     * C14NSpi#canonicalize(Set, String)
     *
     * @param nodeset
     * @param inclusiveNamespaces
     * @return Canonicalized nodeset
     * @throws IOException 
     */
    public byte[] canonicalize(Set nodeset, String inclusiveNamespaces) throws IOException    
    {
        return canonicalize(nodeset, inclusiveNamespaces, null);
    }

    /**
     * C14NSpi#canonicalize(Set, String, Node)
     *
     * @param nodeset
     * @param inclusiveNamespaces
     * @param excl 
     * @return Canonicalized nodeset
     * @throws IOException 
     */
    public byte[] canonicalize(Set nodeset, String inclusiveNamespaces, Node excl) throws IOException
    {
        // Overwrites the set left by any earlier call. The cast holds because prefixStr2Set always
        // builds a TreeSet.
        this._inclusiveNSSet = (TreeSet) prefixStr2Set(inclusiveNamespaces);

        return super.engineCanonicalize(nodeset, excl, this._includeComments);
    }

    /**
     * C14NSpi#canonicalize(Node)
     *
     * @param node
     * @return Canonicalized node
     * @throws IOException 
     */
    public byte[] canonicalize(Node node) throws IOException
    {
        return canonicalize(node, "", (Node)null);
    }

    /**
     * C14NSpi#canonicalize(Node, Node)
     *
     * @param node
     * @param excl 
     * @return Canonicalized node
     * @throws IOException 
     */
    public byte[] canonicalize(Node node, Node excl) throws IOException
    {
        return canonicalize(node, "", excl);
    }

    /**
     * C14NSpi#canonicalize(Node, String)
     *
     * @param node
     * @param inclusiveNamespaces
     * @return Canonicalized node
     * @throws IOException 
     */
    public byte[] canonicalize(Node node, String inclusiveNamespaces) throws IOException
    {
        return canonicalize(node, inclusiveNamespaces, null);
    }

    /**
     * C14NSpi#canonicalize(Node, String, Node)
     *
     * @param node
     * @param inclusiveNamespaces
     * @param excl 
     * @return Canonicalized node
     * @throws IOException 
     */
    public byte[] canonicalize(Node node, String inclusiveNamespaces, Node excl) throws IOException
    {
        this._inclusiveNSSet = (TreeSet) prefixStr2Set(inclusiveNamespaces);

        return super.engineCanonicalize(node, excl, this._includeComments);
    }

    /**
     * <p>TransformContainer を正規化します。</p>
     * @param tc the TransformContainer
     * @return canonicalized the TransformContainer
     * @throws IOException 出力エラー発生時
     * @see jp.co.obtezo.xml.util.c14n.C14NSpi#canonicalize(jp.co.obtezo.xml.security.sig.algorithm.TransformContainer)
     */
    public byte[] canonicalize(TransformContainer tc) throws IOException {
        // A null list gives an empty set, the same as an empty string.
        return this.canonicalize(tc, null);
    }

    /**
     * <p>TransformContainer を正規化します。</p>
     * @param tc the TransformContainer
     * @param inclusiveNamespaces inclusiveNamespace
     * @return canonicalized the TransformContainer
     * @throws IOException 出力エラー発生時
     * @see jp.co.obtezo.xml.util.c14n.C14NSpi#canonicalize(jp.co.obtezo.xml.security.sig.algorithm.TransformContainer, java.lang.String)
     */
    public byte[] canonicalize(TransformContainer tc, String inclusiveNamespaces) throws IOException {
        // The prefix list is parsed on this path as well, so it takes effect for
        // TransformContainer input too.
        this._inclusiveNSSet = (TreeSet) prefixStr2Set(inclusiveNamespaces);

        return super.engineCanonicalize(tc, this._includeComments);
    }

    /**
     * <p>handleAttributes</p>
     * @param top
     * @param stack
     * @param elem
     * @param xmlAttributes
     * @param wr
     * @throws IOException
     */
    void handleAttributes(
        Node top, Stack stack, Element elem, boolean xmlAttributes, Writer wr)
        throws IOException {

        //
        // Examine this element's attributes, and serialize them along with
        // their namespace nodes.
        //
        // First create a list of all the attributes for this element
        // including the namespace nodes inherited from ancestors
        //
        Hashtable /*<String, Attr>*/ nsattrs = this.collectNamespaceNodesInAncestors(elem);

        //
        // Add this element's namespace nodes
        //
        NamedNodeMap nnm = elem.getAttributes();
        int attrCount = nnm.getLength();

        for (int i = 0; i < attrCount; i++) {
            // Keyed by node name, so the element's own declarations replace inherited ones of the
            // same name.
            nsattrs.put(nnm.item(i).getNodeName(),nnm.item(i));
        }

        //
        // If we're doing XML attributes, add those.
        //
        if (xmlAttributes) {
            // Added last, so these entries replace any of the same name already in the map.
            Hashtable /*<String,Attr>*/ xmlattrs = this.collectXMLPrefixAttributesInAncestors(elem);

            if (xmlattrs != null) {
                Enumeration xmlAttrEnum = xmlattrs.elements();

                while (xmlAttrEnum.hasMoreElements()) {
                    Attr attr = (Attr) xmlAttrEnum.nextElement();

                    nsattrs.put(attr.getNodeName(),attr);
                }
            }
        }

        // Retrieve the parent's attrs for output filtering purposes
        Hashtable parentAttrs = (stack.isEmpty()) ? null : (Hashtable) stack.peek();

        //
        // here add the correlated namespaces
        //
        Hashtable /*<String, Attr>*/ currentAttrs = this.collectCorrelateAttributes(elem,nsattrs);

        //
        // Now that we've collected all the namespace and attribute nodes,
        // let's serialize them. First we create the compare-string for
        // it so that we can sort it.
        //
        attrCount = currentAttrs.size();

        // Only the narrowed currentAttrs map is sorted and rendered, not the full nsattrs.
        // Hashtable order is unspecified, so indexMap is sorted by the per-attribute keys while
        // attrs stays in place.
        String[] sortKeys = new String[attrCount];
        int[] indexMap = new int[attrCount];
        Attr[] attrs = new Attr[attrCount];
        int i = 0;

        Enumeration en = currentAttrs.elements();

        while (en.hasMoreElements()) {
            Attr attr = (Attr) en.nextElement();

            indexMap[i] = i;
            attrs[i] = attr;
            sortKeys[i] = this.createSortedString(attr,elem);
            i++;
        }

        //
        // Sort (the indexes of) the compare-strings
        //
        this.heapSort(indexMap,sortKeys,attrCount);

        for (int j = 0; j < attrCount; j++) {
            Attr attribute = attrs[indexMap[j]];

            String attrName = attribute.getNodeName();

            // the xmlns:xml declaration is never rendered
            if (attrName.equals("xmlns:xml")) {
                continue;
            }

            // The stack does not yet hold this element's map, so this search covers only the
            // ancestors' narrowed maps. The nearest ancestor that kept an xmlns in its own
            // currentAttrs decides: an empty xmlns is rendered only if that one is non-empty.
            if (attrName.equals("xmlns") && (attribute.getNodeValue().length() == 0)) {
                //
                // ATTENTION: I'm not so sure about this, but the XML Core
                // "namespace declarations with an empty value behave as if
                // none were rendered, both when the declaration is made
                // default and when rebinding a prefix." suggests to handle
                // it this way
                //
                if (this.isTopElement(top,elem)) {
                    continue;
                }

                boolean renderNS = false;
                int depth = stack.size() - 1;

                for (; depth >= 0; depth--) {
                    Hashtable ht = (Hashtable) stack.elementAt(depth);
                    Attr attr = (Attr) ht.get("xmlns");

                    if (attr != null) {
                        renderNS = (attr.getNodeValue().length() > 0);

                        break;
                    }
                }

                if (!renderNS) {
                    continue;
                }
            }

            // A declaration is dropped when the nearest ancestor whose narrowed map holds the same
            // name kept it with the same value. For example, if the parent did not use prefix ds
            // but the grandparent rendered xmlns:ds="A", a child using xmlns:ds="A" omits it.
            if ((attrName.equals("xmlns")||attrName.startsWith("xmlns:")) && (parentAttrs != null)) {
                Attr parentNSAttr = null;

                for (int depth = stack.size() - 1; (depth >= 0) && (parentNSAttr == null); depth--) {
                    parentNSAttr = (Attr) ((Hashtable) stack.elementAt(depth)).get(attrName);
                }

                if ((parentNSAttr != null) && (parentNSAttr.getNodeValue().equals(attribute.getNodeValue()))) {
                    continue;
                }
            }

            //
            // This attribute has passed all tests, so serialize it
            //
            serializeAttribute(attribute,wr);
        }

        // The push comes after rendering, so the checks above compared against ancestors only.
        // Children will see this narrowed map as their parent's.
        stack.push(currentAttrs);
    }

    /**
     * <p>collectCorrelateAttributes</p>
     * @param elem
     * @param nsattrs
     * @return Hashtable
     */
    private Hashtable collectCorrelateAttributes(Element elem, Hashtable /* <String, Attr> */ nsattrs) {
        // Builds the subset of in-scope nodes this element needs: the declaration for its own
        // prefix, its ordinary attributes with their prefixes' declarations, and the inclusive
        // prefixes. For example, element ds:Sig with attribute xsi:type and a set holding xmlns
        // yields xmlns:ds, xsi:type, xmlns:xsi, and xmlns if it is declared in scope.
        Hashtable currentAttrs = new Hashtable();
        String name = elem.getNodeName();
        String ns = null;

        /* Add the namespace of local node */
        if (name.indexOf(':') >= 0) {
            // ds:Signature gives key xmlns:ds; an unprefixed name gives the default key xmlns.
            ns = "xmlns:" + name.substring(0, name.indexOf(':'));
        } else { // default namespace
            ns = "xmlns";
        }

        Attr nsAttr = null;

        // Added only if a declaration for that key is in scope; an unprefixed element with no
        // default declaration adds nothing.
        if ((nsAttr = (Attr) nsattrs.get(ns)) != null) {
            currentAttrs.put(ns, nsAttr);
        }

        /* Add the attributes and their namespaces */
        NamedNodeMap nnm = elem.getAttributes();

        for (int i = 0; i < nnm.getLength(); i++) {
            String attrName = nnm.item(i).getNodeName();

            // Declarations are not copied from the element. Declarations enter only
            // through the element prefix, attribute prefixes or the inclusive set.
            if (attrName.equals("xmlns") || attrName.startsWith("xmlns:")) {
                continue;
            }

            // Only this element's own attributes are read, so xml-prefixed attributes gathered
            // from ancestors into nsattrs do not reach the output.
            currentAttrs.put(attrName, nnm.item(i));

            // An xml:lang attribute pulls in key xmlns:xml, which the render loop always skips.
            if (attrName.indexOf(':') >= 0) { // Ignore default namespace
                // attributes
                ns = "xmlns:" + attrName.substring(0, attrName.indexOf(':'));
                currentAttrs.put(ns, nsattrs.get(ns));
            }
        }

        /* Add all the inclusive Namespaces */
        Iterator it = this._inclusiveNSSet.iterator();

        // A listed prefix is added only when it is declared in scope; one with no declaration is
        // ignored.
        while (it.hasNext()) {
            ns = (String) it.next();

            if (nsattrs.containsKey(ns)) {
                currentAttrs.put(ns, nsattrs.get(ns));
            }
        }

        return currentAttrs;
    }

    /**
     * InclusiveNamespace に使用されているネームスペースのセットを返します。
     * @param inclusiveNamespaces InclusiveNamespaces
     * @return SortedSet
     */
    private SortedSet prefixStr2Set(String inclusiveNamespaces) {
        // Maps the whitespace-separated prefix list to keys in the form nsattrs uses: "#default ds
        // xs" becomes {xmlns, xmlns:ds, xmlns:xs}. A null or empty list gives an empty set, and
        // repeated prefixes collapse.
        SortedSet prefixes = new TreeSet();

        if ((inclusiveNamespaces == null) || (inclusiveNamespaces.length() == 0)) {
            return prefixes;
        }

        // Splits on space, tab, CR and LF; runs of separators yield no empty tokens.
        StringTokenizer st = new StringTokenizer(inclusiveNamespaces, " \t\r\n");

        while (st.hasMoreTokens()) {
            String prefix = st.nextToken();

            // #default names the default namespace, whose declaration key is plain xmlns.
            if (prefix.equals("#default")) {
                prefixes.add("xmlns");
            } else {
                prefixes.add("xmlns:" + prefix);
            }
        }

        return prefixes;
    }

}
