// Makes an enveloped, an enveloping and a detached XML signature with a PKCS#12 key, verifies each and prints the signer.
// java -cp target/spdfs.jar -Djava.library.path=target/native examples/XmlSignatureExample.java pki/xml/signer.p12 secret conf/sample.xml
import java.io.*;
import java.security.cert.*;
import jp.co.obtezo.xml.provider.DeviceInfoPKCS12;
import jp.co.obtezo.xml.util.*;

public class XmlSignatureExample {
	public static void main(String[] args) throws Exception {
		char[] pw = args[1].toCharArray();
		String[] kinds = { "enveloped", "enveloping", "detached" };
		for (String kind : kinds) {
			String out = "target/" + kind + ".xml";
			XMLSigner signer = new XMLSigner();
			if (kind.equals("enveloped")) {
				signer.initSign(new DeviceInfoPKCS12(args[0]), pw, args[2]);   // the signature goes into this document
				signer.update("", false);
			} else {
				signer.initSign(new DeviceInfoPKCS12(args[0]), pw);
				if (kind.equals("enveloping")) {
					signer.update(new FileInputStream(args[2]), "buyer");      // the element with Id="buyer" into ds:Object
				} else {
					signer.update(new File(args[2]).toURI().toString(), false); // a reference to the file
				}
			}
			try (OutputStream os = new FileOutputStream(out)) {
				signer.sign("signer", pw, XMLSigner.ATTACH_X509, os, "UTF-8");
			}
			signer.destroy();
			System.out.println(kind + ": " + out + " verifies: " + new XMLVerifier().verify(out));
		}
		byte[] der = XMLVerifier.getCertificate("target/enveloped.xml", 0);
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		System.out.println("signer: " + cert.getSubjectX500Principal());
	}
}
