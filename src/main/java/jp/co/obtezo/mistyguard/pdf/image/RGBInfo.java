/*
 * Holds one palette color in two forms. The first is a packed int with blue in the top byte, then
 * green, red and reserved; the color getters read it. The second is four separate bytes that set
 * writes and getByteData returns in blue, green, red, reserved order. The constructors fill the
 * packed int, and the three-argument constructor also fills the bytes. set changes only the bytes,
 * so the two forms can differ after it.
 */
package jp.co.obtezo.mistyguard.pdf.image;

//**************************************************************
// RGB info of an index palette color resource.
//**************************************************************
public class RGBInfo {
    /**
     * For example, blue 0x10, green 0x20, red 0x30 and reserved 0 pack to 0x10203000.
     */
    private int fRgb;

    private byte fRed;
    private byte fGreen;
    private byte fBlue;
    private byte fReserved;

    public static final int RGB_SIZE = 4;

    //===================================================================
    // A constructor
    // The initialized method is called.
    //===================================================================
    public RGBInfo() {
        /* Initialize the member variable. */
        this((byte) 0x00, (byte) 0x00, (byte) 0x00);
    }

    public RGBInfo(byte blue, byte green, byte red) {
        // Packs the int with reserved 0, then fills the separate byte fields through set.
        this(blue, green, red, (byte) 0x00);
        set(blue, green, red);
    }

    public RGBInfo(byte blue, byte green, byte red, byte reserved) {
        // Masking each byte with 0xff stops a negative byte from sign-extending over the higher
        // bytes; blue (byte)0xFF becomes 0xFF000000, not -1.
        fRgb = ((blue & 0x000000ff) << 24)
                | ((green & 0x000000ff) << 16)
                | ((red & 0x000000ff) << 8)
                | (reserved & 0x000000ff);
    }

    //=================================================================
    // Gets the value of "Blue".
    // Gets the unsigned value for a byte value.
    //=================================================================
    public int getBlue() {
        // The shift sign-extends, but the mask brings the value back to 0..255; for example,
        // 0xFF000000 gives 255.
        int dwRet = ((fRgb >> 24) & 0x000000ff);
        return dwRet;
    }

    //=================================================================
    // Gets the value of "Green".
    // Gets the unsigned value for a byte value.
    //=================================================================
    public int getGreen() {
        int dwRet = ((fRgb >> 16) & 0x000000ff);
        return dwRet;
    }

    //=================================================================
    // Gets the value of "Red".
    // Becomes the unsigned value for a byte value.
    //=================================================================
    public int getRed() {
        int dwRet = ((fRgb >> 8) & 0x000000ff);
        return dwRet;
    }

    //=================================================================
    // A value of each color is set.
    //=================================================================
    public void set(byte r, byte g, byte b) {
        // Only the separate byte fields change; fRgb, which the color getters read, keeps its
        // constructor value.
        fRed = (byte) r;
        fGreen = (byte) g;
        fBlue = (byte) b;
        fReserved = (byte) 0x00;
    }

    //================================================================
    // Gets RGB info as an array of the byte (4 bytes).
    // Returns the byte array of RGB info.
    //================================================================
    public byte[] getByteData() {
        // The four bytes come from the separate fields, not from fRgb.
        byte[] r = new byte[RGB_SIZE];
        r[0] = fBlue;
        r[1] = fGreen;
        r[2] = fRed;
        r[3] = fReserved;

        return r;
    }
}
