/*
 * Builds an image XObject stream from BMP, PNG or JPEG file bytes. Fixed dictionary entries are
 * added first, then the format is chosen from leading signature bytes. The matching branch decodes
 * the file for its size and sets the stream data, filter, color space and optional /Mask. /Width
 * and /Height are added last from the decoded size. BMP and PNG end up as 24-bit pixel data under
 * a Flate filter, while JPEG bytes are kept unchanged under DCTDecode. The mask object is stored
 * in the dictionary by reference and may have its type changed.
 */
package jp.co.obtezo.mistyguard.pdf.object.common;

import java.io.IOException;

import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.filter.PDFFilterImpl;
import jp.co.obtezo.mistyguard.pdf.image.BMP;
import jp.co.obtezo.mistyguard.pdf.image.Bitmap;
import jp.co.obtezo.mistyguard.pdf.image.Jpeg;
import jp.co.obtezo.mistyguard.pdf.image.PNG;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.acroform.PDFObjectAnnotImpl;

/**
 * PDFオブジェクト「画像」
 */
public class PDFObjectImage extends PDFObjectStream implements PDFObjectAnnotImpl {

    /** 処理無し */
    public static final int FIGURE_NOTHING = 0;
    /** PDF */
    public static final int FIGURE_PDF = 1;
    /** BMP */
    public static final int FIGURE_BMP = 2;
    /** JPG */
    public static final int FIGURE_JPG = 3;
    /** PNG */
    public static final int FIGURE_PNG = 4;
    /** 自動判別 */
    public static final int FIGURE_AUTODETECT = 9;

    /** 配列「/Type /XObject」 */
    private static byte[] VALUE_TYPE = new byte[]{0x58, 0x4F, 0x62, 0x6A, 0x65, 0x63, 0x74};

    /** 配列「/Subtype /Image」 */
    private static byte[] VALUE_SUBTYPE = new byte[]{0x49, 0x6D, 0x61, 0x67, 0x65};

    /** 配列「/ColorSpace /DeviceRGB」 */
    private static byte[] VALUE_COLOR_DEVICE_RGB = new byte[]{0x44, 0x65, 0x76, 0x69, 0x63, 0x65, 0x52, 0x47, 0x42};

    /** 配列「/ColorSpace /DeviceGray」 */
    private static byte[] VALUE_COLOR_DEVICE_GRAY = new byte[]{0x44, 0x65, 0x76, 0x69, 0x63, 0x65, 0x47, 0x72, 0x61, 0x79};

    /** 配列「/Filter [ /DCTDecode ]」 */
    private static byte[] VALUE_FILTER_DCTDECODE = new byte[]{0x44, 0x43, 0x54, 0x44, 0x65, 0x63, 0x6F, 0x64, 0x65};

    /** デフォルト値「8」 */
    private static int VALUE_BITPARCOMPONENT_DEF = 8;

    /** 画像高さ */
    private int imageHeight = 0;

    /** 画像幅 */
    private int imageWidth = 0;

    /** 画像タイプ */
    private int imageType = FIGURE_NOTHING;


    /**
     * コンストラクタ
     * 
     * @param figData                           画像データ
     * @param figType                           画像種類
     * @param objColorMask                      マスク色クラス
     * @throws PDFPaserException エラー
     */
    public PDFObjectImage(byte[] figData, int figType, PDFObjectColorMask objColorMask) throws PDFPaserException {

        // 辞書設定
        this.streamDictionary = new PDFObjectDictionary();
        // 「/Type /XObject」           ・・・定型
        this.streamDictionary.addElement("/Type", new PDFObjectName(VALUE_TYPE));
        // 「/Subtype /Image」           ・・・定型
        this.streamDictionary.addElement("/Subtype", new PDFObjectName(VALUE_SUBTYPE));
        // 「/BitsPerComponent 8」		・・・定型
        this.streamDictionary.addElement("/BitsPerComponent", new PDFObjectNumber(VALUE_BITPARCOMPONENT_DEF));
        // 「/Name /Im0」
		this.streamDictionary.addElement("/Name", new PDFObjectName("Im0"));


        // With null figData no detection runs, so imageType stays FIGURE_NOTHING, the switch takes
        // default and width and height remain 0.
        if (figData == null) {
            figType = FIGURE_NOTHING;
        } else if (figType == FIGURE_AUTODETECT) {

            // Signatures are tested in this order: 'B','M' at bytes 0-1, then 'P','N','G' at bytes
            // 1-3, then 'J','F','I','F' at bytes 6-9, and anything else throws. The imageType
            // chosen here selects the switch branch below.
            if (figData[0] == 'B' && figData[1] == 'M') {

                // BMP
                this.imageType = FIGURE_BMP;

            } else if (figData[1] == 'P' && figData[2] == 'N' && figData[3] == 'G') {

                // PNG
                this.imageType = FIGURE_PNG;

            } else if (figData[6] == 'J' && figData[7] == 'F' && figData[8] == 'I' && figData[9] == 'F') {

                // JPEG
                this.imageType = FIGURE_JPG;

            } else {

                // 非対応画像
                throw new PDFObjectCommonException("Could not get JPEG image "
                        , PDFObjectCommonException.ERRID_UNSUPOT_IMG_FORMT | 0x00000001
                        , this.getErrObjNum());
            }

        }

        // Every branch must leave imageWidth and imageHeight set, because the /Width and /Height
        // entries added after the switch read them.
        switch (this.imageType) {

            case FIGURE_BMP: {

                // Bitmap parses the BMP file, and an IOException from it is rethrown as
                // PDFObjectCommonException with the cause kept.
                Bitmap cbmp = null;

                try {
                    // BMPクラス
                    cbmp = new Bitmap(figData);

                } catch (IOException e) {

                    throw new PDFObjectCommonException("Could not get BMP image "
                            , PDFObjectCommonException.ERRID_GET_BMP_IMG | 0x00000002
                            , this.getErrObjNum()
                            , e);
                }

                // 画像サイズ設定
                this.imageWidth = (int) cbmp.getWidth();
                // Sizes are cast to int from the Bitmap getters. The pixels are then taken as
                // 24-bit data with all three flags false, Flate-filtered, and tagged DeviceRGB.
                this.imageHeight = (int) cbmp.getHeight();

                // BMPを24bitのRGBデータに変更

                // ストリームデータ
                this.setStream(cbmp.get24bitImageBits(false, false, false));
                
                // FLATEデコードフィルタ
                this.flatedecode(0, 0, 0, 0);

                // 「/ColorSpace /DeviceRGB」 ・・・定型
                this.streamDictionary.addElement("/ColorSpace", new PDFObjectName(VALUE_COLOR_DEVICE_RGB));

                // /DeviceRGB/マスク
                if (objColorMask != null) {

                    // In RGB mode the mask is added unchanged, so all three channel pairs are
                    // written.
                    this.streamDictionary.addElement("/Mask", objColorMask);
                }

                break;
            }

            case FIGURE_JPG: {

                Jpeg ct = null;
                try {
                    // Jpeg is parsed only for its size and color type; the stream keeps the
                    // original file bytes under the DCTDecode filter with no re-encoding.
                    ct = new Jpeg(figData);
                } catch (IOException e) {

                    throw new PDFObjectCommonException("Could not get JPEG image "
                            , PDFObjectCommonException.ERRID_GET_JPG_IMG | 0x00000005
                            , this.getErrObjNum()
                            , e);
                }

                // 画像サイズ設定
                this.imageWidth = ct.getWidth();
                this.imageHeight = ct.getHeight();

                // ストリームデータ
                this.setStream(figData, PDFFilterImpl.FILTER_DCTDECODE, null);

                // jpegのタイプがRGBの場合
                if (ct.getJpegColorType() == 3) {

                    // 「/ColorSpace /DeviceRGB」 ・・・定型
                    this.streamDictionary.addElement("/ColorSpace", new PDFObjectName(VALUE_COLOR_DEVICE_RGB));

                    // /DeviceRGB/マスク
                    if (objColorMask != null) {

                        // Color type 3 is the case given DeviceRGB here, and the mask keeps its
                        // six-value form.
                        this.streamDictionary.addElement("/Mask", objColorMask);
                    }
                } else {

                    // 「/ColorSpace /DeviceGray」 ・・・定型
                    this.streamDictionary.addElement("/ColorSpace", new PDFObjectName(VALUE_COLOR_DEVICE_GRAY));

                    // /DeviceGray/マスク
                    if (objColorMask != null) {
                        
                    	// グレーを設定
                        objColorMask.setMaskType(PDFObjectColorMask.MASK_TYPE_GRAY);
                        // setMaskType changes the caller's own mask object, so write then emits
                        // only its red pair. A mask object reused later for an RGB image would
                        // still be in gray mode.
                        this.streamDictionary.addElement("/Mask", objColorMask);
                    }
                }

                break;
            }

            case FIGURE_PNG: {

                PNG cpng = new PNG();
                // PNG is decoded and rebuilt as an in-memory BMP file so the BMP steps below can
                // be reused. The row length passed to setImage is (getChannel() * width + 7) / 8,
                // the product divided by 8 and rounded up, e.g. 24 and 10 give (240 + 7) / 8 = 30.
                BMP cbmp = new BMP();

                // PNGを入れる
                cpng.input(figData);

                // 情報ヘッダセット
                cbmp.setInfoHeader(cpng.getImageWidth(), cpng.getImageHeight(), cpng.getChannel(), 0, 0);

                // 画像データを設定する
                cbmp.setImage(cpng.getImage(), (cpng.getChannel() * cpng.getImageWidth() + 7) / 8);

                // BMPにかえる
                figData = cbmp.getBitmapFileImage();

                // BMPデータに変更
                this.imageType = FIGURE_BMP;
                // imageType was just set to FIGURE_BMP, so getImageType reports BMP for PNG input.
                Bitmap cbmp2 = null;
                try {
                    // BMPクラス
                    cbmp2 = new Bitmap(figData);

                } catch (IOException e) {

                    throw new PDFObjectCommonException("Could not get BMP image "
                            , PDFObjectCommonException.ERRID_GET_BMP_IMG | 0x00000003
                            , this.getErrObjNum()
                            , e);
                }

                // 画像サイズ設定
                this.imageWidth = (int) cbmp2.getWidth();
                this.imageHeight = (int) cbmp2.getHeight();

                // A zero or negative size after conversion throws here; the plain BMP branch has
                // no such check.
                if (this.imageWidth <= 0 || this.imageHeight <= 0) {
                    throw new PDFObjectCommonException("Could not change image data"
                            , PDFObjectCommonException.ERRID_CHNG_IMG | 0x00000004
                            , this.getErrObjNum());
                }

                // BMPを24bitのRGBデータに変更

                // ストリームデータ
                this.setStream(cbmp2.get24bitImageBits(false, false, false));

                // FLATEデコードフィルタ
                this.flatedecode(0, 0, 0, 0);

                // 「/ColorSpace /DeviceRGB」 ・・・定型
                this.streamDictionary.addElement("/ColorSpace", new PDFObjectName(VALUE_COLOR_DEVICE_RGB));

                // /DeviceRGB/マスク
                if (objColorMask != null) {

                    this.streamDictionary.addElement("/Mask", objColorMask);
                }

                break;
            }
            default:
                // An unrecognised type adds no stream, color space or mask, only the fixed entries
                // plus /Width 0 and /Height 0.
                break;
        }

        // 「/Width」                   ・・・画像幅
        this.streamDictionary.addElement("/Width", new PDFObjectNumber(this.imageWidth));

        // 「/Height」                  ・・・画像高さ
        this.streamDictionary.addElement("/Height", new PDFObjectNumber(this.imageHeight));
    }

    /**
     * 画像タイプを取得する
     * 
     * @return 画像タイプ
     */
    public int getImageType() {
        // Reports the detected type: PNG input reads as FIGURE_BMP and null input as
        // FIGURE_NOTHING.
        return this.imageType;
    }

    /**
     * 画像高さを取得する
     * 
     * @return 画像高さ
     */
    public int getImageHeight() {
        return this.imageHeight;
    }

    /**
     * 画像幅を取得する
     * 
     * @return 画像幅
     */
    public int getImageWidth() {
        return this.imageWidth;
    }
}
