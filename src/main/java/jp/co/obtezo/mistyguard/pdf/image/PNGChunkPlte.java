/*
 * Splits a PNG palette payload into red, green and blue triples, one per palette entry, and serves
 * them back by entry index. input accepts data only once, and only when its length is a multiple
 * of three. The getters index straight into the stored table.
 */
package jp.co.obtezo.mistyguard.pdf.image;

/**
 * The Plte (Palette) chunk.
 *
 */
public class PNGChunkPlte {
    /**
     * Rows are palette entries; columns are indexed by RGB_RED, RGB_GREEN and RGB_BLUE.
     */
    private byte[][] fRGB;  /* RGB color. creamed array of "2" dimensions. */

    private boolean fEntry = false;

    public static final int RGB_RED = 0;
    public static final int RGB_GREEN = 1;
    public static final int RGB_BLUE = 2;
    private static final int RGB_NUM = 3;


    public PNGChunkPlte() {
    }

    public PNGChunkPlte(byte[] data) {
        input(data);
    }

    public boolean input(byte[] data) {
        boolean r = false;

        // check
        r |= fEntry;
        // Including fEntry in the check means a second input call is refused and returns false,
        // and the first palette is kept.
        r |= ((data.length % RGB_NUM) != 0);

        if (r == false) {
            // creates creamed array of "2" dimensions.
            fRGB = new byte[data.length / RGB_NUM][RGB_NUM];

            for (int i = 0; i < fRGB.length; i++) {
                fRGB[i][RGB_RED] = data[0 + (i * RGB_NUM)];
                fRGB[i][RGB_GREEN] = data[1 + (i * RGB_NUM)];
                fRGB[i][RGB_BLUE] = data[2 + (i * RGB_NUM)];
            }

            fEntry = true;
        }

        return !r;
    }

    /**
     * This method gets that this class is valid.
     * returns true when this class is valid.
     *
     * @return This class is valid or not.
     */
    public boolean isValid() {
        return fEntry;
    }

    /* getter */
    public byte[] getRGB(int idx) {
        // Returns a new array, so a caller who edits it does not change the table. Before a
        // successful input fRGB is null, so this and the single-color getters throw.
        byte[] rgb = new byte[3];

        rgb[RGB_RED] = fRGB[idx][RGB_RED];
        rgb[RGB_GREEN] = fRGB[idx][RGB_GREEN];
        rgb[RGB_BLUE] = fRGB[idx][RGB_BLUE];

        return rgb;
    }

    public byte getRed(int idx) {
        return fRGB[idx][RGB_RED];
    }

    public byte getGreen(int idx) {
        return fRGB[idx][RGB_GREEN];
    }

    public byte getBlue(int idx) {
        return fRGB[idx][RGB_BLUE];
    }

    public int getRGBNum() {
        int r = 0;
        // Return RGB number
        if (fEntry) {
            r = fRGB.length;
        }
        return r;
    }
}
