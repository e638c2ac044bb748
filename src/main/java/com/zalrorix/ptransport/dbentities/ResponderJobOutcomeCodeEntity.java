package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobOutcomeCodeMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Job or job leg outcome code
 */
@DatabaseTable(tableName = "responderJobOutcomeCodeEntity")
public class ResponderJobOutcomeCodeEntity {

    /**
     * Primary key. It is boxed so the message constructor can leave it null.
     */
    @DatabaseField(id = true)
    private Short id;
    @DatabaseField(canBeNull = true)
    private String codeName;
    @DatabaseField(canBeNull = true)
    private String codeDesc;

    public ResponderJobOutcomeCodeEntity() {
    }

    public ResponderJobOutcomeCodeEntity(short id, String codeName, String codeDesc) {
        this.id = id;
        this.codeName = codeName;
        this.codeDesc = codeDesc;
    }

    /**
     * Map job outcome code details from incoming msg DTO
     * @param jobOutcomeCodeMsg incoming job outcome code message
     */
    public ResponderJobOutcomeCodeEntity(ResponderJobOutcomeCodeMsg jobOutcomeCodeMsg)
    {
        // A missing ID leaves id null. shortValue wraps out-of-range values, so 70000 becomes
        // 4464.
        id = jobOutcomeCodeMsg.getId() != null ? Short.valueOf(jobOutcomeCodeMsg.getId().shortValue()) : null;
        codeName = jobOutcomeCodeMsg.getCodeName();
        codeDesc = jobOutcomeCodeMsg.getDescription();
    }

    /**
     * Yields the description, which may be null.
     */
    @Override
    public String toString()
    {
        return codeDesc;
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

    /** Machine readable name for this job outcome */
    public String getCodeName() {
        return codeName;
    }

    /** Human readable name for this job outcome */
    public String getCodeDesc() {
        return codeDesc;
    }
}
