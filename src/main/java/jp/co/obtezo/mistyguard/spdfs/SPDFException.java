package jp.co.obtezo.mistyguard.spdfs;

/**
 * SPDFライブラリ内部例外
 * 
 * 
 */
public class SPDFException extends Exception{
	private SPDFStatus[] m_stat = null;
	/**
	 * SPDFExceptionのインスタンスを生成する.
	 * 
	 */
	public SPDFException(){
	}
	
	/**
	 * SPDFExceptionのインスタンスを生成する.
	 * 
	 * @param msg エラーメッセージ
	 */
	public SPDFException(String msg){
		super(msg);
	}
	
	/**
	 * SPDFExceptionのインスタンスを生成する.
	 * 
	 * @param stat ステータス情報
	 */
	public SPDFException(SPDFStatus[] stat){
		m_stat = stat;
	}
	
	/**
	 * SPDFExceptionのインスタンスを生成する.
	 * 
	 * @param stat ステータス情報
	 * @param msg エラーメッセージ
	 */
	public SPDFException(SPDFStatus[] stat, String msg){
		super(msg);
		m_stat = stat;
	}
	

	/**
	 * 
	 * @return ステータス情報
	 */
	public SPDFStatus[] getStatus(){
		return m_stat;
	}
}
