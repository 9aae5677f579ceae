// Stand-in for the outside ASN.1 toolkit (typed DER builder), on BouncyCastle.
package jp.co.mitsubishielectric.security.toolkit.asn1;

public class ASN1BERDecoder {
}
