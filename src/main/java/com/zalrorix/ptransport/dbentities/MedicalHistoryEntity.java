/*
 * Persists medical-history reference entries in an ORMLite table keyed by a Short id, each with a
 * nullable code and description. Entries come from explicit values or from a parsed
 * MedicalHistoryMsg. toString joins the code and description for display.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.MedicalHistoryMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "medicalHistoryEntity")
public class MedicalHistoryEntity {

    /**
     * Only FIELD_MEDICALHISTORY_CODE and FIELD_MEDICALHISTORY_DESCRIPTION match field names. The
     * key field is named id, and with no columnName set its column is called id.
     */
    public static final String FIELD_MEDICALHISTORY_ID = "medicalHistoryid";
    public static final String FIELD_MEDICALHISTORY_CODE = "medicalHistoryCode";
    public static final String FIELD_MEDICALHISTORY_DESCRIPTION = "medicalHistoryDescription";

    public MedicalHistoryEntity() {

    }

    public MedicalHistoryEntity(short id, String medicalHistoryCode, String medicalHistoryDescription){
        this.id = id;
        this.medicalHistoryCode = medicalHistoryCode;
        this.medicalHistoryDescription = medicalHistoryDescription;
    }

    public MedicalHistoryEntity(MedicalHistoryMsg medicalHistoryMsg){
        // shortValue narrows the incoming id to 16 bits, so 40000 becomes -25536, and a null
        // message id leaves the key null.
        this.id = medicalHistoryMsg.getMedicalHistoryId() != null ? medicalHistoryMsg.getMedicalHistoryId().shortValue() : null;
        this.medicalHistoryCode = medicalHistoryMsg.getMedicalHistoryCode();
        this.medicalHistoryDescription = medicalHistoryMsg.getMedicalHistoryDescription();
    }

    /**
     * Gives "code - description", for example code X with description Y gives "X - Y"; a missing
     * part appears as the word null.
     */
    public String toString() {
        return this.medicalHistoryCode + " - " + this.medicalHistoryDescription;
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
    private String medicalHistoryCode;

    public String getMedicalHistoryCode() {
        return medicalHistoryCode;
    }

    @DatabaseField(canBeNull = true)
    private String medicalHistoryDescription;

    public String getMedicalHistoryDescription() {
        return medicalHistoryDescription;
    }
}
