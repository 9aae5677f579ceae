/*
 * Builds an in-memory Windows bitmap file from raw raster rows. setInfoHeader must be called
 * first, because every other method reads fInfo. Next comes setImage, which picks the 1-bit copy
 * path or the 24-bit RGB path from the bit count. Both paths write rows bottom-up into padded
 * lines and record the image size in fInfo. Last, getBitmapFileImage works out the header offsets
 * from the current info header and raster. It then writes the file header, the info header and the
 * raster in that order.
 */
package jp.co.obtezo.mistyguard.pdf.image;

import java.io.ByteArrayOutputStream;

public class BMP
{
    /** Unitdata of Windows API BitmapFileHeader. */
    private BMPFileHeader fFileHeader;
    /** Unitdata of BitmapInfoHeader and Colortable. */
    private BMPInfo fInfo;
    /** Unitdata of Image raster data. */
    private byte[] fImage;


    /**
     * Set for "BITMAPFILEHEADER" data of Windows API.
     *
     * @param fileSize		 Total size of the file.
     * @param offset		 Offset of the raster data from the start of the file.
     */
    private void setFileHeader( int fileSize, int offset ) {
        this.fFileHeader = new BMPFileHeader( fileSize, offset );
    }

    /**
     * Set for "BITMAPINFOHEADER" data of Windows API.
     *
     * @param width		 Number of pixel(horizontal).
     * @param height		Number of pixel(Vertical).
     * @param bitCount		 The number of bits per pixel.
     * @param imageSize	Total size of data(except DataHeader and Colortable).
     * @param colorUsed	  The number of colors that are actually used.
     */
    public void setInfoHeader( int width, int height, int bitCount, int imageSize, int colorUsed ) {
        this.fInfo = new BMPInfo( width, height, bitCount, imageSize, colorUsed );
    }

    /**
     * Add one piece of color definition information.
     *
     * @param r		 Red of color data.
     * @param g		The Green of color data.
     * @param b		 The Blue of color data.
     */
    public void addInfoRGB( byte r, byte g, byte b ) {
        // Colour entries accumulate in fInfo, so this needs setInfoHeader to have run first.
        this.fInfo.addRGB( r, g, b );
    }

    /**
     *  Set Image raster data .(pattern auto)
     * @param  original Raster image data.
     * @param  width Byte length of one row of the source data.
     * @return Total size of the raster data.
     */
    public int setImage(byte[] original, int width ) {
        //1ビットモノクロ
        if ( this.fInfo.getBitCount() == 1 ) {
            // A bit count of 1 copies the bytes as they are. Any other bit count is treated as 3
            // bytes per pixel in RGB order.
            setImageMono( original, width );
        } else {
            setImageRGB( original, width );
        }
        return this.fImage.length;
    }
    /**
     *  Set Image raster data ( Mono image)
     * @param  original Raster image data.
     * @param  width    Byte length of one row of the source data.
     * @return Total size of the raster data.
     */
    public int setImageMono(byte[] original, int width ) {
        byte[] image;
        // Each destination row is lineByte long, and fInfo supplies that length with the row
        // padding already applied. The array starts zeroed, so any padding bytes past width stay
        // 0.
        int lineByte = this.fInfo.getRowByte();
        int lines = this.fInfo.getHeight();
        // setting array
        image = new byte[ lineByte * lines ];
        this.fImage = image;

        // Creating raster data row by row from the bottom to top.
        // bitmap needs to be aligned by multiples of 4.

        int idx = image.length - lineByte;
        for ( int i = 0; i < lines; i++ ) {
            // Bitmaps store rows bottom-up. Source row i lands at the row whose start idx counts
            // down from the end. With 2 lines of 4 bytes, row 0 goes to bytes 4 to 7 and row 1 to
            // bytes 0 to 3. original must hold width*lines bytes, and width must not exceed
            // lineByte, or arraycopy throws.
            System.arraycopy( original, i * width, image, idx, width );
            idx -= lineByte;
        }
        // Setting to InfoHeader Data
        this.fInfo.setImageSize( image.length );

        // If no palette was added, a two-entry palette is supplied: index 0 is black and index 1
        // is white. The bit-count test only matters when this method is called directly rather
        // than through setImage.
        if ( this.fInfo.getBitCount() == 1
                &&  this.fInfo.getRGBCount() <= 0){
            //Add pallet
            addInfoRGB( (byte) 0x00, (byte) 0x00, (byte) 0x00 );
            addInfoRGB( (byte) 0xff, (byte) 0xff, (byte) 0xff );
        }
        return image.length;
    }

    /**
     *  Set Image raster data ( RGB full color image )
     * @param  original Raster image data.
     * @param  width Byte length of one row of the source data.
     * @return Total size of the raster data.
     */
    public int setImageRGB( byte[] original, int width ) {
        byte[] image;
        int lineByte = this.fInfo.getRowByte();
        // width（byte）
        int lines = this.fInfo.getHeight();
        // number of lines
        image = new byte[ lineByte * lines ];
        fImage = image;

        // Real byte size for 1 line(4byte boundary)
        // Insert the image at the bottom row.
        int idx = image.length - lineByte;
        for ( int i = 0; i < lines; i++ ) {
            // Processing from 0 to the column.
            for ( int j = 0; j < width / 3; j++ ) {
                // Convert RGB order to the BGR order of bitmaps
                image[idx + j * 3] = original[i * width + j * 3 + 2];
                image[idx + j * 3 + 1] = original[i * width + j * 3 + 1];
                image[idx + j * 3 + 2] = original[i * width + j * 3];
            }
            // Row index to subtract the byte boundary
            idx -= lineByte;
        }
        // image size to infoHeader
        this.fInfo.setImageSize( image.length );

        return image.length;
    }

    /**
     * Get as a byte array data of bitmap file images.
     *
     * @return Byte array data of bitmap image file.
     */
    public byte[] getBitmapFileImage() {
        ByteArrayOutputStream fp = new ByteArrayOutputStream( );
        try {
            // Binary data of InfoHeader -----------------------
            byte[] hdata = this.fInfo.getByteData();	// binary data of InfoHeader

            // This start position of the image.
            int off = 14 + hdata.length;

            // image total size
            int sz = off + this.fImage.length;

            // Setting the data of FileHeader
            this.fFileHeader = new BMPFileHeader( sz, off );

            // binary data of FileHeader -----------------------
            byte[] fdata = this.fFileHeader.getByteData();

            // write("BITMAPFILEHEADER")
            fp.write(fdata);

            // write("BITMAPINFOHEADER")
            fp.write(hdata);

            // write("image")
            fp.write(this.fImage);
            fp.close( );

        } catch ( Exception e ) {
            // Any failure, including a NullPointerException when setImage was never called,
            // returns null rather than throwing, so callers must check for null.
            return null;
        }
        return fp.toByteArray( );
    }
}
