/*
 * Maps responder job states to contiguous ids 0–5 and back, defaulting to NEW.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResponderJobStatus {
    NEW(0),
    ACCEPTED(1),
    ON_ROUTE(2),
    WITH_PATIENT(3),
    COMPLETE(4),
    CANCELLED(5);

    private final int JobStatusId;

    ResponderJobStatus(int id) {
        this.JobStatusId = id;
    }

    public int getJobStatusId() {
        return this.JobStatusId;
    }


    private static final Map<Integer, ResponderJobStatus> intToTypeMap = new HashMap<Integer, ResponderJobStatus>();
    static {
        for (ResponderJobStatus type : ResponderJobStatus.values()) {
            intToTypeMap.put(type.getJobStatusId(), type);
        }
    }

    /**
     * An undeclared id such as 6 or -1 returns NEW, the same constant as id 0, so the two cannot
     * be told apart after parsing.
     */
    public static ResponderJobStatus parse(int i) {
        ResponderJobStatus type = intToTypeMap.get(i);
        if (type == null)
            return ResponderJobStatus.NEW;
        return type;
    }
}
