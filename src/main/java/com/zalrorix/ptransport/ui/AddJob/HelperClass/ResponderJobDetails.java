/*
 * Carries a responder job as public fields that callers set directly. GetMessageData copies them
 * into a JSON string under fixed keys, together with the given vehicle id. Only the sales account
 * id goes through a getter, which falls back to the last id stored by ConfigManager. The required
 * date-time and date of birth are sent as the caller's strings, with no time suffix or send
 * timestamp added.
 */
package com.zalrorix.ptransport.ui.AddJob.HelperClass;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderJobDetails {

    public static final String ARG_PARAM_1 = "NewJob.param1";
    public static final String ARG_PARAM_2 = "NewJob.param2";

    public Short jobTypeId;
    public String requiredDateTimeStr;
    public String locationAddress;
    public String locationPostcode;
    public String notes;
    public String attendanceReason;
    public Short salesAccId;
    public String bookingRef;
    public String bookedBy;
    public String patientRef;
    public String patientForename;
    public String patientSurname;
    public Short patientGender;
    public String patientDobStr;
    public Short patientDementiaLevelId;
    public Short patientMentalHealthLevelId;
    public Integer patientMobilityLevelId;
    public Short priorityId;

    public String GetMessageData(Integer vehicleId) {
        JSONObject json = new JSONObject();

        // As in org.json generally, null fields are dropped from the output, and a failing put
        // leaves the earlier keys in place.
        try {
            json.put("VehicleId", vehicleId);

            json.put("SalesAccId", getSalesAccId());
            json.put("BookedBy", this.bookedBy);
            json.put("BookingRef", this.bookingRef);
            json.put("JobTypeId", this.jobTypeId);
            json.put("PriorityId", this.priorityId);
            json.put("AttendanceReason", this.attendanceReason);
            json.put("PatientRef", this.patientRef);

            // patient details
            json.put("PatientForename", this.patientForename); // raw unencoded value
            json.put("PatientSurname", this.patientSurname); // raw unencoded value
            json.put("PatientGender", this.patientGender);
            json.put("PatientDobStr", this.patientDobStr);

            json.put("PatientDementiaLevelId", this.patientDementiaLevelId);
            json.put("PatientMentalHealthLevelId", this.patientMentalHealthLevelId);
            json.put("PatientMobilityLevelId", this.patientMobilityLevelId);

            json.put("RequiredDateTimeStr", this.requiredDateTimeStr);
            json.put("LocationAddress", this.locationAddress);  // raw unencoded value
            json.put("LocationPostcode", this.locationPostcode);
            json.put("Notes", this.notes);  // raw unencoded value

        } catch (JSONException ex) {
            PdaApp.logToLogFile("Exception: GetCreateNewResponderJobMessageData() - " + ex.getMessage());
        }

        return json.toString();
    }

    /**
     * The local salesAccId exists only inside the if block, so the return below reads the field.
     * When the field is null and nothing is stored, the result is null. A stored value beyond the
     * Short range, such as 40000, makes parseShort throw.
     */
    public Short getSalesAccId() {
        if (this.salesAccId == null) {
            Integer salesAccId = ConfigManager.getInstance().getLastJobEntrySalesAccId();
            if (salesAccId != null)
            {
                return Short.parseShort(String.valueOf(salesAccId));
            }
        }
        return salesAccId;
    }
}
