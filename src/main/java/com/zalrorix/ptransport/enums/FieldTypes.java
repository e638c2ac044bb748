/*
 * Maps form field kinds to integer ids and back, with UNKNOWN as the fallback for any undeclared
 * id.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum FieldTypes {
    Single_Line_Text(0),
    Multi_Line_Text(1),
    Numeric_Text(2),
    Date(3),
    Time(4),
    Date_Time(5),
    Checkbox(6),
    Damage_Diagram(7),
    Signature_Capture(8),
    Dropdown_List(9),
    Label(10),
    Photo(11),
    Checkbox_List(12),
    UNKNOWN(99);

    private final int FieldTypeId;

    FieldTypes(int id) {
        this.FieldTypeId = id;
    }

    public int getFieldTypeId() {
        return this.FieldTypeId;
    }


    /**
     * Each id must be unique; a repeated id would leave only the later constant in the map.
     */
    private static final Map<Integer, FieldTypes> intToTypeMap = new HashMap<Integer, FieldTypes>();
    static {
        for (FieldTypes type : FieldTypes.values()) {
            intToTypeMap.put(type.getFieldTypeId(), type);
        }
    }

    /**
     * Declared ids are 0–12 and 99, so parse(13) returns UNKNOWN through the fallback while
     * parse(99) returns it from the map.
     */
    public static FieldTypes parse(int i) {
        FieldTypes type = intToTypeMap.get(i);
        if (type == null)
            return FieldTypes.UNKNOWN;
        return type;
    }
}
