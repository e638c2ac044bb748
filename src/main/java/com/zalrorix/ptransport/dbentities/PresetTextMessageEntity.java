/*
 * Stores a named preset text as an ORMLite row keyed by its name. It is built from a name and text
 * or from a PresetTextMsg, and it displays as its name.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "presetTextMessageEntity")
public class PresetTextMessageEntity {
    public static final String FIELD_NAME = "name";

    /**
     * The name is the key, so two presets with the same name cannot be stored as separate rows.
     */
    @DatabaseField(id = true, columnName = FIELD_NAME)
    private String name;

    @DatabaseField(canBeNull = true)
    private String message;

    public PresetTextMessageEntity() {
        //needed by ormlite to use reflection
    }

    public PresetTextMessageEntity(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public PresetTextMessageEntity(ParamsMsg.PresetTextMsg msg) {
        name = msg.getPresetTextName();
        message = msg.getPresetTextValue();
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
