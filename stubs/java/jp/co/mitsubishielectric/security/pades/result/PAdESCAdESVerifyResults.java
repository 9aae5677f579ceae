// Stand-in for the outside PAdES library: a list of results (callers use size() and get(int)).
package jp.co.mitsubishielectric.security.pades.result;

import java.util.ArrayList;

public class PAdESCAdESVerifyResults extends ArrayList<PAdESCAdESVerifyResult> {
	private static final long serialVersionUID = 1L;
}
