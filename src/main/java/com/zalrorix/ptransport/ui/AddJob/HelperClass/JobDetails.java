/*
 * Holds the fields of a new job entered on the device and turns them into a JSON string for
 * sending. Callers fill the object through its setters, then call GetCreateNewJobMessageData with
 * a vehicle id. That method reads each value back through its getter and writes it under a fixed
 * key. Two getters do not simply return their field: when no value was set, the sales account and
 * transport type ids fall back to the last values stored by ConfigManager. Several fields, such as
 * job type, priority, attendance reason and required date, have getters and setters but are not
 * written to the message.
 */
package com.zalrorix.ptransport.ui.AddJob.HelperClass;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.utils.DisplayUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetails {

    public static final String ARG_PARAM_1 = "NewJob.param1";
    public static final String ARG_PARAM_2 = "NewJob.param2";

    //region private fields
    private String PickupAddressPostcode;
    private String DropoffAddressPostcode;
    private Short JobTypeId;
    private Short JobPriorityId;
    private String PickupTime;
    private String PickupAddress;
    private String DropoffAddress;
    private String Notes;
    private String AttendanceReason;
    private Short SalesAccId;
    private String PatientReference;
    private String BookingReference;
    private String BookedBy;
    private String PatientForename;
    private String PatientSurname;
    private Short PatientGenderId;
    private String PatientDOB;
    private Short DementiaLevel;
    private Short MentalHealthLevel;
    private Integer MobilityLevel;
    /**
     * Primitive flags default to false and the escort count to 0, so unlike the boxed fields they
     * are written to the message even when never set.
     */
    private boolean PatientDNR;
    private boolean PatientEOL;
    private byte EscortNo;
    private String InfectionIds;
    private String OtherInfection;
    private String EquipmentIds;
    private String OtherEquipment;
    private String MedHist;
    private String ResJobRequiredDt;
    private Integer TransportTypeId;
    //endregion

    public String GetCreateNewJobMessageData(Integer vehiclId)
    {
        // Keys are added one at a time. When a put throws, the keys added so far are kept and
        // still returned below.
        JSONObject json = new JSONObject();
        try
        {
            // Taken at call time, so the send time records when the message was built, not when
            // the job was entered.
            String strDate = DisplayUtils.formatDateAsDDMMYYHHMM(new Date());

            // With org.json, putting a null value removes the key. Any unset object field,
            // including a null vehicle id, is left out of the JSON rather than appearing as null.
            json.put("VehicleId", vehiclId);
            json.put("jobSentDateTime_str", strDate);

            // job details
            json.put("SalesAccId", getSalesAccId());
            // Goes through the getter, not the field, so an unset transport type falls back to the
            // last stored entry.
            json.put("TransportTypeId", getTransportTypeId());
            json.put("PatientReference", getPatientReference());
            json.put("BookedBy", getBookedBy());

            // patient details
            json.put("PatientForename", getPatientForename()); // raw unencoded value
            json.put("PatientSurname", getPatientSurname()); // raw unencoded value
            json.put("DementiaLevel", getDementiaLevel());
            json.put("MentalHealthLevel", getMentalHealthLevel());
            json.put("MobilityLevel", getMobilityLevel());

            // pickup
            String pickupDateTime_str = DisplayUtils.formatDateAsDDMMYY(new Date()) + " " + getPickupTime();
            // The pickup value joins today's date, a space and the PickupTime text, so the pickup
            // is always taken as today. An unset time gives the date followed by the text null.
            json.put("PickupDateTime_str", pickupDateTime_str);
            json.put("PickupAddress", getPickupAddress());  // raw unencoded value
            json.put("DropoffAddress", getDropoffAddress());  // raw unencoded value
            json.put("PA_Postcode", getPickupAddressPostcode());
            json.put("DA_Postcode", getDropoffAddressPostcode());
            json.put("Notes", getNotes());  // raw unencoded value

            json.put("Br", getBookingReference());
            json.put("P_g", getPatientGenderId());

            // A fixed time of 01:01 is appended so the birth date goes out as a date-time string
            // like the pickup value. An unset DOB becomes the text null followed by 01:01.
            String dobDateTime_str = getPatientDOB() + " 01:01";
            json.put("P_dob_str", dobDateTime_str);

            json.put("P_DNR", isPatientDNR());
            json.put("P_EOL", isPatientEOL());
            json.put("P_Es", getEscortNo());
            json.put("Inf_Ids", getInfectionIds());
            json.put("Inf", getOtherInfection());
            json.put("Equ_Ids", getEquipmentIds());
            json.put("Equ", getOtherEquipment());
            json.put("MedHist", getMedHist());

        } catch (JSONException ex) {
            // The error is only logged. The caller still gets the partial JSON and has no signal
            // that a field is missing.
            PdaApp.logToLogFile("Exception: getCreateNewJobMessageData() - " + ex.getMessage());
        }

        // If the very first put failed, this yields an empty object, {}.
        return json.toString();
    }

    public String getPickupAddressPostcode() {
        return PickupAddressPostcode;
    }

    public void setPickupAddressPostcode(String pickupAddressPostcode) {
        PickupAddressPostcode = pickupAddressPostcode;
    }

    public String getDropoffAddressPostcode() {
        return DropoffAddressPostcode;
    }

    public void setDropoffAddressPostcode(String dropoffAddressPostcode) {
        DropoffAddressPostcode = dropoffAddressPostcode;
    }

    public String getInfectionIds() {
        return InfectionIds;
    }

    public void setInfectionIds(String infectionIds) {
        InfectionIds = infectionIds;
    }

    public String getEquipmentIds() {
        return EquipmentIds;
    }

    public void setEquipmentIds(String equipmentIds) {
        EquipmentIds = equipmentIds;
    }

    public String getMedHist() {
        return MedHist;
    }

    public void setMedHist(String medHist) {
        MedHist = medHist;
    }

    public String getResJobRequiredDt() {
        return ResJobRequiredDt;
    }

    public void setResJobRequiredDt(String resJobRequiredDt) {
        ResJobRequiredDt = resJobRequiredDt;
    }

    public String getAttendanceReason() {
        return AttendanceReason;
    }

    public void setAttendanceReason(String attendanceReason) {
        AttendanceReason = attendanceReason;
    }

    public Short getJobTypeId() {
        return JobTypeId;
    }

    public void setJobTypeId(Short jobTypeId) {
        JobTypeId = jobTypeId;
    }

    public Short getJobPriorityId() {
        return JobPriorityId;
    }

    public void setJobPriorityId(Short jobPriorityId) {
        JobPriorityId = jobPriorityId;
    }

    public boolean isPatientDNR() {
        return PatientDNR;
    }

    public void setPatientDNR(boolean patientDNR) {
        PatientDNR = patientDNR;
    }

    public boolean isPatientEOL() {
        return PatientEOL;
    }

    public void setPatientEOL(boolean patientEOL) {
        PatientEOL = patientEOL;
    }

    public byte getEscortNo() {
        return EscortNo;
    }

    public void setEscortNo(byte escortNo) {
        EscortNo = escortNo;
    }

    public String getOtherInfection() {
        return OtherInfection;
    }

    public void setOtherInfection(String otherInfection) {
        OtherInfection = otherInfection;
    }

    public String getOtherEquipment() {
        return OtherEquipment;
    }

    public void setOtherEquipment(String otherEquipment) {
        OtherEquipment = otherEquipment;
    }

    public String getPatientDOB() {
        return PatientDOB;
    }

    public void setPatientDOB(String patientDOB) {
        PatientDOB = patientDOB;
    }

    public Short getPatientGenderId() {
        return PatientGenderId;
    }

    public void setPatientGenderId(Short patientGenderId) {
        PatientGenderId = patientGenderId;
    }

    /**
     * When no id was set, this reads the last stored sales account id from ConfigManager and
     * narrows it to a Short by parsing its decimal text. A stored value outside -32768..32767,
     * such as 40000, makes parseShort throw NumberFormatException, which the JSONException catch
     * in the message builder does not handle. The fallback is not stored in the field, so each
     * call reads the config again and a later non-null setter value wins.
     */
    public Short getSalesAccId() {

        if(this.SalesAccId == null) {
            Integer salesAccId = ConfigManager.getInstance().getLastJobEntrySalesAccId();
            if(salesAccId == null) return null;
            return Short.parseShort(String.valueOf(salesAccId));
        }
        return SalesAccId;
    }

    public void setSalesAccId(Short salesAccId) {
        SalesAccId = salesAccId;
    }

    /**
     * Same fallback as the sales account id, but the stored Integer is returned as is, so the
     * result is null when nothing was stored.
     */
    public Integer getTransportTypeId() {

        if(this.TransportTypeId == null) {
            return ConfigManager.getInstance().getLastJobEntryTransportTypeId();
        }
        return TransportTypeId;
    }

    public void setTransportTypeId(Integer transportTypeId) {
        TransportTypeId = transportTypeId;
    }

    public String getPatientReference() {
        return PatientReference;
    }

    public void setPatientReference(String patientReference) {
        PatientReference = patientReference;
    }

    public String getBookingReference() {
        return BookingReference;
    }

    public void setBookingReference(String bookingReference) {
        BookingReference = bookingReference;
    }

    public String getBookedBy() {
        return BookedBy;
    }

    public void setBookedBy(String bookedBy) {
        BookedBy = bookedBy;
    }

    public String getPatientForename() {
        return PatientForename;
    }

    public void setPatientForename(String patientForename) {
        PatientForename = patientForename;
    }

    public String getPatientSurname() {
        return PatientSurname;
    }

    public void setPatientSurname(String patientSurname) {
        PatientSurname = patientSurname;
    }

    public Short getDementiaLevel() {
        return DementiaLevel;
    }

    public void setDementiaLevel(Short dementiaLevel) {
        DementiaLevel = dementiaLevel;
    }

    public Short getMentalHealthLevel() {
        return MentalHealthLevel;
    }

    public void setMentalHealthLevel(Short mentalHealthLevel) {
        MentalHealthLevel = mentalHealthLevel;
    }

    public Integer getMobilityLevel() {
        return MobilityLevel;
    }

    public void setMobilityLevel(Integer mobilityLevel) {
        MobilityLevel = mobilityLevel;
    }

    public String getPickupTime() {
        return PickupTime;
    }

    public void setPickupTime(String pickupTime) {
        PickupTime = pickupTime;
    }

    public String getPickupAddress() {
        return PickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        PickupAddress = pickupAddress;
    }

    public String getDropoffAddress() {
        return DropoffAddress;
    }

    public void setDropoffAddress(String dropoffAddress) {
        DropoffAddress = dropoffAddress;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }
}
