/*
 * Holds the Standard security handler settings of a PDF, as a StdCF, and writes them back out as
 * an encryption dictionary. When reading, the constructor validates /U, /O, /R, /P and
 * /EncryptMetadata from the parsed dictionary. It then authenticates the supplied password, first
 * as owner and then as user. The resulting StdCF is the only state. appendData serializes it, and
 * getCryptStm and getCryptStr hand out that same object for decrypting streams and strings.
 */
package jp.co.obtezo.mistyguard.pdf.bodyobject;

import java.io.IOException;
import java.util.Hashtable;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFEncryptException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectBoolean;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.parser.PDFObjectUtil;
import jp.co.obtezo.mistyguard.pdf.security.CryptFilterImpl;
import jp.co.obtezo.mistyguard.pdf.security.PDFObjectCryptImpl;
import jp.co.obtezo.mistyguard.pdf.security.StdCF;
import jp.co.obtezo.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.obtezo.mistyguard.pdf.util.PDFByteArrayOutputStream;

/**
 * Encrypt情報(PDF標準暗号)を保持し、暗号化辞書として出力するクラス.
 * 
 */
public class PDFBodyObjectCryptStd extends PDFBodyObject implements PDFObjectCryptImpl{
	
    // enc dic
    public static final byte[] PDF_CRYPT_U ={'/','U'};
    public static final byte[] PDF_CRYPT_O ={'/','O'};
    /**
     * Key and value are stored together, so the output always names the Standard filter.
     */
    public static final byte[] PDF_CRYPT_FILTER ={'/','F','i','l','t','e','r','/','S','t','a','n','d','a','r','d'};
    public static final byte[] PDF_CRYPT_R ={'/','R'};
    public static final byte[] PDF_CRYPT_P ={'/','P'};
    public static final byte[] PDF_CRYPT_V ={'/','V'};
    public static final byte[] PDF_CRYPT_LENGTH = {'/','L','e','n','g','t','h'};
    /**
     * Written only inside the revision 4 branch of appendData, and only when metadata is not
     * encrypted.
     */
    public static final byte[] PDF_CRYPT_METADATA_FALSE = {'/','E','n','c','r','y','p','t','M','e','t','a','d','a','t','a',' ','f','a','l','s','e'};
    
    
	
    /**
     * Set once in a constructor and not reassigned afterwards. It supplies every value that
     * appendData writes and also serves as the filter for both streams and strings.
     */
    private StdCF cryptStd;
    
    
    
    // --------------------------------------------------- //
    //                  constractor                        //    
    // --------------------------------------------------- //
    public PDFBodyObjectCryptStd(StdCF crypt) throws PDFPaserException
    {
    	// Takes the handler as given with no checks; a null here only fails later, when appendData
    	// calls its getters.
    	this.cryptStd = crypt;
    }
    
    public PDFBodyObjectCryptStd(PDFObjectDictionary dic, Hashtable option, byte[] fid) throws PDFPaserException
    {
        // Parsing and password checking happen during construction, so a wrong password surfaces
        // as a PDFObjectException from this constructor.
        this.cryptStd = getPDFEncryptionFromDic(dic,option, fid);
    }
    
    /**
     * オブジェクトの種類を返します。
     * @return オブジェクトの種類
     */
    public int getObjectType(){
    	return 1;
    }
    
    
	
	
    /**
     *  DicObject(Encryption Object)から復号化に必要な情報を抽出しStdCFオブジェクトを生成します。
     *  
     *  DicObjectから必要な情報:
     *      dicObj["R"] (3):Standard Security Handler Revision
     *          ["O"] (2):O value
     *          ["U"] (2):U value
     *          ["P"] (3):P value
     *          ["EncryptMetadata"] (1):Metadata encrypted  デフォルト true    
     *  
     *  暗号化で必要な情報
     *  必須 revision,P,password,ownerstring,userstring
     *  任意 emetadata,idstring
     *  
     * @param dic Encryptionキーの含まれるDicObject
     * @param option オプション情報。キー"PASSWORD"にパスワード(byte[])をセットする。(userでもownerでもよい) nullの場合は無視される。
     * @param fid ファイルID
     * @return StdCFオブジェクト
     * @throws PDFPaserException
     */
    private StdCF getPDFEncryptionFromDic( PDFObjectDictionary dic, Hashtable option, byte[] fid) throws PDFPaserException{
        //check password
        byte[] pwd = null;
        
        // If option is null or has no PASSWORD entry, pwd stays null and is passed to StdCF as is.
        // A value that is not a byte[] fails the cast with a ClassCastException.
        if(option != null){
            Object obj = option.get("PASSWORD");
            pwd = (byte[])obj;
        }
        // Standard handler passwords are padded or cut to 32 bytes, so anything longer is rejected
        // up front; an empty array passes this check.
        if (pwd != null && pwd.length > 32 ) throw new PDFObjectException("Illegal password",PDFObjectException.ERRID_WRONG_PWD|1,this.getObjNum());
        
        PDFObject obj1;
        // check /U value xx
        obj1 = dic.getElement("/U");
        // /U must be a string object (type 2, as the cast shows) of exactly 32 bytes. A missing
        // entry or wrong type uses one error code and a wrong length uses another.
        if(obj1 != null && obj1.getType() == 2){
            PDFObjectString ustr = (PDFObjectString)obj1;
            if (ustr.getInnerBytes().length != 32) {
                throw new PDFObjectException("Illegal Encryption Dictionary /U",PDFObjectException.ERRID_ENC_DIC_U|3,this.getObjNum());
            }
        }
        else{
            throw new PDFObjectException("Illegal Encryption Dictionary /U",PDFObjectException.ERRID_ENC_DIC_U|2,this.getObjNum());
        }
        PDFObjectString ustr = (PDFObjectString)obj1;
        
        // check /O value xx
        obj1 = dic.getElement("/O");
        // /O follows the same rules as /U, with its own error codes.
        if(obj1 != null && obj1.getType() == 2){
            PDFObjectString ostr = (PDFObjectString)obj1;
            if (ostr.getInnerBytes().length != 32) {
                    throw new PDFObjectException("Illegal Encryption Dictionary /O",PDFObjectException.ERRID_ENC_DIC_O|5,this.getObjNum());
            }
        }
        else{
            throw new PDFObjectException("Illegal Encryption Dictionary /O",PDFObjectException.ERRID_ENC_DIC_O|4,this.getObjNum());
        }
        PDFObjectString ostr = (PDFObjectString)obj1;
        
        // check /R value xx
        obj1 = dic.getElement("/R");
        // The branch is empty because only the failing case matters; /R, like /P below, must be a
        // number object (type 3).
        if(obj1 != null && obj1.getType() == 3){
        }
        else{
            throw new PDFObjectException("Illegal Encryption Dictionary",PDFObjectException.ERRID_ENC_DIC|6,this.getObjNum());
        }
        PDFObjectNumber rnum = (PDFObjectNumber)obj1;
        
        // check /P value xx
        obj1 = dic.getElement("/P");
        if(obj1 != null && obj1.getType() == 3){
        }
        else{
            throw new PDFObjectException("Illegal Encryption Dictionary",PDFObjectException.ERRID_ENC_DIC|7,this.getObjNum());
        }
        PDFObjectNumber pnum = (PDFObjectNumber)obj1;
        
        
        // check /EncryptMetadata
        boolean encryptMetadata = true;
        // If absent, metadata counts as encrypted; if present but not a boolean (type 1), it is an
        // error rather than falling back to true.
        obj1 = dic.getElement("/EncryptMetadata");
        if(obj1 != null){
            if(obj1.getType() == 1 ){
                encryptMetadata = ((PDFObjectBoolean)obj1).getValue();
            }
            else{
                throw new PDFObjectException("Illegal Encryption Dictionary",PDFObjectException.ERRID_ENC_DIC|13,this.getObjNum());
            }
        }
        
        try {
            // The password is tried as the owner password first. Only the owner-mismatch error
            // code leads to a second try as the user password, so any other failure is reported
            // without a retry. Example: a user password fails here with ERRID_MISS_PWD_OWN, then
            // succeeds in the user call below.
            return StdCF.getPDFEncryptionForOwnerPassword(
                    rnum.getIntValue(),
                    pwd,
                    ostr.getInnerBytes(),
                    ustr.getInnerBytes(),
                    pnum.getIntValue() ,
                    encryptMetadata,
                    fid);
        }
        catch (PDFPaserException wpeo){
            if(wpeo.isErrorcode(PDFEncryptException.ERRID_MISS_PWD_OWN)){
                try{
                    return StdCF.getPDFEncryptionForUserPassword(
                            rnum.getIntValue() ,
                            pwd,
                            ostr.getInnerBytes(),
                            ustr.getInnerBytes(),
                            pnum.getIntValue(),
                            encryptMetadata,
                            fid);
                }
                catch (PDFPaserException wpeu){
                    if(wpeu.isErrorcode(PDFEncryptException.ERRID_MISS_PWD_USR)){
                    	// Neither the owner check nor the user check accepted the password. This
                    	// is reported as a wrong password, with the user-side exception kept as
                    	// the cause.
                    	throw new PDFObjectException("Wrong password",PDFObjectException.ERRID_DIFF_PWD|8,this.getObjNum(),wpeu);
                    }
                    else{
                        throw new PDFObjectException("Encryption failed",PDFObjectException.ERRID_ENC|9,this.getObjNum(),wpeu);
                    }
                } catch (Exception ex){
                    throw new PDFObjectException("Encryption failed",PDFObjectException.ERRID_ENC|10,this.getObjNum(),ex);
                }
            }
            else {
                throw new PDFObjectException("Encryption failed",PDFObjectException.ERRID_ENC|11,this.getObjNum(),wpeo);
            }
        } catch  (Exception ex){
            // Wraps non-PDFPaserException failures from the owner attempt. Exceptions thrown from
            // the catch clause above are not caught here, because sibling catch clauses do not
            // cover each other.
            throw new PDFObjectException("Encryption failed",PDFObjectException.ERRID_ENC|12,this.getObjNum(),ex);
        }
    }

    
    

    
	/**
	 * このオブジェクトを暗号化辞書のバイナリ文字列形式で出力します。
	 * 
	 * @param pbaos 出力先ストリーム
	 * @throws PDFPaserException
	 * @throws IOException
	 */
    @Override public void appendData(PDFByteArrayOutputStream pbaos)  throws PDFPaserException, IOException
    {
    	// Keys are written in a fixed order: /R, /Length, /Filter/Standard, /O, /P, /U, /V. A
    	// space is written only between a key and a number; names need none because each leading
    	// slash already delimits them.
    	StdCF outStdEnc = this.cryptStd;

    	pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
    	pbaos.write(PDF_CRYPT_R);
    	pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
    	pbaos.write(ByteArrayUtil.intToByte(outStdEnc.getDictionaryR()));
    	pbaos.write(PDF_CRYPT_LENGTH);
    	pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
    	pbaos.write(ByteArrayUtil.intToByte(outStdEnc.getDictionaryLength()));
    	pbaos.write(PDF_CRYPT_FILTER);
    	pbaos.write(PDF_CRYPT_O);
    	pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_LEFT);
    	// O and U are raw bytes, so they are escaped before being placed inside the parentheses of
    	// a literal string.
    	pbaos.write(PDFObjectUtil.escapeSeq(outStdEnc.getDictionaryO(),false));
    	pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_RIGHT);
    	pbaos.write(PDF_CRYPT_P);
    	pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
    	pbaos.write(ByteArrayUtil.intToByte(outStdEnc.getDictionaryP()));
    	pbaos.write(PDF_CRYPT_U);
    	pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_LEFT);
    	pbaos.write(PDFObjectUtil.escapeSeq(outStdEnc.getDictionaryU(),false));
    	pbaos.write(PDFDefine.BYTE_ARRAY_ROUND_RIGHT);
    	pbaos.write(PDF_CRYPT_V);
    	pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
    	pbaos.write(ByteArrayUtil.intToByte(outStdEnc.getDictionaryV()));
    	// R4 の場合はクリプトフィルタのエントリを追加する
    	if(this.cryptStd.getDictionaryR() == 4){
    		// /CF <</StdCF <</Length n/CFM/V2/AuthEvent/DocOpen>>>>
    		// /StmF/StdCF
    		// /StrF/StdCF
        	pbaos.write(new byte[] {'/','C','F'});
        	pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
        	pbaos.write(new byte[] {'/','S','t','d','C','F'});
        	pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_LEFT);
        	pbaos.write(PDF_CRYPT_LENGTH);
        	pbaos.write(PDFDefine.BYTE_ARRAY_SPACE);
        	// The crypt filter length is in bytes while the top-level /Length is in bits; for
        	// example, 128 is written here as 16.
        	pbaos.write(ByteArrayUtil.intToByte((outStdEnc.getDictionaryLength()/8)));	// BIT->BYTE
        	pbaos.write(new byte[] {'/','C','F','M','/','V','2'});
        	pbaos.write(new byte[] {'/','A','u','t','h','E','v','e','n','t','/','D','o','c','O','p','e','n'});
        	pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
        	pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
        	// Streams and strings both name the single StdCF filter, which matches getCryptStm and
        	// getCryptStr returning the same object.
        	pbaos.write(new byte[] {'/','S','t','m','F','/','S','t','d','C','F'});
        	pbaos.write(new byte[] {'/','S','t','r','F','/','S','t','d','C','F'});
        	// metadata
        	if(this.cryptStd.getEncryptMetadata() != true) {
        		// /EncryptMetadata false is written only for revision 4; for other revisions the
        		// flag is not serialized at all.
        		pbaos.write(PDF_CRYPT_METADATA_FALSE);
        	}
    	}
    	// Closes the outer dictionary, then writes a line break so that whatever follows starts on
    	// a new line.
    	pbaos.write(PDFDefine.BYTE_ARRAY_DOUBLE_ANGLE_RIGHT);
    	pbaos.write(PDFDefine.BYTE_ARRAY_LINE);
    }

    /**
     *  Stm(Content)復号化アルゴリズムを返します。
     */
    @Override
    public CryptFilterImpl getCryptStm(){
        // Both accessors return the same handler, so there is no separate filter per object kind.
        return cryptStd;
    }

    /**
     * String復号化アルゴリズムを返します。
     */
    @Override
    public CryptFilterImpl getCryptStr(){
        return cryptStd;
    }
}
