/*
 * Maps product modules to long ids and back, defaulting to Rescue_And_Recovery.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum Modules {
    /**
     * Each id is a separate single bit, 0x01 through 0x400, so no two constants share a value.
     */
    Master(0x01L),
    Asset_Manager(0x02L),
    Transport(0x04L),
    Notice_Board_System(0x08L),
    Rescue_And_Recovery(0x10L),
    Purchase_Order_System(0x20L),
    Fleet_Management(0x40L),
    SMS_Gateway(0x80L),
    Call_Handling(0x100L),
    HR(0x200L),
    Patient_Transport(0x400L);

    private final long ModuleId;

    Modules(long id) {
        this.ModuleId = id;
    }

    public long getModuleId() {
        return this.ModuleId;
    }


    private static final Map<Long, Modules> intToTypeMap = new HashMap<Long, Modules>();
    static {
        for (Modules type : Modules.values()) {
            intToTypeMap.put(type.getModuleId(), type);
        }
    }

    /**
     * Only an exact single-bit value is found; a combined value such as 0x05 (the Master and
     * Transport bits) or 0 is not in the map and returns Rescue_And_Recovery.
     */
    public static Modules parse(long i) {
        Modules type = intToTypeMap.get(i);
        if (type == null)
            return Modules.Rescue_And_Recovery;
        return type;
    }
}
