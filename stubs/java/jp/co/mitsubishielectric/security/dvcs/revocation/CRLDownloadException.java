// Stand-in for the outside CRL downloader's exception (dvcs.revocation toolkit).
package jp.co.mitsubishielectric.security.dvcs.revocation;

public class CRLDownloadException extends Exception {
  private final int errCode;

  /** @param errCode the HTTP status, or -1 where there is none */
  public CRLDownloadException(String message, int errCode) {
    super(message);
    this.errCode = errCode;
  }

  public int getErrCode() {
    return errCode;
  }
}
