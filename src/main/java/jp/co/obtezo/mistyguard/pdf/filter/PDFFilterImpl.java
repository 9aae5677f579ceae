package jp.co.obtezo.mistyguard.pdf.filter;

/**
 * <p/>
 * Class For PDF Filter Implementation.<br/>
 * PDFのFilter(圧縮)を復環するIf。
 * 現在、FlateDecodeのみ対応。<br/>
 */
public interface PDFFilterImpl
{
    /*** Filterの予備定義 Ascii16 */
    static final byte[] FILTER_ASCIIHEXDECODE    =
        {65,83,67,73,73,72,101,120,68,101,99,111,100,101};

    /*** Filterの予備定義 Ascii85 */
    static final byte[] FILTER_ASCII85DECODE     =
        {65,83,67,73,73,56,53,68,101,99,111,100,101};

    /*** Filterの予備定義 LZWDecode */
    static final byte[] FILTER_LZWDECODE         =
        {76,90,87,68,101,99,111,100,101};

    /*** Filterの予備定義 FlateDecode */
    static final byte[] FILTER_FLATEDECODE       =
        {70,108,97,116,101,68,101,99,111,100,101};

    /*** Filterの予備定義 RunLengthDecode */
    static final byte[] FILTER_RUNLENGTHDECODE   =
        {82,117,110,76,101,110,103,116,104,68,101,99,111,100,101};

    /*** Filterの予備定義 CCITTFAX Decode */
    static final byte[] FILTER_CCITTFAXDECODE    =
        {67,67,73,84,84,70,97,120,68,101,99,111,100,101};

    /*** Filterの予備定義 JBIG2Decode */
    static final byte[] FILTER_JBIG2DECODE       =
        {74,66,73,71,50,68,101,99,111,100,101};

    /*** Filterの予備定義 DCTDecode JPEGに相当 */
    static final byte[] FILTER_DCTDECODE         =
        {68,67,84,68,101,99,111,100,101};

    /*** Filterの予備定義 JPXDecode  JPEG2000用*/
    static final byte[] FILTER_JPXDECODE         =
        {74,80,88,68,101,99,111,100,101};

    /*** Filterの予備定義 Crypt  暗号化*/
    static final byte[] FILTER_CRYPT             =
        {67,114,121,112,116};

}
