/*
 * Holds one version of a form template definition as an OrmLite row and turns it into a fillable
 * form. The row key is a random UUID, while formTemplateId plus formTemplateVersionNo name the
 * template version, so several rows can share a formTemplateId across versions.
 * createNewCompletedForm saves a new FormTemplateCompletedEntity. It then saves one empty
 * FormTemplateFieldsCompletedEntity for each field that getFields returns for this id and version.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "formTemplateEntity")
public class FormTemplateEntity {
    public static final String FIELD_FormTemplateId = "formTemplateId";
    public static final String FIELD_FormTemplateVersionNo = "formTemplateVersionNo";
    public static final String FIELD_FormTemplateName = "formTemplateName";
    public static final String FIELD_FormTemplateIsPTJobRelated = "formTemplateIsPTJobRelated";
    public static final String FIELD_FormTemplateIsResJobRelated = "formTemplateIsResJobRelated";
    public static final String FIELD_FormTemplateIsActive = "formTemplateIsActive";
    public static final String FIELD_FormTemplateShowEmailOption = "formTemplateShowEmailOption";

    /**
     * Local primary key only; completed forms and field definitions refer to the template through
     * formTemplateId and the version number instead.
     */
    @DatabaseField(id = true)
    private UUID id;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateId)
    private int formTemplateId;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateName)
    private String formTemplateName;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateVersionNo)
    private Integer formTemplateVersionNo;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateIsPTJobRelated)
    private Boolean formTemplateIsPTJobRelated;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateIsResJobRelated)
    private Boolean formTemplateIsResJobRelated;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateIsActive)
    private boolean formTemplateIsActive;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateShowEmailOption)
    private Boolean formTemplateShowEmailOption;

    /**
     * Returns the template name, so anything that renders the entity as text shows that name; it
     * is null if the name was never set.
     */
    @Override
    public String toString() {
        return formTemplateName;
    }

    public FormTemplateEntity() {

    }

    /**
     * Sets only the template id; the UUID key, name and version stay null.
     */
    public FormTemplateEntity(int formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    public FormTemplateEntity(int formTemplateId,
                              String formTemplateName,
                              Integer formTemplateVersionNo,
                              boolean formTemplateIsPTJobRelated,
                              boolean formTemplateIsResJobRelated,
                              boolean formTemplateIsActive,
                              boolean formTemplateShowEmailOption) {
        this.id = UUID.randomUUID();
        this.formTemplateId = formTemplateId;
        this.formTemplateName = formTemplateName;
        this.formTemplateVersionNo = formTemplateVersionNo;
        this.formTemplateIsPTJobRelated = formTemplateIsPTJobRelated;
        this.formTemplateIsResJobRelated = formTemplateIsResJobRelated;
        this.formTemplateIsActive = formTemplateIsActive;
        this.formTemplateShowEmailOption = formTemplateShowEmailOption;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Treats a missing value as true, so rows stored without this option still show the email
     * option; the result is never null.
     */
    public Boolean getFormTemplateShowEmailOption() {
        return formTemplateShowEmailOption == null ? true : formTemplateShowEmailOption;
    }

    public void setFormTemplateShowEmailOption(Boolean formTemplateShowEmailOption) {
        this.formTemplateShowEmailOption = formTemplateShowEmailOption;
    }

    public int getTemplateId() {
        return formTemplateId;
    }

    public void setTemplateId(int templateId) {
        this.formTemplateId = templateId;
    }

    public String getFormTemplateName() {
        return formTemplateName;
    }

    public Integer getFormTemplateVersionNo() {
        return formTemplateVersionNo;
    }

    public void setFormTemplateIsActive(boolean formTemplateIsActive) {
        this.formTemplateIsActive = formTemplateIsActive;
    }

    /**
     * Fetches the field definitions for this template id and version from the fields manager on
     * every call.
     */
    public List<FormTemplateFieldsEntity> getFields() {
        List<FormTemplateFieldsEntity> formFields = FormTemplateFieldsManager.getInstance().getFormTemplateFieldsByTemplateId(this.formTemplateId, this.formTemplateVersionNo);
        return formFields;
    }


    /**
     * Creates and saves the completed form first so its UUID exists. It then creates one answer
     * row per template field, each with a null value and null image and carrying that UUID, the
     * field id and the field type. If the template has no fields, the completed form is still
     * saved with no answers. The stored start time is the moment of this call.
     */
    public FormTemplateCompletedEntity createNewCompletedForm(
            Integer formTemplateCompletedJobId,
            Integer formTemplateCompletedResJobId,
            int vehicleId, FormForceOnJobLevel forceOnJobLevel) {
        // vehicleId is boxed into the Integer parameter, so a completed form built here always has
        // a vehicle id, while either job id may be null.
        FormTemplateCompletedEntity completedEntity = new FormTemplateCompletedEntity(this.formTemplateId,
                new Date(),
                this.formTemplateVersionNo,
                formTemplateCompletedJobId,
                formTemplateCompletedResJobId,
                vehicleId,
                forceOnJobLevel,
                getFormTemplateShowEmailOption());
        FormTemplateCompletedManager.getInstance().CreateOrUpdateFormTemplateCompleted(completedEntity);

        List<FormTemplateFieldsEntity> fields = getFields();
        for (FormTemplateFieldsEntity field : fields) {
            FormTemplateFieldsCompletedEntity fieldsCompletedEntity = new FormTemplateFieldsCompletedEntity(
                    completedEntity.getFormTemplateCompletedId(),
                    field.getId(),
                    field.getFormTemplateFieldFieldType(),
                    null,
                    null);
            FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(fieldsCompletedEntity);
        }

        return completedEntity;
    }


}
