/*
 * Describes one field of a form template version as an OrmLite row. The row holds the field's name
 * and label, type, optional length limits, mandatory flag, sort order, descriptor and an optional
 * list of allowed items. The field id is the primary key, while the form id and version number tie
 * the field to a FormTemplateEntity version. Allowed items are kept in one text column joined with
 * the ~#~ separator, and the list setter and getter convert between that column and a list.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.enums.FieldTypes;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "formTemplateFieldsEntity")
public class FormTemplateFieldsEntity {

    public static final String FIELD_FormTemplateFieldId = "formTemplateFieldId";
    public static final String FIELD_FormTemplateFieldFormId = "formTemplateFieldFormId";
    public static final String FIELD_FormTemplateFieldVersionNo = "formTemplateFieldVersionNo";
    public static final String FIELD_FormTemplateFieldName = "formTemplateFieldName";
    public static final String FIELD_FormTemplateFieldLabel = "formTemplateFieldLabel";
    public static final String FIELD_FormTemplateFieldMinLength = "formTemplateFieldMinLength";
    public static final String FIELD_FormTemplateFieldMaxLength = "formTemplateFieldMaxLength";
    public static final String FIELD_FormTemplateFieldAllowedItems = "formTemplateFieldAllowedItems";
    public static final String FIELD_FormTemplateFieldFieldType = "formTemplateFieldFieldType";
    public static final String FIELD_FormTemplateFieldIsMandatory = "formTemplateFieldIsMandatory";
    public static final String FIELD_FormTemplateFieldSortOrder = "formTemplateFieldSortOrder";
    public static final String FIELD_FormTemplateFieldDescriptor = "formTemplateFieldDescriptor";

    /**
     * Separator between allowed items in the stored string; the getter and setter below spell out
     * the same literal rather than using this constant, so all three must stay equal.
     */
    public static final String FORM_FIELD_ALLOWED_ITEM_SEPARATOR = "~#~";

    /**
     * Primary key taken from the caller, not generated; FormTemplateFieldsCompletedEntity stores
     * this value to point back at the definition.
     */
    @DatabaseField(id = true, columnName = FIELD_FormTemplateFieldId)
    private int formTemplateFieldId;
    /**
     * Template id and version this field belongs to, matching the pair
     * FormTemplateEntity.getFields passes to the fields manager.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldFormId)
    private int formTemplateFieldFormId;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldVersionNo)
    private int formTemplateFieldVersionNo;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldName)
    private String formTemplateFieldName;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldLabel)
    private String formTemplateFieldLabel;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldMinLength)
    private Short formTemplateFieldMinLength;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldMaxLength)
    private Short formTemplateFieldMaxLength;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldFieldType, dataType = DataType.ENUM_STRING)
    private FieldTypes formTemplateFieldFieldType;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldIsMandatory)
    private boolean formTemplateFieldIsMandatory;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldSortOrder)
    private Short formTemplateFieldSortOrder;
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateFieldDescriptor)
    private String formTemplateFieldDescriptor;
    /**
     * Null when the field has no allowed items; otherwise holds the items joined with ~#~.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateFieldAllowedItems)
    private String formTemplateFieldAllowedItems;

    @Override
    public String toString() {
        return formTemplateFieldName;
    }

    public FormTemplateFieldsEntity() {

    }

    /**
     * Sets only the id; every other field stays unset.
     */
    public FormTemplateFieldsEntity(int formTemplateFieldId) {
        this.formTemplateFieldId = formTemplateFieldId;
    }


    public FormTemplateFieldsEntity(
            int formTemplateFieldId,
            int formTemplateFieldFormId,
            int formTemplateFieldVersionNo,
            String formTemplateFieldName,
            String formTemplateFieldLabel,
            Short formTemplateFieldMinLength,
            Short formTemplateFieldMaxLength,
            List<String> formTemplateFieldAllowedItems,
            FieldTypes formTemplateFieldFieldType,
            boolean formTemplateFieldIsMandatory,
            Short formTemplateFieldSortOrder,
            String formTemplateFieldDescriptor) {
        this.formTemplateFieldId = formTemplateFieldId;
        this.formTemplateFieldFormId = formTemplateFieldFormId;
        this.formTemplateFieldVersionNo = formTemplateFieldVersionNo;
        this.formTemplateFieldName = formTemplateFieldName;
        this.formTemplateFieldLabel = formTemplateFieldLabel;
        this.formTemplateFieldMinLength = formTemplateFieldMinLength;
        this.formTemplateFieldMaxLength = formTemplateFieldMaxLength;

        // Skipping a null or empty list leaves the column null, which the getter reports as null
        // rather than as an empty list.
        if (formTemplateFieldAllowedItems != null && !formTemplateFieldAllowedItems.isEmpty()) {
            setFormTemplateFieldAllowedItems(formTemplateFieldAllowedItems);
        }

        this.formTemplateFieldFieldType = formTemplateFieldFieldType;
        this.formTemplateFieldIsMandatory = formTemplateFieldIsMandatory;
        this.formTemplateFieldSortOrder = formTemplateFieldSortOrder;
        this.formTemplateFieldDescriptor = formTemplateFieldDescriptor;
    }

    public int getId() {
        return formTemplateFieldId;
    }

    public void setId(int formTemplateFieldId) {
        this.formTemplateFieldId = formTemplateFieldId;
    }

    public String getFormTemplateFieldLabel() {
        return formTemplateFieldLabel;
    }

    public Short getFormTemplateFieldMinLength() {
        return formTemplateFieldMinLength;
    }

    public Short getFormTemplateFieldMaxLength() {
        return formTemplateFieldMaxLength;
    }

    public boolean getFormTemplateFieldIsMandatory() {
        return formTemplateFieldIsMandatory;
    }

    public FieldTypes getFormTemplateFieldFieldType() {
        return formTemplateFieldFieldType;
    }

    public String getFormTemplateFieldDescriptor() {
        return formTemplateFieldDescriptor;
    }

    /**
     * Splits the stored string back into a new list; the separator has no regex metacharacters, so
     * split treats it literally. The limit -1 keeps trailing empty items, so "Yes~#~No~#~" gives
     * [Yes, No, ""] rather than [Yes, No]. An item that itself contains ~#~ comes back as two
     * items. Returns null, not an empty list, when nothing is stored.
     */
    public ArrayList<String> getFormTemplateFieldAllowedItems() {

        if (formTemplateFieldAllowedItems != null && !formTemplateFieldAllowedItems.isEmpty()) {
            String[] elementsStr = formTemplateFieldAllowedItems.split("~#~", -1);
            ArrayList<String> retval = new ArrayList<String>();
            retval.addAll(Arrays.asList(elementsStr));
            return retval;
        }
        return null;
    }

    /**
     * Null or empty lists are ignored and leave any earlier value in place, so this setter cannot
     * clear the items. A non-empty list replaces the column with its items joined by
     * BasicUtils.joinListWithDelimiter using ~#~.
     */
    public void setFormTemplateFieldAllowedItems(List<String> formTemplateFieldAllowedItems) {
        if (formTemplateFieldAllowedItems != null && formTemplateFieldAllowedItems.size() > 0) {
            this.formTemplateFieldAllowedItems = BasicUtils.joinListWithDelimiter(formTemplateFieldAllowedItems, "~#~");
        }
    }


}
