package jp.co.obtezo.mistyguard.pdf.image;

/**
 * PNGチャンクの基底を扱います。
 *
 */
public class PNGChunk {
    /** イメージ長さフィールド（byte） */
    private static final int CHUNCK_SIZENUM = 4;

    /** イメージチャンク名フィールド（byte） */
    private static final int CHUNCK_NAMENUM = 4;

    /** CRCフィールド（byte） */
    private static final int CHUNCK_CRCNUM = 4;

    /** イメージ長さ */
    private int fSize;

    /** イメージ名 */
    private String fName;

    /** イメージデータ */
    private byte[] fData;

    /** CRC */
    private int fCRC;

    /**
     * PNGチャンクオブジェクトを生成します。
     *
     */
    @SuppressWarnings("PMD.UncommentedEmptyConstructor")
    public PNGChunk() {
    }

    /**
     * PNGチャンクオブジェクトを生成します。
     *
     * @param data PNGデータ
     * @param off データ位置
     */
    public PNGChunk(byte[] data, int off) {
        input(data, off);
    }

    /**
     * PNGデータを取得します。
     *
     * @param data PNGデータ
     * @param off データ位置
     * @return データサイズ(byte)
     */
    public int input(byte[] data, int off) {
        int r = 0;

        fSize = convertByteToInt4(data[off], data[off + 1], data[off + 2], data[off + 3]);
        r += CHUNCK_SIZENUM;

        fName = new String(data, off + r, CHUNCK_NAMENUM); 
        r += CHUNCK_NAMENUM;

        if (fSize > 0) {
            fData = new byte[fSize];
            System.arraycopy(data, off + r, fData, 0, fSize);
            r += fSize;
        }

        fCRC = convertByteToInt4(data[off + r], data[off + r + 1], data[off + r + 2], data[off + r + 3]);
        r += CHUNCK_CRCNUM;

        return r;
    }

    /**
     * ４Byteデータを数値（int)に変換します。
     *
     * @param d1 １バイト
     * @param d2 ２バイト
     * @param d3 ３バイト
     * @param d4 ４バイト
     * @return 数値
     */
    private int convertByteToInt4(byte d1, byte d2, byte d3, byte d4) {
        int r = ((d1 << 24) & 0xff000000) 
            | ((d2 << 16) & 0x00ff0000) 
            | ((d3 << 8) & 0x0000ff00) 
            | ((d4 << 0) & 0x000000ff);

        return r;
    }

    /**
     * チャンクのデータサイズをを取得します。
     *
     * @return チャンクのデータサイズ
     */
    public int getSize() {
        return fSize;
    }

    /**
     * チャンクのイメージ名を取得します。
     *
     * @return チャンクのイメージ名
     */
    public String getName() {
        return fName;
    }

    /**
     * チャンクのイメージデータを取得します。
     *
     * @return チャンクのイメージデータ
     */
    public byte[] getData() {
        return fData;
    }

    /**
     * チャンクのCRCを取得します。
     *
     * @return チャンクのCRC
     */
    public int getCRC() {
        return fCRC;
    }
}
