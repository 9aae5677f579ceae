/*
 * Parses and validates the 13-byte PNG image header, keeping width, height, bit depth, color type,
 * compression, filter and interlace once they pass the checks. input decodes the two big-endian
 * size fields and rejects a zero area, a depth that the color type does not allow, a non-zero
 * compression method and an interlace value outside 0..1. Only a header that passes is stored, and
 * it marks the object valid. getColor, isPalette, getFactor and getChannel then derive samples per
 * pixel and bits per pixel from the stored type and depth.
 */
package jp.co.obtezo.mistyguard.pdf.image;

/**
 * The Ihdr (Header) chunk.
 *
 */
public class PNGChunkIhdr {
    private int fWidth;         /* image width */
    private int fHeight;        /* image height */
    private byte fDepth;        /* depth */
    private byte fType;         /* color type */
    private byte fCompress;     /* compression. Support "inflate" */
    private byte fFilter;       /* filter. Support "adaptive" */
    private byte fInterlace;    /* interlace. Support "non" or "adam7" */

    /**
     * Set true only after a header passes in input and never reset, so a later failed input keeps
     * the earlier values and still reports valid.
     */
    private boolean fEntry = false;

    /**
     * The exact payload length input accepts; any other length leaves every field untouched.
     */
    private static final int IHDR_NUMBER = 13;

    /* depth */
    public static final byte DEPTH_01 = 1;
    public static final byte DEPTH_02 = 2;
    public static final byte DEPTH_04 = 4;
    public static final byte DEPTH_08 = 8;
    public static final byte DEPTH_16 = 16;

    /* color type */
    public static final byte CTYPE_GRAYSCALE = 0;
    public static final byte CTYPE_RGB = 2;
    public static final byte CTYPE_PALETTE = 3;
    public static final byte CTYPE_GRAYALPHA = 4;
    public static final byte CTYPE_RGBALPHA = 6;

    /* color type bits */
    public static final byte CTYPE_BITCOLOR = CTYPE_RGB;
    public static final byte CTYPE_BITALPHA = CTYPE_GRAYALPHA;

    /* compression - method */
    public static final byte COMPRESS_INFLATE = 0;

    /* filter - method */
    public static final byte FILTER_NONE = 0;
    public static final byte FILTER_SUB = 1;
    public static final byte FILTER_UP = 2;
    public static final byte FILTER_AVERAGE = 3;
    public static final byte FILTER_PAETH = 4;

    /* interlace - method */
    public static final byte INTERLACE_NONE = 0;
    public static final byte INTERLACE_ADAM7 = 1;


    public PNGChunkIhdr() {
    }

    public PNGChunkIhdr(byte[] data) {
        input(data);
    }

    public boolean input(byte[] data) {
        if (data.length == IHDR_NUMBER) {
            // Width is bytes 0-3 and height bytes 4-7, both most significant byte first.
            int w = convertByteToInt4(data[0], data[1], data[2], data[3]);
            int h = convertByteToInt4(data[4], data[5], data[6], data[7]);
            byte d = data[8];
            byte t = data[9];
            byte c = data[10];
            byte f = data[11];
            byte i = data[12];

            // check
            boolean r = false;
            // A product of zero catches a zero width or a zero height.
            r |= ((w * h) == 0);

            // Each color type allows only certain depths; for example, type 2 with depth 4 fails
            // here. An unknown type fails in the default branch.
            switch (t) {
                case CTYPE_GRAYSCALE:
                    r |= (d != DEPTH_01) && (d != DEPTH_02) && (d != DEPTH_04) && (d != DEPTH_08) && (d != DEPTH_16);
                    break;
                case CTYPE_RGB:
                    r |= (d != DEPTH_08) && (d != DEPTH_16);
                    break;
                case CTYPE_PALETTE:
                    r |= (d != DEPTH_01) && (d != DEPTH_02) && (d != DEPTH_04) && (d != DEPTH_08);
                    break;
                case CTYPE_GRAYALPHA:
                    r |= (d != DEPTH_08) && (d != DEPTH_16);
                    break;
                case CTYPE_RGBALPHA:
                    r |= (d != DEPTH_08) && (d != DEPTH_16);
                    break;
                default:
                    r = true;
                    break;
            }

            r |= (c != COMPRESS_INFLATE);
            r |= ((t < 0) || (t > 6));
            // Interlace must be 0 (none) or 1 (Adam7).
            r |= ((i < 0) || (i > 1));

            // All fields are committed together, only when no check failed, so a rejected header
            // never leaves partly updated values.
            if (r == false) {
                fWidth = w;
                fHeight = h;
                fDepth = d;
                fType = t;
                fCompress = c;
                fFilter = f;
                fInterlace = i;

                fEntry = true;
            }
        }

        // Returns the stored flag, so this is also true when this call failed but an earlier call
        // succeeded.
        return fEntry;
    }

    private int convertByteToInt4(byte d1, byte d2, byte d3, byte d4) {
        // Each shifted byte is masked to undo sign extension; for example, bytes 0x00 0x00 0x01
        // 0x80 give 384, not a negative value.
        int r = ((d1 << 24) & 0xff000000) | ((d2 << 16) & 0x00ff0000) | ((d3 << 8) & 0x0000ff00) | (d4 & 0x000000ff);

        return r;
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
    public int getWidth() {
        return fWidth;
    }

    public int getHeight() {
        return fHeight;
    }

    public int getDepth() {
        return fDepth;
    }

    public int getType() {
        return fType;
    }

    public int getCompress() {
        return fCompress;
    }

    public int getFilter() {
        return fFilter;
    }

    public int getInterlace() {
        return fInterlace;
    }

    /**
     * This method gets RGB color or Gray scale.
     * returns GrayColor (except RGBColor) or RGBColor.
     *
     * @return GrayColor or RGBColor.
     */
    public boolean getColor() {
        boolean r = false;

        // Tests the color bit, which is set for types 2, 3 and 6, so a palette image also reports
        // true here. The result is false before a valid header.
        if (((fType & 2) != 0) && (isValid() == true)) {
            r = true;
        }
        return r;
    }

    public boolean isPalette() {
        boolean r = false;

        if ((fType == 3) && (isValid() == true)) {
            r = true;
        }

        return r;
    }

    public int getFactor() {
        // Samples per pixel: gray 1, gray with alpha 2, RGB 3, RGB with alpha 4, and palette 1,
        // because palette indexes are excluded from the factor of 3.
        int r = (getColor() && (fType != 3)) ? 3 : 1;
        r += ((fType & 4) != 0) ? 1 : 0;

        return r;
    }

    public int getChannel() {
        // Bits per pixel; for example, type 6 with depth 8 gives 4 * 8 = 32. Before a valid
        // header, fType and fDepth are 0, so the result is 0.
        int r = getFactor() * fDepth;

        return r;
    }
}
