/*
 * Holds one medical history entry from an incoming message: a Short id, a code and a description,
 * stored as given with no checks.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class MedicalHistoryMsg {
    /**
     * A boxed Short, so it is null until set, and ids are limited to the short range.
     */
    private Short MedicalHistoryId;
    private String MedicalHistoryCode;
    private String MedicalHistoryDescription;

    public Short getMedicalHistoryId() {
        return MedicalHistoryId;
    }

    public void setMedicalHistoryId(Short medicalHistoryId) {
        MedicalHistoryId = medicalHistoryId;
    }

    public String getMedicalHistoryCode() {
        return MedicalHistoryCode;
    }

    public void setMedicalHistoryCode(String medicalHistoryCode) {
        MedicalHistoryCode = medicalHistoryCode;
    }

    public String getMedicalHistoryDescription() {
        return MedicalHistoryDescription;
    }

    public void setMedicalHistoryDescription(String medicalHistoryDescription) {
        MedicalHistoryDescription = medicalHistoryDescription;
    }

}
