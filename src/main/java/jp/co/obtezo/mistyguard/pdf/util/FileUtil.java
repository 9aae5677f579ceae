/*
 * Whole-file byte I/O: read loads a named file into one array sized from the stream's available
 * count, and write replaces a file's contents with a given array. Both turn any I/O failure into a
 * PDFBaseException that carries a file error ID.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.obtezo.mistyguard.pdf.exception.PDFBaseException;
import jp.co.obtezo.mistyguard.pdf.exception.PDFPaserException;

/**
 * ファイル操作ユーティリティ
 *
 */
public class FileUtil {

	/**
	 * コンストラクタ
	 */
	public FileUtil() {
		super();
	}

    /**
     * ファイルの読み込みを行う
     * @param fileName	ファイル名
	 * @return	ファイル内容
	 * @throws 	PDFPaserException
     */
	public static byte[] read(String fileName)throws PDFPaserException{
		// ファイルからPDFを読み込む
		byte[] fbuf = null;
		try
		{
			File file = new File(fileName);
			FileInputStream fis = new FileInputStream(file);
			try
			{
				// The buffer is sized from available() and filled by a single read call, so the
				// returned length is whatever available() reported.
				int fSize = fis.available();
				fbuf = new byte[fSize];
				fis.read(fbuf);
				fis.close();
			}catch(Exception ex)
			{
				// The stream is closed before the rethrow, so a failed read does not leave the
				// handle open.
				fis.close();
				throw new PDFBaseException("Could not file read.",PDFBaseException.ERRID_FILE_READ|0x01);
			}
		}catch(PDFBaseException ex)
		{
			throw ex;
		}catch(Exception ex)
		{
			throw new PDFBaseException("Could not file access.",PDFBaseException.ERRID_FILE_ACS|0x02);
		}
		return fbuf;
	}


    /**
     * ファイル名、バイト列を指定しファイル書き出し処理を行う
     *
     * 同名ファイルがある場合は無条件に上書き処理する
     * @param fileName
     * @param b
     * @throws PDFPaserException
     */
	public static void write(String fileName, byte[] b)throws PDFPaserException{
		byte[] fbuf = null;
		try
		{
			File file = new File(fileName);
			// Opening a FileOutputStream this way creates the file, or truncates an existing one,
			// before anything is written.
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				fos.write(b);
			}catch(Exception ex)
			{
				// The stream is closed on the failure path too, before the error is raised.
				fos.close();
				throw new PDFBaseException("Could not file read.",PDFBaseException.ERRID_FILE_WRITE|0x03);
			}
			fos.close();
		}catch(PDFBaseException ex)
		{
			throw ex;
		}catch(Exception ex)
		{
			throw new PDFBaseException("Could not file access.",PDFBaseException.ERRID_FILE_ACS|0x04);
		}
		return;
	}

}
