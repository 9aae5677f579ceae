/*
 * Walks DER-encoded ASN.1 bytes one element at a time. For each element it records the tag, class,
 * constructed flag, value offset (dpos), value length and the offset just past it (npos). Each
 * nextTag call decodes one header at the cursor, and the getters expose that result until the next
 * call. Constructed elements leave the cursor on their first child, while primitive ones skip
 * their value, so repeated nextTag(0) calls walk depth-first and nextTag(npos) jumps to the
 * following element. getOidString, getIA5String and getUTF8String decode the value just read, and
 * every failure is an X509ExtensionDerException carrying one of the codes defined here.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 * X.509DER拡張フィールドの内容を取得します.<br>
 * 
 * <p>
 * x.509証明書でコードされた拡張フィールドの内容を取得する為に 必要な前処理を行いフィールドのタグの位置やサイズを取得します.<br>
 * また、OBJECT IDENTIFIER形式のデータは表示可能な形式に変換します.<br>
 * tagID:1000を加えたものはcontext-specificのタグ<br>
 * tagID 1,2はオプションで内部に発見できなかった場合の通知<br>
 * コンストラクタで拡張フィールドの先頭を指し示すバイト配列(X.509証明書の先頭ではない)を、<br>
 * npos=0を渡すとnposとcpos・tagID,vlengthがセットされる.<br>
 * 以降、指定の順序で子フィールドのnposにはセットされた位置を入れるとtagID等がセットされる.<br>
 * npos=-1を戻す場合は内部にデータが無いあるいは親フィールドを抜けたことを表す.<br>
 */
public class X509ExtensionDer {
    /**
     * 文字列が読み取り位置から始まるOBJECT IDENTIFIERではない
     */
    public static final int ELLEGAL_TAG = 1;
    /**
     * nextTag()で読み取ったものがtagではないことを意味する
     */
    public static final int NOT_TAG = 2;
    /**
     * nextTag()で読み取ったものがサポートしていないエクステンションタグ
     */
    public static final int NONSUPPORT_EXTTAG = 101;
    /**
     * nextTag()で読み取ったものがサポートしていないロングサイズ
     */
    public static final int NONSUPPORT_LONGSIZE = 102;

    /**
     * その他のエラー
     */
    public static final int MISC_ERR = 9999;
    /**
     * 読み取られた拡張フィールドのタグ
     */
    private int tag; // 読みとられたタグID

    /**
     * 読み取られた拡張フィールドのコンテントビット
     */
    private int tagcon; // 読みとられたタグのコンテントビット

    /**
     * 読み取られた拡張フィールドのタグのクラス
     */
    private int tagcls; // 読みとられたタグのクラス

    /**
     * 現在の拡張フィールド読み取り位置
     */
    private int cpos; // 現在の読込中のctをポイントする

    /**
     * 読み取られた拡張フィールドのテキスト部分位置
     */
    private int dpos; // 読み取られた拡張フィールドのテキスト部分位置

    /**
     * 読み取られた拡張フィールドのテキスト長
     */
    private int dlength; // 元拡張テキストデータ全長

    /**
     * 読み取られた拡張フィールドのData長
     */
    private int vlength; // 読み取られた拡張フィールドのテキスト部分長

    /**
     * 読み取られた拡張フィールドの次フィールド位置
     */
    private int npos; // 読み込み済の次位置
    /**
     * 取得した拡張フィールド
     */
    private byte[] asn1; // 拡張フィールドテキスト

    /**
     * 指定したバイト配列内の拡張フィールドを編集する場合に使用します。<br>
     * 
     * <p>
     * 
     * @param extder 拡張フィールドのバイト配列
     */
    public X509ExtensionDer(byte[] extder) {

        // The array is kept by reference, not copied, and dlength bounds every later read. A null
        // array fails here with a NullPointerException.
        dlength = extder.length; // 全体の長さを読み込み
        tag = 0; // 読取済クリア
        tagcon = 0;
        tagcls = 0;
        cpos = 0; // 先頭からスタート
        dpos = -1; // 親拡張Data先頭ダミー
        npos = 0; // 読み取り位置スタート
        vlength = 0; // 読み取ったフィールド長(未読)

        asn1 = extder; // 親タグフィールドが指定されたものとする


    }

    /**
     * 次のタグを取得します。<br>
     * オプションで指定したバイト位置からタグを取得します。
     * 
     * <p>
     * 
     * @param apos バイト配列内のオフセット
     * @return 取得したタグ
     * @throws X509ExtensionDerException ASN.1形式の不備
     */
    public int nextTag(int apos) throws X509ExtensionDerException {
        try {

            // Only a positive offset moves the cursor. Passing 0 or a negative value continues
            // from wherever the previous call left cpos, which is how a caller steps into a
            // constructed element's children.
            if (apos > 0) {
                cpos = apos; // 指定位置アクセス(親が抜けてきている)
            }

            // Fewer than two remaining bytes cannot hold a tag byte plus a length byte, so the
            // walk ends. tag, dpos and npos all become -1, and the returned -1 is the end marker.
            if (cpos >= (dlength - 1)) // 検索位置が全長を超えている場合
            {
                tag = -1; // 終了
                vlength = 0;
                dpos = -1; // (親)拡張フィールドの始めにアクセス不可能
                npos = -1; // 次位置はアクセス不可
                return tag;
            }

            // Splits the identifier byte into the number (low five bits), the constructed flag
            // (bit 6) and the class (top two bits). For example, 0x30 gives tag 16, tagcon 1,
            // tagcls 0, and 0xA0 gives tag 0, tagcon 1, tagcls 2.
            tag = asn1[cpos] & 0x1f;
            tagcon = (asn1[cpos] & 0x20) >> 5;
            tagcls = (asn1[cpos] & 0xc0) >> 6;
            cpos++;
            // Low bits of 0x1F mark the multi-byte tag number form, which is not decoded. State is
            // reset before throwing, so the getters then report no element.
            if ((tag == 0x1f) && (tagcon <= 1) && (tagcls <= 3)) {
                tag = 0;
                vlength = 0;
                dpos = -1;
                npos = -1;
                throw new X509ExtensionDerException(NONSUPPORT_EXTTAG,
                                                    "nextTag()：拡張tagIDは未サポートです");
            } else if ((tag != 0x1f) && (tagcon <= 1) && (tagcls <= 3)) // OK

            {

            } else {
                tag = 0;
                vlength = 0;
                dpos = -1;
                npos = -1;
                throw new X509ExtensionDerException(NOT_TAG,
                                                    "nextTag()：tagIDは見つかりませんでした");
            }

            // -----Length Check-----//
            if ((asn1[cpos] & 0x80) == 0x80) // ロングサイズ
            {
                // With bit 8 set, the low seven bits count the length bytes that follow; for
                // example, 0x82 means two length bytes.
                int llen = asn1[cpos] & 0x7f; // Length Field Pos
                if (llen == 1) // 8ビットの長さ
                {
                    vlength = asn1[cpos + 1] & 0xff;
                } else {
                    // Two to four length bytes are read big-endian: 0x82 0x01 0x0A gives (0x01 <<
                    // 8) + 0x0A = 266, and the one-byte case 0x81 0xC8 gives 200. A count of 0 or
                    // above 4 is rejected with NONSUPPORT_LONGSIZE.
                    if ((llen > 1) && (llen <= 4)) {
                        vlength = 0;
                        for (int n = 1; n < (llen + 1); n++) {
                            vlength = vlength << 8;
                            vlength += (asn1[cpos + n] & 0xff);
                        }
                    } else {
                        tag = 0;
                        vlength = 0;
                        dpos = -1;
                        npos = -1;
                        throw new X509ExtensionDerException(NONSUPPORT_LONGSIZE,
                                                            "nextTag()：値の長さフィールドが32ビット以上は未サポートです");
                    }
                }
                // Skips the count byte and the llen length bytes, leaving cpos on the first value
                // byte; for 0x82 0x01 0x0A that is three bytes.
                cpos = cpos + llen + 1; // 次のアクセス位置
            } else {
                // ショートサイズ
                vlength = asn1[cpos] & 0x7f;
                cpos++; // データ位置
            }

            // -----拡張フィールドデータ 現在位置-----//
            dpos = cpos; // 現在の読み位置
            // An empty value, such as 05 00, has no data offset. dpos becomes -1, and the OID and
            // string getters then fail with the generic code.
            if (vlength == 0) {
                // --NULL data--//
                dpos = -1;
            }

            // 次位置を調べる
            npos = cpos + vlength; // 次のアクセス位置を取得

            // A constructed element leaves cpos at its first child, so the next nextTag(0)
            // descends into it. A primitive one moves cpos past its value, so the next call reads
            // the element that follows.
            if (tagcon == 0) {
                // --プリミティブ--//
                cpos += vlength; // データのある場合(子は内部に無い)
            }

            // npos is -1 when this element reaches the end of the array, so a caller walking by
            // npos knows it has read the last element.
            if (npos >= dlength) // 次の位置は全体限界を超えている ->終了
            {
                npos = -1; // 終了位置
            }

            // Context-specific tags are offset by 1000 so they stay apart from universal numbers:
            // [0] becomes 1000 and [2] becomes 1002.
            if (tagcls == 2) // context-specific
            {
                tag = tag + 1000;
            }
            // When an OCTET STRING's content starts with a header that a second reader decodes to
            // a positive tag, that inner element replaces it. Its tag, class, positions and length
            // are copied over, so callers see the wrapped value directly. An inner tag of 0 or -1
            // keeps the OCTET STRING as read, and an exception from the inner read propagates
            // unchanged.
            if ((tag == 4) && (dpos > 0)) // OCTET STRING表現内のタグは子フィールド扱
            {
                X509ExtensionDer chk = new X509ExtensionDer(this.asn1);
                int ctag = chk.nextTag(this.dpos);
                if (ctag > 0) {
                    tag = ctag;
                    tagcls = chk.getTagcls();
                    tagcon = chk.getTagcon();
                    cpos = chk.getCpos();
                    dpos = chk.getDpos();
                    npos = chk.getNpos();
                    vlength = chk.getVlength();
                }
            }

            return tag;
        } catch (X509ExtensionDerException e) {
            // Codes set above pass through unchanged. Any other failure, such as an index past the
            // end of a truncated array, is wrapped with the message only and so carries code 9999.
            throw e;
        } catch (Exception e) {
            throw new X509ExtensionDerException("nextTag()：予期しないエラーが発生しました：" +
                                                e.toString());
        }
    }

    /**
     * 読み取られたタグのクラスを取得します。<br>
     * 
     * <p>
     * 
     * @return タグのクラス(0～3)
     */
    public int getTagcls() {
        return tagcls;
    }

    /**
     * 拡張フィールドがプリミティブかコンストラクションかを示すフラグを取得します。<br>
     * 
     * <p>
     * 
     * @return プリミティブの場合は0 コンストラクションの場合は1
     */
    public int getTagcon() {
        return tagcon;
    }

    /**
     * 現在取得されている拡張フィールドのデータ位置(index)を取得します。<br>
     * 
     * <p>
     * 
     * @return 拡張フィールドのデータ位置(index)
     */
    public int getDpos() {
        return dpos;
    }

    /**
     * 現在取得中の拡張フィールドの長さを取得します。
     * 
     * <p>
     * 
     * @return 拡張フィールドの長さ
     */
    public int getVlength() {
        return vlength;
    }

    /**
     * 現在取得中の拡張フィールド直後のデータの位置を取得します。<br>
     * (次の拡張フィールドを取得するときの準備に使用)
     * 
     * <p>
     * 
     * @return 拡張フィールド直後のデータの位置
     */
    public int getNpos() {
        return npos;
    }

    /**
     * リアルな現在位置(INDEX)を取得します。<br>
     * 
     * <p>
     * 
     * @return リアルな現在位置を返します。
     */
    private int getCpos() {

        return cpos;
    }

    /**
     * エクステンションのdata位置のOBJECT IDENTIFIERを取得します。<br>
     * dposの先から、(vlength)バイトの長さのOBJECT IDENTIFIERをドット区切りの文字列に変換して取得します。<br>
     * 
     * <p>
     * 
     * @return オブジェクト識別子の文字列
     * @throws X509ExtensionDerException パラメータエラー
     */
    public String getOidString() throws X509ExtensionDerException {

        try {
            String oidstr = new String("");

            // テキスト表現のOIDを取得する
            // 注意：
            // PDFのAdbe拡張などの場合OID(1.2.840....3)以降がASCIIテキストで
            // 表現されている
            // 拡張フィールド名を知りたい場合は外部でdpos+vlengthの値で切り取る必要がある
            if (tag != 6) {
                // Only tag 6 (OBJECT IDENTIFIER) is decoded. An OID wrapped in an OCTET STRING
                // also arrives as tag 6, because nextTag has already unwrapped it.
                throw new X509ExtensionDerException(ELLEGAL_TAG,
                                                    "getOidString()：OBJECT IDENTIFIERのtagIDではない");
            }

            // 最初のバイト(40*X+Y)で(X).Y部分を取得する

            int firstByte = asn1[dpos] & 0xff;
            // The first byte packs two arcs as 40*X+Y with X at most 2: 0x2A (42) gives 1.2, and
            // 0x55 (85) gives 2.5, since every value from 80 up belongs to arc 2.
            int first = Math.min(firstByte / 40, 2);
            int second = firstByte - first * 40;

            // 文字列としてセット
            oidstr += Integer.toString(first);
            oidstr += ".";
            oidstr += Integer.toString(second);

            // 以降MSBが立っているバイトは128を掛け算し次を加える
            // MSBが立っていないバイトが見つかるまで

            int more = 0;
            // The remaining arcs are base-128, with bit 8 meaning more bytes follow. After 0x2A,
            // the bytes 0x86 0x48 give (6 << 7) + 72 = 840, so 2A 86 48 reads as 1.2.840.
            for (int i = 1; i < vlength; i++) {
                if ((asn1[dpos + i] & 0x80) == 0x80) {
                    more = more << 7;
                    more = more + (asn1[dpos + i] & 0x7f);
                } else {
                    more = more << 7;
                    more = more + (asn1[dpos + i] & 0x7f);
                    oidstr += ".";
                    oidstr += Integer.toString(more);
                    more = 0;
                }
            }

            return oidstr;
        } catch (X509ExtensionDerException e) {
            throw e;
        } catch (Exception e) {
            throw new X509ExtensionDerException("getOidString()：予期しないエラーが発生しました：" +
                                                e.toString());
        }
    }

    /**
     * エクステンションフィールドのdata位置のテキストを取得します。<br>
     * dposの先から、(vlength)バイトの長さの拡張フィールドデータの内容をASCIIに変換した文字列を取得します。<br>
     * 
     * <p>
     * 
     * @return IA5文字列
     * @throws X509ExtensionDerException パラメータエラー
     */
    public String getIA5String() throws X509ExtensionDerException {

        try {
            String ascii;

            // Accepts IA5String (tag 22) or any context-specific tag (1000 and up), so a value
            // under an implicit tag, such as [2] read as 1002, can also be read as text.
            if ((tag != 22) && (tag < 1000)) // IA5String 又はコンテキスト特定タグ
            {
                throw new X509ExtensionDerException(ELLEGAL_TAG,
                                                    "getIA5String()：IA5stringのtagID又はコンテキスト特定tagではない");
            }
            // Decodes vlength bytes from dpos with the platform default charset. A zero-length
            // value has dpos -1, which makes this constructor throw, and that surfaces as code
            // 9999.
            ascii = new String(asn1, dpos, vlength);

            return ascii;
        } catch (X509ExtensionDerException e) {
            throw e;
        } catch (Exception e) {
            throw new X509ExtensionDerException("getIA5String()：予期しないエラーが発生しました：" +
                                                e.toString());
        }
    }

    /**
     * エクステンションのdata位置のテキストを取得します。<br>
     * dposの先から、(vlength)バイトの長さの拡張フィールドデータの内容を文字列に変換して取得します。<br>
     * 
     * <p>
     * 
     * @return UTF-8のバイト配列の文字列
     * @throws X509ExtensionDerException パラメータエラー
     */
    public String getUTF8String() throws X509ExtensionDerException {

        try {
            String ascii;

            // Uses the same acceptance rule as getIA5String, with tag 12 taking the place of 22.
            if ((tag != 12) && (tag < 1000)) // UTF-8 STRING OR TEXT
            {
                throw new X509ExtensionDerException(ELLEGAL_TAG,
                                                    "getUTF8String()：UTF-8stringのtagID又はコンテキスト特定tagではない");
            }
            ascii = new String(asn1, dpos, vlength);

            return ascii;
        } catch (X509ExtensionDerException e) {
            throw e;
        } catch (Exception e) {
            throw new X509ExtensionDerException("getUTF8String()：予期しないエラーが発生しました：" +
                                                e.toString());
        }
    }
}
