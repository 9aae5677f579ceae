/*
 * Decodes a PNG byte array into raw pixel rows for the PDF image code. input checks the 8-byte
 * signature and walks the chunks, verifying each CRC and storing IHDR, PLTE and the concatenated
 * IDAT payloads in the chunk holders. It also copies the image size and depth from IHDR into
 * fields the converters read. getImage must come after input: it inflates the IDAT data, reverses
 * each scanline's filter in place, and converts the pixels, following the Adam7 pass tables when
 * the header says interlaced. The result is either packed 1-bit rows for 1-bit grayscale or 3-byte
 * RGB triples for every other format, and getChannel reports which of the two layouts was
 * produced.
 */
package jp.co.obtezo.mistyguard.pdf.image;

/**
 * PNG画像オブジェクトを扱います。
 *
 */
public class PNG {
    /** IHDRチャンク */
    private PNGChunkIhdr fIHDR;

    /** PLTEチャンク */
    private PNGChunkPlte fPLTE;

    /** IDATチャンク */
    private PNGChunkIdat fIDAT;

    /** IDATチャンクの存在フラグ */
    private boolean fIDATFlag;

    /** IENDチャンクの存在フラグ */
    private boolean fIEND;

    /** PNGファイル */
    private byte[] fData;

    /** イメージの幅 */
    private int fWidth;

    /** イメージの高さ */
    private int fHeight;

    /**
     * ビット深度(pixel)<br>
     * ビット深度はイメージの色毎のビット数を表します。
     */
    private int fDepth;

    /**
     * 色<br>
     * true:RGB color<br>
     * false:Monochrome
     */
    private boolean fColor;

    /**
     * チャンネル数(bit)<br>
     * Idxの場合インデックスのビット数となります。
     */
    private int fChannel;

    /**
     * スキャンライン(byte)<br>
     * １行のバイト数となります。
     */
    private int fScanLen;

    /** PNGファイルシグネチャ */
    private static final byte[] PNG_SIGNATURE = {
            (byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47,
            (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A, };

    /** PNGチャンク名 */
    private static final String[] PNG_CHUNCKNAME = {"IHDR", "IEND", "PLTE", "IDAT"};

    /** インターレース時の各パスの水平方向の開始位置 */
    private static final byte[] INTERLACE_HOR_START = {0, 4, 0, 2, 0, 1, 0};

    /** インターレース時の各パスの水平方向の増加量 */
    private static final byte[] INTERLACE_HOR_INC = {8, 8, 4, 4, 2, 2, 1};

    /** インターレース時の各パスの垂直方向の開始位置 */
    private static final byte[] INTERLACE_VAR_START = {0, 0, 4, 0, 2, 0, 1};

    /** インターレース時の各パスの垂直方向の増加量 */
    private static final byte[] INTERLACE_VAR_INC = {8, 8, 8, 4, 4, 2, 2};

    /** インターレース時の画像マトリックス */
    private static final int INTERLACE_MATRIX = 8;

    /** インターレース時のパス数 */
    private static final int INTERLACE_PASS_NUM = 7;

    /** IHDRチャンクID */
    private static final int PNG_CHUNCKID_IHDR = 1;

    /** IENDチャンクID */
    private static final int PNG_CHUNCKID_IEND = 2;

    /** PLTEチャンクID */
    private static final int PNG_CHUNCKID_PLTE = 3;

    /** IDATチャンクID */
    private static final int PNG_CHUNCKID_IDAT = 4;

    /** PNGチャンクIDのテーブル */
    private static final int[] PNG_CHUNCKID = {
            PNG_CHUNCKID_IHDR,
            PNG_CHUNCKID_IEND,
            PNG_CHUNCKID_PLTE,
            PNG_CHUNCKID_IDAT, };

    /**
     * PNGオブジェクトを生成します。
     *
     */
    public PNG() {
        // The chunk holders are created up front so that setItems can ask each one whether it is
        // already filled and reject a repeated IHDR or PLTE.
        fIHDR = new PNGChunkIhdr();
        fPLTE = new PNGChunkPlte();
        fIDAT = new PNGChunkIdat();
        fIDATFlag = false;
        fIEND = false;
    }

    /**
     * PNGデータを設定します。<br>
     * シグネチャが一致しない場合は何もせずに true を返します。
     *
     * @param data PNGデータ
     * @return true：正常取得 / false：異常
     */
    public boolean input(byte[] data) {
        // r starts true, so data without the PNG signature is reported as success and leaves every
        // chunk holder empty; an array shorter than 8 bytes throws ArrayIndexOutOfBoundsException
        // in the signature test.
        boolean r = true;

        fData = data;

        do {
            // シグネチャ判定
            if (r && (fData[0] == PNG_SIGNATURE[0])
                    && (fData[1] == PNG_SIGNATURE[1])
                    && (fData[2] == PNG_SIGNATURE[2])
                    && (fData[3] == PNG_SIGNATURE[3])
                    && (fData[4] == PNG_SIGNATURE[4])
                    && (fData[5] == PNG_SIGNATURE[5])
                    && (fData[6] == PNG_SIGNATURE[6])
                    && (fData[7] == PNG_SIGNATURE[7])) {
                // Chunk parsing starts at offset 8, the first byte after the signature.
                r = get(PNG_SIGNATURE.length);
            }

        } while (false);

        return r;
    }

    /**
     * PNGデータを取得します。
     *
     * @param off PNGデータ位置
     * @return true：正常取得 / false：異常
     */
    private boolean get(int off) {
        // Walks the chunks back to back until the end of the array; it does not stop at IEND, so
        // any bytes after IEND are parsed as further chunks.
        boolean r = true;
        PNGChunk chunck = null;
        PNGCrc crc = new PNGCrc();
        int s = 0;

        // Each chunk takes 12 bytes besides its data, e.g. the IHDR at offset 8 with 13 data bytes
        // puts the next chunk at 8 + 13 + 12 = 33.
        while (off < fData.length) {
            chunck = new PNGChunk(fData, off);

            // CRCチェック
            s = chunck.getSize();
            // The CRC is computed from off + 4 over s + 4 bytes, that is the 4-byte name plus the
            // data, the range the PNG standard covers; a mismatch ends the parse with false and
            // keeps the chunks already stored.
            if (chunck.getCRC() != crc.calc(fData, off + 4, s + 4)) {
                r = false;
                break;
            }

            // PNGチャンク設定
            if (!setItems(chunck)) {
                r = false;
                break;
            }

            // データ長に長さ(4byte)・名前(4byte)・CRC(4byte)を加算
            off += s + 12;
        }

        return r;
    }

    /**
     * PNGチャンクを設定します。
     *
     * @param chunck PNGチャンク
     * @return true：正常取得 / false：異常
     */
    private boolean setItems(PNGChunk chunck) {
        // Returns false only for a second IHDR, a second PLTE or a header or palette the holder
        // rejects; unknown names map to -1, fall to default and are skipped with true.
        boolean r = true;
        int c = getChunckID(chunck.getName());

        switch (c) {
        case PNG_CHUNCKID_IHDR:
            // The assignment makes r false when an IHDR was already accepted, which fails the
            // parse; an IHDR after IDAT leaves r true but is ignored. Otherwise the holder's own
            // input result decides r, and the size fields are copied for the converters.
            if ((r = !fIHDR.isValid()) && !fIDATFlag) {
                r = fIHDR.input(chunck.getData());
                fWidth = fIHDR.getWidth();
                fHeight = fIHDR.getHeight();
                fDepth = fIHDR.getDepth();
                fColor = fIHDR.getColor();
                fChannel = fIHDR.getChannel();
            }
            break;

        case PNG_CHUNCKID_IEND:
            fIEND = true;
            break;

        case PNG_CHUNCKID_PLTE:
            // Same rule as IHDR: a repeated PLTE fails the parse, a PLTE arriving after IDAT is
            // skipped.
            if ((r = !fPLTE.isValid()) && !fIDATFlag) {
                r = fPLTE.input(chunck.getData());
            }
            break;

        case PNG_CHUNCKID_IDAT:
            // IDAT payloads are appended in arrival order because one zlib stream may be split
            // over several chunks and must be inflated as a whole; fIDATFlag then shuts out later
            // IHDR and PLTE chunks.
            fIDAT.addData(chunck.getData());
            fIDATFlag = true;
            break;

        default:
            // 対象外
        }

        return r;
    }

    /**
     * PNGチャンク名からPNGチャンクＩＤを取得します。
     *
     * @param name PNGチャンク名
     * @return PNGチャンクＩＤ
     */
    private int getChunckID(String name) {
        // Linear search of the name table; the index found selects the ID at the same position in
        // PNG_CHUNCKID, and -1 means an unhandled chunk type. The match is exact and
        // case-sensitive.
        int id = -1;

        for (int i = 0; i < PNG_CHUNCKNAME.length; i++) {
            if (PNG_CHUNCKNAME[i].equals(name)) {
                id = PNG_CHUNCKID[i];
                break;
            }
        }

        return id;
    }

    /**
     * IDATデータを展開します。
     *
     * @param data PNG圧縮データ
     * @return イメージデータ
     */
    private byte[] convertIDAT(byte[] data) {
        byte[] r = null;

        // Interlace method 1 is Adam7; any other value is decoded as sequential scanlines.
        if (fIHDR.getInterlace() == 1) {
            // インターレース対応
            r = convertInterlace(data);
        } else {
            r = convertImage(data);
        }

        return r;
    }

    /**
     * IDATを展開します。<br>
     * 8ビット以上の画像はRGB画像に変換します。<br>
     * １ビット・２ビット・４ビットはＲＧＢ時にはインデックスの変換を行いますが、
     * モノクロ時にはそのままのビット値となります。<br>
     * また、１６ビットは８ビットに変換します。
     *
     * @param data PNG圧縮データ
     * @return イメージデータ
     */
    private byte[] convertImage(byte[] data) {
        int w = fWidth;
        int h = fHeight;
        int i = 0;
        int j = 0;

        // len is the filtered byte count of one input row without its filter byte, e.g. width 10
        // gives 30 at 24 bits and 2 at 1 bit.
        int len = (fWidth * fChannel + 7) / 8;
        int off = 0;
        int pre = -1;

        // Output keeps 1 bit per pixel for non-palette 1-bit images and uses 24-bit RGB otherwise;
        // rlen is the output row size, e.g. 2 or 30 bytes for width 10.
        int ch = ((fChannel == 1 && !fIHDR.isPalette()) ? 1 : 24);
        int rlen = (w * ch + 7) / 8;
        // r holds every output row top to bottom, rlen bytes each, without filter bytes.
        byte[] r = new byte[rlen * fHeight];
        int rp = 0;

        // スキャンライン単位で展開
        for (i = 0; i < fHeight; i++) {
            // フィルタ
            int filter = data[off++];
            // Each row starts with its filter-type byte; the row is unfiltered in place against
            // the previous unfiltered row at pre, which is -1 on the first row so a zero row
            // stands in.
            filtering(filter, data, off, len, pre);

            // 画素変換
            if (fColor) {
                for (j = 0; j < fWidth; j++) {
                    if (fIHDR.isPalette()) {
                        // base masks fChannel bits and the shift reads samples from the most
                        // significant end: for 4 bits, j = 0 shifts by 4 for the high nibble and j
                        // = 1 shifts by 0 for the low nibble; each index is replaced by its
                        // palette RGB.
                        byte base = (byte)(0xff >> (8 - fChannel));
                        int val = (data[off + ((j * fChannel) / 8)]
                                >> ((8 - fChannel) - ((j * fChannel) % 8)) % 8) & base & 0x00ff;

                        byte[] rgb = fPLTE.getRGB(val);
                        System.arraycopy(rgb, 0, r, rp + (rgb.length * j), rgb.length);
                    } else {
                        byte[] rgb = new byte[3];
                        // inc is the byte count per pixel; the first three bytes of each pixel are
                        // copied as R, G, B.
                        int inc = (fChannel / 8);

                        rgb[0] = (byte)(data[off + (inc * j)] & 0x000000ff);
                        rgb[1] = (byte)(data[off + (inc * j) + 1] & 0x000000ff);
                        rgb[2] = (byte)(data[off + (inc * j) + 2] & 0x000000ff);

                        System.arraycopy(rgb, 0, r, rp + (rgb.length * j), rgb.length);
                    }
                }
            } else {
                switch (fChannel) {
                case 1:
                    // 1-bit grayscale rows already have the output layout, so the len bytes are
                    // copied unchanged.
                    System.arraycopy(data, off, r, rp, len);
                    break;

                case 16:
                    byte base = (byte)0xff;
                    // For 16-bit gray only the first, high-order byte of each 2-byte sample is
                    // used and widened to a gray triple.
                    int inc = (fChannel / 8);

                    for (j = 0; j < (fWidth); j++) {
                        byte val = (byte)(data[off + (j * inc)] & base);
                        byte[] rgb = covertBitToRGB(val, 8);

                        System.arraycopy(rgb, 0, r, rp + (rgb.length * j), rgb.length);
                    }
                    break;

                default:
                    // 2-, 4- and 8-bit gray samples are extracted like palette indices and scaled
                    // to 8 bits by bit replication.
                    base = (byte)(0xff >> (8 - fChannel));

                    for (j = 0; j < (fWidth); j++) {
                        byte val = (byte)(((data[off + ((j * fChannel) / 8)]
                            >> ((8 - fChannel) - ((j * fChannel) % 8)) % 8) & base));
                        byte[] rgb = covertBitToRGB(val, fChannel);

                        System.arraycopy(rgb, 0, r, rp + (rgb.length * j), rgb.length);
                    }
                }
            }

            // pre records this row's start so the next row's Up, Average and Paeth filters can
            // read it; input advances by len and output by rlen.
            pre = off;
            off += len;
            rp +=rlen;
        }

        return r;
    }

    /**
     * １ビットIDATを展開します。
     * 
     * @param data PNG圧縮データ
     * @return イメージデータ
     */
    private byte[] convertInterlace1Bit(byte[] data) {
        int w = fWidth;
        int h = fHeight;
        int i = 0;
        int j = 0;
        int pass = 0;
        int pnum = INTERLACE_PASS_NUM;

        int len = 0;
        // scan equals rlen here because input and output both use 1 bit per pixel, so it serves as
        // the output row stride.
        int scan = (fWidth * fChannel + 7) / 8;
        int off = 0;
        int pre = off;

        int ch = 1;
        int rlen = (w * ch + 7) / 8;

        byte[] r = new byte[rlen * fHeight];
        int rp = 0;

        // スキャンライン単位で展開
        for (pass = 0; pass < pnum; pass++) {
            // １行作成
            w = (fWidth + INTERLACE_HOR_INC[pass] - 1 - INTERLACE_HOR_START[pass]) 
                / INTERLACE_HOR_INC[pass];

            // このパスに該当する画素なし
            if (0 >= w) {
                // A pass is empty when the image is narrower than its start column, e.g. width 3
                // gives (3 + 8 - 1 - 4) / 8 = 0 pixels for pass 1.
                continue;
            }

            // len is the packed length of one reduced row, and pre is reset because each pass is
            // filtered as a separate image whose first row has no predecessor.
            len = (w * fChannel + 7) / 8;
            // h counts complete 8-row blocks; rows of a final partial block are decoded after the
            // loop.
            h = fHeight / INTERLACE_MATRIX;
            pre = -1;

            for (i = 0; i < h; i++) {
                rp = (i * INTERLACE_MATRIX + INTERLACE_VAR_START[pass]) * scan;
                // j only counts rows, so each block yields 8 / vertical step rows: 1 for passes 0
                // to 2, 2 for passes 3 and 4, 4 for passes 5 and 6, starting at the row placed in
                // rp above.
                for (j = 0; j < INTERLACE_MATRIX; j += INTERLACE_VAR_INC[pass]) {
                    // フィルタ
                    int filter = data[off++];
                    filtering(filter, data, off, len, pre);

                    // インターレース
                    interlacing(pass, w, r, rp, data, off);

                    pre = off;
                    off += len;
                    rp += (rlen * INTERLACE_VAR_INC[pass]);
                }
            }

            // 小数点を切り上げ
            int last = (fHeight % INTERLACE_MATRIX);
            // Leftover rows: with height 10, last is 2, so passes starting on row 0 decode image
            // row 8, pass 6 (start 1, step 2) decodes row 9, and passes starting on row 2 or later
            // are skipped.
            if (last > INTERLACE_VAR_START[pass]) {

                rp = (h * INTERLACE_MATRIX + INTERLACE_VAR_START[pass]) * scan;
                for (j = INTERLACE_VAR_START[pass]; j < last; j += INTERLACE_VAR_INC[pass]) {
                    // フィルタ
                    int filter = data[off++];
                    filtering(filter, data, off, len, pre);

                    // インターレース
                    interlacing(pass, w, r, rp, data, off);

                    pre = off;
                    off += len;
                    rp += (rlen * INTERLACE_VAR_INC[pass]);
                }
            }
        }

        return r;
    }

    /**
     * インターレースIDATを展開します。
     *
     * @param data PNG圧縮データ
     * @return イメージデータ
     */
    private byte[] convertInterlace(byte[] data) {
        int w = fWidth;
        int h = fHeight;
        int i = 0;
        int j = 0;
        int pass = 0;
        int pnum = INTERLACE_PASS_NUM;

        int len = 0;
        int scan = (fWidth * fChannel + 7) / 8;
        int off = 0;
        int pre = off;

        int ch = ((fChannel == 1 && !fIHDR.isPalette()) ? 1 : 24);
        int rlen = (w * ch + 7) / 8;

        byte[] r = new byte[rlen * fHeight];
        int rp = 0;

        // スキャンライン単位で展開
        if (fChannel == 1 && !fIHDR.isPalette()) {
            // 1-bit grayscale keeps its packed layout and is decoded by convertInterlace1Bit;
            // every other format is written as RGB triples below.
            r = convertInterlace1Bit(data);
            return r;
        }

        for (pass = 0; pass < pnum; pass++) {
            // １行作成
            w = (fWidth + INTERLACE_HOR_INC[pass] - 1 - INTERLACE_HOR_START[pass]) 
                / INTERLACE_HOR_INC[pass];

            // このパスに該当する画素なし
            if (0 >= w) {
                continue;
            }

            len = (w * fChannel + 7) / 8;
            h = fHeight / INTERLACE_MATRIX;
            pre = -1;

            for (i = 0; i < h; i++) {
                // rp is the pass's first output row in this block plus 3 bytes per skipped column,
                // e.g. pass 1 at width 10 starts 4 * 3 = 12 bytes into a 30-byte row.
                rp = (i * INTERLACE_MATRIX + INTERLACE_VAR_START[pass]) * rlen;
                rp += (INTERLACE_HOR_START[pass] * 3);
                for (j = 0; j < INTERLACE_MATRIX; j += INTERLACE_VAR_INC[pass]) {
                    // フィルタ
                    int filter = data[off++];
                    filtering(filter, data, off, len, pre);

                    // インターレース
                    if (fColor) {
                        // Both writers place pixel i at rp + 3 * i * step, so only this pass's
                        // columns are filled and the other passes fill the gaps.
                        interlacingForRGB(pass, w, r, rp, data, off);
                    } else {
                        interlacingForMonochrome24Bit(pass, w, r, rp, data, off);
                    }

                    pre = off;
                    off += len;
                    rp += (rlen * INTERLACE_VAR_INC[pass]);
                }
            }

            // 小数点を切り上げ
            int last = (fHeight % INTERLACE_MATRIX);
            if (last > INTERLACE_VAR_START[pass]) {

                // Same leftover-row handling as in convertInterlace1Bit, with 24-bit row offsets.
                rp = (h * INTERLACE_MATRIX + INTERLACE_VAR_START[pass]) * rlen;
                rp += (INTERLACE_HOR_START[pass] * 3);
                for (j = INTERLACE_VAR_START[pass]; j < last; j += INTERLACE_VAR_INC[pass]) {
                    // フィルタ
                    int filter = data[off++];
                    filtering(filter, data, off, len, pre);

                    // インターレース
                    if (fColor) {
                        interlacingForRGB(pass, w, r, rp, data, off);
                    } else {
                        interlacingForMonochrome24Bit(pass, w, r, rp, data, off);
                    }

                    pre = off;
                    off += len;
                    rp += (rlen * INTERLACE_VAR_INC[pass]);
                }
            }
        }

        return r;
    }

    /**
     * Paeth予測値を取得します。
     *
     * @param l 左の画素値
     * @param a 上の画素値
     * @param ul 左上の画素値
     * @return 予測値
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    private int predictPaeth(int l, int a, int ul) {
        // Picks the neighbour nearest to left + above - upper-left, preferring left, then above,
        // on ties; e.g. l = 10, a = 20, ul = 5 gives p = 25 and distances 15, 5, 20, so 20 is
        // returned.
        int p = (l + a) - ul;
        int pa = Math.abs(p - l);
        int pb = Math.abs(p - a);
        int pc = Math.abs(p - ul);

        if ((pa <= pb) && (pa <= pc)) {
            p = l;
        } else if (pb <= pc) {
            p = a;
        } else {
            p = ul;
        }

        return p;
    }

    /**
     * フィルタ処理を行います。
     * 
     * @param filter フィルタタイプ
     * @param src スキャンライン
     * @param off スキャンライン位置
     * @param len スキャンラインの長さ
     * @param preoff 前スキャンライン位置
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public void filtering(int filter, byte[] src, int off, int len, int preoff) {
        // bpp is the byte count of one pixel rounded up to at least 1, e.g. 3 for 24 bits, 2 for
        // 16 and 1 for any sub-byte depth; it is the distance to the left neighbour.
        int bpp = ((fChannel + 7) >> 3);
        int sp = off;
        int pp = off;
        int lp = off;
        int up = preoff;
        int op = preoff;
        int i = 0;
        byte[] prv = src;

        // 前スキャンラインが無い場合は０とする
        if (preoff < 0) {
            // A missing previous row is modelled as a zero-filled row, so Up, Average and Paeth
            // use 0 for above and upper-left.
            prv = new byte[len];
            up = 0;
            op = 0;
        }

        // Filter type 0 and any unrecognised type leave the row unchanged.
        switch (filter) {
        case 1:
            // Sub
            sp += bpp;
            // Sub: each byte from bpp on adds the already reconstructed byte bpp to its left; the
            // first bpp bytes have a zero left neighbour and stay as they are. Sums wrap modulo
            // 256.
            for (i = bpp; i < len; i++) {
                src[sp] = (byte)((src[sp] & 0x000000ff) + (src[lp++] & 0x000000ff) & 0x000000ff);
                sp++;
            }
            break;

        case 2:
            // Up
            for (i = 0; i < len; i++) {
                src[sp] = (byte)((src[sp] & 0x000000ff) + (prv[up++] & 0x000000ff) & 0x000000ff);
                sp++;
            }
            break;

        case 3:
            // Average
            for (i = 0; i < bpp; i++) {

                // For the first pixel the left neighbour is zero, so only half of the byte above
                // is added.
                src[sp] = (byte)((src[sp] & 0x000000ff) + ((prv[up] & 0x000000ff) >> 1)
                        & 0x000000ff);
                up++;
                sp++;
            }
            for (i = bpp; i < len; i++) {
                // The rest of Average adds the floor of (above + left) / 2; the compound
                // assignment narrows the sum back to a byte.
                src[sp] += (byte)(((prv[up] & 0x000000ff) + (src[lp] & 0x000000ff)) >> 1);
                lp++;
                up++;
                sp++;
            }
            break;

        case 4:
            // Paeth
            for (i = 0; i < bpp; i++) {
                // With left and upper-left both zero the Paeth predictor reduces to the byte
                // above, so the first pixel simply adds it.
                src[sp] = (byte)((src[sp] & 0x000000ff) + (prv[up] & 0x000000ff) & 0x000000ff);
                sp++;
                up++;
            }
            for (i = bpp; i < len; i++) {
                // op trails up by bpp because both start at the previous row's offset while up has
                // already passed the first pixel, giving the upper-left byte.
                int p = predictPaeth((src[lp] & 0x000000ff), (prv[up] & 0x000000ff),
                        (prv[op] & 0x000000ff));

                src[sp] += p;
                sp ++;
                lp++;
                up++;
                op++;
            }
            break;

        default:
            // None
        }
    }

    /**
     * インターレースＩＤＡＴを作成します。
     *
     * @param pass パス数
     * @param w IDAT１行分の長さ
     * @param img インターレースＩＤＡＴ
     * @param ioff インターレースＩＤＡＴ位置
     * @param src ＩＤＡＴ（展開後）
     * @param soff ＩＤＡＴ位置
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    private void interlacing(int pass, int w, byte[] img, int ioff, byte[] src, int soff) {
        // Writes the w samples of one reduced row into the packed output row at ioff: pixel i
        // lands in column start + i * step, so its byte is (i * step) / 8 and sv is that column
        // mod 8, counted from the most significant bit.
        int i = 0;
        int inc = INTERLACE_HOR_INC[pass];
        int pos = INTERLACE_HOR_START[pass];
        int s_base = 8 - fChannel;
        byte v = 0;
        byte si = 0;
        int sv = 0;
        // mask keeps the low fChannel bits of the shifted source byte, e.g. 1 for 1-bit samples.
        int mask = ~(0xffff << fChannel);

        for (i = 0; i < w; i++) {
            si = 0;
            // 書き込み先のビット位置
            sv = (pos + (i * fChannel * inc) % 8) % 8;
            // 画素値を抽出
            v = (byte)((src[soff + ((i * fChannel) / 8)] >> (s_base - ((i * fChannel) % 8)))
                    & mask);

            // インターレース作成
            switch(fChannel) {
            case 1:
                // The target bit is cleared here and the sample ORed in after the switch; e.g.
                // pass 5 (start 1, step 2) with i = 3 goes to column 7, byte 0, sv = 7, the lowest
                // bit.
                si = (byte)((~(0x0080 >> sv)) 
                        & img[ioff + ((i * inc) / 8)]);
                break;

            case 2:
                si = (byte)((0x3f3f >> sv) 
                        & img[ioff + (((i * 2) * inc) / 8)]);
                break;

            case 4:
                si = (byte)((0x0f0f >> sv) 
                        & img[ioff + (((i * 4) * inc) / 8)]);
                img[ioff + (((i * 4) * inc) / 8)] = (byte)(si | (v << (s_base - sv)));
                break;

            default:
                break;
            }

            img[ioff + ((i * fChannel) * inc) / 8] = (byte)(si | (v << (s_base - sv)));
        }
    }

    /**
     * インターレースＩＤＡＴを作成します。(mono 24bit)
     *
     * @param pass パス数
     * @param w IDAT１行分の長さ
     * @param img インターレースＩＤＡＴ
     * @param ioff インターレースＩＤＡＴ位置
     * @param src ＩＤＡＴ（展開後）
     * @param soff ＩＤＡＴ位置
     */
    private void interlacingForMonochrome24Bit(int pass, int w, byte[] img, int ioff,
            byte[] src, int soff) {
        // Expands each gray sample of the reduced row to a 3-byte gray triple and writes it every
        // step pixels, i.e. 3 * step bytes apart from ioff.
        int i = 0;
        int pos = 0;
        int inc = INTERLACE_HOR_INC[pass];
        int s_base = 8 - fChannel;

        for (i = 0; i < w; i++) {
            pos = ((i * fChannel) / 8);

            // RGB値を展開
            byte v = 0;
            switch (fChannel) {
            case 1:
                // Sub-byte samples are read from the most significant end, e.g. 2-bit pixel i sits
                // in byte i * 2 / 8 shifted right by 6 - (i * 2) % 8.
                v = (byte)((src[soff + pos] >> (s_base - (i % 8))) & 0x01);
                break;
            case 2:
                v = (byte)((src[soff + pos] >> (s_base - ((i * 2) % 8))) & 0x03);
                break;
            case 4:
                v = (byte)((src[soff + pos] >> (s_base - ((i * 4) % 8))) & 0x0f);
                break;
            default:
                // At 8 bits and above the first byte of the sample is used; for 16-bit samples pos
                // is 2 * i, the high-order byte.
                v = (byte)(src[soff + pos] & 0x000000ff);
                break;
            }

            // RGB色に拡張
            byte[] rgb = covertBitToRGB(v, fChannel);

            // インターレース作成
            System.arraycopy(rgb, 0, img, ioff + (rgb.length * i * inc), rgb.length);
        }
    }

    /**
     * インターレースＩＤＡＴを作成します。(rgb color)
     *
     * @param pass パス数
     * @param w IDAT１行分の長さ
     * @param img インターレースＩＤＡＴ
     * @param ioff インターレースＩＤＡＴ位置
     * @param src ＩＤＡＴ（展開後）
     * @param soff ＩＤＡＴ位置
     */
    @SuppressWarnings("PMD")
    private void interlacingForRGB(int pass, int w, byte[] img, int ioff, byte[] src, int soff) {
        // Turns each pixel of the reduced row into an RGB triple, from the palette for indexed
        // samples or from the first three bytes of a truecolor pixel, and writes it 3 * step bytes
        // apart from ioff.
        int i = 0;
        int pos = 0;
        int inc = INTERLACE_HOR_INC[pass];
        int s_base = 8 - fChannel;

        for (i = 0; i < w; i++) {
            pos = ((i * fChannel) / 8);

            // RGB値を展開
            byte[] rgb;
            switch (fChannel) {
            case 1:
                int v = (byte)((src[soff + pos] >> (s_base - (i % 8))) & 0x01);
                rgb = fPLTE.getRGB(v);
                break;
            case 2:
                v = ((src[soff + pos] >> (s_base - ((i * 2) % 8))) & 0x03);
                rgb = fPLTE.getRGB(v);
                break;
            case 4:
                v = ((src[soff + pos] >> (s_base - ((i * 4) % 8))) & 0x0f);
                rgb = fPLTE.getRGB(v);
                break;
            default:
                if (fIHDR.isPalette()) {
                    v = (src[soff + pos] & 0x000000ff);
                    rgb = fPLTE.getRGB(v);
                } else {
                    rgb = new byte[3];
                    // pos = i * fChannel / 8 is the pixel's first byte, e.g. 3 * i at 24 bits.
                    rgb[0] = (byte)(src[soff + pos] & 0x000000ff);
                    rgb[1] = (byte)(src[soff + pos + 1] & 0x000000ff);
                    rgb[2] = (byte)(src[soff + pos + 2] & 0x000000ff);
                }
                break;
            }

            // インターレース作成
            System.arraycopy(rgb, 0, img, ioff + (rgb.length * i * inc), rgb.length);
        }
    }

    /**
     * チャンネルを８ビットチャンネルに拡張します。
     *
     * @param data 画像バイトデータ
     * @param channel チャンネル数
     * @return ８ビットチャンネルデータ
     */
    @SuppressWarnings("PMD")
    private byte extendBitToByte(byte data, int channel) {
        // Scales a sub-byte sample to 8 bits by repeating its bits across the byte, so the largest
        // sample becomes 0xFF: 2-bit 0b10 gives 0xAA, 4-bit 0x5 gives 0x55, 1-bit 1 gives 0xFF.
        // Depths of 8 and above are returned as given.
        byte val = 0;
        if (channel < 8) {
            byte base = (byte)~(0xff << channel);

            for (int i = 0; i < (8 / channel); i++) {
                val |= ((byte)(data & base)) << i * channel;
            }
            return val;
        }

        // Through
        byte base = (byte)(0xff);
        val = (byte)(data & base);

        return val;
    }

    /**
     * モノクロをRGBカラーに変換します。
     *
     * @param data 画像バイトデータ
     * @param channel チャンネル数
     * @return RGBカラーチャンネルデータ
     */
    private byte[] covertBitToRGB(byte data, int channel) {
        // R, G and B all receive the same scaled value, giving a gray pixel.
        byte[] rgb = new byte[3];

        // 8ビットチャンネルに拡張
        byte extendBitToByte = this.extendBitToByte(data, channel);

        // RGB各色を設定
        rgb[2] = rgb[1] = rgb[0] = extendBitToByte;

        return rgb;
    }

    /**
     * イメージの幅を取得します。
     *
     * @return 幅
     */
    public int getImageWidth() {
        return fIHDR.getWidth();
    }

    /**
     * イメージの高さを取得します。
     *
     * @return 高さ
     */
    public int getImageHeight() {
        return fIHDR.getHeight();
    }

    /**
     * ビット深度はイメージの色毎のビット数を取得します。
     *
     * @return ビット深度
     */
    public int getBitDepth() {
        return fIHDR.getDepth();
    }

    /**
     * イメージ１ピクセル辺りのチャンネル数を取得します。
     *
     * @return チャンネル数
     */
    public int getChannel() {
        // Bits per output pixel of getImage: 1 for non-palette 1-bit images, which stay packed,
        // and 24 for every other format.
        return ((fChannel == 1 && !fIHDR.isPalette()) ? 1: 24);
    }

    /**
     * イメージの色情報を取得します。
     *
     * @return true：RGB色 / false：モノクロ白黒
     */
    public boolean isColor() {
        // カラータイプのカラービット
        if((fIHDR.getType() & 2) != 0) {
            // Color-type bit value 2 is set for types 2, 3 and 6 in the PNG standard, so indexed
            // images also report true.
            return true;
        }
        return false;
    }

    /**
     * PNG圧縮データの先頭アドレスを取得します。
     *
     * @return PNG圧縮データの先頭アドレス
     */
    public byte[] getImage() {
        // Each call re-inflates the stored IDAT bytes, so the in-place unfiltering never works on
        // already processed data; call it only after input has read the chunks.
        byte[] r = convertIDAT(fIDAT.getData());
        return r;
    }
}
