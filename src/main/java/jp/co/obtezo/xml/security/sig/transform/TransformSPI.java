/*
 * Abstract base for transform algorithms, in which each subclass turns one XMLContainer into
 * another in perform. The package-private constructor limits subclasses to this package.
 */
package jp.co.obtezo.xml.security.sig.transform;

import jp.co.obtezo.xml.log.Logger;

public abstract class TransformSPI {

//	------------------
//	メンバ変数
//	------------------
	/** 対象の XMLTransform */
	protected XMLTransform transform = null;
	/** ロガー */
	protected Logger _logger = null;

//	------------------
//	コンストラクタ（無引数）
//	------------------
	TransformSPI() {
		// getClass() returns the runtime subclass, so each transform logs under its own class
		// name.
		this._logger = Logger.getLogger(this.getClass().getName());
	}

//	------------------
//	protected メソッド
//	------------------
	/**
	 *	Transform の対象となる XMLTransform をセットする。<br>
	 *
	 *	@param transform Transform 対象の XMLTransform。
	 */
	protected void setTransform(XMLTransform transform) {
		// Must be called before perform for transforms that read the Transform element, such as
		// the enveloped and XPath ones, which otherwise throw.
		this.transform = transform;
	}

//	------------------
//	public 抽象メソッド
//	------------------
	/**
	 *	transform を実行する（抽象メソッド）。<br>
	 *
	 *	@param obj 入力の XML データ。
	 *	@return 変換された XML データ。
	 *	@exception XMLTransformException：fatal error が発生した場合。
	 */
	public abstract XMLContainer perform(XMLContainer obj) throws XMLTransformException;

}
