/*
 * Static helpers that fill the encryption fields of a SignInfo: the encryption level, the owner
 * and user passwords, and a permission value built by StdCF.toPermissionValue. Each call
 * overwrites the fields it sets, so the last call on a given info decides them.
 */
package jp.co.obtezo.mistyguard.spdfs;

import jp.co.obtezo.mistyguard.pdf.security.StdCF;

/**
 * <p>PDFの暗号化設定用ユーティリティ
 * <p>暗号化レベル・暗号化パスワード・パーミッションを署名用の設定情報に設定する。
 */
public final class AccessSignInfo extends SignInfo{

	/**
	 * パーミッション設定（暗号化レベル2）と各種暗号化パスワード設定
	 * @param info 電子署名-暗号処理情報クラス
	 * @param userPassword ユーザーパスワード
	 * @param ownerPassword オーナーパスワード
	 * @param permitPrint 印刷を許可（1で許可）
	 * @param permitUpdate 変更を許可（1で許可）
	 * @param permitCopy コピーを許可（1で許可）
	 * @param permitInsert 追加を許可（1で許可）
	 */
	public final static void setEncryptPermission40(SignInfo info, String userPassword, String ownerPassword,
							int permitPrint, int permitUpdate, int permitCopy, int permitInsert){
		// Level 2 uses the four-flag toPermissionValue overload. Each flag is granted only when
		// its argument is exactly 1, and any other value denies it.
		info.m_iEncryptoLevel = 2;
		info.m_pEncryptoOwnerPassword = ownerPassword;
		info.m_pEncryptoUserPassword = userPassword;

		boolean print = (permitPrint == 0x01);
		boolean update = (permitUpdate == 0x01);
		boolean copy = (permitCopy == 0x01);
		boolean insert = (permitInsert == 0x01);
		info.m_iEncryptoPermission = StdCF.toPermissionValue(print, update, copy, insert);
	}
	
		
	/**
	 * パーミッション設定（暗号化レベル3/4）と各種暗号化パスワード設定
	 * @param info 電子署名-暗号処理情報クラス
	 * @param userPassword ユーザーパスワード
	 * @param ownerPassword オーナーパスワード
	 * @param permitAccessible 対象コンテンツ以外のアクセシビリティ抽出を許可
	 * @param permitCopy 内容のコピーを許可
	 * @param permitUpdate 注釈やフォームフィールドの編集を許可
	 * @param permitPrint 印刷を許可
	 * @param EncryptRevison 暗号化のリビジョン
	 */
	public final static void setEncryptPermission128(SignInfo info, String userPassword, String ownerPassword,
								int permitAccessible, int permitCopy, int permitUpdate,int permitPrint, int EncryptRevison){

		// 暗号化のリビジョンにより暗号化レベルを設定
		if(EncryptRevison == 2){
			// メタデータは暗号化しない
			info.m_iEncryptoLevel = 4;
			// Revisions 2 and 3 both give level 4 and differ only in whether metadata is
			// encrypted. Any other revision gives level 3 and leaves m_bEncryptMetadata as it was.
			info.m_bEncryptMetadata=false;
		}else if(EncryptRevison == 3){
			// メタデータも暗号化
			info.m_iEncryptoLevel = 4;
			info.m_bEncryptMetadata=true;
		}else{
			// デフォルト
			info.m_iEncryptoLevel = 3;
		}
		info.m_pEncryptoOwnerPassword = ownerPassword;
		info.m_pEncryptoUserPassword = userPassword;
		info.m_iEncryptoPermission	= 0;

		// パーミッションの設定(n==1で許可となる。)
		boolean access = (permitAccessible==0x01)? true : false;
		boolean edit = (permitCopy==0x01)? true : false;
		int modify = 0;
		// Update codes 3 to 6 become modify levels 1 to 4; any other code, including 1 and 2,
		// leaves modify at 0.
		switch(permitUpdate){
			case 0x03:modify=1;break;
			case 0x04:modify=2;break;
			case 0x05:modify=3;break;
			case 0x06:modify=4;break;
		}
		int print = 0;
		switch(permitPrint){
			// The print codes are swapped: code 1 becomes 2 and code 2 becomes 1, and any other
			// code stays 0.
			case 0x01:print=2;break;
			case 0x02:print=1;break;
		}

		info.m_iEncryptoPermission = StdCF.toPermissionValue(access, edit, modify, print);
	}

		
	/**
	 * 暗号化レベルを同一レベル（-2）に設定
	 * @param info 電子署名-暗号処理情報クラス
	 */
	public final static void setEncryptoSameLevel(SignInfo info){
		// Only the level changes; the passwords and permission already in info stay as they are.
		info.m_iEncryptoLevel =	-2;
	}

}
