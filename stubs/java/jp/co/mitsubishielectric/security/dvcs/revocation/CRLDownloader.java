// Stand-in for the outside CRL downloader (dvcs.revocation toolkit): HTTP(S) download with java.net, checked as a CRL.
package jp.co.mitsubishielectric.security.dvcs.revocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CRLDownloader {
  private int timeOut;
  private String proxyHost;
  private int proxyPort;
  private PasswordAuthentication proxyAuth;
  private String keyStore;
  private String keyStorePassword;
  private String storeDirectory;

  public void setTimeOut(int timeOut) throws CRLDownloadException {
    this.timeOut = timeOut;
  }

  public void setProxyHost(String proxyHost) throws CRLDownloadException {
    this.proxyHost = proxyHost;
  }

  public void setProxyPort(int proxyPort) throws CRLDownloadException {
    this.proxyPort = proxyPort;
  }

  public void setProxyAuth(String user, String password, String domain) throws CRLDownloadException {
    this.proxyAuth = new PasswordAuthentication(domain + "\\" + user, password.toCharArray());
  }

  public void setKeyStore(String keyStore) throws CRLDownloadException {
    this.keyStore = keyStore;
  }

  public void setKeyStorePassword(String keyStorePassword) throws CRLDownloadException {
    this.keyStorePassword = keyStorePassword;
  }

  public void setCRLStoreDirectory(String storeDirectory) throws CRLDownloadException {
    this.storeDirectory = storeDirectory;
  }

  /** Downloads uri, checks the body is a CRL and saves it as storeDirectory/(last path segment). */
  public void getCRL(String uri) throws CRLDownloadException {
    try {
      URL url = new URL(uri);
      Proxy proxy = proxyHost != null && proxyPort != 0
          ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)) : Proxy.NO_PROXY;
      HttpURLConnection con = (HttpURLConnection) url.openConnection(proxy);
      con.setConnectTimeout(timeOut);
      con.setReadTimeout(timeOut);
      if (proxyAuth != null) {
        con.setAuthenticator(new Authenticator() {
          protected PasswordAuthentication getPasswordAuthentication() {
            return proxyAuth;
          }
        });
      }
      if (con instanceof HttpsURLConnection && keyStore != null) {
        char[] pw = keyStorePassword == null ? null : keyStorePassword.toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(keyStore), pw), pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ((HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());
      }
      int status = con.getResponseCode();
      if (status != 200) {
        throw new CRLDownloadException("HTTP status " + status + ": " + uri, status);
      }
      byte[] body;
      try (InputStream in = con.getInputStream()) {
        body = in.readAllBytes();
      }
      CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(body));
      String path = url.getPath();
      Path file = Path.of(storeDirectory, path.substring(path.lastIndexOf('/') + 1));
      Path tmp = Path.of(file + ".part");
      try {
        Files.write(tmp, body);
        Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
      } finally {
        Files.deleteIfExists(tmp);
      }
    } catch (CRLDownloadException e) {
      throw e;
    } catch (Exception e) {
      throw new CRLDownloadException(e.toString(), -1);
    }
  }
}
