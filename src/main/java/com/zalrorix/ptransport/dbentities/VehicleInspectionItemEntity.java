/*
 * Persists one line of a vehicle inspection as an ORMLite row: the item text, its position in an
 * inspection, the outcome status, comments, a photo count and six flags saying whether comments or
 * photos go with a pass, advise or fail outcome. The public constructor starts an item unanswered,
 * with status NotSet, empty comments and zero images, and the setters then record the result.
 * Status is kept as an integer id and converted to and from VehicleInspectionItemStatus in its
 * accessors. The inspection id and index together form the file names of the item's damage images.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.enums.VehicleInspectionItemStatus;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VehicleInspectionItem")
public class VehicleInspectionItemEntity {
    /**
     * The annotations below reuse these constants, so changing a string renames the column ORMLite
     * maps for that field.
     */
    public static final String FIELD_VEHINSITEM_ID = "VehInsItemId";
    public static final String FIELD_VEHINSITEM_INSPECTIONID = "VehInsItemInspectionId";
    public static final String FIELD_VEHINSITEM_INDEX = "VehInsItemInsIndex";
    public static final String FIELD_VEHINSITEM_TEXT = "VehInsItemText";
    public static final String FIELD_VEHINSITEM_COMMENTS = "VehInsItemComments";
    public static final String FIELD_VEHINSITEM_STATUS = "VehInsItemStatus";
    public static final String FIELD_VEHINSITEM_ISCOMMONPASS="VehInsItemIsCommOnPass";
    public static final String FIELD_VEHINSITEM_ISCOMMONFAIL="VehInsItemIsCommOnFail";
    public static final String FIELD_VEHINSITEM_ISCOMMONADVISE="VehInsItemIsCommOnAdvise";
    public static final String FIELD_VEHINSITEM_ISPHOTOONPASS="VehInsItemIsPhotoOnPass";
    public static final String FIELD_VEHINSITEM_ISPHOTOONFAIL="VehInsItemIsPhotoOnFail";
    public static final String FIELD_VEHINSITEM_ISPHOTOONADVISE="VehInsItemIsPhotoOnAdvise";

    public static final String FIELD_VEHINSITEM_IMAGECOUNT = "VehInsItemImageCount";

    /**
     * ORMLite assigns this id when the row is created, so it stays 0 on an instance that has not
     * been inserted yet, and there is no setter for it.
     */
    @DatabaseField(columnName = FIELD_VEHINSITEM_ID, generatedId = true)
    private int VehInsItemId;

    /**
     * Set only by the public constructor; there is no setter, so an item keeps the inspection id
     * it was built with.
     */
    @DatabaseField(columnName = FIELD_VEHINSITEM_INSPECTIONID, canBeNull = false)
    private int   VehInsItemInspectionId;

    @DatabaseField(columnName = FIELD_VEHINSITEM_INDEX, canBeNull = false)
    private int   VehInsItemInsIndex;

    @DatabaseField(columnName = FIELD_VEHINSITEM_TEXT, canBeNull = true)
    private String  VehInsItemText;

    /**
     * Holds the status id rather than the enum; getVehInsItemStatus and setVehInsItemStatus do the
     * conversion in each direction.
     */
    @DatabaseField(columnName = FIELD_VEHINSITEM_STATUS, canBeNull = true)
    private int  VehInsItemStatus;

    @DatabaseField(columnName = FIELD_VEHINSITEM_COMMENTS, canBeNull = true)
    private String  VehInsItemComments;

    @DatabaseField(columnName = FIELD_VEHINSITEM_IMAGECOUNT, canBeNull = true)
    private int VehInsItemImageCount;

    @DatabaseField(columnName = FIELD_VEHINSITEM_ISCOMMONADVISE, canBeNull = false)
    private boolean VehInsItemIsCommOnAdvise;

    @DatabaseField(columnName = FIELD_VEHINSITEM_ISCOMMONFAIL, canBeNull = false)
    private boolean VehInsItemIsCommOnFail;

    @DatabaseField(columnName = FIELD_VEHINSITEM_ISPHOTOONADVISE, canBeNull = false)
    private boolean VehInsItemIsPhotoOnAdvise;

    @DatabaseField(columnName = FIELD_VEHINSITEM_ISPHOTOONFAIL, canBeNull = false)
    private boolean VehInsItemIsPhotoOnFail;

    @DatabaseField(columnName = FIELD_VEHINSITEM_ISCOMMONPASS, canBeNull = false)
    private boolean VehInsItemIsCommOnPass;

    @DatabaseField(columnName = FIELD_VEHINSITEM_ISPHOTOONPASS, canBeNull = false)
    private boolean VehInsItemIsPhotoOnPass;


    /**
     * Flag arguments come in the order advise, fail, photo on advise, photo on fail, pass, photo
     * on pass. This differs from the order in VehicleInspectionTemplateItemsEntity's constructor,
     * so callers copying template flags must match them by name.
     */
    public VehicleInspectionItemEntity(int daily_check_id, int index, String VehicleInspectionItemText,
                                       boolean isCommOnAdvise, boolean isCommOnFail, boolean isPhotoOnAdvise, boolean isPhotoOnFail,
                                       boolean isCommOnPass, boolean isPhotoOnPass){
        VehInsItemInspectionId=daily_check_id;
        VehInsItemInsIndex=index;
        VehInsItemText=VehicleInspectionItemText;
        VehInsItemStatus=VehicleInspectionItemStatus.NotSet.getVehicleInspectionItemStatusId();
        VehInsItemComments="";
        VehInsItemImageCount=0;
        VehInsItemIsCommOnAdvise = isCommOnAdvise;
        VehInsItemIsCommOnFail =isCommOnFail;
        VehInsItemIsPhotoOnAdvise=isPhotoOnAdvise;
        VehInsItemIsPhotoOnFail=isPhotoOnFail;
        VehInsItemIsCommOnPass=isCommOnPass;
        VehInsItemIsPhotoOnPass =isPhotoOnPass;
    }

    public VehicleInspectionItemEntity() {
        // No-arg constructor for ORMLite
    }

    public int getVehInsItemId() {
        return VehInsItemId;
    }

    public int getVehInsItemInsIndex() {
        return VehInsItemInsIndex;
    }

    public void setVehInsItemInsIndex(int index) {
        VehInsItemInsIndex=index;
    }

    public String getVehInsItemText() {
        return VehInsItemText;
    }

    public void setVehInsItemText(String VehInsItemText) {
        this.VehInsItemText=VehInsItemText;
    }

    /**
     * Converts the stored id back to the enum through VehicleInspectionItemStatus.parse on every
     * call.
     */
    public VehicleInspectionItemStatus getVehInsItemStatus() {
        return VehicleInspectionItemStatus.parse(VehInsItemStatus);
    }

    /**
     * The status must not be null, because its id is read at once to store it.
     */
    public void setVehInsItemStatus(VehicleInspectionItemStatus status) {VehInsItemStatus=status.getVehicleInspectionItemStatusId();}

    public String getVehInsItemComments() { return VehInsItemComments; }

    public void setVehInsItemComments(String comments){VehInsItemComments=comments;}

    public int getVehInsItemImageCount() { return VehInsItemImageCount; }

    public void setVehInsItemImageCount(int imageCount){VehInsItemImageCount=imageCount;}

    /**
     * Derived rather than stored: true for an image count of 1 or more, false for 0 or any
     * negative count.
     */
    public boolean getVehInsItemHasPhoto(){return VehInsItemImageCount > 0; }

    public boolean getVehInsItemIsCommOnAdvise(){return VehInsItemIsCommOnAdvise;}

    public boolean getVehInsItemIsCommOnPass(){return VehInsItemIsCommOnPass;}

    public boolean getVehInsItemIsCommOnFail(){return VehInsItemIsCommOnFail;}

    public boolean getVehInsItemIsPhotoOnAdvise(){return VehInsItemIsPhotoOnAdvise;}

    public boolean getVehInsItemIsPhotoOnPass(){return VehInsItemIsPhotoOnPass;}

    public boolean getVehInsItemIsPhotoOnFail(){return VehInsItemIsPhotoOnFail;}

    /**
     * Example: inspection 12 and item index 3 give "12_3_". The trailing underscore keeps the
     * prefix for index 1 ("12_1_") from also matching names for index 12 ("12_12_..."), so
     * matching file names against it picks up only this item's images.
     */
    public String getDamageImagePrefix() {
        return VehInsItemInspectionId + "_" + VehInsItemInsIndex + "_";
    }

    /**
     * Appends the damage index and ".jpg" to the prefix; with the example above, damageIndex 2
     * gives "12_3_2.jpg".
     */
    public String getDamageImageName(int damageIndex){
        return getDamageImagePrefix() + String.valueOf(damageIndex) + ".jpg";
    }

}
