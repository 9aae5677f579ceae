/*
 * Checks that four canonicalizers in this package give the same UTF-8 bytes as the JDK's XML
 * Signature TransformService for the matching algorithm URIs. jdk resolves a same-document
 * reference ("" for the whole document, "#e" for the element whose Id is e) with the JDK
 * dereferencer and runs the transform, while str calls canonicalize(node, excl) on one of ours.
 * Three cases are compared: the whole document, the a:e subtree, and the document with element n
 * passed as excl, set against the JDK's output for a copy from which n has really been removed.
 */
package jp.co.obtezo.xml.util.c14n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class C14NTest {

    /**
     * The sample includes a DOCTYPE, processing instructions and comments outside the root,
     * default, prefixed and undeclared (xmlns="") namespaces, xml:lang and xml:space, and
     * attribute and text values holding tab, newline, CR and markup-character references, which
     * the canonical forms treat in special ways.
     */
    static final String XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE doc>\n<?pi-before data?>\n<!-- before -->\n"
        + "<doc xmlns=\"urn:d\" xmlns:a=\"urn:a\" xml:lang=\"ja\" b=\"x\" a:c=\"y\">\n  <!-- inner -->\n"
        + "  <a:e Id=\"e\" z=\"t&#9;l&#10;n&#13;r\" xmlns:u=\"urn:u\" a=\"&quot;&amp;&lt;\"><n xmlns=\"\">t &amp; &lt;&gt; &#13;<a:m><k/></a:m></n><?pi in?></a:e>\n"
        + "  <f xml:space=\"preserve\"><g/><!--c&#13;--></f>\n</doc>\n<!-- after -->\n<?pi-after?>";

    /** The JDK's canonicalizer over what the same-document URI ref points at ("" or "#e"). */
    static String jdk(String alg, Document doc, String ref) throws Exception {
        // DOMCryptoContext's constructor is protected, so an empty anonymous subclass is needed to
        // create one.
        DOMCryptoContext ctx = new DOMCryptoContext() { };
        Element e = (Element) doc.getElementsByTagNameNS("urn:a", "e").item(0);
        // The DOCTYPE declares no ID attributes, so Id must be registered here or "#e" could not
        // be resolved to a:e.
        ctx.setIdAttributeNS(e, null, "Id");
        // The Attr is given an owner element x so that the reference has a here node, yet doc's
        // tree stays unchanged because x is never appended.
        Attr here = doc.createAttributeNS(null, "URI");
        here.setValue(ref);
        doc.createElement("x").setAttributeNode(here);
        DOMURIReference uri = new DOMURIReference() {
            public Node getHere() { return here; }
            public String getURI() { return ref; }
            public String getType() { return null; }
        };
        Data data = XMLSignatureFactory.getInstance("DOM").getURIDereferencer().dereference(uri, ctx);
        TransformService ts = TransformService.getInstance(alg, "DOM");
        // Passing no parameters means the exclusive forms get no inclusive-namespace prefix list.
        ts.init(null);
        return new String(((OctetStreamData) ts.transform(data, ctx)).getOctetStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void canonicalFormsEqualTheJdks() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS would not find a:e and xmlns
        // attributes would not be treated as namespace declarations.
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
        Node e = doc.getElementsByTagNameNS("urn:a", "e").item(0);
        // A deep copy is used, so removing n never alters doc, which the other cases keep reusing.
        Document cut = (Document) doc.cloneNode(true);
        Node n = cut.getElementsByTagName("n").item(0);
        // ours[i] is paired with uris[i] by index, so the two arrays must stay in the same order.
        C14NSpi[] ours = { new C14NOmitComments(), new C14NWithComments(), new ExcC14NOmitComments(), new ExcC14NWithComments() };
        String[] uris = { CanonicalizationMethod.INCLUSIVE, CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS,
            CanonicalizationMethod.EXCLUSIVE, CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS };
        for (int i = 0; i < 4; i++) {
            assertEquals(jdk(uris[i], doc, ""), str(ours[i], doc, null), uris[i]);
            // As a subtree, a:e has to carry the namespaces and xml:lang in scope from its
            // ancestors, and this is what the comparison checks.
            assertEquals(jdk(uris[i], doc, "#e"), str(ours[i], e, null), uris[i]);
            // Our output is taken while n is still in the tree; only after that is n removed, so
            // that the JDK can produce the expected result.
            String whole = str(ours[i], cut, n);
            n.getParentNode().removeChild(n);
            assertEquals(jdk(uris[i], cut, ""), whole, uris[i]);
            // n was removed from the current copy, so each algorithm needs a fresh copy and a
            // fresh reference to n.
            cut = (Document) doc.cloneNode(true);
            n = cut.getElementsByTagName("n").item(0);
        }
    }

    static String str(C14NSpi c, Node node, Node excl) throws Exception {
        // Dispatches on the concrete base class: anything that is not a C14NBase is cast to
        // ExcC14NBase.
        byte[] b = (c instanceof C14NBase) ? ((C14NBase) c).canonicalize(node, excl) : ((ExcC14NBase) c).canonicalize(node, excl);
        return new String(b, StandardCharsets.UTF_8);
    }

    @Test
    void anElementsOwnXmlBaseIsKept() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // The root and a:e each carry their own xml:base, f uses a relative one and g repeats the
        // root's, so the subtree case shows whether a:e's own xml:base is kept as the JDK keeps
        // it.
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(("<doc xmlns=\"urn:d\" xml:base=\"http://x/\">"
            + "<a:e xmlns:a=\"urn:a\" Id=\"e\" xml:base=\"y/\"><f xml:base=\"y/\"/><g xml:base=\"http://x/\"/></a:e></doc>").getBytes(StandardCharsets.UTF_8)));
        Node e = doc.getElementsByTagNameNS("urn:a", "e").item(0);
        // The document has no comments, so only the variants that omit comments are compared.
        C14NSpi[] ours = { new C14NOmitComments(), new ExcC14NOmitComments() };
        String[] uris = { CanonicalizationMethod.INCLUSIVE, CanonicalizationMethod.EXCLUSIVE };
        for (int i = 0; i < 2; i++) {
            assertEquals(jdk(uris[i], doc, ""), str(ours[i], doc, null), uris[i]);
            assertEquals(jdk(uris[i], doc, "#e"), str(ours[i], e, null), uris[i]);
        }
    }
}
