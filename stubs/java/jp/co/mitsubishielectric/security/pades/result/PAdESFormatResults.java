// Stand-in for the outside PAdES library: the forms of a PDF's signatures (callers use size() and get(int)).
package jp.co.mitsubishielectric.security.pades.result;

import java.util.ArrayList;

public class PAdESFormatResults extends ArrayList<PAdESFormatResult> {
	private static final long serialVersionUID = 1L;
}
