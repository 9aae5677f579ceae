/*
 * Scans the AcroForm field list of an already parsed PDFStructure and turns each signed signature
 * field that is not a document time-stamp into a SignDataSeparateData. Each record holds the four
 * /ByteRange numbers and the descriptive entries of its field, and the records are returned sorted
 * by the SignSort comparator. getSignInfoData walks the fields once and collects the records into
 * a list. It then sorts them, copies the result into the public signs field and only after that
 * checks the optional target field name against that array. Every failure, including unexpected
 * runtime exceptions and Errors, leaves the method as a VeriException carrying a VeriStatus code,
 * and the start and end log lines are always written.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;

/**
 * <pre>
 * <b>署名情報を取得するクラス</b>
 * <b>Class which get the sign information</b>
 *   
 * </pre>
 */
public class SignInfoGetter extends SPDFSObject {
	/*----------------------------------------------------------------------*
	 * Private変数                                                          *
	 * private constants                                                    *
	 *----------------------------------------------------------------------*/
	/** 署名フィールドサービス名(Sig) */
	private final byte FT_SIG[] = {0x53, 0x69, 0x67};
	
	/**
	 * <pre>
	 * <b>署名フィールド情報</b>
	 * <b>the sign information</b>
	 * </pre>
	 */
	public SignDataSeparateData[] signs;  

	/**
	 * <pre>
	 * <b>署名情報を取得</b>
	 * <b>get the sign information</b>
	 * 
	 * 
	 * @param  field 
	 *         フィールド名,パースターゲットフィールド名がnullの場合全データ取得
	 *         field name ,get all data while field name is null
	 *         
	 * @param  oPDFDocument
	 *         PDF文書オブジェクト
	 *         PDFDocument object
	 *         
	 *
	 * @return SignDataSeparateData[] 署名フィールドデータ(署名された順にソート)
	 * 								  sign field data(sorted) 
	 * @throws VeriException Exception 
	 * 
	 */
	public SignDataSeparateData[] getSignInfoData(String field, PDFStructure oPDFDocument
	)
	throws VeriException {
		// Holds the status of whichever failure is detected; a value is only built immediately
		// before a VeriException is thrown.
		VeriStatus sts = null;
		
		// Reset for each signed field so that a /Type read from one signature dictionary cannot
		// decide the time-stamp branch for the next field.
		String objDirType = null; //TimeStamp
		
		/*----------------------
		 * Objectの局所化
		 *----------------------*/
		ArrayList<SignDataSeparateData> arySigns = new ArrayList<SignDataSeparateData>();
		PDFStructure pdfstc = null;
		
		// These holders are reused across loop iterations; each is overwritten for the current
		// field before it is read.
		PDFObjectArray acroFiledsObj = null;
		PDFObjectDictionary annotObj = null;
		PDFObjectDictionary sigObj = null;
		PDFObjectArray byteRangeArrayObj = null;
		PDFObjectName fieldTypeName = null;
		PDFObjectString fieldNameObj = null;
		
		/*-----------------------------------------
		 * 変数宣言
		 *-----------------------------------------*/
		/** 指定された署名フィールドのみ取得したかチェック */
		boolean bSetFieldData = false;
		try {
			log.outLog(3, "getSignInfoData [Start]", this);
			/*
			 * パラメータをログ出力
			 */
			log.outLog(4, "field : " + field, this);

			pdfstc = oPDFDocument;
			
			// A missing /AcroForm /Fields path ends the call at once with 0x90000016, before any
			// field is examined.
			acroFiledsObj = pdfstc.getPDFObjectArray("/AcroForm /Fields");
			if (acroFiledsObj == null){
				log.outLog(9, "No AcroForm exists", this);
				sts = new VeriStatus(0x90000016L);
				log.outLog(1, sts.getMessage() + "Code=" 
						+ sts.getStringCode(), this);
				throw new VeriException(sts);
			}
			log.outLog(9, "An acroForm exists", this);

			// If the field references resolve to null, len stays 0, the loop is skipped and the
			// empty-list check below raises 0x90000011.
			PDFObject []annotObjs = pdfstc.getPDFObjects(acroFiledsObj);
			int len = 0;
			if (annotObjs != null) {
				len = annotObjs.length;
			}
			
			log.outLog(9, "AcroForm Field Count:"+len, this);
			
			for (int i = 0; i < len; i++) {
				/* AcroForm/Field種類チェック */
				PDFObject oAnnotObjType = annotObjs[i];
				// Every entry, signature field or not, must report type 6; a single other entry
				// aborts the whole scan with 0x90000010, even if signatures were already
				// collected.
				if (oAnnotObjType.getType() != 6) {
					sts = new VeriStatus(0x90000010L);
					log.outLog(1, sts.getMessage() + "Code=" 
							+ sts.getStringCode(), this);
					throw new VeriException(sts);
				}

				/* 署名フィールド名取得 */
				fieldNameObj = pdfstc.getPDFObjectString("/T", annotObjs[i]);
				log.outLog(9, 
						"AcroForm[" + i + "]  FieldName\uff1a" + fieldNameObj, this);
				
				// Only fields whose /FT name equals the FT_SIG bytes are processed; every other
				// field just gets a trace log line.
				fieldTypeName = pdfstc.getPDFObjectName("/FT", annotObjs[i]);

				if (fieldTypeName != null && fieldTypeName.equals(FT_SIG)) {
					annotObj = (PDFObjectDictionary)annotObjs[i];
					/* /Vの有無で署名済みかを判定します。 */
					if (annotObj.getElement("/V")!= null) {
						/* 署名フィールドは存在します。 */
						log.outLog(9, "A sign field exists", this);
						// A /V that is present but resolves to null fails with 0x90000011, while a
						// /V that cannot be cast to a dictionary throws ClassCastException, which
						// the generic catch reports as 0x90000014.
						sigObj = (PDFObjectDictionary)annotObj.getObject("/V");

						if (sigObj == null) {
							sts = new VeriStatus(0x90000011L);
							log.outLog(1, sts.getMessage() + "Code=" 
									+ sts.getStringCode(), this);
							throw new VeriException(sts);
						}

						// 前のフィールドの/Typeを引き継がない
						objDirType = null;
						PDFObject sigTypeObj = sigObj.getObject("/Type");
						if (sigTypeObj!= null) {
							objDirType = sigTypeObj.toString();
						}
						log.outLog(8, "/Type : " + objDirType, this);
						
						//取得テータが存在して、且、Document Time-stampのData場合
						if (objDirType != null && objDirType.equals("/DocTimeStamp")) {
							// Document time-stamp dictionaries are skipped without adding a
							// record, so a PDF whose only signed fields are time-stamps ends with
							// 0x90000011 from the empty-list check.
							log.outLog(9, "Data is Document Time-stamp.", this);
						} else {
							//Document Time-stamp以外の場合はシグネチャーと見なす
							log.outLog(9, "Data is Signature.", this);
							
							// A /V without /ByteRange fails with 0x90000012; a /ByteRange element
							// whose text is not a decimal integer makes new Integer throw
							// NumberFormatException, which the generic catch reports as
							// 0x90000014.
							byteRangeArrayObj = (PDFObjectArray)sigObj.getObject("/ByteRange");
							if (byteRangeArrayObj == null) {
								sts = new VeriStatus(0x90000012L);
								log.outLog(1, sts.getMessage() + "Code=" 
										+ sts.getStringCode(), this);
								throw new VeriException(sts);
							}
							
				            // One record per signature dictionary; each descriptive entry below is
				            // assigned only when present, so absent entries keep whatever value
				            // SignDataSeparateData starts with.
				            SignDataSeparateData sign = new SignDataSeparateData();
				            
				            log.outLog(9, "ByteArraySize = " + byteRangeArrayObj.size(), this);
				            
				            // /ByteRangeの4要素を順に取り出す
							//1
							sign.m_iByteRangeTopOffset           = new Integer( byteRangeArrayObj.getElement(0).toString() );
							
							//2
							sign.m_iByteRangeSigFieldTopOffset   = new Integer( byteRangeArrayObj.getElement(1).toString() );
							
							//3
							sign.m_iByteRangeSigFieldBottomOffset    = new Integer( byteRangeArrayObj.getElement(2).toString() );
							
							//4
							sign.m_iByteRangeSizeOfDataAfterSigFiled = new Integer( byteRangeArrayObj.getElement(3).toString() );
							
				            log.outLog(9, "1 = "   + sign.m_iByteRangeTopOffset +  
				            		      " 2 = "   + sign.m_iByteRangeSigFieldTopOffset + 
				            		      " 3 = "   + sign.m_iByteRangeSigFieldBottomOffset + 
				            		      " 4 = "   + sign.m_iByteRangeSizeOfDataAfterSigFiled, this);
							
				            //署名されたフィールド名
				            PDFObject verifyFieldObj = annotObj.getObject("/T");
				            // /T and /TU are read from the field dictionary annotObj, while /M,
				            // /Name, /Location, /Reason, /ContactInfo, /Filter and /SubFilter come
				            // from the signature dictionary sigObj.
				            if( verifyFieldObj!= null ) {
				            	sign.verifyFieldName = verifyFieldObj.toString();
				            }
				            log.outLog(8, "verifyFieldName:" + sign.verifyFieldName, this);
				           				            
				            //署名フィールドコメント文
				            PDFObject commentObj = annotObj.getObject("/TU");
				            if( commentObj != null ) {
				            	sign.signComment = commentObj.toString();
				            }
				            log.outLog(8, "signComment:" + sign.signComment, this);
				            
				            //署名時刻
				            PDFObject sinDateObj = sigObj.getObject("/M");
				            if( sinDateObj != null ) {
				            	sign.signDate = sinDateObj.toString();
				            }
				            log.outLog(8, "signDate:" + sign.signDate, this);
				            
				            //署名名
				            PDFObject sigNameObj = sigObj.getObject("/Name");
				            if( sigNameObj != null ) {
				            	sign.signerName = sigNameObj.toString();
				            }
				            log.outLog(8, "signerName:" + sign.signerName, this);
				            
				            //署名場所
				            PDFObject sigLocatObj = sigObj.getObject("/Location");
				            if( sigLocatObj != null ) {
				            	sign.signerLocation = sigLocatObj.toString();
				            }
				            log.outLog(8, "signerLocation:" + sign.signerLocation, this);
				            
				            //署名理由
				            PDFObject sigReasonObj = sigObj.getObject("/Reason");
				            if( sigReasonObj != null ) {
				            	sign.signerReason = sigReasonObj.toString();
				            }
				            log.outLog(8, "signerReason:" + sign.signerReason, this);
				            
				            //署名連絡先
				            PDFObject contactObj = sigObj.getObject("/ContactInfo");
				            if( contactObj != null ) {
				            	sign.signerContact = contactObj.toString();
				            }
				            log.outLog(8, "signerContact:" + sign.signerContact, this);
				      
				            //フィルタ
				            PDFObject filterObj = sigObj.getObject("/Filter");
				            if( filterObj != null ) {
				            	sign.filterName = filterObj.toString();
				            }
				            log.outLog(8, "filterName:" + sign.filterName, this);
				            
				            //サブフィルタ
				            PDFObject subfilterObj = sigObj.getObject("/SubFilter");
				            if( subfilterObj != null ) {
				                sign.subFilterName = subfilterObj.toString();
				            }
				            log.outLog(8, "subFilterName:" + sign.subFilterName, this);
				            
							//複数なのでArrayListに保管してあとでソートする
				            arySigns.add(sign);
						}	
					} else {
						/* 
						 * 署名されていないので指定のフィールドがあるかチェック
						 * fieldがnullの場合は指定無し 
						 */
						if (field != null) {
							// An unsigned field whose name matches the requested one ends the call
							// at once with 0x90000015, which is distinct from the 0x90000011
							// raised later when the name matches no signed field.
							if (fieldNameObj.equals(field)) {
								sts = new VeriStatus(0x90000015L);
								log.outLog(1, sts.getMessage() + "Code=" 
										+ sts.getStringCode(), this);
								throw new VeriException(sts);
							}
						}
					}
				} else {
					log.outLog(9, "AcroForm[" + i + "] is not Sign Field", this);
				}
			}
			
			/*
			 * 署名フィールドが存在しない場合
			 */
			if (arySigns.size() == 0) {
				// Reached when no signed, non-time-stamp signature field was found; this is the
				// same code as a null /V and an unmatched target field, so callers cannot tell
				// these cases apart by code.
				sts = new VeriStatus(0x90000011L);
				log.outLog(1, sts.getMessage() + "Code=" 
						+ sts.getStringCode(), this);
				throw new VeriException(sts);
			}
		
			/*
			 * ソートして配列に戻す（署名された順）
			 */
			Collections.sort(arySigns, new SignSort());
			// signs is assigned before the target field check, so if that check throws, the field
			// already holds the newly sorted array even though nothing is returned.
			signs = arySigns.toArray(new SignDataSeparateData[arySigns.size()]);
			
			/*
			 * fieldが指定された場合は署名フィールドが存在するかチェック
			 */
			if (field != null) {
				// The loop does not stop at the first match; bSetFieldData only records that at
				// least one record's verifyFieldName equals field. With field null this block is
				// skipped and all records are returned.
				for (int i = 0; i < signs.length; i++) {	
					if (field.equals(signs[i].verifyFieldName)) {
						bSetFieldData = true;
						log.outLog(9, " Sign field is [" + field 
								+ "] get signinfo data success." , this);
					}
				}
				
				if (!bSetFieldData) {
					sts = new VeriStatus(0x90000011L);
					log.outLog(1, sts.getMessage() + "Code=" 
							+ sts.getStringCode(), this);
					throw new VeriException(sts);
				}
			}
		} catch (VeriException stsEx) {
			// Rethrown unchanged so the specific codes above are not replaced by the generic
			// 0x90000014 of the next handler.
			throw stsEx;	
		} catch (Exception ex) {
			sts = new VeriStatus(0x90000014L);
			log.outLog(1, sts.getMessage() + "Code=" 
					+ sts.getStringCode(), this);
			log.outStackTraceLog(1, ex);
			throw new VeriException(sts);
		}
		catch (Error er) {
			// Errors are converted as well, so even an OutOfMemoryError or StackOverflowError
			// reaches the caller as a VeriException with 0x90000014 after its stack trace is
			// logged.
			sts = new VeriStatus(0x90000014L);
			log.outLog(1, sts.getMessage() + "Code=" 
					+ sts.getStringCode(), this);
			log.outStackTraceLog(1, er);
			throw new VeriException(sts);
		}
		finally {
			// Runs on every exit path, so each Start log line is paired with an End line.
			log.outLog(3, "getSignInfoData [End]", this);
		}
		
		// Returns the same array instance that is now stored in signs.
		return signs;
	}

	/**
	 * <pre>
	 * <b>署名された順にソートするためのクラス</b>
	 * <b>Sort class by the sign</b>
	 * </pre>
	 */
	class SignSort implements Comparator<SignDataSeparateData> {
		/*-----------------------------------------
		 * 比較
		 *-----------------------------------------*/
		@Override
		public int compare(SignDataSeparateData o1, SignDataSeparateData o2) {
			// Orders records by element 1 of getSignByteRange() in ascending order. For example,
			// values 70000 and 1200 place the 1200 record first. Equal values return 0, and since
			// Collections.sort is stable, such records keep their field order.
			if (o1.getSignByteRange()[1] < o2.getSignByteRange()[1])
				return -1;
			else if (o1.getSignByteRange()[1] > o2.getSignByteRange()[1])
				return 1;
			else
				return 0;
		}
	}
	
}
