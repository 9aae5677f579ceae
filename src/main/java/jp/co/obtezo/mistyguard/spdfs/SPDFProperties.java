/*
 * Reads a properties file line by line in a chosen character set, which defaults to the platform
 * file.encoding, and stores each key and value through setProperty. Blank lines and lines starting
 * with '#' are skipped.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * SPDFProperties クラス
 * 
 * プロパティファイルを読み込むクラス
 * 
 * 
 */
public class SPDFProperties extends Properties {
	
	/** 文字セット名 */
	protected String charsetName = System.getProperty("file.encoding");
	
	/**
	 * デフォルトの文字セットでインスタンスを生成する.
	 */
	public SPDFProperties() {
	}
	
	/**
	 * 文字セットを指定してインスタンスを生成する.
	 * 
	 * @param charset 文字セット名
	 */
	public SPDFProperties(String charset) {
		this.charsetName = charset;
	}
	
	/**
	 * ファイルを読込にする.
	 * 
	 * @param propFileName	プロパティファイル名
	 * @throws Exception
	 */
	public void load(String propFileName) throws Exception {
		
		FileInputStream oFileInputStream 
			= new FileInputStream(propFileName);
		
		try {
		InputStreamReader oInputStreamReader 
			= new InputStreamReader(oFileInputStream, this.charsetName);
		
		BufferedReader oBufferedReader 
			= new BufferedReader(oInputStreamReader);
		
		String sBuf = null;
		
		while (true) {
			
			sBuf = oBufferedReader.readLine();
			
			//バッファからデータを読み込みできなかったら抜ける
			if (sBuf == null)
				break;
			
			sBuf = sBuf.trim();
			
			//データが""または先頭文字が#ならば（「#」はコメント文字）読み飛ばす
			if (sBuf.length() == 0 || sBuf.charAt(0) == '#')
				continue;
			
			//プロパティを追加する
			StringTokenizer oStringTokenizer = new StringTokenizer(sBuf, "=#");
			
			if(!oStringTokenizer.hasMoreTokens()) continue;
			
			// Splitting on '=' and '#' keeps only the first two tokens, untrimmed: "a=b=c" gives
			// a→b, "a=b#x" gives a→b, "a = b" gives "a "→" b", and "=x" gives x→"".
			String sKey = oStringTokenizer.nextToken();
			
			String sVal;
			// A key alone, as in "key" or "key=", stores an empty value.
			if(!oStringTokenizer.hasMoreTokens())
				sVal = "";
			else
				sVal = oStringTokenizer.nextToken();
			
			// A key repeated later in the file overwrites the earlier value.
			this.setProperty(sKey, sVal);
			
		}
		
		oBufferedReader.close();
		} finally {
			// Closing here runs even when decoding or reading fails.
			oFileInputStream.close();
		}
	}

}
