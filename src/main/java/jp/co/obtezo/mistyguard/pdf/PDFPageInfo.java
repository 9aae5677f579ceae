/*
 * Holds a page's boundary boxes and rotation, renders them as PDF-style text, and maps a rectangle
 * given in millimetres onto the page's PDF coordinates. changeToPDFCanvas takes the visible area
 * from getCanvasRect (CropBox, else MediaBox) and an offset from mediaBox, so both must be filled
 * first. It returns the rectangle with its lower-left corner first, after checking that it lies
 * inside that area.
 */
package jp.co.obtezo.mistyguard.pdf;

import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFStructureException;

/**************************************************************************
 * PDFのページ情報クラスの定義
 *************************************************************************/
public class PDFPageInfo {
  /**
   * 頁範囲の四角形情報
   */
  public double[] mediaBox = null;
  /**
   * カットされた部分の四角形情報
   */
  public double[] cropBox = null;
  /**
   * 裁ち落とし領域の四角形情報
   */
  public double[] bleedBox = null;
  /**
   * トリミングの座標四角形情報
   */
  public double[] trimBox = null;
  /**
   * アートワークの座標四角形情報
   */
  public double[] artBox = null;
  /**
   * 回転の角度
   */
  public int rotate = 65535;

  /**
   * Each non-null box becomes four values and a trailing comma, absent boxes are skipped, and
   * Rotate always comes last, printed as 65535 when never set; a box shorter than four elements
   * throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public String toString() {

    StringBuffer sbfBuffer = new StringBuffer();

    if (mediaBox != null) {
      sbfBuffer
          .append(
              "/MediaBox [ "
              + String.valueOf(mediaBox[0]) + " "
              + String.valueOf(mediaBox[1]) + " "
              + String.valueOf(mediaBox[2]) + " "
              + String.valueOf(mediaBox[3]) + " " + "],"
              );
    }

    if (cropBox != null) {
      sbfBuffer.append("/CropBox [ "
          + String.valueOf(cropBox[0]) + " "
          + String.valueOf(cropBox[1]) + " "
          + String.valueOf(cropBox[2]) + " "
          + String.valueOf(cropBox[3]) + " " + "],"
          );
    }

    if (bleedBox != null) {
      sbfBuffer.append("/BleedBox [ "
          + String.valueOf(bleedBox[0]) + " "
          + String.valueOf(bleedBox[1]) + " "
          + String.valueOf(bleedBox[2]) + " "
          + String.valueOf(bleedBox[3]) + " " + "],"
          );
    }

    if (trimBox != null) {
      sbfBuffer.append("/TrimBox [ "
          + String.valueOf(trimBox[0]) + " "
          + String.valueOf(trimBox[1]) + " "
          + String.valueOf(trimBox[2]) + " "
          + String.valueOf(trimBox[3]) + " " + "],"
          );
    }

    if (artBox != null) {
      sbfBuffer.append("/ArtBox [ "
          + String.valueOf(artBox[0]) + " "
          + String.valueOf(artBox[1]) + " "
          + String.valueOf(artBox[2]) + " "
          + String.valueOf(artBox[3]) + " " + "],"
          );
    }
    sbfBuffer.append("/Rotate " + String.valueOf(rotate));

    return sbfBuffer.toString();
  }

  /**
   * mm単位の座標をpdfの座標系（1/72インチ、原点：左下）に変換する。<br>
   * ページの回転角度に応じて座標を変換する。
   *
   * @param pointmm mm単位の座標（4要素）
   * @return double[], PDF座標系統 
   * @throws PDFPaserException PDF解析例外
   */
  public double[] changeToPDFCanvas(double pointmm[]) throws PDFPaserException {
    double[] pointpinch = null;
    // Only a non-null four-element array x1, y1, x2, y2 is accepted; in the unrotated case x runs
    // from the left and y down from the top edge, each scaled by 72/25.4, about 2.835 points per
    // millimetre.
    if (!(pointmm == null || pointmm.length != 4)) {
      pointpinch = new double[4];
      double[] vespace = new double[4];
      // 物理的ページサイズ
      double[] pageSize = getCanvasRect();

      // Checked before mediaBox, so a page with no boxes at all reports ERRID_NO_PAGE_SIZE; each
      // throw site ORs its ERRID with a different number from 1 to 5.
      if (pageSize == null) {
        throw new PDFStructureException("Page size in pdf doesnt exist",
            PDFStructureException.ERRID_NO_PAGE_SIZE | 2);
      }
      if (mediaBox == null) {
        throw new PDFStructureException("MediaBox doesnt exist",
            PDFStructureException.ERRID_MEDIABOX_INEXIST | 3);
      }

      // MediaBoxとページサイズの差分
      vespace[0] = Math.abs(mediaBox[0] - pageSize[0]);
      vespace[1] = Math.abs(mediaBox[1] - pageSize[1]);
      vespace[2] = Math.abs(mediaBox[2] - pageSize[2]);
      vespace[3] = Math.abs(mediaBox[3] - pageSize[3]);

      // The offsets are per-side gaps between MediaBox and canvas, all zero without a CropBox;
      // MediaBox [0 0 612 792] with CropBox [18 18 594 774] gives 18 each, so x is measured from
      // the crop edge. Rotation 90 swaps the input axes, 180 measures x back from the right edge,
      // 270 swaps and measures both from the upper edges, and any other value, including 0 and the
      // unset 65535, is treated as unrotated.
      switch (rotate) {
        case 90:
        case -270://若旋转，则对左下以外的坐标系进行转换 
          pointpinch[0] = (pointmm[1]) * 72 / 25.4 + vespace[0];
          pointpinch[1] = (pointmm[0]) * 72 / 25.4 + vespace[1];
          pointpinch[2] = (pointmm[3]) * 72 / 25.4 + vespace[0];
          pointpinch[3] = (pointmm[2]) * 72 / 25.4 + vespace[1];
          break;
        case 180:
        case -180:
          pointpinch[0] = pageSize[2] - (pointmm[0]) * 72 / 25.4;
          pointpinch[1] = (pointmm[1]) * 72 / 25.4 + vespace[1];
          pointpinch[2] = pageSize[2] - (pointmm[2]) * 72 / 25.4;
          pointpinch[3] = (pointmm[3]) * 72 / 25.4 + vespace[1];
          break;
        case 270:
        case -90:
          pointpinch[0] = pageSize[2] - (pointmm[1]) * 72 / 25.4;
          pointpinch[1] = pageSize[3] - (pointmm[0]) * 72 / 25.4;
          pointpinch[2] = pageSize[2] - (pointmm[3]) * 72 / 25.4;
          pointpinch[3] = pageSize[3] - (pointmm[2]) * 72 / 25.4;
          break;
        default:
          pointpinch[0] = (pointmm[0]) * 72 / 25.4 + vespace[0];
          pointpinch[1] = pageSize[3] - (pointmm[1]) * 72 / 25.4;
          pointpinch[2] = (pointmm[2]) * 72 / 25.4 + vespace[0];
          pointpinch[3] = pageSize[3] - (pointmm[3]) * 72 / 25.4;
          break;
      }

      // 負の座標はページ外
      if (pointpinch[0] < 0 || pointpinch[1] < 0 || pointpinch[2] < 0 || pointpinch[3] < 0) {
        throw new PDFStructureException("Out of page area",
            PDFStructureException.ERRID_OUT_OF_PAGE_AREA | 4);
      }
      // Sorts each axis so that [0],[1] become the lower-left corner; the flipped y axis reverses
      // y, as in MediaBox [0 0 595 842] with input [10 20 50 60], which yields y 785.31 and 671.92
      // before the swap and [28.35 671.92 141.73 785.31] after.
      if (pointpinch[0] > pointpinch[2]) {
        double temp = pointpinch[0];
        pointpinch[0] = pointpinch[2];
        pointpinch[2] = temp;
      }
      if (pointpinch[1] > pointpinch[3]) {
        double temp = pointpinch[1];
        pointpinch[1] = pointpinch[3];
        pointpinch[3] = temp;
      }
      // Runs after sorting, so the lower corner is tested against the canvas lower-left and the
      // upper corner against its upper-right; edges touched exactly still pass.
      if (pointpinch[0] < pageSize[0] ||
          pointpinch[1] < pageSize[1] ||
          pointpinch[2] > pageSize[2] ||
          pointpinch[3] > pageSize[3]
          ) {
        throw new PDFStructureException("Out of page area",
            PDFStructureException.ERRID_OUT_OF_PAGE_AREA | 5);
      }
    } else {
      throw new PDFStructureException("Bad input RectAngle",
          PDFStructureException.ERRID_INP_RECT | 1);
    }
    // Never null: every invalid input throws before reaching here.
    return pointpinch;
  }

  /**
   * キャンバスサイズ（CropBox、無い場合はMediaBox）を取得する。<br>
   *
   * @return double[]　キャンバスサイズ
   */
  public double[] getCanvasRect() {
    // Returns the CropBox array itself, else the MediaBox array, else null when neither is set;
    // the field is shared, not copied.
    double[] rectCanvas = null;
    if (rectCanvas == null) {
      rectCanvas = cropBox;
      if (rectCanvas == null) {
        rectCanvas = mediaBox;
      }
    }
    return rectCanvas;
  }
}
