/*
 * Maps fuel entry settings to ids 0–2 and back, and can list the constant names as strings.
 */
package com.zalrorix.ptransport.enums;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum FuelEntryOption {
    Disabled(0),
    Enabled(1),
    Enabled_Force_Image(2);

    private final int FuelEntryOptionId;

    FuelEntryOption(int id) {
        this.FuelEntryOptionId = id;
    }

    public int getFuelEntryOptionId() {
        return this.FuelEntryOptionId;
    }


    private static final Map<Integer, FuelEntryOption> intToTypeMap = new HashMap<Integer, FuelEntryOption>();
    static {
        for (FuelEntryOption type : FuelEntryOption.values()) {
            intToTypeMap.put(type.getFuelEntryOptionId(), type);
        }
    }

    /**
     * Unknown ids fall back to Enabled rather than Disabled, so parse(5) returns Enabled.
     */
    public static FuelEntryOption parse(int i) {
        FuelEntryOption type = intToTypeMap.get(i);
        if (type == null)
            return Enabled;
        return type;
    }

    @Override
    public String toString() {
        return this.name();
    }

    /**
     * Arrays.toString gives "[Disabled, Enabled, Enabled_Force_Image]"; the regex drops the first
     * and last characters, the brackets, and splitting on ", " leaves the three names in
     * declaration order. It relies on toString returning name(), so changing toString changes this
     * result.
     */
    public static String[] getNames()
    {
        return Arrays.toString(FuelEntryOption.class.getEnumConstants()).replaceAll("^.|.$", "").split(", ");
    }

}
