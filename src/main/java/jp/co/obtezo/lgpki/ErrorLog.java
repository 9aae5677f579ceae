/*
 * Writes error and trace lines to a log file and turns non-success outer codes into exceptions.
 * innerError translates an internal code through ErrorCode and passes it to outerError. outerError
 * formats the line, writes it with outFile and, for any code whose division is not success, throws
 * LgpkiException. log writes trace lines only while the level set by setLogLevel is nonzero.
 */
package jp.co.obtezo.lgpki;

import java.io.FileWriter;

public class ErrorLog {

	public static final int ERROR_DIV_CODE_SUCCESS = 0;
	
	public static final int ERROR_DIV_CODE_SLIGHT = 1;
	
	public static final int ERROR_DIV_CODE_IMPORTANT = 2;
	
	public static final int ERROR_DIV_CODE_SERIOUS = 3;
	
	public static final int ERROR_DIV_CODE_SYSTEM = 4;
	
	public static final int TRACE_DIV_CODE_METHOD_START = 0;
	
	public static final int TRACE_DIV_CODE_METHOD_END = 1;
	
	public static final int TRACE_DIV_CODE_GENERAL = 2;
	
	private static final String TRACE_DIV_MSG_METHOD_START = "StartMethod";
	private static final String TRACE_DIV_MSG_METHOD_END = "EndMethod";
	private static final String TRACE_DIV_MSG_GENERAL = "General";
	
	private static String defaultTraceFilePath = "LgpkiLog.log";
	
	private static int m_traceLevel = 0;
	
	/**
	 * Opens the file in append mode on every call, using Pkilib.getTraceFilePath() or, when that
	 * is null, LgpkiLog.log relative to the working directory. Any failure becomes an
	 * LgpkiException carrying E_LGPKI_LOGGING_ERROR.
	 */
	private static void outFile(String logText)
								throws LgpkiException {
		FileWriter writer = null;
		
		try {
		    String tracePath = Pkilib.getTraceFilePath();

			if(null != tracePath) {
			    writer = new FileWriter(tracePath, true);
			} else {
			    writer = new FileWriter(defaultTraceFilePath, true);
			}
			writer.write(logText);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			throw new LgpkiException(Integer.valueOf(ErrorCode.E_LGPKI_LOGGING_ERROR), "ErrorLog.outFile() Failed.");
		} finally {
			if(null != writer) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
		return;  
	}

	public static void innerError(int inerrno, String errInfo, String methodName)
									throws LgpkiException {
		String outerErrorCode = ErrorCode.getOuterErrorCode(inerrno);
		if(errInfo == null) {
			// For example, inerrno 0x2A100112 with info bad gives inerrno=0x2A100112,bad and outer
			// code 32500013, so outerError logs the line and then throws.
			errInfo = "inerrno=0x" + Integer.toHexString(inerrno).toUpperCase();
		} else {
			errInfo = "inerrno=0x" + Integer.toHexString(inerrno).toUpperCase() + "," + errInfo;
		}
		ErrorLog.outerError(outerErrorCode, errInfo, methodName);
	}
	
	
	public static void outerError(String errno, String errInfo, String methodName)
									throws LgpkiException {
		StringBuffer logString = new StringBuffer();
		String logged = null;
		logString.append("errno=");
		logString.append(errno);
		logString.append(",");
		logString.append("methodname=");
		logString.append(methodName);
		if(errInfo != null) {
			logString.append(",");
			logString.append(errInfo);
		}
		logString.append("\r\n");
		logged = logString.toString();
		switch(ErrorCode.getErrorDiv(errno)) {
			case ERROR_DIV_CODE_SUCCESS:
				ErrorLog.outFile(logged);
				break;
			// Every other division, including codes getErrorDiv cannot parse, is written to the
			// file before the exception is thrown, so the failure is on record even if the caller
			// catches it.
			default:
				ErrorLog.outFile(logged);
				throw new LgpkiException(Integer.valueOf(errno), errInfo);
		}
	}
	
	public static void log(int tracediv, String errInfo, String methodName)
						throws LgpkiException {
		// The level defaults to 0, which turns tracing off, and any nonzero value turns it on. An
		// unknown tracediv leaves the tracediv field empty.
		if(0 == ErrorLog.m_traceLevel) {
			return;
		}
		StringBuffer logString = new StringBuffer();
		logString.append("methodname=");
		logString.append(methodName);
		logString.append(",");
		logString.append("tracediv=");
		switch(tracediv) {
			case TRACE_DIV_CODE_METHOD_START:
				logString.append(TRACE_DIV_MSG_METHOD_START);
				break;
			case TRACE_DIV_CODE_METHOD_END:
				logString.append(TRACE_DIV_MSG_METHOD_END);
				break;
			case TRACE_DIV_CODE_GENERAL:
				logString.append(TRACE_DIV_MSG_GENERAL);
				break;
			default:
				break;
		}
		if(errInfo != null) {
			logString.append(",");
			logString.append(errInfo);
		}
		logString.append("\r\n");
		
		ErrorLog.outFile(logString.toString());
	}
	
	public static void setLogLevel(int level) throws LgpkiException {
		ErrorLog.m_traceLevel = level;
	}
	
}
