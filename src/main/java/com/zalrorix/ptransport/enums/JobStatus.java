/*
 * Maps job progress states to integer ids and back, defaulting to NEW for any undeclared id.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum JobStatus {
    NEW(0),
    ALLOCATED(1),

    ON_ROUTE(2),
    AT_PICKUP(3),
    CLEAR_PICKUP(4),

    AT_DROPOFF(5),
    CLEAR_DROPOFF(6),

    COMPLETE(7),

    ACCEPTED(9),

    REMOVED(98),
    CANCELLED(99);

    private final int JobStatusId;

    JobStatus(int id) {
        this.JobStatusId = id;
    }

    public int getJobStatusId() {
        return this.JobStatusId;
    }


    /**
     * Ids have gaps (8 and 10–97 are not declared), so this map rather than ordinal() is needed to
     * recover a constant from its id.
     */
    private static final Map<Integer, JobStatus> intToTypeMap = new HashMap<Integer, JobStatus>();
    static {
        for (JobStatus type : JobStatus.values()) {
            intToTypeMap.put(type.getJobStatusId(), type);
        }
    }

    /**
     * parse(8) or parse(100) returns NEW, the same as parse(0).
     */
    public static JobStatus parse(int i) {
        JobStatus type = intToTypeMap.get(i);
        if (type == null)
            return JobStatus.NEW;
        return type;
    }
}
