/*
 * Holds one drug box record from an incoming JSON message: its id, its name and the id of the
 * vehicle it is assigned to, with the short JSON keys kept as constants beside the fields.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class DrugBoxMsg {
    //Fields to match json field
    public final String FIELD_DrugBoxId = "dbi";
    public final String FIELD_DrugBoxName = "dbn";
    public final String FIELD_AssignedVehicle = "dbv";

    private Integer DrugBoxId;
    private String DrugBoxName;
    /**
     * A boxed Integer, so it stays null when no vehicle is set, and callers must check for null
     * before unboxing.
     */
    private Integer AssignedVehicleId;

    public Integer getDrugBoxId() {
        return DrugBoxId;
    }

    public void setDrugBoxId(Integer drugBoxId) {
        DrugBoxId = drugBoxId;
    }

    public String getDrugBoxName() {
        return DrugBoxName;
    }

    public void setDrugBoxName(String drugBoxName) {
        DrugBoxName = drugBoxName;
    }

    public void setAssignedVehicleId(Integer assignedVehicleId) {
        AssignedVehicleId = assignedVehicleId;
    }

    public Integer getAssignedVehicleId() {
        return AssignedVehicleId;
    }
}
