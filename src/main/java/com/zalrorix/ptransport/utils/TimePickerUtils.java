/*
 * Builds a Date from a TimePicker's hour and minute, set either on today's date or on a date given
 * as a yyyyMMdd string.
 */
package com.zalrorix.ptransport.utils;

import android.widget.TimePicker;

import com.zalrorix.ptransport.PdaApp;

import java.util.Calendar;
import java.util.Date;

public class TimePickerUtils {

    public static Date getDateTimeFromTimePicker(TimePicker timePicker){
        // Only hour and minute are replaced, so seconds and milliseconds keep the current clock's
        // values; 14:30 picked at 09:12:45 gives today at 14:30:45.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());

        return calendar.getTime();
    }

    // Uses the date from DateString (yyyyMMdd) when it parses, otherwise today
    public static Date getDateTimeFromTimePicker(TimePicker timePicker, String DateString){
        // A null picker returns null; a string that ParseUtils cannot parse leaves the calendar on
        // today.
        if (timePicker == null){
            PdaApp.logToLogFile("getDateTimeFromTimePicker: TimePicker is null");
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        Date dateFromDateString = ParseUtils.fromStringByPattern(DateString, "yyyyMMdd");

        if (dateFromDateString != null){
            calendar.setTime(dateFromDateString);
        }

        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());

        return calendar.getTime();
    }
}
