/*
 * Formats the current local time as strings. getCurrentDate builds the "D:" date-with-offset form,
 * and getCurrentFieldTime builds an "@"-separated date, time and millisecond form. Both take every
 * field from one Calendar instance and zero-pad each field to two digits by checking the length of
 * its decimal text.
 */
package jp.co.obtezo.mistyguard.pdf.util;

import java.util.Calendar;

/**
 * PDF用時間ユーティリティ
 *
 */
public class PDFDateUtil {

	/**
	 * コンストラクタ
	 */
	public PDFDateUtil() {
		super();
	}

	/**
	 * テストコード
	 * @param args
	 */
	public static void main(String[] args) {
		System.out.println(getCurrentDate());
		System.out.println(getCurrentFieldTime());
	}

	/**
	 * 現在日時を取得する
	 * D:の後に下記、年(4桁)月(2桁)日(2桁)時(2桁)分(2桁)秒(2桁)+時差時間(2桁)と続き、
	 * 最後の時差分は'を使用します。
	 * 例.
	 * D:20020423155617+09'00'
	 *
	 * @return 現在日時
	 */
	public static String getCurrentDate(){
		// One Calendar instance is read for every field, so all parts describe the same instant.
		Calendar cal = Calendar.getInstance();

		String year = cal.get(Calendar.YEAR) + "";
		// Calendar.MONTH starts at 0, hence the +1 before padding.
		String month = (cal.get(Calendar.MONTH) + 1 + "").length() == 1 ? "0"
				+ (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1) + "";
		String date = (cal.get(Calendar.DATE) + "").length() == 1 ? "0"
				+ cal.get(Calendar.DATE) : cal.get(Calendar.DATE) + "";

		String hour = (cal.get(Calendar.HOUR_OF_DAY) + "").length() == 1 ? "0"
				+ cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR_OF_DAY)
				+ "";
		String minute = (cal.get(Calendar.MINUTE) + "").length() == 1 ? "0"
				+ cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE) + "";
		String second = (cal.get(Calendar.SECOND) + "").length() == 1 ? "0"
				+ cal.get(Calendar.SECOND) : cal.get(Calendar.SECOND) + "";
		// ZONE_OFFSET is in milliseconds and excludes daylight saving: +5:30 is 19800000, which
		// gives hours 19800000/3600000 = 5 and minutes 19800000/60000 % 60 = 30, so "05" and "30".
		String zhour = (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60 + "").length() == 1 ? "0"
				+ (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60) : (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60) + "";
		String zminute = (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60 + "").length() == 1 ? "0"
				+ (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60) : (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60) + "";
		String millisec = cal.get(Calendar.MILLISECOND) + "";
		// With a four-digit year and a zero or positive offset, this is the 23-character form that
		// DataCheckUtil.checkpModDate accepts.
		return "D:" + year + month + date + hour + minute + second + "+"
				+ zhour + "'" + zminute + "'";
	}

	/**
	 * 現在日時を取得する
	 * @の後に下記、年(4桁)月(2桁)日(2桁)@時(2桁)分(2桁)秒(2桁)@ミリ秒と続きます。
	 * 例.
	 * @20080714@144805@701
	 * @return 現在日時
	 */
	public static String getCurrentFieldTime(){
		Calendar cal = Calendar.getInstance();

		String year = cal.get(Calendar.YEAR) + "";
		String month = (cal.get(Calendar.MONTH) + 1 + "").length() == 1 ? "0"
				+ (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1) + "";
		String date = (cal.get(Calendar.DATE) + "").length() == 1 ? "0"
				+ cal.get(Calendar.DATE) : cal.get(Calendar.DATE) + "";

		String hour = (cal.get(Calendar.HOUR_OF_DAY) + "").length() == 1 ? "0"
				+ cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR_OF_DAY)
				+ "";
		String minute = (cal.get(Calendar.MINUTE) + "").length() == 1 ? "0"
				+ cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE) + "";
		String second = (cal.get(Calendar.SECOND) + "").length() == 1 ? "0"
				+ cal.get(Calendar.SECOND) : cal.get(Calendar.SECOND) + "";
		String zhour = (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60 + "").length() == 1 ? "0"
				+ (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60) : (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60) + "";
		String zminute = (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60 + "").length() == 1 ? "0"
				+ (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60) : (cal.get(Calendar.ZONE_OFFSET) / 1000 / 60 % 60) + "";
		// Milliseconds are not padded, so 7 ms appears as "7" and the last field runs from one to
		// three digits.
		String millisec = cal.get(Calendar.MILLISECOND) + "";
		return "@" + year + month + date + "@" + hour + minute
				+ second + "@" + millisec;
	}
}
