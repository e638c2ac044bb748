/*
 * Computes an average speed in km per hour from a whole-kilometre distance and two timestamps.
 */
package com.zalrorix.ptransport.utils;

import java.util.Date;

public class PtsUtils {

    public static float getAverageSpeed(Integer distanceKm, Date startDate, Date endDate){
        float averageSpeedKm = 0;

        if (startDate != null && endDate != null && distanceKm != null){
            // dateDiff returns: milliseconds - (1 hour == 3600000 milliseconds)
            float timeInHours = (endDate.getTime() - startDate.getTime()) / (3600f * 1000f);
            // Example: 90 km with the end 5,400,000 ms after the start gives 1.5 hours and 60
            // km/h; any null argument leaves the result at 0.
            averageSpeedKm = distanceKm / timeInHours;
        }

        return averageSpeedKm;
    }
}
