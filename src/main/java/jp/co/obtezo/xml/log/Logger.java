/*
 * Wraps java.util.logging so that every logger handed out here shares one set of console and file
 * handlers. Those handlers are built from properties loaded by readConfiguration. getLogger first
 * calls init, which builds the handlers once, then returns a cached logger per name or creates
 * one. A new logger gets the .level settings of its parent package prefixes and the shared
 * handlers. The typed getters read the same static properties and fall back to a default when a
 * value is absent or unparsable. readConfiguration must run before the first getLogger or init,
 * since handlers are never rebuilt.
 */
package jp.co.obtezo.xml.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import jp.co.obtezo.xml.security.Init;

/**
 * ロギング機能を提供するクラス
 */
public class Logger extends java.util.logging.Logger implements Serializable {

	/** ロガー保持用テーブル */
	private static Hashtable<String, Logger> _table=new Hashtable<String, Logger>();

	/** プロパティ */
	private static Properties _props=new Properties();

	/**
	 * Set on the first init so the handler array is built at most once; later property loads do
	 * not rebuild it.
	 */
	private static boolean alreadyInitialized=false;

	/**
	 * Holds one slot per handlers entry; a slot stays null when its name is unrecognised or
	 * construction threw, and getLogger skips such slots.
	 */
	private static Handler[] h=null;

	/**
	 * コンストラクタ
	 * @param name ロガー名
	 * @param resourceBundleName リソースバンドル名
	 */
	protected Logger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}

	/**
	 * ロギングの初期化処理を行います。
	 * 初回呼び出し時のみ、プロパティの handlers に指定されたハンドラを生成します。
	 */
	public static synchronized void init() {
		// Runs on every call, before the once-only check.
		Init.init();
		if(alreadyInitialized==true) {
			return;
		}
		alreadyInitialized=true;
		//log.propertiesの読み込み＆ロギング初期化処理
		String [] hands=getStringProperty("handlers", "").split(",");
		h=new Handler[hands.length];
		for (int i=0; i<hands.length; i++) {
			try {
				String hname=hands[i].trim();
				if (hname.compareTo("java.util.logging.ConsoleHandler")==0) {
					Level level = getLevelProperty(hname+".level", Level.INFO);
					Formatter f = getFormatterProperty(hname+".formatter", new SimpleFormatter());
					h[i]=new ConsoleHandler();
					h[i].setLevel(level);
					h[i].setFormatter(f);
				}
				else if (hname.compareTo("java.util.logging.FileHandler")==0) {
					String pattern=getStringProperty(hname+".pattern", "%h/java%u.log");
					int limit=getIntProperty(hname+".limit", 1000000);
					int count=getIntProperty(hname+".count", 1);
					boolean append = getBooleanProperty(hname+".append", false);
					Level level = getLevelProperty(hname+".level", Level.INFO);
					Formatter f = getFormatterProperty(hname+".formatter", new SimpleFormatter());
					h[i]=new FileHandler(pattern,limit,count,append);
					h[i].setLevel(level);
					h[i].setFormatter(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Logger getLogger(String name) {
		init();
		Logger logger=_table.get(name);

		if(logger == null) {
			//登録されていなければセットする
			logger=new Logger(name, null);
			logger.setUseParentHandlers(true);

			// 親パッケージ名ごとの .level 設定を順に適用する
			for (int ix=1, ix2; (ix2=name.indexOf(".", ix)) > 0; ix=ix2+1) {
				String key = name.substring(0, ix2);

				Level level = getLevelProperty(key+".level", null);
				if (level != null) {
					logger.setLevel(level);
				}
			}
			// The same handler objects are added to every logger.
			for (int i=0; i<h.length; i++) {
				if (h[i] != null) {
					logger.addHandler(h[i]);
				}
			}
			// put to Hash table
			_table.put(name, logger);
		}
		return logger;
	}

	/**
	 * プロパティ(log.properties)の読み込み
	 *
	 * @param ins InputStream
	 *                  プロパティデータを読み込むための入力ストリーム。
	 * @throws IOException
	 *                  複写または読み込み中にI/Oエラーが発生した場合。
	 * @throws SecurityException
	 *                  ロガーを制御する許可がない場合。
	 */
	public static void readConfiguration(InputStream ins) throws IOException, SecurityException {
		_props.load(ins);
	}

	// ログ制御プロパティ取得

	/**
	 * プロパティ取得
	 *
	 * @param name キー名
	 * @return String 値
	 */
	static String getProperty(String name) {
		return _props.getProperty(name);
	}

	/**
	 * String値プロパティ取得
	 *
	 * @param name キー名
	 * @param defaultValue デフォルト値
	 * @return String 値
	 */
	static String getStringProperty(String name, String defaultValue) {
		String val = getProperty(name);
		if (val == null) {
			return defaultValue;
		}
		return val.trim();
	}

	/**
	 * int値プロパティ取得
	 *
	 * @param name キー名
	 * @param defaultValue デフォルト値
	 * @return int 値
	 */
	static int getIntProperty(String name, int defaultValue) {
		String val = getProperty(name);
		if (val == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(val.trim());
		}
		catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * boolean値プロパティ取得
	 *
	 * @param name キー名
	 * @param defaultValue デフォルト値
	 * @return boolean 値
	 */
	static boolean getBooleanProperty(String name, boolean defaultValue) {
		String val = getProperty(name);
		if (val == null) {
			return defaultValue;
		}
		// The value is lower-cased but not trimmed: "TRUE" and "1" give true, while "yes" or "true
		// " give the default.
		val = val.toLowerCase();
		if (val.equals("true") || val.equals("1")) {
			return true;
		}
		else if (val.equals("false") || val.equals("0")) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * Level 値プロパティ取得
	 *
	 * @param name キー名
	 * @param defaultValue デフォルト値
	 * @return Level[log level] 値
	 */
	static Level getLevelProperty(String name, Level defaultValue) {
		String val = getProperty(name);
		if (val == null) {
			return defaultValue;
		}
		try {
			return Level.parse(val.trim());
		}
		catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Formatter 値プロパティ取得
	 *
	 * @param name キー名
	 * @param defaultValue デフォルト値
	 * @return Formatter 値
	 */
	static Formatter getFormatterProperty(String name, Formatter defaultValue) {
		String val = getProperty(name);
		try {
			if (val == null) {
				return defaultValue;
			}
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Class formatterClass = ClassLoader.getSystemClassLoader().loadClass(val);
			return (Formatter) formatterClass.newInstance();
		}
		catch (Exception ex) {
		}
		return defaultValue;
	}
}
