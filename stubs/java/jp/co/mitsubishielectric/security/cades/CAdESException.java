// Stand-in for the outside CAdES library: its checked exception.
package jp.co.mitsubishielectric.security.cades;

public class CAdESException extends Exception {
	private static final long serialVersionUID = 1L;

	public CAdESException(String message) {
		super(message);
	}
}
