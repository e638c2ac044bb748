/*
 * Holds the reply to a device login: whether the device is valid, whether it needs an update, the
 * server's software version, the employee GUID and the due date for the vehicle inventory check.
 * Each field is a boxed Boolean or a String, so each is null until set. Callers must check the
 * Boolean getters for null before unboxing them.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class LoginMsg {
    //Fields to match json field
    public final String FIELD_PDAIsValid = "PDAIsValid";
    public final String FIELD_PDARequiresUpdate = "PDARequiresUpdate";
    public final String FIELD_RMSSoftwareVersion = "RMSSoftwareVersion";
    public final String FIELD_EmpGUID = "EmpGUID";
    public final String FIELD_VehicleInventoryCheckDueDt = "VehicleInventoryCheckDueDt";

    private Boolean PDAIsValid;
    private Boolean PDARequiresUpdate;
    private String RMSSoftwareVersion;
    /**
     * Kept as a String and not parsed into a UUID, so any text is accepted here.
     */
    private String EmpGUID;
    /**
     * Stored as unparsed text; this class does not fix or check the date format.
     */
    private String VehicleInventoryCheckDueDt;

    public Boolean getPDAIsValid() {
        return PDAIsValid;
    }

    public void setPDAIsValid(Boolean PDAIsValid) {
        this.PDAIsValid = PDAIsValid;
    }

    public Boolean getPDARequiresUpdate() {
        return PDARequiresUpdate;
    }

    public void setPDARequiresUpdate(Boolean PDARequiresUpdate) {
        this.PDARequiresUpdate = PDARequiresUpdate;
    }

    public String getRMSSoftwareVersion() {
        return RMSSoftwareVersion;
    }

    public void setRMSSoftwareVersion(String RMSSoftwareVersion) {
        this.RMSSoftwareVersion = RMSSoftwareVersion;
    }

    public String getEmpGUID() {
        return EmpGUID;
    }

    public void setEmpGUID(String empGUID) {
        EmpGUID = empGUID;
    }

    public String getVehicleInventoryCheckDueDt() { return VehicleInventoryCheckDueDt; }

    public void setVehicleInventoryCheckDueDt(String VehicleInventoryCheckDueDt) {
        this.VehicleInventoryCheckDueDt = VehicleInventoryCheckDueDt;
    }

}
