/*
 * Represents one vehicle inspection row: its template and vehicle, the driver, creation and
 * completion times, signature and damage images, mileage, failure flags and a duration. A new
 * inspection is built by the seven-argument constructor, which stamps the creation time and clears
 * the images and outcome flags; setters then record the results, and ORMLite reloads rows through
 * the empty constructor. isTemplateMandatoryForVehicle asks VehicleManager for the vehicle's daily
 * check template and compares it with this inspection's template. Each constant matches the
 * explicit columnName of its field.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.DamageImageType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "vehicleInspectionEntity")
public class VehicleInspectionEntity {
    public static final String FIELD_VEHINS_ID = "VehInsId";
    public static final String FIELD_VEHINS_TEMPLATE_ID = "VehInsTemplateId";
    public static final String FIELD_VEHINS_DRIVERID = "VehInsDriverId";
    public static final String FIELD_VEHINS_VEHICLEID = "VehInsVehicleId";
    public static final String FIELD_VEHINS_TEMPLATENAME = "VehInsTemplateName";
    public static final String FIELD_VEHINS_CREATEDDATETIME = "VehInsCreatedDateTime";
    public static final String FIELD_VEHINS_COMPLETEDDATETIME = "VehInsCompletedDateTime";
    public static final String FIELD_VEHINS_DAMAGEIMAGETYPE = "VehInsDamageImageType";
    public static final String FIELD_VEHINS_SIGNATUREIMAGE = "VehInsSignatureImage";
    public static final String FIELD_VEHINS_DAMAGEIMAGE = "VehInsDamageImage";
    public static final String FIELD_VEHINS_NODAMAGE = "VehInsNoDamage";
    public static final String FIELD_VEHINS_MILEAGE = "VehInsMileage";
    public static final String FIELD_VEHINS_HASFAILED = "VehInsHasFailed";
    public static final String FIELD_VEHINS_ADVISEISFAILURE = "VehInsAdviseIsFailure";
    public static final String FIELD_VEHINS_DURATION = "VehInsDuration";

    //region fields
    @DatabaseField(columnName = FIELD_VEHINS_ID, generatedId = true)
    private int VehInsId;

    /**
     * A primitive short, so an inspection with no template holds 0; isTemplateMandatoryForVehicle
     * compares this value numerically.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_TEMPLATE_ID)
    private short VehInsTemplateId;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_DRIVERID)
    private Integer VehInsDriverId;

    /**
     * A required column, like the creation time; the seven-argument constructor sets both, and a
     * null vehicle id passed to it would break the non-null constraint on insert.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINS_VEHICLEID)
    private Integer VehInsVehicleId;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_TEMPLATENAME)
    private String VehInsTemplateName;

    /**
     * Set to the current time by the seven-argument constructor, while the completion time stays
     * null until setVehInsCompletedDateTime is called.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINS_CREATEDDATETIME)
    private Date VehInsCreatedDateTime;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_COMPLETEDDATETIME)
    private Date VehInsCompletedDateTime;

    /**
     * setVehInsDamageImageType replaces a null with DamageImageType.Car, but the constructor
     * stores its argument as given.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_DAMAGEIMAGETYPE)
    private DamageImageType VehInsDamageImageType;

    /**
     * A byte[] field needs DataType.BYTE_ARRAY so that ORMLite stores the raw bytes; both images
     * start null from the constructor.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY, columnName = FIELD_VEHINS_SIGNATUREIMAGE)
    private byte[] VehInsSignatureImage;

    @DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY, columnName = FIELD_VEHINS_DAMAGEIMAGE)
    private byte[] VehInsDamageImage;

    /**
     * Being primitive, it always holds true or false, and the constructor starts it at false.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_NODAMAGE)
    private boolean VehInsNoDamage;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_MILEAGE)
    private Integer VehInsMileage;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_HASFAILED)
    private Boolean VehInsHasFailed;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_ADVISEISFAILURE)
    private Boolean VehInsAdviseIsFailure;

    /**
     * Read by getVehInsDuration and written by the Short overload of setVehInsAdviseIsFailure; the
     * seven-argument constructor boxes its short argument into it.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINS_DURATION)
    private Short VehInsDuration;


    //EndRegion fields

    public VehicleInspectionEntity() {
        //needed by ormlite to use reflection
    }

    /**
     * Sets only the generated id and leaves every other field at its default; for rows created
     * through ORMLite the id comes from the database.
     */
    public VehicleInspectionEntity(int vehInspectionId){
        this.VehInsId = vehInspectionId;
    }

    /**
     * Starts a fresh inspection: the creation time is the current clock, both images are null, and
     * the no-damage and failed flags are false, while the completion time and mileage stay null.
     */
    public VehicleInspectionEntity(short vehInspTemplateId, String vehInspTemplName, Integer vehInspDriverId,
                                   Integer vehInspVehicleId, DamageImageType damageImageType,
                                   boolean adviseIsFailure, short duration) {
        this.VehInsTemplateId = vehInspTemplateId;
        this.VehInsDriverId = vehInspDriverId;
        this.VehInsVehicleId = vehInspVehicleId;
        this.VehInsTemplateName = vehInspTemplName;
        this.VehInsCreatedDateTime = new Date(System.currentTimeMillis());
        this.VehInsDamageImageType = damageImageType;
        this.VehInsSignatureImage = null;
        this.VehInsDamageImage = null;
        this.VehInsNoDamage = false;
        this.VehInsAdviseIsFailure = adviseIsFailure;
        this.VehInsHasFailed = false;
        this.VehInsDuration = duration;
    }

    // true when this inspection uses the vehicle's own assigned template
    public boolean isTemplateMandatoryForVehicle() {
        try {
            // Looks up the template assigned to this inspection's vehicle; a lookup failure, or a
            // null template id that makes shortValue throw, is caught below.
            Short vehicleDailyCheckTemplate = VehicleManager.getInstance().getTemplateIdByVehicleId(VehInsVehicleId);
            // Compares primitive values, so the same number matches whatever the boxing.
            if (VehInsTemplateId == vehicleDailyCheckTemplate.shortValue() ) {
                return true;
            }
        }
        catch(Exception ex) {
            // Logs the message and falls through to false, so any failure reads as not mandatory.
            PdaApp.logToLogFile("Exception - isTemplateMandatoryForVehicle(): " + ex.getMessage());
        }
        return false;
    }

    public int getVehInsId() {
        return VehInsId;
    }

    public short getVehInsTemplateId() {
        return VehInsTemplateId;
    }

    public void setVehInsTemplateId(short vehInsTemplId) {
        VehInsTemplateId = vehInsTemplId;
    }

    public Integer getVehInsDriverId() {
        return VehInsDriverId;
    }

    public void setVehInsDriverId(Integer vehInsDriverId) {
        VehInsDriverId = vehInsDriverId;
    }

    public int getVehInsVehicleId() {
        return VehInsVehicleId;
    }

    public void setVehInsVehicleId(int vehInsVehicleId) {
        VehInsVehicleId = vehInsVehicleId;
    }

    public String getVehInsTemplateName() {
        return VehInsTemplateName;
    }

    public void setVehInsTemplateName(String vehInsTemplName) {
        VehInsTemplateName = vehInsTemplName;
    }

    public Date getVehInsCreatedDateTime() {
        return VehInsCreatedDateTime;
    }

    public void setVehInsCreatedDateTime(Date vehInsCreatedDateTime) {
        VehInsCreatedDateTime = vehInsCreatedDateTime;
    }

    public Date getVehInsCompletedDateTime() {
        return VehInsCompletedDateTime;
    }

    public void setVehInsCompletedDateTime(Date vehInsCompletedDateTime) {
        VehInsCompletedDateTime = vehInsCompletedDateTime;
    }

    public DamageImageType getVehInsDamageImageType() {
        return VehInsDamageImageType;
    }

    /**
     * A null argument selects DamageImageType.Car, so after this setter runs the field is never
     * null.
     */
    public void setVehInsDamageImageType(DamageImageType vehInsDamageType) {
        if (vehInsDamageType == null){
            VehInsDamageImageType = DamageImageType.Car;
        }
        else {
            VehInsDamageImageType = vehInsDamageType;
        }
    }

    public byte[] getVehInsSignatureImage() {
        return VehInsSignatureImage;
    }

    public void setVehInsSignatureImage(byte[] vehInsSignImage) {
        VehInsSignatureImage = vehInsSignImage;
    }

    public byte[] getVehInsDamageImage() {
        return VehInsDamageImage;
    }

    public void setVehInsDamageImage(byte[] vehInsDamageImage) {
        VehInsDamageImage = vehInsDamageImage;
    }

    public boolean getVehInsNoDamage() {
        return VehInsNoDamage;
    }

    public void setVehInsNoDamage(boolean vehInsNoDamage) {
        VehInsNoDamage = vehInsNoDamage;
    }

    public Integer getVehInsMileage() {
        return VehInsMileage;
    }

    public void setVehInsMileage(Integer vehInsMileage) {
        VehInsMileage = vehInsMileage;
    }

    public boolean getVehInsHasFailed() {
        return VehInsHasFailed;
    }

    public void setVehInsHasFailed(boolean vehInsFailed) {
        VehInsHasFailed = vehInsFailed;
    }

    public boolean getVehInsAdviseIsFailure() {
        return VehInsAdviseIsFailure;
    }

    public void setVehInsAdviseIsFailure(boolean vehInspAdviseIsFailure) {
        VehInsAdviseIsFailure = vehInspAdviseIsFailure;
    }

    public Short getVehInsDuration() {
        return VehInsDuration;
    }

    // sets the duration despite its name
    public void setVehInsAdviseIsFailure(Short vehInsDuration) {
        VehInsDuration = vehInsDuration;
    }
}
