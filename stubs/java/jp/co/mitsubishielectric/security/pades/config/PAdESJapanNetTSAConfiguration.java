// Stand-in for the outside PAdES library: the settings of one RFC 3161 time-stamp authority.
package jp.co.mitsubishielectric.security.pades.config;

public class PAdESJapanNetTSAConfiguration extends PAdESTSAConfiguration {
}
