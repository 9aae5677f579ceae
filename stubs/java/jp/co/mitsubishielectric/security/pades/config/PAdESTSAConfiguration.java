// Stand-in for the outside PAdES library: the settings of one time-stamp authority (base type).
package jp.co.mitsubishielectric.security.pades.config;

import jp.co.mitsubishielectric.security.cades.config.CAdESJapanNetTSAConfiguration;

/** The PAdES TSA settings are those of the CAdES stand-in (its setters fill the shared TSA client settings). */
public class PAdESTSAConfiguration extends CAdESJapanNetTSAConfiguration {
}
