/*
 * Holds the settings for one signature field and passes them to a DummySignedPDFData through
 * setDefault. Those settings cover signer text, modification date, field rectangle and page,
 * border, background and figure colors, line style, display flags, encryption options and field
 * locking. The int constructor fills them from envInfo for a given index and falls back to fixed
 * values if any lookup throws; the two-argument form also sets the sign method. Callers then
 * adjust values with the setters and call setDefault, which copies everything and turns the method
 * constant into the negative code the target expects. The date is kept as "D:"-prefixed text that
 * the static getDate helpers read by fixed position.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.util.Calendar;
import java.util.Date;

import jp.co.obtezo.mistyguard.spdfs.dspdf.DummySignedPDFData;

public class SignInfo extends SPDFSObject{

	/**
	 * Sign method values. setDefault turns 1, 2 and 3 into -1, -2 and -3 for pData.iSignMethod,
	 * and passes any other stored value through unchanged.
	 */
	public static final int SIGN_EXIST_FIELD	= 1;
	public static final int SIGN_CREATE_FIELD	= 2;
	public static final int SIGN_FIELD_ALWAYS	= 3;
	/**
	 * Only constructors set this; the no-arg and single-index constructors leave SIGN_EXIST_FIELD.
	 */
	private int m_iMethod;

	private String m_pName;		// 署名者名
	/**
	 * setModDate(Date) fills this with "D:", then the year, two-digit month, day, hour, minute and
	 * second, then the zone offset as +HH'mm'.
	 */
	private String m_pModDate;	// 日付
	private String	m_pLocation;	// 署名場所
	private String 	m_pReason;	// 理由
	private String 	m_pComment;	// 備考
	private String 	m_pContact;	// 連絡先

	/**
	 * setFieldRect and getFieldRect pack these four in the order left, top, right, bottom.
	 */
	private double m_dLeft;		// 署名フィールド表示位置の左端x座標
	private double m_dTop;		// 署名フィールド表示位置の上端y座標
	private double m_dRight;	// 署名フィールド表示位置の右端x座標
	private double m_dBottom;	// 署名フィールド表示位置の下端y座標
	private int m_iBcR;		// 枠線の色（赤）
	private int m_iBcG;		// 枠線の色（緑）
	private int m_iBcB;		// 枠線の色（青）
	private int m_iBgR;		// 背景色（赤）
	private int m_iBgG;		// 背景色（緑）
	private int m_iBgB;		// 背景色（青）
	private int m_iFigureTransR;		// 絵柄背景色（赤）
	private int m_iFigureTransG;		// 絵柄背景色（緑）
	private int m_iFigureTransB;		// 絵柄背景色（青）
	/**
	 * LINE_WEIGHT_FAT by default; the failure path of the index constructor uses 2, the same value
	 * as LINE_WEIGHT_NORMAL.
	 */
	private int	m_iWeight;	// 枠線の太さ
	/**
	 * toString names the values 0 to 5 by the LINE_ constants below.
	 */
	private int	m_iFrameType;	// 枠線の種類

	private boolean m_bPrint;	// プリントアウト指定有無
	private boolean m_bView;	// 画面表示指定有無
	private boolean m_bRequired;	// 必須指定有無

	private int m_iPage;		// ページ数

	// 暗号化関連
	protected int			m_iEncryptoLevel;		// 暗号化レベル
	protected boolean		m_bEncryptMetadata;		// メタデータの暗号化の指定
	protected int			m_iEncryptoPermission;	// 権限指定
	protected String 		m_pEncryptoOwnerPassword;		// 管理者パスワード
	protected String 		m_pEncryptoUserPassword;		// 一般ユーザパスワード
	protected String 		m_pDencryptoPassword;			// 復号化パスワード

	private int	m_iSignFieldLock;		// 署名のロック
	/**
	 * Null until setSigFieldLockFields stores an array; that same array reference is later handed
	 * to pData unchanged.
	 */
	private String [] m_pSigFieldLockFields = null;

	// 枠線種類
	public static final int LINE_NOTHING	= 0;
	public static final int LINE_SOLID		= 1;
	public static final int LINE_BROKEN		= 2;
	public static final int LINE_BEVEL		= 3;
	public static final int LINE_INSET		= 4;
	public static final int LINE_UNDER	= 5;

	// 枠線の太さ定数
	public static final int LINE_WEIGHT_THIN = 1;					// 枠線の太さ細い
	public static final int LINE_WEIGHT_NORMAL= 2;					// 枠線の太さ普通
	public static final int LINE_WEIGHT_FAT= 3;						// 枠線の太さ太い
	
	// 署名のロック
	public static final int SIGN_FIELD_LOCK_NON = 0;
	public static final int SIGN_FIELD_LOCK_ALL = 1;				// すべてロックする
	public static final int SIGN_FIELD_LOCK_INCLUDE = 2;			// 指定したフィールドのみロックする
	public static final int SIGN_FIELD_LOCK_EXCLUDE = 3;			// 指定したフィールド以外のみロックする


	/**
	 * Base defaults: black border, white background and figure colors (255,255,255), thick line,
	 * page 1, printable and visible, not required, no date and no lock.
	 */
	protected SignInfo(){

		m_pName		= "";
		m_pModDate = null;
		m_pLocation		= "";
		m_pReason		= "";
		m_pComment		= "";
		m_pContact		= "";


		m_dLeft		= 0.0;

		m_dTop			= 0.0;
		m_dRight		= 0.0;
		m_dBottom		= 0.0;

		m_iBcR = 0;
		m_iBcG = 0;
		m_iBcB = 0;

		m_iBgR = 255;
		m_iBgG = 255;
		m_iBgB = 255;

		m_iFigureTransR	= 255;
		m_iFigureTransG	= 255;
		m_iFigureTransB	= 255;

		m_iWeight	= LINE_WEIGHT_FAT;

		m_iFrameType	= 0;

		m_bPrint	= true;

		m_bView		= true;

		m_bRequired	= false;

		m_iPage		= 1;

		m_iMethod	= SIGN_EXIST_FIELD;

		// 暗号化
		m_iEncryptoLevel = -2;
		m_bEncryptMetadata = false;
		m_iEncryptoPermission = 0;
		m_pEncryptoOwnerPassword = null;
		m_pEncryptoUserPassword = null;
		m_pDencryptoPassword = null;

		m_iSignFieldLock = SIGN_FIELD_LOCK_NON;
		m_pSigFieldLockFields = null;
	}

	/**
	 * Runs the no-arg defaults first, then replaces each value with the envInfo default for this
	 * index. Null strings become "", and the date becomes the current time in the "D:" form.
	 */
	public SignInfo(int index) {

		this();

		try {
			// 署名者 を設定
			String pSignName = envInfo.getDefaultName( index );
			if ( pSignName != null ) {
				m_pName	= pSignName;
			}
			else {
				m_pName	= "";
			}

			// 署名場所 を設定
			String pSignLocation = envInfo.getDefaultLocation( index );
			if ( pSignLocation != null ) {
				m_pLocation	= pSignLocation;
			}
			else {
				m_pLocation = "";
			}

			// 署名理由 を設定
			String pSignReason = envInfo.getDefaultReason( index );
			if ( pSignReason != null ) {
				m_pReason	= pSignReason;
			}
			else {
				m_pReason	= "";
			}

			// 署名備考 を設定
			String pSignComment = envInfo.getDefaultComment( index );
			if ( pSignComment != null ) {
				m_pComment	= pSignComment;
			}
			else {
				m_pComment	= "";
			}

			// 署名連絡先 を設定
			String pSignContact = envInfo.getDefaultContact( index );
			if ( pSignContact != null ) {
				m_pContact	= pSignContact;
			}
			else {
				m_pContact	= "";
			}


			// 現在の日付
			setModDate( new Date() );

			m_dLeft	= envInfo.getDefaultFieldPosLeft( index );
			m_dTop		= envInfo.getDefaultFieldPosTop( index );
			m_dRight	= envInfo.getDefaultFieldPosRight( index );
			m_dBottom	= envInfo.getDefaultFieldPosBottom( index );

			m_iBcR = envInfo.getDefaultFieldLineColorR( index );
			m_iBcG = envInfo.getDefaultFieldLineColorG( index );
			m_iBcB = envInfo.getDefaultFieldLineColorB( index );
			m_iBgR = envInfo.getDefaultFieldBgColorR( index );
			m_iBgG = envInfo.getDefaultFieldBgColorG( index );
			m_iBgB = envInfo.getDefaultFieldBgColorB( index );

			m_iFigureTransR	= envInfo.getDefaultFigTransColorR( index );
			m_iFigureTransG	= envInfo.getDefaultFigTransColorG( index );
			m_iFigureTransB	= envInfo.getDefaultFigTransColorB( index );

			m_iWeight	= envInfo.getDefaultFieldLineWidth( index );
			m_iFrameType = envInfo.getDefaultFieldFrameType( index );
			m_iPage		= envInfo.getDefaultFieldPage( index );

			// Any nonzero value counts as true and only 0 turns the flag off; the visible and
			// required flags below follow the same rule.
			int iPrint	= envInfo.getDefaultFieldPrintable( index );
			if ( iPrint == 0 ) {
				m_bPrint	= false;
			}
			else {
				m_bPrint	= true;
			}

			int iView	= envInfo.getDefaultFieldVisible( index );
			if ( iView == 0 ) {
				m_bView	= false;
			}
			else {
				m_bView	= true;
			}
			int iRequired	= envInfo.getDefaultFieldRequired( index );
			if ( iRequired != 0 ) {
				m_bRequired	= true;
			}
			else {
				m_bRequired	= false;
			}
		} catch ( Exception e ) {

			// If any envInfo call throws, every value read from it is reset together, so no
			// half-filled mix survives. These fallbacks differ from the no-arg defaults: border
			// and background colors become -1, weight 2, and the date "" instead of null. The
			// method and encryption fields keep what this() set.
			m_pName		= "";
			m_pLocation = "";
			m_pReason		= "";
			m_pComment	= "";
			m_pContact	= "";
			m_pModDate = "";

			m_dLeft	= 0.0;
			m_dTop		= 0.0;
			m_dRight	= 0.0;
			m_dBottom	= 0.0;

			m_iBcR	= -1;
			m_iBcG	= -1;
			m_iBcB	= -1;

			m_iBgR		= -1;
			m_iBgG		= -1;
			m_iBgB		= -1;

			m_iFigureTransR	= 255;
			m_iFigureTransG	= 255;
			m_iFigureTransB	= 255;

			m_iWeight	= 2;
			m_iFrameType= 0;

			m_iPage		= 1;

			m_bPrint	= true;
			m_bView		= true;
			m_bRequired	= false;
		}
	}

	public SignInfo(int index, int iMethod) {
		this(index);
		// Runs after this(index), so it replaces the SIGN_EXIST_FIELD default; the value is not
		// checked against the SIGN_ constants.
		m_iMethod	= iMethod;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 設定関数群
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public void setName(String pName) {
		m_pName = pName;
	}

	public String getName() {
		return m_pName;
	}

	/**
	 * Stores the text as given, without checking the "D:" layout that the getMod methods read by
	 * position.
	 */
	public void setModDate(String pDate) {
		m_pModDate = pDate;
	}

	/**
	 * Appends each field from the JVM's default-zone calendar and adds a leading zero to values
	 * below 10. Example: a zone offset of 32,400,000 ms gives 32400000/1000/60/60 = 9 hours,
	 * written "09". The minutes are 32400000/1000/60 % 60 = 540 % 60 = 0, written "00", so the
	 * text ends in +09'00'. ZONE_OFFSET leaves out daylight saving.
	 */
	public void setModDate(Date pDate) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime( pDate );

		m_pModDate = "D:";

		m_pModDate += calendar.get( Calendar.YEAR );
		// Calendar.MONTH counts from 0, so 1 is added both in the padding test and in the appended
		// value; index 2 becomes "03".
		m_pModDate += calendar.get( Calendar.MONTH ) + 1 < 10 ? "0" : "" ;
		m_pModDate += calendar.get( Calendar.MONTH ) + 1 ;
		m_pModDate += calendar.get( Calendar.DATE ) < 10 ? "0" : "" ;
		m_pModDate += calendar.get( Calendar.DATE ) ;
		m_pModDate += calendar.get( Calendar.HOUR_OF_DAY ) < 10 ? "0" : "" ;
		m_pModDate += calendar.get( Calendar.HOUR_OF_DAY ) ;
		m_pModDate += calendar.get( Calendar.MINUTE ) < 10 ? "0" : "" ;
		m_pModDate += calendar.get( Calendar.MINUTE ) ;
		m_pModDate += calendar.get( Calendar.SECOND ) < 10 ? "0" : "" ;
		m_pModDate += calendar.get( Calendar.SECOND ) ;
		m_pModDate += "+" ;
		m_pModDate += ( calendar.get( Calendar.ZONE_OFFSET )/1000/60/60 ) < 10 ? "0" : "" ;
		m_pModDate += ( calendar.get( Calendar.ZONE_OFFSET )/1000/60/60 ) ;
		m_pModDate += "'";
		m_pModDate += ( calendar.get( Calendar.ZONE_OFFSET )/1000/60%60 ) < 10 ? "0" : "" ;
		m_pModDate += ( calendar.get( Calendar.ZONE_OFFSET )/1000/60%60 ) ;
		m_pModDate += "'";
	}

	/**
	 * Reads the stored date through getDateYear, so the same input rules apply to m_pModDate.
	 */
	public int getModYear() {
		return getDateYear( m_pModDate );
	}

	public int getModMonth() {
		return getDateMonth( m_pModDate );
	}

	public int getModDay() {
		return getDateDay( m_pModDate );
	}

	/**
	 * Checks the "D:" prefix, then parses characters 2 to 5. It returns -1 if the prefix is wrong
	 * or that slice is short or not numeric. The prefix check sits outside the try, so dateText
	 * must be non-null and at least two characters long. With the four-digit year setModDate
	 * writes, month sits at 6–7 and day at 8–9, where the sibling methods read.
	 */
	public static int getDateYear(String dateText) {
		if ( ! ( dateText.charAt(0) == 'D' && dateText.charAt(1) == ':' ) ) {
			return -1;
		}

		try {
			String year = dateText.substring(2, 6);
			return Integer.parseInt( year );
		} catch ( Exception e ) {
			return -1;
		}
	}

	public static int getDateMonth(String dateText) {
		if ( ! ( dateText.charAt(0) == 'D' && dateText.charAt(1) == ':' ) ) {
			return -1;
		}

		try {
			String month = dateText.substring(6, 8);
			return Integer.parseInt( month );
		} catch ( Exception e ) {
			return -1;
		}
	}

	public static int getDateDay(String dateText) {
		if ( ! ( dateText.charAt(0) == 'D' && dateText.charAt(1) == ':' ) ) {
			return -1;
		}

		try {
			String day = dateText.substring(8, 10);
			return Integer.parseInt( day );
		} catch ( Exception e ) {
			return -1;
		}
	}

	public String getModDate() {
		return m_pModDate;
	}

	public void setLocation(String pLocation) {
		m_pLocation = pLocation;
	}

	public String getLocation() {
		return m_pLocation;
	}

	public void setReason(String pReason) {
		m_pReason = pReason;
	}

	public String getReason() {
		return m_pReason;
	}

	public void setComment(String pComment) {
		m_pComment = pComment;
	}

	public String getComment() {
		return m_pComment;
	}

	public void setContact(String pContact) {
		m_pContact = pContact;
	}

	public String getContact() {
		return m_pContact;
	}

	/**
	 * Takes the first four entries as left, top, right and bottom. An array shorter than four
	 * throws ArrayIndexOutOfBoundsException after the earlier entries are already written.
	 */
	public void setFieldRect(double [] value) {
		m_dLeft	= value[0];
		m_dTop		= value[1];
		m_dRight	= value[2];
		m_dBottom	= value[3];
	}

	/**
	 * Returns a new array on each call, so changing it does not change this object.
	 */
	public double [] getFieldRect() {
		double [] value = new double[4];
		value[0] = m_dLeft;
		value[1] = m_dTop;
		value[2] = m_dRight;
		value[3] = m_dBottom;

		return value;
	}

	/**
	 * The first three entries are R, G and B. No range check is made, so values such as the -1
	 * fallback pass straight through.
	 */
	public void setBorderColor(int [] value) {
		m_iBcR = value[0];
		m_iBcG = value[1];
		m_iBcB = value[2];
	}

	public int [] getBorderColor() {
		int	[] value = new int[3];
		value[0] = m_iBcR;
		value[1] = m_iBcG;
		value[2] = m_iBcB;

		return value;
	}

	public void setBackColor(int [] value) {
		m_iBgR	= value[0];
		m_iBgG	= value[1];
		m_iBgB	= value[2];
	}

	public int [] getFigureTransColor() {
		int [] value = new int[3];
		value[0] = m_iFigureTransR;
		value[1] = m_iFigureTransG;
		value[2] = m_iFigureTransB;

		return value;
	}

	public void setFigureTransColor(int [] value) {
		m_iFigureTransR = value[0];
		m_iFigureTransG = value[1];
		m_iFigureTransB = value[2];
	}

	public int [] getBackColor() {
		int [] value = new int[3];
		value[0] = m_iBgR;
		value[1] = m_iBgG;
		value[2] = m_iBgB;

		return value;
	}

	/**
	 * Stored as given; no check against the LINE_WEIGHT_ constants.
	 */
	public void setBorderWeight(int value) {
		m_iWeight	= value;
	}

	public int getBorderWeight() {
		return m_iWeight;
	}

	public void setBorderType(int value) {
		m_iFrameType	= value;
	}

	public int getBorderType() {
		return m_iFrameType;
	}

	public void setPrintableFlag(boolean value) {
		m_bPrint	= value;
	}

	public boolean isPrintable() {
		return m_bPrint;
	}

	public void setVisibleFlag(boolean value) {
		m_bView		= value;
	}

	public boolean isVisible() {
		return m_bView;
	}

	public void setRequiredFlag(boolean value) {
		m_bRequired = value;
	}

	public boolean isRequired() {
		return m_bRequired;
	}

	public void setFieldPage(int value) {
		m_iPage		= value;
	}

	public int getFieldPage() {
		return m_iPage;
	}

	public int getMethod() {
		return m_iMethod;
	}

	public void setDecryptoPassword(String pDencryptoPassword) {
		m_pDencryptoPassword = pDencryptoPassword;
	}

	public String getDecryptoPassword() {
		return m_pDencryptoPassword;
	}

	public void setSigFieldLockFlag( int iFlag ) {
		m_iSignFieldLock = iFlag;
	}

	public int getSigFieldLockFlag() {
		return m_iSignFieldLock;
	}

	/**
	 * Keeps the caller's array itself, so later changes to it show here and in what setDefault
	 * hands on.
	 */
	public void setSigFieldLockFields( String [] pSigFieldLockFields ) {
		m_pSigFieldLockFields = pSigFieldLockFields;
	}

	public String [] getSigFieldLockFields() {
		return m_pSigFieldLockFields;
	}

	/**
	 * Copies every setting into pData's fields, overwriting them. The date is copied only when
	 * set, so pData keeps its own date when this one is null or empty.
	 */
	public void setDefault(DummySignedPDFData pData) {

		pData.pName			= m_pName;
		if ( m_pModDate != null && !m_pModDate.equals( "" ) ) {
			pData.pModDate		= m_pModDate;
		}
		pData.pLocation	= m_pLocation;
		pData.pReason		= m_pReason;
		pData.pComment	= m_pComment;
		pData.pContact	= m_pContact;
		pData.dLeft		= m_dLeft;
		pData.dTop		= m_dTop;
		pData.dRight	= m_dRight;
		pData.dBottom	= m_dBottom;
		pData.iBcR		= m_iBcR;
		pData.iBcG		= m_iBcG;
		pData.iBcB		= m_iBcB;
		pData.iBgR		= m_iBgR;
		pData.iBgG		= m_iBgG;
		pData.iBgB		= m_iBgB;
		pData.iWeight	= m_iWeight;
		pData.iFrameType	= m_iFrameType;
		pData.iPage		= m_iPage;
		pData.bPrint	= m_bPrint;
		pData.bView		= m_bView;
		pData.bRequired	= m_bRequired;
		pData.iFigureTransR		= m_iFigureTransR;
		pData.iFigureTransG		= m_iFigureTransG;
		pData.iFigureTransB		= m_iFigureTransB;
		// Example: SIGN_CREATE_FIELD (2) gives -2, SIGN_FIELD_ALWAYS (3) gives -3,
		// SIGN_EXIST_FIELD (1) gives -1, and any other value, such as 5, is passed as 5.
		pData.iSignMethod	= ( m_iMethod == SignInfo.SIGN_CREATE_FIELD  ?
										-2 :
								( m_iMethod == SignInfo.SIGN_FIELD_ALWAYS  ?
										-3 :
								( m_iMethod == SignInfo.SIGN_EXIST_FIELD ?
										-1 : m_iMethod ) ) );

		pData.iEncryptLevel	=	m_iEncryptoLevel;
		pData.iEncryptPermission	=	m_iEncryptoPermission;
		// 復号化パスワードはマスター・ユーザ共通
		pData.pDecryptMasterPassword	= m_pDencryptoPassword;
		pData.pDecryptUserPassword = m_pDencryptoPassword;
		// The two encryption passwords stay null unless changed after construction, because the
		// no-arg constructor sets them that way.
		pData.pEncryptMasterPassword	=	m_pEncryptoOwnerPassword;
		pData.pEncryptUserPassword	=	m_pEncryptoUserPassword;
		pData.iSigFieldLock	= m_iSignFieldLock;
		pData.pSigFieldLockFields = m_pSigFieldLockFields;

		pData.bEncryptMetadata	=	m_bEncryptMetadata;
	}

	@Override
	public String toString() {
		String out = "SignInfo :" + separator;
		out += "Name is " + m_pName + separator;
		out += "Location is " + m_pLocation + separator;
		out += "Reason is " + m_pReason + separator;
		out += "Comment is " + m_pComment + separator;
		out += "Contact is " + m_pContact + separator;
		out += "Modify date is " + m_pModDate + separator;
		out += "Left position is " + m_dLeft + separator;
		out += "Top position is " + m_dTop + separator;
		out += "Right position is " + m_dRight + separator;
		out += "Bottom position is " + m_dBottom + separator;
		out += "BorderColor R = " + m_iBcR + ":G = " + m_iBcG + ":B = " + m_iBcB + separator;
		out += "FigureTransrate R = " + m_iFigureTransR + ":G = " + m_iFigureTransG + ":B = " + m_iFigureTransB + separator;
		out += "Border weight is " + m_iWeight + separator;
		out += "Frame type is ";
		switch ( m_iFrameType ) {
		case LINE_NOTHING:
			out += "LINE_NOTHING" + separator;
			break;
		case LINE_SOLID:
			out += "LINE_SOLID" + separator;
			break;
		case LINE_BROKEN:
			out += "LINE_BROKEN" + separator;
			break;
		case LINE_BEVEL:
			out += "LINE_BEVEL" + separator;
			break;
		case LINE_INSET:
			out += "LINE_INSET" + separator;
			break;
		case LINE_UNDER:
			out += "LINE_UNDER" + separator;
			break;
		default:
			break;
		}
		out += "Page number is " + m_iPage + separator;
		out += "Printable is ";
		if ( m_bPrint == true ) {
			out += "true" + separator;
		}
		else {
			out += "false" + separator;
		}
		out += "Visible is ";
		if ( m_bView == true ) {
			out += "true" + separator;
		}
		else {
			out += "false" + separator;
		}
		out += "Required is ";
		if ( m_bRequired == true ) {
			out += "true" + separator;
		}
		else {
			out += "false" + separator;
		}
		out += "EncryptoLevel is ";
		// -2 is the value the no-arg constructor sets and prints as ENCRYPT_SAME_INPUT; -1, 2 and
		// 3 have their own names.
		switch ( m_iEncryptoLevel ) {
		case -2:
			out +="ENCRYPT_SAME_INPUT" + separator;
			break;
		case -1:
			out +="ENCRYPT_NONE" + separator;
			break;
		case 2:
			out +="ENCRYPT_REVISION_2" + separator;
			break;
		case 3:
			out +="ENCRYPT_REVISION_3" + separator;
			break;
		default:
			;
		}
		out += "DencryptoPassword is " + m_pDencryptoPassword + separator;
		out += "EncryptoPermission is " + m_iEncryptoPermission + separator;
		out += "EncryptoOwnerPassword is " + m_pEncryptoOwnerPassword + separator;
		out += "EncryptoUserPassword is " + m_pEncryptoUserPassword + separator;
		out += "SignFieldLock is " + m_iSignFieldLock;
		out += "SigFieldLockFields is " + m_pSigFieldLockFields;
		return out;
	}

	private double parseDouble( String pString, double dValue ) {
		try {
			try {
				if ( pString != null ) {
					 Double.parseDouble( pString );
				}
			} catch ( NumberFormatException e ) {
				;
			}
		} catch ( Throwable e ) {
			;
		}
		return dValue;
	}

	private int parseInt( String pString, int iValue ) {
		try {
			try {
				if ( pString != null ) {
					 Integer.parseInt( pString );
				}
			} catch ( NumberFormatException e ) {
				;
			}
		} catch ( Throwable e ) {
			;
		}
		return iValue;
	}
}
