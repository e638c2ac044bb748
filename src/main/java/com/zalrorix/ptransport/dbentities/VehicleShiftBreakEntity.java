/*
 * Stores one break within a shift: a database-generated id, the owning shift id, and optional
 * start and end times. A break is in progress when only its start is set and finished when both
 * are set; any other combination, such as an end without a start, counts as neither.
 */
package com.zalrorix.ptransport.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "VehicleShiftBreakEntity")
public class VehicleShiftBreakEntity {
    public static final String FIELD_ID = "BreakId";
    public static final String FIELD_SHIFT_ID = "BreakShiftId";
    /**
     * ORMLite assigns this id when the row is created, so a new break holds 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int BreakId;
    /**
     * Required column; a break created through the no-argument constructor keeps 0 until
     * setBreakShiftId is called.
     */
    @DatabaseField(canBeNull = false)
    private int BreakShiftId;
    @DatabaseField(canBeNull = true)
    private Date BreakShiftEndDateTime;
    @DatabaseField(canBeNull = true)
    private Date BreakShiftStartDateTime;

    /**
     * Passing a null end time creates a break that isBreakInProgress reports as running.
     */
    public VehicleShiftBreakEntity(int shiftId, Date startDateTime, Date endDateTime) {
        this.BreakShiftId = shiftId;
        this.BreakShiftStartDateTime = startDateTime;
        this.BreakShiftEndDateTime = endDateTime;
    }

    public VehicleShiftBreakEntity() {
    }

    public boolean isBreakFinished() {
        return (getBreakShiftStartDateTime() == null || getBreakShiftEndDateTime() == null) ? false : true;
    }

    public boolean isBreakInProgress() {
        return getBreakShiftStartDateTime() != null && getBreakShiftEndDateTime() == null;
    }

    public int getBreakId() {
        return this.BreakId;
    }

    public void setBreakId(int breakId) {
        this.BreakId = breakId;
    }

    public int getBreakShiftId() {
        return this.BreakShiftId;
    }

    public void setBreakShiftId(int shiftId) {
        this.BreakShiftId = shiftId;
    }

    public Date getBreakShiftStartDateTime() {
        return this.BreakShiftStartDateTime;
    }

    public void setBreakShiftStartDateTime(Date breakShiftStartDateTime) {
        this.BreakShiftStartDateTime = breakShiftStartDateTime;
    }

    public Date getBreakShiftEndDateTime() {
        return this.BreakShiftEndDateTime;
    }

    public void setBreakShiftEndDateTime(Date breakShiftEndDateTime) {
        this.BreakShiftEndDateTime = breakShiftEndDateTime;
    }
}
