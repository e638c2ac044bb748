/*
 * Maps one row of the transportTypes table, keyed by a caller-supplied id and carrying a
 * description. It is filled by ORMLite reflection, by the constructors, or from a transport-type
 * entry of an incoming parameters message.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "transportTypes")
public class TransportTypesEntity {
    public static final String FIELD_TYPE_ID = "id";
    public static final String FIELD_TYPE_DESC = "typeDesc";

    /**
     * Primary key given by the caller rather than generated, so the same id always addresses the
     * same row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String typeDesc;

    public TransportTypesEntity() {
        //needed by ormlite to use reflection
    }

    public TransportTypesEntity(int typeId) {
        this.id = typeId;
    }

    public TransportTypesEntity(int typeId, String shortDesc, String typeDesc) {
        this.id = typeId;
        this.typeDesc = typeDesc;
    }

    public TransportTypesEntity(ParamsMsg.TransportTypesMsg msg) {
        id = msg.getTransportTypeId();
        typeDesc = msg.getTransportTypeDesc();
    }

    @Override
    public String toString() {
        // Returns the description alone, null when it was never set.
        return typeDesc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }
}
