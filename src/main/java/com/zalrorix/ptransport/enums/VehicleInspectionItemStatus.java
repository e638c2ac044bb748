/*
 * Maps inspection item results to ids 0–3 and back, defaulting to NotSet.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum VehicleInspectionItemStatus {
	NotSet(0),
	Pass(1),
	Advisory(2),
	Fail(3);
	
	private final int vehicleInspectionItemStatusId;
	
	VehicleInspectionItemStatus(int vehicleInspectionItemStatusId) {
        this.vehicleInspectionItemStatusId = vehicleInspectionItemStatusId;
    }

    public int getVehicleInspectionItemStatusId() {
        return this.vehicleInspectionItemStatusId;
    }
    
    /**
     * Built from values() when the enum loads, keyed by each constant's id.
     */
    private static final Map<Integer, VehicleInspectionItemStatus> intToTypeMap = new HashMap<Integer, VehicleInspectionItemStatus>();
    static {
        for (VehicleInspectionItemStatus type : VehicleInspectionItemStatus.values()) {
            intToTypeMap.put(type.getVehicleInspectionItemStatusId(), type);
        }
    }
    
    /**
     * Any id outside 0–3 returns NotSet, the same constant as id 0, so an unrecognised result is
     * treated as not yet set rather than as a pass or fail.
     */
    public static VehicleInspectionItemStatus parse(int i) {
        VehicleInspectionItemStatus type = intToTypeMap.get(i);
        if (type == null)
            return VehicleInspectionItemStatus.NotSet;
        return type;
    }
}
