/*
 * Maps mental health categories to ids 0–4 and back, defaulting to None.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum MentalHealths {
    None(0),
    Voluntary(1),
    Section_1(2),
    Section_2(3),
    Section_3(4);

    private final int ItemTypeId;

    MentalHealths(int id) {
        this.ItemTypeId = id;
    }

    public int getItemTypeId() {
        return this.ItemTypeId;
    }


    private static final Map<Integer, MentalHealths> intToTypeMap = new HashMap<Integer, MentalHealths>();
    static {
        for (MentalHealths type : MentalHealths.values()) {
            intToTypeMap.put(type.getItemTypeId(), type);
        }
    }

    /**
     * Any id outside 0–4, for example 5 or -1, returns None, which is also the constant for id 0.
     */
    public static MentalHealths parse(int i) {
        MentalHealths type = intToTypeMap.get(i);
        if (type == null)
            return MentalHealths.None;
        return type;
    }
}
