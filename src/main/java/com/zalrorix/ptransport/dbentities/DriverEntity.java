/*
 * Stores a driver as an ORMLite row keyed by the id it is given, built either field by field or
 * from a DriversMsg, and renders as its name wherever it is shown as text.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "driverEntity")
public class DriverEntity {
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";

    /**
     * The key comes from the caller or the message and is not generated by the database, so each
     * driver id can occupy only one row.
     */
    @DatabaseField(id = true, columnName = FIELD_ID)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME)
    private String name;

    @DatabaseField(canBeNull = true)
    private String pinCode;

    public DriverEntity() {
        //needed by ormlite to use reflection
    }

    public DriverEntity(int id, String name, String pinCode) {
        this.id = id;
        this.name = name;
        this.pinCode = pinCode;
    }

    public DriverEntity(ParamsMsg.DriversMsg driver) {
        this.id = driver.getDriverId();
        // The display name is filled from the buddy number.
        this.name = driver.getDriverBuddyNumber();
        this.pinCode = driver.getDriverPdaPinCode();
    }

    @Override
    public String toString() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
