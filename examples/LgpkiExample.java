// Signs a file with a PKCS#12 store, verifies it, writes the original back and prints the signer's certificate.
// java -cp target/spdfs.jar -Djava.library.path=target/native examples/LgpkiExample.java pki/lgpki/user.p12 p12pass conf/seal.txt
import jp.co.obtezo.lgpki.*;

public class LgpkiExample {
	public static void main(String[] args) throws Exception {
		Pkilib lib = new Pkilib();
		lib.init();
		String signed = "target/" + java.nio.file.Path.of(args[2]).getFileName() + ".p7";
		String original = signed + ".out";
		new LgpkiTypicalSigner().doSign(new LgpkiStoreInfo(LgpkiStoreInfo.STORETYPE_P12, args[0], "", args[1]), args[2], signed);
		LgpkiTypicalVerifier verifier = new LgpkiTypicalVerifier();
		verifier.doVerify(signed, original);
		GeneralCert signer = verifier.getSignerCert();
		System.out.println("signed:   " + signed + "\noriginal: " + original);
		System.out.println("signer:   " + signer.getDn() + "\nserial:   " + signer.getSerial());
		System.out.println("validity: " + signer.getValidityBefore() + " - " + signer.getValidityAfter());
		System.out.println("type:     " + signer.getCertTypeId() + " " + signer.getCertTypeString());
	}
}
