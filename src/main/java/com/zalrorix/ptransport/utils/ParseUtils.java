/*
 * Converts between strings and dates, booleans, Base64 text and locations, using the compact
 * yyyyMMddHHmmss form as the default date layout. Null or empty input usually produces an empty
 * string or null rather than an exception.
 */
package com.zalrorix.ptransport.utils;

import android.location.Location;
import android.util.Base64;

import com.zalrorix.ptransport.PdaApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtils {

    /** Year-first, time in 24-h */
    public static final SimpleDateFormat DATE_TIME_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Returns null and logs when either argument is blank, and returns null without logging when
     * parsing fails; parsing starts at the beginning of the string using the default locale and
     * time zone.
     */
    public static Date fromStringByPattern(String source, String pattern){
        if(source == null || source.trim().isEmpty() || pattern == null || pattern.trim().isEmpty()){
            PdaApp.logToLogFile("fromStringByPattern: source or pattern is null/empty. source="+source+", pattern="+pattern);
            return null;
        }

        SimpleDateFormat df = new SimpleDateFormat(pattern);
        try {
            return df.parse(source);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses the fixed yyyyMMddHHmmss layout whatever the parameter name says; only ParseException
     * is caught.
     */
    public static Date parseDateTime(String dateTimeInDDMMYYYHHMMSS) {
        try {
            return DATE_TIME_FORMAT.parse(dateTimeInDDMMYYYHHMMSS);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateTime(Date date, String pattern) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    public static String formatDateTime(Date date) {
        if (date == null) {
            return "";
        }

        return DATE_TIME_FORMAT.format(date);
    }

    /**
     * Base64.DEFAULT wraps output at 76 characters and ends it with a newline; null and empty
     * arrays both give "".
     */
    public static String formatByteArray(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        String base64 = Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
        return base64;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.equals("") || string == "";
    }

    /**
     * Only "1" or any casing of "true" count as true, so "0", "yes" or null give false.
     */
    public static boolean parseBoolean(String booleanString) {
        if (booleanString != null) {
            return booleanString.equals("1") || booleanString.toLowerCase().equals("true");
        }

        return false;
    }

    /**
     * Produces the "1"/"0" form that parseBoolean accepts.
     */
    public static String formatBoolean(boolean value) {
        if (value) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Produces "latitude,longitude,time", where the fix time in epoch milliseconds is formatted as
     * yyyyMMddHHmmss in the default time zone.
     */
    public static String formatLocation(Location location) {
        if (location != null) {
            return location.getLatitude() + "," + location.getLongitude() + "," + ParseUtils.formatDateTime(new Date(location.getTime()));
        } else {
            return "";
        }
    }

}
