/*
 * Keeps one vehicle shift as an ORMLite table row: its scheduled start and end, actual start and
 * end, name, notes, sales account name and a float of additional time. Rows come from the
 * no-argument constructor when ORMLite reads them, or from an incoming VehicleShiftsMsg when a
 * shift arrives by message. The shift's state is worked out from the two actual timestamps alone:
 * not started, in progress or finished. The two-argument actual-time setters write only once and
 * log the value. The active break is looked up by shift id through the VehicleShiftBreakManager
 * singleton.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.entityManagers.VehicleShiftBreakManager;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleShiftsMsg;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Shift entity
 *
 */
@DatabaseTable(tableName = "VehicleShiftEntity")
public class VehicleShiftEntity
{
    public static final String FIELD_ID = "ShiftId";
    public static final String FIELD_VEHICLE_ID = "ShiftVehicleId";
    public static final String FIELD_START_DT = "ShiftStartDateTime";
    public static final String FIELD_END_DT = "ShiftEndDateTime";
    public static final String FIELD_ACC_START_DT = "ShiftActualStartDateTime";
    public static final String FIELD_ACC_END_DT = "ShiftActualEndDateTime";

    /**
     * The shift id is the primary key and is taken from the incoming data rather than generated by
     * the database.
     */
    @DatabaseField(id = true)
    private int ShiftId;

    @DatabaseField(canBeNull = false)
    private int ShiftVehicleId;

    @DatabaseField(canBeNull = true)
    private Date ShiftStartDateTime;

    @DatabaseField(canBeNull = true)
    private Date ShiftEndDateTime;

    @DatabaseField(canBeNull = true)
    private String ShiftSalesAccName;

    @DatabaseField(canBeNull = true)
    private String ShiftNotes;

    @DatabaseField(canBeNull = true)
    private String ShiftName;
    @DatabaseField(canBeNull = true)
    private Date ShiftActualStartDateTime;
    @DatabaseField(canBeNull = true)
    private Date ShiftActualEndDateTime;
    /**
     * Only setShiftAdditionalTime writes this value; as a primitive float it reads 0.0 until then.
     */
    @DatabaseField(canBeNull = true)
    private float ShiftAdditionalTime;

    /**
     * ORMLite needs this no-argument constructor to build instances from rows it reads.
     */
    public VehicleShiftEntity() {
    }

    /**
     * Queries through the break manager each time it is called rather than keeping a cached break,
     * so the result reflects whatever is currently stored for this shift id.
     */
    public VehicleShiftBreakEntity getActiveShiftBreak() {

        return  VehicleShiftBreakManager.getInstance().getActiveShiftBreak(this.getShiftId());
    }

    /**
     * Copies every field of the message except ShiftAdditionalTime, which stays at 0.0.
     */
    public VehicleShiftEntity(VehicleShiftsMsg vsx)
    {
        this.ShiftId = vsx.getShiftId();
        this.ShiftVehicleId = vsx.getShiftVehicleId();
        this.ShiftStartDateTime = vsx.getShiftStartDateTime();
        this.ShiftEndDateTime = vsx.getShiftEndDateTime();
        this.ShiftSalesAccName = vsx.getShiftSalesAccName();
        this.ShiftNotes = vsx.getShiftNotes();
        this.ShiftName = vsx.getShiftName();
        this.ShiftActualStartDateTime = vsx.getShiftActualStartDateTime();
        this.ShiftActualEndDateTime = vsx.getShiftActualEndDateTime();
    }

    /**
     * All three state checks look only at the actual times, so a shift with an end time but no
     * start time satisfies none of them.
     */
    public boolean isShiftNotStarted(){
        if(getShiftActualStartDateTime() == null && getShiftActualEndDateTime() == null)
            return true;
        return false;
    }

    public boolean isShiftInProgress(){
        if(getShiftActualStartDateTime() != null && getShiftActualEndDateTime() == null)
            return true;
        return false;
    }

    public boolean isShiftFinished(){
        if(getShiftActualStartDateTime() != null && getShiftActualEndDateTime() != null)
            return true;
        return false;
    }

    /**
     * The string form is just the shift name, which can be null.
     */
    public String toString() {
        return ShiftName;
    }

    public boolean isShiftForSameDay(){
        // Compares the scheduled start and end as day-month-year strings, so the time of day is
        // ignored; a shift from 23:00 on one day to 07:00 the next formats to two different
        // strings and gives false.
        if(DisplayUtils.formatDateAsDDMMYY(getShiftStartDateTime()).equals(DisplayUtils.formatDateAsDDMMYY(getShiftEndDateTime())))
            return true;
        return false;
    }

    public int getShiftId()
    {
        return ShiftId;
    }

    public void setShiftId(int shiftId)
    {
        ShiftId = shiftId;
    }

    public int getShiftVehicleId()
    {
        return ShiftVehicleId;
    }

    public void setShiftVehicleId(int shiftVehicleId)
    {
        ShiftVehicleId = shiftVehicleId;
    }

    public Date getShiftStartDateTime()
    {
        return ShiftStartDateTime;
    }

    public void setShiftStartDateTime(Date shiftStartDateTime)
    {
        ShiftStartDateTime = shiftStartDateTime;
    }

    public Date getShiftEndDateTime()
    {
        return ShiftEndDateTime;
    }

    public void setShiftEndDateTime(Date shiftEndDateTime)
    {
        ShiftEndDateTime = shiftEndDateTime;
    }

    public String getShiftSalesAccName()
    {
        return ShiftSalesAccName;
    }

    public void setShiftSalesAccName(String salesAccName)
    {
        ShiftSalesAccName = salesAccName;
    }

    public String getShiftNotes()
    {
        return ShiftNotes;
    }

    public void setShiftNotes(String shiftNotes)
    {
        ShiftNotes = shiftNotes;
    }

    public String getShiftName()
    {
        return ShiftName;
    }

    public void setShiftName(String shiftName)
    {
        ShiftName = shiftName;
    }

    public Date getShiftActualStartDateTime()
    {
        return ShiftActualStartDateTime;
    }

    public void setShiftActualStartDateTime(Date shiftActualStartDateTime)
    {
        ShiftActualStartDateTime = shiftActualStartDateTime;
    }
    // Sets and logs the start time only if none has been set yet
    public void setShiftActualStartDateTime(Date shiftActualStartDateTime, boolean prioritize)
    {
        // The first recorded start wins and later calls change nothing; the one-argument setter
        // above overwrites without this check and without logging.
        if(ShiftActualStartDateTime == null) {
            ShiftActualStartDateTime = shiftActualStartDateTime;
            PdaApp.logToLogFile("Shift(id:" + getShiftId() + ") start time set: " + DisplayUtils.formatDateAsDDMMYYHHMM(shiftActualStartDateTime));
        }
    }

    public Date getShiftActualEndDateTime()
    {
        return ShiftActualEndDateTime;
    }

    public void setShiftActualEndDateTime(Date shiftActualEndDateTime)
    {
        ShiftActualEndDateTime = shiftActualEndDateTime;
    }
    // Sets and logs the end time only if none has been set yet
    public void setShiftActualEndDateTime(Date shiftActualEndDateTime, boolean prioritize)
    {
        // As with the start time, once an end is stored, later calls are ignored, which keeps the
        // first logged end time.
        if(ShiftActualEndDateTime == null) {
            ShiftActualEndDateTime = shiftActualEndDateTime;
            PdaApp.logToLogFile("Shift(id:" + getShiftId() + ") end time set: " + DisplayUtils.formatDateAsDDMMYYHHMM(shiftActualEndDateTime));
        }
    }

    public float getShiftAdditionalTime()
    {
        return ShiftAdditionalTime;
    }

    public void setShiftAdditionalTime(float shiftAdditionalTime)
    {
        ShiftAdditionalTime = shiftAdditionalTime;
    }
}
