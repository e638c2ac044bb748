/*
 * Stores one checklist item of an inspection template as an ORMLite row. The row holds the item
 * text, a template id, and six flags saying whether comments or a photo are forced when the item
 * is passed, advised or failed. Instances come from a DailyCheckTemplateFieldMsg, from explicit
 * values, or from an id alone. The same six flags appear on VehicleInspectionItemEntity, whose
 * constructor takes them in a different order.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VehicleInspectionTemplateItemsEntity")
public class VehicleInspectionTemplateItemsEntity {

    /**
     * FIELD_TEMPLATE_ITEM_ID equals the id field's name, which is what ORMLite uses as the column
     * name for the id field below, since it sets no columnName.
     */
    public static final String FIELD_TEMPLATE_ITEM_ID = "templateItemId";
    public static final String FIELD_TEMPLATE_ID = "templateId";
    public static final String FIELD_TEMPLATE_ITEM_TEXT = "templateItemText";
    public static final String FIELD_TEMPLATE_ITEM_COMM_ON_FAIL = "templateItemCommOnFail";
    public static final String FIELD_TEMPLATE_ITEM_COMM_ON_ADVISE = "templateItemCommOnAdvise";
    public static final String FIELD_TEMPLATE_ITEM_PHOTO_ON_FAIL = "templateItemPhotoOnFail";
    public static final String FIELD_TEMPLATE_ITEM_PHOTO_ON_ADVISE = "templateItemPhotoOnAdvise";
    public static final String FIELD_TEMPLATE_ITEM_COMM_ON_PASS = "templateItemCommOnPass";
    public static final String FIELD_TEMPLATE_ITEM_PHOTO_ON_PASS = "templateItemPhotoOnPass";


    /**
     * Not generated: the id is supplied by the message or by a constructor, and ORMLite names the
     * column "templateItemId" after the field.
     */
    @DatabaseField(id = true)
    private short templateItemId;

    /**
     * Holds a template id, taken from DCTI_TemplateId when built from a message; it has the same
     * short type and column name as the id of VehicleInspectionTemplateEntity.
     */
    @DatabaseField(columnName = FIELD_TEMPLATE_ID, canBeNull = false)
    private short templateId;

    /**
     * Declared not null, unlike the flag columns; an instance built from an id alone has null text
     * until setTemplateItemText is called.
     */
    @DatabaseField(columnName = FIELD_TEMPLATE_ITEM_TEXT, canBeNull = false)
    private String templateItemText;

    @DatabaseField(columnName = FIELD_TEMPLATE_ITEM_COMM_ON_FAIL, canBeNull = true)
    private boolean templateItemCommOnFail;

    @DatabaseField(columnName = FIELD_TEMPLATE_ITEM_COMM_ON_ADVISE, canBeNull = true)
    private boolean templateItemCommOnAdvise;

    @DatabaseField(columnName = FIELD_TEMPLATE_ITEM_PHOTO_ON_FAIL, canBeNull = true)
    private boolean templateItemPhotoOnFail;

    @DatabaseField(columnName = FIELD_TEMPLATE_ITEM_PHOTO_ON_ADVISE, canBeNull = true)
    private boolean templateItemPhotoOnAdvise;

    @DatabaseField(columnName = FIELD_TEMPLATE_ITEM_COMM_ON_PASS, canBeNull = true)
    private boolean templateItemCommOnPass;

    @DatabaseField(columnName = FIELD_TEMPLATE_ITEM_PHOTO_ON_PASS, canBeNull = true)
    private boolean templateItemPhotoOnPass;


    public VehicleInspectionTemplateItemsEntity() {
        // no-arg constructor for ORMLite
    }


    /**
     * Flag order is fail, advise, photo on fail, photo on advise, then comment on pass and photo
     * on pass. All six are booleans, so swapped arguments still compile, and the order must be
     * checked by hand.
     */
    public VehicleInspectionTemplateItemsEntity(short templateItemId,
                                                short templateId,
                                                String templateItemText,
                                                boolean templateItemCommOnFail,
                                                boolean templateItemCommOnAdvise,
                                                boolean templateItemPhotoOnFail,
                                                boolean templateItemPhotoOnAdvise,
                                                boolean templateItemCommOnPass,
                                                boolean templateItemPhotoOnPass) {

        this.templateItemId = templateItemId;
        this.templateId = templateId;
        this.templateItemText = templateItemText;
        this.templateItemCommOnFail = templateItemCommOnFail;
        this.templateItemCommOnAdvise = templateItemCommOnAdvise;
        this.templateItemPhotoOnFail = templateItemPhotoOnFail;
        this.templateItemPhotoOnAdvise = templateItemPhotoOnAdvise;
        this.templateItemCommOnPass = templateItemCommOnPass;
        this.templateItemPhotoOnPass = templateItemPhotoOnPass;

    }

    /**
     * Each "Force" flag of the message maps to the matching comment or photo flag, and both the
     * item id and the template id also come from the message.
     */
    public VehicleInspectionTemplateItemsEntity (ParamsMsg.DailyCheckTemplateFieldMsg fieldMsg){
        templateItemId = fieldMsg.getDCTI_Id();
        templateId = fieldMsg.getDCTI_TemplateId();
        templateItemText = fieldMsg.getDCTI_Text();
        templateItemCommOnFail = fieldMsg.isDCTI_ForceCommentsOnFailed();
        templateItemCommOnAdvise = fieldMsg.isDCTI_ForceCommentsOnAdvised();
        templateItemPhotoOnFail = fieldMsg.isDCTI_ForcePhotoOnFailed();
        templateItemPhotoOnAdvise = fieldMsg.isDCTI_ForcePhotoOnAdvised();
        templateItemCommOnPass = fieldMsg.isDCTI_ForceCommentsOnPassed();
        templateItemPhotoOnPass = fieldMsg.isDCTI_ForcePhotoOnPassed();
    }

    /**
     * Sets only the id; the text stays null and all six flags stay false, so toString returns
     * null.
     */
    public VehicleInspectionTemplateItemsEntity (short Id) {
        templateItemId = Id;
    }

    public String toString(){
        return this.templateItemText;
    }

    public short getTemplateItemId() {
        return templateItemId;
    }

    public void setTemplateItemId(short templateItemId) {
        this.templateItemId = templateItemId;
    }

    public short getTemplateId() {
        return templateId;
    }

    public void setTemplateId(short templateId) {
        this.templateId = templateId;
    }

    public String getTemplateItemText() {
        return templateItemText;
    }

    public void setTemplateItemText(String templateItemText) {
        this.templateItemText = templateItemText;
    }

    /**
     * These getters use an "is" prefix, whereas VehicleInspectionItemEntity exposes the matching
     * flags through getVehInsItemIs... names.
     */
    public boolean isCommOnFail() {
        return templateItemCommOnFail;
    }

    public boolean isCommOnAdvise() {
        return templateItemCommOnAdvise;
    }

    public boolean isCommOnPass() { return templateItemCommOnPass; }

    public boolean isPhotoOnFail() {
        return templateItemPhotoOnFail;
    }

    public boolean isPhotoOnAdvise() {
        return templateItemPhotoOnAdvise;
    }

    public boolean isPhotoOnPass() { return templateItemPhotoOnPass; }

}
