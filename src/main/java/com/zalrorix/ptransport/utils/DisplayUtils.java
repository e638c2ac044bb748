/*
 * Turns dates, epoch-millisecond timestamps and UUIDs into display strings, builds line-break
 * strings and counts whole years between two dates. Each formatter creates a new SimpleDateFormat
 * on every call, using the default locale and time zone. A null date gives "N/A" from the
 * time-bearing formats and from yyyyMMdd, an empty string from the other date-only formats, and
 * null from formatDateByPattern. getDiffYears compares the calendar fields that getCalendar
 * provides.
 */
package com.zalrorix.ptransport.utils;

import android.util.Log;

import com.zalrorix.ptransport.PdaApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DisplayUtils {

	public static String formatDateAsHHMM(Date date) {
		return date != null ? new SimpleDateFormat("HH:mm").format(date) : "N/A";
	}
	public static String formatDateAsDDMMYYYYHHMM(Date date) {
		return date != null ? new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date) : "N/A";
	}
	public static String formatDateAsDDMMYYHHMM(Date date) {
		return date != null ? new SimpleDateFormat("dd/MM/yy HH:mm").format(date) : "N/A";
	}
	public static String formatDateAsDDMMYYHHMMss(Date date) {
		return date != null ? new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(date) : "N/A";
	}
	public static String formatDateAsDDMMYYHHMMSS(Date date) {
		// The milliseconds follow a colon, e.g. "05/03/24 14:07:09:042".
		return date != null ? new SimpleDateFormat("dd/MM/yy HH:mm:ss:SSS").format(date) : "N/A";
	}

	/**
	 * Takes milliseconds since the epoch, so this overload has no null case.
	 */
	public static String formatDateAsDDMMYYHHMMSS(long date) {

		DateFormat dformat = new SimpleDateFormat("dd/MM/yy HH:mm:ss:SSS");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		return dformat.format(cal.getTime());
	}

	public static String formatDateAsYYYYMMDD(Date date) {
		return date != null ? new SimpleDateFormat("yyyyMMdd").format(date) : "N/A";
	}
	public static String formatDateAsDDMMYY(Date date) {
		return date != null ? new SimpleDateFormat("dd/MM/yy").format(date) : "";
	}
	public static String formatDateAsDDMMYYYY(Date date) {
		return date != null ? new SimpleDateFormat("dd/MM/yyyy").format(date) : "";
	}
	public static String formatDateAsYYYY_MM_DD(Date date) {
		return date != null ? new SimpleDateFormat("yyyy-MM-dd").format(date) : "";
	}
	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw; the exception is logged and
	 * null is returned. A null date or pattern returns null without logging.
	 */
	public static String formatDateByPattern(Date date,String pattern) {
		if (date != null && pattern != null) {
			String strDate = null;
			try {
				strDate= new SimpleDateFormat(pattern).format(date);
				return strDate;
			} catch (Exception e) {
				PdaApp.logToLogFile("Exception[formatDateByPattern] --> " + e.getMessage());
			}
		}
		return null;

	}
	public static String newLine(){
		return System.getProperty("line.separator");
	}
	/**
	 * Concatenates the platform line separator once per count; zero or a negative count gives "".
	 */
	public static String newLine(int numberOfNewLines){
		String result = "";
		for(int i=0;i<numberOfNewLines;i++){
			result +=  System.getProperty("line.separator");
		}
		return result;
	}

	/**
	 * Counts whole years: from 15/06/2000 to 14/06/2024 the raw difference is 24, but the months
	 * are equal and day 15 > 14, so the result is 23.
	 */
	public static int getDiffYears(Date first, Date last) {
		Calendar a = getCalendar(first);
		Calendar b = getCalendar(last);
		int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
				(a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
			diff--;
		}
		return diff;
	}

	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	public static String getFirstSetOfUUID(UUID uuid){
		if(uuid != null){
			return getFirstSetOfUUID(uuid.toString());
		}
		return "";
	}

	/**
	 * Removes dashes and keeps the first 8 characters, e.g. "123e4567-e89b-..." gives "123e4567".
	 * Strings of 8 characters or fewer return "".
	 */
	public static String getFirstSetOfUUID(String uuidStr){
		try{
			if(uuidStr != null && uuidStr.length() > 8){
				return  uuidStr.replace("-", "").substring(0, 8);
			}
		}catch (Exception ex){
			PdaApp.logToLogFile(Log.getStackTraceString(ex));
		}
		return "";
	}


}
