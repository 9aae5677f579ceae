// Stand-in for the outside CAdES library: the exception for a bad setting or index.
package jp.co.mitsubishielectric.security.cades;

public class CAdESParameterException extends CAdESException {
	private static final long serialVersionUID = 1L;

	public CAdESParameterException(String message) {
		super(message);
	}
}
