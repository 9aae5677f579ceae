/*
 * Reads one properties file of signing, stamp, timestamp, SSL, log and revocation settings and
 * returns each entry as a typed value with a built-in fallback. A constructor either takes a path,
 * optionally with a charset, or finds the file itself through getEnvFileName. That method looks
 * beside a classpath entry containing spdfs.jar, then in the folder found by
 * getClassFolderLocation. setProperty loads the file into the shared props object that every
 * getter reads. Per-slot getters build keys such as "Slot3.DefaultName" from the slot number and
 * an entry suffix, while global getters use a plain key such as "RetryCount".
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.StringTokenizer;

/** 環境設定ファイルの XObject クラスです。
  *
  * SPDFEnvInfo
  */
public class SPDFEnvInfo {
    
    /**--------------------------------------------------
     * マトリックスキー Slot No 環境表現文字列
     * --------------------------------------------------*/
	protected static final String SLOTNO_ENVKEY = "Slot";
    
    /**--------------------------------------------------
     * P12ファイル格納エントリ
     * --------------------------------------------------*/
	protected static final String P12FILENAME_ENVKEY = ".P12Filename";

    /**--------------------------------------------------
     * 署名者名格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_NAME_ENVKEY = ".DefaultName";

    /**--------------------------------------------------
     * 署名者所在地格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_LOCATION_ENVKEY = ".DefaultLocation";
    
    /**--------------------------------------------------
     * 署名理由格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_REASON_ENVKEY = ".DefaultReason";
    
    /**--------------------------------------------------
     * 署名注釈格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_COMMENT_ENVKEY = ".DefaultComment";

    /**--------------------------------------------------
     * 問い合わせ先格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_CONTACT_ENVKEY = ".DefaultContact";

    /**--------------------------------------------------
     * スタンプ印影の種別格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_STAMPTYPE_ENVKEY = ".DefaultStampType";
    
    /**--------------------------------------------------
     * スタンプ印影のファイル格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_STAMPPATH_ENVKEY = ".DefaultStampPath";
    
    /**--------------------------------------------------
     * スタンプ印影のラベル格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_STAMPLABEL_ENVKEY = ".DefaultStampLabel";
 
    /**--------------------------------------------------
     * スタンプ印影の色格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_STAMPCOLOR_ENVKEY = ".DefaultStampColor";
    
    /**--------------------------------------------------
     * スタンプ印影のデータ形式格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_DATAFORMAT_ENVKEY = ".DefaultDataFormat";
    
    /**--------------------------------------------------
     * 署名フィールドの位置(上)格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDPOSTOP_ENVKEY = ".DefaultFieldPosTop";
    
    /**--------------------------------------------------
     * 署名フィールドの位置(底)格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDPOSBOTTOM_ENVKEY = ".DefaultFieldPosBottom";

    /**--------------------------------------------------
     * 署名フィールドの位置(右)格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDPOSRIGHT_ENVKEY = ".DefaultFieldPosRight";

    /**--------------------------------------------------
     * 署名フィールドの位置(左)格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDPOSLEFT_ENVKEY = ".DefaultFieldPosLeft";

    /**--------------------------------------------------
     * 署名フィールドのページ位置格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDPAGE_ENVKEY = ".DefaultFieldPage";

    /**--------------------------------------------------
     * 署名フィールドの背景（赤）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDBGCOLOR_R_ENVKEY = ".DefaultFieldBgColorR";

    /**--------------------------------------------------
     * 署名フィールドの背景（緑）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDBGCOLOR_G_ENVKEY = ".DefaultFieldBgColorG";

    /**--------------------------------------------------
     * 署名フィールドの背景（青）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDBGCOLOR_B_ENVKEY = ".DefaultFieldBgColorB";

    /**--------------------------------------------------
     * 署名フィールドの線（赤）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDLINECOLOR_R_ENVKEY = ".DefaultFieldLineColorR";

    /**--------------------------------------------------
     * 署名フィールドの線（緑）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDLINECOLOR_G_ENVKEY = ".DefaultFieldLineColorG";

    /**--------------------------------------------------
     * 署名フィールドの線（青）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDLINECOLOR_B_ENVKEY = ".DefaultFieldLineColorB";

    /**--------------------------------------------------
     * 署名フィールドの線幅格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDLINEWIDTH_ENVKEY = ".DefaultFieldLineWidth";

    /**--------------------------------------------------
     * 署名フィールドの矩形種別格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDFRAMETYPE_ENVKEY = ".DefaultFieldFrameType";

    /**--------------------------------------------------
     * 印影フィールド透過色（赤）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIGTRANSCOLOR_R_ENVKEY = ".DefaultFigTransColorR";

    /**--------------------------------------------------
     * 印影フィールド透過色（緑）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIGTRANSCOLOR_G_ENVKEY = ".DefaultFigTransColorG";

    /**--------------------------------------------------
     * 印影フィールド透過色（青）格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIGTRANSCOLOR_B_ENVKEY = ".DefaultFigTransColorB";

    /**--------------------------------------------------
     * 印影フィールドの表示可否格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDVISIBLE_ENVKEY = ".DefaultFieldVisible";

    /**--------------------------------------------------
     * 印影フィールドの印刷可否格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDPRINTABLE_ENVKEY = ".DefaultFieldPrintable";

    /**--------------------------------------------------
     * 印影フィールドの必須可否格納エントリ
     * --------------------------------------------------*/
	protected static final String DEFAULT_FIELDREQUIRED_ENVKEY = ".DefaultFieldRequired";

    /**--------------------------------------------------
     * 署名情報のバッファ追加領域長格納エントリ
     * --------------------------------------------------*/
	protected static final String SIGNBUFFERSPARE_ENVKEY = "SignBufferSpare";
    
    /**--------------------------------------------------
     * ログ出力レベル格納エントリ
     * --------------------------------------------------*/
	protected static final String LOG_LEVEL = "LogLevel";
    
    /**--------------------------------------------------
     * ログ出力ファイル名格納エントリ
     * --------------------------------------------------*/
	protected static final String LOG_FILENAME = "LogFileName";
    
    /**--------------------------------------------------
     * ログバックアップ世代数格納エントリ
     * --------------------------------------------------*/
	protected static final String LOG_MAX_BACKUPINDEX = "LogMaxBackupIndex";
    
    /**--------------------------------------------------
     * ログバックアップサイズ格納エントリ
     * --------------------------------------------------*/
	protected static final String LOG_MAX_FILESIZE = "LogMaxFileSize";
    
    /**--------------------------------------------------
     * 証明書格納ディレクトリ格納エントリ
     * --------------------------------------------------*/
	protected static final String CERT_STORE_FOLDER_ENVKEY = "CertStoreFolder";

    /**--------------------------------------------------
     * TSA証明書格納ディレクトリ格納エントリ
     * --------------------------------------------------*/
	protected static final String TSA_CERT_STORE_FOLDER_ENVKEY = "TSACertStoreFolder";
	
    /**--------------------------------------------------
     * 証明書ロケーションファイル格納ディレクトリ格納エントリ
     * --------------------------------------------------*/
	protected static final String TRUST_ANCHOR_FOLDER_ENVKEY = "TrustAnchorFolder";

    /**--------------------------------------------------
     * タイムスタンプURL格納エントリ
     * --------------------------------------------------*/
	protected static final String TSA_URL_ENVKEY = "TSAUrl";

    /**--------------------------------------------------
     * POLICY OID格納エントリ
     * --------------------------------------------------*/
	protected static final String TSA_POLICY_ENVKEY = "TSAPolicy";
    
    /**--------------------------------------------------
     * ハッシュ化アルゴリズム
     * --------------------------------------------------*/
	protected static final String HASH_ALGORITHM_ENVKEY = "HashAlgorithm";
    
    /**--------------------------------------------------
     * TSA 認証ユーザID格納エントリ
     * --------------------------------------------------*/
	protected static final String AUTH_USERID_ENVKEY = "AuthUserId";
    
    /**--------------------------------------------------
     * TSA 認証パスワード格納エントリ
     * --------------------------------------------------*/
	protected static final String AUTH_PASSWORD_ENVKEY = "AuthPassword";
    
    /**--------------------------------------------------
     * 接続リトライ回数
     * --------------------------------------------------*/
	protected static final String RETRYCOUNT_ENVKEY = "RetryCount";

    /**--------------------------------------------------
     * 接続タイムアウト時間
     * --------------------------------------------------*/
	protected static final String TIMEOUT_ENVKEY = "TimeOut";

    /**--------------------------------------------------
     * Nonce 利用の可否
     * --------------------------------------------------*/
	protected static final String USE_NONCE_ENVKEY = "UseNonce";
    
    /**--------------------------------------------------
     * SSL通信のプロキシ利用可否
     * --------------------------------------------------*/
	protected static final String USE_PROXY_ENVKEY = "UseProxy";

    /**--------------------------------------------------
     * SSL通信のプロキシ接続先ホスト
     * --------------------------------------------------*/
	protected static final String PROXY_HOST_ENVKEY = "ProxyHost";

    /**--------------------------------------------------
     * SSL通信のプロキシホストポート番号
     * --------------------------------------------------*/
	protected static final String PROXY_PORT_ENVKEY = "ProxyPort";
  
    /**--------------------------------------------------
     * SSLプロトコルバージョン
     * --------------------------------------------------*/
	protected static final String SSL_VERSION_ENVKEY = "SSLVersion";

    /**--------------------------------------------------
     * SSL通信のクライアント証明書情報
     * --------------------------------------------------*/
	protected static final String SSL_KEYSTORE_ENVKEY = "SSLKeyStore";

    /**--------------------------------------------------
     * SSL通信のクライアント証明書情報のパスワード
     * --------------------------------------------------*/
	protected static final String SSL_KEYSTOREWD_ENVKEY = "SSLKeyStorewd";
    
    /**--------------------------------------------------
     * 署名対象PDF最大サイズ 格納エントリ
     * --------------------------------------------------*/
	protected static final String PDF_MAX_DATA_SIZE_ENVKEY = "PDFMaxDataSize";
    	
    /**--------------------------------------------------
     * 失効確認実施 格納エントリ
     * --------------------------------------------------*/
	protected static final String CRL_VERIFY_ENVKEY = "CRLVerify";

    /**--------------------------------------------------
     * 失効確認配布ポイント数 格納エントリ
     * --------------------------------------------------*/
	protected static final String CRL_COUNT_ENVKEY = "CRLCount";

    /**--------------------------------------------------
     * 失効確認配布ポイント URI 格納エントリ
     * --------------------------------------------------*/
	protected static final String CRLX_URI_ENVKEY = "CRL%d.URI";

    /**--------------------------------------------------
     * 失効確認配布ポイント データ格納ディレクトリ 格納エントリ
     * --------------------------------------------------*/
	protected static final String CRLX_STORE_DIRECTORY_ENVKEY = "CRL%d.StoreDirectory";
    
    /**--------------------------------------------------
     * CRL取得エラーログファイル名格納エントリ
     * --------------------------------------------------*/
	protected static final String CRL_ERRORFILENAME_ENVKEY = "CRLErrorFileName";
    
    /**--------------------------------------------------
     * CRL取得接続タイムアウト時間
     * --------------------------------------------------*/
	protected static final String CRL_CONNECT_TIMEOUT_ENVKEY = "CRLConnectTimeOut";
    
    /**--------------------------------------------------
     * CRL取得時プロキシ認証利用
     * --------------------------------------------------*/
	protected static final String CRL_PROXY_AUTH_ENVKEY = "CRLProxyAuth";

    /**--------------------------------------------------
     * CRL取得時プロキシ認証ユーザ
     * --------------------------------------------------*/
	protected static final String CRL_PROXY_USER_ENVKEY = "CRLProxyUser";

    /**--------------------------------------------------
     * CRL取得時プロキシ認証パスワード
     * --------------------------------------------------*/
	protected static final String CRL_PROXY_PASSWORD_ENVKEY = "CRLProxyPassword";

    /**--------------------------------------------------
     * CRL取得時プロキシ認証ドメイン
     * --------------------------------------------------*/
	protected static final String CRL_PROXY_DOMAIN_ENVKEY = "CRLProxyDomain";
    
    public static final String CODE_STR = "Code=";

    /**--------------------------------------------------
     * デフォルトの署名対象PDF最大サイズ(10MB)
     * --------------------------------------------------*/
    protected static final String DEFAULT_PDF_MAX_SIZE = "10MB";
    
    /********************************************************************
     * デジタル署名拡張情報 格納エントリ
     ********************************************************************/
    /**************************************************************
     * 署名者情報バージョン 格納エントリ
     **************************************************************/
	protected static final String ESSIGNINFO_VERSION_ENVKEY = "ESSignInfoVersion";

    /**************************************************************
     * 電子署名アルゴリズム格納エントリ
     **************************************************************/
	protected static final String ESSIGNINFO_ALGORITHM_ENVKEY = "ESSignAlgorithm";
    
    /**************************************************************
     * 電子署名証明書ﾊｯｼｭアルゴリズム格納エントリ
     **************************************************************/
    protected static final String ESSIGNINFO_HASHALGORITHM_ENVKEY = "ESCertHashAlgorithm";

    /**--------------------------------------------------
     * 第1署名有効期限 格納エントリ
     * --------------------------------------------------*/
	protected static final String FIRSTEXTENTION_DAYOFFSET_ENVKEY = "FirstExtensionDayOffset";
    
    /**--------------------------------------------------
     * 第N署名有効期限開始日  格納エントリ
     * --------------------------------------------------*/
	protected static final String NEXTEXTENTION_STARTDAYOFFSET_ENVKEY = "NextExtensionStartDayOffset";
        
    /**--------------------------------------------------
     * 第N署名CRL有効期限  格納エントリ
     * --------------------------------------------------*/
	protected static final String NEXTEXTENTION_CRLENDDAYOFFSET_ENVKEY = "NextExtensionCRLEndDayOffset";
       
    /**--------------------------------------------------
     * Contentsエントリ領域サイズ  格納エントリ
     * --------------------------------------------------*/
    protected static final String CONTENTS_ENTRYSIZE_ENVKEY ="ContentsEntrySize";
    
    /**--------------------------------------------------
     * 再署名の有効無効(総合)  格納エントリ
     * --------------------------------------------------*/
    protected static final String ENABLE_RETRY_ENVKEY ="EnableRetrySigning";
    
    /**--------------------------------------------------
     * 多重署名時の拡張処理モード  格納エントリ
     * --------------------------------------------------*/
    protected static final String MULTISIGN_EXTENSIONMODE_ENVKEY ="MultiSignatureExtensionMode";

    /**--------------------------------------------------
     * CRL有効性の確認機能  格納エントリ
     * --------------------------------------------------*/
    protected static final String VERIFY_REVOCATIONMODE_ENVKEY ="VerifyRevocationMode";
    
    /**
     * Name appended to the folder chosen by getEnvFileName; both the spdfs.jar folder and the
     * class-folder fallback look for exactly this file name and nothing else.
     */
    public static final String ENVFILE_NAME = "SpdfEnv.properties";
    
    /**--------------------------------------------------
     * デフォルトログファイル名
     * --------------------------------------------------*/
    public static final String DEFAULT_LOG_FILENAME = "spdfs.log";
    
    /**--------------------------------------------------
     * デフォルトログバックアップサイズ
     * --------------------------------------------------*/
    public static final String DEFAULT_LOG_MAX_FILESIZE = "10MB";

    /**--------------------------------------------------
     * デフォルトCRL取得エラーログファイル名
     * --------------------------------------------------*/
    public static final String DEFAULT_CRL_ERROR_FILENAME = "spdfcrl_error.log";

    /**
     * Path this instance loaded from; the no-argument constructor stores whatever getEnvFileName
     * found, which is null when neither candidate location held the file.
     */
    protected String envFileName = null;
    /**
     * Set only by the two-argument constructor; the other constructors leave it null and load
     * through the overload that builds SPDFProperties without a charset.
     */
    protected String charCode = null;
    /**
     * Shared by every getter and by getValue. It stays null when setProperty finds no file, and
     * the getters that wrap the lookup in try/catch then fall back to their built-in defaults.
     */
    protected SPDFProperties props;

	// ***************************************************
	// public method section
	// ***************************************************
    
    /** 環境項目用XObjectを生成します。
      */
    public SPDFEnvInfo() {
        // The path must be resolved before loading; if no file was found, the null path makes new
        // File throw inside setProperty, which swallows it and leaves props null.
        this.envFileName = this.getEnvFileName();
        this.setProperty(this.envFileName);
    }

    /** 環境項目用XObjectを生成します。
      * @param   envPath  プロパティファイルパス
      */
    public SPDFEnvInfo(String envPath) {
        // The caller's path is used as given, with no classpath search; a path to a file that does
        // not exist leaves props null, so the guarded getters return their defaults.
        this.envFileName = envPath;
        this.setProperty(envPath);
    }

    /** 環境項目用XObjectを生成します。
      * @param   envPath  プロパティファイルパス
      * @param   charset  プロパティファイル文字コード
      */
    public SPDFEnvInfo(String envPath, String charset) {
        this.envFileName = envPath;
        this.charCode = charset;
        // Uses the charset-taking overload of setProperty, which passes the charset into the
        // SPDFProperties constructor before loading.
        this.setProperty(envPath, charset);
    }

    /** P12ファイル名取得
      * @param  [in] スロットNo
      * @return P12ファイル名
     */
    public String getP12FileName(int slotNo)
    {
	    // The empty string survives only if the lookup throws, for example when props is null
	    // because no file was loaded; otherwise whatever props returns for the key is passed
	    // through unchanged.
	    String	p12FileName = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            // The key is "Slot" followed by the number and the entry suffix, so slot 1 reads
            // "Slot1.P12Filename". Slot numbers are not range-checked: -1 gives
            // "Slot-1.P12Filename", which simply matches whatever the file holds.
            p12FileName = props.getProperty(SLOTNO_ENVKEY + strSoltNo + P12FILENAME_ENVKEY);
            
        } catch (Exception e) {}
        return p12FileName;
    }

    /** 署名者デフォルト名取得
      * @param  [in] スロットNo
      * @return 署名者デフォルト名
     */
    public String getDefaultName(int slotNo)
    {
	    // Follows the same pattern as getP12FileName: slot 2 reads "Slot2.DefaultName", and "" is
	    // returned only when the lookup throws.
	    String	signName = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            signName = props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_NAME_ENVKEY);
            
        } catch (Exception e) {}
        return signName;
    }

    /** 署名者所在地取得
      * @param  [in] スロットNo
      * @return 署名者所在地
     */
    public String getDefaultLocation(int slotNo)
    {
	    // Slot 1 reads "Slot1.DefaultLocation"; as with the other string getters, "" is kept only
	    // if the lookup throws.
	    String	signLocation = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            signLocation = props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_LOCATION_ENVKEY);
        } catch (Exception e) {}
        return signLocation;
    }

    /** 署名理由取得
      * @param  [in] スロットNo
      * @return 署名理由
     */
    public String getDefaultReason(int slotNo)
    {
	    // Slot 1 reads "Slot1.DefaultReason", with the same empty-string fallback when the lookup
	    // throws.
	    String	signReason = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            signReason = props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_REASON_ENVKEY);
            
        } catch (Exception e) {}
        return signReason;
    }

    /** 署名の注釈取得
      * @param  [in] スロットNo
      * @return 署名の注釈
     */
    public String getDefaultComment(int slotNo)
    {
	    // Slot 1 reads "Slot1.DefaultComment"; the result is not trimmed or checked for emptiness
	    // here.
	    String	signComment = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            signComment = props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_COMMENT_ENVKEY);
        } catch (Exception e) {}
        return signComment;
    }
    
    /** 問い合わせ先名取得
      * @param  [in] スロットNo
      * @return 問い合わせ先名
     */
    public String getDefaultContact(int slotNo)
    {
	    // Slot 1 reads "Slot1.DefaultContact"; the empty-string fallback applies only when the
	    // lookup throws.
	    String	contactName = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            contactName = props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_CONTACT_ENVKEY);
        } catch (Exception e) {}
        return contactName;
    }

    /** スタンプ情報種別取得
      * @param [in] スロットNo
      * @return スタンプ情報種別
     */
     public int getDefaultStampType(int slotNo)
    {
	    // A missing entry or a value that is not a decimal integer makes parseInt throw, and the
	    // catch keeps 0. For example, "Slot1.DefaultStampType=abc" gives 0, while "=3" gives 3.
	    int	stampType = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            stampType =  Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_STAMPTYPE_ENVKEY));
            
        } catch (Exception e) {}
        return stampType;
    }

    /** スタンプ情報ファイル取得
      * @param  [in] スロットNo
      * @return スタンプ情報ファイル
     */
     public String getDefaultStampPath(int slotNo)
    {
	    // The path text is returned as configured; nothing here checks that the stamp file exists.
	    String	stampPath = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            stampPath = props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_STAMPPATH_ENVKEY);
        } catch (Exception e) {}
        return stampPath;
    }

     /** スタンプ情報ラベル取得
      * @param [in] スロットNo
      * @return スタンプ情報ラベル
     */
     public String getDefaultStampLabel(int slotNo)
    {
    	// Slot 1 reads "Slot1.DefaultStampLabel", with "" kept only when the lookup throws.
    	String	stampLabel = "";
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            stampLabel = props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_STAMPLABEL_ENVKEY);
         } catch (Exception e) {}
            return stampLabel;
    }
    
    /**
     * スタンプ情報色取得
     * @param [in] スロットNo
     */
    public int getDefaultStampColor(int slotNo)
    {
	    // The colour is parsed as one decimal integer, so "255" works but a hex form such as
	    // "0xFF" fails to parse and yields the fallback 0.
	    int	stampColor = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            stampColor =  Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_STAMPCOLOR_ENVKEY));
            
        } catch (Exception e) {}
        return stampColor;
    }
    
    /**
     * スタンプ情報データ形式取得
     * @param [in] スロットNo
     */
    public int getDefaultDataFormat(int slotNo)
    {
	    // Falls back to 0 on a missing or non-integer "SlotN.DefaultDataFormat" entry; the value
	    // is not checked against any set of allowed formats.
	    int	dataFormat = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            dataFormat =  Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_DATAFORMAT_ENVKEY));
            
        } catch (Exception e) {}
        return dataFormat;
    }
    
    /**
     * 署名フィールドの位置(上)取得
     * @param [in] スロットNo
     */
    public double getDefaultFieldPosTop(int slotNo)
    {
	    // Double.parseDouble accepts forms such as "72", "72.5" or "1e2". Anything it cannot
	    // parse, or a missing entry, leaves 0.
	    double fieldPosTop = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldPosTop =  Double.parseDouble(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDPOSTOP_ENVKEY));
        } catch (Exception e) {}
        return fieldPosTop;
    }

    /**
     * 署名フィールドの位置(底)取得
     * @param [in] スロットNo
     */
    public double getDefaultFieldPosBottom(int slotNo)
    {
    	// Falls back to 0, like the top position; the four edges are read independently, so
    	// nothing checks that bottom is below top.
    	double fieldPosBottom = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldPosBottom =  Double.parseDouble(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDPOSBOTTOM_ENVKEY));
        } catch (Exception e) {}
        return fieldPosBottom;
    }	

    /**
     * 署名フィールドの位置(右)取得
     * @param [in] スロットNo
     */
    public double getDefaultFieldPosRight(int slotNo)
	{
		// Reads "SlotN.DefaultFieldPosRight" as a double, with 0 as the fallback.
		double fieldPosRight = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldPosRight = Double.parseDouble(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDPOSRIGHT_ENVKEY));
        } catch (Exception e) {}
        return fieldPosRight;
    }

    /**
     * 署名フィールドの位置(左)取得
     * @param [in] スロットNo
     */
    public double getDefaultFieldPosLeft(int slotNo)
    {
    	// Reads "SlotN.DefaultFieldPosLeft" as a double, with 0 as the fallback; left and right
    	// are not compared.
    	double fieldPosLeft = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldPosLeft = Double.parseDouble(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDPOSLEFT_ENVKEY));
        } catch (Exception e) {}
        return fieldPosLeft;
    }
    
    /**
     * 署名フィールドのページ位置取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldPage(int slotNo)
    {
    	// The page falls back to 1, not 0, when the entry is missing or unreadable; values such as
    	// 0 or negatives pass through unchanged.
    	int fieldPage = 1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldPage = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDPAGE_ENVKEY));
        } catch (Exception e) {}
        return fieldPage;
    }
 
    /**
     * 署名フィールドの背景（赤）取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldBgColorR(int slotNo)
    {
    	// Returns -1 when no red component is configured or it cannot be parsed. Values are not
    	// clamped, so "300" comes back as 300.
    	int fieldBgColorR = -1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldBgColorR = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDBGCOLOR_R_ENVKEY));
        } catch (Exception e) {}
        return fieldBgColorR;
    }

    /**
     * 署名フィールドの背景（緑）取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldBgColorG(int slotNo)
    {
    	// The green component uses the same -1 fallback, so with no entries all three background
    	// getters return -1.
    	int fieldBgColorG = -1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldBgColorG = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDBGCOLOR_G_ENVKEY));
        } catch (Exception e) {}
        return fieldBgColorG;
    }	

    /**
     * 署名フィールドの背景（青）取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldBgColorB(int slotNo)
	{
		// The blue component also falls back to -1 and is returned without range checks.
		int fieldBgColorB = -1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldBgColorB = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDBGCOLOR_B_ENVKEY));
        } catch (Exception e) {}
        return fieldBgColorB;
    }

    /**
     * 署名フィールドの線（赤）取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldLineColorR(int slotNo)
    {
    	// The line colour components mirror the background ones: -1 when missing or unparsable,
    	// otherwise the parsed integer as is.
    	int fieldLineColorR = -1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldLineColorR = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDLINECOLOR_R_ENVKEY));
        } catch (Exception e) {}
        return fieldLineColorR;
    }

    /**
     * 署名フィールドの線（緑）取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldLineColorG(int slotNo)
    {
    	// The green line component falls back to -1.
    	int fieldLineColorG = -1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldLineColorG = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDLINECOLOR_G_ENVKEY));
        } catch (Exception e) {}
        return fieldLineColorG;
    }	
    
    /**
     * 署名フィールドの線（青）取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldLineColorB(int slotNo)
    {
    	// The blue line component falls back to -1.
    	int fieldLineColorB = -1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldLineColorB = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDLINECOLOR_B_ENVKEY));
        } catch (Exception e) {}
        return fieldLineColorB;
    }
    
    /**
     * 署名フィールドの線幅取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldLineWidth(int slotNo)
    {
    	// The line width falls back to 2 rather than 0; a configured 0 or negative width is
    	// returned unchanged.
    	int fieldLineWidth = 2;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldLineWidth = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDLINEWIDTH_ENVKEY));
        } catch (Exception e) {}
        return fieldLineWidth;
    }
   
    /**
     * 署名フィールドの矩形種別取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldFrameType(int slotNo)
    {
    	// The frame type falls back to 0 on a missing or non-integer entry.
    	int fieldFrameType = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldFrameType = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDFRAMETYPE_ENVKEY));
        } catch (Exception e) {}
        return fieldFrameType;
    }
    
    /**
     * 印影フィールド透過色（赤）取得
     * @param [in] スロットNo
     */
    public int getDefaultFigTransColorR(int slotNo)
    {
    	// Each transparent-colour component falls back to 255, so with no entries the three
    	// getters together give (255, 255, 255).
    	int figTransColorR = 255;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            figTransColorR = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo +DEFAULT_FIGTRANSCOLOR_R_ENVKEY));
        } catch (Exception e) {}
        return figTransColorR;
    }

    /**
     * 印影フィールド透過色（緑）取得
     * @param [in] スロットNo
     */
    public int getDefaultFigTransColorG(int slotNo)
    {
    	// The green transparent component uses the same 255 fallback.
    	int figTransColorG = 255;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            figTransColorG = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo +DEFAULT_FIGTRANSCOLOR_G_ENVKEY));
        } catch (Exception e) {}
        return figTransColorG;
    }	
    
    /**
     * 印影フィールド透過色（青）取得
     * @param [in] スロットNo
     */
    public int getDefaultFigTransColorB(int slotNo)
    {
    	// The blue transparent component uses the same 255 fallback.
    	int figTransColorB = 255;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            figTransColorB = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo +DEFAULT_FIGTRANSCOLOR_B_ENVKEY));
        } catch (Exception e) {}
        return figTransColorB;
    }    
   
    /**
     * 印影フィールドの表示可否取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldVisible(int slotNo)
    {
    	// Visibility falls back to 1. Any integer is accepted, so callers must decide what values
    	// other than 0 and 1 mean.
    	int fieldVisible = 1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldVisible = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDVISIBLE_ENVKEY));
        } catch (Exception e) {}
        return fieldVisible;
    }
 
    /**
     * 印影フィールドの印刷可否取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldPrintable(int slotNo)
    {
    	// Printability falls back to 1, the same as visibility.
    	int fieldPrintable = 1;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldPrintable = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDPRINTABLE_ENVKEY));
        } catch (Exception e) {}
        return fieldPrintable;
    }
    
    /**
     * 印影フィールドの必須可否取得
     * @param [in] スロットNo
     */
    public int getDefaultFieldRequired(int slotNo)
    	{
    	// Unlike visibility and printability, the required flag falls back to 0.
    	int fieldRequired = 0;
	
        try {
            String strSoltNo = Integer.toString(slotNo);
            fieldRequired = Integer.parseInt(props.getProperty(SLOTNO_ENVKEY + strSoltNo + DEFAULT_FIELDREQUIRED_ENVKEY));
        } catch (Exception e) {}
        return fieldRequired;
    }
    	
    /**
     * 署名情報のバッファ追加領域長取得
     */
    public int getSignBufferSpare()
    	{
    	// This is a global key with no slot prefix. The fallback is 20*1024 = 20480, used when
    	// "SignBufferSpare" is absent or not an integer.
    	int signBufferSpare = 20*1024;
	
        try {
            signBufferSpare = Integer.parseInt(props.getProperty(SIGNBUFFERSPARE_ENVKEY));
        } catch (Exception e) {}
        return signBufferSpare;
    }

    /**
     * ログ出力レベル取得
     */
    public int getLogLevel()
    {
    	// The log level falls back to 2 on a missing or unparsable "LogLevel" entry.
    	int logLevel = 2;
	
    	try {
	        logLevel = Integer.parseInt(props.getProperty(LOG_LEVEL));
	    } catch (Exception e) {}
	       return logLevel;
    }

    /**
     * ログ出力ファイル取得
     */
    public String getLogFileName() 
    { 
    	// spdfs.log is both the default given to the two-argument lookup and the replacement at
    	// the length check, so an entry written as "LogFileName=" still yields spdfs.log instead
    	// of a blank name.
    	String logFileName = DEFAULT_LOG_FILENAME;
    	
        try {
            logFileName = props.getProperty(LOG_FILENAME, logFileName);
        } catch (Exception e) {}
        if (logFileName.length() == 0) {
        	logFileName = DEFAULT_LOG_FILENAME;
        }
        return logFileName;
    }

    /**
     * ログバックアップ世代数取得
     */
    public int getLogMaxBackupIndex() 
    { 
    	// The backup count falls back to 1.
    	int logMaxBackupIndex = 1;

    	try {
	        logMaxBackupIndex = Integer.parseInt(props.getProperty(LOG_MAX_BACKUPINDEX));
	    } catch (Exception e) {}
	        return logMaxBackupIndex;
    }

    /**
     * ログバックアップサイズ取得
     */
    public String getLogMaxFileSize() 
    { 
        // Returned as text such as "10MB"; this getter does no conversion to a byte count.
        String logMaxFileSize = DEFAULT_LOG_MAX_FILESIZE;

        try {
            logMaxFileSize = props.getProperty(LOG_MAX_FILESIZE, logMaxFileSize);
        } catch (Exception e) {}
            return logMaxFileSize;
    }

    /** 
     * 証明書ストアフォルダ取得
      * @return 証明書ストアフォルダ情報
     */
    public String getCertStoreFolder()
    {
    	// null is the fallback given to the two-argument lookup. This getter has no try/catch,
    	// unlike the numeric ones.
    	String certStoreFolder = null;
        
        certStoreFolder = props.getProperty(CERT_STORE_FOLDER_ENVKEY, certStoreFolder);
        return certStoreFolder;
    }

    /** 
     * TSA証明書ストアフォルダ取得
      * @return 証明書ストアフォルダ情報
     */
    public String getTSACertStoreFolder()
    {
    	 String tsaCertStoreFolder = null;
        
    	 // Same shape as getCertStoreFolder, reading "TSACertStoreFolder" with null as the
    	 // fallback.
    	 tsaCertStoreFolder = props.getProperty(TSA_CERT_STORE_FOLDER_ENVKEY,tsaCertStoreFolder);
        return tsaCertStoreFolder ;
    }
    
    /**
     * 証明書ロケーションファイルフォルダ取得
     */
    public String getTrustAnchorFolder()
    {
    	String trustAnchorFolder = null;
    	
    	// Reads "TrustAnchorFolder" with null as the fallback handed to the lookup.
    	trustAnchorFolder = props.getProperty(TRUST_ANCHOR_FOLDER_ENVKEY, trustAnchorFolder);
        return trustAnchorFolder;
    }

    /** 
     * タイムスタンプURL取得
      * @return タイムスタンプURL
     */
    public String getTSAUrl()
    {
    	String tsaUrl = null;
        
    	// The URL text is returned as configured; nothing here parses or validates it.
    	tsaUrl = props.getProperty(TSA_URL_ENVKEY, tsaUrl);
        return tsaUrl;
    }

    /** 
     * ポリシーOID取得
      * @return ポリシーOID
     */
    public String getTSAPolicy()
    {
    	String tsaPolicy = null;
        
    	// The policy identifier is returned as raw text with null as the lookup fallback.
    	tsaPolicy = props.getProperty(TSA_POLICY_ENVKEY, tsaPolicy);
        return tsaPolicy;
    }

    /** 
     * ハッシュ化アルゴリズム取得
     * @return ハッシュ化アルゴリズム
    */
   public int getHashAlgorithm()
   {
   	// Falls back to 4 on a missing or non-integer "HashAlgorithm" entry; the number is not checked
   	// against any list here.
   	int hashAlgorithm = 4;
       
       try {
           hashAlgorithm = Integer.parseInt(props.getProperty(HASH_ALGORITHM_ENVKEY));
       } catch (Exception e) {}
       return hashAlgorithm;
   }    

   /** 認証ユーザID取得
    * @return 認証ユーザID
    */
    public String getAuthUserId()
    {
    	String authUserId = null;
        
    	// Read with null as the fallback; the value is returned exactly as stored in the file.
    	authUserId = props.getProperty(AUTH_USERID_ENVKEY, authUserId);
        return authUserId;
    }
    
    /** 認証パスワード取得
     * @return 認証パスワード
     */
     public String getAuthPassword()
     {
     	String authPassword = null;
         
     	// Read with null as the fallback and returned as the plain text held in the file.
     	authPassword = props.getProperty(AUTH_PASSWORD_ENVKEY, authPassword);
         return authPassword;
     }
     

     /**
      * 接続リトライ回数取得
      */
     public int getRetryCount()
     {
     	// The retry count falls back to 3; a configured 0 or negative value passes through
     	// unchanged.
     	int retryCount = 3;

     	try {
 	        retryCount = Integer.parseInt(props.getProperty(RETRYCOUNT_ENVKEY));
 	    } catch (Exception e) {}
 	       return retryCount;
     }

     
     /**
      * 接続タイムアウト取得
      */
     public int getTimeOut()
     {
     	// The timeout falls back to 30000 on a missing or non-integer "TimeOut" entry.
     	int timeOut = 30000;

     	try {
 	        timeOut = Integer.parseInt(props.getProperty(TIMEOUT_ENVKEY));
 	    } catch (Exception e) {}
 	       return timeOut;
     }
     
     
     /**
      * Nonce 利用の可否取得
     */
    public int getUseNonce()
    {
    	// The nonce flag falls back to 0.
    	int useNonce = 0;
        
    	try {
        	useNonce = Integer.parseInt(props.getProperty(USE_NONCE_ENVKEY));
	    } catch (Exception e) {}
	       return useNonce;
    }
    
    
    /**
     * SSL通信のプロキシ利用可否取得
     */
    public int getUseProxy() 
    { 
    	// The proxy flag falls back to 0; host and port are read by separate getters and are not
    	// tied to this flag here.
    	int useProxy = 0;
    	
        try {
            useProxy = Integer.parseInt(props.getProperty(USE_PROXY_ENVKEY));
	    } catch (Exception e) {}
	       return useProxy;
    }

    
    /**
     * SSL通信のプロキシ接続先ホスト取得
     */
    public String getProxyHost() 
    { 
    	String proxyHost = null;

    	// Read with null as the fallback, independent of getUseProxy.
    	proxyHost = props.getProperty(PROXY_HOST_ENVKEY, proxyHost);
        return proxyHost;
    }
    
    /**
     * SSL通信のプロキシホストポート番号取得
     */
    public int getProxyPort()
    {
    	int proxyPort = 0;
        
        try {
        	// The port falls back to 0 and is not range-checked, so "70000" comes back as 70000.
        	proxyPort = Integer.parseInt(props.getProperty(PROXY_PORT_ENVKEY));
	    } catch (Exception e) {}
	     return proxyPort; 
    }

    /**
     * SSLプロトコルバージョン取得
     */
    public int getSSLVersion()
    {
    	int sSLVersion = 0;
        
        try {
        	// The protocol selector falls back to 0 when missing or unparsable.
        	sSLVersion = Integer.parseInt(props.getProperty(SSL_VERSION_ENVKEY));
	    } catch (Exception e) {}
	     return sSLVersion; 
    }

    /**
     * SSL通信のクライアント証明書情報取得
     */
    public String getSSLKeyStore() { 
    	String sslKeyStore = null;

    	// The client keystore location is returned as text, with null as the lookup fallback.
    	sslKeyStore = props.getProperty(SSL_KEYSTORE_ENVKEY, sslKeyStore);
       	return sslKeyStore; 
    }
    
    /**
     * SSL通信のクライアント証明書情報のパスワード取得
     */
    public String getSSLKeyStorewd()
    { 
    	String sslKeyStorewd = null;

    	// The keystore password is returned as the plain text stored in the file, with null as the
    	// lookup fallback.
    	sslKeyStorewd = props.getProperty(SSL_KEYSTOREWD_ENVKEY, sslKeyStorewd);
    	return sslKeyStorewd;
    }    
   
    /**
     * 署名対象PDF最大サイズ取得
     */
    public long getPDFMaxDataSize()
    { 
    	String sPDFMaxDataSize = DEFAULT_PDF_MAX_SIZE;
    	// There are two fallbacks: the text "10MB" and the byte count 10*1024*1024 = 10485760.
    	// Both are handed to toFileSize below.
    	long pDFDataSize = 10 * 1024 * 1024;

    	try {
    		sPDFMaxDataSize = props.getProperty(PDF_MAX_DATA_SIZE_ENVKEY, sPDFMaxDataSize);
    	} catch (Exception e) {}
        // An entry written as "PDFMaxDataSize=" is replaced by "10MB", so it is never passed on
        // empty.
        if (sPDFMaxDataSize.length() == 0) {
        	sPDFMaxDataSize = DEFAULT_PDF_MAX_SIZE;
        }
        // A fresh SPDFLogWriter is created on every call only to use its toFileSize conversion,
        // which receives the text and the 10485760 fallback.
        SPDFLogWriter log = new SPDFLogWriter();
        pDFDataSize = log.toFileSize(sPDFMaxDataSize,pDFDataSize);
        return pDFDataSize;
    }
    
    /**
     * 失効確認実施取得
     */
    public int getCRLVerify()
    { 
    	// Revocation checking falls back to 1 when "CRLVerify" is absent or not an integer.
    	int crlVerify = 1;
    	
    	   try {
    		   crlVerify = Integer.parseInt(props.getProperty(CRL_VERIFY_ENVKEY));
    	    } catch (Exception e) {}
    	       return crlVerify;
    }
    

    /**
     * 失効確認配布ポイント数取得
     */
    public int getCRLCount()
    { 
    	// The distribution-point count falls back to 1.
    	int sCRLCount = 1;
    	
    	try {
    		sCRLCount = Integer.parseInt(props.getProperty(CRL_COUNT_ENVKEY));
    	} catch (Exception e) {}
    		return sCRLCount;
    }
    
    
    /**
     * 失効確認配布ポイント URI 取得
     */
    public String getCRLURI(int no)
    { 
    	String crlURI = null;
    	
    	try {
    		// String.format fills the number into the key, so getCRLURI(2) reads "CRL2.URI".
    		// Nothing here checks no against getCRLCount.
    		crlURI = props.getProperty(String.format(CRLX_URI_ENVKEY,no));
    	} catch (Exception e) {}
    	return crlURI;
    }
    

    /**
     * 失効確認配布ポイント データ格納ディレクトリ 取得
     */
    public String getCRLStoreDirectory(int no)
    { 
    	String crlStoreDirectory = null;
    	
    	try {
    		// getCRLStoreDirectory(2) reads "CRL2.StoreDirectory"; the directory text is returned
    		// without any check that it exists.
    		crlStoreDirectory = props.getProperty(String.format(CRLX_STORE_DIRECTORY_ENVKEY,no));
    	} catch (Exception e) {}
    	return crlStoreDirectory;
    }

    
    /**
     * CRL取得エラーログファイル名取得
     */
    public String getCRLErrorFileName() 
    { 
    	// Works like getLogFileName: spdfcrl_error.log is used both when the key is absent and
    	// when it is present but empty.
    	String logFileName = DEFAULT_CRL_ERROR_FILENAME;
    	
        try {
            logFileName = props.getProperty(CRL_ERRORFILENAME_ENVKEY, logFileName);
        } catch (Exception e) {}
        if (logFileName.length() == 0) {
        	logFileName = DEFAULT_CRL_ERROR_FILENAME;
        }
        return logFileName;
    }

    
    /**
     * CRL取得接続タイムアウト取得
     */
    public int getCRLConnectTimeOut()
    {
    	// The CRL connect timeout has its own key and falls back to 30000, independently of
    	// getTimeOut.
    	int crlConnectTimeOut = 30000;

     	try {
 	        crlConnectTimeOut = Integer.parseInt(props.getProperty(CRL_CONNECT_TIMEOUT_ENVKEY));
 	    } catch (Exception e) {}
 	       return crlConnectTimeOut;
     }
    
    /**
     * Reads the global "CRLProxyAuth" entry as an integer, falling back to 0 when it is missing or
     * unparsable.
     */
    public int getCRLProxyAuth()
    {
    	int crlProxyAuth = 0;

     	try {
 	        crlProxyAuth = Integer.parseInt(props.getProperty(CRL_PROXY_AUTH_ENVKEY));
 	    } catch (Exception e) {}
 	       return crlProxyAuth;
     }

    /**
     * Reads "CRLProxyUser" with null as the fallback, independent of the CRLProxyAuth flag.
     */
    public String getCRLProxyUser() { 
    	String crlProxyUser = null;

    	crlProxyUser = props.getProperty(CRL_PROXY_USER_ENVKEY, crlProxyUser);
       	return crlProxyUser;
       }
    
    /**
     * Reads "CRLProxyPassword" with null as the fallback and returns the stored text unchanged.
     */
    public String getCRLProxyPassword() { 
    	String crlProxyPassword = null;

    	crlProxyPassword = props.getProperty(CRL_PROXY_PASSWORD_ENVKEY, crlProxyPassword);
       	return crlProxyPassword;
       }

    /**
     * Reads "CRLProxyDomain" with null as the fallback.
     */
    public String getCRLProxyDomain() { 
    	String crlProxyDomain = null;

    	crlProxyDomain = props.getProperty(CRL_PROXY_DOMAIN_ENVKEY, crlProxyDomain);
       	return crlProxyDomain;
       }


    /*********************************************************************
     * デジタル署名拡張情報 
     ********************************************************************/

    /**
     *  署名者情報バージョン取得
     */
    public int getSignInfoVersion()
    	{
    	// The signer-info version falls back to 1.
    	int signerInfoVersion = 1;
	
        try {
        	signerInfoVersion = Integer.parseInt(props.getProperty(ESSIGNINFO_VERSION_ENVKEY));
        } catch (Exception e) {}
        return signerInfoVersion;
    }

    /**
     * 拡張情報用電子署名アルゴリズム取得
     */
    public int getSignAlgorithm()
    	{
    	// The algorithm selector falls back to 1 when "ESSignAlgorithm" is absent or not an
    	// integer.
    	int algorithm = 1;
	
        try {
        	algorithm = Integer.parseInt(props.getProperty(ESSIGNINFO_ALGORITHM_ENVKEY));
        } catch (Exception e) {}
        return algorithm;
    }

    /**
     *  拡張情報用電子証明書ﾊｯｼｭアルゴリズム取得
     */
    public int getCertHashAlgorithm()
    	{
    	// Reads "ESCertHashAlgorithm", a key separate from the one getHashAlgorithm uses, though
    	// both fall back to 4.
    	int hashAlgorithm = 4;
    	
        try {
            hashAlgorithm = Integer.parseInt(props.getProperty(ESSIGNINFO_HASHALGORITHM_ENVKEY));
        } catch (Exception e) {}
        return hashAlgorithm;
    }

    /**************************************************************
     * 第1署名有効期限取得
     **************************************************************/
    public int getFirstExtensionDayOffset()
    	{
    	// The three day-offset getters all fall back to -1, so a configured -1 cannot be told
    	// apart from a missing entry.
    	int firstExtensionDayOffset = -1;
	
        try {
        	firstExtensionDayOffset = Integer.parseInt(props.getProperty(FIRSTEXTENTION_DAYOFFSET_ENVKEY));
        } catch (Exception e) {}
        return firstExtensionDayOffset;
    }

    /**************************************************************
     * 第N署名有効期限開始日取得
     **************************************************************/
    public int getNextExtensionStartDayOffset()
    	{
    	// Reads "NextExtensionStartDayOffset", with -1 as the fallback.
    	int nextExtensionStartDayOffset = -1;
	
        try {
        	nextExtensionStartDayOffset = Integer.parseInt(props.getProperty(NEXTEXTENTION_STARTDAYOFFSET_ENVKEY));
        } catch (Exception e) {}
        return nextExtensionStartDayOffset;
    }

    /**************************************************************
     * 第N署名CRL有効期限取得
     **************************************************************/
    public int getNextExtensionCRLEndDayOffset()
    {
    	// Reads "NextExtensionCRLEndDayOffset", with -1 as the fallback.
    	int nextExtensionCRLEndDayOffset = -1;
	
        try {
        	nextExtensionCRLEndDayOffset = Integer.parseInt(props.getProperty(NEXTEXTENTION_CRLENDDAYOFFSET_ENVKEY));
        } catch (Exception e) {}
        return nextExtensionCRLEndDayOffset;
    }
    
    /**************************************************************
     * Contentsエントリ領域サイズ取得
     **************************************************************/
    public int getContentsEntrySize()
    {
    	// The Contents entry size falls back to 0 when missing or unparsable.
    	int contentsEntrySize = 0;
	
        try {
        	contentsEntrySize = Integer.parseInt(props.getProperty(CONTENTS_ENTRYSIZE_ENVKEY));
        } catch (Exception e) {}
        return contentsEntrySize;
    }
    
    /**************************************************************
     * 再署名の有効無効(総合)取得
     **************************************************************/
    public int getEnableRetrySigning()
    {
    	// Retry signing falls back to 1.
    	int enableRetrySigning = 1;
	
        try {
        	enableRetrySigning = Integer.parseInt(props.getProperty(ENABLE_RETRY_ENVKEY));
        } catch (Exception e) {}
        return enableRetrySigning;
    }
       
    /**************************************************************
     * 多重署名時の拡張処理モード取得
     **************************************************************/
    public int getMultiSignatureExtensionMode ()
    {
    	// The multi-signature mode falls back to 1.
    	int multiSignatureExtensionMode = 1;
	
        try {
        	multiSignatureExtensionMode = Integer.parseInt(props.getProperty(MULTISIGN_EXTENSIONMODE_ENVKEY));
        } catch (Exception e) {}
        return multiSignatureExtensionMode;
    }
           
    /**************************************************************
     * CRL有効性の確認機能取得
     **************************************************************/
    public int getVerifyRevocationMode ()
    {
    	// The revocation mode falls back to 1.
    	int verifyRevocationMode = 1;
	
        try {
        	verifyRevocationMode = Integer.parseInt(props.getProperty(VERIFY_REVOCATIONMODE_ENVKEY));
        } catch (Exception e) {}
        return verifyRevocationMode;
    }
    
    /**
	 * 環境表現文字列表現取得
     *
     * @param [in] キー文字列
     * @return 環境表現文字列
      */
	public String getValue(String key)
	{
		// A raw lookup by any full key, for example "Slot1.DefaultName", bypassing the typed
		// getters' defaults and their try/catch.
		return props.getProperty(key);
	}

    /*********************************************************************
     * 外部プロパティのロード
     ********************************************************************/
     /** 外部プロパティロード
      * @param  [in] 外部プロパティファイルパス
      */
     protected void setProperty(String filename) {
         try {
            File fl = new File(filename);
            // When the file is absent this returns early and leaves props as it was, which is null
            // on first construction.
            if (!fl.exists()) {
              return;
            }
     		// props is assigned before load runs, so if load throws, the catch leaves this new
     		// object in place rather than null.
     		props = new SPDFProperties();

     		props.load(filename);
         } catch(Exception e) {
     	}
     }
    	

     /** 外部プロパティロード
      * @param  [in] 外部プロパティファイルパス
      * @param  [in] 外部プロパティファイル文字コード
      */
      protected void setProperty(String filename, String charset) {
          try {
             File fl = new File(filename);
             // Same early return as the one-argument form when the file does not exist.
             if (!fl.exists()) {
               return;
             }
      		// The charset reaches SPDFProperties here, before load reads the file.
      		props = new SPDFProperties(charset);

      		props.load(filename);
          } catch(Exception e) {
          }
      }
     	
    /** 環境設定ファイル名取得
     * @return 環境設定ファイル名
     */
    public String getEnvFileName() {
        // The classpath is searched first, so a properties file beside spdfs.jar wins over one in
        // the class folder.
        String libs = System.getProperty("java.class.path");
        StringTokenizer st = null;
        int cunt = 0;
        // Windows is detected by a backslash file separator, and there the classpath is split only
        // on ';'.
        if (System.getProperty("file.separator").compareTo("\\")==0) {
            st = new StringTokenizer(libs, ";");
        } else {
            // StringTokenizer treats each character of "[:|;]" as a delimiter, so '[', ':', '|',
            // ';' and ']' all split. "/a/spdfs.jar:/b/x.jar" yields "/a/spdfs.jar" and "/b/x.jar".
            st = new StringTokenizer(libs, "[:|;]");
        }
        // countTokens sizes the array exactly before the loop consumes the tokens, with cunt as
        // the write index.
        String[] lib = new String[st.countTokens()];
        while(st.hasMoreTokens()) {
            lib[cunt] = st.nextToken();
            cunt++;
        }
        for(int i=0 ; i < lib.length ; i++){
            // This is a substring match, so an entry such as "/opt/lib/spdfs.jar" is picked, and
            // so is any entry whose path merely contains that text.
            if ( -1 != lib[i].indexOf("spdfs.jar") ) {
                int p = lib[i].lastIndexOf(System.getProperty("file.separator"));
                if( p == -1 ) {
                    // Falls back to '/' for entries written with forward slashes under a backslash
                    // separator, such as "C:/lib/spdfs.jar".
                    p = lib[i].lastIndexOf("/");
                }
                // "/opt/lib/spdfs.jar" becomes "/opt/lib", then "/opt/lib" plus the separator plus
                // SpdfEnv.properties; an entry with no folder, such as "spdfs.jar", means ".".
                String path = (p == -1) ? "." : lib[i].substring(0, p);
                path += System.getProperty("file.separator") + ENVFILE_NAME;
                try {
                    File fl = new File(path);
                    if (!fl.exists()) {
                        // A missing file moves on to the next classpath entry, so a later
                        // spdfs.jar entry can still supply it.
                        continue;
                    }
                    return path;
                } catch(Exception e) {
                    return null;
                }
            }
        }
        // Reached only when no spdfs.jar entry had the file beside it; the class folder is tried
        // as the last location.
        String path = this.getClassFolderLocation(this)+System.getProperty("file.separator")+ENVFILE_NAME;
        try {
            File fl = new File(path);
            if (!fl.exists()) {
                // null is returned when neither location has the file, and the constructor then
                // leaves props unloaded.
                return null;
            }
            return path;
        } catch(Exception e) {
            return null;
        }
        
    }

    /** クラスURLを文字列として取得します。
     *
     * @param   sourceObject  取得したい Java Class の Object
     * @return  Object を構成する Class の URL String
     * @see     java.lang.Class
     * @see     #getClassFolderLocation(Object)
     */
    public String getClassUrlString(Object sourceObject) {

        //------ 引数パラメータ不正チェック ------
        if (sourceObject == null) {
            // Rejects null before getClass would be called on it.
            throw new IllegalArgumentException("getClassUrlString のパラメータとして null は指定できません。");
        }

        //------ パラメータ群から Class クラスの情報値を生成 ------
        Class sourceClass = sourceObject.getClass();
        String sourcePackage = sourceClass.getPackage().getName();       //パッケージ名
        String className = sourceClass.getName();                        //フルクラス名（パッケージ付き）
        // The package prefix and its dot are cut off: "jp.co.obtezo.mistyguard.spdfs.SPDFEnvInfo"
        // becomes "SPDFEnvInfo.class", which getResource resolves relative to the class's own
        // package.
        String classResourceName =
            className.substring(sourcePackage.length() + 1) + ".class";  // .class 付きリソース名

        //------ クラス名から .class リソースの URL 値を取得 ------
        URL classUrl = sourceClass.getResource(classResourceName);
        try {
            return classUrl.toURI().getSchemeSpecificPart();
        } catch (URISyntaxException e) {
            return classUrl.getPath();
        }
    }

    /** 指定クラスのクラスフォルダフルパスを取得します。
     *
     * @param   sourceObject  取得したい Java Class のオブジェクト
     * @return  クラスフォルダフルパス
     * @see     java.lang.Class
     */
    public String getClassFolderLocation(Object sourceObject)
    {
        String  location = null;

        try {
            //------ クラス格納フォルダフルパス以外をそぎ落とし ------
            String url = getClassUrlString(sourceObject);    //対象クラスのURL文字列
            // For a jar URL path such as "file:/opt/lib/spdfs.jar!/jp/.../SPDFEnvInfo.class", the
            // part before '!' is kept and its last '/' marks the end of "/opt/lib". Without '!',
            // the last '/' ends the class's own folder.
            int jarPoint = url.lastIndexOf("!");
            if (jarPoint < 0) {
                jarPoint = url.lastIndexOf("/");
            } else {
                String jarPath = url.substring(0, jarPoint);
                jarPoint = jarPath.lastIndexOf('/');
            }
            // The first '/' marks where the path starts: in "file:/opt/lib/spdfs.jar" it is at
            // index 5, so the result is "/opt/lib" with its leading slash.
            int filePoint = url.indexOf('/');

            if(":" == url.substring(filePoint + 2, filePoint +2)) {
                filePoint = url.indexOf('/') + 1;
            }

            //------ クラスフォルダパスとして返す ------
            location = url.substring(filePoint, jarPoint);

        } catch (Exception e) {
            // Any failure in the URL handling yields ".", so getEnvFileName then looks for
            // SpdfEnv.properties in the current directory.
            location =  ".";
        }
        return location;
    }
 
    /**
     * 環境設定情報のみを再度読み込む
     * 
     * @return 常に true
     */
    public static boolean isReloadSPDFSEnvData() throws Exception {
    	// The constructor already locates and loads the file, and the lines below load it again
    	// into a new SPDFProperties.
    	SPDFEnvInfo env = new SPDFEnvInfo();
        String envFileName = env.getEnvFileName();
        if (envFileName == null) {
            return true;
        }
        File fl = new File(envFileName);
        if (fl.exists()) {
        	// The old entries are cleared and a fresh object is loaded, so keys removed from the
        	// file do not survive into the new props.
        	env.props.clear();
        	env.props = null;
        	env.props = new SPDFProperties();
        	env.props.load(envFileName);
        	
        	// Publishing the rebuilt instance through SPDFSObject.envInfo happens only when the
        	// file exists; otherwise the previous value there is left untouched.
        	SPDFSObject.envInfo = env;
        }
        // Returns true whether or not a reload took place; failures inside load reach the caller
        // as exceptions instead.
        return true;
    }
}
