// Stand-in for the outside time-stamp authority (RFC 3161 over HTTP) and the CRL download server, on 127.0.0.1 only.
package localpki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * A small HTTP server on 127.0.0.1: {@code POST /tsa} answers RFC 3161 time-stamp requests signed with the key of a
 * PKCS#12 file; {@code GET /name} serves the file {@code name} of a folder (also for the absolute-form target
 * {@code GET http://host:port/name}), 404 when it is missing.
 * By hand: {@code java -cp target/spdfs.jar:target/lib/* localpki.LocalPkiServer 18080 pki/tsa.p12 password pki/certstore}
 */
public class LocalPkiServer {

    /** The default policy of the tokens when the request names none. */
    public static final String POLICY = "1.2.3.4.1";

    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private HttpServer server;
    private TimeStampResponseGenerator tsGen;
    private Path folder;

    /** Starts the server on 127.0.0.1:port (0 = a free port) and returns the port. */
    public int start(int port, String p12, String password, String folder) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, password.toCharArray());
        }
        String alias = ks.aliases().nextElement();
        PrivateKey key = (PrivateKey) ks.getKey(alias, password.toCharArray());
        List<X509Certificate> chain = new ArrayList<>();
        for (java.security.cert.Certificate c : ks.getCertificateChain(alias)) {
            chain.add((X509Certificate) c);
        }
        DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build()
                .get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
        TimeStampTokenGenerator tokGen = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, chain.get(0)),
                sha1, new ASN1ObjectIdentifier(POLICY));
        tokGen.addCertificates(new JcaCertStore(chain));
        tsGen = new TimeStampResponseGenerator(tokGen, TSPAlgorithms.ALLOWED);
        this.folder = Path.of(folder).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            String type;
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] req = ex.getRequestBody().readAllBytes();
                body = tsGen.generate(new TimeStampRequest(req), BigInteger.valueOf(serial.incrementAndGet()),
                        new Date()).getEncoded();
                type = "application/timestamp-reply";
            } else {
                Path f = folder.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
                if (!f.startsWith(folder) || !Files.isRegularFile(f)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(f);
                type = "application/octet-stream";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    /** args: port, TSA PKCS#12 file, its password, folder to serve. */
    public static void main(String[] args) throws Exception {
        int port = new LocalPkiServer().start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("LocalPkiServer on http://127.0.0.1:" + port + "/tsa serving " + args[3]);
    }
}
