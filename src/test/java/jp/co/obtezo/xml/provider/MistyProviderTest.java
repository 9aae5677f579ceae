/*
 * Tests MistyProvider's "MKS" key store, "RSA" signature and X.509 certificate factory through the
 * JCA, using the sample files in pki/xml. Each device object supplies an input stream, and the MKS
 * store loads that stream with a password. The tests call DeviceInfoSPI.releaseKeyStore on each
 * loaded store before reloading it or moving on. Certificates that the JDK's own PKCS12 store
 * reads from the same .p12 files, and the JDK's SHA1withRSA verifier, supply the expected values.
 */
package jp.co.obtezo.xml.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The device-key provider as a caller uses it through JCA, on the sample keys of pki/xml. */
class MistyProviderTest {
    /**
     * Password of the signer and verifier .p12 files, used both by the JDK and through the
     * provider; the CA trust point below takes a different one.
     */
    static final char[] PW = "secret".toCharArray();

    /**
     * Reads pki/xml/<p12>.p12 with the JDK's PKCS12 store and returns the certificate whose alias
     * equals the file name, so "signer" reads alias signer from signer.p12. This gives a reference
     * that does not depend on the provider under test.
     */
    static X509Certificate jdkCert(String p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("pki/xml/" + p12 + ".p12")) {
            ks.load(in, PW);
        }
        return (X509Certificate) ks.getCertificate(p12);
    }

    @Test
    void signsWithPkcs12AndHdDevices(@TempDir Path dir) throws Exception {
        // The HD device gets a path with Japanese characters and a '~', which reaches the native side in Shift_JIS.
        Path jp = Files.copy(Path.of("pki/xml/signer.p12"), Files.createDirectory(dir.resolve("keys~old")).resolve("署名鍵.p12"));
        // Both devices point at the same signer key, the HD one through a copied file, so every
        // assertion in the loop must hold for each of them.
        for (DeviceInfoSPI dev : new DeviceInfoSPI[] {
                new DeviceInfoPKCS12("pki/xml/signer.p12"), new DeviceInfoHD(jp.toString()) }) {
            KeyStore ks = KeyStore.getInstance("MKS", "MistyProvider");
            ks.load(dev.getInputStream(), PW);
            // The MKS store exposes the device key under alias "k", while the JDK reads the same
            // .p12 under "signer".
            Key key = ks.getKey("k", PW);
            Certificate[] chain = ks.getCertificateChain("k");
            // The chain has two certificates, and the first must equal the one the JDK reads from
            // the .p12.
            assertEquals(2, chain.length);
            assertEquals(jdkCert("signer"), chain[0]);
            byte[] data = "<a>データ</a>".getBytes("UTF-8");
            // The provider's "RSA" output is checked below with the JDK's SHA1withRSA, so the test
            // expects a SHA-1 PKCS#1 signature.
            Signature s = Signature.getInstance("RSA", "MistyProvider");
            s.initSign((PrivateKey) key);
            s.update(data);
            byte[] sig = s.sign();
            s.update(new byte[0]);   // an empty chunk is legal
            s.update(data);          // sign() reset the object: a new round with the same key
            // PKCS#1 v1.5 RSA signing is deterministic, so the second round over the same data
            // must give identical bytes; any state left over from the first round would show as a
            // mismatch.
            assertArrayEquals(sig, s.sign());
            // The store is released before the JDK check, which needs only the chain already taken
            // from it.
            DeviceInfoSPI.releaseKeyStore(ks);

            Signature jdk = Signature.getInstance("SHA1withRSA");
            jdk.initVerify(chain[0].getPublicKey());
            jdk.update(data);
            assertTrue(jdk.verify(sig));
        }
    }

    @Test
    void reloadedKeyStoreGivesTheNewDevicesCertificate() throws Exception {
        KeyStore ks = KeyStore.getInstance("MKS", "MistyProvider");
        ks.load(new DeviceInfoPKCS12("pki/xml/signer.p12").getInputStream(), PW);
        assertArrayEquals(jdkCert("signer").getEncoded(), ks.getCertificate("k").getEncoded());
        // The same KeyStore object is loaded a second time, and alias "k" must then give the
        // verifier certificate rather than the signer certificate from the first load.
        DeviceInfoSPI.releaseKeyStore(ks);
        ks.load(new DeviceInfoPKCS12("pki/xml/verifier.p12").getInputStream(), PW);
        assertArrayEquals(jdkCert("verifier").getEncoded(), ks.getCertificate("k").getEncoded());
        DeviceInfoSPI.releaseKeyStore(ks);
    }

    @Test
    void checksCertificateAgainstTrustPoints() throws Exception {
        DeviceInfoMemory ca = new DeviceInfoMemory(Files.readAllBytes(Path.of("pki/xml/ca.cer")));  // starts the library
        // Certificates from this factory are MistyCertificate objects, which offer verify(byte[],
        // boolean) and addTrust as well as the JCA methods.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "MistyProvider");
        MistyCertificate verifier = (MistyCertificate) cf.generateCertificate(
                new ByteArrayInputStream(jdkCert("verifier").getEncoded()));
        byte[] signer = jdkCert("signer").getEncoded();
        // With no trust point the signer certificate is refused; the boolean is the CRL option, as
        // the call below shows.
        assertFalse(verifier.verify(signer, false));
        // The CA certificate, held as a memory device, becomes a trust point; its password differs
        // from PW.
        verifier.addTrust(ca, "password".toCharArray());
        assertTrue(verifier.verify(signer, false));
        // No CRL source: the CRL option cannot succeed.
        assertFalse(verifier.verify(signer, true));
        // The JCA check of the certificate's own signature: the issuer's key passes, any other key is refused.
        PublicKey caKey = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Path.of("pki/xml/ca.cer")))).getPublicKey();
        // Certificate.verify(PublicKey) throws on failure and returns normally on success, so
        // reaching the next line is the check.
        verifier.verify(caKey);
        // This overload names the JDK's SunRsaSign provider; the signer's key did not sign the
        // verifier certificate, so the check must throw.
        assertThrows(SignatureException.class, () -> verifier.verify(jdkCert("signer").getPublicKey(), "SunRsaSign"));
    }

    @Test
    void wrongPasswordAndHardwareDevicesFailToLoad() throws Exception {
        DeviceInfoSPI[] devs = {
            new DeviceInfoPKCS12("pki/xml/signer.p12"), new DeviceInfoIC("ic.dll"), new DeviceInfoFD("A:"),
            new DeviceInfoHSM("hsm.dll", 1, jdkCert("signer")) };
        for (DeviceInfoSPI dev : devs) {
            KeyStore ks = KeyStore.getInstance("MKS", "MistyProvider");
            CertificateException e = assertThrows(CertificateException.class,
                    () -> ks.load(dev.getInputStream(), "wrong".toCharArray()));
            // Only the PKCS12 device reports "wrong password"; the IC, FD and HSM devices are
            // expected to fail with a "(hardware)" message. The message is also passed as the
            // failure text so a mismatch shows it.
            assertTrue(e.getMessage().contains(dev instanceof DeviceInfoPKCS12 ? "wrong password" : "(hardware)"),
                    e.getMessage());
        }
    }
}
