/*
 * Stores an inspection template as an ORMLite row: its name, a damage image type, a default flag,
 * an advise-as-failure flag and an optional duration. Instances are built either from a
 * DailyCheckTemplateMsg, which also supplies the id, or from an id alone. Only the id, name and
 * damage image type have setters.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.enums.DamageImageType;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VehicleInspectionTemplateEntity")
public class VehicleInspectionTemplateEntity {

    public static final String FIELD_TEMPLATE_ID = "templateId";
    public static final String FIELD_TEMPLATE_NAME = "templateName";
    public static final String FIELD_TEMPLATE_DMG_IMG_TYP = "templateDamageImageType";
    public static final String FIELD_TEMPLATE_IS_DEFAULT = "templateIsDefault";
    public static final String FIELD_TEMPLATE_ADVISE_IS_FAILURE = "templateAdviseIsFailure";
    public static final String FIELD_TEMPLATE_DURATION = "templateDuration";


    /**
     * With no columnName, ORMLite names the column after the field, "templateId", which matches
     * FIELD_TEMPLATE_ID. The id is not generated, so it must come from the caller.
     */
    @DatabaseField(id = true)
    private short templateId;

    @DatabaseField(columnName = FIELD_TEMPLATE_NAME, canBeNull = false)
    private String templateName;

    /**
     * ENUM_STRING stores the constant's name, so stored rows depend on the DamageImageType
     * constant names and not on their order.
     */
    @DatabaseField(columnName = FIELD_TEMPLATE_DMG_IMG_TYP, canBeNull = true, dataType = DataType.ENUM_STRING)
    private DamageImageType templateDamageImageType;

    @DatabaseField(columnName = FIELD_TEMPLATE_IS_DEFAULT, canBeNull = true)
    private boolean templateIsDefault;

    @DatabaseField(columnName = FIELD_TEMPLATE_ADVISE_IS_FAILURE, canBeNull = true)
    private boolean templateAdviseIsFailure;

    /**
     * Boxed so that a missing duration stays null, whereas the primitive flags above fall back to
     * false.
     */
    @DatabaseField(columnName = FIELD_TEMPLATE_DURATION, canBeNull = true)
    private Short templateDuration;


    public VehicleInspectionTemplateEntity() {
        // no-arg constructor for ORMLite
    }

    public VehicleInspectionTemplateEntity (ParamsMsg.DailyCheckTemplateMsg templateMsg) {
        templateId = templateMsg.getDCT_Id();
        templateName = templateMsg.getDCT_Name();
        // The value's text must be a whole number: 2 becomes "2", then 2, then
        // DamageImageType.parse(2). Text that is not a number throws NumberFormatException, and a
        // null value leaves the field null.
        if (templateMsg.getDCT_DamageImageType() != null){
            templateDamageImageType = DamageImageType.parse(Integer.parseInt(templateMsg.getDCT_DamageImageType().toString()));
        }

        templateIsDefault = templateMsg.isDCT_IsDefault();
        templateAdviseIsFailure = templateMsg.isDCT_AdvisedAsFailure();
        templateDuration = templateMsg.getDCT_Duration();
    }

    /**
     * Sets only the id; the name stays null, so toString returns null for such an instance.
     */
    public VehicleInspectionTemplateEntity (short Id) {
        templateId = Id;
    }

    public String toString(){
        return this.templateName;
    }


    public short getTemplateId() {
        return templateId;
    }

    public void setTemplateId(short templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public DamageImageType getTemplateDamageType () {
        return templateDamageImageType ;
    }

    public void setTemplateDamageType (DamageImageType newTypeValue) {
        templateDamageImageType = newTypeValue;
    }

    public boolean getTemplateIsDefault() {
        return templateIsDefault;
    }

    public boolean getTemplateAdviseIsFailure() {
        return templateAdviseIsFailure;
    }

    public Short getTemplateDuration() {
        return templateDuration;
    }
}
