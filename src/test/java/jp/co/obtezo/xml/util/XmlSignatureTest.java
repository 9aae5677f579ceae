/*
 * Tests XML-DSig signing and verification from end to end: the XMLSigner and XMLVerifier pair, the
 * EnvelopedUtil, EnvelopingUtil, DetachedUtil and XMLVerifyUtil front ends, and the tools factory
 * that assembles a signature from its parts. Each output is checked by the library's own verifier
 * and, in most cases, also by the JDK's javax.xml.crypto validator with the signer's public key,
 * which the JDK reads from the .p12. Signing objects are used in one order: initSign, update,
 * sign, then destroy. The failure cases change signed content or the SignatureValue, switch the
 * trust source, or set a Turkish default locale.
 */
package jp.co.obtezo.xml.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.obtezo.xml.provider.DeviceInfoPKCS12;
import jp.co.obtezo.xml.security.Constants;
import jp.co.obtezo.xml.tools.XMLObjectContext;
import jp.co.obtezo.xml.tools.XMLSigContext;
import jp.co.obtezo.xml.tools.XMLValidateContext;
import jp.co.obtezo.xml.tools.XReference;
import jp.co.obtezo.xml.tools.XSignature;
import jp.co.obtezo.xml.tools.XTransform;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XmlSignatureTest {

    /**
     * DS is the signature namespace, used for namespace-aware element lookups.
     */
    static final String P12 = "pki/xml/signer.p12", SAMPLE = "conf/sample.xml", DS = Constants._XMLNS_SIG;
    static final char[] PW = "secret".toCharArray();

    /** The signer's chain read by the JDK from the .p12. */
    static Certificate[] chain() throws Exception {
        // The JDK's own PKCS12 store reads the signer chain under alias "signer", apart from
        // MistyProvider.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(P12), PW);
        return ks.getCertificateChain("signer");
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS with DS.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** The JDK's check of the first ds:Signature, with the signer's public key (rsa-sha1 needs secure validation off). */
    static boolean jdkValid(byte[] xml) throws Exception {
        Document doc = parse(xml);
        // Only the first ds:Signature is validated.
        Element sig = (Element) doc.getElementsByTagNameNS(DS, "Signature").item(0);
        DOMValidateContext ctx = new DOMValidateContext(chain()[0].getPublicKey(), sig);
        ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        NodeList all = doc.getElementsByTagName("*");
        // Every attribute named Id is registered as an XML ID, because the parser knows no ID
        // attributes without a schema; without this, same-document references such as "#obj" would
        // not resolve.
        for (int i = 0; i < all.getLength(); i++) {
            if (((Element) all.item(i)).hasAttribute("Id")) ctx.setIdAttributeNS((Element) all.item(i), null, "Id");
        }
        // validate checks the SignedInfo signature and every reference digest, and returns false
        // if any of them fails.
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
    }

    static boolean verify(byte[] xml) throws Exception {
        // The library's verifier reads from a stream, with no base URL given.
        return new XMLVerifier().verify(new ByteArrayInputStream(xml));
    }

    static byte[] signEnveloped(String encoding) throws Exception {
        XMLSigner s = new XMLSigner();
        s.initSign(new DeviceInfoPKCS12(P12), PW, SAMPLE);
        // An empty reference URI means the whole document that contains the signature, which makes
        // an enveloped signature.
        s.update("", false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With no encoding the four-argument sign is used; the first test expects it to write
        // Shift_JIS.
        if (encoding == null) s.sign("signer", PW, XMLSigner.ATTACH_X509, out);
        else s.sign("signer", PW, XMLSigner.ATTACH_X509, out, encoding);
        s.destroy();
        return out.toByteArray();
    }

    @Test
    void xmlSignerMakesEnvelopedEnvelopingAndDetachedSignatures() throws Exception {
        byte[] enveloped = signEnveloped(null);
        // The XML declaration is compared in lower case, so the encoding must read shift_jis in
        // any case.
        assertTrue(new String(enveloped, StandardCharsets.US_ASCII).toLowerCase().startsWith("<?xml version=\"1.0\" encoding=\"shift_jis\""));
        assertTrue(verify(enveloped));
        assertTrue(jdkValid(enveloped));
        // kind 0 signs a node read from another document, so the signature envelops it; kind 1
        // references the sample by file URI and stays detached.
        for (int kind = 0; kind < 2; kind++) {
            XMLSigner s = new XMLSigner();
            s.initSign(new DeviceInfoPKCS12(P12), PW);
            if (kind == 0) s.update(new FileInputStream(SAMPLE), "buyer");     // enveloping, node from another document
            else s.update(new File(SAMPLE).toURI().toString(), false);        // detached
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            s.sign("signer", PW, XMLSigner.ATTACH_X509, out, "UTF-8");
            s.destroy();
            assertTrue(verify(out.toByteArray()));
            if (kind == 0) assertTrue(jdkValid(out.toByteArray()));
        }
    }

    @Test
    void tamperedContentIsFalseAndAForgedSignatureValueThrows() throws Exception {
        String signed = new String(signEnveloped("UTF-8"), StandardCharsets.UTF_8);
        // The sample holds the text Paper; changing it breaks the reference digest, and both
        // verifiers must return false rather than throw.
        byte[] tampered = signed.replace(">Paper<", ">Pencil<").getBytes(StandardCharsets.UTF_8);
        assertFalse(verify(tampered));
        assertFalse(jdkValid(tampered));
        // 16 is the length of "<SignatureValue>", so v indexes the first base64 character. That
        // character flips between 'A' and 'B', so the value always changes and stays valid base64.
        int v = signed.indexOf("<SignatureValue>") + 16;
        byte[] forged = (signed.substring(0, v) + (signed.charAt(v) == 'A' ? 'B' : 'A') + signed.substring(v + 1)).getBytes(StandardCharsets.UTF_8);
        assertFalse(jdkValid(forged));
        // A wrong signature value makes the library's verifier throw with a message naming
        // MistyProvider, while the JDK validator only returns false.
        assertTrue(assertThrows(Exception.class, () -> verify(forged)).getMessage().contains("MistyProvider"));
    }

    @Test
    void olderFrontEndsSignTheirWay() throws Exception {
        // The working directory as base URL, against which the relative sample path resolves.
        URL base = new File(".").toURI().toURL();
        EnvelopedUtil env = new EnvelopedUtil();
        env.setDeviceType(new DeviceInfoPKCS12(P12), PW);
        env.initSign(SAMPLE, base);
        env.update("buyer");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        env.sign("signer", PW, true, out, "UTF-8");
        env.destroy();
        assertTrue(verify(out.toByteArray()));
        assertTrue(jdkValid(out.toByteArray()));

        byte[] data = "first part, second part".getBytes(StandardCharsets.UTF_8);
        EnvelopingUtil ing = new EnvelopingUtil();
        ing.setDeviceType(new DeviceInfoPKCS12(P12), PW);
        ing.initSign(base);
        ing.update(SAMPLE, "item", 0);
        // The data is split after 11 bytes ("first part,") into two streams, so the whole stream
        // must be read across the join.
        ing.update(new SequenceInputStream(new ByteArrayInputStream(data, 0, 11), new ByteArrayInputStream(data, 11, data.length - 11)));
        out = new ByteArrayOutputStream();
        ing.sign("signer", PW, true, out, "UTF-8");
        ing.destroy();
        assertTrue(verify(out.toByteArray()));
        assertTrue(jdkValid(out.toByteArray()));
        NodeList objects = parse(out.toByteArray()).getElementsByTagNameNS(DS, "Object");
        // The second ds:Object holds the streamed data in base64; the MIME decoder accepts line
        // breaks in it.
        assertArrayEquals(data, Base64.getMimeDecoder().decode(objects.item(1).getTextContent()));

        DetachedUtil det = new DetachedUtil();
        det.setDeviceType(new DeviceInfoPKCS12(P12), PW);
        det.initSign(base);
        det.update(new File(SAMPLE).toURI().toString());
        out = new ByteArrayOutputStream();
        det.sign("signer", PW, true, out, "UTF-8");
        det.destroy();
        // The detached output is checked only by the library's verifier.
        assertTrue(verify(out.toByteArray()));
    }

    @Test
    void toolsFactoryBuildsAnEnvelopingSignaturePartByPart() throws Exception {
        DeviceInfoPKCS12 dev = new DeviceInfoPKCS12(P12);  // starts the library, which registers MistyProvider
        KeyStore ks = KeyStore.getInstance("MKS", "MistyProvider");
        ks.load(dev.getInputStream(), PW);
        // The comment and the unused urn:unused declaration test the transforms: the XPath drops
        // the comment, and exclusive C14N omits namespaces that are not used. The JDK must reach
        // the same digest.
        Element content = parse("<d:data xmlns:d=\"urn:d\" xmlns:u=\"urn:unused\"><d:a>1</d:a><!--c--><d:b>2</d:b></d:data>"
            .getBytes(StandardCharsets.UTF_8)).getDocumentElement();
        jp.co.obtezo.xml.tools.XMLSignatureFactory f = jp.co.obtezo.xml.tools.XMLSignatureFactory.getInstance(new XMLSigContext(), "ds");
        XTransform[] t = { f.newXTransform(Constants._TRANS_XPATH, f.newXXPath("not(self::comment())")), f.newXTransform(Constants._TRANS_EXC_C14N) };
        // "#obj" points to the ds:Object given Id "obj" below, which jdkValid registers as an ID.
        XReference r = f.newXReference("#obj", Constants._DIGEST_SHA1, t);
        XSignature xs = f.newXSignature(f.newXSignedInfo(Constants._SIG_RSA, Constants._TRANS_EXC_C14N, new XReference[] { r }),
            f.newXKeyInfo(ks.getCertificateChain("signer")), new jp.co.obtezo.xml.tools.XObject[] { f.newXObject(new XMLObjectContext[] { new XMLObjectContext(content) }, "obj") });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xs.sign((PrivateKey) ks.getKey("signer", PW), "UTF-8", new URL("file:."), out);
        assertTrue(jdkValid(out.toByteArray()));
        // Index 0 selects the first signature in the parsed document.
        XSignature back = jp.co.obtezo.xml.tools.XMLSignatureFactory.unmarshalXSignature(new XMLValidateContext(new ByteArrayInputStream(out.toByteArray())), 0);
        assertTrue(back.validate(new URL("file:.")));
    }

    @Test
    void verifyUtilChecksTheSignerAgainstTheVerifiersTrust() throws Exception {
        File signed = File.createTempFile("signed", ".xml");
        signed.deleteOnExit();
        java.nio.file.Files.write(signed.toPath(), signEnveloped("UTF-8"));
        URL base = new File(".").toURI().toURL();
        XMLVerifyUtil v = new XMLVerifyUtil();
        v.setDeviceType(new DeviceInfoPKCS12("pki/xml/verifier.p12"), PW);
        // The signer is accepted under the verifier's trust, but the CRL mode fails because no CRL
        // source is available.
        assertTrue(v.verify(signed.getPath(), "verifier", XMLVerifyUtil._VERIFY_CERT, base));
        assertFalse(v.verify(signed.getPath(), "verifier", XMLVerifyUtil._VERIFY_WITH_CRL, base));
        v.destroy();
    }

    @Test
    void certificatesAreReadBackFromASignedDocument() throws Exception {
        File signed = File.createTempFile("signed", ".xml");
        signed.deleteOnExit();
        java.nio.file.Files.write(signed.toPath(), signEnveloped("UTF-8"));
        Certificate[] chain = chain();
        byte[][] read = XMLVerifier.getCertificateChain(signed.getPath());
        assertEquals(chain.length, read.length);
        for (int i = 0; i < chain.length; i++) assertArrayEquals(chain[i].getEncoded(), read[i]);
        assertEquals(Base64.getEncoder().encodeToString(chain[0].getEncoded()),
            XMLVerifier.getCertificateBase64(signed.getPath(), 0).replaceAll("\\s", ""));
    }

    @Test
    void base64ThenC14nDigestsTheWholeDecodedFragment() throws Exception {
        DeviceInfoPKCS12 dev = new DeviceInfoPKCS12(P12);
        KeyStore ks = KeyStore.getInstance("MKS", "MistyProvider");
        ks.load(dev.getInputStream(), PW);
        // Two sibling elements with no single root, so the decoded octets do not form a
        // well-formed document.
        byte[] frag = "<a>1</a><b>2</b>".getBytes(StandardCharsets.UTF_8);
        String b64 = Base64.getEncoder().encodeToString(frag);
        Element content = parse(("<d:data xmlns:d=\"urn:d\">" + b64 + "</d:data>").getBytes(StandardCharsets.UTF_8)).getDocumentElement();
        jp.co.obtezo.xml.tools.XMLSignatureFactory f = jp.co.obtezo.xml.tools.XMLSignatureFactory.getInstance(new XMLSigContext(), "ds");
        XReference r = f.newXReference("#obj", Constants._DIGEST_SHA1,
            new XTransform[] { f.newXTransform(Constants._TRANS_BASE64), f.newXTransform(Constants._TRANS_C14N) });
        XSignature xs = f.newXSignature(f.newXSignedInfo(Constants._SIG_RSA, Constants._TRANS_C14N, new XReference[] { r }),
            f.newXKeyInfo(ks.getCertificateChain("signer")), new jp.co.obtezo.xml.tools.XObject[] { f.newXObject(new XMLObjectContext[] { new XMLObjectContext(content) }, "obj") });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xs.sign((PrivateKey) ks.getKey("signer", PW), "UTF-8", new URL("file:."), out);
        // The expected DigestValue is the SHA-1 of the raw fragment bytes, so the base64 and C14N
        // steps must pass both decoded elements through unchanged.
        assertEquals(Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(frag)),
            parse(out.toByteArray()).getElementsByTagNameNS(DS, "DigestValue").item(0).getTextContent());
        // Re-encoding a changed fragment in place of the original must make validate return false.
        byte[] tampered = out.toString("UTF-8").replace(b64, Base64.getEncoder().encodeToString("<a>1</a><b>3</b>".getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
        assertFalse(jp.co.obtezo.xml.tools.XMLSignatureFactory.unmarshalXSignature(new XMLValidateContext(new ByteArrayInputStream(tampered)), 0).validate(new URL("file:.")));
    }

    @Test
    void verifyUtilForgetsTheSignerCertAfterAFailedVerify() throws Exception {
        File signed = File.createTempFile("signed", ".xml");
        signed.deleteOnExit();
        java.nio.file.Files.write(signed.toPath(), signEnveloped("UTF-8"));
        URL base = new File(".").toURI().toURL();
        XMLVerifyUtil v = new XMLVerifyUtil();
        // ca.cer holds a key other than the signer's, so the successful verify after the failed
        // one shows this certificate was no longer applied.
        v.setSignerCert(java.security.cert.CertificateFactory.getInstance("X.509", "MistyProvider").generateCertificate(new FileInputStream("pki/xml/ca.cer")));
        assertThrows(XMLUtilException.class, () -> v.verify(signed.getPath() + ".missing", base));
        assertTrue(v.verify(signed.getPath(), base));
    }

    @Test
    void verifierReadsExternalEntitiesAsTheSignerDoes() throws Exception {
        // The signed input pulls in part.xml through an external entity, resolved relative to the
        // document's own location.
        File dir = java.nio.file.Files.createTempDirectory("ent").toFile();
        java.nio.file.Files.writeString(new File(dir, "part.xml").toPath(), "<extra>x</extra>");
        File in = new File(dir, "in.xml"), signed = new File(dir, "signed.xml");
        java.nio.file.Files.writeString(in.toPath(), "<!DOCTYPE order [<!ENTITY part SYSTEM \"part.xml\">]>"
            + "<order xmlns=\"urn:example:order\"><item>Paper</item>&part;</order>");
        XMLSigner s = new XMLSigner();
        s.initSign(new DeviceInfoPKCS12(P12), PW, in.getPath());
        s.update("", false);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(signed)) { s.sign("signer", PW, XMLSigner.ATTACH_X509, out, "UTF-8"); }
        s.destroy();
        // The verifier reads the file by path and then as a stream with the file's URL as base;
        // both must resolve part.xml as the signer did, or the digest would differ.
        assertTrue(new XMLVerifier().verify(signed.getPath()));
        try (FileInputStream is = new FileInputStream(signed)) { assertTrue(new XMLVerifier().verify(is, signed.toURI().toURL())); }
    }

    @Test
    void aLowercaseIdResolvesUnderATurkishLocale() throws Exception {
        java.util.Locale saved = java.util.Locale.getDefault();
        // Under tr-TR, "id".toUpperCase() gives "İD" with a dotted capital I, so id lookups must
        // not depend on default-locale case mapping.
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            File in = File.createTempFile("lower", ".xml");
            in.deleteOnExit();
            java.nio.file.Files.writeString(in.toPath(), "<order xmlns=\"urn:example:order\"><buyer id=\"buyer\">B</buyer><item>Paper</item></order>");
            // Only checked for not throwing: the lowercase id attribute must be found under this
            // locale.
            new XMLSigContext(in.getPath(), "buyer");
            XMLSigner s = new XMLSigner();
            s.initSign(new DeviceInfoPKCS12(P12), PW, in.getPath());
            // A same-document reference to the element whose id attribute is buyer.
            s.update("#buyer", false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            s.sign("signer", PW, XMLSigner.ATTACH_X509, out, "UTF-8");
            s.destroy();
            assertTrue(verify(out.toByteArray()));
        } finally {
            // Restored in finally so the other tests run under the original locale.
            java.util.Locale.setDefault(saved);
        }
    }
}
