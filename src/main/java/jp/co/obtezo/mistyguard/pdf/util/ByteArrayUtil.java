/*
 * Static helpers for raw byte arrays: comparison, forward and backward search for a sequence, a
 * byte, or any or none of a byte set, and sub-array extraction. They also convert numbers to and
 * from ASCII-digit or binary byte forms, copy bytes between arrays and test for numeric text. Most
 * search and compare helpers catch every exception and answer false, -1 or null, so out-of-range
 * or null input reads as "not found". The parsers and writers mostly let exceptions through.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import java.text.DecimalFormat;

import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

/**
 * バイト列操作ユーティリティ
 *
 */
public class ByteArrayUtil {

	/**
	 * コンストラクタ
	 */
	public ByteArrayUtil() {
		super();
	}

	/**
	 * Test Code
	 * @param argv
	 */
	public static void main(String[] argv){
		byte[] b={'0','1','2','3','4','5','6','7','8','9',};
		byte[] b2={'4','5','6',};
		byte[] b3={'4','5','6',};
	}

	/**
	 * Tests bits 7 down to 0, so the result is always eight characters, most significant first;
	 * (byte)0x85 gives "10000101". A negative byte's sign extension does not matter because only
	 * the low eight bits are tested.
	 */
	public static String toBinString(byte b){
		String s=new String();
		for(byte i=7;i>=0;i--){
			if(((1<<i)&(b))>0){
				s+="1";
			}else{
				s+="0";
			}
		}
		return s;
	}

	/**
	 * バイト配列内に、指定したバイトが存在するかを判定する
	 * @param value バイト
	 * @param set バイト配列
	 * @return 存在する場合はtrue、しない場合false
	 */
	public static boolean compBytes(byte value, byte[] set){
		// A null set throws inside the loop and is reported as false.
		try{
			for(int i=0;i<set.length;i++){
				if(set[i]==value) return true;
			}
			return false;
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * バイト配列同士を比較する
	 * @param source	比較ソースバイト配列
	 * @param target	比較ターゲットバイト配列
	 * @return 異なる位置があった場合はfalse、無い場合はtrueを返す
	 */
	public static boolean compByteArray(byte[] source, byte[] target){
		// A shorter target throws out of bounds and is caught as false; a longer target passes the
		// loop and is rejected by the length check. A null array on either side also yields false.
		try{
			for(int i=0;i<source.length;i++){
				if(target[i]!=source[i]) return false;
			}
			// 最後にソースの方が短かったらfalse
			if(source.length!=target.length) return false;
			return true;
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * バイト配列同士を比較する
	 * @param source	比較ソースバイト配列
	 * @param target	比較ターゲットバイト配列
	 * @param pos		ソースバイト配列の比較開始位置
	 * @return 異なる位置があった場合はfalse、無い場合はtrueを返す
	 */
	public static boolean compByteArrayFrom(byte[] source, byte[] target, int pos){
		// Matches target against source starting at pos. Running past the end of source is caught
		// as false, and an empty target always matches.
		try{
			for(int i=0;i<target.length;i++){
				if(target[i]!=source[pos+i]) return false;
			}
			// 正常なら最後までfalseが無いのでtrue
			return true;
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * バイト配列同士を比較する
	 * @param source	比較ソースバイト配列
	 * @param target	比較ターゲットバイト配列
	 * @param spos		ソースバイト配列の比較開始位置
	 * @param epos		ソースバイト配列の比較終了位置
	 * @return 異なる位置があった場合はfalse、無い場合はtrueを返す
	 */
	public static boolean compByteArrayFrom(byte[] source, byte[] target, int spos, int epos){
		// The range must be exactly as long as target, so epos is exclusive.
		if(target==null||target.length!=(epos-spos)){
			return false;
		}
		return compByteArrayFrom(source, target, spos);
	}

	/**
	 * 右側からバイト配列を検索する
	 * @param source	SJISバイト配列
	 * @param target	検索したいバイト配列
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int lastIndexOfByteArray(byte[] source, byte[] target, int pos){
		// pos counts from the right end, not from the start: with source length 10, target length
		// 3 and pos 0, the first candidate is 7, and each step of pos moves the window one byte
		// left.
		try{
			// ターゲットバイト列がソースより長い場合は存在しないので-1を返却
			if((source.length-pos)<target.length) return -1;

			for(int p=source.length-pos-target.length;p>=0;p--){
				if(compByteArrayFrom(source, target, p)){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}

	/**
	 * 左側からバイト配列を検索する
	 * @param source	SJISバイト配列
	 * @param target	検索したいバイト配列
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int indexOfByteArray(byte[] source, byte[] target, int pos){
		// Stops at the last start where target still fits; a negative pos or a null array throws
		// and is caught as -1.
		try{
			// ターゲットバイト配列分バイトが足りない場合は-1
			for(int p=pos;p<=(source.length-target.length);p++){
				if(compByteArrayFrom(source, target, p)){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}

	/**
	 * 右側から指定バイト群のいずれかを検索する
	 * @param source	SJISバイト配列
	 * @param set		検索したいバイト群
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int lastIndexOfBytes(byte[] source, byte[] set, int pos){
		try{
			// Here too pos is an offset from the end: with length 10 and pos 2, indexes 7 down to
			// 0 are tested.
			for(int p=source.length-pos-1;p>=0;p--){
				if(compBytes(source[p], set)){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}

	/**
	 * 左側から指定バイト群のいずれかを検索する
	 * @param source	SJISバイト配列
	 * @param set		検索したいバイト群
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int indexOfBytes(byte[] source, byte[] set ,int pos){
		try{
			// The tokenizer uses this to find where a token ends.
			for(int p=pos;p<source.length;p++){
				if(compBytes(source[p], set)){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}


	/**
	 * 右側から指定バイト群以外のバイトを検索する
	 * @param source	SJISバイト配列
	 * @param set		除外するバイト群
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int lastIndexOfNotBytes(byte[] source, byte[] set, int pos){
		try{
			for(int p=source.length-pos-1;p>=0;p--){
				if(!compBytes(source[p], set)){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}

	/**
	 * 左側から指定バイト群以外のバイトを検索する
	 * @param source	SJISバイト配列
	 * @param set		除外するバイト群
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int indexOfNotBytes(byte[] source, byte[] set ,int pos){
		try{
			// The tokenizer uses this to skip leading separators and find where a token starts.
			for(int p=pos;p<source.length;p++){
				if(!compBytes(source[p], set)){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}

	/**
	 * 右側からバイトを検索する
	 * @param source	SJISバイト配列
	 * @param value		検索したいBYTE
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int lastIndexOf(byte[] source, byte value ,int pos){
		try{
			for(int p=source.length-pos-1;p>=0;p--){
				if(source[p] == value){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}

	/**
	 * 左側からバイトを検索する
	 * @param source	SJISバイト配列
	 * @param value		検索したいByTe
	 * @param pos		検索開始位置
	 * @return -1以外の場合は発見した位置
	 */
	public static int indexOf(byte[] source, byte value ,int pos){
		try{
			for(int p=pos;p<source.length;p++){
				if(source[p] == value){
					return p;
				}
			}
			return -1;
		}
		catch(Exception e){
			return -1;
		}
	}
	/**
	 * バイト配列からバイト配列を生成する
	 * @param b			比較ソースバイト配列
	 * @param beginIndex	抜き出し開始位置
	 * @param endIndex	抜き出し終了位置
	 * @return	バイト配列。指定インデックスが正しくない場合はnull
	 */
	public static byte[] subByteArray(byte[] b, int beginIndex, int endIndex){
		byte[] ret;
		try{
			// 開始位置が0未満、終了位置が開始位置以下の場合はnull
			if(beginIndex<0||beginIndex>=endIndex) return null;
			ret=new byte[endIndex-beginIndex];
			for(int i=0;i<ret.length;i++){
				ret[i]=b[beginIndex+i];
			}
		}catch(Exception ex){
			ret=null;
		}
		return ret;
	}

	/**
	 * バイト配列から文字列を生成する
	 * @param b			比較ソースバイト配列
	 * @param beginIndex	抜き出し開始位置
	 * @param endIndex	抜き出し終了位置
	 * @return	文字列。指定インデックスが正しくない場合はnull
	 */
	public static String subString(byte[] b, int beginIndex, int endIndex){
		byte[] ret=subByteArray(b,beginIndex, endIndex);
		if(ret==null) return null;
		// Decodes with the platform default charset.
		return new String(ret);
	}

	/**
	 * 指定位置からバイト配列のN個のバイトを取得する
	 * @param data 処理対象バイト配列
	 * @param pos 対象位置
	 * @param size 取得Byte数
	 * @return 存在しない場合はnull
	 */
	public static byte[] getNByteArrays(byte[] data, int pos, int size){
		// No try block here: a negative pos or a null array throws to the caller.
		if(data.length<pos+size) return null;
		byte[] ret = new byte[size];
		for(int i=0;i<size;i++){
			ret[i]=data[pos+i];
		}
		return ret;
	}

	/**
	 * 2つのバイト配列を結合する
	 * @param first 前半バイト配列
	 * @param second 後半バイト配列
	 * @return 両方nullの場合null、片方だけnullの場合はもう片方を返す
	 */
	public static byte[] joinByteArray(byte[] first, byte[] second){
		// When one side is null, the other array itself is returned, not a copy.
		if(first==null&&second==null) return null;
		if(first==null) return second;
		if(second==null) return first;
		byte[] ret = new byte[first.length+second.length];
		for(int i=0;i<first.length;i++){
			ret[i]=first[i];
		}
		for(int i=0;i<second.length;i++){
			ret[i+first.length]=second[i];
		}
		return ret;
	}

	/**
	 * 整数数値を指定した桁のバイナリ配列に変換する（16進数扱い）
	 * @param num 変換する整数値
	 * @param figure 最低バイト数
	 * @return 変換したバイト配列
	 */
	public static byte[] parseHexByte(int num,int figure){
		byte[] ret=new byte[figure];
		long lngNum;
		int fval=0;

		// マイナス処理
		if(num>=0) lngNum=num; else lngNum=((long)(Math.pow(256,figure) ))+num;

		// Digits are taken most significant first but stored from the end of the array, so the
		// result is little-endian: 0x1234 with figure 2 gives {0x34, 0x12}. A value too large for
		// figure bytes leaves the top digit above 255, and byteValue keeps only its low eight
		// bits.
		for(int i=0;i<figure;i++){
			fval=(int)(lngNum/(long)(Math.pow(256,figure-i-1)));
			Integer ival=new Integer(fval);
			ret[figure-i-1]=ival.byteValue();
			lngNum-=(long)(fval)*(long)(Math.pow(256,figure-i-1));
		}
		return ret;
	}

	/**
	 * IntegerをByte配列に変換する
	 * @param n 変換対象値
	 * @return
	 */
	public static byte[] intToByte(int n){
		// Produces ASCII decimal digits, so -12 becomes the bytes of "-12".
		return String.valueOf(n).getBytes();
	}

	/**
	 * DoubleをByte配列に変換する
	 * @param n 変換対象値
	 * @return
	 */
	public static byte[] doubleToByte(double n){
		return String.valueOf(n).getBytes();
	}

	/**
	 * DoubleをByte配列に変換する
	 * @param n 変換対象値
	 * @param f フォーマット数
	 * @return
	 */
	public static byte[] doubleToByte(double n,int f){
		// With grouping size 0 no thousands separators are written, and at most f fraction digits
		// remain after rounding. The decimal mark follows the default locale.
		DecimalFormat fmt= new DecimalFormat();
		fmt.setMaximumFractionDigits(f);
		fmt.setGroupingSize(0);
		String str = fmt.format(n);
		return str.getBytes();
	}

	/**
	 * IntegerをByte配列に変換する
	 * 指定レングス以下の場合は0で埋める
	 * @param n
	 * @param l
	 * @return
	 */
	public static byte[] intToByte(int n, int l){
		// Digits are copied right-aligned and the rest is filled with '0': 42 with l=5 gives
		// "00042". A number longer than l keeps only its rightmost l digits, so 12345 with l=3
		// gives "345".
		int i=0;
		byte[] buf = new byte[l];
		byte[] nb = String.valueOf(n).getBytes();
		for(;i<nb.length&&i<l;i++){
			buf[l-i-1]=nb[nb.length-i-1];
		}
		for(;i<l;i++){
			buf[l-i-1]='0';
		}
		return buf;
	}

	/**
	 * IntegerをByte配列に変換する
	 * 指定レングス以下の場合は0で埋めるByteNum仕様
	 * @param n
	 * @param l
	 * @return
	 */
	public static byte[] intToByteNum(int n, int l){
		// Big-endian binary: the last byte takes the lowest eight bits, so 0x0102 with l=3 gives
		// {0x00, 0x01, 0x02}.
		byte[] buf = new byte[l];
		for(int i=0;i<l;i++){
			buf[l-i-1]=(byte)((n>>(8*i))&(0xff));
		}
		return buf;
	}

	/**
	 * バイト配列からInt値を取得する（ByteNum仕様）
	 * @param b 対象データ
	 * @throws PDFPaserException
	 * @return 0の場合は不整合 or マイナス判定
	 */
	public static int byteNumToInt(byte [] b) throws PDFPaserException{
		if(b==null||b.length<=0) return 0;
		return byteNumToInt(b, 0, b.length);
	}

	/**
	 * バイト配列からDouble値を取得する
	 * @param b 対象データ
	 * @return nullまたは空の場合は0
	 */
	public static double byteNumToDouble(byte [] b){
		if(b==null||b.length<=0) return 0;
		// Unlike the int parser, malformed text throws NumberFormatException.
		return Double.parseDouble(new String(b));
	}

	/**
	 * 16進数表現バイト配列からInt値を取得する
	 * @param b 対象データ
	 * @return
	 */
	public static int byteToInt(byte [] b){
		if(b==null||b.length<=0) return -1;
		return byteToInt(b, 0, b.length);
	}

	/**
	 * 指定範囲16進数バイト配列からInt値を取得する
	 * @param b 対象データ
	 * @param spos 開始位置
	 * @param epos 終了位置
	 * @return
	 */
	public static int byteToInt(byte [] b,int spos, int epos){
		// Each byte is added whole at position 8*k from the right, so {0x01, 0x02} gives 258.
		// Masking each nibble with 0x0f keeps a negative byte from sign-extending into higher
		// bits.
		if(b==null||b.length<epos||spos>=epos) return -1;
		int ret=0;

		// 一桁毎に解析して処理
		for(int i=0;i<epos-spos;i++){
			// 下位桁処理
			ret+=(0x0f&b[spos+i])<<(epos-spos-1-i)*8;
			// 上位桁処理
			ret+=(0x0f&(b[spos+i]>>4))<<(epos-spos-1-i)*8+4;
		}
		return ret;
	}


	/**
	 * バイト配列からInt値を取得する
	 * @param b　対象データ
	 * @param spos 開始位置
	 * @param epos 終了位置
	 * @return
	 */
	public static int byteNumToInt(byte[] b, int spos, int epos) throws PDFPaserException{
		int ret=0;
		int d=1;

		// 一桁毎に解析して処理
		for(int i=0;i<epos-spos;i++){
			// マイナス処理
			if(b[epos-i-1]=='-'){
				// マイナスは最初だけ有効
				ret*=-1;
				// 最初でない場合はエラー
				if(i!=(epos-spos-1))
					throw new PDFBaseException("Wrong Int Number Format.",PDFBaseException.ERRID_WRONG_INT_NUM_FORMAT|0x01);
				break;
			}
			if(b[epos-i-1]<'0'||b[epos-i-1]>'9')
				throw new PDFBaseException("Wrong Int Number Format.",PDFBaseException.ERRID_WRONG_INT_NUM_FORMAT|0x02);
			ret+=(b[epos-i-1]-'0')*d;
			d*=10;
		}
		return ret;
	}

	/**
	 * バイト配列からDouble値を取得する
	 * @param b　対象データ
	 * @param spos 開始位置
	 * @param epos 終了位置
	 * @return
	 */
	public static double byteNumToDouble(byte[] b, int spos, int epos){
		String str = subString(b, spos, epos);
		// An invalid or empty range makes subString return null, which becomes 0.
		if(str!=null&&str.length()>0) return Double.parseDouble(str);
		return 0;
	}

	/**
	 * バイト配列から一部を書き込む
	 * @param dest	出力先バイト配列
	 * @param src	入力元バイト配列
	 * @param pos	位置
	 * @param len	書き込み個数
	 * @return 実際に書き込んだ個数
	 */
	public static int writeFrom(byte[] dest, byte[] src, int pos, int len){
		if(dest==null||src==null) return 0;
		int i=0;
		// Copies the smallest of len, the space left in dest after pos, and src.length: dest
		// length 5, pos 3 and a four-byte src write two bytes. A negative pos is not guarded.
		for(;i<len&&(i+pos)<dest.length&&i<src.length;i++){
			dest[pos+i]=src[i];
		}
		return i;
	}

	/**
	 * バイト配列から一部を書き込む
	 * @param dest	出力先バイト配列
	 * @param src	入力元バイト配列
	 * @param pos	位置
	 * @return 実際に書き込んだ個数
	 */
	public static int writeFrom(byte[] dest, byte[] src, int pos){
		if(src==null) return 0;
		return writeFrom(dest, src, pos, src.length);
	}

	/**
	 * バイト配列が数値かを判定する
	 * @param b 対象バイト配列
	 * @param spos 開始位置
	 * @param epos 終了位置
	 * @return 数値の場合true、違う場合false
	 */
	public static boolean isNumber(byte[] b, int spos, int epos){
		if(b==null||spos<0||spos>=epos) return false;
		boolean comma=false;
		int i=spos;
		// マイナスは有効
		if(spos<b.length&&b[spos]=='-') i++;
		// ドット判定以外は数字が否か判定
		for(;i<epos&&i<b.length;i++){
			// 小数点は1つのみ有効
			if(b[i]=='.'){
				if(comma) return false;
				comma=true;
			}
			// 数字のみ有効
			else if(b[i]<'0'||b[i]>'9'){
				return false;
			}
		}
		return true;
	}

	/**
	 * バイト配列が数値かを判定する
	 * @param b 対象バイト配列
	 * @return 数値の場合true、違う場合false
	 */
	public static boolean isNumber(byte[] b){
		if(b==null||b.length<=0) return false;
		return isNumber(b, 0, b.length);
	}

}
