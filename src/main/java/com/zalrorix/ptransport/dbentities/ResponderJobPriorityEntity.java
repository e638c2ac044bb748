package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobPriorityMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Job priority
 */
@DatabaseTable(tableName = "responderJobPriorityEntity")
public class ResponderJobPriorityEntity {

    /**
     * Column names for queries. Each must match its field name. FIELD_JOB_TYPE_ID refers to this
     * table's own id column.
     */
    public final static String FIELD_JOB_PRIORITY_MIN = "priorityTargetMinutes";

    public final static String FIELD_JOB_TYPE_ID = "id";
    public final static String FIELD_JOB_PRIORITY_CODE = "priorityCode";
    public final static String FIELD_JOB_PRIORITY_DESC = "priorityDesc";

    @DatabaseField(id = true)
    private Short id;
    @DatabaseField(canBeNull = true)
    private String priorityCode;
    @DatabaseField(canBeNull = true)
    private String priorityDesc;

    /** target number of minutes this job priority should be serviced */
    @DatabaseField(canBeNull = true)
    private Integer priorityTargetMinutes;

    public ResponderJobPriorityEntity() {
    }

    /**
     * This constructor leaves priorityTargetMinutes null.
     */
    public ResponderJobPriorityEntity(short id, String priorityCode, String priorityDesc) {
        this.id = id;
        this.priorityCode = priorityCode;
        this.priorityDesc = priorityDesc;
    }

    /**
     * Map job priority details from incoming msg DTO
     * @param jobPriorityMsg incoming job priority message
     */
    public ResponderJobPriorityEntity(ResponderJobPriorityMsg jobPriorityMsg)
    {
        // A missing ID leaves id null. shortValue wraps out-of-range values, so 70000 becomes
        // 4464.
        id = jobPriorityMsg.getPriorityId() != null ? Short.valueOf(jobPriorityMsg.getPriorityId().shortValue()) : null;
        priorityCode = jobPriorityMsg.getPriorityCode();
        priorityDesc = jobPriorityMsg.getPriorityDescription();
        // Copied as is and may be null, since the field is boxed.
        priorityTargetMinutes = jobPriorityMsg.getPriorityTargetMinutes();
    }

    /**
     * Yields the description, which may be null.
     */
    @Override
    public String toString()
    {
        return priorityDesc;
    }

    /**
     * Unboxes id, so this throws NullPointerException while id is null.
     */
    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    /** Machine readable name for this job priority */
    public String getPriorityCode() {
        return priorityCode;
    }

    /** Human readable name for this job priority */
    public String getPriorityDesc() {
        return priorityDesc;
    }

    /** target number of minutes this job priority should be serviced */
    public Integer getPriorityTargetMinutes() {
        return priorityTargetMinutes;
    }

    public void setPriorityTargetMinutes(Integer priorityTargetMinutes) {
        this.priorityTargetMinutes = priorityTargetMinutes;
    }
}
