// Stand-in for the outside PAdES library: a list of results (callers use size() and get(int)).
package jp.co.mitsubishielectric.security.pades.result;

import java.util.ArrayList;

public class PAdESDTSVerifyResults extends ArrayList<PAdESDTSVerifyResult> {
	private static final long serialVersionUID = 1L;
}
