/*
 * Registers a provider named MistyProvider that maps three services, RSA signatures, the MKS
 * keystore type and the X.509 certificate factory, to classes in this package by name. The JCA
 * instantiates those classes reflectively on lookup.
 */
package jp.co.obtezo.xml.provider;

import java.security.Provider;

public final class MistyProvider extends Provider {
    public MistyProvider() {
	super("MistyProvider",1.0,
	      "MistyProvider 1.0 provides a connector for Misty library on Windows");
	put("Signature.RSA","jp.co.obtezo.xml.provider.MistySignature");
	put("KeyStore.MKS","jp.co.obtezo.xml.provider.MistyKeyStore");
        put("CertificateFactory.X.509","jp.co.obtezo.xml.provider.MistyCertificateFactory");
    }
};
