/*
 * Adds a timestamp to one signature of a PDF that is already signed, working on bytes held in
 * memory, and returns the new PDF bytes. The two shorter overloads pass null for the field and the
 * password, and both end in the three-argument method. That method checks the environment file,
 * the input and the size limit, then splits the PDF into per-signature parts and picks one. It has
 * SetTSData stamp that part and then appends any bytes that came after that signature. Every
 * failure reaches the caller as an SPDFException carrying a one-element SetTSStatus array.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.File;

/**
 * 署名済みPDFファイルに対して、電子タイムスタンプを付与するためのクラスです。
 * <br><br>
 * 本クラスによって、署名済みPDFファイルの署名に電子タイムスタンプが付与されます。<br>
 *
 * @see CryptoSign
 */
public class CryptoSetTimeStamp extends SPDFSObject {

    /**
     * コンストラクタです。
     */
    public CryptoSetTimeStamp() {
    }

    /**
     * PDFファイルに電子タイムスタンプを付与します。
     * <br>
     * 最後尾の署名に対して、電子タイムスタンプが付与されます。<br>
     * <br><br>
     *
     * @param signPDFData 電子署名を付与した PDFファイルのByte配列（バイナリー形式）
     *
     * @return 引数のファイルに対して電子タイムスタンプが付与された、新しいPDFファイルデータを返します。
     * @throws SPDFException 電子タイムスタンプの付与に失敗した場合。
     */
    public byte[] setTimeStamp(byte[] signPDFData)throws SPDFException{
        // A null field selects the last signature in the document.
        return setTimeStamp(null, signPDFData);
    }

    /**
     * PDFファイルに電子タイムスタンプを付与します。
     * <br>
     * 電子タイムスタンプを付与するフィールドが null の場合、最後尾の署名に対して<br>
     * 電子タイムスタンプが付与されます。<br>
     * フィールドが指定された場合、「field」で指定したフィールドに対して、電子タイムスタンプが付与されます。<br>
     * <br><br>
     *
     * @param field 電子タイムスタンプを付与するフィールドを指定します。
     * @param signPDFData 電子署名を付与した PDFファイルのByte配列（バイナリー形式）
     * @return 引数のファイルに対して電子タイムスタンプが付与された、新しいPDFファイルデータを返します。
     * @throws SPDFException 電子タイムスタンプの付与に失敗した場合。
     */
    public byte[] setTimeStamp(String field, byte[] signPDFData)throws SPDFException{
        // A null password is handed on to the separator unchanged.
        return setTimeStamp(field, signPDFData, null);
    }

    /**
     * PDFファイルに電子タイムスタンプを付与します。
     * <br>
     * 電子タイムスタンプを付与するフィールドが null の場合、最後尾の署名に対して<br>
     * 電子タイムスタンプが付与されます。<br>
     * フィールドが指定された場合、「field」で指定したフィールドに対して、電子タイムスタンプが付与されます。<br>
     * <br><br>
     *
     * @param field 電子タイムスタンプを付与するフィールドを指定します。
     * @param signPDFData 電子署名を付与した PDFファイルのByte配列（バイナリー形式）
     * @param decryptoPass 署名データの分離時に利用する復号用パスワード
     * @return 引数のファイルに対して電子タイムスタンプが付与された、新しいPDFファイルデータを返します。
     * @throws SPDFException 電子タイムスタンプの付与に失敗した場合。
     */
    public byte[] setTimeStamp(String field, byte[] signPDFData, String decryptoPass)
    throws SPDFException {
        byte[] tstSignPDFData = null;
        SignDataSeparater signDataSeparater = null;
        SetTSData setSTSData = null;
        // A one-element array, so that each error path can fill in its status and pass the same
        // array to the SPDFException constructor.
        SetTSStatus errSts[] = new SetTSStatus[1];
        SignDataSeparateData tsSd = null;

        try{
            log.outLog(3, "setTimeStamp [Start]", this);
            log.outLog(4, "field = " + field, this);
            // Only whether a password was given is logged, never its value.
            log.outLog(4, "decryptoPass = " + (decryptoPass == null ? "null" : "********"), this);

            // The checks run in a fixed order: environment file name, the file on disk, input
            // data, then size. The first check that fails decides the status code.
            String envFile = envInfo.envFileName;
            log.outLog(5, "envFileName :" + envFile, this);
            if (envFile == null) {
                SetTSStatus setSTSStatus = new SetTSStatus(2415919107l);
                log.outLog(1, setSTSStatus.getMessage() + "Code=" + setSTSStatus.getStringCode(), this);

                errSts[0] = new SetTSStatus(setSTSStatus.getCode());
                throw new SPDFException(errSts, errSts[0].getMessage());
            }
            File fi = new File(envFile);
            if (!fi.exists()) {
                SetTSStatus setSTSStatus = new SetTSStatus(2415919108l);
                log.outLog(1, setSTSStatus.getMessage() + "Code=" + setSTSStatus.getStringCode(), this);

                errSts[0] = new SetTSStatus(setSTSStatus.getCode());
                throw new SPDFException(errSts, errSts[0].getMessage());
            }

            // A null or empty array is refused before any parsing.
            if (signPDFData == null || signPDFData.length == 0) {
                SetTSStatus setSTSStatus = new SetTSStatus(2415919105l);
                log.outLog(1, setSTSStatus.getMessage() + "Code=" + setSTSStatus.getStringCode(), this);

                errSts[0] = new SetTSStatus(setSTSStatus.getCode());
                throw new SPDFException(errSts, errSts[0].getMessage());
            }

            log.outLog(4,"signPDFData.length=" + signPDFData.length, this);
            long pdfMaxDataSize = envInfo.getPDFMaxDataSize();
            log.outLog(9, "PDFMaxDataSize:" + pdfMaxDataSize, this);
            // A limit of 0 turns the size check off. With a limit of 1000, a 1000-byte PDF passes
            // and a 1001-byte PDF is refused.
            if (pdfMaxDataSize != 0 && signPDFData.length > pdfMaxDataSize) {
                SetTSStatus setSTSStatus = new SetTSStatus(2415919106l);
                log.outLog(1, setSTSStatus.getMessage() + "Code=" + setSTSStatus.getStringCode(), this);

                errSts[0] = new SetTSStatus(setSTSStatus.getCode());
                throw new SPDFException(errSts, errSts[0].getMessage());
            }

            signDataSeparater = new SignDataSeparater();
            // Returns one entry per signature. When a field name is given, the code takes index 0
            // as the entry for that field.
            SignDataSeparateData[] sd = signDataSeparater.createDetachedSignedPDFData(field, signPDFData, decryptoPass);

            if (field == null) { //最後尾の署名に付与
                // With three signatures, sd.length is 3, so index 2, the last signature, is
                // stamped.
                tsSd = sd[sd.length - 1];
                log.outLog(9, "Last Sign SetTimeStamp. SignDataCount :" + sd.length, this);
            } else { // 引数のフィールド名にて対象フィールドを自動認識
                tsSd = sd[0];
                log.outLog(9, "SignField[ " + field + " ] SetTimeStamp. SignDataCount :" + sd.length, this);
            }

            //以下、対象に対してタイムスタンプを付与
            setSTSData = new SetTSData();
            // Only the target's signed data, the bytes it covers and its byte range go to
            // SetTSData. Anything stored after that signature is added back in the next step.
            tstSignPDFData = setSTSData.setTimeStampData(tsSd.getSignedData(),
                                                         tsSd.getTargetData(),
                                                         tsSd.getSignByteRange());
            //タイムスタンプ設定後、タイムスタンプ対象の署名以降にデータが存在する場合、
            //タイムスタンプを付与後に つなげる。
            tstSignPDFData = getESTDataAfter(tsSd, tstSignPDFData);

        }catch(SetTSException e){
            // A timestamp failure keeps its own status instead of the generic code.
            errSts[0] = e.getStatus();
            throw new SPDFException(errSts, errSts[0].getMessage());
        }catch(SPDFException spdfEx){
            // These were already built by the checks above, so they are rethrown as they are to
            // keep their status.
            throw spdfEx;
        }catch(Exception ex) {
            // Any other exception, including one from getESTDataAfter, maps to a single generic
            // status, and its stack trace is logged.
            errSts[0] = new SetTSStatus(2492465153l);
            log.outLog(1, errSts[0].getMessage() + "Code=" + errSts[0].getStringCode(), this);
            log.outStackTraceLog(1, ex);
            throw new SPDFException(errSts, errSts[0].getMessage());
        }catch(Error er) {
            // Errors such as OutOfMemoryError are caught too and converted in the same way.
            errSts[0] = new SetTSStatus(2492465153l);
            log.outLog(1, errSts[0].getMessage() + "Code=" + errSts[0].getStringCode(), this);
            log.outStackTraceLog(1, er);
            throw new SPDFException(errSts, errSts[0].getMessage());
        }finally {
            log.outLog(3, "setTimeStamp [End]", this);
        }
        return tstSignPDFData;
    }


    /**
     * タイムスタンプ対象の署名以降にデータが存在した場合、タイムスタンプに連結する。
     *
     * @param sd　タイムスタンプデータ等の情報
     * @param tsData　タイムスタンプが設定されたPDFデータ
     * @return　連結するデータが無い場合 tsData, 連結される場合は tsData+ConcatData
     */
    protected byte[] getESTDataAfter(SignDataSeparateData sd, byte[] tsData)
    throws Exception {
        byte[] estPDFData = null;
        log.outLog(6, "getESTDataAfter [Start]", this);
        try {
            // m_btAfterSignedData holds the bytes that followed the stamped signature. Null means
            // nothing came after it.
            if (sd.m_btAfterSignedData != null) {
                log.outLog(9, "m_btAfterSignedData is SetData.", this);
                // Example: 5000 stamped bytes plus 800 trailing bytes give a 5800-byte array, with
                // the trailing bytes starting at offset 5000.
                estPDFData = new byte[tsData.length + sd.m_btAfterSignedData.length];
                System.arraycopy(tsData, 0, estPDFData, 0, tsData.length);
                System.arraycopy(sd.m_btAfterSignedData, 0, estPDFData, tsData.length, sd.m_btAfterSignedData.length);
            } else {
                log.outLog(9, "m_btAfterSignedData is null.", this);
                // The stamped array itself is returned, not a copy.
                estPDFData = tsData;
            }
        } catch (Exception ex) {
            // Logged here and rethrown, so the caller maps it to the generic status.
            log.outStackTraceLog(1, ex);
            throw ex;
        } finally {
            log.outLog(6, "getESTDataAfter [End]", this);
        }
        return estPDFData;
    }

}
