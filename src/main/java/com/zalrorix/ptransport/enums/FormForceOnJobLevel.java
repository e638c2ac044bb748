/*
 * Maps the job stage at which a form is forced to byte ids 1–4 and back, defaulting to Never.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum FormForceOnJobLevel {
    Never((byte)1),
    Before_Pickup((byte)2),
    Before_Dropoff((byte)3),
    Before_Complete((byte)4);

    private final byte ForceOnJobLevelId;

    FormForceOnJobLevel(byte id) {
        this.ForceOnJobLevelId = id;
    }

    public byte getForceOnJobLevelId() {
        return this.ForceOnJobLevelId;
    }


    /**
     * Keyed by Byte, so lookups must use a boxed byte; an Integer with the same value is not equal
     * to the key and get would return null.
     */
    private static final Map<Byte, FormForceOnJobLevel> intToTypeMap = new HashMap<Byte, FormForceOnJobLevel>();
    static {
        for (FormForceOnJobLevel type : FormForceOnJobLevel.values()) {
            intToTypeMap.put(type.getForceOnJobLevelId(), type);
        }
    }

    /**
     * The byte argument is boxed to Byte for the lookup; 0 or any value above 4 returns Never, the
     * same result as 1.
     */
    public static FormForceOnJobLevel parse(byte i) {
        FormForceOnJobLevel type = intToTypeMap.get(i);
        if (type == null)
            return FormForceOnJobLevel.Never;
        return type;
    }
}
