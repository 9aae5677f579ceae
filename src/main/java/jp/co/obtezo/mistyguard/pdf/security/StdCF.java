/*
 * Implements the standard PDF security handler for revisions 2 to 4 using MD5 and the RC4 class.
 * The constructor or initialize derives O, then the file key, then U from the passwords, P and the
 * file ID; each step feeds the next. The static factories open an existing document instead: they
 * rebuild the key from one password and accept it only if the recomputed U matches the stored U.
 * Revision, key length and the metadata flag are instance state read by every derivation, so they
 * must be set before any key work.
 */
package jp.co.obtezo.mistyguard.pdf.security;

import java.security.MessageDigest;

import jp.co.obtezo.mistyguard.pdf.exception.PDFEncryptException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

/**
 * Fields hold both inputs (passwords, file ID, P, metadata flag) and derived outputs (O, U, key);
 * the getters hand out these arrays without copying.
 */
public class StdCF implements CryptFilterImpl{
	public static final String OPTION_TAG_PASSWORD	= "PASSWORD";

	/* 暗号化方式 Revisionの設定値定義 */
	/** 暗号化方式 暗号化しない */
	public static final int ENCRYPT_NONE					= 0x00;			// 0：
	/** 暗号化方式 Revision 2 */
	public static final int ENCRYPT_REVISION_2				= 0x02;			// 2：
	/** 暗号化方式 Revision 3 */
	public static final int ENCRYPT_REVISION_3				= 0x03;			// 3：
	/** 暗号化方式 Revision 4 */
	public static final int ENCRYPT_REVISION_4				= 0x04;			// 4：

	/* 暗号タイプ Vの設定値定義 */
	/** 暗号タイプ 未定義 */
	public static final int DOCUMENT_ALGORITHM_UNDOCUMENTED					= 0x00;			// 0：
	/** 暗号タイプ 40 bit key */
	public static final int DOCUMENT_ALGORITHM_40BITS						= 0x01;			// 1：
	/** 暗号タイプ >40 bit key */
	public static final int DOCUMENT_ALGORITHM_GREATER_40BITS				= 0x02;			// 2：
	/** 暗号タイプ 40〜128 bit keys */
	public static final int DOCUMENT_ALGORITHM_BETWEEN_40BITS_AND_128BITS	= 0x03;			// 3：
	/** 暗号タイプ セキュリティハンドラ定義 */
	public static final int DOCUMENT_ALGORITHM_SECURITY_HANDLER_DEFINE		= 0x04;			// 4：

	/** 暗号キーLength */
	public static final int ENCRYPT_KEY_LENGTH_40BITS		= 40;			// 40bit
	/** 暗号キーLength */
	public static final int ENCRYPT_KEY_LENGTH_128BITS		= 128;			// 128bit
	
	/** Permition値定義 変更を許可しない */
	public static final int PERMISSION_MODIFY_NOT					= 0x00;			// 0 ： 変更を許可しない
	/** Permition値定義 ドキュメントの挿入 */
	public static final int PERMISSION_MODIFY_ASSEMBLE				= 0x01;			// 1 ： ドキュメントの挿入,ページの抽出/回転
	/** Permition値定義 注釈の追加、フォーム項目の入力/署名 */
	public static final int PERMISSION_MODIFY_FORMFIELD_SIGN		= 0x02;			// 2 ： 注釈の追加、フォーム項目の入力/署名
	/** Permition値定義 注釈の変更、フォーム項目の入力/署名 */
	public static final int PERMISSION_MODIFY_ANNOTATION_FORMFIELD_SIGN	= 0x03;			// 3 ： 注釈の変更、フォーム項目の入力/署名
	/** Permition値定義 制限なし */
	public static final int PERMISSION_MODIFY_ALL					= 0x04;			// 4 ： 制限なし

	/** Permition値定義 印刷を許可しない */
	public static final int PERMISSION_PRINT_NOT					= 0x00;			// 0 ： 印刷を許可しない
	/** Permition値定義 印刷を許可(低解像度) */
	public static final int PERMISSION_PRINT_LOW_QUALITY				= 0x01;			// 1 ： 印刷を許可(低解像度)
	/** Permition値定義 印刷を許可(高解像度) */
	public static final int PERMISSION_PRINT_HI_QUALITY				= 0x02;			// 2 ： 印刷を許可(高解像度)

	/** Permition Level USER */
	public static final int PERMISSION_LEVEL_USER			= 0x01;			// 1 ： User権限
	/** Permition Level OWNER */
	public static final int PERMISSION_LEVEL_OWNER			= 0x02;			// 2 ： Owner権限

	/**
	 * Fixed 32-byte table used to pad passwords to 32 bytes and, for revision 2, as the plaintext
	 * of U; getPaddingData can return this very array, so callers must not write into its result.
	 */
	private static byte[] PAD_DATA	={
		(byte)(0x28&0xff),(byte)(0xbf&0xff),(byte)(0x4e&0xff),(byte)(0x5e&0xff),
		(byte)(0x4e&0xff),(byte)(0x75&0xff),(byte)(0x8a&0xff),(byte)(0x41&0xff),
		(byte)(0x64&0xff),(byte)(0x00&0xff),(byte)(0x4e&0xff),(byte)(0x56&0xff),
		(byte)(0xff&0xff),(byte)(0xfa&0xff),(byte)(0x01&0xff),(byte)(0x08&0xff),
		(byte)(0x2e&0xff),(byte)(0x2e&0xff),(byte)(0x00&0xff),(byte)(0xb6&0xff),
		(byte)(0xd0&0xff),(byte)(0x68&0xff),(byte)(0x3e&0xff),(byte)(0x80&0xff),
		(byte)(0x2f&0xff),(byte)(0x0c&0xff),(byte)(0xa9&0xff),(byte)(0xfe&0xff),
		(byte)(0x64&0xff),(byte)(0x53&0xff),(byte)(0x69&0xff),(byte)(0x7a&0xff)
	};
	
	private byte[] userPassword=null;	// ユーザパスワード
	private byte[] ownerPassword=null;		// オーナーパスワード
	/**
	 * Read only by getEncryptionKey for revision 4 and by isEncrypt(true).
	 */
	private boolean encryptMetadata=true;	// Metadata対象暗号化
	
	/**
	 * Stays 0 (ENCRYPT_NONE) until setDictionaryR accepts a revision; isEncrypt reports false in
	 * that state.
	 */
	private int encryptRevision= 0;			// 暗号化方式
	private byte[] fileId=null;				// 対象ID
	private byte[] encryptionKey=null;		// 暗号化KEY

	private byte[] dictionaryO		= null;
	private byte[] dictionaryU		= null;
	/**
	 * As a signed int this default is negative; parseHexByte writes it as the four bytes FC FB FF
	 * FF for hashing.
	 */
	private int dictionaryP			= 0xFFFFFBFC;
	private byte[] dictionaryFilter	= "Standard".getBytes();
	private int dictionaryV			= DOCUMENT_ALGORITHM_GREATER_40BITS;
	/**
	 * dictionaryLength/8 gives the key byte count: 16 for 128 bits, 5 for 40 bits.
	 */
	private int dictionaryLength	= ENCRYPT_KEY_LENGTH_128BITS;
	/**
	 * Only the user-password factory lowers this to USER.
	 */
	private int permitionLevel	= PERMISSION_LEVEL_OWNER;

	/**
	 * コンストラクタ
	 * @param rev PDF暗号化方式
	 * @param opwd オーナーパスワード
	 * @param upwd ユーザーパスワード
	 * @param dicP  暗号化許可指定
	 * @param metadata meta暗号化フラグ
	 * @param fid ID
	 */
	public StdCF(
			int rev,
			byte[] opwd,
			byte[] upwd,
			int dicP,
			boolean metadata,
			byte[] fid
			)throws PDFPaserException
	{
		initialize(rev,opwd,upwd,dicP,metadata,fid);
	}

	/**
	 * 初期化
	 * @param rev PDF暗号化方式
	 * @param opwd オーナーパスワード
	 * @param upwd ユーザーパスワード
	 * @param dicP  暗号化許可指定
	 * @param metadata meta暗号化フラグ
	 * @param fid ID
	 */
	public void initialize(
			int rev,
			byte[] opwd,
			byte[] upwd,
			int dicP,
			boolean metadata,
			byte[] fid
			)throws PDFPaserException
	{
		// With no owner password, a copy of the user password fills the owner slot; if both are
		// empty, ownerPassword keeps its prior value (null on a new object) and padding later
		// substitutes the bare table.
		if(opwd == null || opwd.length <=0){
			if(upwd != null && upwd.length>0){
				ownerPassword = getNByteArrays(upwd, upwd.length);
			}
		}
		else{
			ownerPassword=opwd;
		}
		userPassword = upwd;
		dictionaryP = dicP; 
		encryptMetadata=metadata;
		// setDictionaryR sets V again below, so this assignment only matters if that call throws.
		if(rev == ENCRYPT_REVISION_4){
			dictionaryV = DOCUMENT_ALGORITHM_SECURITY_HANDLER_DEFINE;
		}
		// If setDictionaryR throws for an unsupported revision, the fields assigned above remain
		// changed.
		fileId = fid;
		
		// 暗号化KEYを除く、暗号化パラメータを設定する
		setDictionaryR(rev);
		
		// 暗号化オブジェクト作成
		makeEncryptionObjectData();
	}

	/**
	 * デフォルトコンストラクタ
	 */
	public StdCF(){}
	
	
	/**
	 * O comes first because the key hash includes O, and U comes last because it is derived from
	 * the key.
	 */
	private void makeEncryptionObjectData()throws PDFPaserException{
		dictionaryO = getDicOwnerPwd(ownerPassword, userPassword);
		encryptionKey = getEncryptionKey(userPassword, dictionaryO, dictionaryP, fileId);
		dictionaryU = getDicUserPwd(encryptionKey, fileId);
	}
	
	/**
	 * ユーザーパスワードから暗号化設定を行う
	 * @param rev PDF暗号化方式<br>ENCRYPT_REVISION_%でrev指定
	 * @param uPwd ユーザーパスワード
	 * @param dicO 暗号化オブジェクトの取得
	 * @param dicU 暗号化オブジェクトの取得
	 * @param metadata メタ情報の暗号フラグ
	 * @param fid PDF ID
	 * @return PDF暗号オブジェクト
	 */
	public static StdCF getPDFEncryptionForUserPassword(
			int rev,
			byte[] uPwd,
			byte[] dicO,
			byte[] dicU,
			int dicP,
			boolean metadata,
			byte[] fid
			)throws PDFPaserException
	{
		// A bare instance lets the revision set next fix revision and key length; the metadata
		// flag must be set before getEncryptionKey because revision 4 hashes it.
		StdCF pe =new StdCF();
		pe.setDictionaryR(rev);
		pe.setEncryptMetadata(metadata);
		
		// Derives the key from the candidate user password and the stored O, then recomputes U
		// from that key for comparison.
		byte[] encKey = pe.getEncryptionKey(uPwd, dicO, dicP, fid);
		byte[] calcDicU = pe.getDicUserPwd(encKey,fid);
		
		// Revisonにより、比較が違うので
		if(pe.encryptRevision == ENCRYPT_REVISION_3 || 
			pe.encryptRevision == ENCRYPT_REVISION_4)
		{
			// For revisions 3 and 4 only the first 16 bytes are compared, since getDicUserPwd
			// fills the rest with table bytes; revision 2 compares whole arrays, lengths included.
			if(!compNByteArray(calcDicU,dicU,16)){
				throw new PDFEncryptException(
						"User Password Missmatch",PDFEncryptException.ERRID_MISS_PWD_USR|0x01);
			}
		}
		else{
			if(!compByteArray(calcDicU,dicU)){
				throw new PDFEncryptException(
						"User Password Missmatch",PDFEncryptException.ERRID_MISS_PWD_USR|0x02);
			}
		}
		
		// State is stored only after the check passes; U kept here is the document's value, not
		// the recomputed one.
		pe.userPassword = uPwd;
		pe.dictionaryO = dicO;
		pe.dictionaryU = dicU;
		pe.dictionaryP = dicP;
		pe.fileId = fid;
		pe.encryptionKey = encKey;
		pe.permitionLevel = PERMISSION_LEVEL_USER;
		return pe;
	}

	/**
	 * オーナーパスワードから暗号化設定を行う
	 * @param rev PDF暗号化方式<br>ENCRYPT_REVISION_%でrev指定
	 * @param oPwd オーナーパスワード
	 * @param dicO 暗号化オブジェクトの取得
	 * @param dicU 暗号化オブジェクトの取得
	 * @param metadata メタ情報の暗号フラグ
	 * @param fid PDF ID
	 * @return PDF暗号オブジェクト
	 */
	public static StdCF getPDFEncryptionForOwnerPassword(
			int rev,
			byte[] oPwd,
			byte[] dicO,
			byte[] dicU,
			int dicP,
			boolean metadata,
			byte[] fid
			)throws PDFPaserException
	{
		StdCF pe =new StdCF();
		pe.setDictionaryR(rev);
		pe.setEncryptMetadata(metadata);
		
		// The stored O, not a user password, goes in as the second argument: the owner-derived RC4
		// passes run over O, and the output is taken as the user password for key derivation.
		byte[] uPwd = pe.getDicOwnerPwd(oPwd, dicO);
		byte[] encKey = pe.getEncryptionKey(uPwd, dicO, dicP, fid);
		byte[] calcDicU = pe.getDicUserPwd(encKey,fid);
		
		// Revisonにより、比較が違うので
		if(pe.encryptRevision == ENCRYPT_REVISION_3 || 
			pe.encryptRevision == ENCRYPT_REVISION_4)
		{
			// Same comparison rule as the user factory; a mismatch means this owner password did
			// not lead to the stored U.
			if(!compNByteArray(calcDicU,dicU,16)){
				throw new PDFEncryptException(
						"Owner Password Missmatch",PDFEncryptException.ERRID_MISS_PWD_OWN|0x03);
			}
		}
		else{
			if(!compByteArray(calcDicU,dicU)){
				throw new PDFEncryptException(
						"Owner Password Missmatch",PDFEncryptException.ERRID_MISS_PWD_OWN|0x04);
			}
		}
		
		// The recovered user password is kept too, so getUserPassword returns it after an owner
		// open.
		pe.ownerPassword = oPwd;
		pe.userPassword = uPwd;
		pe.dictionaryO = dicO;
		pe.dictionaryU = dicU;
		pe.dictionaryP = dicP;
		pe.fileId = fid;
		pe.encryptionKey = encKey;
		return pe;
	}
	


	/**
	 * dictionaryOを取得する
	 * @param oPwd オーナーパスワード
	 * @param uPwd ユーザーパスワード
	 * @return dictionaryO
	 */
	public byte[] getDicOwnerPwd(byte[] oPwd, byte[] uPwd)
		throws PDFPaserException{
		// Hashes the padded first argument to get an RC4 key: 5 bytes for revision 2, or for
		// revisions 3 and 4, 16 bytes after 50 more MD5 rounds. It then encrypts the padded second
		// argument, and for revisions 3 and 4 re-encrypts 19 more times. The result is 32 bytes
		// since both inputs are padded to 32.
		byte[] ret=null;
		byte[] key=null;
		
		//Padding処理
		byte[] pwdHash = getHash(getPaddingData(oPwd,PAD_DATA));
		
		// Revision 3,4の場合は50回処理を行う
		if(encryptRevision == ENCRYPT_REVISION_3 ||
			encryptRevision == ENCRYPT_REVISION_4){
			// 50回処理
			for(int i=0;i<50;i++){
				// Each round hashes the full 16-byte digest of the previous round.
				pwdHash=getHash(pwdHash);
			}
			// キー作成
			key = getNByteArrays(pwdHash,(dictionaryLength/8));
		}
		else{
			// キー作成
			key = getNByteArrays(pwdHash,5);
		}
		
		// Padding処理
		ret = encrypt(key, getPaddingData(uPwd,PAD_DATA));
		
		// 変換
		if(encryptRevision == ENCRYPT_REVISION_3 ||
				encryptRevision == ENCRYPT_REVISION_4)
		{
			// A byte counter suffices because it stops at 19; pass i XORs every key byte with i,
			// so key byte 0x10 becomes 0x13 on pass 3.
			for(byte i=1;i<=19;i++){
				// key排他XOR
				byte[] keyXOR = getXORByteArray(key, i);
				ret = encrypt(keyXOR, ret);
			}
		}
		
		return ret;
	}
	
	// XOR処理
	private byte[] getXORByteArray(byte[]dat,byte b){
		// Builds a new array and leaves the input untouched; null gives null.
		if(dat == null){
			return null;
		}
		byte[] ret = new byte[dat.length];
		for (int i=0;i<dat.length;i++){
			ret[i] = (byte)((dat[i]^b) &0xff);
		}
		
		return ret;
	}

	/**
	 * 暗号化用Keyの取得
	 * @param uPwd ユーザーパスワード
	 * @param dicO 暗号化辞書のKEY名O
	 * @param dicP 暗号化辞書のKEY名P
	 * @return RC4KEY
	 */
	private byte[] getEncryptionKey(
			byte[] uPwd, byte[] dicO, int dicP, byte[] fid)throws PDFPaserException{
		// MD5 input is the padded user password (32 bytes), O, P as 4 little-endian bytes, and the
		// file ID. For revision 4 with unencrypted metadata, four 0xFF bytes follow. The digest,
		// after 50 more rounds for revisions 3 and 4, is cut to 16 or 5 bytes.
		byte[] ret=null;
		byte[] hashData=null;
		
		//----Hash値計算の準備BYTE作成----
		hashData = joinByteArray(hashData,getPaddingData(uPwd,PAD_DATA));
		hashData = joinByteArray(hashData,dicO);
		hashData = joinByteArray(hashData,parseHexByte(dicP,4));
		// A null O or file ID is dropped by joinByteArray rather than causing an error.
		hashData = joinByteArray(hashData,fid);
		if(!encryptMetadata && encryptRevision == ENCRYPT_REVISION_4){
			hashData = joinByteArray(hashData,new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff});
		}
		
		// Hash値
		byte[] pwdHash = getHash(hashData);
		
		// Revision 3,4は50回のHash処理を繰返し
		if(encryptRevision == ENCRYPT_REVISION_3 ||
			encryptRevision == ENCRYPT_REVISION_4){
			// 50回処理
			for(int i=0;i<50;i++){
				pwdHash=getHash(pwdHash);
			}
			// キー作成
			ret = getNByteArrays(pwdHash,(dictionaryLength/8));
		}
		else{
			// キー作成
			ret = getNByteArrays(pwdHash,5);
		}
		return ret;
	}
	
	
	/**
	 * 暗号化辞書のKEY名Uを取得
	 * @param encKey 暗号キー
	 * @param fid PDF ID
	 * @return 暗号化辞書のKEY名U
	 */
	private byte[] getDicUserPwd(
			byte[] encKey, byte[] fid
			)throws PDFPaserException
	{
		// Revisions 3 and 4 hash the table plus file ID and keep 16 bytes, RC4 them with the key,
		// then re-encrypt 19 times with the key XORed by 1 to 19. Revision 2 simply RC4-encrypts
		// the whole 32-byte table with the key.
		byte[] ret=null;
		if (encryptRevision == ENCRYPT_REVISION_3 ||
			encryptRevision == ENCRYPT_REVISION_4){
			byte[] hashData;
			// With a non-null file ID the join copies into a new array; with null it returns the
			// table itself, which getHash only reads.
			hashData = joinByteArray(PAD_DATA,fid);
			hashData = getHash(hashData);
			byte[] encData = getNByteArrays(hashData,16);
			ret = encrypt(encKey, encData);
			
			// 変換
			for(byte i=1;i<=19;i++){
				// key排他XOR
				byte[] keyXOR = getXORByteArray(encKey, i);
				ret = encrypt(keyXOR, ret);
			}
			
			// Padding
			ret = getPaddingData(ret,PAD_DATA);
		}
		else{
			ret = encrypt(encKey, PAD_DATA);
		}
		return ret;
	}

	
	/**
	 * The per-object key is the file key plus the low 3 bytes of the object number and low 2 bytes
	 * of the generation, hashed and cut to min(keyBytes+5, 16). A 40-bit key gives 5+5 = 10 bytes;
	 * 128 bits gives 21, capped at 16. RC4 is symmetric, so this one routine serves both
	 * directions.
	 */
	private byte[] cryptObjectData(byte[] data,int spos, int epos,int objId,int gen)throws PDFPaserException{
		byte[] encData=null;
		// Relies on encryptionKey having been set by the constructor, initialize or a factory.
		byte[] hashData=encryptionKey;
		// Object 1 with generation 0 appends the bytes 01 00 00 then 00 00.
		hashData = joinByteArray(hashData,parseHexByte(objId,3));
		hashData = joinByteArray(hashData,parseHexByte(gen,2));
		
		// 暗号KEY作成
		byte[] key=getHash(hashData);
		if(((dictionaryLength/8)+5) > 16){
			key = getNByteArrays(key, 16);
		}
		else{
			key = getNByteArrays(key, ((dictionaryLength/8)+5));
		}

		// 暗号化
		encData = encrypt(key, data, spos, epos);
		return encData;
	}
	
	// オブジェクトの暗号化
	public byte[] encryptObjectData(byte[] data,int objId,int gen)throws PDFPaserException{
		// 暗号化チェック
		if(data == null) return null;
		// Null data returns null before any key work.
		return cryptObjectData(data,0,data.length,objId,gen);
	}
	// オブジェクトの暗号化
	public byte[] encryptObjectData(byte[] data,int spos, int epos, int objId,int gen)throws PDFPaserException{
		// 暗号化チェック
		if(data == null) return null;
		return cryptObjectData(data,spos,epos,objId,gen);
	}

	// オブジェクトの複合化
	public byte[] decryptObjectData(byte[] data,int objId,int gen)throws PDFPaserException{
		// 暗号化チェック
		if(data == null) return null;
		return cryptObjectData(data,0,data.length,objId,gen);
	}
	// オブジェクトの複合化
	public byte[] decryptObjectData(byte[] data,int spos, int epos, int objId,int gen)throws PDFPaserException{
		return cryptObjectData(data,spos,epos,objId,gen);
	}


	/**
	 * Byte配列をN数取得する 
	 * 
	 * @param data Byte配列
	 * @param size　戻りサイズ
	 * @return byte
	 */
	private static byte[] getNByteArrays(byte[]data,int size){
		// Copies the first size bytes into a new array; data must hold at least size bytes, which
		// holds here because callers pass 16-byte digests with sizes up to 16, or the source's own
		// length.
		byte[] ret=new byte[size];
		
		for(int i=0;i<size;i++){
			ret[i]=data[i];
		}
		return ret;
	}
	/** 
	 * ハッシュを計算する 
	 * 
	 * @param data バイト配列
	 * @return ハッシュ値
	 */
	public static byte[] getHash(byte[] data)
		throws PDFPaserException
	{
		byte[] ret;
		
		// An MD5 digest is 16 bytes; any failure is rethrown as PDFEncryptException carrying the
		// cause.
		try{
			MessageDigest md=MessageDigest.getInstance("MD5");
			md.update( data );
			ret=md.digest();
		}
		catch(Exception ex){
			throw new PDFEncryptException(
					"Could not get Hash (MD5):",PDFEncryptException.ERRID_GET_MD5_HASH|0x05,ex);
		}
		return ret;
	}
	
	// 暗号化処理
	private byte[] encrypt(byte[] key,byte[] data)
		throws PDFPaserException{
		byte[] ret;
		try{
			// A fresh RC4 per call, so every pass starts from the key's initial permutation; RC4's
			// rejection of a null or empty key is rewrapped here.
			RC4 rc4 = new RC4(key);
			// RC4.encrypt returns null for null or empty data, which passes through unwrapped.
			ret = rc4.encrypt(data);
		}
		catch(Exception ex){
			throw new PDFEncryptException(
					"Could not Encrypt:",PDFEncryptException.ERRID_FAIL_ENC|0x06,ex);
		}
		
		return ret;
	}
	
	private byte[] encrypt(byte[] key,byte[] data,int spos, int epos)
		throws PDFPaserException{
		byte[] ret;
		try{
			RC4 rc4 = new RC4(key);
			// Range problems make RC4.encrypt return null instead of throwing.
			ret = rc4.encrypt(data,spos,epos);
		}
		catch(Exception ex){
			throw new PDFEncryptException(
					"Could not Encrypt:",PDFEncryptException.ERRID_FAIL_ENC|0x07,ex);
		}
		
		return ret;
	}

	// byte配列のつなぎようろ
	private static byte[] joinByteArray(byte[] a,byte[] b){
		byte[] ret=null;
		// When one input is null the other is returned itself, not a copy.
		if(a == null && b == null)return null;
		if(a == null)return b;
		if(b == null)return a;
		
		// 連結データ定義
		ret = new byte[a.length + b.length];
		
		// 配列の連結
		for(int i=0;i<a.length;i++){
			ret[i]=a[i];
		}
		for(int i=0;i<b.length;i++){
			ret[i+a.length]=b[i];
		}
		return ret;
	}
	
	// byteへの変換
	private static byte[] parseHexByte(int num,int figure){
		// Writes the value as figure bytes, lowest first. Negatives are shifted by 256^figure
		// first, so -1028 in 4 bytes becomes 4294966268, written FC FB FF FF. Wider positives keep
		// only the low bytes, so 0x01020304 in 3 bytes gives 04 03 02, because byteValue drops the
		// top digit's high bits.
		byte[] ret=new byte[figure];

		long lngNum;
		if(num >=0){
			lngNum=num;
		}
		else{
			lngNum= (long)Math.pow(256,figure) + num;
		}
		
		int fval=0;
		for(int i=0;i<figure;i++){
			// Digit for place figure-i-1, taken from the highest place down.
			fval=(int)(lngNum/(long)Math.pow(256,(double)figure-i-1));
			Integer ival= new Integer(fval);
			ret[figure-i-1]= ival.byteValue();
			lngNum = lngNum-fval*(long)Math.pow(256,(double)figure-i-1);
		}
		return ret;
	}
	
	/**
	 * byte配列 Padding処理
	 * 
	 * @param data byte配列
	 * @return Padding済みbyte配列
	 */
	private static byte[] getPaddingData(byte[]data,byte[] padData){
		byte[] padedData=null;
		int i=0;
		int j=0;
		
		// Null or empty input returns the table array itself.
		if(data == null || data.length<=0){ 
			return padData;
		}

		//Padding
		padedData= new byte[padData.length];
		
		// Padding長を超えるデータは切り捨てる
		for(i=0;i<data.length && i<padData.length;i++){
		   padedData[i]=data[i];
		
		}
		while(i<padData.length){
			padedData[i]=padData[j];
			i++;
			j++;
		}
		return padedData;
	}

	
	/**
	 * byte配列 比較処理
	 * 
	 * @param b1 byte配列１
	 * @param b2 byte配列２
	 * @return 一致判定
	 */
	private static boolean compByteArray(byte[] b1, byte[] b2){
		// Null on either side counts as no match.
		if(b1 == null || b2 == null){ return false;}

		if(b1.length != b2.length){ return false; }
		
		for(int i=0;i<b1.length;i++){
			if(b1[i] != b2[i]){ return false; }
		}
		return true;
	}
	
	/**
	 * byte配列 指定数比較処理
	 * 
	 * @param b1 byte配列１
	 * @param b2 byte配列２
	 * @return 一致判定
	 */
	private static boolean compNByteArray(byte[] b1, byte[] b2, int n){
		if(b1 == null || b2 == null){ return false;}

		// Arrays shorter than n never match, even if their common bytes agree.
		if(b1.length < n || b2.length < n){ return false; }
		
		for(int i=0;i<n;i++){
			if(b1[i] != b2[i]){ return false; }
		}
		return true;
	}


	// 暗号化パラメータ取得
	public byte[] getDictionaryO() {return dictionaryO;}
	/**
	 * U holds the document's stored value after a factory open and the computed value after
	 * initialize.
	 */
	public byte[] getDictionaryU() {return dictionaryU;}
	public int getDictionaryR() {return encryptRevision;}
	public int getDictionaryP() {return dictionaryP;}
	public byte[] getDictionaryFilter() {return dictionaryFilter;}
	public int getDictionaryV() {return dictionaryV;}
	public int getDictionaryLength() {return dictionaryLength;}
	public byte[] getUserPassword() {return userPassword;}
	public byte[] getOwnerPassword() {return ownerPassword;}

	/**
	 * P値を作成する
	 * @param access アクセス許可
	 * @param edit 編集
	 * @param modify 変更
	 * @param print 印刷
	 * @return input値
	 */
	public static int toPermissionValue(
			boolean access, boolean edit ,int modify, int print){
		// Starts from 0xFFFFF0C0 and ORs in bits per option; unknown modify or print codes add
		// nothing. Access, no edit, MODIFY_ALL and PRINT_HI_QUALITY give
		// 0xFFFFF0C0|0x200|0x1E8|0x804 = 0xFFFFFBEC.
		int permission = 0xFFFFF0C0;
		
		// アクセシビリティ
		if(access){
			permission |= 0x200;
		}
		// 編集
		if(edit){
			permission |= 0x10;
		}
		switch(modify){
		case PERMISSION_MODIFY_NOT:	// 変更を許可しない
			break;
		case PERMISSION_MODIFY_ASSEMBLE:	// ドキュメントの挿入
			permission |= 0x4c0;
			break;
		case PERMISSION_MODIFY_FORMFIELD_SIGN:	// 注釈の追加、フォーム項目の入力/署名
			permission |= 0x1c0;
			break;
		case PERMISSION_MODIFY_ANNOTATION_FORMFIELD_SIGN:	// 注釈の変更、フォーム項目の入力/署名
			permission |= 0x1e0;
			break;
		case PERMISSION_MODIFY_ALL:	// 制限なし
			permission |= 0x1e8;
			break;
		}
		
		
		switch(print){
		case PERMISSION_PRINT_NOT:	// 印刷を許可しない
			break;
		case PERMISSION_PRINT_LOW_QUALITY:	// 印刷を許可(低解像度)
			permission |= 0x04;
			break;
		case PERMISSION_PRINT_HI_QUALITY:	// 印刷を許可(高解像度)
			permission |= 0x804;
			break;
		}
		
		return permission & 0xFFFFFFFF;
	}

	/**
	 * 発行者許可からP値への変換メソッド
	 * @param print 印刷
	 * @param modifyDoc ドキュメントの変更
	 * @param edit 注釈の変更、フォーム項目の入力/署名
	 * @param modifyForm フォーム項目の入力/署名
	 * @return P値
	 */
	public static int toPermissionValue(boolean print,boolean modifyDoc,boolean edit,boolean modifyForm){
		// The base leaves bits 0x04 to 0x20 clear and each true flag sets one of them; all four
		// true gives 0xFFFFFFFC.
		int permission = 0xFFFFFFC0;
		
		// 印刷
		if(print){
			permission |= 0x04;
		}
		// ドキュメントの変更
		if(modifyDoc){
			permission |= 0x08;
		}
		// 注釈の変更、フォーム項目の入力/署名
		if(edit){
			permission |= 0x10;
		}
		// フォーム項目の入力/署名
		if(modifyForm){
			permission |= 0x20;
		}
		return permission & 0xFFFFFFFF;
	}


	// 暗号化Revisionの変更
	private void setDictionaryR(int rev) throws PDFPaserException{
		// Only 2, 3 and 4 are accepted; anything else throws before revision, V or length change.
		// Revision 2 means a 5-byte key, while 3 and 4 mean a 16-byte key.
		if(	rev == ENCRYPT_REVISION_2 || rev == ENCRYPT_REVISION_3 ||
			rev == ENCRYPT_REVISION_4)
		{
			this.encryptRevision = rev;
			switch(rev){
			case ENCRYPT_REVISION_2:
				dictionaryV= DOCUMENT_ALGORITHM_40BITS;
				dictionaryLength=ENCRYPT_KEY_LENGTH_40BITS;
				
				break;
			case ENCRYPT_REVISION_3:
				dictionaryV= DOCUMENT_ALGORITHM_GREATER_40BITS;
				dictionaryLength=ENCRYPT_KEY_LENGTH_128BITS;
				break;
			case ENCRYPT_REVISION_4:
				dictionaryV= DOCUMENT_ALGORITHM_SECURITY_HANDLER_DEFINE;
				dictionaryLength=ENCRYPT_KEY_LENGTH_128BITS;
				break;
			}
		}
		else{
			throw new PDFEncryptException(
					"Unsupport Encrypt Revision",PDFEncryptException.ERRID_UNSUP_ENC_REV|0x600);
		}
	}
	
	/**
	 * 許可レベルの取得	<br>
	 * このレベルの設定はユーザーパスワード、又はオーナーパスワードから要判定とする<br>
	 * 文書に設定変更等(注釈変更含む)の処理を行える権限とする<br>
	 * @return 許可レベル
	 */
	public int getPermitionLevel() throws PDFPaserException{
		return permitionLevel;
	}

	/**
	 * 暗号化キーの取得<br>
	 * @return 暗号化キー
	 */
	public byte[] getEncryptionKey(){
		// Returns the stored array itself, so writing into it changes the key cryptObjectData
		// uses.
		return encryptionKey;
	}

	/**
	 * 暗号キーの比較を行う<br>
	 * @param crypt 比較対象
	 * @return 一致判定
	 */
	public boolean equals(CryptFilterImpl crypt){
		// getObjectType is constant, so two StdCF instances always pass this check and the result
		// rests on revision and key bytes; a null key on either side gives false.
		if(crypt.getObjectType() != getObjectType()){
			return false;
		}
		
		StdCF stdEnc = (StdCF)crypt;
		try {
			if(stdEnc.encryptRevision != encryptRevision){
				return false;
			}
			
			return compByteArray(getEncryptionKey(), ((StdCF)crypt).getEncryptionKey());
			
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 暗号が定義されているかの判定<br>
	 * 初期化による暗号化は行わない<br>
	 */
	public boolean isEncrypt() {
		// Revision remains ENCRYPT_NONE only on a default-constructed instance not yet given a
		// revision.
		if(getDictionaryR() == StdCF.ENCRYPT_NONE){
			return false;
		}
		return true;
	}

	/**
	 * 暗号が定義されているかの判定<br>
	 * 初期化による暗号化は行わない<br>
	 * @param metaFlag メタデータ判定フラグ
	 */
	public boolean isEncrypt(boolean metaFlag) {
		// Metaデータの時のフラグ設定判定
		if(metaFlag && getDictionaryR() == StdCF.ENCRYPT_REVISION_4){
			// For revision 4 metadata the stored metadata flag decides; all other cases follow
			// isEncrypt().
			if(isEncrypt() && getEncryptMetadata()){
				return true;
			}
			return false;
		}
		// ストリームの判定
		return isEncrypt();
	}

	/**
	 * 暗号化オブジェクトタイプの取得<br>
	 */
	public int getObjectType() {
		// Always the string code, whatever the filter is used for.
		return ENCRYPTION_OBJECT_TYPE_STR;
	}

	/**
	 * メタ暗号化フラグの取得<br>
	 * @return 暗号化フラグ
	 */
	public boolean getEncryptMetadata(){
		return encryptMetadata;
	}

	/**
	 * 暗号化フラグの設定<br>
	 * 初期化後に「暗号化フラグの設定」を変更した場合は、「初期化」を行う<br>
	 * @param flag 暗号化フラグ
	 */
	public void setEncryptMetadata(boolean flag){
		// O, U and the key are not recomputed; since revision 4 hashes this flag into the key,
		// initialize must run again after a change, and the factories set it before deriving.
		encryptMetadata = flag;
	}
}
