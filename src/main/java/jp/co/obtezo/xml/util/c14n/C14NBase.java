/*
 * Serializes a node set, a single node or a TransformContainer into inclusive canonical XML bytes.
 * Every canonicalize overload ends in one of the inherited engineCanonicalize calls. Each passes
 * the exclusion node and the comment flag fixed at construction. handleAttributes takes a stack of
 * per-element maps keyed by attribute name, pushes the current element's map onto it, and reads
 * the maps below as its ancestors' maps. That lets a child compare its declarations with its
 * parent's and skip repeats. The inclusiveNamespaces argument is accepted on every overload but
 * never passed on.
 */
package jp.co.obtezo.xml.util.c14n;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import jp.co.obtezo.xml.security.sig.algorithm.TransformContainer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class C14NBase extends C14NSpi {

    /** コメントの有り無し */
    private boolean _includeComments;

    /**
     * <p>コンストラクタです。</p>
     * @param includeComments コメントの有り無し
     */
    public C14NBase(boolean includeComments){
        // The flag is fixed for the life of the object and handed unchanged to every
        // engineCanonicalize call.
        this._includeComments = includeComments;
    }

    /**
     * C14NSpi#canonicalize(Set)
     */
    public byte[] canonicalize(Set nodeset) throws IOException
    {
        // Supplies an empty prefix list and no exclusion node; the list is dropped anyway in the
        // three-argument overload.
        return canonicalize(nodeset, "", null);
    }

    /**
     * C14NSpi#canonicalize(Set, Node)
     */
    public byte[] canonicalize(Set nodeset, Node excl) throws IOException
    {
        return canonicalize(nodeset, "", excl);
    }

    /**
     * C14NSpi#canonicalize(Set, String)
     */
    public byte[] canonicalize(Set nodeset, String inclusiveNamespaces) throws IOException    
    {
        return canonicalize(nodeset, inclusiveNamespaces, null);
    }

    /**
     * C14NSpi#canonicalize(Set, String, Node)
     */
    public byte[] canonicalize(Set nodeset, String inclusiveNamespaces, Node excl) throws IOException
    {
        // inclusiveNamespaces is not forwarded, so the output is the same whatever list is given;
        // inclusive canonicalization renders every in-scope namespace in any case.
        return super.engineCanonicalize(nodeset, excl, this._includeComments);
    }

    /**
     * C14NSpi#canonicalize(Node)
     */
    public byte[] canonicalize(Node node) throws IOException
    {
        return canonicalize(node, "", (Node)null);
    }

    /**
     * C14NSpi#canonicalize(Node, Node)
     */
    public byte[] canonicalize(Node node, Node excl) throws IOException
    {
        return canonicalize(node, "", excl);
    }

    /**
     * C14NSpi#canonicalize(Node, String)
     */
    public byte[] canonicalize(Node node, String inclusiveNamespaces) throws IOException
    {
        return canonicalize(node, inclusiveNamespaces, null);
    }

    /**
     * C14NSpi#canonicalize(Node, String, Node)
     */
    public byte[] canonicalize(Node node, String inclusiveNamespaces, Node excl) throws IOException
    {
        // Same as the node-set path: the prefix list is dropped and only the exclusion node and
        // comment flag reach the engine.
        return super.engineCanonicalize(node, excl, this._includeComments);
    }

    /**
     * <p>TransformContainer を正規化します。</p>
     * @param tc TransformContainer
     * @return byte[]
     * @throws IOException 出力エラー発生時
     * @see jp.co.obtezo.xml.util.c14n.C14NSpi#canonicalize(jp.co.obtezo.xml.security.sig.algorithm.TransformContainer)
     */
    public byte[] canonicalize(TransformContainer tc) throws IOException {
        // No prefix list exists on this path, which matches the two-argument form below that
        // ignores it.
        return super.engineCanonicalize(tc, this._includeComments);
    }

    /**
     * <p>TransformContainer を正規化します。</p>
     * @param tc TransformContainer
     * @param inclusiveNamespaces inclusiveNamespace
     * @return byte[]
     * @throws IOException 出力エラー発生時
     * @see jp.co.obtezo.xml.util.c14n.C14NSpi#canonicalize(jp.co.obtezo.xml.security.sig.algorithm.TransformContainer, java.lang.String)
     */
    public byte[] canonicalize(TransformContainer tc, String inclusiveNamespaces) throws IOException {
        // inclusiveNamespaces は無視
        return super.engineCanonicalize(tc, this._includeComments);
    }

    /**
     * <p>handleAttributes</p>
     * @param top top
     * @param stack stack
     * @param elem elem
     * @param xmlAttributes xmlAttributes
     * @param wr wr
     * @throws java.io.IOException if any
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
        Hashtable /*<String,Attr>*/ nsattrs = this.collectNamespaceNodesInAncestors(elem);

        //
        // Add this element's namespace nodes
        //
        NamedNodeMap nnm = elem.getAttributes();
        // The element's own attributes are put after the inherited namespace nodes. The map is
        // keyed by node name, so a declaration on this element replaces an ancestor's declaration
        // of the same name.
        int attrCount = nnm.getLength();

        for (int i = 0; i < attrCount; i++) {
            nsattrs.put(nnm.item(i).getNodeName(),nnm.item(i));
        }

        //
        // If we're doing XML attributes, add those.
        //
        if (xmlAttributes) {
            // These are put last, so they replace any entry of the same name already in the map.
            Hashtable /*<String,Attr>*/ xmlattrs = this.collectXMLPrefixAttributesInAncestors(elem);

            if (xmlattrs != null) {
                Enumeration xmlAttrEnum = xmlattrs.elements();

                while (xmlAttrEnum.hasMoreElements()) {
                    Attr attr = (Attr) xmlAttrEnum.nextElement();

                    nsattrs.put(attr.getNodeName(),attr);
                }
            }
        }

        // This is read before the push below, so it holds the parent element's map, or null for
        // the first element handled. It is used at the end to drop declarations the parent already
        // had with the same value.
        Hashtable parentAttrs = (stack.isEmpty()) ? null : (Hashtable) stack.peek();

        // The push happens before rendering, so the xmlns search below also sees this element's
        // own map on top. That entry cannot end the search, since it is the empty declaration
        // being tested.
        stack.push(nsattrs);

        //
        // Now that we've collected all the namespace and attribute nodes,
        // let's serialize them. First we create the compare-string for
        // it so that we can sort it.
        //

        attrCount = nsattrs.size();

        // Hashtable enumeration order is unspecified, so the entries are copied into arrays and
        // ordered by a key built for each attribute. indexMap starts as the identity 0..n-1 and is
        // the only array reordered.
        String[] sortKeys = new String[attrCount];
        int[] indexMap = new int[attrCount];
        Attr[] attrs = new Attr[attrCount];
        int i = 0;

        Enumeration en = nsattrs.elements();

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
            // attrs[indexMap[j]] walks the attributes in ascending key order.
            Attr attribute = attrs[indexMap[j]];

            String attrName = attribute.getNodeName();

            // the xmlns:xml declaration is never rendered
            if (attrName.equals("xmlns:xml")) {
                continue;
            }

            // An empty default declaration xmlns="" is kept only when some map on the stack binds
            // xmlns to a non-empty value. For example, a parent with xmlns="urn:a" and a child
            // with xmlns="" renders the child's undeclaration; with no non-empty default above, it
            // is dropped.
            if (attrName.equals("xmlns") && (attribute.getNodeValue().length() == 0)) {
                //
                // ATTENTION: I'm not so sure about this, but the XML Core
                // "namespace declarations with an empty value behave as if
                // none were rendered, both when the declaration is made
                // default and when rebinding a prefix." suggests to handle
                // it this way
                //
                if (this.isTopElement(top,elem)) {
                    // At the top element there is nothing to undeclare, so the empty declaration
                    // is always skipped there.
                    continue;
                }

                boolean renderNS = false;
                // Searches from the top of the stack down to the bottom, stopping at the first
                // non-empty default.
                int depth = stack.size() - 1;

                for (; depth >= 0; depth--) {
                    Hashtable ht = (Hashtable) stack.elementAt(depth);
                    Attr attr = (Attr) ht.get("xmlns");

                    if ((attr != null) && (attr.getNodeValue().length() > 0)) {
                        renderNS = true;

                        break;
                    }
                }

                if (!renderNS) {
                    continue;
                }
            }

            // Namespace declarations and an xml:base inherited from an ancestor are skipped when the
            // parent's map holds the same name with an equal value; the element's own xml:base is
            // always kept. For example, if parent and child both have xmlns:ds="A",
            // the child omits it. Ordinary attributes are never filtered here.
            if ((attrName.equals("xmlns")||attrName.startsWith("xmlns:")||(attrName.equals("xml:base") && attribute.getOwnerElement() != elem)) && (parentAttrs != null)) {
                Attr parentNSAttr = (Attr) parentAttrs.get(attrName);

                if ((parentNSAttr != null) && (parentNSAttr.getNodeValue().equals(attribute.getNodeValue()))) {
                    continue;
                }
            }

            //
            // This attribute has passed all tests, so serialize it
            //
            serializeAttribute(attribute,wr);
        }
    }

}
