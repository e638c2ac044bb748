/*
 * Stores one answer within a completed form for one template field: a text value, a signature
 * image as bytes, and a no-damage flag. The answer links to its parent form through
 * FormTemplateCompletedId and to the field definition through FormTemplateFieldId.
 * getTemplateField resolves the latter through FormTemplateFieldsManager.
 */
package com.zalrorix.ptransport.dbentities;

import android.text.TextUtils;

import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.ptransport.enums.FieldTypes;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "formTemplateFieldsCompletedEntity")
public class FormTemplateFieldsCompletedEntity {

    public static final String FIELD_FormTemplateFieldCompletedId = "FormTemplateFieldCompletedId";
    public static final String FIELD_FormTemplateFieldId = "FormTemplateFieldId";
    public static final String FIELD_FormTemplateFieldFieldType = "FormTemplateFieldFieldType";
    public static final String FIELD_FormTemplateFieldCompletedValue = "FormTemplateFieldCompletedValue";
    public static final String FIELD_FormTemplateCompletedId = "FormTemplateCompletedId";
    public static final String FIELD_FormTemplateFieldCompletedSignatureImage = "FIELD_FormTemplateFieldCompletedSignatureImage";
    public static final String FIELD_FormTemplateFieldCompletedNoDamage = "FIELD_FormTemplateFieldCompletedNoDamage";

    @DatabaseField(id = true, columnName = FIELD_FormTemplateFieldCompletedId)
    private UUID FormTemplateFieldCompletedId;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldId)
    private int FormTemplateFieldId;
    /**
     * Saved as the enum constant's name, so renaming a FieldTypes constant leaves rows written
     * earlier with a name that no longer matches.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldFieldType, dataType = DataType.ENUM_STRING)
    private FieldTypes FormTemplateFieldFieldType;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldCompletedValue)
    private String FormTemplateFieldCompletedValue;
    /**
     * Stored as a raw byte-array column holding the signature image bytes.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldCompletedSignatureImage, dataType = DataType.BYTE_ARRAY)
    private byte[] FormTemplateFieldCompletedSignatureImage;
    /**
     * Primitive boolean, so it defaults to false; the constructor does not set it.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldCompletedNoDamage)
    private boolean FormTemplateFieldCompletedNoDamage;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedId)
    private UUID FormTemplateCompletedId;

    public FormTemplateFieldsCompletedEntity() {
    }

    /**
     * Gives the answer a fresh random UUID; FormTemplateEntity.createNewCompletedForm calls this
     * constructor with a null answer and a null image, so each field starts blank.
     */
    public FormTemplateFieldsCompletedEntity(
            UUID formTemplateCompletedId,
            int formQuestionId,
            FieldTypes formQuestionType,
            String answerField,
            byte[] answerImage) {
        this.FormTemplateFieldCompletedId = UUID.randomUUID();
        this.FormTemplateCompletedId = formTemplateCompletedId;
        this.FormTemplateFieldId = formQuestionId;
        this.FormTemplateFieldFieldType = formQuestionType;
        this.FormTemplateFieldCompletedValue = answerField;
        this.FormTemplateFieldCompletedSignatureImage = answerImage;
    }

    public UUID getFormTemplateFieldCompletedId() {
        return FormTemplateFieldCompletedId;
    }

    public void setFormTemplateFieldCompletedId(UUID formTemplateFieldCompletedId) {
        this.FormTemplateFieldCompletedId = formTemplateFieldCompletedId;
    }

    public int getFormTemplateFieldId() {
        return FormTemplateFieldId;
    }

    public FieldTypes getFormTemplateFieldFieldType() {
        return FormTemplateFieldFieldType;
    }

    /**
     * Null and empty stored values both come back as an empty string, so callers always get a
     * non-null string; a null stored answer cannot be told apart from an empty one here.
     */
    public String getFormTemplateFieldCompletedValue() {
        if (TextUtils.isEmpty(FormTemplateFieldCompletedValue))
            return "";
        else
            return FormTemplateFieldCompletedValue;
    }

    public void setFormTemplateFieldCompletedValue(String formTemplateFieldCompletedValue) {
        this.FormTemplateFieldCompletedValue = formTemplateFieldCompletedValue;
    }

    public byte[] getFormTemplateFieldCompletedSignatureImage() {
        return FormTemplateFieldCompletedSignatureImage;
    }

    public void setFormTemplateFieldCompletedSignatureImage(byte[] formTemplateFieldCompletedSignatureImage) {
        this.FormTemplateFieldCompletedSignatureImage = formTemplateFieldCompletedSignatureImage;
    }

    public boolean isFormTemplateFieldCompletedNoDamage() {
        return FormTemplateFieldCompletedNoDamage;
    }

    public void setFormTemplateFieldCompletedNoDamage(boolean formTemplateFieldCompletedNoDamage) {
        this.FormTemplateFieldCompletedNoDamage = formTemplateFieldCompletedNoDamage;
    }

    /**
     * Looks up the definition by field id alone, which is the primary key of
     * FormTemplateFieldsEntity.
     */
    public FormTemplateFieldsEntity getTemplateField() {
        return FormTemplateFieldsManager.getInstance().getFormTemplateFieldsById(FormTemplateFieldId);

    }
}
