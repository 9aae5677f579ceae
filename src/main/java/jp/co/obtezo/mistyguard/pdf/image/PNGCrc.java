/*
 * Computes the CRC-32 that PNG chunks carry, using a 256-entry lookup table and the bit-reversed
 * form of the polynomial. The table is built on the first calc call and reused after that.
 */
package jp.co.obtezo.mistyguard.pdf.image;

//**************************************************************
// The CRC calculator for PNG
//**************************************************************
public class PNGCrc {
    public int[] fCRCTable;
    private boolean fSet = false;

    private static final int CRC_TBLSIZE = 256; /* size of CRCTable */
    private static final int CRC_CODE = 0xedb88320; /* reversed CRC-32 polynomial */

    private void setCRCTable() {
        fCRCTable = new int[CRC_TBLSIZE];

        for (int n = 0; n < CRC_TBLSIZE; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 0x00000001) == 1) {
                    // Masking with 0x7fffffff after >> gives an unsigned shift, because >> copies
                    // the sign bit into the top bit.
                    c = (CRC_CODE ^ ((c >> 1) & 0x7fffffff));
                } else {
                    c = ((c >> 1) & 0x7fffffff);
                }
            }
            fCRCTable[n] = c;
        }

    }

    //==================================================================
    // CRC is calculated
    //  data = byte data
    //  off = byte data offset byte data
    //  cnt = caluculate count
    //==================================================================
    public int calc(byte[] data, int off, int cnt) {
        // The register starts at all ones and is inverted at the end, as the PNG CRC requires.
        int r = 0xffffffff;

        if (fSet == false) {
            setCRCTable();
            fSet = true;
        }

        for (int i = 0; i < cnt; i++) {
            // The data byte is sign-extended, but masking with 0xff after the XOR keeps the table
            // index in 0..255.
            r = fCRCTable[(r ^ data[off + i]) & 0x000000ff] ^ ((r >> 8) & 0x00ffffff);

        }
        r = r ^ 0xffffffff;

        return r;
    }
}
