package jp.co.obtezo.mistyguard.spdfs;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * ログ出力を行う機能を提供する.
 * 
 * 
 */
public class SPDFLogWriter {
	
	/** アカウンティングログを出力することを指定する取得レベル(0) */
	public final static int ACCESS = 0;
	/** エラー情報を出力するログレベル(1) */
	public final static int ERROR= 1;
	/** 警告情報を出力するログレベル(2) */
	public final static int WARNING = 2;
	/** 参考情報を出力するログレベル(3) */
	public final static int LEVEL3 = 3;
	/** 参考情報を出力するログレベル(4) */
	public final static int LEVEL4 = 4;
	/** 参考情報を出力するログレベル(5) */
	public final static int LEVEL5 = 5;
	/** 詳細情報を出力するログレベル(6) */
	public final static int LEVEL6 = 6;
	/** 詳細情報を出力するログレベル(7) */
	public final static int LEVEL7 = 7;
	/** 詳細情報を出力するログレベル(8) */
	public final static int LEVEL8 = 8;
	/** 詳細情報を出力するログレベル(9) */
	public final static int LEVEL9 = 9;

	/** カンマの文字列定数(",") */
	protected static final String COMMA_STR = ",";

	/** ログレベル */
	protected int outLogLevel = 0;
	/** ログファイル名 */
	protected String logFileName = null;
	/** 標準出力出力するか否か */
	protected boolean standartOutBoolean = false;
	/** 時間フォーマット形式 出力クラス共用 */
	protected static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

	/** 最大ファイルサイズ 初期値 1Mbyte:1048576byte */
	protected long maxFileSize = 1048576;
	/** 最大ファイル数 初期値 1個 */
	protected int maxBackupIndex = 1;

	// 最大文字列サイズ。初期値は256バイト
	protected int maxStringSize = 256;


	/**
	 * ログファイルの情報を設定する
	 * 	@param inputOutLogLevel 出力ログレベル
	 * 	@param inputLogFileName ログファイル名
	 * 	@param inputStandardOut 標準出力へ出力の場合はtrue
	 */
	public void setLogFile(int inputOutLogLevel, String inputLogFileName, boolean inputStandardOut){
		this.outLogLevel = inputOutLogLevel;
		this.logFileName = inputLogFileName;
		this.standartOutBoolean = inputStandardOut;
	}

	/**
	 * ログファイルの情報を設定する
	 * 	@param inputOutLogLevel 出力ログレベル
	 * 	@param inputLogFileName ログファイル名
	 * 	@param fileSize 最大ログファイルサイズ
	 * 	@param backupIndex 最大ログファイル数
	 * 	@param inputStandardOut 標準出力へ出力の場合はtrue
	 */
	public void setLogFile(int inputOutLogLevel, String inputLogFileName, String fileSize, int backupIndex, boolean inputStandardOut) {
		this.outLogLevel = inputOutLogLevel;
		this.logFileName = inputLogFileName;
		this.standartOutBoolean = inputStandardOut;

		this.maxFileSize = toFileSize(fileSize, this.maxFileSize);	// サイズは数字とオプションの文字列から取得
		this.maxBackupIndex = backupIndex;
	}


	/**
	 * ログを出力する.
	 * 
	 * 指定したログ出力レベルが、このインスタンスに設定されているログ出力レベル以下の場合だけ、 
	 * ログを出力する。 ログはログファイルのみに出力するか、ログファイルと標準出力に出力する。 
	 * 	@param inputLogLevel 出力ログレベル　
	 *  @param inputLogOutMessage 出力ログメッセージ
	 *  @param inputCallObject 呼元クラスオブジェクト
	 */
	public synchronized void outLog(int inputLogLevel, String inputLogOutMessage, Object inputCallObject){
		String lastClassName    = null;
		String logLevel         = "(null)";
		String logOutMessage    = "(null)";

		StringBuffer outMessage       = null;
		PrintWriter writer = null;

		try {
			// 指定したログレベルが現在のログレベル以下なら出力
			if(inputLogLevel <= this.outLogLevel){
				// ログ出力メッセージの編集
				// メッセージは最大 maxStringSize 文字までに制限
				if(inputLogOutMessage != null) logOutMessage = inputLogOutMessage;

				if(inputLogLevel >= 0){
					logLevel = "Lv" + Integer.toString( inputLogLevel );
				}

				//ログファイルサイズチェック　ロールオーバーかどうかをチェックする
				File logFile = new File(this.logFileName);
				long nowSize = logFile.length();
				if( nowSize >=  maxFileSize) rollOver();

				logOutMessage = checkStringLength(logOutMessage, maxStringSize);

				//ログのクラス名とメソッド名の取得
				Throwable t = new Throwable();
				StackTraceElement element = t.getStackTrace()[1];
				String className     = element.getClassName();
				StringTokenizer tokenizer = new StringTokenizer(className , ".");
				    while(tokenizer.hasMoreTokens()){
				     lastClassName = tokenizer.nextToken();
				    }
				String lastMethodName = element.getMethodName();
				String lineNumber = String.valueOf(element.getLineNumber());

				Date now = new Date();

				// ログ出力メッセージの編集
				synchronized (dateFormatter) {
					outMessage = new StringBuffer(dateFormatter.format(now));
				}
				outMessage.append(COMMA_STR).append(logLevel);

				outMessage.append(COMMA_STR);
				outMessage.append(lastClassName);
				outMessage.append("[").append(lastMethodName).append("]");
				outMessage.append("(").append(lineNumber).append(")");
				outMessage.append(COMMA_STR).append(logOutMessage);

				// スレッドID追加
				outMessage.append(" >> TID=").append(Thread.currentThread().getId());

				// ログ出力
				writer = new PrintWriter(new FileWriter(logFileName, true));
				writer.println(outMessage);

				if(standartOutBoolean == true){
					// 標準出力
					System.out.println(outMessage);
				}
			}

		} catch(Exception e){
			// 例外は無視(log出力なし)
		} finally {
			// 例外が起きようが何しようが最後に必ず閉めておく
			if (writer != null){
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * ログを出力する.
	 * 
	 * 指定したログ出力レベルで、指定されたスロウアブルの内容をログ出力する。
	 * 	@param inputLogLevel 出力ログレベル　
	 *  @param tr 例外クラスオブジェクト　
	 */
	public synchronized void outStackTraceLog(int inputLogLevel, Throwable tr){
		this.outLog(inputLogLevel, tr.toString(), this);
		StackTraceElement[] elements = tr.getStackTrace();
	    for (int i = 0; i < elements.length; i++) {
	    	this.outLog(inputLogLevel, elements[i].toString(), this);
		}
	}

	/**
	 * ログファイルのロールオーバーを行う<br>
	 * ファイル名 abc.log とした場合
	 * abc.log(最新)を abc.log.1 等に変更する
	 * <p> ex abc.log ⇒ abc.log.1 ⇒ abc.log.2(古い)
	 */
	protected void rollOver(){
		if( this.maxBackupIndex > 0 ){
			//概要：ファイル名の最後にログの連番を付加する
			//      ＜例＞　abc.log　⇒　●.log.1　⇒　●.log.2（古い）

			//最大バックアップ数　最後のファイルを使用
			File file = new File(this.logFileName + '.' + this.maxBackupIndex);
			if ( file.exists() ) file.delete();

			//1番最新以外のファイルを変更
			for(int i = this.maxBackupIndex - 1; i >= 1; i--) {
				file = new File(this.logFileName + "." + i);
				if ( file.exists() ) {
					//古いファイル名の+1
					File target = new File(this.logFileName + '.' + (i + 1));
					file.renameTo(target);
				}
			}

			//1番最新のログファイルを変更
			File target = new File(this.logFileName + "." + 1);
			file = new File(this.logFileName);
			file.renameTo(target);

		}
	}


	/**
	 * ファイルサイズの文字列形態からファイルバイトに変換する
	 * 文字列に KB,MB,GB の文字列を記述する
	 * 入力文字列例) "100KB"
	 * @param value 値
	 * @param dEfault デフォルト値
	 * @return 数字
	 */
	protected long toFileSize(String value, long dEfault) {
		if( value == null ) return dEfault;

		String s = value.trim().toUpperCase();

		long multiplier = 1;
		int index;

		if ((index = s.indexOf("KB")) != -1) {
			multiplier = 1024;
			s = s.substring(0, index);
		} else if ((index = s.indexOf("MB")) != -1) {
			multiplier = 1024 * 1024;
			s = s.substring(0, index);
		} else if ((index = s.indexOf("GB")) != -1) {
			multiplier = 1024 * 1024 * 1024;
			s = s.substring(0, index);
		}

		if( s != null ) {
			try {
				return Long.valueOf(s.trim()).longValue() * multiplier;
			} catch(NumberFormatException e) {
				// 数値でない場合はデフォルト値を返す
			}
		}
		return dEfault;
	}

	/**
	 * バイト数のチェック
	 * @param value 値
	 * @param length 長さ
	 * @return 制限後の文字列
	 */
	protected String checkStringLength(String value, int length) {
		if( value == null ) return value;

		if( value.getBytes().length > length ) {
			value = value.substring(0, Math.min(length, value.length()));
		}
		return value;
	}

}
