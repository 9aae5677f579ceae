/*
 * Builds a PDF stream object whose content draws linked images or other objects, scaled and placed
 * inside its /BBox. A constructor, initialize or initializeSimple first fills the stream
 * dictionary with /BBox and /Resources, and setMatrix can then add a rotation /Matrix worked out
 * from that box. Each addLinkImage call appends a q, cm, Do, Q sequence to the postscript buffer
 * and registers the drawn object under its tag in /Resources /XObject. preWrite turns the buffered
 * operators into the stream data just before output. The static overloads do the same work on a
 * buffer and dictionary the caller supplies.
 */
package jp.co.obtezo.mistyguard.pdf.object.acroform;

import jp.co.obtezo.mistyguard.pdf.PDFDefine;
import jp.co.obtezo.mistyguard.pdf.exception.PDFObjectCommonException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.object.PDFObject;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectArray;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectLink;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectName;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.obtezo.mistyguard.pdf.object.PDFObjectStream;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectArrayDouble;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectArrayInt;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectImage;
import jp.co.obtezo.mistyguard.pdf.object.common.PDFObjectRectAngleDouble;
import jp.co.obtezo.mistyguard.pdf.ps.PDFPostScript;

public class PDFObjectPSImage extends PDFObjectStream {

    /**
     * Name bytes written as the /Type and /Subtype values by initialize; initializeSimple leaves
     * both keys out.
     */
    private static byte[] VALUE_TYPE = {(byte) 0x58, (byte) 0x4F, (byte) 0x62, (byte) 0x6A, (byte) 0x65, (byte) 0x63, (byte) 0x74};//"XObject"
    private static byte[] VALUE_SUBTYPE = {(byte) 0x46, (byte) 0x6F, (byte) 0x72, (byte) 0x6D};//"Form"

    /**
     * Content operators collected by the instance addLinkImage overloads; preWrite turns them into
     * the stream data only when something was drawn.
     */
    protected PDFPostScript postscript = new PDFPostScript();

    /**
     * コンストラクタ。
     */
    public PDFObjectPSImage() throws PDFPaserException {
        //nop
    }

    /**
     * コンストラクタ。
     * @param bbox
     */
    public PDFObjectPSImage(PDFObjectRectAngleDouble bbox, PDFObject res) throws PDFPaserException {
        initialize(bbox, res);
    }

    /**
     * コンストラクタ。
     * @param rect
     */
    public PDFObjectPSImage(PDFObjectArray rect, int rotate, PDFObject res) throws PDFPaserException {
        // Turns the raw array into a rectangle, then asks it for a copy adjusted for rotate; that
        // copy becomes /BBox.
        PDFObjectRectAngleDouble ra = new PDFObjectRectAngleDouble(rect.getObjects());
        PDFObjectRectAngleDouble bbox = ra.getNewAjustZeroObject(rotate);
        initialize(bbox, res);
    }

    /**
     * Replaces any earlier dictionary with a fresh one, so a second call drops an earlier /Matrix
     * and /XObject entries, while operators already in the postscript buffer stay. A null bbox
     * throws before anything is added. A null res becomes an empty dictionary, so /Resources
     * always exists afterwards. The error id ORs ERRID_BAD_BBOX with 0x0001, which tells it apart
     * from the 0x0002 thrown by initializeSimple.
     */
    public void initialize(PDFObjectRectAngleDouble bbox, PDFObject res) throws PDFPaserException {
        streamDictionary = new PDFObjectDictionary();
        if (bbox == null) {
            throw new PDFObjectCommonException("Illegal Bbox data", PDFObjectCommonException.ERRID_BAD_BBOX | 0x0001, getErrObjNum());
        }
        streamDictionary.addElement("/BBox", bbox);
        streamDictionary.addElement("/Type", new PDFObjectName(VALUE_TYPE));
        streamDictionary.addElement("/Subtype", new PDFObjectName(VALUE_SUBTYPE));
        streamDictionary.addElement("/FormType", new PDFObjectNumber(1));
        if (res != null) {
            streamDictionary.addElement("/Resources", res);
        } else {
            streamDictionary.addElement("/Resources", new PDFObjectDictionary());
        }
    }

    /**
     * Works like initialize, but writes only /BBox and /Resources. For a quarter turn (90, -90,
     * 270 or -270) the box is swapped to 0,0 by Y2,X2, so a box with X2 200 and Y2 100 becomes [0
     * 0 100 200]. Any other angle keeps bbox as given. The swap reads only X2 and Y2, so a nonzero
     * X1 or Y1 is dropped.
     */
    public void initializeSimple(PDFObjectRectAngleDouble bbox, PDFObject res, int rotate) throws PDFPaserException {
        streamDictionary = new PDFObjectDictionary();
        if (bbox == null) {
            throw new PDFObjectCommonException("Illegal Bbox data", PDFObjectCommonException.ERRID_BAD_BBOX | 0x0002, getErrObjNum());
        }
        if (rotate == 90 || rotate == -90 || rotate == 270 || rotate == -270) {
            PDFObjectRectAngleDouble rotateBox = new PDFObjectRectAngleDouble(new double[] {0, 0, bbox.getY2(), bbox.getX2()});
            streamDictionary.addElement("/BBox", rotateBox);
        } else {
            streamDictionary.addElement("/BBox", bbox);
        }
        if (res != null) {
            streamDictionary.addElement("/Resources", res);
        } else {
            streamDictionary.addElement("/Resources", new PDFObjectDictionary());
        }
    }

    /**
     * BBoxを取得する。
     * @return BBox
     * @throws PDFPaserException
     */
    private PDFObjectRectAngleDouble getBBox() throws PDFPaserException {
        // Rebuilds a rectangle from the stored /BBox array on each call, so it reflects whatever
        // initialize or initializeSimple last stored; the dictionary must already hold /BBox.
        PDFObjectArray array = streamDictionary.getElementArray("/BBox");
        PDFObject[] objes = array.getElements();
        return new PDFObjectRectAngleDouble(objes);
    }

    /**
     * Adds a /Matrix that rotates the content by rotate degrees and shifts it back into the
     * positive quadrant, using the box's X2 and Y2. For 90 the matrix [0 1 -1 0 Y2 0] maps (x, y)
     * to (Y2 − y, x). With X2 200 and Y2 100, corner (0,0) goes to (100,0) and corner (200,100)
     * goes to (0,200). For 270 a point goes to (y, X2 − x), and for 180 it goes to (X2 − x, Y2 −
     * y). Any other value, 0 included, gets the identity matrix.
     */
    @SuppressWarnings("fallthrough")
    public void setMatrix(int rotate) throws PDFPaserException {
        PDFObjectRectAngleDouble bbox = getBBox();
        switch (rotate) {
        case 90:
        case -270:
            if (bbox != null) {
                streamDictionary.addElement("/Matrix", new PDFObjectArrayDouble(new double[] {0, 1, -1, 0, bbox.getY2(), 0}));
            } else {
                streamDictionary.addElement("/Matrix", new PDFObjectArrayInt(new int[] {0, 1, -1, 0, 0, 0}));
            }
            break;
        case 270:
        case -90:
            if (bbox != null) {
                streamDictionary.addElement("/Matrix", new PDFObjectArrayDouble(new double[] {0, -1, 1, 0, 0, bbox.getX2()}));
            } else {
                streamDictionary.addElement("/Matrix", new PDFObjectArrayInt(new int[] {0, -1, 1, 0, 0, 0}));
            }
            break;
        case 180:
        case -180:
            if (bbox != null) {
                streamDictionary.addElement("/Matrix", new PDFObjectArrayDouble(new double[] {-1, 0, 0, -1, bbox.getX2(), bbox.getY2()}));
            } else {
                streamDictionary.addElement("/Matrix", new PDFObjectArrayInt(new int[] {-1, 0, 0, -1, 0, 0}));
            }
            break;
        default:
            streamDictionary.addElement("/Matrix", new PDFObjectArrayInt(new int[] {1, 0, 0, 1, 0, 0}));
        }
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param tag 画像を参照時に使用する名称
     * @param link 参照する画像データ
     * @throws PDFPaserException
     */
    public void addLinkImage(String tag, PDFObjectLink link) throws PDFPaserException {
        addLinkImage(postscript, streamDictionary, tag, link);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param tag 画像を参照時に使用する名称
     * @param link 参照する画像データ
     * @throws PDFPaserException
     */
    public static void addLinkImage(PDFPostScript postscript, PDFObjectDictionary streamDictionary, String tag, PDFObjectLink link) throws PDFPaserException {
        // Draws the linked object with an identity cm, so it appears in its own coordinates
        // without scaling; q and Q keep this transform from affecting later operators in the same
        // buffer.
        postscript.draw_q();
        postscript.draw_cm(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
        postscript.draw_Do(tag.getBytes());
        postscript.draw_Q();
        addXObject(streamDictionary, tag, link);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param link 参照する画像データ
     * @throws PDFPaserException
     */
    public void addLinkImage(PDFObjectLink link) throws PDFPaserException {
        // Every overload without a tag uses the fixed name /FRM.
        addLinkImage("/FRM", link);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param link 参照する画像データ
     * @throws PDFPaserException
     */
    public static void addLinkImage(PDFPostScript postscript, PDFObjectDictionary streamDictionary, PDFObjectLink link) throws PDFPaserException {
        addLinkImage(postscript, streamDictionary, "/FRM", link);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param tag 画像を参照時に使用する名称
     * @param image 参照する画像データ
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public void addLinkImage(String tag, PDFObjectImage image, int weight, boolean centering) throws PDFPaserException {
        PDFObjectRectAngleDouble bbox = getBBox();
        addLinkImage(postscript, streamDictionary, bbox, tag, image, weight, centering);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param image 参照する画像データ
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public void addLinkImage(PDFObjectImage image, int weight, boolean centering) throws PDFPaserException {
        PDFObjectRectAngleDouble bbox = getBBox();
        addLinkImage(postscript, streamDictionary, bbox, "/FRM", image, weight, centering);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param image 参照する画像データ
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public static void addLinkImage(PDFPostScript postscript, PDFObjectDictionary streamDictionary, PDFObjectRectAngleDouble bbox, PDFObjectImage image, int weight, boolean centering) throws PDFPaserException {
        addLinkImage(postscript, streamDictionary, bbox, "/FRM", image, weight, centering);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param tag 画像を参照時に使用する名称
     * @param image 参照する画像データ
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public static void addLinkImage(PDFPostScript postscript, PDFObjectDictionary streamDictionary, PDFObjectRectAngleDouble bbox, String tag, PDFObjectImage image, int weight, boolean centering) throws PDFPaserException {
        // Fits the image into the box, inset by weight on every side, keeping its aspect ratio.
        // The axis with the smaller scale factor is filled and the other side shrinks, and
        // centering splits the leftover space on that other axis only. Example: a 100 by 60 box,
        // weight 0 and a 200 by 100 image give 100/200 = 0.5 < 60/100 = 0.6. So w stays 100, h
        // becomes 100 × 100 / 200 = 50, and centering sets y to (60 − 50) / 2 = 5.
        double w = bbox.getX2() - (weight * 2);
        double h = bbox.getY2() - (weight * 2);
        double x = weight;
        double y = weight;
        // On a tie the else branch runs and recomputes w to the same value.
        if ((w / image.getImageWidth()) < (h / image.getImageHeight())) {
            h = (image.getImageHeight() * w) / image.getImageWidth();
            if (centering) {
                y += (bbox.getY2() - (weight * 2) - h) / 2.0;
            }
        } else {
            w = (image.getImageWidth() * h) / image.getImageHeight();
            if (centering) {
                x += (bbox.getX2() - (weight * 2) - w) / 2.0;
            }
        }
        postscript.draw_q();
        // The cm scales by w and h and moves the origin to x, y; an image XObject is painted into
        // a unit square, so it ends up w by h units in size.
        postscript.draw_cm(w, 0.0, 0.0, h, x, y);
        postscript.draw_Do(tag.getBytes());
        postscript.draw_Q();
        addXObject(streamDictionary, tag, image.getObjectLink());
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param tag 画像を参照時に使用する名称
     * @param image 参照する画像データ
     * @param width 表示幅(ピクセル)
     * @param height 表示高さ(ピクセル)
     * @param horzDpi 画像の横方向解像度
     * @param vertDpi 画像の縦方向解像度
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public void addLinkImage(String tag, PDFObjectImage image, int width, int height, int horzDpi, int vertDpi, int weight, boolean centering) throws PDFPaserException {
        PDFObjectRectAngleDouble bbox = getBBox();
        addLinkImage(postscript, streamDictionary, bbox, tag, image, width, height, horzDpi, vertDpi, weight, centering);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param image 参照する画像データ
     * @param width 表示幅(ピクセル)
     * @param height 表示高さ(ピクセル)
     * @param horzDpi 画像の横方向解像度
     * @param vertDpi 画像の縦方向解像度
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public void addLinkImage(PDFObjectImage image, int width, int height, int horzDpi, int vertDpi, int weight, boolean centering) throws PDFPaserException {
        PDFObjectRectAngleDouble bbox = getBBox();
        addLinkImage(postscript, streamDictionary, bbox, "/FRM", image, width, height, horzDpi, vertDpi, weight, centering);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param image 参照する画像データ
     * @param width 表示幅(ピクセル)
     * @param height 表示高さ(ピクセル)
     * @param horzDpi 画像の横方向解像度
     * @param vertDpi 画像の縦方向解像度
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public static void addLinkImage(PDFPostScript postscript, PDFObjectDictionary streamDictionary, PDFObjectRectAngleDouble bbox, PDFObjectImage image, int width, int height, int horzDpi, int vertDpi, int weight, boolean centering) throws PDFPaserException {
        addLinkImage(postscript, streamDictionary, bbox, "/FRM", image, width, height, horzDpi, vertDpi, weight, centering);
    }

    /**
     * この画像を表示するためのコンテンツストリーム用のPostScriptを追加する
     * また、画像データ自体をResourcesに追加する。
     * @param tag 画像を参照時に使用する名称
     * @param image 参照する画像データ
     * @param width 表示幅(ピクセル)
     * @param height 表示高さ(ピクセル)
     * @param horzDpi 画像の横方向解像度
     * @param vertDpi 画像の縦方向解像度
     * @param weight 図形の枠線幅
     * @param centering 中央寄せ処理の有無
     * @throws PDFPaserException
     */
    public static void addLinkImage(PDFPostScript postscript, PDFObjectDictionary streamDictionary, PDFObjectRectAngleDouble bbox, String tag, PDFObjectImage image, int width, int height, int horzDpi, int vertDpi, int weight, boolean centering) throws PDFPaserException {
        // Sizes the image from its pixel count and resolution at 72 units per inch, without
        // fitting it to the box: 300 pixels at 150 dpi give 300 × 72 / 150 = 144. Centering splits
        // the leftover space, inset by weight, on both axes. That space turns negative when the
        // image is larger than the box, which shifts it left or down. Because the division is in
        // double, a zero dpi gives an infinite or NaN size instead of an exception.
        double w = (width * 72.0) / horzDpi;
        double h = (height * 72.0) / vertDpi;
        double x = weight;
        double y = weight;
        if (centering) {
            x = weight + ((bbox.getX2() - (weight * 2.0) - w) / 2.0);
            y = weight + ((bbox.getY2() - (weight * 2.0) - h) / 2.0);
        }
        postscript.draw_q();
        postscript.draw_cm(w, 0.0, 0.0, h, x, y);
        postscript.draw_Do(tag.getBytes());
        postscript.draw_Q();
        addXObject(streamDictionary, tag, image.getObjectLink());
    }

    private static void addXObject(PDFObjectDictionary streamDictionary, String tag, PDFObjectLink link) throws PDFPaserException {
        // Creates /Resources and its /XObject sub-dictionary on demand, so this works after either
        // initializer. If getObjectDictionary returns null for what is stored under /Resources, a
        // new empty dictionary is added under that key.
        PDFObjectDictionary res = streamDictionary.getObjectDictionary("/Resources");
        if (res == null) {
            res = new PDFObjectDictionary();
            streamDictionary.addElement("/Resources", res);
        }
        PDFObjectDictionary xobj = res.getObjectDictionary("/XObject");
        if (xobj == null) {
            xobj = new PDFObjectDictionary();
            res.addElement("/XObject", xobj);
        }
        // Maps the tag to the link; this is the name that the Do operator written by the caller
        // refers to.
        xobj.putElement(tag, link);
    }

    @Override
    protected void preWrite() throws PDFPaserException {
        // Only a nonempty buffer sets the stream data, so a stream with nothing drawn keeps
        // whatever data it already had. CRLF is appended before the bytes are taken, and the
        // stream is set and passed through flatedecode before super.preWrite runs.
        if (postscript.getSize() > 0) {
            postscript.draw(PDFDefine.BYTE_ARRAY_CRLF);
            setStream(postscript.getBytes());
            flatedecode(0, 0, 0, 0);
        }
        super.preWrite();
    }

}
