// Stand-in for the outside CAdES library (placeholder until issue 6).
package jp.co.mitsubishielectric.security.cades;

public class CAdESException extends Exception {
	private static final long serialVersionUID = 1L;
}
