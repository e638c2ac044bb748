/*
 * Holds one location fix as an ORMLite row keyed by its timestamp, with a sent flag. FromLocation
 * copies a Location's time and position, and also its speed and bearing when the Location has
 * them.
 */
package com.zalrorix.ptransport.dbentities;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "gpsLocationEntity")
public class GpsLocationEntity {
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_SENT = "sent";

    /**
     * The fix time in epoch milliseconds is the key, so two fixes with the same time share one
     * row.
     */
    @DatabaseField(id = true, columnName = FIELD_TIMESTAMP)
    private long timestamp;

    @DatabaseField(canBeNull = true)
    private Double lattitude;

    @DatabaseField(canBeNull = true)
    private Double longitude;

    @DatabaseField(canBeNull = true)
    private Float speed;

    @DatabaseField(canBeNull = true)
    private Float bearing;

    /**
     * False for every entity built here; nothing in this class sets it.
     */
    @DatabaseField(columnName = FIELD_SENT)
    private boolean sent;

    public GpsLocationEntity() {
        //needed by ormlite to use reflection
    }

    public static GpsLocationEntity FromLocation(Location location) {
        GpsLocationEntity entity = new GpsLocationEntity();
        entity.timestamp = location.getTime();
        entity.lattitude = location.getLatitude();
        entity.longitude = location.getLongitude();
        // A missing speed or bearing is stored as null rather than 0, so an absent reading stays
        // distinct from a stationary one.
        entity.speed = location.hasSpeed() ? Float.valueOf(location.getSpeed()) : null;
        entity.bearing = location.hasBearing() ? Float.valueOf(location.getBearing()) : null;
        return entity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Double getLattitude() {
        return lattitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getSpeed() {
        return speed;
    }

    public Float getBearing() {
        return bearing;
    }
}
