/*
 * Describes one field of a form template: its id, sort position, descriptor, label, type code,
 * length bounds, allowed choices and mandatory flag. The fields are public and also have
 * accessors. The type is stored as a raw short and is turned into a FieldTypes value only when
 * read through getFieldType, so setFieldType takes the code rather than the enum.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import com.zalrorix.ptransport.enums.FieldTypes;

import java.util.ArrayList;
import java.util.List;

public class FormFieldsMsg {
    public int FieldId; //FieldId
    public Short SortOrder; //SortOrder
    public String Descriptor; //Descriptor
    public String Label; //Label
    /**
     * A raw code; getFieldType calls FieldTypes.parse on every read, and the result for an unknown
     * code depends on that method.
     */
    public short FieldType; //FieldType
    /**
     * A boxed Short, so it stays null when no bound is given; this holds for MaxLength too.
     */
    public Short MinLength; //MinLength
    public Short MaxLength; //MaxLength
    /**
     * Used for radio or checkbox choices; starts empty, and setAllowedItems replaces it with the
     * list it is given.
     */
    public List<String> AllowedItems = new ArrayList<>(); //AllowedItems - for radio or checkbox
    public boolean IsMandatory; //Mandatory field?

    //Getter and Setter methods
    public int getFieldId() {
        return FieldId;
    }

    public void setFieldId(int fieldId) {
        FieldId = fieldId;
    }

    public Short getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(Short sortOrder) {
        SortOrder = sortOrder;
    }

    public String getDescriptor() {
        return Descriptor;
    }

    public void setDescriptor(String descriptor) {
        Descriptor = descriptor;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public FieldTypes getFieldType() {
        return FieldTypes.parse(FieldType);
    }

    public void setFieldType(short fieldType) {
        FieldType = fieldType;
    }

    public Short getMinLength() {
        return MinLength;
    }

    public void setMinLength(Short minLength) {
        MinLength = minLength;
    }

    public Short getMaxLength() {
        return MaxLength;
    }

    public void setMaxLength(Short maxLength) {
        MaxLength = maxLength;
    }

    public List<String> getAllowedItems() {
        return AllowedItems;
    }

    public void setAllowedItems(List<String> allowedItems) {
        AllowedItems = allowedItems;
    }

    public boolean isMandatory() {
        return IsMandatory;
    }

    public void setMandatory(boolean mandatory) {
        IsMandatory = mandatory;
    }
}
