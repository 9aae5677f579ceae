/*
 * Inflates and deflates Flate-filtered stream bytes, with optional handling of the PNG Up
 * predictor. decode first uncompresses the bytes. Then, if the DecodeParms dictionary names
 * /Predictor 12, it reverses that predictor row by row using /Columns. encode runs the same steps
 * in reverse order: it applies the predictor and then compresses. Any other predictor value leaves
 * the bytes as they are at that step.
 */
package jp.co.obtezo.mistyguard.pdf.filter;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.util.PDFZipCompresser;
import jp.co.obtezo.mistyguard.pdf.util.PngFilter;

/**
 * For Flate 圧縮データによるType処理用クラス
 *
 */
public class FlateDecode  implements PDFFilterImpl
{
    /*** PDF用PNG Filterパラメータ（none) */
    public static final int PREDICTOR_NONE     =0;
    /*** PDF用PNG Filterパラメータ（Tiff) */
    public static final int PREDICTOR_TIFF     =2;
    /*** PDF用PNG Filterパラメータ（none) */
    public static final int PREDICTOR_PNG_NONE     =10;
    /*** PDF用PNG Filterパラメータ（sub) */
    public static final int PREDICTOR_PNG_SUB     =11;
    /*** PDF用PNG Filterパラメータ（up） */
    public static final int PREDICTOR_PNG_UP      =12;
    /*** PDF用PNG Filterパラメータ（ave) */
    public static final int PREDICTOR_PNG_AVERAGE =13;
    /*** PDF用PNG Filterパラメータ（Paeth) */
    public static final int PREDICTOR_PNG_PAETH   =14;
    /*** PDF用PNG Filterパラメータ（Optimum 各種適応型） */
    public static final int PREDICTOR_PNG_OPTIMUM =15;

    /**
     * FlateByte[]データを復環する
     * Predictor対応
     *
     * @param  bin コピー対象データ
     * @param  pram DecodeParms オブジェクト
     * @return 復環データ
     */
    public static byte[] decode(byte[] bin, PDFObject pram) throws PDFPaserException{
        // Decompression has to come first, because the predictor bytes only appear in the
        // uncompressed data.
        byte[] ret = PDFZipCompresser.uncompress(bin);
        // 6 : Dictionary型オブジェクト
        if(pram != null && pram.getType() == 6 ){
            // Only the dictionary form of DecodeParms is read. A null or any other object type
            // returns the inflated bytes as they are.
            PDFObjectDictionary dic=(PDFObjectDictionary)pram;
            PDFObjectNumber predObj=dic.getObjectNumber("/Predictor");
            PDFObjectNumber colObj=dic.getObjectNumber("/Columns");

            if(predObj != null){
                // When /Columns is absent, the column count passed to the predictor defaults to 1.
                int col = 1;
                if(colObj !=null){
                    col=colObj.getIntValue();
                }
                int pred=predObj.getIntValue();
                // Only value 12 changes the data. Values such as 2, 10, 11 and 13 to 15 fall to
                // default and return the inflated bytes as they are.
                switch(pred){
                    case PREDICTOR_PNG_UP:
                        ret=PngFilter.decPngProdictUp(ret,col);
                        break;
                    default:
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * エンコード処理
     *
     * @param  bin コピー対象データ
     * @param  predictor Predictor パラメータ
     * @param  colors 色数
     * @param  bits ビット数
     * @param  col 列数
     * @return 圧縮データ
     */
    public static byte[] encode(byte[] bin,
                                int predictor,
                                int colors,
                                int bits,
                                int col) throws PDFPaserException{
        byte[] ret = bin;

        // The predictor runs on the raw bytes before compression, the reverse of the order in
        // decode.
        switch(predictor){
            case PREDICTOR_PNG_UP:
                ret=PngFilter.encPngProdictUp(ret,col);
                break;
            default:
                break;
        }
        // Compression is always the last step, whether or not a predictor was applied.
        ret=PDFZipCompresser.compress(ret);

        return ret;
    }

}
