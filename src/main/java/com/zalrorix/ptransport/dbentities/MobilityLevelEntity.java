/*
 * Stores a mobility level taken from a MobilityLevelMsg as an ORMLite row keyed by the message's
 * id. It keeps the level's code and description.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mobilityLevelEntity")
public class MobilityLevelEntity {
    public static final String FIELD_ID = "id";
    public static final String FIELD_CODE = "code";

    @DatabaseField(id = true, columnName = FIELD_ID)
    private int id;

    @DatabaseField(canBeNull = true, columnName = FIELD_CODE)
    private String code;

    @DatabaseField(canBeNull = true)
    private String description;

    public MobilityLevelEntity() {
        //needed by ormlite to use reflection
    }

    public MobilityLevelEntity(ParamsMsg.MobilityLevelMsg msg) {
        id = msg.getMobLevelID();
        code = msg.getMobLevelCode();
        description = msg.getMobLevelDesc();
    }

    @Override
    public String toString() {
        // List and spinner adapters that render items as text show the description, while getCode
        // gives the short code.
        return description;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
