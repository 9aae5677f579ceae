/*
 * Splits a byte range into tokens separated by any byte of a separator set, by default LF, CR and
 * space. search() looks one token ahead and stores its bounds in nspos/nepos, and nextToken()
 * copies that token out and searches again at once. flag records whether a lookahead token exists,
 * so callers loop on hasToken() before each nextToken().
 */
package jp.co.obtezo.mistyguard.pdf.util;

/**
 * バイト列をトークンに分割して返す
 *
 */
public class ByteArrayTokenizer {

	/** 区切り文字列 */
	private byte[] separater;
	/** 対象データ */
	private byte[] data;
	/** 現在取得済みの次トークン開始位置 */
	private int nspos = 0;
	/** 現在取得済みの次トークン終了位置 */
	private int nepos = 0;
	/** 現在返却中のトークン開始位置 */
	private int cspos = 0;
	/** 現在返却中のトークン終了位置 */
	private int cepos = 0;
	/** 終端位置 */
	private int epos = 0;
	/** 有効フラグ */
	private boolean flag = true;
	/** デフォルト区切り文字定数 */
	private byte[] DEF_SEPARATER = {(byte)'\n', (byte)'\r', (byte)' '};

	/**
	 * コンストラクタ
	 * @param data				対象バイト列データ
	 * @param spos				検索開始位置
	 * @param epos				検索終了位置
	 * @param separater			区切り文字列(バイト列)
	 */
	public ByteArrayTokenizer(byte[] data, int spos, int epos, byte[] separater){
		initialize(data, spos, epos, separater);
	}

	/**
	 * コンストラクタ
	 * @param data				対象バイト列データ
	 * @param separater			区切り文字列(バイト列)
	 */
	public ByteArrayTokenizer(byte[] data, byte[] separater){
		initialize(data, 0, data.length, separater);
	}

	/**
	 * コンストラクタ
	 * @param data				対象バイト列データ
	 * @param spos				検索開始位置
	 * @param epos				検索終了位置
	 */
	public ByteArrayTokenizer(byte[] data, int spos, int epos){
		initialize(data, spos, epos, DEF_SEPARATER);
	}

	/**
	 * コンストラクタ
	 * @param data				対象バイト列データ
	 */
	public ByteArrayTokenizer(byte[] data){
		initialize(data, 0, data.length, DEF_SEPARATER);
	}

	/**
	 * 初期化
	 * @param data				対象バイト列データ
	 * @param spos				検索開始位置
	 * @param epos				検索終了位置
	 * @param separater			区切り文字列(バイト列)
	 */
	private void initialize(byte[] data, int spos, int epos, byte[] separater){
		this.separater = separater;
		this.data = data;
		// 初期化
		nepos=spos;
		// The lookahead resumes at nepos, so seeding it with spos makes the first search skip
		// separators from spos on; epos is an exclusive end bound.
		this.epos=epos;
		// トークン位置検索
		search();
		return;
	}

	/**
	 * 次のトークンをバイト列で取得する
	 * @return 次に存在するトークン。無い場合はnull
	 */
	public byte[] nextToken(){
		// 現在有効なトークンがなければnullを返す
		if(!flag) return null;
		// 現在のトークンをbyte[]にして返す
		byte[] b=ByteArrayUtil.subByteArray(data, nspos, nepos);
		// 次のトークン位置を検索する
		search();
		return b;
	}

	/**
	 * 次のトークン位置を検索する
	 * @return 次にトークンが存在する場合はtrue、存在しない場合はfalseを返す
	 */
	public boolean search(){
		int s = 0;
		int e = 0;
		// The last lookahead becomes the current token before it is overwritten, so after
		// nextToken() the getters report the bounds of the token just returned.
		cepos = nepos;
		cspos = nspos;
		// 次のトークンの開始位置を検索
		s = ByteArrayUtil.indexOfNotBytes(data, separater, cepos);
		// Trace "(/MSGothic 0 Tf 0 g)" over 1..19: the first search gives s=1 and the space at 10,
		// so the token is /MSGothic; the last gives s=18 with no separator after it, so e becomes
		// 19 and the token is g; the next search starts at 19, s>=epos, and iteration ends.
		if(s<0||s>=epos){
			// ないのでfalse
			flag=false;
			return false;
		}
		// 次のトークンの終了位置を検索
		e=ByteArrayUtil.indexOfBytes(data, separater, s+1);
		// 検索終了位置がないかデータ終端の場合はデータ終端を代入する
		// A token whose closing separator lies past epos is cut at epos, as is one with no later
		// separator at all.
		if(e<0 || e > epos) e=epos;

		nspos=s;
		nepos=e;

		return true;
	}

	/**
	 * 有効なトークンが残っているかを返す
	 * @return	有効なトークンが存在する場合true、ない場合false
	 */
	public boolean hasToken(){
		// Turns false only when a search finds nothing, so it is still true while the last token
		// waits to be returned.
		return flag;
	}

	/**
	 * 現在処理中のトークンの開始位置を取得する
	 * @return トークン開始位置
	 */
	public int getCurrentTokenStartPos(){
		return cspos;
	}

	/**
	 * 現在処理中のトークンの終了位置を取得する
	 * @return トークン終了位置
	 */
	public int getCurrentTokenEndPos(){
		return cepos;
	}


	/**
	 * Test Code
	 * @param args
	 */
	public static void main(String[] args) {
		byte[] b=(new String("(/MSGothic 0 Tf 0 g)")).getBytes();

		// テスト１ 全トークン取得
		ByteArrayTokenizer bat=new ByteArrayTokenizer(b, 1, 19);
		while(bat.hasToken()){
			System.out.println(new String(bat.nextToken()));
		}


	}

}
