/*
 * Collects the zlib-compressed payloads of a PNG's IDAT chunks and inflates them with
 * java.util.zip.Inflater. addData is called per chunk and appends to fSrcData, and getData later
 * inflates the whole concatenation into fDstData; input instead stores one payload and inflates it
 * at once. fEntry is shared by these paths: it marks that compressed data is present and is
 * cleared when inflation meets a format error.
 */
package jp.co.obtezo.mistyguard.pdf.image;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * IDATチャンクを扱います。
 *
 */
public class PNGChunkIdat {
    /** IDAT圧縮データ */
    private byte[] fSrcData;

    /** IDAT展開データ */
    private byte[] fDstData;

    /** IDATデータの存在フラグ */
    private boolean fEntry;

    /**
     * PNGChunkIdatオブジェクトを生成します。
     *
     */
    public PNGChunkIdat() {
        fEntry = false;
    }

    /**
     * IDATデータを取得します。
     *
     * @param data IDATデータ
     */
    public void input(byte[] data) {
        fSrcData  = new byte[data.length];
        System.arraycopy(data, 0, fSrcData, 0, data.length);

        Inflater inf = new Inflater();
        try {
            inf.setInput(data);
            fDstData = new byte[0];
            // Output is produced in 16 KiB pieces, each appended by reallocating fDstData at the
            // new total size.
            byte[] buffer = new byte[16384];
            int total = 0;
            int rest = 1;
            
            while (true) {
                int r = inf.inflate(buffer, 0, buffer.length);
                total += r;

                // 領域を再構築
                byte[] tmp = new byte[fDstData.length];
                System.arraycopy(fDstData, 0, tmp, 0, fDstData.length);

                fDstData = new byte[total];
                System.arraycopy(tmp, 0, fDstData, 0, tmp.length);
                System.arraycopy(buffer, 0, fDstData, tmp.length, r);
                
                // データ取得しきった
                if (inf.needsInput() || inf.finished()) {
                    // Inflation stops once the inflater needs more input or reports the end of the
                    // stream; the bytes gathered so far are kept.
                    fEntry = true;
                    break;
                }
                
                rest++;
            }
            
        } catch (DataFormatException e) {
            // On a corrupt stream the bytes inflated before the error stay in fDstData but the
            // holder is marked invalid.
            fEntry = false;
        } finally {
            inf.end();
        }
    }

    /**
     * IDATデータを加えます。
     *
     * @param data IDATデータ
     */
    public void addData(byte[] data) {
        // Appending copies the old bytes and the new chunk into an array of the combined length;
        // the first chunk simply replaces any earlier array.
        if (isValid()) {
            int siz = fSrcData.length;
            byte[] tmp = new byte[siz];
            System.arraycopy(fSrcData, 0, tmp, 0, siz);

            fSrcData = new byte[siz + data.length];
            System.arraycopy(tmp, 0, fSrcData, 0, siz);
            System.arraycopy(data, 0, fSrcData, siz, data.length);
        } else {
            fSrcData  = new byte[data.length];
            System.arraycopy(data, 0, fSrcData, 0, data.length);
        }

        // 圧縮データあり
        fEntry = true;
    }

    /**
     * 有効データの判定を行います。
     *
     * @return true：有効データ / false：無効データ
     */
    public boolean isValid() {
        return fEntry;
    }

    /**
     * 圧縮データを取得します。
     *
     * @return 圧縮データ
     */
    public byte[] getSourceData() {
        return fSrcData;
    }

    /**
     * 展開データを取得します。
     *
     * @return 展開データ
     */
    public byte[] getData() {
        if (isValid()) {
            inflate();
        } else {
            // Without compressed data an empty array is returned; after a format error the failing
            // call returns the partial output and later calls get an empty array.
            fDstData = new byte[0];
        }
        return fDstData;
    }

    /**
     * データの展開を行います。
     *
     */
    public void inflate() {
        Inflater inf = new Inflater();
        try {
            inf.setInput(fSrcData);
            fDstData = new byte[0];
            byte[] buffer = new byte[16384];
            int total = 0;
            int rest = 1;
            
            while (true) {
                int r = inf.inflate(buffer, 0, buffer.length);
                total += r;

                // 領域を再構築
                byte[] tmp = new byte[fDstData.length];
                System.arraycopy(fDstData, 0, tmp, 0, fDstData.length);

                fDstData = new byte[total];
                System.arraycopy(tmp, 0, fDstData, 0, tmp.length);
                System.arraycopy(buffer, 0, fDstData, tmp.length, r);
                
                // データ取得しきった
                if (inf.needsInput() || inf.finished()) {
                    fEntry = true;
                    break;
                }
                
                rest++;
            }
            
        } catch (DataFormatException e) {
            fEntry = false;
        } finally {
            // end releases the inflater's native resources whether or not inflation succeeded.
            inf.end();
        }
    }

    /**
     * 展開データのサイズを取得します。
     *
     * @return 展開データのサイズ
     */
    public int getDataSize() {
        // fDstData is null until getData, input or inflate has run, so calling this first throws
        // NullPointerException.
        return fDstData.length;
    }
}
