/*
 * Base class whose first construction creates the environment settings and the log writer, kept in
 * static fields that every subclass instance shares.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * スーパークラス.
 * 
 *
 */
public class SPDFSObject{
	
	//共通のログ出力Objectの定義
	
	/** 出力改行コード */
	public String separator = "\n";

	/** ログ出力処理オブジェクト */
	protected static SPDFLogWriter log = null;
	/** 環境設定ファイルオブジェクト */
	protected static SPDFEnvInfo envInfo = null;
	
	
	/**
	 * ログ出力処理オブジェクトを初期化し生成する.
	 *  
	 */
	public SPDFSObject(){
		if(this.envInfo == null){
			this.envInfo = new SPDFEnvInfo();
		}
		
		if(this.log == null){
			this.log = new SPDFLogWriter();
			// The writer takes its settings from envInfo, so envInfo is created first; console
			// output is off.
			this.log.setLogFile(envInfo.getLogLevel(), envInfo.getLogFileName(), envInfo.getLogMaxFileSize(), envInfo.getLogMaxBackupIndex(), false);
		}
		
	}

}
