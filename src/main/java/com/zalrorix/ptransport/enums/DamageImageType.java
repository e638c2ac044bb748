/*
 * Maps damage image kinds to integer ids and back, falling back to Car for any id not declared.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum DamageImageType {
    Bike(0),
    Car(1),
    Caravan(2),
    Coach(3),
    Truck(4),
    Van(5),
    Ambulance(6),
    Patient_Injury(99);

    private final int DamageImageTypeId;

    DamageImageType(int id) {
        this.DamageImageTypeId = id;
    }

    public int getDamageImageTypeId() {
        return this.DamageImageTypeId;
    }


    /**
     * Filled once when the enum class is initialised, after every constant exists, so parse always
     * sees the complete table.
     */
    private static final Map<Integer, DamageImageType> intToTypeMap = new HashMap<Integer, DamageImageType>();
    static {
        for (DamageImageType type : DamageImageType.values()) {
            intToTypeMap.put(type.getDamageImageTypeId(), type);
        }
    }

    /**
     * Ids are not contiguous, 0–6 and 99, so parse(7) or parse(-1) returns Car.
     */
    public static DamageImageType parse(int i) {
        DamageImageType type = intToTypeMap.get(i);
        if (type == null)
            return DamageImageType.Car;
        return type;
    }
}
