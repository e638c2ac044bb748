/*
 * Holds one vehicle shift as a plain message object: a shift id, a vehicle id, planned and actual
 * start and end times, a sales account name, a name and notes. Each value is read and written
 * through its own getter and setter, with no checks between them.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.Date;

public class VehicleShiftsMsg {

    /**
     * ShiftId is boxed and stays null until setShiftId runs. The setter takes an int, so once set
     * it cannot be put back to null through it.
     */
    private Integer ShiftId;
    /**
     * Primitive int: reads 0 before it is set and can never be null.
     */
    private int ShiftVehicleId;
    /**
     * The Date fields keep the reference passed in, so changing that Date object later changes
     * what the getter returns.
     */
    private Date ShiftStartDateTime;
    private Date ShiftEndDateTime;
    private String ShiftSalesAccName;
    private String ShiftNotes;
    private String ShiftName;
    private Date ShiftActualStartDateTime;
    private Date ShiftActualEndDateTime;

    public Integer getShiftId() {
        return ShiftId;
    }
    /**
     * The int argument is autoboxed into the Integer field.
     */
    public void setShiftId(int ShiftId) {
        this.ShiftId = ShiftId;
    }

    public int getShiftVehicleId() {
        return ShiftVehicleId;
    }
    public void setShiftVehicleId(int ShiftVehicleId) {
        this.ShiftVehicleId = ShiftVehicleId;
    }

    public Date getShiftStartDateTime() {
        return ShiftStartDateTime;
    }
    public void setShiftStartDateTime(Date ShiftStartDateTime) {
        this.ShiftStartDateTime = ShiftStartDateTime;
    }

    public Date getShiftEndDateTime() {
        return ShiftEndDateTime;
    }
    public void setShiftEndDateTime(Date ShiftEndDateTime) {
        this.ShiftEndDateTime = ShiftEndDateTime;
    }

    public String getShiftSalesAccName() {
        return ShiftSalesAccName;
    }
    public void setShiftSalesAccName(String ShiftSalesAccName) {
        this.ShiftSalesAccName = ShiftSalesAccName;
    }

    public String getShiftNotes() {
        return ShiftNotes;
    }
    public void setShiftNotes(String ShiftNotes) {
        this.ShiftNotes = ShiftNotes;
    }

    public String getShiftName() {
        return ShiftName;
    }
    public void setShiftName(String ShiftName) {
        this.ShiftName = ShiftName;
    }

    public Date getShiftActualStartDateTime() {
        return ShiftActualStartDateTime;
    }
    public void setShiftActualStartDateTime(Date ShiftActualStartDateTime) {
        this.ShiftActualStartDateTime = ShiftActualStartDateTime;
    }

    public Date getShiftActualEndDateTime() {
        return ShiftActualEndDateTime;
    }
    public void setShiftActualEndDateTime(Date ShiftActualEndDateTime) {
        this.ShiftActualEndDateTime = ShiftActualEndDateTime;
    }

}
