/*
 * Holds one job record as a set of nullable properties, plus string constants that name them.
 * Values are stored by the setters and read back unchanged by the matching getters. Nothing here
 * validates, converts or derives a value. Every property uses a wrapper or reference type, so a
 * value that was never set reads back as null rather than a default such as 0 or false. The
 * constants are instance fields, not static ones, so reading one needs an instance of the class.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.Date;

public class ResponderJobMsg {

    //region Private Attributes
    public Integer JId;
    public Integer JPatientId;
    /**
     * Date objects are stored and returned by reference, so changing a Date obtained from a getter
     * changes the value held here; JPDOB and JReqDt behave the same way.
     */
    private Date JCreatedDt;
    private String JPRef;
    private String JAccSName;

    private String JAttReason;

    private String JPFName;

    private String JPSName;
    private Date JPDOB;

    private String JPSex;

    private String JPPNumber;

    private String JMLDesc;

    private String JLAddress;

    private String JNotes;

    private String JMHealth;

    private Date JReqDt;

    private String JDemnLvl;

    /**
     * Kept as one string; this class neither splits it nor parses it into numeric coordinates.
     */
    private String JLLatLng;

    private String JPLernDiff;

    private String JCaution;

    /**
     * Boolean wrapper, so the flag has three states: true, false, or null when it was never set.
     */
    private Boolean JBlueLight;

    /**
     * Several ids may share this one string; no splitting or parsing happens in this class.
     */
    private String JMedHistIds;

    private String JOtherMedHistory;

    /**
     * Short limits the stored value to -32768..32767, and callers holding an int must cast before
     * calling the setter; JPriorityId has the same type.
     */
    private Short JTypeId;

    private Short JPriorityId;
    //endregion

    //region Public Fields

    public final String F_JId = "JId";
    public final String F_JPatientId = "JPatientId";
    public final String F_JCreatedDt = "JCreatedDt";
    /**
     * Patient DocNo - Patient Numbers
     */
    public final String F_JPRef = "JPRef";
    public final String F_JAccSName = "JAccSName";
    public final String F_JPFName = "JPFName";
    public final String F_JPSName = "JPSName";
    public final String F_JPDOB = "JPDOB";
    /**
     * M/F/I
     */
    public final String F_JPSex = "JPSex";
    /**
     * Patient Phone Number
     */
    public final String F_JPPNumber = "JPPNumber";
    /**
     * Mobile Location Desc
     */
    public final String F_JMLDesc = "JMLDesc";
    /**
     * Address of the Patient
     */
    public final String F_JLAddress = "JLAddress";
    /**
     * Job Notes
     */
    public final String F_JNotes = "JNotes";
    /**
     * Patient Medical Alerts
     */
    public final String F_JMHealth = "JMHealth";
    /**
     * Job Request Date Time
     */
    public final String F_JReqDt = "JReqDt";
    public final String F_JDemnLvl = "JDemnLvl";
    /**
     * pick up Long/Lat
     */
    public final String F_JLLatLng = "JLLatLng";
    public final String F_JLSDesc = "JLSDesc";
    /**
     * Patient Learning Attributes
     */
    public final String F_JPLernDiff = "JPLernDiff";
    public final String F_JCaution = "JCaution";
    /**
     * Blue Light Job
     */
    public final String F_JBlueLight = "JBlueLight";
    /**
     * JOB medical history data
     */
    public final String F_JMedHistIds = "JMedHistIds";
    public final String F_JOtherMedHistory = "JOtherMedHistory";
    /**
     * Booked Transport Type
     */
    public final String F_JTypeId = "JTypeId";
    /**
     * Job Priority
     */
    public final String F_JPriorityId = "JPriorityId";


    /**
     * Attendance Reason
     */
    public final String F_JAttReason = "JAttReason";

    //endregion

    //region Getters and Setters

    public String getJAttReason()
    {
        // Returns null until setJAttReason has been called.
        return this.JAttReason;
    }

    public void setJAttReason(String value)
    {
        this.JAttReason = value;
    }

    public Short getJTypeId(){
        // Returns the wrapper, so unboxing a null result into a primitive short throws
        // NullPointerException.
        return this.JTypeId;
    }

    public void setJTypeId(Short value){
        this.JTypeId = value;
    }

    public Short getJPriorityId(){
        return this.JPriorityId;
    }

    public void setJPriorityId(Short value){
        this.JPriorityId = value;
    }

    public String getJMedHistIds(){
        return this.JMedHistIds;
    }

    public void setJMedHistIds(String value){
        this.JMedHistIds = value;
    }

    public String getJOtherMedHistory(){
        return this.JOtherMedHistory;
    }

    public void setJOtherMedHistory(String value) {
        this.JOtherMedHistory = value;
    }

    public Integer getJId()
    {
        // Reads the same public field that callers can assign directly, so the value can change
        // without setJId being called.
        return this.JId;
    }

    public void setJId(Integer value)
    {
        this.JId = value;
    }

    public Integer getJPatientId()
    {
        return this.JPatientId;
    }

    public void setJPatientId(Integer value)
    {
        this.JPatientId = value;
    }

    public Date getJCreatedDt()
    {
        return this.JCreatedDt;
    }

    public void setJCreatedDt(Date value)
    {
        this.JCreatedDt = value;
    }

    public String getJPRef()
    {
        return this.JPRef;
    }

    public void setJPRef(String value)
    {
        this.JPRef = value;
    }

    public String getJAccSName()
    {
        return this.JAccSName;
    }

    public void setJAccSName(String value)
    {
        this.JAccSName = value;
    }

    public String getJPFName()
    {
        return this.JPFName;
    }

    public void setJPFName(String value)
    {
        this.JPFName = value;
    }

    public String getJPSName()
    {
        return this.JPSName;
    }

    public void setJPSName(String value)
    {
        this.JPSName = value;
    }

    public Date getJPDOB()
    {
        // Returns the stored Date itself, not a copy.
        return this.JPDOB;
    }

    public void setJPDOB(Date value)
    {
        this.JPDOB = value;
    }

    public String getJPSex()
    {
        return this.JPSex;
    }

    public void setJPSex(String value)
    {
        this.JPSex = value;
    }

    public String getJPPNumber()
    {
        return this.JPPNumber;
    }

    public void setJPPNumber(String value)
    {
        this.JPPNumber = value;
    }

    public String getJMLDesc()
    {
        return this.JMLDesc;
    }

    public void setJMLDesc(String value)
    {
        this.JMLDesc = value;
    }

    public String getJLAddress()
    {
        return this.JLAddress;
    }

    public void setJLAddress(String value)
    {
        this.JLAddress = value;
    }

    public String getJNotes()
    {
        return this.JNotes;
    }

    public void setJNotes(String value)
    {
        this.JNotes = value;
    }

    public String getJMHealth()
    {
        return this.JMHealth;
    }

    public void setJMHealth(String value)
    {
        this.JMHealth = value;
    }

    public Date getJReqDt()
    {
        return this.JReqDt;
    }

    public void setJReqDt(Date value)
    {
        this.JReqDt = value;
    }

    public String getJDemnLvl()
    {
        return this.JDemnLvl;
    }

    public void setJDemnLvl(String value)
    {
        this.JDemnLvl = value;
    }

    public String getJLLatLng()
    {
        return this.JLLatLng;
    }

    public void setJLLatLng(String value)
    {
        this.JLLatLng = value;
    }

    public String getJPLernDiff()
    {
        return this.JPLernDiff;
    }

    public void setJPLernDiff(String value)
    {
        this.JPLernDiff = value;
    }

    public String getJCaution()
    {
        return this.JCaution;
    }

    public void setJCaution(String value)
    {
        this.JCaution = value;
    }

    public Boolean getJBlueLight()
    {
        // Unboxing a null result into a primitive boolean throws NullPointerException, so callers
        // should check for null first.
        return this.JBlueLight;
    }

    public void setJBlueLight(Boolean value)
    {
        this.JBlueLight = value;
    }

    //endregion
}
