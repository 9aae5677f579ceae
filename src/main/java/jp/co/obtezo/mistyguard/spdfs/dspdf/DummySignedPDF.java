/*
 * Builds a signed PDF from the input PDF in a DummySignedPDFData object and writes the new bytes
 * and the signature byte range back into that same object. CreateDummySignedPDF runs the whole job
 * in order: checkInputData validates the options, the document is parsed into a PDFStructure,
 * getSigAdESValue numbers the new signature dictionary, and then either a new signature field is
 * built on a page or an existing unsigned one is filled in. Appearance streams come from
 * addFigure, and read-only locking comes from changeReadOnly and changeFfReadOnly. checkEncrypt
 * decides whether the requested output encryption fits the input's encryption and permissions. The
 * pErrorMessage and iErrorCode fields are shared progress state: each phase overwrites them before
 * it starts, so a failure is reported under the phase that was running, and the code is reset to 0
 * only after full success.
 */
package jp.co.obtezo.mistyguard.spdfs.dspdf;

import java.text.MessageFormat;
import java.util.Hashtable;

import jp.co.obtezo.mistyguard.pdf.PDFEncryptInfo;
import jp.co.obtezo.mistyguard.pdf.PDFPageInfo;
import jp.co.obtezo.mistyguard.pdf.PDFStructure;
import jp.co.obtezo.mistyguard.pdf.bodyobject.PDFBodyObjectCryptStd;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectLink;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectString;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectAnnotBS;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectAnnotMK;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectAnnotRes;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectFieldImage;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectPSImage;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectArrayInt;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectColor;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectColorMask;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectFreeData;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectImage;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectRectAngleDouble;
import jp.co.obtezo.mistyguard.pdf.object.sig.PDFObjectAnnotSig;
import jp.co.obtezo.mistyguard.pdf.object.sig.PDFObjectSig;
import jp.co.obtezo.mistyguard.pdf.object.sig.PDFObjectSigFieldLock;
import jp.co.obtezo.mistyguard.pdf.object.sig.PDFObjectXObjectSig;
import jp.co.obtezo.mistyguard.pdf.parser.PDFAcroAnalyzer;
import jp.co.obtezo.mistyguard.pdf.parser.PDFPageAnalyzer;
import jp.co.obtezo.mistyguard.pdf.security.StdCF;
import jp.co.obtezo.mistyguard.pdf.util.DataCheckUtil;
import jp.co.obtezo.mistyguard.pdf.util.StringUtil;
import jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.PDFObjectsDefine;
import jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception.PDFArgumentWrongException;
import jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception.PDFEncryptedFormatException;
import jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception.PDFException;
import jp.co.obtezo.mistyguard.spdfs.dspdf.pdfparser.exception.PDFFormatIllegalException;

/**
 * All members are static and the only class-level data is the FT_SIG constant, so every piece of
 * per-call state, including the error report, lives in the DummySignedPDFData argument.
 */
public class DummySignedPDF implements DummySignedPDFDefine, PDFObjectsDefine
{

    // /FT Const Value
    private static byte[] FT_SIG = new byte[] { 0x53, 0x69, 0x67 };


    /**
     * Method :
     * CreateDummySignedPDF
     *
     *
     * Argument :
     * DummySignedPDFData : Input/Output Arguments
     *
     *
     * Discription :
     * Create Dummy Signed PDF by pDummyPdfData, iByteRange, iDataLen
     *
     *
     * @param		dsp	DummySignedPDFData	I/O
     *
     * @return			boolean
     */
    public static boolean CreateDummySignedPDF(DummySignedPDFData dsp) throws Exception
    {
        // Every failure in this block ends in the two catch clauses at the bottom. A PDFException
        // is rethrown as it is, and anything else is wrapped with whatever message and code the
        // most recent phase stored in dsp. That is why each phase sets those two fields before it
        // does its work.
        try {

            //--- Get Compatible Character Encoding
            String enc = String.valueOf(System.getProperty("file.encoding"));
            // Messages are given in Japanese when the JVM default file encoding is one of the
            // listed Japanese charsets, and in English otherwise. String.valueOf turns a missing
            // property into the text "null", which matches none of them, so the result is English.
            boolean japanese = enc.equals("MS932") || enc.equals("EUC_JP") || enc.equals("SJIS") ||
                               enc.equals("Cp930") || enc.equals("Cp939") || enc.equals("Cp942") ||
                               enc.equals("Cp943") || enc.equals("Cp33722") || enc.equals("ISO2022JP") ||
                               enc.equals("JIS0201") || enc.equals("JIS0208") || enc.equals("JIS0212");

            //--- check Input Data
            checkInputData(dsp);


            //-------------------------------------------------
            // Initialize
            //-------------------------------------------------
            boolean fieldCreate = false;
            int sigFrags = 1;            // default:signatures exist

            // This default report stands until the parse step replaces it. The same -1 code is
            // used again further down for a malformed AcroForm or annotation structure.
            dsp.pErrorMessage = japanese ?
                    "AcroFormの構造が不正です。" : "AcroForm Fields are illegal.";
            dsp.iErrorCode = -1;


            //-------------------------------------------------
            // Get Doc Information
            //-------------------------------------------------
            byte[] openPwd = null;
            // If option stays null, the document is parsed without a password.
            Hashtable option = null;
            PDFStructure pdfstc = null;
            PDFObjectSig sigObj = null;
            int nSetsigAdESValue = 0;

            // When both decrypt passwords are set, the master password is used. The chosen
            // password goes to the parser as bytes in the platform default charset, under the key
            // PASSWORD.
            try {
                // If decrypt password exist, it is pdf password.
                if (dsp.pDecryptMasterPassword != null) {
                    openPwd = dsp.pDecryptMasterPassword.getBytes();
                    option = new Hashtable();
                    option.put("PASSWORD", openPwd);
                }
                else if (dsp.pDecryptUserPassword != null) {
                    openPwd = dsp.pDecryptUserPassword.getBytes();
                    option = new Hashtable();
                    option.put("PASSWORD", openPwd);
                }
                pdfstc = new PDFStructure(dsp.pPdfData, option);
            }
            catch (PDFPaserException ex) {
                // Parser failures are split three ways: a wrong password gives -103, failed
                // decryption gives -105, and any other parse problem gives -11. Each one is
                // rethrown as a PDFException, so the outer catch passes it on unchanged.
                if (ex.isErrorcode(PDFObjectException.ERRID_DIFF_PWD)) {
                    dsp.pErrorMessage = japanese ? "パスワード認証に失敗しました" : "Password certify failure";
                    dsp.iErrorCode = -103;
                    throw new PDFException(dsp.pErrorMessage, dsp.iErrorCode, ex);
                }
                else if (ex.isErrorcode(PDFObjectException.ERRID_ENC)) {
                    dsp.pErrorMessage = japanese ? "復号化に失敗しました" : "Decrypt Error";
                    dsp.iErrorCode = -105;
                    throw new PDFException(dsp.pErrorMessage, dsp.iErrorCode, ex);
                }
                else {
                    dsp.pErrorMessage = japanese ? "解析エラー(フォーマット解析)" : "Parse error(Parsing PDF Format)";
                    dsp.iErrorCode = -11;
                    throw new PDFException(dsp.pErrorMessage, dsp.iErrorCode, ex);
                }
            }

            //-------------------------------------------------
            // Get /SigAdES Value
            //-------------------------------------------------
            try {
                // getSigAdESValue returns the largest /sigAdES number already on a signed field,
                // or 0 if there is none, and the new signature takes the next number. For example,
                // existing values 1 and 3 give the new dictionary 4, and an unsigned document
                // gives 1.
                nSetsigAdESValue = getSigAdESValue(pdfstc);
                nSetsigAdESValue++;

                // Make Sig Dic
                sigObj = new PDFObjectSig(dsp.pFilter, dsp.pSubFilter,
                                                               dsp.pModDate, dsp.pName,
                                                               dsp.pLocation, dsp.pReason,
                                                               dsp.pContact, dsp.pMDISSigVersion,
                                                               dsp.pMDISPrdVersion,nSetsigAdESValue,
                                                               dsp.iDataLen);
                // The signature dictionary is added to the structure here, before any field work,
                // because both the new-field branch and the existing-field branch need its object
                // link for /V.
                pdfstc.addObject(sigObj);
            }
            catch (Exception ex) {
                // -16 covers any exception from scanning the existing signatures or from building
                // the signature dictionary, including a cast or lookup failure inside
                // getSigAdESValue.
                dsp.pErrorMessage = japanese ? "解析エラー(署名データ作成)" : "Parse error(Making signature data)";
                dsp.iErrorCode = -16;
                throw new PDFFormatIllegalException(dsp.pErrorMessage, dsp.iErrorCode);
            }


            //-------------------------------------------------
            //
            //   Find Field Object
            //
            //-------------------------------------------------
            PDFObjectArray acroFiledsObj = null;
            PDFObjectDictionary annotObj = null;
            PDFObjectDictionary pageObj = null;
            PDFObjectNumber ponum;

            //--- Get SigFrag Information
            ponum = pdfstc.getPDFObjectNumber("/AcroForm /SigFlags");
            // The original /SigFlags is read before modifyAcroFormSig overwrites it. That original
            // value later decides between an incremental update (3) and a full rewrite, and
            // checkEncrypt depends on it too. A document without /SigFlags keeps the default of 1.
            if (ponum != null) {
                sigFrags = ponum.getIntValue();
            }

            //--- Modify SigFlags to signed
            PDFAcroAnalyzer.modifyAcroFormSig(pdfstc, PDFAcroAnalyzer.ACROFORM_SIGFLAGS_VALUE_SIGNED);

            //--- Get AcroForm/Fields
            acroFiledsObj = pdfstc.getPDFObjectArray("/AcroForm /Fields");
            // In practice only a null name reaches this test, because checkpField already rejects
            // the empty string. Without a name, sign method -1 (sign an existing field) cannot go
            // on. The other methods fall back to pFieldByTime, skip the search below, and so
            // always create a new field, since annotObj stays null.
            if (dsp.pField == null || dsp.pField.equals("")) {
                if (dsp.iSignMethod != -1) {
                    dsp.pField = dsp.pFieldByTime;
                }
                else {
                    dsp.pErrorMessage = japanese ?
                            "フィールド名は省略できません" : "Field name is not specified";
                    dsp.iErrorCode = -2;
                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                }
            }
            else {
                // -12 covers unexpected failures during the search. Only the top-level entries of
                // /AcroForm /Fields are compared by their /T name, and the first match decides the
                // outcome: a non-signature field type fails with -3, a match that is not a
                // dictionary fails with -1, a signature field that already has /V fails with -38,
                // and an unsigned signature field is kept in annotObj.
                dsp.pErrorMessage = japanese ? "解析エラー(フィールド検索)" : "Parse error(Field search)";
                dsp.iErrorCode = -12;

                //--- Find Each Field
                if (acroFiledsObj != null) {
                    // The array entries are resolved into their objects. A null result is treated
                    // as an empty field list, so the loop does not run.
                    PDFObject[] annotObjs = pdfstc.getPDFObjects(acroFiledsObj);
                    int len = 0;
                    if (annotObjs != null) len = annotObjs.length;

                    for (int i = 0; i < len; i++) {

                        // Get Field Name
                        PDFObjectString fieldNameObj = pdfstc.getPDFObjectString("/T", annotObjs[i]);

                        // Compare Field Name
                        if (fieldNameObj != null && fieldNameObj.equals(dsp.pField)) {

                            //- Check FT is Sig
                            PDFObjectName pon = pdfstc.getPDFObjectName("/FT", annotObjs[i]);
                            // When the name matches but /FT differs from FT_SIG, the method fails
                            // at once; it does not go on to look for another field with the same
                            // name.
                            if (pon != null && pon.equals(FT_SIG)) {
                                // Only an object of type code 6 is cast to PDFObjectDictionary.
                                // Any other object under a matching signature name is reported as
                                // a malformed AcroForm.
                                if (annotObjs[i].getType() != 6) {
                                    dsp.pErrorMessage = japanese ?
                                            "AcroFormの構造が不正です。" : "AcroForm Fields are illegal.";
                                    dsp.iErrorCode = -1;
                                    throw new PDFFormatIllegalException(dsp.pErrorMessage, dsp.iErrorCode);
                                }
                                annotObj = (PDFObjectDictionary)annotObjs[i];

                                //-- check FT has output Value
                                if (annotObj.getElement("/V") != null) {
                                    dsp.pErrorMessage = japanese ?
                                            "フィールドはすでに署名されています" : "Field is already signed";
                                    dsp.iErrorCode = -38;
                                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                                }
                                // The search stops at the first unsigned signature field with this
                                // name, so later entries with the same /T are never looked at.
                                break;
                            }
                            else {
                                dsp.pErrorMessage = japanese ?
                                        "フィールド名は署名以外のフィールドです" : "Field is not Signature";
                                dsp.iErrorCode = -3;
                                throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                            }
                        }
                    }
                }
            }

            //--- Check Field object Exist or Not Exist ( OverWrite or Append )
            if (dsp.iSignMethod == -1) {
                // Sign method -1 needs an existing field, and -2 needs the name to be new. Method
                // -3, the only other value checkInputData accepts, takes either case: it signs the
                // field if one was found and creates one otherwise.
                if (annotObj == null) {
                    dsp.pErrorMessage = japanese ?
                            "フィールドが存在しません。" : "Field does not exist";
                    dsp.iErrorCode = -7;
                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                }
            }
            else if (dsp.iSignMethod == -2) {
                // A name already used by an unsigned signature field is refused under method -2.
                // It gets -3, the same code a non-signature match gets above.
                if (annotObj != null) {
                    dsp.pErrorMessage = japanese ?
                            "フィールド名はすでに存在しています。" : "Field name is already exist";
                    dsp.iErrorCode = -3;
                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                }
            }

            //--- Check Encrypt
            if (dsp.iEncryptLevel == -2) {
                // Encrypt level -2 reuses the input document's handler for output, and -1 writes
                // the output unencrypted. Levels 2, 3 and 4, the only others checkInputData lets
                // through, build a new standard handler below.
                pdfstc.setOutCrypt(pdfstc.getInCrypt());
            }
            else if (dsp.iEncryptLevel == -1) {
                pdfstc.setOutCrypt(null);
            }
            else {
                // The new handler is built from the document's file ID, so an ID is generated when
                // the input has none.
                byte[] fid = pdfstc.getOriginalID();
                if ( fid == null ) fid = pdfstc.setNewFileID();

                if (dsp.iEncryptLevel != -2) {
                    byte[] mpwd = null;
                    byte[] upwd = null;

                    // Encrypt passwords become bytes in the platform default charset, and a null
                    // password stays null. The check that follows limits each password to 32
                    // characters, refuses a non-empty master password equal to the user password,
                    // and checks the characters of any non-empty password; a failure is reported
                    // as -104.
                    if (dsp.pEncryptMasterPassword != null) mpwd = dsp.pEncryptMasterPassword.getBytes();
                    if (dsp.pEncryptUserPassword != null) upwd = dsp.pEncryptUserPassword.getBytes();

                    //- Check Password
                    if ( !checkpEncryptPassword(dsp.pEncryptMasterPassword,dsp.pEncryptUserPassword )) {
                        dsp.pErrorMessage = japanese ?
                                "パスワード文字列が仕様に違反しています" : "Passwords are breach of reference.";
                        dsp.iErrorCode = -104;
                        throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                    }

                    // The permission word and the metadata flag are passed on as given. For levels
                    // 2 and 3, checkInputData has already checked the layout of the permission
                    // bits.
                    StdCF outCrypt = new StdCF(dsp.iEncryptLevel, mpwd, upwd, dsp.iEncryptPermission,
                                               dsp.bEncryptMetadata, fid);

                    // This output handler is only provisional: when the input has SigFlags 3, it
                    // is replaced by the input handler just before the output is written.
                    pdfstc.setOutCrypt( new PDFBodyObjectCryptStd(outCrypt) );
                }
            }

            // Check Encryption compatibility
            checkEncrypt(pdfstc.getCryptInfo(), dsp, sigFrags, annotObj);


            //-------------------------------------------------
            // Create New Signature Field
            //-------------------------------------------------
            if (annotObj == null) {

                // From here, -14 covers unexpected failures while the new field is built.
                // fieldCreate records that this branch was taken.
                dsp.pErrorMessage = japanese ?
                        "解析エラー(署名フィールド作成)" : "Parse error(Making signature field)";
                dsp.iErrorCode = -14;

                //--- Set fieldCreate Flag
                fieldCreate = true;

                //- Get TargetPage Object
                pageObj = PDFPageAnalyzer.getPageObject(pdfstc, dsp.iPage);
                // getPageObject returns null when the requested page is not found, and that is
                // reported as -13.
                if (pageObj == null) {
                    dsp.pErrorMessage = japanese ?
                            "ページが存在しません" : "Page does not exist";
                    dsp.iErrorCode = -13;
                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                }
                // pageInfo provides the page rotation and the conversion from caller coordinates
                // to canvas coordinates, both used below.
                PDFPageInfo pageInfo = PDFPageAnalyzer.getPageInfo(pdfstc,pageObj);


                //--- Get Rect Information
                PDFObjectRectAngleDouble rect;

                // Field rectangle
                PDFObjectColor colorBC, colorBG;
                PDFObjectAnnotMK annotMK;
                boolean visibleFrag = true;
                colorBC = colorBG = null;
                annotMK = null;

                // For Invisible Field
                if (dsp.dLeft  < 0 || dsp.dTop < 0 ||
                    dsp.dRight < 0 || dsp.dBottom < 0 ||
                    (dsp.dLeft == 0 && dsp.dTop == 0 && dsp.dRight == 0 && dsp.dBottom == 0))
                {
                    // checkInputData already refuses negative coordinates, so in practice only an
                    // all-zero rectangle lands here. Such a field gets a zero /Rect, no appearance
                    // stream, no /MK, and so no colours.
                    rect = new PDFObjectRectAngleDouble( 0, 0, 0, 0 );
                    visibleFrag = false;
                }
                else {
                    // Check Args and Get PDF Canvas Coord
                    double[] drect;

                    // changeToPDFCanvas converts the caller's left, top, right and bottom into
                    // this page's canvas coordinates. Any exception it throws is reported as bad
                    // coordinates (-32), the same code checkInputData uses.
                    try {
                        drect = pageInfo.changeToPDFCanvas(new double[]{dsp.dLeft, dsp.dTop, dsp.dRight, dsp.dBottom});
                    }
                    catch (Exception ex) {
                        dsp.pErrorMessage = japanese ?
                               "フィールド矩形座標値が不正です" : "dLeft,dTop,dRight,dBottom Illegal.";
                        dsp.iErrorCode = -32;
                        throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                    }

                    // Make Rectangle Object
                    rect = new PDFObjectRectAngleDouble(drect);

                    // Make BC
                    if (dsp.iBcR >= 0 && dsp.iBcG >= 0 && dsp.iBcB >= 0) {
                        // A colour is made only when all three components are zero or more. A -1
                        // in any component, which checkInputData permits, means no colour: (255,
                        // 0, -1) gives no border colour, while (0, 0, 0) gives black.
                        colorBC = new PDFObjectColor(dsp.iBcR, dsp.iBcG, dsp.iBcB);
                    }

                    // Make BG
                    if (dsp.iBgR >= 0 && dsp.iBgG >= 0 && dsp.iBgB >= 0) {
                        colorBG = new PDFObjectColor(dsp.iBgR, dsp.iBgG, dsp.iBgB);
                    }
                    // /MK is built from whichever colours were made, and that may be neither.
                    annotMK = new PDFObjectAnnotMK(colorBC, colorBG, null);
                }

                //--- Make Field Rect including Page Rotate
                PDFObjectRectAngleDouble bbox = rect.getNewAjustZeroObject(pageInfo.rotate);

                //--- Make BS
                PDFObjectAnnotBS annotBS = null;
                // Frame type 0 means the field gets no /BS. Types 1 to 5 produce a border style
                // with iWeight, which checkInputData limits to 1, 2 or 3.
                if (dsp.iFrameType != 0) {
                    // Set Frame
                    annotBS = new PDFObjectAnnotBS(dsp.iFrameType, dsp.iWeight);
                }

                //--- Make Annot(AP)
                PDFObjectAnnotRes apRes = new PDFObjectAnnotRes(new PDFObjectFreeData("[ /PDF ]".getBytes()));
                PDFObjectFieldImage annotAP = new PDFObjectFieldImage(bbox, apRes,
                                                    dsp.iFrameType, colorBG, colorBC, dsp.iWeight);
                pdfstc.addObject(annotAP);

                //--- Get Field Flag
                int fflg = PDFObjectAnnotSig.getFFlag(dsp.bPrint, dsp.bView) | 0x80;    //Add Lock
                // fflg is already the print and view annotation flags combined with 0x80, the
                // Locked flag. The field flags start from bRequired, and the read-only bit 0x1 is
                // added below when the lock rule covers this field itself.
                int ffflg = PDFObjectAnnotSig.getFfFlag(false, dsp.bRequired);


                //--- Create SigFieldLock Object

                // Modify Read Only
                PDFObjectLink sigFLockLink = null;
                // Any failure while building the lock, including one from changeReadOnly, is
                // reported as -39.
                try {
                    PDFObjectSigFieldLock sigFLock = null;

                    // Create sigFieldLock Object (1:all, 2:include, 3:exclude)
                    if (dsp.iSigFieldLock != 0) {
                        // Lock modes: 0 adds no /Lock. 1 makes every signature field read-only,
                        // including this one. 2 locks the listed fields, and this one only if it
                        // is listed. 3 locks the fields that are not listed, and this one only if
                        // it is not listed. Existing fields are changed right away through
                        // changeReadOnly.
                        if (dsp.iSigFieldLock == 1) {
                            ffflg |= 0x1;
                            changeReadOnly(pdfstc, acroFiledsObj, 1, null);
                            sigFLock = new PDFObjectSigFieldLock(1, null);
                        }
                        else if (dsp.iSigFieldLock == 2) {
                            changeReadOnly(pdfstc, acroFiledsObj, 2,
                                           dsp.pSigFieldLockFields);
                            if (dsp.pField != null &&
                                StringUtil.equals(dsp.pField, dsp.pSigFieldLockFields))
                            {
                                ffflg |= 0x1;
                            }
                            sigFLock = new PDFObjectSigFieldLock(2,
                                                                 dsp.pSigFieldLockFields);
                        }
                        else if (dsp.iSigFieldLock == 3) {
                            changeReadOnly(pdfstc, acroFiledsObj, 3,
                                           dsp.pSigFieldLockFields);
                            if (dsp.pField == null ||
                                !StringUtil.equals(dsp.pField, dsp.pSigFieldLockFields))
                            {
                                ffflg |= 0x1;
                            }
                            sigFLock = new PDFObjectSigFieldLock(3,
                                                                 dsp.pSigFieldLockFields);
                        }
                        // The lock dictionary has to be added to the structure before its object
                        // link can be taken for the annotation.
                        pdfstc.addObject(sigFLock);

                        // Get SigFieldLock Link
                        sigFLockLink = sigFLock.getObjectLink();
                    }
                }
                catch (Exception ex) {
                    dsp.pErrorMessage = japanese ?
                            "解析エラー(署名フィールドロック)" : "Parse error(Sig Field Lock";
                    dsp.iErrorCode = -39;
                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                }

                //--- Make XObject(Signature and appearance stream)
                //   And Set Annot
                dsp.pErrorMessage = japanese ? "解析エラー(注釈情報作成)" : "Parse error(Making Annotation)";
                // -18 covers failures while the widget annotation itself is built.
                dsp.iErrorCode = -18;

                PDFObjectAnnotSig annotSig;
                // Only a visible field gets an appearance built by addFigure. An invisible field's
                // annotation gets no appearance link.
                if (visibleFrag) {

                    //- Add Figure of Field and set Annot
                    PDFObject xObjSig;
                    try {
                        // For a new field, the image box and the field box are the same bbox, and
                        // both rotations are the page rotation. addFigure therefore adds no extra
                        // turn, and the frame built above becomes the background.
                        xObjSig = addFigure(pdfstc, bbox, bbox, dsp.iWeight, pageInfo.rotate, pageInfo.rotate,
                                        annotAP.getObjectLink(), dsp);
                    }
                    catch(PDFPaserException ex) {
                        // Image failures are split in two: an unsupported format gives -8, and any
                        // other conversion failure gives -17. Existing fields use the same mapping
                        // below.
                        if (ex.isErrorcode(PDFObjectCommonException.ERRID_UNSUPOT_IMG_FORMT)) {
                            dsp.pErrorMessage = japanese ?
                                                "サポートされていない画像フォーマットです" : "Invalid image data";
                            dsp.iErrorCode = -8;
                            throw new PDFException(dsp.pErrorMessage, dsp.iErrorCode, ex);
                        }
                        else {
                            dsp.pErrorMessage = japanese ?
                                                "イメージ変換に失敗しました" : "Parse error(Image Data)";
                            dsp.iErrorCode = -17;
                            throw new PDFException(dsp.pErrorMessage, dsp.iErrorCode, ex);
                        }
                    }

                    // The widget annotation ties together the field name as default-charset bytes,
                    // the appearance, the signature dictionary, the target page, /MK, the border
                    // style, both flag words, the comment and the optional lock.
                    annotSig = new PDFObjectAnnotSig(rect, dsp.pField.getBytes(),
                                                     xObjSig.getObjectLink(), sigObj.getObjectLink(),
                                                     pageObj.getObjectLink(), annotMK, fflg, ffflg,
                                                     annotBS, dsp.pComment, sigFLockLink);

                }
                else{   //- not have Appearance Stream
                    // An invisible field reaches here with annotMK null, because no colours are
                    // built for a zero rectangle.
                    annotSig = new PDFObjectAnnotSig(rect, dsp.pField.getBytes(),
                                                     null, sigObj.getObjectLink(),
                                                     pageObj.getObjectLink(), annotMK,
                                                     fflg, ffflg, annotBS, dsp.pComment, sigFLockLink);
                }

                pdfstc.addObject(annotSig);

                //--- Set Annotation Array
                PDFObjectArray annotArray = pdfstc.getPDFObjectArray("/Annots",pageObj);
                // A page that has no /Annots gets a new array, attached directly to the page
                // dictionary.
                if (annotArray == null) {
                    annotArray = new PDFObjectArray();
                    pageObj.addElement("/Annots",annotArray);
                }
                // The field is registered in two places: in the page's /Annots, and in /AcroForm
                // /Fields, where field searches by /T look, including the one in this method.
                annotArray.add(annotSig.getObjectLink());
                pdfstc.getPDFObjectArray("/AcroForm /Fields").add(annotSig.getObjectLink());
            }


            //-------------------------------------------------
            // Sign Existing Field
            //-------------------------------------------------
            else {

                dsp.pErrorMessage = japanese ?
                        "解析エラー(注釈情報作成)" : "Parse error(Making Annotation)";
                // -18 covers unexpected failures while the signature is attached to an existing
                // field.
                dsp.iErrorCode = -18;

                //--- Modify Annotation Fields
                // check Ff Lock
                PDFObjectNumber objnum = annotObj.getObjectNumber("/Ff");
                // An existing field whose /Ff has the read-only bit 0x1 set cannot be signed and
                // is reported as -39. For example, /Ff 1 or 3 fails and /Ff 2 passes; a field
                // without /Ff passes.
                if (objnum != null) {
                    int fflg = objnum.getIntValue() & 0x1;
                    if (fflg != 0) {
                        dsp.pErrorMessage = japanese ?
                                "解析エラー(署名フィールドロック)" : "Parse error(Sig Field Lock)";
                        dsp.iErrorCode = -39;
                        throw new PDFFormatIllegalException(dsp.pErrorMessage, dsp.iErrorCode);
                    }
                }

                //- add /V Object Link
                annotObj.addElement("/V",sigObj.getObjectLink());

                //- modify /F  Setting ( visible mode )
                PDFObjectNumber objn = annotObj.getObjectNumber("/F");
                // The Locked bit 0x80 of /F is set on the field. If /F is missing it is added as
                // 128, and otherwise the other bits are kept, so /F 4 becomes 132.
                if (objn == null) {
                    annotObj.addElement("/F",new PDFObjectNumber(0x80) );
                }
                else {
                    int n = objn.getIntValue();
                    objn.setValue(n | 0x80);
                }

                //--- Get Annot Dictionarys for Merge Array
                PDFObject[] annotObjs = pdfstc.getPDFObjects("/Kids", annotObj);
                // A field without /Kids is its own single widget. A /Kids entry that resolves to
                // no objects at all is reported as malformed (-1).
                if (annotObjs == null) {
                    annotObjs = new PDFObject[]{annotObj};
                }
                else if (annotObjs.length <= 0){
                    dsp.pErrorMessage = japanese ?
                            "Annotの構造が不正です。" : "Annot Fields are illegal.";
                    dsp.iErrorCode = -1;
                    throw new PDFFormatIllegalException(dsp.pErrorMessage, dsp.iErrorCode);
                }


                //--- Copy for Appearance Stream
                boolean visibleFrag = true;

                // Check Visible Field or not
                if (annotObjs.length == 1) {       // Normal
                    // Visibility is judged only when there is a single widget. If its /AP /N
                    // stream has an all-zero /BBox, the field is invisible: it keeps the new /V
                    // but gets no new appearance. A field with several widgets is always redrawn.
                    PDFObjectDictionary annotDicObj = (PDFObjectDictionary)annotObjs[0];

                    PDFObjectDictionary annotAPdic = pdfstc.getPDFObjectDictionary("/AP", annotDicObj);
                    if (annotAPdic != null) {
                        PDFObjectStream annotAP = pdfstc.getPDFObjectStream("/N", annotAPdic);
                        if (annotAP != null) {
                            PDFObject[] bboxPDFObj = pdfstc.getPDFObjects("/BBox", annotAP.getStreamDictionary());
                            PDFObjectRectAngleDouble bboxImg = new PDFObjectRectAngleDouble(bboxPDFObj);

                            // If BBox Rect = 0 or not
                            if (bboxImg.getX1() == 0 && bboxImg.getX2() == 0 &&
                                bboxImg.getY1() == 0 && bboxImg.getY2() == 0)
                            {
                                visibleFrag = false;    // Invisible Field
                            }
                        }
                    }

                }

                // Each widget gets a new appearance. The first widget's box and rotation serve as
                // the reference for all later ones, so the loop order matters.
                if (visibleFrag) {  // copy Field
                    PDFObjectStream annotAP = null;
                    PDFObjectRectAngleDouble bboxImg = null;
                    PDFObjectDictionary orgAnnotDicObj = null;
                    PDFObjectStream orgAnnotAP = null;
                    int orgRotate = 0;

                    //- Modify annot's /AP/N
                    for (int i = 0; i < annotObjs.length; i++) {

                        // Every widget must have type code 6 before it is cast to a dictionary;
                        // any other type is reported as a malformed annotation (-1).
                        if (annotObjs[i].getType() != 6) {
                            dsp.pErrorMessage = japanese ?
                                    "Annotの構造が不正です。" : "Annot Fields are illegal.";
                            dsp.iErrorCode = -1;
                            throw new PDFFormatIllegalException(dsp.pErrorMessage, dsp.iErrorCode);
                        }
                        PDFObjectDictionary annotDicObj = (PDFObjectDictionary)annotObjs[i];

                        // Get Line Weight
                        int lineWeight = 1;
                        // /BS /W gives the frame weight passed to addFigure, and it is 1 when
                        // absent.
                        ponum = pdfstc.getPDFObjectNumber("/BS /W", annotDicObj);
                        if (ponum != null) lineWeight = ponum.getIntValue();

                        // Modify Ff
                        PDFObjectDictionary lockDicObj =
                                annotDicObj.getObjectDictionary("/Lock");
                        // When a widget has a /Lock dictionary, its rule is applied to the
                        // existing signature fields now. The /Action value selects all, include or
                        // exclude, which become changeReadOnly modes 1, 2 and 3, with /Fields as
                        // the name list. A missing or unknown action changes nothing.
                        if (lockDicObj != null) {

                            // modify Action, if Object Lock dictionary exist
                            PDFObjectName lockAct =
                                lockDicObj.getObjectName("/Action");
                            PDFObjectArray lockFAryObj =
                                lockDicObj.getObjectArray("/Fields");

                            // Make Field Names
                            String[] lockFStr = null;
                            if (lockFAryObj != null) lockFStr = lockFAryObj.getStringArray();

                            //-- Make existing fields read only
                            if (lockAct != null) {
                                // The action is compared with the same name constants that
                                // PDFObjectSigFieldLock uses when it writes a lock for a new
                                // field, so locks this class created are read back the same way.
                                if (lockAct.equals(PDFObjectSigFieldLock.VALUE_ACTION_ALL)) {
                                    changeReadOnly(pdfstc, acroFiledsObj,
                                                   1, null);
                                }
                                else if (lockAct.equals(PDFObjectSigFieldLock.VALUE_ACTION_INCLUDE)) {
                                    changeReadOnly(pdfstc, acroFiledsObj,
                                                   2, lockFStr);
                                }
                                else if (lockAct.equals(PDFObjectSigFieldLock.VALUE_ACTION_EXCLUDE)) {
                                    changeReadOnly(pdfstc, acroFiledsObj,
                                                   3, lockFStr);
                                }
                            }
                        }

                        //- Get AP/N
                        PDFObjectDictionary annotAPdic = pdfstc.getPDFObjectDictionary("/AP", annotDicObj);
                        // A widget without /AP gets an empty dictionary, so that the new /N built
                        // below has somewhere to go.
                        if (annotAPdic == null) {
                            annotAPdic = new PDFObjectDictionary();
                            annotDicObj.addElement("/AP",annotAPdic);
                        }

                        // Get MK Rotate Information
                        int rotate = 0;
                        // /MK /R gives the widget's rotation in degrees, and it is 0 when absent.
                        // addFigure compares it with the first widget's rotation.
                        ponum = pdfstc.getPDFObjectNumber("/MK /R", annotDicObj);
                        if (ponum != null) rotate = ponum.getIntValue();

                        //- if 0'th Field and NULL Field Image, Create Default Signature Mark
                        PDFObjectRectAngleDouble bboxFld = null;
                        // The first widget fixes orgRotate and the reference box bboxImg for the
                        // whole loop, and it is also the source for the later widgets' border
                        // style and background.
                        if (i == 0) {
                            orgRotate    = rotate;
                            annotAP      = pdfstc.getPDFObjectStream("/N", annotAPdic);
                            // When the first widget has no normal appearance, one is built from
                            // its /Rect and rotation with an empty stream and a PDF-only resource
                            // set. That object becomes both its /N and the background for
                            // addFigure.
                            if (annotAP == null) {
                                // Make For XObject
                                PDFObjectDictionary annotP = pdfstc.getPDFObjectDictionary("/P",annotDicObj);
                                PDFPageAnalyzer.getPageInfo(pdfstc,annotP);

                                PDFObjectAnnotRes apRes;
                                PDFObjectPSImage popsi;
                                apRes = new PDFObjectAnnotRes(new PDFObjectArray(new PDFObjectName("PDF")));
                                PDFObjectArray rect;
                                // A widget with no /Rect cannot provide the box for the generated
                                // appearance, so it is reported as malformed (-1).
                                rect = pdfstc.getPDFObjectArray("/Rect", annotDicObj);
                                if (rect == null) {
                                    dsp.pErrorMessage = japanese ?
                                            "Annotの構造が不正です。(Rect)" : "Annot Fields are illegal.(Rect)";
                                    dsp.iErrorCode = -1;
                                    throw new PDFFormatIllegalException(dsp.pErrorMessage, dsp.iErrorCode);
                                }
                                else {
                                    popsi = new PDFObjectPSImage(rect,rotate,apRes);
                                    annotAP = popsi;
                                    annotAP.setStream(null);
                                }
                                pdfstc.addObject(annotAP);
                                annotAPdic.addElement("/N",annotAP.getObjectLink());
                            }
                            else {   //- Original Signature Copy for xobj dic
                                // When the first widget already has an appearance, its /Matrix is
                                // set to identity so that it can be drawn unrotated as the
                                // background inside the new appearance.
                                PDFObjectDictionary streamDictionary
                                        = annotAP.getStreamDictionary();
                                streamDictionary.putElement("/Matrix",
                                                            new PDFObjectArrayInt(new int[]{1,0,0,1,0,0}));
                            }
                            // bboxImg is read from the background's /BBox, and every later widget
                            // is scaled against it.
                            PDFObject[] bboxPDFObj = pdfstc.getPDFObjects("/BBox",annotAP.getStreamDictionary());
                            bboxImg = new PDFObjectRectAngleDouble(bboxPDFObj);

                            bboxFld = bboxImg;
                            orgAnnotDicObj = annotDicObj;
                            orgAnnotAP = annotAP;
                        }
                        else {
                            // A later widget is expected to have its own /N; only its /BBox is
                            // read, to get the widget's shape.
                            annotAP = pdfstc.getPDFObjectStream("/N", annotAPdic);
                            PDFObject[] bboxPDFObj = pdfstc.getPDFObjects("/BBox",annotAP.getStreamDictionary());
                            bboxFld = new PDFObjectRectAngleDouble(bboxPDFObj);

                            //- Modify Field Rect
                            double calcX, calcY;
                            // The later widget's box is scaled so that one side matches the first
                            // widget's box while its own aspect ratio is kept. With a reference of
                            // 100x50: a 40x40 widget (ratio 1 > 0.5) gives calcX 100 and calcY
                            // (100/40)*40 = 100; an 80x20 widget (ratio 0.25) gives calcY 50 and
                            // calcX (50/20)*80 = 200.
                            if ( (bboxFld.getY2() / bboxFld.getX2()) >
                                 (bboxImg.getY2() / bboxImg.getX2()) )
                            {
                                calcX = bboxImg.getX2();
                                calcY = (calcX / bboxFld.getX2()) * bboxFld.getY2();
                            }
                            else {
                                calcY = bboxImg.getY2();
                                calcX = (calcY / bboxFld.getY2()) * bboxFld.getX2();
                            }

                            // The result is anchored at the origin, like the other appearance
                            // boxes.
                            bboxFld = new PDFObjectRectAngleDouble(new double[]{0,0,calcX,calcY});

                            //- get BS from Original Object
                            PDFObject bsObj = pdfstc.getPDFObject("/BS",orgAnnotDicObj);
                            // Later widgets get a copy of the first widget's /BS, which replaces
                            // any border style of their own, so all widgets draw the same frame.
                            if (bsObj != null) {
                                annotDicObj.putElement("/BS",bsObj.getClone());
                            }

                            //- Clone Original Annot/AP/N
                            annotAP = (PDFObjectStream)orgAnnotAP.getClone();
                            // Each later widget's background is a clone of the first widget's
                            // appearance, added as its own object so that it has its own link.
                            pdfstc.addObject(annotAP);
                        }

                        //- modify /F  Setting (Visible Mode)
                        objn = annotDicObj.getObjectNumber("/F");
                        // A widget with /F gets the Locked bit 0x80 added. Unlike the field-level
                        // step above, a widget without /F is left without one here.
                        if (objn != null) {
                            int n = objn.getIntValue();
                            objn.setValue(n | 0x80);
                        }

                        //- Add Figure of Field
                        dsp.pErrorMessage = japanese ? "解析エラー(イメージデータ)" : " Parse error(Image Data)";
                        // -17 covers other failures while a widget's figure is being built.
                        dsp.iErrorCode = -17;

                        PDFObject xObjSig;
                        try {
                            // The figure is fitted into the first widget's box and rotation and
                            // then placed in this widget's box. When rotate differs from
                            // orgRotate, addFigure adds the difference as a turn. The returned
                            // stream replaces /N, so the background object is reached only through
                            // that new appearance.
                            xObjSig = addFigure(pdfstc, bboxImg, bboxFld, lineWeight,
                                                orgRotate, rotate, annotAP.getObjectLink(), dsp);
                            annotAPdic.putElement("/N",xObjSig.getObjectLink());
                        }
                        catch(PDFPaserException ex) {
                            if (ex.isErrorcode(PDFObjectCommonException.ERRID_UNSUPOT_IMG_FORMT)) {
                                dsp.pErrorMessage = japanese ?
                                                    "サポートされていない画像フォーマットです" : "Invalid image data";
                                dsp.iErrorCode = -8;
                                throw new PDFException(dsp.pErrorMessage, dsp.iErrorCode, ex);
                            }
                            else {
                                dsp.pErrorMessage = japanese ?
                                                    "イメージ変換に失敗しました" : "Parse error(Image Data)";
                                dsp.iErrorCode = -17;
                                throw new PDFException(dsp.pErrorMessage, dsp.iErrorCode, ex);
                            }
                        }
                    }
                }
            }


            //-------------------------------------------------
            // Make UpDate PDF or New PDF
            //-------------------------------------------------
            if (sigFrags == 3) {
                //--- Make Append Mode PDF
                pdfstc.setOutCrypt(pdfstc.getInCrypt());
                // Input SigFlags 3 selects an incremental update, which must keep the input's
                // encryption, so the output handler chosen earlier is replaced with the input one.
                // checkEncrypt has already refused every SigFlags-3 request that would change the
                // encryption.
                dsp.pErrorMessage = japanese ?
                        "解析エラー(増分更新PDF作成)" : "Parse error(Making Additinal PDF)";
                dsp.iErrorCode = -20;
                // getUpdatePDFBytes produces the output for the SigFlags-3 case, and -20 covers
                // any failure while writing it.
                dsp.pDummyPdfData = pdfstc.getUpdatePDFBytes();
            }
            else {
                //--- Make New PDF
                dsp.pErrorMessage = japanese ?
                        "解析エラー(新規PDF作成)" : "Parse error(Making renew PDF)";
                dsp.iErrorCode = -21;
                // Any other SigFlags value, including the default 1, rewrites the whole document
                // with the output encryption chosen above, and -21 covers failures there. The byte
                // range is taken only after this step, because setByteRange reads the finished
                // output bytes.
                dsp.pDummyPdfData = pdfstc.getNewPDFBytes();
            }


            //-------------------------------------------------
            // Get ByteRange Array
            //-------------------------------------------------
            dsp.iByteRange = sigObj.setByteRange(dsp.pDummyPdfData);

        } catch(PDFException e) {
            // A PDFException already carries its own message and code, so it is not wrapped again.
            throw e;
        } catch(Exception e) {
            // Any other exception is wrapped with the message and code left by the phase that was
            // running; unexpected failures get their code this way.
            throw new PDFException(dsp.pErrorMessage,dsp.iErrorCode,e);
        }

        //-------------------------------------------------
        // Return
        //-------------------------------------------------
        dsp.iErrorCode = 0;
        // iErrorCode is 0 only on success, while pErrorMessage keeps the text of the last phase.
        return true;
    }

    /**
     * Method :
     * getSigAdESValue
     *
     * Argument :
     * pdfstc PDFStructure : PDF Structure
     *
     * Discription :
     * get Max Value of sigAdES value
     *
     * @param	pdfstc	PDFStructure	I
     * @return int
     * @throws Exception
     */
    protected static int getSigAdESValue(PDFStructure pdfstc ) throws Exception {
        // signedCount and nSignedValue are overwritten for each signed field, and only nMaxSigAdES
        // carries over from one field to the next.
        String signedCount = null;
        int nSignedValue = 0;
        int nMaxSigAdES = 0;

        PDFObjectDictionary annotObj = null;
        PDFObjectDictionary sigObj = null;
        PDFObjectArray acroFiledsObj = null;
        PDFObjectName pon = null;

        // Only the top-level /AcroForm /Fields entries are scanned. A document with no such array
        // returns 0, and the caller then numbers the new signature 1.
        acroFiledsObj = pdfstc.getPDFObjectArray("/AcroForm /Fields");

        if (acroFiledsObj != null) {
            PDFObject[] annotObjs = pdfstc.getPDFObjects(acroFiledsObj);
            int len = 0;
            if (annotObjs != null) len = annotObjs.length;

            // A field counts only if it has a /T name, its /FT equals FT_SIG, it has type code 6,
            // and it already has /V. Unsigned signature fields add nothing to the maximum.
            for (int i = 0; i < len; i++) {
                // Get Field Name
                PDFObjectString fieldNameObj = pdfstc.getPDFObjectString("/T", annotObjs[i]);

                // Compare Field Name
                if (fieldNameObj != null) {
                    //- Check FT is Sig
                    pon = pdfstc.getPDFObjectName("/FT", annotObjs[i]);
                    if (pon != null && pon.equals(FT_SIG)) {
                        if (annotObjs[i].getType() == 6) {
                            annotObj = (PDFObjectDictionary)annotObjs[i];
                            //-- check FT has output Value
                            if (annotObj.getElement("/V") != null) {
                                // The /V entry is cast to a dictionary. If the cast fails, the
                                // exception is outside the inner try and leaves this method; the
                                // caller reports it as -16.
                                sigObj = (PDFObjectDictionary)annotObj.getObject("/V");
                                if (sigObj != null) {
                                    // A missing /sigAdES, or one whose text is not a decimal int,
                                    // is skipped by continue and never raises the maximum. For
                                    // example, values 2, missing and 5 give 5, and all missing
                                    // gives 0.
                                    try {
                                        signedCount = sigObj.getObject("/sigAdES").toString();
                                        nSignedValue = Integer.parseInt(signedCount);
                                    }
                                    catch(Exception e){
                                        continue;
                                    }
                                    // Only a larger value replaces the maximum, so duplicates and
                                    // negative values change nothing.
                                    if(nSignedValue > nMaxSigAdES) nMaxSigAdES = nSignedValue;
                                }
                            }
                        }
                    }
                }
            }
            // Both return paths give the same maximum; it is 0 when no field qualified.
            return nMaxSigAdES;
        }
        return nMaxSigAdES;
    }


    /**
     * Method :
     * addFigure
     *
     *
     * Discription :
     * Add the seal image and the signature appearance XObjects to the PDF,
     * and return the appearance stream for the field.
     *
     *
     * @param		pdfstc	PDFStructure	I
     * @param		dsp	DummySignedPDFData	I
     *
     * @return			PDFObject
     */
    private static PDFObject addFigure(PDFStructure pdfstc, PDFObjectRectAngleDouble bboxImg,
                                       PDFObjectRectAngleDouble bboxFld, int weight,
                                       int rotateImg, int rotateFld, PDFObjectLink bgImgLink,
                                       DummySignedPDFData dsp)
            throws PDFPaserException
    {
        //-------------------------------------------------
        // Add Image to PDF Objects
        //-------------------------------------------------
        PDFObjectColorMask mask;
        PDFObjectImage figureImage;
        // The transparency colour comes from iFigureTrans, whose components checkInputData limits
        // to 0..255 (unlike the frame colours, it does not allow -1).
        mask = new PDFObjectColorMask(dsp.iFigureTransR, dsp.iFigureTransG, dsp.iFigureTransB);
        // The seal image is built from the raw figure bytes and their type, and added first, so
        // that its link exists before the image XObject refers to it.
        figureImage = new PDFObjectImage(dsp.pFigureData, dsp.iFigureType, mask);
        pdfstc.addObject(figureImage);

        //-------------------------------------------------
        // Make XObject(Image)
        //-------------------------------------------------
        PDFObjectAnnotRes imgRes;

        //- Set For ImageC and Image Sets
        imgRes = new PDFObjectAnnotRes(new PDFObjectFreeData("[ /PDF /ImageC ]".getBytes()));
        // The image XObject is drawn in bboxImg, the reference box, with a resource set that
        // includes colour images.
        PDFObjectPSImage xObjImg = new PDFObjectPSImage(bboxImg, imgRes);

        // If any one of width, height, horizontal dpi or vertical dpi is 0, the image is sized
        // automatically inside the box with the frame weight. Only when all four are non-zero is
        // the size fixed from them. For example, width 200, height 100, dpi 0 and 96 still gives
        // automatic sizing.
        if (dsp.iImageWidth == 0 || dsp.iImageHeight == 0 || dsp.iImageHorzDpi == 0 || dsp.iImageVertDpi == 0) {
            xObjImg.addLinkImage(figureImage, weight, dsp.bImageCentering);         // auto size
        }
        else {
            xObjImg.addLinkImage(figureImage, dsp.iImageWidth, dsp.iImageHeight,    // fix sizing
                                 dsp.iImageHorzDpi, dsp.iImageVertDpi, weight, dsp.bImageCentering);
        }
        // The image XObject must be added before xObjSig takes its link into the resources below.
        pdfstc.addObject(xObjImg);

        //-------------------------------------------------
        // Make XObject(FieldImage)
        //-------------------------------------------------
        // Get Default Resource
        PDFObjectDictionary drXobj = pdfstc.getPDFObjectDictionary("/AcroForm /DR /XObject");
        // The signature appearance lists four resources in a fixed order: the background link, a
        // /DR /XObject entry chosen by bCertifyUnknownMark (/DSy when true, /DSz when false), the
        // seal image, and /DSz again. The document must provide /AcroForm /DR /XObject.
        PDFObject[] sigRes;
        if (dsp.bCertifyUnknownMark) {
            sigRes = new PDFObject[]{bgImgLink, drXobj.getElement("/DSy"), xObjImg.getObjectLink(), drXobj.getElement("/DSz")};
        }
        else {
            sigRes = new PDFObject[]{bgImgLink, drXobj.getElement("/DSz"), xObjImg.getObjectLink(), drXobj.getElement("/DSz")};
        }

        // Set Field Box
        PDFObjectRectAngleDouble xSigeBox;
        if (rotateFld == 90 || rotateFld == -90 || rotateFld == 270 || rotateFld == -270) {
            xSigeBox = new PDFObjectRectAngleDouble(new double[]{0, 0, bboxImg.getY2(), bboxImg.getX2()});
        }
        else {
            xSigeBox = bboxImg;
        }

        //- Make XObject Dictionary
        PDFObjectXObjectSig xObjSig = new PDFObjectXObjectSig(bboxImg, sigRes, weight);
        // The middle XObject is drawn in bboxImg and turned by the image rotation, the first
        // widget's rotation, or the page's for a new field.
        xObjSig.setMatrix(rotateImg);

        // xObjSig must be in the structure before xObjImg2 links to it.
        pdfstc.addObject(xObjSig);

        //-------------------------------------------------
        // Set Annot Appearance Stream
        //-------------------------------------------------
        PDFObjectAnnotRes imgRes2 = new PDFObjectAnnotRes(new PDFObjectFreeData(new byte[] {0x5B, 0x2F, 0x50, 0x44, 0x46, 0x5D}));  /* [/PDF] */
        PDFObjectPSImage xObjImg2 = new PDFObjectPSImage();

        // The outer stream, which the field's /N will point to, is laid out over bboxFld with the
        // image rotation.
        xObjImg2.initializeSimple(bboxFld, imgRes2, rotateImg);
        // When the field rotation differs from the image rotation, the difference mod 360 is added
        // as a further turn. For example, field 270 and image 90 give 180, and field 0 and image
        // 90 give -90, because Java's remainder keeps the sign of the left operand.
        if (rotateFld-rotateImg != 0) xObjImg2.setMatrix((rotateFld-rotateImg)%360);
        xObjImg2.addLinkImage(xObjSig.getObjectLink());
        pdfstc.addObject(xObjImg2);

        // The caller takes this outer stream's link for /N or for the annotation. The inner
        // objects are reachable only through it.
        return xObjImg2;
    }

    /**
     * Method :
     * changeAllReadOnly
     *
     *
     * Argument :
     * pdfstc PDFStructure : PDF Structure
     * acroFiledsObj PDFObjectArray : All Field Object of PDF
     *
     * Discription :
     * Change All Signature Field to Read Only.
     *
     *
     * @param		pdfstc	PDFStructure	I
     * @param		acroFiledsObj	PDFObjectArray	I/O
     *
     * @return			void
     */
    private static void changeAllReadOnly(PDFStructure pdfstc, PDFObjectArray acroFiledsObj)
            throws PDFPaserException {

        // Every field whose /FT equals FT_SIG gets the read-only bit 0x1 in /Ff, and all other
        // bits are kept. For example, /Ff 4 becomes 5, /Ff 5 stays 5, and a field without /Ff gets
        // /Ff 1. A null field list does nothing.
        PDFObject[] annotObjs = pdfstc.getPDFObjects(acroFiledsObj);
        int len = 0;
        if (annotObjs != null) len = annotObjs.length;

        for (int i = 0; i < len; i++) {
            PDFObjectName pon = pdfstc.getPDFObjectName("/FT", annotObjs[i]);
            if (pon != null && pon.equals(FT_SIG)) {
                PDFObjectNumber ponm = pdfstc.getPDFObjectNumber("/Ff", annotObjs[i]);

                if (ponm != null) {
                    int n = ponm.getIntValue();
                    // The value is written only when the bit is missing, so a field that is
                    // already read-only is left as it is.
                    if ( (n & 0x1) != 0x1 ) ponm.setValue(n | 0x1);
                }
                else {
                    ((PDFObjectDictionary)annotObjs[i]).addElement("/Ff",new PDFObjectNumber(0x1) );
                }
            }
        }
    }

    /**
     * Method :
     * changeReadOnly
     *
     *
     * Argument :
     * pdfstc PDFStructure : PDF Structure
     * acroFiledsObj PDFObjectArray : All Field Object of PDF
     * mode int:SigFieldLock mode (1:all, 2:include, 3:exclude)
     * FName String[]:SigFieldLock Fields
     *
     * Discription :
     * Change SigFieldLock Field to Read Only.
     *
     * @param		pdfstc	PDFStructure	I
     * @param		acroFiledsObj	PDFObjectArray	I/O
     * @param		mode	int	I
     * @param		fName	String[]	I
     *
     * @return			void
     */
    private static void changeReadOnly(PDFStructure pdfstc, PDFObjectArray acroFiledsObj,
                                       int mode, String[] fName)
            throws PDFPaserException {

        // A null field list does nothing, and only fields whose /FT equals FT_SIG are considered,
        // whatever the mode.
        PDFObject[] annotObjs = pdfstc.getPDFObjects(acroFiledsObj);
        int len = 0;
        if (annotObjs != null) len = annotObjs.length;

        for (int i = 0; i < len; i++) {
            PDFObjectName pon = pdfstc.getPDFObjectName("/FT", annotObjs[i]);
            if (pon != null && pon.equals(FT_SIG)) {
                // Mode 1 locks every signature field. Modes 2 and 3 compare each field's /T name
                // with the fName list. Any other mode changes nothing.
                if (mode == 1) {
                    changeFfReadOnly(pdfstc, (PDFObjectDictionary)annotObjs[i]);
                }
                else {
                    // Get Field Name
                    PDFObjectString fieldNameObj = pdfstc.getPDFObjectString("/T", annotObjs[i]);

                    if (mode == 2) {   // Include
                        // Include mode locks only fields whose name matches fName. A field without
                        // /T is never locked in this mode.
                        if (fieldNameObj != null && fieldNameObj.equals(fName)) {
                            changeFfReadOnly(pdfstc, (PDFObjectDictionary)annotObjs[i]);
                        }
                    }
                    else if (mode == 3) {  // Exclude
                        // Exclude mode locks every field whose name does not match fName,
                        // including fields that have no /T at all.
                        if (fieldNameObj == null || !fieldNameObj.equals(fName)) {
                            changeFfReadOnly(pdfstc, (PDFObjectDictionary)annotObjs[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method :
     * changeFfReadOnly
     *
     * Argument :
     * pdfstc PDFStructure : PDF Structure
     * dicObj PDFObjectDictionary : Field Object
     *
     * Discription :
     * Change Field to Read Only.
     *
     *
     * @param		pdfstc	PDFStructure	I
     * @param		dicObj	PDFObjectDictionary	I/O
     *
     * @return			void
     */
    private static void changeFfReadOnly(PDFStructure pdfstc, PDFObjectDictionary dicObj)
            throws PDFPaserException {
        // This is the same bit rule as changeAllReadOnly, for a single dictionary: /Ff gains 0x1
        // and keeps its other bits, so /Ff 2 becomes 3. A dictionary without /Ff gets /Ff 1.
        PDFObjectNumber ponm = pdfstc.getPDFObjectNumber("/Ff", dicObj);

        if (ponm != null) {
            int n = ponm.getIntValue();
            if ( (n & 0x1) != 0x1 ) ponm.setValue(n | 0x1);
        }
        else {
            dicObj.addElement("/Ff",new PDFObjectNumber(0x1) );
        }
    }


    //---------------------------------------
    // For Check Input Data
    //---------------------------------------
    private static void checkInputData(DummySignedPDFData dsp) throws PDFArgumentWrongException {

        // The same language test as in CreateDummySignedPDF; it is repeated here because this
        // method writes its own messages into dsp.
        String enc = String.valueOf(System.getProperty("file.encoding"));
        boolean japanese = enc.equals("MS932") || enc.equals("EUC_JP") || enc.equals("SJIS") ||
                           enc.equals("Cp930") || enc.equals("Cp939") || enc.equals("Cp942") ||
                           enc.equals("Cp943") || enc.equals("Cp33722") || enc.equals("ISO2022JP") ||
                           enc.equals("JIS0201") || enc.equals("JIS0208") || enc.equals("JIS0212");

        //-----------------------
        // Check iSignMethod
        //-----------------------
        dsp.pErrorMessage = japanese ? "署名方式が不正です" : "iSignMethod Illegal.";
        // Each check stores its message and code before it tests anything, so the first failed
        // check throws with its own pair. After a clean pass dsp holds the last pair, -109, until
        // the caller overwrites it.
        dsp.iErrorCode = -31;
        // Sign method must be -1, -2 or -3, the three cases that CreateDummySignedPDF handles.
        if ( !( (dsp.iSignMethod == -1) ||
                (dsp.iSignMethod == -2 ||
                 dsp.iSignMethod == -3)) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check dLeft dTop dRight dBottom
        //-----------------------
        dsp.pErrorMessage = japanese ?
               "フィールド矩形座標値が不正です" : "dLeft,dTop,dRight,dBottom Illegal.";
        dsp.iErrorCode = -32;
        // Negative coordinates are refused here, which is why the invisible-field test in
        // CreateDummySignedPDF in practice only sees all-zero rectangles.
        if (dsp.dLeft  < 0 || dsp.dTop < 0 ||
            dsp.dRight < 0 || dsp.dBottom < 0) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check BC
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "フレーム線色値が不正です" : "iBcR,iBcG,iBcB Illegal.";
        dsp.iErrorCode = -33;
        // Frame colour components may be -1 (meaning no colour) or 0..255. For example, (-1, 0, 0)
        // passes and (256, 0, 0) fails.
        if (! (dsp.iBcR >= -1 && dsp.iBcR <= 255 &&
               dsp.iBcG >= -1 && dsp.iBcG <= 255 &&
               dsp.iBcB >= -1 && dsp.iBcB <= 255) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check BG
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "フレーム背景色値が不正です" : "iBgR,iBgG,iBgB Illegal.";
        dsp.iErrorCode = -34;
        // Background colour uses the same -1..255 rule as the frame colour.
        if (! (dsp.iBgR >= -1 && dsp.iBgR <= 255 &&
               dsp.iBgG >= -1 && dsp.iBgG <= 255 &&
               dsp.iBgB >= -1 && dsp.iBgB <= 255) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check iWeight
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "フレーム線幅が不正です" : "iWeight Illegal.";
        dsp.iErrorCode = -35;
        // Only the line weights 1, 2 and 3 are accepted. They are used both for /BS and for image
        // sizing in addFigure.
        if ( !(dsp.iWeight == 1 || dsp.iWeight == 2 || dsp.iWeight == 3) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check iFrameType
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "フレーム形状が不正です" : "iFrameType Illegal.";
        dsp.iErrorCode = -36;
        // Frame type 0 means no border style, and types 1 to 5 are passed to PDFObjectAnnotBS and
        // PDFObjectFieldImage.
        if (!(dsp.iFrameType == 0 ||
              dsp.iFrameType == 1 ||
              dsp.iFrameType == 2 ||
              dsp.iFrameType == 3 ||
              dsp.iFrameType == 4 ||
              dsp.iFrameType == 5 ) ) {
           throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check Figure Trans Color
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "印影透過色値が不正です" : "iFigureTransR,iFigureTransG,iFigureTransB Illegal.";
        dsp.iErrorCode = -37;
        // Here -1 is not allowed: every transparency component must be 0..255, because the colour
        // mask is always built.
        if (! (dsp.iFigureTransR >= 0 && dsp.iFigureTransR <= 255 &&
               dsp.iFigureTransG >= 0 && dsp.iFigureTransG <= 255 &&
               dsp.iFigureTransB >= 0 && dsp.iFigureTransB <= 255) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check iEncryptLevel
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "暗号化レベルが不正です" : "iEncryptLevel Illegal.";
        dsp.iErrorCode = -107;
        // Accepted encrypt levels are -2 (keep the input encryption), -1 (none) and 2, 3 or 4.
        // Permission bits are checked below only for levels 2 and 3.
        if (!(dsp.iEncryptLevel == 2  ||
              dsp.iEncryptLevel == 3  ||
              dsp.iEncryptLevel == 4  ||
              dsp.iEncryptLevel == -2 ||
              dsp.iEncryptLevel == -1) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check iEncryptPermission
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "アクセス権限フラグが不正です" : "iEncryptPermission Illegal.";
        dsp.iErrorCode = -108;
        // Bits are numbered from 1 at the lowest. Level 2 needs bits 7 to 32 set and bits 1 and 2
        // clear, with bits 3 to 6 free. For example, -64 (0xFFFFFFC0) and -60 (0xFFFFFFC4) pass,
        // but -63 (0xFFFFFFC1) fails on bit 1.
        if (dsp.iEncryptLevel == 2) {
            // The loop runs from 32 down to 7 inclusive. Bit 32 is the sign bit, so only negative
            // permission values can pass.
            for (int i = 0x20; i >= 0x07; i--) {
                if (! (bitchk(dsp.iEncryptPermission,i)) ) {
                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                }
            }
            // For both levels 2 and 3, bits 1 and 2 must be clear.
            if (bitchk(dsp.iEncryptPermission,2) || bitchk(dsp.iEncryptPermission,1)) {
                throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
            }
        }
        else if (dsp.iEncryptLevel == 3) {
            // Level 3 needs bits 13 to 32 set, bits 7 and 8 set, and bits 1 and 2 clear, with bits
            // 3 to 6 and 9 to 12 free. For example, -3904 (0xFFFFF0C0) passes.
            for (int i = 0x20; i >= 0x0D; i--) {
                if (! (bitchk(dsp.iEncryptPermission,i)) ) {
                    throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
                }
            }
            // At level 3, bits 7 and 8 (masks 64 and 128) must both be set.
            if (!(bitchk(dsp.iEncryptPermission,0x08) && bitchk(dsp.iEncryptPermission,0x07)) ) {
                throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
            }
            if (bitchk(dsp.iEncryptPermission,2) || bitchk(dsp.iEncryptPermission,1)) {
                throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
            }
        }

        //-----------------------
        // Check pField
        //-----------------------
        dsp.pErrorMessage = japanese ? "フィールド名が不正です" : "pField Illegal.";
        dsp.iErrorCode = -23;
        // checkpField accepts null, which lets the caller fall back to pFieldByTime, but rejects
        // an empty name or one longer than 257 characters.
        if ( !(checkpField(dsp.pField) ) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check pComment
        //-----------------------
        dsp.pErrorMessage = japanese ? "コメントが不正です" : "pComment Illegal.";
        dsp.iErrorCode = -24;
        // A comment must not be null and must be at most 257 characters. An empty comment passes,
        // and otherwise the characters are checked.
        if ( !(checkpComment(dsp.pComment)) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check pName
        //-----------------------
        dsp.pErrorMessage = japanese ? "署名者名が不正です" : "pName Illegal.";
        dsp.iErrorCode = -25;
        // pName, pLocation, pReason and pContact share one rule: null fails, empty passes, and any
        // other string must pass the character check.
        if ( !(checkpName(dsp.pName)) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check pLocation
        //-----------------------
        dsp.pErrorMessage = japanese ? "署名場所が不正です" : "pLocation Illegal.";
        dsp.iErrorCode = -26;
        if ( !(checkpLocation(dsp.pLocation)) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check pReason
        //-----------------------
        dsp.pErrorMessage = japanese ? "署名理由が不正です" : "pReason Illegal.";
        dsp.iErrorCode = -27;
        if ( !(checkpReason(dsp.pReason)) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check pContact
        //-----------------------
        dsp.pErrorMessage = japanese ? "署名者連絡先が不正です" : "pContact Illegal.";
        dsp.iErrorCode = -28;
        if ( !(checkpContact(dsp.pContact)) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check pModDate
        //-----------------------
        dsp.pErrorMessage = japanese ? "署名日付が不正です" : "pModDate Illegal.";
        dsp.iErrorCode = -29;
        // The date format rule is in DataCheckUtil.checkpModDate. It runs only here, before the
        // date goes into the signature dictionary.
        if ( !DataCheckUtil.checkpModDate(dsp.pModDate) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check pFilter
        //-----------------------
        dsp.pErrorMessage = japanese ? "フィルター名が不正です" : "pFilter Illegal.";
        dsp.iErrorCode = -30;
        // The filter name must be non-empty basic ASCII. Unlike the other text fields, an empty
        // filter name is refused.
        if ( !(checkpFilter(dsp.pFilter)) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }

        //-----------------------
        // Check iSigFieldLock
        //-----------------------
        dsp.pErrorMessage = japanese ?
                "署名フィールドロックもモードが不正です" : "iSigFieldLock Illegal.";
        dsp.iErrorCode = -109;
        // Only lock modes 0 to 3 are valid; they match the branches in CreateDummySignedPDF.
        if (!(dsp.iSigFieldLock == 0 ||
              dsp.iSigFieldLock == 1 ||
              dsp.iSigFieldLock == 3 ||
              dsp.iSigFieldLock == 2) ) {
            throw new PDFArgumentWrongException(dsp.pErrorMessage, dsp.iErrorCode);
        }
    }

    //---------------------------------------
    // For Check Encrypt Data
    //---------------------------------------

    /**
     * Method :
     * checkEncrypt
     *
     *
     * Discription :
     * Check that the requested encryption and the permissions of the input PDF allow signing.
     *
     * @param		cryptinfo	PDFEncryptInfo	I
     * @param		dsp	DummySignedPDFData	I
     * @param		sigFrags	int	I
     * @param		fieldObj	PDFObject	I
     *
     * @return			void
     */
    private static void checkEncrypt(PDFEncryptInfo cryptinfo, DummySignedPDFData dsp,
                                     int sigFrags, PDFObject fieldObj)
        throws PDFEncryptedFormatException, PDFPaserException
    {
        // The same language test again, because this method also writes its messages into dsp.
        String enc = String.valueOf(System.getProperty("file.encoding"));
        boolean japanese = enc.equals("MS932") || enc.equals("EUC_JP") || enc.equals("SJIS") ||
                           enc.equals("Cp930") || enc.equals("Cp939") || enc.equals("Cp942") ||
                           enc.equals("Cp943") || enc.equals("Cp33722") || enc.equals("ISO2022JP") ||
                           enc.equals("JIS0201") || enc.equals("JIS0208") || enc.equals("JIS0212");

        // Check Compatible Encrypt Level
        if (cryptinfo.inCrypt != null) {
            // The input handler is treated as StdCF. P is its permission word and R its revision,
            // and both are used in the checks below.
            int inpermission = ((StdCF)cryptinfo.getInCryptStm()).getDictionaryP();
            int inrevision   = ((StdCF)cryptinfo.getInCryptStm()).getDictionaryR();

            // When the input's permission level is 2, the encryption may change on a full rewrite.
            // Only an incremental update (SigFlags 3) requires level -2.
            if (((StdCF)cryptinfo.getInCryptStm()).getPermitionLevel() == 2)
            {
                if (sigFrags == 3 && dsp.iEncryptLevel != -2) {
                    dsp.pErrorMessage = japanese ?
                            "暗号化レベルを変更できません" : "Cannot change encrypt level.";
                    dsp.iErrorCode = -101;
                    throw new PDFEncryptedFormatException(dsp.pErrorMessage, dsp.iErrorCode);
                }
            }
            else {
                // For any other permission level, the encryption must be kept (-2) whatever
                // SigFlags is, and the permission bits of P must allow signing.
                if (dsp.iEncryptLevel != -2) {
                    dsp.pErrorMessage = japanese ?
                            "暗号化レベルを変更できません" : "Cannot change encrypt level.";
                    dsp.iErrorCode = -101;
                    throw new PDFEncryptedFormatException(dsp.pErrorMessage, dsp.iErrorCode);
                }

                // User Permission Check
                if (inrevision == 2) {
                    // For revision 2, a new field (fieldObj null) needs bits 4 and 6 (masks 8 and
                    // 32), while signing an existing field needs either one. For example, P = -36
                    // has bit 4 set and bit 6 clear, so creating a field fails and signing an
                    // existing one passes.
                    if (fieldObj == null) {
                        if (! (bitchk(inpermission,4) && bitchk(inpermission,6)) ) {
                            dsp.pErrorMessage = japanese ?
                                    "署名に必要なアクセス権がありません" : "No authority for signature.";
                            dsp.iErrorCode = -102;
                            throw new PDFEncryptedFormatException(dsp.pErrorMessage,dsp.iErrorCode);
                        }
                    }
                    else {
                        if (! (bitchk(inpermission,4) || bitchk(inpermission,6)) ) {
                            dsp.pErrorMessage = japanese ?
                                    "署名に必要なアクセス権がありません" : "No authority for signature.";
                            dsp.iErrorCode = -102;
                            throw new PDFEncryptedFormatException(dsp.pErrorMessage,dsp.iErrorCode);
                        }}
                }
                else if (inrevision == 3 || inrevision == 4){
                    // For revisions 3 and 4, a new field needs bits 4 and 9 (masks 8 and 256),
                    // while an existing field needs only bit 9. Other revisions skip the bit
                    // check.
                    if (fieldObj == null) {
                        if (! (bitchk(inpermission,4) && bitchk(inpermission,9)) ) {
                            dsp.pErrorMessage = japanese ?
                                    "署名に必要なアクセス権がありません" : "No authority for signature.";
                            dsp.iErrorCode = -102;
                            throw new PDFEncryptedFormatException(dsp.pErrorMessage,dsp.iErrorCode);
                        }
                    }
                    else {
                        if (! bitchk(inpermission,9) ) {
                            dsp.pErrorMessage = japanese ?
                                    "署名に必要なアクセス権がありません" : "No authority for signature.";
                            dsp.iErrorCode = -102;
                            throw new PDFEncryptedFormatException(dsp.pErrorMessage,dsp.iErrorCode);
                        }
                    }
                }
            }
        }
        else if (cryptinfo.outCrypt != null) {
            // For an unencrypted input, adding encryption (levels 2 to 4) is refused only for an
            // incremental update. With neither input nor output encryption, nothing is checked.
            if (sigFrags == 3 &&
                dsp.iEncryptLevel != -2 &&
                dsp.iEncryptLevel != -1 ) {
                dsp.pErrorMessage = japanese ?
                        "暗号化レベルを変更できません" : "Cannot change encrypt level.";
                dsp.iErrorCode = -101;
                throw new PDFEncryptedFormatException(dsp.pErrorMessage, dsp.iErrorCode);
            }
        }   // None encrypted
    }

    //---------------------------------------
    // For check String
    //---------------------------------------
    public static boolean checkpField(String s) {
        // Null is accepted so that a missing name can be generated later. The 257 limit counts
        // chars, not bytes.
        if (s == null) return true;
        if (s.length() == 0) return false;
        else if (s.length() > 257) return false;
        return true;
    }

    /**
     * Checks run in order: null fails, then more than 257 chars fails, then empty passes before
     * any character check.
     */
    public static boolean checkpComment(String s) {
        if (s == null) return false;
        else if (s.length() > 257) return false;
        else if (s.length() == 0) return true;
        else return DataCheckUtil.isInput106KeyBoardWithDoubleCharString(s);
    }

    /**
     * An empty name is accepted without a character check, but null is refused.
     */
    public static boolean checkpName(String s) {
        if (s == null) return false;
        else if (s.length() == 0) return true;
        else return DataCheckUtil.isInput106KeyBoardWithDoubleCharString(s);
    }

    /**
     * Location follows the same rule as the signer name: null fails and empty passes.
     */
    public static boolean checkpLocation(String s) {
        if (s == null) return false;
        else if (s.length() == 0) return true;
        else return DataCheckUtil.isInput106KeyBoardWithDoubleCharString(s);
    }

    /**
     * Reason follows the same rule as the signer name: null fails and empty passes.
     */
    public static boolean checkpReason(String s) {
        if (s == null) return false;
        else if (s.length() == 0) return true;
        else return DataCheckUtil.isInput106KeyBoardWithDoubleCharString(s);
    }

    /**
     * Contact follows the same rule as the signer name: null fails and empty passes.
     */
    public static boolean checkpContact(String s) {
        if (s == null) return false;
        else if (s.length() == 0) return true;
        else return DataCheckUtil.isInput106KeyBoardWithDoubleCharString(s);
    }

    /**
     * Unlike the other text checks, an empty filter name is refused, and the content must be basic
     * ASCII.
     */
    public static boolean checkpFilter(String s) {
        if (s == null) return false;
        else if (s.length() == 0) return false;
        else return DataCheckUtil.isBasicAscii(s);
    }

    /**
     * A non-empty master password equal to the user password fails. Otherwise both strings, as
     * given, must pass the keyboard character check, and there is no length limit.
     */
    public static boolean checkpPassword(String m, String u) {
        if (m != null && !m.equals("") && m.equals(u)) return false;
        else if (!DataCheckUtil.isInput106KeyBoardString(m)) return false;
        else if (!DataCheckUtil.isInput106KeyBoardString(u)) return false;

        return true;
    }

    /**
     * Each password may have at most 32 chars. Null and empty skip the character check; for
     * example, a null master and an empty user password pass.
     */
    public static boolean checkpDecryptPassword(String m, String u) {

        if(m != null && m.length() > 32) return false;
        else if(u != null && u.length() > 32) return false;
        else if(m != null && !m.equals("") && !DataCheckUtil.isInput106KeyBoardString(m)) return false;
        else if(u != null && !u.equals("") && !DataCheckUtil.isInput106KeyBoardString(u)) return false;

        return true;
    }

    /**
     * Same limits as checkpDecryptPassword, plus the rule that a non-empty master password must
     * differ from the user password. For example, "abc"/"abc" fails and ""/"" passes.
     */
    public static boolean checkpEncryptPassword(String m, String u) {

        if(m != null && m.length() > 32) return false;
        else if(u != null && u.length() > 32) return false;
        else if(m != null && !m.equals("") && m.equals(u)) return false;
        else if(m != null && !m.equals("") && !DataCheckUtil.isInput106KeyBoardString(m)) return false;
        else if(u != null && !u.equals("") && !DataCheckUtil.isInput106KeyBoardString(u)) return false;

        return true;
    }

    //--- Check Bit
    private static boolean bitchk(int i, int b) {
        // b counts from 1 for the lowest bit: bitchk(x, 4) tests mask 8, and bitchk(x, 32) tests
        // mask 1 << 31, the sign bit, so it is true only for negative x.
        b = 1 << (b - 1);

        // The test is true only when the one masked bit is set; other bits of i have no effect.
        if ((i & b) == b)
            return true;
        else
            return false;
    }

    //---------------------------------------
    // Main Method
    //---------------------------------------
    public static void main(String[] args) throws Exception
    {
        // Printing only: main reports build and runtime environment details and does no PDF work.
        String version = "2.00(C00)";
        String build  = "20100414";
        // Free and total memory come from the running JVM and are formatted in MessageFormat's
        // number style, which groups digits for the default locale.
        String mem = MessageFormat.format("{0,number}/{1,number} bytes",
                   new Long(Runtime.getRuntime().freeMemory()),
                   new Long(Runtime.getRuntime().totalMemory()));

        System.out.println(" ");
        System.out.println("DummySignedPDF.class ( Version " + version +" Build " + build + " )");
        System.out.println("    Copyright 2002 Sample Vendor Co.");
        System.out.println(" ");
        System.out.println("System Information :");
        System.out.println("- Operating System Name          : " + System.getProperty("os.name"));
        System.out.println("- Operating System Version       : " + System.getProperty("os.version"));
        System.out.println("- Operating System Architecture  : " + System.getProperty("os.arch"));
        System.out.println("- Java Version                   : " + System.getProperty("java.version"));
        System.out.println("- Java Vendor                    : " + System.getProperty("java.vendor"));
        System.out.println("- Java Class Path                : " + System.getProperty("java.class.path"));
        System.out.println("- Java Installation Directory    : " + System.getProperty("java.home"));
        // The encoding shown here is the same property that chooses between Japanese and English
        // error messages.
        System.out.println("- Character Encoding             : " + System.getProperty("file.encoding"));
        System.out.println("- Free / Total Memory            : " + mem);

    }


}
