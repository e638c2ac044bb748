/*
 * Maps run item kinds to ids and back: 0 is Pickup, 1 Dropoff, and anything else UNKNOWN.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum VehicleRunItemTypes {
    Pickup(0),
    Dropoff(1),
    UNKNOWN(99);

    private final int ItemTypeId;

    VehicleRunItemTypes(int id) {
        this.ItemTypeId = id;
    }

    public int getItemTypeId() {
        return this.ItemTypeId;
    }


    private static final Map<Integer, VehicleRunItemTypes> intToTypeMap = new HashMap<Integer, VehicleRunItemTypes>();

    static {
        for (VehicleRunItemTypes type : VehicleRunItemTypes.values()) {
            intToTypeMap.put(type.getItemTypeId(), type);
        }
    }

    /**
     * Both an undeclared id such as 2 and the declared id 99 return UNKNOWN, the first through the
     * fallback and the second from the map.
     */
    public static VehicleRunItemTypes parse(int i) {
        VehicleRunItemTypes type = intToTypeMap.get(i);
        if (type == null)
            return VehicleRunItemTypes.UNKNOWN;
        return type;
    }
}
