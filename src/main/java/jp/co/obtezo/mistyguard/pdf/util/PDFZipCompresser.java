/*
 * Inflates and deflates byte arrays with java.util.zip in the zlib format that PDF's Flate filter
 * uses. Both methods work fully in memory. They rethrow stream failures as PDFBaseException, with
 * an error code ORed with a distinct low value for each throw site.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

public class PDFZipCompresser {
	/** 展開後のバッファサイズ */
	public static int BUFFER_SIZE = 1024 * 4;
	/** Zipフィルター名（"FlateDecode"） */
	public static final byte[]FILTER_NAME = new byte[]{
		70,
		108,
		97,
		116,
		101,
		68,
		101,
		99,
		111,
		100,
		101,
	};

	/**
	 * Zip展開：byte[]→byte[]
	 * @param b
	 * @return
	 * @throws PDFPaserException
	 */
	public static byte[] uncompress(byte[]b) throws PDFPaserException{
		// BUFFER_SIZE sets only the chunk size of each read, so the result is the same for any
		// positive value.
		try {
			byte []buff = new byte[BUFFER_SIZE];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			InflaterInputStream dis = new InflaterInputStream(bais);
			try {

			for(;;) {
				int size = dis.read(buff);
				// read returns -1 at the end of the stream and may fill less than the whole
				// buffer, so only size bytes are written each time.
				if (size < 0) {
					break;
				}
				baos.write(buff, 0, size);
			}
			} finally {
				dis.close();
			}
			return baos.toByteArray();
		} catch (ZipException ex) {
			// ZipException, a subclass of IOException, signals input that is not valid zlib data;
			// its catch must come first, or the IOException catch would make it unreachable and
			// the code would not compile.
			throw new PDFBaseException("Bad zip data",PDFBaseException.ERRID_ZIP_BAD_DAT | 0x01, ex);
		} catch (IOException ex) {
			throw new PDFBaseException("Could not write Stream data(Zip)", PDFBaseException.ERRID_ZIP_WRITE_STREAM | 0x02, ex);
		}
	}

	/**
	 * Zip圧縮：byte[]→byte[]
	 * @param b
	 * @return
	 * @throws PDFPaserException
	 */
	public static byte[] compress(byte[]b) throws PDFPaserException{
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DeflaterOutputStream zos = new DeflaterOutputStream(baos);
			try {
			zos.write(b, 0, b.length);
			// finish writes the remaining deflated data and the zlib trailer without closing baos;
			// without it toByteArray would return a truncated stream.
			zos.finish();
			} finally {
				zos.close();
			}

			return baos.toByteArray();
		} catch (ZipException ex) {
			ex.printStackTrace();
			throw new PDFBaseException("Compress data failed(pdf analize)", PDFBaseException.ERRID_ZIP_CMP | 0x03, ex);
		} catch (IOException ex) {
			throw new PDFBaseException("Could not write Stream data(Zip)", PDFBaseException.ERRID_ZIP_WRITE_STREAM | 0x04, ex);
		}
	}


	/**
	 * main for debug
	 * @param args
	 */
	public static void main(String args[]){
		// Debug round trip that compresses one file and inflates another, printing any failure
		// instead of rethrowing it. The four paths come from args[0..3]; a missing one keeps its
		// old fixed path.
		String[] p = {"c:\\testpdf\\cmp_in.dat", "c:\\testpdf\\cmp_out.dat", "c:\\testpdf\\uncmp_in.dat", "c:\\testpdf\\uncmp_out.dat"};
		System.arraycopy(args, 0, p, 0, Math.min(args.length, p.length));
		try{
			byte[]indata = FileUtil.read(p[0]);
			byte[]outdata = compress(indata);
			FileUtil.write(p[1], outdata);

			indata = FileUtil.read(p[2]);
			outdata = uncompress(indata);
			FileUtil.write(p[3], outdata);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
