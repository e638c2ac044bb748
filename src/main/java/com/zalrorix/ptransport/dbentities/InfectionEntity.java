/*
 * Persists infection entries in an ORMLite table keyed by a Short id, each with a code, a
 * description and a nullable active flag. Entries come from the explicit-value constructor or from
 * a parsed ParamsMsg.InfectionMsg. toString shows only the description.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "infectionEntity")
public class InfectionEntity {

    /**
     * Column names. No field sets columnName, so the columns take the Java field names id,
     * infectionCode, infectionDesc and infectionActive, which these strings match.
     */
    public static final String FIELD_INFECTION_ID = "id";
    public static final String FIELD_INFECTION_CODE = "infectionCode";
    public static final String FIELD_INFECTION_DESC = "infectionDesc";
    public static final String FIELD_INFECTION_ACTIVE = "infectionActive";

    public InfectionEntity() {

    }

    public InfectionEntity(short id, String infectionCode, String infectionDesc, Boolean infectionActive){
        this.id = id;
        this.infectionCode = infectionCode;
        this.infectionDesc = infectionDesc;
        this.infectionActive = infectionActive;
    }

    /**
     * The message id is narrowed with shortValue, so ids outside -32768 to 32767 wrap (40000
     * becomes -25536), and a null message id leaves the key null. The active flag is copied as
     * given, null included.
     */
    public InfectionEntity(ParamsMsg.InfectionMsg infectionMsg){
        this.id = id;
        this.id = infectionMsg.getInfID() != null ? infectionMsg.getInfID().shortValue() : null;
        this.infectionCode = infectionMsg.getInfCode();
        this.infectionDesc = infectionMsg.getInfDesc();
        this.infectionActive = infectionMsg.getInfIsActive();
    }

    /**
     * Returns the description alone, so anything that renders entries through toString shows that
     * text, or null when it is missing.
     */
    public String toString() {
        return this.infectionDesc;
    }

    @DatabaseField(canBeNull = true)
    private Boolean infectionActive;

    public Boolean getInfectionActive() {
        return infectionActive;
    }

    public void setInfectionActive(Boolean rmsActive) {
        this.infectionActive = rmsActive;
    }

    @DatabaseField(id = true)
    private Short id;

    public short getId() {
        return id;
    }

    public void setId(short ID) {
        this.id = ID;
    }

    @DatabaseField(canBeNull = true)
    private String infectionCode;

    public String getInfectionCode() {
        return infectionCode;
    }

    @DatabaseField(canBeNull = true)
    private String infectionDesc;

    public String getInfectionDesc() {
        return infectionDesc;
    }
}
