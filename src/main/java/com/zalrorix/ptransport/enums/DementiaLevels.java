/*
 * Maps dementia levels to integer ids 0–3 and back through a lookup table built when the enum
 * loads.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum DementiaLevels {
    None(0),
    Low(1),
    Medium(2),
    High(3);

    private final int ItemTypeId;

    DementiaLevels(int id) {
        this.ItemTypeId = id;
    }

    public int getItemTypeId() {
        return this.ItemTypeId;
    }


    private static final Map<Integer, DementiaLevels> intToTypeMap = new HashMap<Integer, DementiaLevels>();
    static {
        for (DementiaLevels type : DementiaLevels.values()) {
            intToTypeMap.put(type.getItemTypeId(), type);
        }
    }

    /**
     * An unknown id such as 4 yields None, which is also what 0 yields, so the two cannot be told
     * apart afterwards.
     */
    public static DementiaLevels parse(int i) {
        DementiaLevels type = intToTypeMap.get(i);
        if (type == null)
            return DementiaLevels.None;
        return type;
    }
}
