// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

/** Marker for encode(...): the stand-in always writes DER. */
public class ASN1BEREncoder {
}
