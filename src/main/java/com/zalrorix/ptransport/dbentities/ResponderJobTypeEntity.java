/*
 * Holds one job type row in the local ORMLite table, keyed by a short id and built either from
 * values or from an incoming type message; ResponderJobEntity.getJobTypeDesc fetches it through
 * the type manager and shows its description.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobTypeMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Job type
 */
@DatabaseTable(tableName = "responderJobTypeEntity")
public class ResponderJobTypeEntity {

    /**
     * These strings must match the field names below, which ORMLite uses as column names by
     * default.
     */
    public final static String FIELD_JOB_TYPE_ID = "id";
    public final static String FIELD_JOB_TYPE_CODE = "typeCode";
    public final static String FIELD_JOB_TYPE_DESC = "typeDesc";

    @DatabaseField(id = true)
    private Short id;
    @DatabaseField(canBeNull = true)
    private String typeCode;
    @DatabaseField(canBeNull = true)
    private String typeDesc;

    public ResponderJobTypeEntity() {
    }

    public ResponderJobTypeEntity(short id, String typeCode, String typeDesc) {
        this.id = id;
        this.typeCode = typeCode;
        this.typeDesc = typeDesc;
    }

    /**
     * Map job type details from incoming msg DTO
     * @param jobTypeMsg incoming job type message
     */
    public ResponderJobTypeEntity(ResponderJobTypeMsg jobTypeMsg)
    {
        // A null incoming id stays null, and shortValue keeps only the low 16 bits, so 70000
        // becomes 4464.
        id = jobTypeMsg.getTypeId() != null ? Short.valueOf(jobTypeMsg.getTypeId().shortValue()) : null;
        typeCode = jobTypeMsg.getTypeCode();
        typeDesc = jobTypeMsg.getTypeDescription();
    }

    /**
     * Gives the description, which is null when the message supplied none.
     */
    @Override
    public String toString()
    {
        return typeDesc;
    }

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeDesc() {
        return typeDesc;
    }
}
