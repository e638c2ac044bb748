/*
 * Pairs a job field name with a string value, set either through the two-argument constructor or
 * through the setters. The three final strings are instance fields, not static ones, so they are
 * read through an object, and nothing in this class links them to JobFieldName.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg;

public class JobInfoUpdateFields {

    public final String FIELD_Patient_fore_name = "PForeName";
    public final String FIELD_Patient_sur_name = "PSurName";
    public final String FIELD_Patient_dob = "PDOB";

    public JobInfoUpdateFields(){

    }

    public JobInfoUpdateFields(String Name, String Value){
        JobFieldName = Name;
        JobFieldValue = Value;
    }

    private String JobFieldName;

    public String getJobFieldName() {
        return JobFieldName;
    }

    public void setJobFieldName(String jobFieldName) {
        JobFieldName = jobFieldName;
    }

    public String getJobFieldValue() {
        return JobFieldValue;
    }

    public void setJobFieldValue(String jobFieldValue) {
        JobFieldValue = jobFieldValue;
    }

    private String JobFieldValue;
}
