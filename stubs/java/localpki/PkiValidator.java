// Shared validation of the CAdES and PAdES stand-ins (folder stores, CRLs, PKIX paths, CMS signer, time-stamp token, TSA client).
package localpki;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Checks shared by the CAdES and PAdES stand-ins. Reason codes are those of the outside result classes.
 * <pre>
 * PkiValidator v = new PkiValidator(trustFolders, certFolders, crlVerify); // folders: certificates, and *.crl files
 * v.addCertificates(certs); v.addCrls(crls);                // more certificates / CRLs (e.g. from a PDF's DSS)
 * Signer s = v.checkSigner(cmsDer, signedBytes, at);        // s.reasons: SignerInfoVerifyResult reasons, empty = ok
 *                                                           //   (0x40001 data, 0x40004 not one signer, 0x50001 no
 *                                                           //   certificate, 0x50002 tampered, 0x600xx path)
 * Token t = v.checkToken(token, imprintedBytes);            // t.reason: TimeStampTokenVerifyResult reason, 0 = ok
 * int r = v.pathReason(cert, more, at, forTsa);            // 0 = the path to a trust anchor holds at {@code at}
 * TimeStampToken tok = PkiValidator.requestToken(tsa, data); // RFC 3161 request to tsa.url, null if none obtained
 * </pre>
 */
public class PkiValidator {

    /** TSA client settings (the setters of the TSA configuration classes fill them). */
    public static class TsaSettings {
        public String url, policy, userId, password, proxyHost, proxyPort, sslVersion, sslKeyStore, sslKeyStorePassword;
        /** 1..4 = SHA-1, SHA-256, SHA-384, SHA-512. */
        public int hashAlgorithm = 2;
        public int retryCount = 1, timeOut = 30000;
        public boolean nonce = true, useProxy;
    }

    /** The outcome of {@link #checkSigner}. */
    public static class Signer {
        public int[] reasons = new int[0];
        public CMSSignedData cms;
        public SignerInformation info;
        /** The signer certificate first, then the issuers found for it. */
        public List<X509Certificate> certs = new ArrayList<>();
    }

    /** The outcome of {@link #checkToken}. */
    public static class Token {
        public int reason;
        public Date genTime;
        /** The TSA certificate first, then the issuers found for it. */
        public List<X509Certificate> certs = new ArrayList<>();
    }

    private final Set<TrustAnchor> anchors = new HashSet<>();
    private final List<X509Certificate> certs = new ArrayList<>();
    private final List<X509CRL> crls = new ArrayList<>();
    private final boolean crlVerify;

    public PkiValidator(Collection<String> trustFolders, Collection<String> certFolders, boolean crlVerify) throws Exception {
        this.crlVerify = crlVerify;
        List<X509Certificate> trust = new ArrayList<>();
        for (String f : trustFolders) {
            load(f, trust, crls);
        }
        for (X509Certificate c : trust) {
            anchors.add(new TrustAnchor(c, null));
        }
        for (String f : certFolders) {
            load(f, certs, crls);
        }
    }

    public void addCertificates(Collection<X509Certificate> c) {
        certs.addAll(c);
    }

    public void addCrls(Collection<X509CRL> c) {
        crls.addAll(c);
    }

    private static void load(String folder, List<X509Certificate> certOut, List<X509CRL> crlOut) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        File[] files = new File(folder).listFiles();
        if (files == null) {
            throw new IllegalArgumentException("not a folder: " + folder);
        }
        for (File f : files) {
            try (InputStream in = new FileInputStream(f)) {
                if (f.getName().toLowerCase().endsWith(".crl")) {
                    crlOut.add((X509CRL) cf.generateCRL(in));
                } else if (f.isFile()) {
                    for (java.security.cert.Certificate c : cf.generateCertificates(in)) {
                        certOut.add((X509Certificate) c);
                    }
                }
            } catch (Exception e) {
                // not a certificate or CRL: skipped
            }
        }
    }

    /** Checks a CMS SignedData (DER, trailing bytes allowed) against the detached content at time {@code at}. */
    public Signer checkSigner(byte[] cmsDer, byte[] signed, Date at) {
        Signer s = new Signer();
        List<X509Certificate> inCms;
        try {
            ContentInfo ci = ContentInfo.getInstance(new ASN1InputStream(cmsDer).readObject());
            s.cms = new CMSSignedData(new CMSProcessableByteArray(signed), ci);
            inCms = convert(s.cms.getCertificates().getMatches(null));
        } catch (Exception e) {
            s.reasons = new int[] {0x40001};
            return s;
        }
        if (s.cms.getSignerInfos().size() != 1) {
            s.reasons = new int[] {s.cms.getSignerInfos().size() == 0 ? 0x40001 : 0x40004};
            return s;
        }
        s.info = s.cms.getSignerInfos().iterator().next();
        X509Certificate cert = find(s.info.getSID(), inCms);
        if (cert == null) {
            s.reasons = new int[] {0x50001};
            return s;
        }
        s.certs.add(cert);
        try {
            if (!s.info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                s.reasons = new int[] {0x50002};
                return s;
            }
        } catch (CMSSignerDigestMismatchException e) {
            s.reasons = new int[] {0x50002};
            return s;
        } catch (Exception e) {
            s.reasons = new int[] {0x40003};
            return s;
        }
        int r = pathReason(cert, inCms, at, false);
        List<X509Certificate> path = chain(cert, inCms);
        s.certs.addAll(path.subList(1, path.size()));
        if (r != 0) {
            s.reasons = new int[] {r};
        }
        return s;
    }

    /** Checks a time-stamp token: TSA certificate, signature, imprint over {@code imprinted}, TSA path at genTime. */
    public Token checkToken(TimeStampToken tok, byte[] imprinted) {
        Token t = new Token();
        t.genTime = tok.getTimeStampInfo().getGenTime();
        List<X509Certificate> inTok;
        try {
            inTok = convert(tok.getCertificates().getMatches(null));
        } catch (Exception e) {
            t.reason = 0x1;
            return t;
        }
        X509Certificate tsa = find(tok.getSID(), inTok);
        if (tsa == null) {
            t.reason = 0x1000000;
            return t;
        }
        t.certs.addAll(chain(tsa, inTok));
        try {
            tok.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa));
        } catch (Exception e) {
            t.reason = 0x100;
            return t;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(tok.getTimeStampInfo().getMessageImprintAlgOID().getId());
            if (!Arrays.equals(md.digest(imprinted), tok.getTimeStampInfo().getMessageImprintDigest())) {
                t.reason = 0x200000;
                return t;
            }
        } catch (Exception e) {
            t.reason = 0x300000;
            return t;
        }
        t.reason = pathReason(tsa, inTok, t.genTime, true);
        return t;
    }

    /**
     * Checks the path of {@code cert} (issuers from the stores and {@code more}) to a trust anchor at {@code at}, with the
     * stores' CRLs when CRL checking is on. Returns 0 or a signer reason (0x600xx) or, with {@code forTsa}, a token reason.
     */
    public int pathReason(X509Certificate cert, Collection<X509Certificate> more, Date at, boolean forTsa) {
        List<X509Certificate> path = chain(cert, more);
        X509Certificate top = path.get(path.size() - 1);
        if (issuerAnchor(top) == null) {
            if (!selfSigned(top)) {
                return forTsa ? 0x5000000 : 0x60003;
            }
            if (path.size() == 1) {
                return forTsa ? 0x2000000 : 0x60002;
            }
            return forTsa ? 0x9000000 : 0x60005;
        }
        try {
            List<Object> store = new ArrayList<>(crls);
            store.addAll(path);
            PKIXParameters p = new PKIXParameters(anchors);
            p.setDate(at);
            p.setRevocationEnabled(crlVerify);
            p.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(store)));
            CertPathValidator.getInstance("PKIX")
                    .validate(CertificateFactory.getInstance("X.509").generateCertPath(path), p);
            return 0;
        } catch (CertPathValidatorException e) {
            boolean end = e.getIndex() <= 0;
            if (e.getReason() == BasicReason.EXPIRED || e.getReason() == BasicReason.NOT_YET_VALID) {
                return forTsa ? 0x3000000 : e.getReason() == BasicReason.EXPIRED ? 0x60010 : 0x60011;
            } else if (e.getReason() == BasicReason.REVOKED) {
                return forTsa ? (end ? 0x20000 : 0x6000000) : 0x60008;
            } else if (e.getReason() == BasicReason.UNDETERMINED_REVOCATION_STATUS) {
                return forTsa ? (end ? 0x70000 : 0x4000000) : 0x60007;
            }
            return forTsa ? 0x9000000 : 0x60001;
        } catch (Exception e) {
            return forTsa ? 0x9000000 : 0x60001;
        }
    }

    /** {@code cert} followed by the issuers found in the stores and {@code more}, up to one a trust anchor signs. */
    private List<X509Certificate> chain(X509Certificate cert, Collection<X509Certificate> more) {
        List<X509Certificate> pool = new ArrayList<>(more);
        pool.addAll(certs);
        List<X509Certificate> path = new ArrayList<>();
        path.add(cert);
        X509Certificate cur = cert;
        while (issuerAnchor(cur) == null && !selfSigned(cur) && path.size() < 10) {
            X509Certificate next = null;
            for (X509Certificate c : pool) {
                if (c.getSubjectX500Principal().equals(cur.getIssuerX500Principal()) && signs(c, cur)) {
                    next = c;
                    break;
                }
            }
            if (next == null) {
                break;
            }
            path.add(next);
            cur = next;
        }
        return path;
    }

    private TrustAnchor issuerAnchor(X509Certificate c) {
        for (TrustAnchor a : anchors) {
            X509Certificate t = a.getTrustedCert();
            if (t.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && signs(t, c) && !t.equals(c)) {
                return a;
            }
        }
        return null;
    }

    private static boolean selfSigned(X509Certificate c) {
        return c.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && signs(c, c);
    }

    private static boolean signs(X509Certificate issuer, X509Certificate c) {
        try {
            c.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private X509Certificate find(SignerId sid, List<X509Certificate> inData) {
        List<X509Certificate> all = new ArrayList<>(inData);
        all.addAll(certs);
        for (X509Certificate c : all) {
            try {
                if (sid.match(new X509CertificateHolder(c.getEncoded()))) {
                    return c;
                }
            } catch (Exception e) {
                // not comparable: skipped
            }
        }
        return null;
    }

    private static List<X509Certificate> convert(Collection<X509CertificateHolder> holders) throws Exception {
        List<X509Certificate> out = new ArrayList<>();
        for (X509CertificateHolder h : holders) {
            out.add(new JcaX509CertificateConverter().getCertificate(h));
        }
        return out;
    }

    /** Asks the TSA for a token over {@code data} (hash, policy, nonce, Basic auth, retries, time-out, proxy, TLS). */
    public static TimeStampToken requestToken(TsaSettings s, byte[] data) {
        ASN1ObjectIdentifier[] algs = {OIWObjectIdentifiers.idSHA1, NISTObjectIdentifiers.id_sha256,
                NISTObjectIdentifiers.id_sha384, NISTObjectIdentifiers.id_sha512};
        for (int i = 0; i < Math.max(1, s.retryCount); i++) {
            try {
                ASN1ObjectIdentifier alg = algs[s.hashAlgorithm - 1];
                TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
                gen.setCertReq(true);
                if (s.policy != null) {
                    gen.setReqPolicy(new ASN1ObjectIdentifier(s.policy));
                }
                byte[] hash = MessageDigest.getInstance(alg.getId()).digest(data);
                TimeStampRequest req = s.nonce ? gen.generate(alg, hash, new BigInteger(63, new SecureRandom()))
                        : gen.generate(alg, hash);
                HttpURLConnection con = (HttpURLConnection) new URL(s.url).openConnection(s.useProxy
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(s.proxyHost, Integer.parseInt(s.proxyPort)))
                        : Proxy.NO_PROXY);
                if (con instanceof HttpsURLConnection && s.sslKeyStore != null) {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    try (InputStream in = new FileInputStream(s.sslKeyStore)) {
                        ks.load(in, s.sslKeyStorePassword.toCharArray());
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(ks, s.sslKeyStorePassword.toCharArray());
                    SSLContext ctx = SSLContext.getInstance("TLS");   // SSLv3 and TLSv1 are disabled in JDK 17
                    ctx.init(kmf.getKeyManagers(), null, null);
                    ((HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());
                }
                con.setConnectTimeout(s.timeOut);
                con.setReadTimeout(s.timeOut);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/timestamp-query");
                if (s.userId != null) {
                    String up = s.userId + ":" + (s.password == null ? "" : s.password);
                    con.setRequestProperty("Authorization",
                            "Basic " + Base64.getEncoder().encodeToString(up.getBytes(StandardCharsets.UTF_8)));
                }
                try (OutputStream out = con.getOutputStream()) {
                    out.write(req.getEncoded());
                }
                TimeStampResponse resp;
                try (InputStream in = con.getInputStream()) {
                    resp = new TimeStampResponse(in);
                }
                resp.validate(req);
                if (resp.getTimeStampToken() != null) {
                    return resp.getTimeStampToken();
                }
            } catch (Exception e) {
                // no token this time: try again while retries remain
            }
        }
        return null;
    }
}
