/*
 * Maps one row of the salesAccount table to an object through ORMLite annotations. It is filled
 * either by ORMLite reflection through the empty constructor or from a sales-account entry of an
 * incoming parameters message. The string constants name columns for queries; accId and
 * accTransportTypeId have no explicit columnName, so ORMLite uses the field names, which those
 * constants match.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "salesAccount")
public class SalesAccountEntity {
    public static final String FIELD_SALES_ACCOUNT_ID = "accId";
    public static final String FIELD_SALES_ACCOUNT_S_NAME = "accShortName";
    public static final String FIELD_SALES_ACCOUNT_TRANSPORT_TYPE_ID = "accTransportTypeId";

    /**
     * Primary key supplied by the caller or the message rather than generated by the database, so
     * two entities with the same accId address the same row.
     */
    @DatabaseField(id = true)
    private Short accId;

    @DatabaseField(columnName = FIELD_SALES_ACCOUNT_S_NAME, canBeNull = false)
    private String accShortName;

    @DatabaseField(canBeNull = true)
    private Integer accTransportTypeId;

    @DatabaseField(canBeNull = true)
    private Short accResJobTypeId;

    @DatabaseField(canBeNull = true)
    private Short accResJobPriorityId;

    public SalesAccountEntity() {
        //needed by ormlite to use reflection
    }

    /**
     * Copies each message value unchanged; the two short-named getters supply the job type and the
     * job priority ids.
     */
    public SalesAccountEntity(ParamsMsg.SalesAccountsMsg msg) {
        accId = msg.getAccId();
        accShortName = msg.getAccShortName();
        accTransportTypeId = msg.getAccTransportTypeId();
        accResJobTypeId = msg.getRJ_t();
        accResJobPriorityId = msg.getRJ_p();
    }

    @Override
    public String toString() {
        // Returns the short name alone, so an entity whose name was never set gives null here.
        return accShortName;
    }

    public Short getAccResJobTypeId() {
        return accResJobTypeId;
    }

    public void setAccResJobTypeId(Short accResJobTypeId) {
        this.accResJobTypeId = accResJobTypeId;
    }

    public Short getAccResJobPriorityId() {
        return accResJobPriorityId;
    }

    public void setAccResJobPriorityId(Short accResJobPriorityId) {
        this.accResJobPriorityId = accResJobPriorityId;
    }

    public Short getAccId() {
        return accId;
    }

    public void setAccId(Short accId) {
        this.accId = accId;
    }

    public String getAccShortName() {
        return accShortName;
    }

    public void setAccShortName(String accShortName) {
        this.accShortName = accShortName;
    }

    public Integer getAccTransportTypeId() {
        return accTransportTypeId;
    }

    public void setAccTransportTypeId(Integer accTransportTypeId) {
        this.accTransportTypeId = accTransportTypeId;
    }
}
