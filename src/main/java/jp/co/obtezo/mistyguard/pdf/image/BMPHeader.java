/*
 * Plain public fields that mirror the bitmap file header and info header. Unsigned 32-bit values
 * are widened to long and 16-bit values to int.
 */
package jp.co.obtezo.mistyguard.pdf.image;

public class BMPHeader
{

    public int bfType;

    public long bfSize;

    public int bfReserved1;

    public int bfReserved2;

    public long bfOffbits;

    public long biSize;

    public long biWidth;

    public long biHeight;

    public int biPlanes;

    public int biBitCount;

    public long biCompression;

    public long biSizeImage;

    public long biXPelsPerMeter;

    public long biYPelsPerMeter;

    public long biClrUsed;

    public long biClrImportant;
}
