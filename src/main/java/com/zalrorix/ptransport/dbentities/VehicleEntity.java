/*
 * Maps one vehicle row: its id, registration, pin code, two template ids and the time the extra
 * parameters arrived. Rows come from ORMLite reflection, from the explicit constructor, or from a
 * vehicle entry of an incoming parameters message. hasReceivedExtraParam reports whether the
 * extra-parameters time has been set through its setter. The string constants name columns for
 * queries.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "vehicleEntity")
public class VehicleEntity {
    public static final String FIELD_ID = "id";
    public static final String FIELD_REG = "reg";
    public static final String FIELD_TEMPLATE_ID = "templateId";
    public static final String FIELD_PRE_LOGOFF_TEMPLATE_ID = "VehiclePreLogoffInspectionTemplateId";
    public static final String FIELD_INVENTORY_ITEMS_RECEIVED = "isInventoryItemsReceived";
    public static final String FIELD_UPDATED_FORMS_RECEIVED = "isUpdatedFormsReceived";
    public static final String FIELD_VEHICLE_EXTRA_PARAMS_DT = "VehicleExtraParamsReceivedDt";



    /**
     * Caller-supplied primary key, not generated, so the same vehicle id always addresses the same
     * row.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * The message constructor fills this from the vehicle's buddy number, and toString returns it.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_REG)
    private String reg;

    @DatabaseField(canBeNull = false)
    private String pinCode;

    @DatabaseField(canBeNull = true, columnName = FIELD_TEMPLATE_ID)
    private Short templateId;

    /**
     * Boxed and nullable, so a vehicle without a pre-logoff inspection template keeps null here
     * rather than 0.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_PRE_LOGOFF_TEMPLATE_ID)
    private Short VehiclePreLogoffInspectionTemplateId;

    /**
     * Null until setVehicleExtraParamsReceivedDt gives it a value; hasReceivedExtraParam depends
     * only on whether it is null.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHICLE_EXTRA_PARAMS_DT)
    private Date VehicleExtraParamsReceivedDt;

    public VehicleEntity() {
        //needed by ormlite to use reflection
    }

    public VehicleEntity(int id, String pinCode, String registration, Short dailyChkTemplId, Short preLogoffInspTemplId) {
        this.id = id;
        this.pinCode = pinCode;
        this.reg = registration;
        this.templateId = dailyChkTemplId;
        this.VehiclePreLogoffInspectionTemplateId = preLogoffInspTemplId;
    }

    /**
     * Copies the message values unchanged, with the daily check template going to templateId; the
     * extra-parameters time is left null.
     */
    public VehicleEntity(ParamsMsg.VehiclesMsg vehicle) {
        this.id = vehicle.getVehicleId();
        this.pinCode = vehicle.getVehiclePdaPinCode();
        this.reg = vehicle.getVehicleBuddyNumber();
        this.templateId = vehicle.getVehicleDailyCheckTemplateId();
        this.VehiclePreLogoffInspectionTemplateId = vehicle.getVehiclePreLogoffInsTempId();
    }

    @Override
    public String toString() {
        return reg;
    }

    /**
     * Returns a boxed Boolean that is never null: true for any non-null date, however old, and
     * false otherwise.
     */
    public Boolean hasReceivedExtraParam()
    {
        if (getVehicleExtraParamsReceivedDt() != null)
        {
            return true;
        }
        return false;
    }

    public Date getVehicleExtraParamsReceivedDt() {
        return VehicleExtraParamsReceivedDt;
    }
    public void setVehicleExtraParamsReceivedDt(Date vehicleExtraParamsReceivedDt) {
        VehicleExtraParamsReceivedDt = vehicleExtraParamsReceivedDt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public Short getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Short templateId) {
        this.templateId = templateId;
    }

    public Short getPreLogoffTemplateId() {
        return this.VehiclePreLogoffInspectionTemplateId;
    }

    public void setPreLogoffTemplateId(Short preLogoffTemplateId) {
        this.VehiclePreLogoffInspectionTemplateId = preLogoffTemplateId;
    }
}
