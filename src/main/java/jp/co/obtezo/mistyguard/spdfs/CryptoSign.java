/*
 * Signs each PDF in a batch with the PKCS#12 key configured for a slot and places a stamp image in
 * the named field. sign first checks the environment file, then reads the slot's stamp type. Type
 * 0 loads one image file for the whole batch; any other type sets up a CDstmpSV object whose
 * bitmap is generated again for each PDF from that PDF's date. For each PDF, dummySign writes a
 * placeholder signature, createTarget gathers the bytes outside the placeholder, and PKCSSign
 * signs them. The result is hex-encoded and stored in a new PDFData along with a per-item status.
 */
package jp.co.obtezo.mistyguard.spdfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import jp.co.shachihata.CDstmpSV;

/**
 * PDFファイルへ電子署名及び印影の押印を行うためのクラスです。
 * <br><br>
 * 押印には、印影ファイルによる従来押印と、ESDによる電子押印が利用できます。<br>
 */
public class CryptoSign extends SPDFSObject {

    /**
     * When set, each result's status is created from this class with newInstance and filled by
     * copyStatus. The class needs a public no-argument constructor and must be SignStatus or a
     * subclass of it, or the cast fails.
     */
    protected Class m_classStatus = null;

    /**
     * コンストラクタです。
     */
    public CryptoSign() {

    }

    /**
     * コンストラクタです。返却データ(PDFData)のステータス情報格納クラスを設定します。
     * <br><br>
     *
     * @param cls 返却データのステータス格納に利用するクラス。
     *            PDFDataに格納されるSignStatusのサブクラスを指定します。
     */
    public CryptoSign(Class cls) {
        // Nothing is checked here; a class of the wrong kind only fails when sign builds the first
        // status.
        m_classStatus = cls;
    }

    /**
     * 引数のslotの設定に従い、PDFファイルの指定のフィールドへ
     * 電子署名を付与します。<br>
     * <br><br>
     *
     * @param slot 証明書が設定されているslotを指定します。<br>
     * @param password	P12ファイルのパスワードを指定します。<br>
     * @param field	PDFファイルに設定されたフィールドのうち、署名を行うフィールドを<br>
     *             指定します。<br>
     * @param pdfDatas 電子署名付与対象とするPDFデータ<br>
     * @return 引数のファイルに対して電子署名が実行されたPDFファイルデータを返します。
     * @throws SPDFException 電子署名の付与に失敗した場合。
     */
    public PDFData[] sign(int slot, String password, String field, PDFData pdfDatas[])
    throws SPDFException {
        log.outLog(3, "sign() [Start]", this);
        log.outLog(4, "slot:" + slot, this);
        log.outLog(4, "field:" + field, this);


        // Reused for every status built below; each path creates a fresh one-element array before
        // use.
        long status[] = null; //statusを取得するための一時的な配列オブジェクト

        // Results line up with the input by index.
        PDFData retPDFDatas[] = new PDFData[pdfDatas.length];
        SignInfo defParam = null;
        // In file mode this stays the same image for every PDF; in ESD mode it is replaced on each
        // pass of the loop.
        byte[] byteFigure = null;

        // These stay 0 in file mode, so dummySign receives zero sizes and DPI there. In ESD mode
        // they are read from CDstmpSV after each bitmap.
        long lWidth   = 0;
        long lHeight  = 0;
        long lVertDpi = 0;
        long lHorzDpi = 0;

        //環境設定ファイルの存在チェック
        String envFile = envInfo.envFileName;
        log.outLog(5, "envFileName :" + envFile, this);
        // These checks sit outside the try, so their SPDFException reaches the caller directly.
        if (envFile == null) {
            status = new long[1];
            status[0] = 2415919107l;
            SignStatus[] sts = new SignStatus[1];
            sts[0] = new SignStatus(status);
            log.outLog(1, sts[0].getMessage() + "Code=" + sts[0].getStringCode(), this);
            throw new SPDFException(sts, sts[0].getMessage());
        }
        File fi = new File(envFile);
        if (!fi.exists()) {
            status = new long[1];
            status[0] = 2415919108l;
            SignStatus[] sts = new SignStatus[1];
            sts[0] = new SignStatus(status);
            log.outLog(1, sts[0].getMessage() + "Code=" + sts[0].getStringCode(), this);
            throw new SPDFException(sts, sts[0].getMessage());
        }

        try {
            //押印タイプ (0:従来押印、それ以外:ESD)
            int iStampType = 0;

            //押印タイプを取得
            try {
                // If reading the type fails, iStampType stays 0 and the file image is used.
                iStampType = envInfo.getDefaultStampType(slot);
                log.outLog(5, "DefaultStampType :" + iStampType, this);
            } catch (Exception eStampPath) {
                //Ignore
            }

            //印影ファイルパスを取得
            String strStampPath = envInfo.getDefaultStampPath(slot);
            log.outLog(5, "DefaultStampPath :" + strStampPath, this);

            //ESDの場合のためのオブジェクト
            CDstmpSV stmp = null;
            // The current time serves as a default. In ESD mode it is replaced by the time read
            // from CDstmpSV.
            long defDate = Calendar.getInstance().getTime().getTime();

            if (iStampType == 0) {
                //従来押印パラメータの読み込み
                byteFigure = readFile(strStampPath);

                if (byteFigure == null) {
                    status = new long[1];
                    status[0] = 2432696448l;
                    SignStatus[] sts = new SignStatus[1];
                    sts[0] = new SignStatus(status);
                    log.outLog(1, sts[0].getMessage() + "Code=" + sts[0].getStringCode(), this);
                    throw new SPDFException(sts, sts[0].getMessage());
                }

            } else {
                //ESDパラメータの設定
                log.outLog(5, "ESD Parameter Set Up [Start]", this);

                //色の取得
                int iColor = 0;
                try {
                    // A failed read leaves the color at 0; the date format below falls back to 0
                    // in the same way.
                    iColor = envInfo.getDefaultStampColor(slot);
                    log.outLog(5, "DefaultStampColor :" + iColor, this);
                } catch (Exception esStampColor) {
                    //Ignore
                }

                //日付形式の取得
                int iDateFormat = 0;
                try {
                    iDateFormat = envInfo.getDefaultDataFormat(slot);
                    log.outLog(5, "DefaultDateFormat :" + iDateFormat, this);
                } catch (Exception esDataFormat) {
                    //Ignore
                }

                //印影ファイル
                String strFile = envInfo.getDefaultStampPath(slot);

                //ESDオブジェクトの作成
                stmp = new CDstmpSV(strFile);
                // If CDstmpSV reports that it is not usable, signing stops before any PDF is
                // touched.
                if (!stmp.IsEnable()) {
                    status = new long[1];
                    status[0] = 2432696466l;
                    SignStatus[] sts = new SignStatus[1];
                    sts[0] = new SignStatus(status);
                    log.outLog(1, sts[0].getMessage() + "Code=" + sts[0].getStringCode(), this);
                    throw new SPDFException(sts, sts[0].getMessage());
                }
                // Kept as the date for every PDF that has no modification date of its own.
                defDate = stmp.GetTime();
                stmp.SetStampColor(iColor);
                stmp.SetDateFormat(iDateFormat);

                log.outLog(5, "ESD Parameter Set Up [End]", this);
            }

            //署名実処理
            for (int i = 0; i < pdfDatas.length; i++) {

                long stsPDF = 0l; //PDFDataが持つステータス定義用

                try {
                    // PDFs without their own parameters share one SignInfo, created once for the
                    // slot, so all of them see the same object.
                    if (pdfDatas[i].getDefParam() == null) {
                        if (defParam == null) {
                            defParam = new SignInfo(slot);
                        }
                        pdfDatas[i].setDefParam(defParam);
                    }

                    log.outLog(5, "sign() [Start sign loop] FieldName=" + field + ": PDFData index = " + i + ": " + defParam, this);
                    retPDFDatas[i] = new PDFData();

                    // The PKCS#12 path is looked up and checked on every pass. The SPDFException
                    // thrown here is not caught by the inner handler, so the batch ends and the
                    // caller gets no results.
                    String p12filename = envInfo.getP12FileName(slot);
                    log.outLog(5, "p12filename=" + p12filename, this);
                    if (p12filename == null || p12filename.length() == 0) {
                        status = new long[1];
                        status[0] = 2433744897l;
                        SignStatus[] sts = new SignStatus[1];
                        sts[0] = new SignStatus(status);
                        log.outLog(1, sts[0].getMessage() + "Code=" + sts[0].getStringCode(), this);
                        throw new SPDFException(sts, sts[0].getMessage());
                    }

                    File fl = new File(p12filename);
                    if (!fl.exists()) {
                        status = new long[1];
                        status[0] = 2433744898l;
                        SignStatus[] sts = new SignStatus[1];
                        sts[0] = new SignStatus(status);
                        log.outLog(1, sts[0].getMessage() + "Code=" + sts[0].getStringCode(), this);
                        log.outLog(2, "PKCS12 FileName [" + p12filename + "]", this);
                        throw new SPDFException(sts, sts[0].getMessage());
                    }

                    // A new signer is built for each PDF. Its estimated signature size sets how
                    // much room dummySign reserves.
                    PKCSSign psign = new PKCSSign(p12filename, password);
                    int size = psign.getEstimateSignSize();
                    log.outLog(5, "size:" + size, this);

                    if (iStampType != 0) {
                        // 電子押印モードなら、電子押印用のBitmapを作成する。
                        String modDate = pdfDatas[i].getDefParam().getModDate();
                        if (modDate == null) {
                            // With no modification date, the stamp shows the default time.
                            stmp.SetTime(defDate);
                        } else {
                            log.outLog(5, "date="
                                    + SignInfo.getDateYear(modDate) + "/"
                                    + SignInfo.getDateMonth(modDate) + "/"
                                    + SignInfo.getDateDay(modDate),this);
                            Calendar cal = Calendar.getInstance();
                            // Calendar months start at 0, hence the minus one: a month of 4 from
                            // SignInfo becomes 3. The hour and minute stay those of the current
                            // time.
                            cal.set(SignInfo.getDateYear(modDate),
                                    SignInfo.getDateMonth(modDate)-1,
                                    SignInfo.getDateDay(modDate));
                            stmp.SetTime(cal.getTime().getTime());
                        }

                        byteFigure = stmp.GenerateBMP();
                        if (byteFigure == null) {
                            // A null image is only logged; signing continues with a null figure.
                            log.outLog(2, "Error ESD." +
                                    "(return null image from ESD library)", this);
                        }
                        lWidth   = stmp.GetPixelsWidth();
                        lHeight  = stmp.GetPixelsHeight();
                        lVertDpi = stmp.GetVertDpi();
                        lHorzDpi = stmp.GetHorzDpi();
                    }

                    // The sizes and DPI are narrowed from long to int.
                    pdfDatas[i].dummySign(field, size, byteFigure, (int)lHeight, (int)lWidth, (int)lVertDpi, (int)lHorzDpi);
                    // The hash target is the dummy-signed PDF with the placeholder gap, as given
                    // by the byte range, left out.
                    byte target[] = createTarget(pdfDatas[i].getByteRange(), pdfDatas[i].getDummySignedPdf());
                    // The signature is stored as upper-case hex text.
                    byte signdata[] = getHexStringFromBinary(psign.sign(target));

                    pdfDatas[i].getByteRange();
                    retPDFDatas[i].setSignedPdf(pdfDatas[i].getDummySignedPdf(), signdata, pdfDatas[i].getByteRange());
                    log.outLog(5, "sign() [End sign loop] PDFData index = " + i, this);
                    log.outLog(0, "End of Sign Process  FieldName=" + field, this);
                } catch (SignException ex) {
                    // A SignException does not stop the loop. Its PDF-level code becomes this
                    // item's status, and the next PDF is processed.
                    stsPDF = ex.m_codePDF; //PDFData用のステータス値を取る。
                    log.outLog(1, "sign() catch SignException message=" + ex.getMessage()
                                                    + " code=" + Long.toHexString(stsPDF)
                                                    + " FieldName=" + field, this);
                } finally {
                    // 正常終了時、異常終了時ともに通過する。
                    // PDFDataに現在の処理ステータスをセットする。
                    if (stsPDF != 0) {
                        status = new long[1];
                        status[0] = stsPDF;
                    } else {
                        status = new long[1];
                        status[0] = 0;
                    }
                    SignStatus sts;

                    // インスタンス生成時のステータス用クラスに応じて、格納するステータス格納クラスを変える。
                    if (m_classStatus == null) {
                        sts = new SignStatus(status);
                    } else {
                        // If newInstance fails, the exception falls through to the outer catch and
                        // ends the whole call.
                        sts = (SignStatus) m_classStatus.newInstance();
                        sts.copyStatus(new SignStatus(status));
                    }
                    retPDFDatas[i].setStatus(sts);
                }

                // The placeholder copy is dropped after both success and SignException, before the
                // next item.
                pdfDatas[i].removeDummySignedPdfData();
            }

        } catch (SPDFException ex) {
            // SPDFException発生時はループ中断
            log.outLog(1, "sign() catch SPDFException FieldName=" + field, this);
            throw ex;
        } catch (Exception ex) {
            log.outLog(1, "sign() catch Exception: " + ex.toString(), this);
            // Any other exception, such as a failure creating the status class, becomes a generic
            // SPDFException without a status array.
            throw new SPDFException("その他の致命的エラー");
        }
        log.outLog(3, "sign() [End]", this);
        return retPDFDatas;
    }

    /**
     * メッセージダイジェスト作成用ターゲットを作成します。
     */
    protected byte[] createTarget(int ByteRange[], byte data[]) {
        log.outLog(6, "createTarget() [Start]", this);

        // ByteRange holds offset/length pairs: [0] and [1] describe the part before the gap, [2]
        // and [3] the part after it. The copy assumes the first part starts at offset 0. Example:
        // {0, 100, 300, 50} gives a 150-byte target made of bytes 0–99 and then bytes 300–349.
        byte target[] = new byte[ByteRange[1] + ByteRange[3]];

        for (int i=0; i < ByteRange[1]; i++) {
            target[i] = data[i];
        }

        for (int i=0; i < ByteRange[3]; i++) {
            target[ByteRange[1]+i] = data[ByteRange[2]+i];
        }

        log.outLog(6, "createTarget() [End]", this);
        return target;
    }

    /**
     * HexString形式に変換します。
     */
    protected byte[] getHexStringFromBinary(byte data[]) {
        log.outLog(6, "getHexStringFromBinary() [Start]", this);

        String str = "";
        for (int i=0; i < data.length; i++) {
            int ch = data[i];

            // Maps the signed byte into 0–255; for example, -1 becomes 255.
            if (ch < 0) {
                ch = ch + 256;
            }

            // Each nibble becomes one hex digit, so 255 gives "ff" and 10 gives "0a". The leading
            // zero is kept, and the whole string is upper-cased at the end.
            int lower = ch & 15;
            int upper = (ch & 240) >> 4;
            str += Integer.toHexString(upper) + Integer.toHexString(lower);
        }

        log.outLog(6, "getHexStringFromBinary() [End]", this);
        // The hex digits are ASCII, so the output has two bytes for each input byte.
        return str.toUpperCase().getBytes();
    }

    /**
     * binaryのファイルをbyte[]へ読み込みます。
     */
    protected byte[] readFile(String filename) {
        log.outLog(6, "readFile() [Start]", this);
        log.outLog(7, "filename:" + filename, this);

        byte[] dat = null;
        FileInputStream fi = null;

        try {
            File fl = new File(filename);
            // A directory or a missing path gives null rather than an exception.
            if (fl.isFile() != true) {
                return null;
            } else {
                long len = fl.length();
                // The buffer size is the file length at this moment, cast to int.
                dat = new byte[(int)len];
                fi = new FileInputStream(fl);
                fi.read(dat);
            }

        } catch (NullPointerException ex1) {
            log.outLog(1, ex1.toString(), this);
            return null;
        } catch (FileNotFoundException ex2) {
            log.outLog(1, ex2.toString(), this);
            return null;
        } catch (IOException ex3) {
            log.outLog(1, ex3.toString(), this);
            return null;
        } finally {
            try {
                // ストリームをクローズする
                if(fi != null){
                    // A failure while closing is ignored, and the data already read is still
                    // returned.
                    fi.close();
                }
            } catch (IOException eio) {
                //Ignore
            }
        }
        log.outLog(6, "readFile() [End]", this);
        return dat;
   }


    /**
     *
     * @return String		 オブジェクトの文字列情報
     */
    @Override
    public String toString() {
        String str = "CryptoSign :" + separator;
        return str;
    }
}
