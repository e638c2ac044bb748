/*
 * Static helpers for joining strings, checking for null or empty strings, validating email text,
 * and validating or parsing date strings with SimpleDateFormat. The validators parse the input,
 * format the result back and accept the input only when that round trip gives the same text; any
 * parse error becomes false. The parse helpers return null for null, empty or unparseable input
 * instead of throwing. isValidDate(String) calls the two-argument version, first with a two-digit
 * year and then with a four-digit year.
 */
package com.zalrorix.ptransport.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BasicUtils {

    String _dateFormate_YYYY = "dd/MM/yyyy";
    String _dateFormate_YY = "dd/MM/yy";

    /**
     * The date-time patterns append " HH:mm" to the date patterns, giving "dd/MM/yyyy HH:mm" and
     * "dd/MM/yy HH:mm".
     */
    String _dateTimeFormate_YYYY = _dateFormate_YYYY + " HH:mm";
    String _dateTimeFormate_YY = _dateFormate_YY + " HH:mm";

    /**
     * Adds the delimiter before every element except the first, so [a, b, c] with ", " gives "a,
     * b, c", and an empty list gives an empty string.
     */
    public static String joinListWithDelimiter(List<String> list, String delimiter) {

        String joined = "";

        for (String value: list) {
            if(joined != ""){
                joined += delimiter;
            }
            joined += value;
        }

        return  joined;

    }

    /**
     * The round trip rejects input that SimpleDateFormat's default lenient parsing accepts but
     * rewrites: "31/02/2024" rolls over to 02/03/2024, formats as "02/03/2024" and fails the
     * equals check, and a missing leading zero such as "5/03/2024" fails the same way.
     */
    public static boolean isValidDateTime(String dateTime, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.parse(dateTime);

            //Full check (format)
            String checkDate = sdf.format(sdf.parse(dateTime));
            return dateTime.equals(checkDate);

        } catch (Exception e)
        {
            return false;
        }
    }
    /**
     * Runs the same round-trip check with the fixed pattern "dd/MM/yyyy HH:mm".
     */
    public static boolean isValidDateTime(String dateTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            sdf.parse(dateTime);

            //Full check (format)
            String checkDate = sdf.format(sdf.parse(dateTime));
            return dateTime.equals(checkDate);

        } catch (Exception e)
        {
            return false;
        }
    }
    /**
     * "05/03/24" passes the first pattern. "05/03/2024" fails it because the value formats back as
     * "05/03/24", so it is accepted by the four-digit pattern instead.
     */
    public static boolean isValidDate(String date) {

        if(isValidDate(date, "dd/MM/yy")){
            return true;
        }else if(isValidDate(date, "dd/MM/yyyy")) {
            return true;
        }else{
            return false;
        }
    }
    public static boolean isValidDate(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.parse(date);

            //Full check (format)
            String checkDate = sdf.format(sdf.parse(date));
            return date.equals(checkDate);

        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Parses the pattern "dd/MM/yyyy HH:mm". There is no round-trip check, so lenient rollovers
     * such as day 31 of February are accepted and shifted.
     */
    public static Date GetDateByDateStringYYHHmm(String dt)
    {
        if(isNullOrEmpty(dt)) {
            return null;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return sdf.parse(dt);

        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Parses a date only, with a two-digit year; null, empty or unparseable text gives null.
     */
    public static Date GetDateByDateString(String dt)
    {
        if(isNullOrEmpty(dt)) {
            return null;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            return sdf.parse(dt);

        } catch (Exception e)
        {
            return null;
        }
    }

    public static boolean isNullOrEmpty(String value)
    {
        // The null test comes first, so equals is never called on null. Whitespace-only text does
        // not count as empty.
        return value == null || value.equals("") || value == "";
    }

    public static String getStringValue(Integer value)
    {
        if(value == null){
            return null;
        }
        return String.valueOf(value);

    }

    public static String getStringValue(Short value)
    {
        if(value == null){
            return null;
        }
        return String.valueOf(value);

    }

    /**
     * Null, empty or whitespace-only input returns true, so an empty field passes. Text that
     * starts or ends with a dot is rejected before the Android email pattern is applied.
     */
    public static boolean isValidEmail(String target) {
        if (!TextUtils.isEmpty(target) && !target.trim().isEmpty()) {
            if (target.startsWith(".") || target.endsWith(".")) {
                return false;
            } else {
                return Patterns.EMAIL_ADDRESS
                    .matcher(target)
                    .matches();
            }
        } else {
            return true;
        }
    }
}
