/*
 * Classifies a GeneralCert into an integer type by testing it against rules read from the
 * CertIdRule resource bundle for locale ja_JP, and maps a type back to a display name. A rule is a
 * comma-separated string whose first token is the type id and whose other tokens are Key:argument
 * conditions. certToId returns the id of the first rule whose conditions all hold, or 0 if none
 * do.
 */
package jp.co.obtezo.lgpki;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

class CertEstimator {
	private static Locale locale = new Locale("ja", "jp");
	private static String certIdProps = "CertIdRule";
	
	public static int certToId(GeneralCert cert)
							throws	LgpkiException {
		int	result	= 0;
		
		ResourceBundle bundle = getBundleCertIdRule();
		
		int ruleCount = Integer.valueOf(bundle.getString("RuleMax")).intValue();
		
		// Tries Rule1 up to Rule(RuleMax-1): with RuleMax=4, Rule1 to Rule3 are checked, and a
		// missing RuleN key is skipped silently.
		for(int ruleId = 1; ruleId < ruleCount; ruleId++) {
			try {
				String rule = bundle.getString("Rule"+Integer.toString(ruleId));
				
				if(true == isRuleMatch(cert, rule)) {
					StringTokenizer st = new StringTokenizer(rule, ",");
					result = Integer.valueOf(st.nextToken()).intValue();
					return result;
				}
			} catch(LgpkiException e) {
				throw e;
			} catch(MissingResourceException ex) {
			} catch(Exception ex) {
				MethodInfo runningMethod = new MethodInfo(MethodInfo.CURRENT());
				ErrorLog.outerError(ErrorCode.E_LGPKI_INTERNAL, "an Error Occured while Matching Rule"+Integer.toString(ruleId)+".", new MethodInfo(ex, runningMethod.getMethodName()).getMethodNameWithOptionalInfo());
			}
		}
		
		return result;
	}

	public static String idToString(int certType) 
								throws LgpkiException {
		String	result	= null;
		
		ResourceBundle bundle = getBundleCertIdRule();
		
		try {
			result = bundle.getString("Name"+Integer.toString(certType));
		} catch(MissingResourceException ex) {
			// Types without a NameN entry get a generated label: for example, 7 becomes CertType7.
			result = "CertType"+Integer.toString(certType);
		}
		
		return result;
	}
	
	private static boolean isRuleMatch(GeneralCert cert, String rule) throws LgpkiException {
		try {
			StringTokenizer st = new StringTokenizer(rule, ",");
			// Skips the leading type id, so a rule with no conditions after it matches every
			// certificate.
			st.nextToken();
			
			while(st.hasMoreElements()) {
				StringTokenizer rules = new StringTokenizer(st.nextToken(), ":");
				String ruleKey = rules.nextToken();
				String ruleArg = rules.nextToken();
				
				if(ruleKey.equalsIgnoreCase("IssuerDnContains")) {
					if(-1 == cert.getIssuer().indexOf(ruleArg)) {
						return false;
					}
				} else if(ruleKey.equalsIgnoreCase("SubjectDnContains")) {
					if(-1 == cert.getDn().indexOf(ruleArg)) {
						return false;
					}
				} else {
					// Logged with the success code, which ErrorLog.outerError only writes out
					// without throwing, so an unknown key just makes this rule fail.
					ErrorLog.outerError(ErrorCode.E_LGPKI_SUCCESS, "[WARNING] Unknown Rule ["+ruleKey+"] Detected. isRuleMatch() returns false.", new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
					return false;
				}
			}
		} catch(LgpkiException ex) {
			throw ex;
		} catch(Exception ex) {
			MethodInfo runningMethod = new MethodInfo(MethodInfo.CURRENT());
			ErrorLog.outerError(ErrorCode.E_LGPKI_SUCCESS, "[WARNING] an Error Occured while "+runningMethod.getMethodNameWithParenthesis()+", so this Rule doesn't matched.", new MethodInfo(ex, runningMethod.getFullMethodName()).getMethodNameWithOptionalInfo());
			return false;
		}
		return true;
	}
	
	private static ResourceBundle getBundleCertIdRule() throws LgpkiException {
		ResourceBundle bundle = null;
		
		try {
			bundle = ResourceBundle.getBundle(certIdProps, locale);
		} catch(MissingResourceException e) {
			// Both branches call outerError with non-success codes, which always throws, so this
			// method never returns null.
			ErrorLog.outerError(ErrorCode.E_LGPKI_INVALID_ENVIRONMENT, "CertIdRule.properties may be missing.", new MethodInfo(MethodInfo.CURRENT()).getMethodNameWithOptionalInfo());
		} catch(Exception e) {
			MethodInfo lastMethod = new MethodInfo(MethodInfo.CURRENT());
			ErrorLog.outerError(ErrorCode.E_LGPKI_INTERNAL, "Unexpected Error Occured.", new MethodInfo(e, lastMethod.getMethodName()).getMethodNameWithOptionalInfo());
		}
		
		return bundle;
	}
}
