/*
 * The canonicalization engine shared by C14NBase (inclusive) and ExcC14NBase (exclusive). It walks
 * a node, a node set or a TransformContainer in document order and writes canonical UTF-8 bytes;
 * each subclass renders the namespace nodes and attributes of an element in handleAttributes.
 */
package jp.co.obtezo.xml.util.c14n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import jp.co.obtezo.xml.security.sig.algorithm.TransformContainer;
import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <p>Canonical XML 変換処理の基底クラス</p>
 */
public abstract class C14NSpi {

    /** xml 接頭辞の名前空間 */
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    /** xmlns 属性の名前空間 */
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    /**
     * <p>要素の名前空間ノードと属性を出力します。出力した要素ごとに一度だけ stack に積みます。</p>
     */
    abstract void handleAttributes(Node top, Stack stack, Element e, boolean xmlAttributes, Writer w) throws IOException;

    /**
     * <p>ノード以下 (要素の場合は文書の部分集合) を正規化します。</p>
     * @param node 対象ノード
     * @param excl 除外ノード (その子孫ごと除外)
     * @param comments コメントの有り無し
     * @return 正規化されたバイト列 (UTF-8)
     * @throws IOException 出力エラー発生時
     */
    protected byte[] engineCanonicalize(Node node, Node excl, boolean comments) throws IOException {
        // The node is both the start and the top of the walk with no set; parentOutput false makes
        // handleAttributes treat the first element as having no written parent.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Writer w = new OutputStreamWriter(out, "UTF-8");
        output(node, node, null, false, new Stack(), excl, comments, w);
        // OutputStreamWriter buffers encoded characters, so without this flush the returned array
        // could lack the tail of the output.
        w.flush();
        return out.toByteArray();
    }

    /**
     * <p>ノードセットを文書順に正規化します。</p>
     * @param nodes ノードセット
     * @param excl 除外ノード (その子孫ごと除外)
     * @param comments コメントの有り無し
     * @return 正規化されたバイト列 (UTF-8)
     * @throws IOException 出力エラー発生時
     */
    protected byte[] engineCanonicalize(Set nodes, Node excl, boolean comments) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Writer w = new OutputStreamWriter(out, "UTF-8");
        // Only the document of the first node the iterator yields is walked and only set members
        // are written, so nodes of another document are ignored; an empty set yields an empty
        // array.
        Iterator it = nodes.iterator();
        if (it.hasNext()) {
            Node n = (Node) it.next();
            Document doc = (n.getNodeType() == Node.DOCUMENT_NODE) ? (Document) n : n.getOwnerDocument();
            output(doc, doc, nodes, false, new Stack(), excl, comments, w);
        }
        w.flush();
        return out.toByteArray();
    }

    /**
     * <p>TransformContainer を正規化します。</p>
     * @param tc TransformContainer
     * @param comments コメントの有り無し
     * @return 正規化されたバイト列 (UTF-8)
     * @throws IOException 出力エラー発生時
     */
    protected byte[] engineCanonicalize(TransformContainer tc, boolean comments) throws IOException {
        try {
            if (tc.getType() == TransformContainer.TYPE_NODE) {
                // Comments survive only when both the caller and the container allow them; the
                // node-set path below uses neither the container's comment flag nor its exclude
                // node.
                return engineCanonicalize(tc.getNode(), tc.getExcludeNode(), comments && tc.getIncludeComments());
            }
            return engineCanonicalize(tc.getNodeSet(), null, comments);
        } catch (XMLTransformException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * ノードを出力し、その子を辿ります。set が null のときは全ノードが対象です。
     */
    private void output(Node n, Node top, Set set, boolean parentOutput, Stack stack, Node excl, boolean comments, Writer w)
        throws IOException {
        // The identity test runs before the set test, so the excluded node and its whole subtree
        // are dropped even when some of them are in the set.
        if (n == excl) {
            return;
        }
        boolean in = (set == null) || set.contains(n);
        Node parent = n.getParentNode();
        boolean docChild = (parent != null) && (parent.getNodeType() == Node.DOCUMENT_NODE);
        switch (n.getNodeType()) {
        case Node.ELEMENT_NODE:
            if (in) {
                w.write("<" + n.getNodeName());
                // handleAttributes receives true when the parent element was not written, which is
                // also the case for the first element reached.
                handleAttributes(top, stack, (Element) n, !parentOutput, w);
                w.write(">");
            }
            // Children are walked even when this element is left out, so set members below an
            // omitted element still appear, each told its parent was not written.
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                output(c, top, set, in, stack, excl, comments, w);
            }
            if (in) {
                w.write("</" + n.getNodeName() + ">");
                // This pop matches the single push that handleAttributes makes for each written
                // element; a subclass that did not push would make it throw EmptyStackException.
                stack.pop();
            }
            break;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            if (in) {
                // CDATA content is written as ordinary escaped text, so the CDATA markers
                // themselves never appear.
                w.write(escape(n.getNodeValue(), false));
            }
            break;
        case Node.COMMENT_NODE:
        case Node.PROCESSING_INSTRUCTION_NODE:
            // Processing instructions are written whenever they are in the set, comments only when
            // comments is true.
            if (in && (comments || n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)) {
                // At document level a node before the document element is followed by a newline
                // and one after it is preceded by one, so <!--a--><r/><!--b--> becomes <!--a-->,
                // newline, <r></r>, newline, <!--b-->.
                boolean afterRoot = docChild && afterDocumentElement(n);
                if (afterRoot) {
                    w.write("\n");
                }
                if (n.getNodeType() == Node.COMMENT_NODE) {
                    w.write("<!--" + escape(n.getNodeValue(), true) + "-->");
                } else {
                    String data = n.getNodeValue();
                    // A processing instruction with no data is written as <?target?> without a
                    // space before the closing mark.
                    w.write("<?" + n.getNodeName() + ((data == null || data.length() == 0) ? "" : " " + escape(data, true)) + "?>");
                }
                if (docChild && !afterRoot) {
                    w.write("\n");
                }
            }
            break;
        case Node.DOCUMENT_NODE:
        case Node.ENTITY_REFERENCE_NODE:
            // Document and entity reference nodes write nothing themselves and pass parentOutput
            // on unchanged, so an entity's content is treated as a direct child of the enclosing
            // element.
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                output(c, top, set, parentOutput, stack, excl, comments, w);
            }
            break;
        default:
            // DOCTYPE などは出力しない
            break;
        }
    }

    /**
     * 文書要素より後にあるかどうかを返します。
     */
    private static boolean afterDocumentElement(Node n) {
        // Any element among the earlier siblings means the node follows the document element,
        // since a document has at most one element child.
        for (Node p = n.getPreviousSibling(); p != null; p = p.getPreviousSibling()) {
            if (p.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * テキスト (markup=false) またはコメント・PI の内容 (markup=true) をエスケープします。
     */
    private static String escape(String s, boolean markup) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A carriage return becomes &#xD; in both modes; text further escapes &, < and >,
            // while comment and PI content is otherwise copied as is, so a<b plus CR as text gives
            // a&lt;b&#xD;.
            if (c == '\r') {
                sb.append("&#xD;");
            } else if (markup) {
                sb.append(c);
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * <p>祖先要素 (近い順) の名前空間宣言を集めます。xmlns:xml は常に含めます (出力はされません)。</p>
     * @param elem 要素
     * @return 名前→Attr
     */
    protected Hashtable collectNamespaceNodesInAncestors(Element elem) {
        Hashtable result = new Hashtable();
        // The walk starts at the parent and stops at the document; because a name is kept only the
        // first time, the nearest ancestor's declaration wins.
        for (Node p = elem.getParentNode(); p != null && p.getNodeType() == Node.ELEMENT_NODE; p = p.getParentNode()) {
            NamedNodeMap nnm = p.getAttributes();
            for (int i = 0; i < nnm.getLength(); i++) {
                String name = nnm.item(i).getNodeName();
                if ((name.equals("xmlns") || name.startsWith("xmlns:")) && !result.containsKey(name)) {
                    result.put(name, nnm.item(i));
                }
            }
        }
        // xmlns:xml is put in last and overwrites any declaration of that name found in the
        // ancestors.
        Attr xml = elem.getOwnerDocument().createAttributeNS(XMLNS_NS, "xmlns:xml");
        xml.setValue(XML_NS);
        result.put("xmlns:xml", xml);
        return result;
    }

    /**
     * <p>要素自身と祖先要素 (近い順) の xml:* 属性を集めます。</p>
     * @param elem 要素
     * @return 名前→Attr
     */
    protected Hashtable collectXMLPrefixAttributesInAncestors(Element elem) {
        Hashtable result = new Hashtable();
        // The walk includes the element itself, so its own xml:lang, for example, takes precedence
        // over an ancestor's.
        for (Node p = elem; p != null && p.getNodeType() == Node.ELEMENT_NODE; p = p.getParentNode()) {
            NamedNodeMap nnm = p.getAttributes();
            for (int i = 0; i < nnm.getLength(); i++) {
                String name = nnm.item(i).getNodeName();
                if (name.startsWith("xml:") && !result.containsKey(name)) {
                    result.put(name, nnm.item(i));
                }
            }
        }
        return result;
    }

    /**
     * <p>属性の並べ替えキーを作ります (xmlns, xmlns:接頭辞, 名前空間URIと局所名の順)。</p>
     * @param attr 属性
     * @param elem 属性を持つ要素
     * @return 並べ替えキー
     */
    protected String createSortedString(Attr attr, Element elem) {
        String name = attr.getNodeName();
        if (name.equals("xmlns")) {
            return "0";
        }
        if (name.startsWith("xmlns:")) {
            return "1" + name.substring(6);
        }
        String uri = attr.getNamespaceURI();
        String local = attr.getLocalName();
        // Unqualified attributes get an empty URI and sort before namespaced ones; the NUL
        // separator makes the whole URI compare first, so URI a with local z (2a, NUL, z) sorts
        // before URI ab with local a.
        return "2" + ((uri == null) ? "" : uri) + '\0' + ((local == null) ? name : local);
    }

    /**
     * <p>index を keys の昇順に並べ替えます (ヒープソート)。</p>
     * @param index 並べ替える添字
     * @param keys 添字ごとのキー
     * @param n 要素数
     */
    protected void heapSort(int[] index, String[] keys, int n) {
        // Only the index array is permuted: a max-heap is built over the first n entries, then the
        // largest is swapped to the end each round; n of 0 or 1 changes nothing, and equal keys
        // may change order.
        for (int i = n / 2 - 1; i >= 0; i--) {
            siftDown(index, keys, i, n);
        }
        for (int end = n - 1; end > 0; end--) {
            int t = index[0];
            index[0] = index[end];
            index[end] = t;
            siftDown(index, keys, 0, end);
        }
    }

    private static void siftDown(int[] index, String[] keys, int i, int n) {
        while (2 * i + 1 < n) {
            int c = 2 * i + 1;
            // The larger of the two children is chosen, and sifting stops once the parent is not
            // smaller than it.
            if (c + 1 < n && keys[index[c + 1]].compareTo(keys[index[c]]) > 0) {
                c++;
            }
            if (keys[index[i]].compareTo(keys[index[c]]) >= 0) {
                return;
            }
            int t = index[i];
            index[i] = index[c];
            index[c] = t;
            i = c;
        }
    }

    /**
     * <p>出力の最上位要素かどうかを返します。</p>
     * @param top 最上位ノード
     * @param e 要素
     * @return e が top か、top が文書で e がその文書要素のとき true
     */
    protected boolean isTopElement(Node top, Element e) {
        // For a whole-document walk the top node is the document, so its document element also
        // counts as top.
        return (e == top) || ((top.getNodeType() == Node.DOCUMENT_NODE) && (((Document) top).getDocumentElement() == e));
    }

    /**
     * <p>属性を ' name="value"' の形で出力します。</p>
     * @param attr 属性
     * @param w 出力先
     * @throws IOException 出力エラー発生時
     */
    protected void serializeAttribute(Attr attr, Writer w) throws IOException {
        // Attribute values escape &, <, the double quote and tab, LF and CR as character
        // references but leave > as is, so a"b followed by a newline becomes a&quot;b&#xA;.
        String v = attr.getNodeValue();
        StringBuffer sb = new StringBuffer(" " + attr.getNodeName() + "=\"");
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\t': sb.append("&#x9;"); break;
            case '\n': sb.append("&#xA;"); break;
            case '\r': sb.append("&#xD;"); break;
            default: sb.append(c);
            }
        }
        w.write(sb.append('"').toString());
    }
}
