// Stand-in for the outside CAdES library: the settings of the ES-T generator (certificate folders, TSAs).
package jp.co.mitsubishielectric.security.cades.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.mitsubishielectric.security.cades.CAdESParameterException;

public class CAdESConfiguration {
	/** Folders read by the generator (getters below). */
	private final List<String> esCertStores = new ArrayList<>(), tsaCertStores = new ArrayList<>(), trustAnchors = new ArrayList<>();
	private final List<CAdESJapanNetTSAConfiguration> tsas = new ArrayList<>();

	public void addESCertStoreFolder(String folder) throws CAdESParameterException {
		esCertStores.add(folder(folder));
	}

	public void addTSACertStoreFolder(String folder) throws CAdESParameterException {
		tsaCertStores.add(folder(folder));
	}

	public void addTrustAnchorFolder(String folder) throws CAdESParameterException {
		trustAnchors.add(folder(folder));
	}

	/** 1 = DER, the only format made. */
	public void setSignedDataFormat(int format) throws CAdESParameterException {
		if (format != 1) {
			throw new CAdESParameterException("unsupported signed data format: " + format);
		}
	}

	public void addTSAConfiguration(CAdESJapanNetTSAConfiguration conf) {
		tsas.add(conf);
	}

	private static String folder(String folder) throws CAdESParameterException {
		if (!new File(folder).isDirectory()) {
			throw new CAdESParameterException("not a folder: " + folder);
		}
		return folder;
	}

	public List<String> getCertStoreFolders() {
		List<String> all = new ArrayList<>(esCertStores);
		all.addAll(tsaCertStores);
		return all;
	}

	public List<String> getTrustAnchorFolders() {
		return trustAnchors;
	}

	public List<CAdESJapanNetTSAConfiguration> getTSAConfigurations() {
		return tsas;
	}
}
