package com.zalrorix.ptransport.dbentities;

import android.text.TextUtils;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.entityManagers.MedicalHistoryManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobPriorityManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobTypeManager;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobMsg;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Objects;

/** actual job data for jobs assigned to a responder/responder tablet */
@DatabaseTable(tableName = "ResponderJobEntity")
public class ResponderJobEntity{

    /**
     * Column names for queries. Each must match its field name, because ORMLite names a column
     * after its field unless columnName is given.
     */
    public final static String FIELD_JOB_NUMBER = "jobNumber";
    public final static String FIELD_JOB_STATUS = "jobStatus";
    public final static String FIELD_JOB_SEND_TO_VEHICLE_ID = "jobSendToVehicleId";

    /** job unique ID from the service platform */
    @DatabaseField(id = true)
    private int jobNumber;
    /** ID of patient on the job */
    @DatabaseField(canBeNull = false)
    private int jobPatientId;
    /** vehicle ID of the vehicle which the job is sent to */
    @DatabaseField(canBeNull = true)
    private Integer jobSendToVehicleId;
    /** Booking reference */
    @DatabaseField(canBeNull = true)
    private String jobOrderNumber;
    /** Client account name which booked the job */
    @DatabaseField(canBeNull = true)
    private String accountName;

    /** patient details */
    /** Patient forename */
    @DatabaseField(canBeNull = true)
    private String jobPatientForename;
    /** Patient surname */
    @DatabaseField(canBeNull = true)
    private String jobPatientSurname;
    /** Patient date of birth */
    @DatabaseField(canBeNull = true)
    private Date jobPatientDOB;
    /** Patient sex */
    @DatabaseField(canBeNull = true)
    private String jobPatientSex;
    /** Patient's phone numbers, separated by "/" */
    @DatabaseField(canBeNull = true)
    private String jobPatientPhoneNumber;
    /** Patient mobility, e.g walking aids */
    @DatabaseField(canBeNull = true)
    private String jobMobilityLevel;
    /** Location address */
    @DatabaseField(canBeNull = true)
    private String jobLocationAddress;
    /** job notes from booking */
    @DatabaseField(canBeNull = true)
    private String jobNotes;
    /** patient's mental health if available */
    @DatabaseField(canBeNull = true)
    private String jobMentalHealth;
    /** patient's dementia level if available */
    @DatabaseField(canBeNull = true)
    private String jobDementiaLevel;
    /** patient's learning difficulties */
    @DatabaseField(canBeNull = true)
    private String jobPatientLearningDifficulties;

    /**
     * caution notes for the job
     */
    @DatabaseField(canBeNull = true)
    private String jobCaution;

    /** latitude of the patient location */
    @DatabaseField(canBeNull = true)
    private Float jobLocGpsLat;
    /** longitude of the patient location */
    @DatabaseField(canBeNull = true)
    private Float jobLocGpsLong;

    /**
     * comma separated medical history IDs
     */
    @DatabaseField(canBeNull = true)
    private String jobMedHistIds;
    /**
     * any other medical history
     */
    @DatabaseField(canBeNull = true)
    private String jobOtherMedHistory;

    /** responder tablet job status */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = "jobStatus")
    private ResponderJobStatus jobStatus;

    /** date/time the job is created */
    @DatabaseField(canBeNull = true)
    private Date jobCreatedDateTime;
    /** date/time the job is set on route */
    @DatabaseField(canBeNull = true)
    private Date jobOnRouteDateTime;
    /** date/time the job is set completed */
    @DatabaseField(canBeNull = true)
    private Date jobCompleteDateTime;
    /**
     * date/time the responder set "with patient"
     */
    @DatabaseField(canBeNull = true)
    private Date jobWithPatientDateTime;

    /** date/time the job is required by */
    @DatabaseField(canBeNull = true)
    private Date jobRequiredDateTime;

    /**
     * whether to use blue light or not
     */
    @DatabaseField(canBeNull = true)
    private Boolean jobBlueLight;

    /**
     * job type id
     */
    @DatabaseField(canBeNull = true)
    private Short jobTypeId;

    /**
     * job priority id
     */
    @DatabaseField(canBeNull = true)
    private Short jobPriorityId;

    /**
     * job attention reason (optional)
     */
    @DatabaseField(canBeNull = true)
    private String jobAttReason;

    /**
     * ORMLite needs a no-arg constructor to build rows read from the database.
     */
    public ResponderJobEntity(){}
    /**
     * Only the key is set here. jobStatus stays null even though its column is non-null, so it
     * must be set before saving.
     */
    public ResponderJobEntity(int jobNumber)
    {
        this.jobNumber = jobNumber;
    }

    /**
     * Map job details from incoming msg DTO
     * @param jobMsg incoming job message
     * @param vehicleId vehicle the job is sent to
     */
    public ResponderJobEntity(ResponderJobMsg jobMsg, int vehicleId)
    {
        // jobStatus is not set by this mapping, yet its column is non-null, so callers must set it
        // before the entity is saved.
        jobCreatedDateTime = jobMsg.getJCreatedDt();
        jobNumber = jobMsg.getJId();
        jobPatientId = jobMsg.getJPatientId();
        jobSendToVehicleId = vehicleId;
        jobOrderNumber = jobMsg.getJPRef();
        accountName = jobMsg.getJAccSName();
        jobPatientForename = jobMsg.getJPFName();
        jobPatientSurname = jobMsg.getJPSName();
        jobPatientDOB = jobMsg.getJPDOB();
        jobPatientSex = jobMsg.getJPSex();
        jobPatientPhoneNumber = jobMsg.getJPPNumber();
        jobMobilityLevel = jobMsg.getJMLDesc();
        jobLocationAddress = jobMsg.getJLAddress();
        jobNotes = jobMsg.getJNotes();
        jobMentalHealth = jobMsg.getJMHealth();
        jobRequiredDateTime = jobMsg.getJReqDt();
        jobDementiaLevel = jobMsg.getJDemnLvl();

        // job location latitude/longitude
        if(jobMsg.getJLLatLng() != null && jobMsg.getJLLatLng().length() > 0
            && jobMsg.getJLLatLng().contains(","))
        {
            // split latitude and longitude coordinates from the comma separated string
            String[] arrLatLng = jobMsg.getJLLatLng().split(",");
            // Only an exact pair is used. For example, "51.5,-0.12" gives lat 51.5 and long -0.12.
            // "51.5,-0.12,3", or "51.5," (split drops the trailing empty part), leaves both
            // coordinates null.
            if(arrLatLng.length == 2)
            {
                // Float.valueOf throws NumberFormatException on a non-numeric part, and nothing
                // here catches it, so it escapes the constructor.
                jobLocGpsLat = Float.valueOf(arrLatLng[0]);
                jobLocGpsLong = Float.valueOf(arrLatLng[1]);
            }
        }

        // comma separated medical history IDs
        jobMedHistIds = jobMsg.getJMedHistIds();
        // other medical history details
        jobOtherMedHistory = jobMsg.getJOtherMedHistory();

        jobPatientLearningDifficulties = jobMsg.getJPLernDiff();

        // caution notes
        jobCaution = jobMsg.getJCaution();

        // blue light job
        jobBlueLight = jobMsg.getJBlueLight();

        // job type,priority Id
        jobTypeId = jobMsg.getJTypeId();
        jobPriorityId = jobMsg.getJPriorityId();

        jobAttReason = jobMsg.getJAttReason();
    }

    /**
     * Patient age based on the date of birth
     */
    public int getJobPatientAge()
    {
        // A null DOB yields 0.
        int patientAge = 0;
        if(jobPatientDOB != null)
        {
            // The divisor is 31,557,600,000 ms. The result is floored, so the day before a 30th
            // birthday gives 29, and a DOB in the future gives a negative age.
            long difference = new Date().getTime() - jobPatientDOB.getTime();
            // milliseconds in an average year of 365.25 days
            patientAge = (int)Math.floor(difference / (1000d*60*60*24*365.25));
        }
        return patientAge;
    }

    /**
     * Returns patient's contact phone numbers split by "/"
     */
    public String[] getJobContactPhoneNumbers()
    {
        String[] arrPhoneNumbers = new String[0];
        // Null or empty input gives an empty array, never null. "0123/0456" gives two entries,
        // "0123//0456" keeps an empty middle entry, and a trailing "/" is dropped.
        if(!TextUtils.isEmpty(jobPatientPhoneNumber))
        {
            arrPhoneNumbers = jobPatientPhoneNumber.split("/");
        }
        return arrPhoneNumbers;
    }

    /**
     * Returns whether this job's location latitude and longitude available
     */
    public boolean doesLocationLatLngAvailable()
    {
        // The message constructor sets both coordinates together, but the setters can set them
        // separately, so both are checked.
        return jobLocGpsLat != null && jobLocGpsLong != null;
    }

    /** job priority description taken from job saved in db with priority Id */
    public String getJobPriorityDesc()
    {
        String priorityDesc ="";
        ResponderJobPriorityEntity responderJobPriority= ResponderJobPriorityManager.getInstance().getResponderJobPriorityById(getJobPriorityId());
        // When no priority is stored for the ID, the shared load-failure text plus a newline is
        // returned in its place.
        if(responderJobPriority != null)
        {
            priorityDesc = responderJobPriority.getPriorityDesc();
        }
        else
        {
            // priority can not load
            priorityDesc = PdaApp.context.getString(R.string.job_list_failed_load_equipment_infection_medical_history) + DisplayUtils.newLine();
        }

        return priorityDesc;
    }

    /** job type description taken from job saved in db with job type Id */
    public String getJobTypeDesc()
    {
        String typeDesc ="";
        ResponderJobTypeEntity responderJobType= ResponderJobTypeManager.getInstance().getResponderJobTypeById(getJobTypeId());
        // When no type is stored for the ID, the shared load-failure text plus a newline is
        // returned in its place.
        if(responderJobType != null)
        {
            typeDesc = responderJobType.getTypeDesc();
        }
        else
        {
            // type can not load
            typeDesc = PdaApp.context.getString(R.string.job_list_failed_load_equipment_infection_medical_history) + DisplayUtils.newLine();
        }

        return typeDesc;
    }

    /** get job progress bar value based on job status */
    public int GetJobProgressValue(){

        int jobProgressValue = 0; // job just allocated to vehicle 0%

        // A null status gives 0.
        if(getJobStatus() != null)
        {
            switch (getJobStatus())
            {
                // Only ON_ROUTE and COMPLETE move the bar. Every other status stays at 0.
                case ON_ROUTE:
                    jobProgressValue = 17;
                    break;
                case COMPLETE:
                    jobProgressValue = 100;
                    break;
                default:
                    break;
            }
        }

        return jobProgressValue;

    }

    /** this part include job medical history details */
    public String getMedicalHistoryDetails(){

        String medicalHistoryDetails ="";

        // move on medical history IDs and in the following loop load medical histories using IDs from local database
        if(!ParseUtils.isNullOrEmpty(getJobMedHistIds()))
        {
            // jobMedHistIds is comma seprated IDs
            String [] medHisIds =getJobMedHistIds().split(",", -1);
            // The -1 limit keeps empty entries. For example, "3,,7" gives "3", "" and "7", and the
            // empty one is skipped below.
            for(String medHisId: medHisIds)
            {
                if(!ParseUtils.isNullOrEmpty(medHisId))
                {
                    // Short.parseShort throws NumberFormatException for non-numeric text,
                    // surrounding spaces or values above 32767. It is not caught here, so it
                    // leaves this method.
                    MedicalHistoryEntity medicalHistory = MedicalHistoryManager.getInstance().getMedicalHistoryById(Short.parseShort(medHisId));
                    if(medicalHistory != null)
                    {
                        // Each found history is preceded by a newline, whereas a failed lookup
                        // adds the failure text followed by a newline.
                        medicalHistoryDetails += DisplayUtils.newLine() +medicalHistory.toString();
                    }
                    else
                    {
                        // fail to load medical history
                        medicalHistoryDetails += PdaApp.context.getString(R.string.job_list_failed_load_equipment_infection_medical_history) + DisplayUtils.newLine();
                    }
                }
            }
        }
        // Added on every call, even when there are no IDs.
        medicalHistoryDetails += DisplayUtils.newLine() + getJobOtherMedHistory();

        return medicalHistoryDetails;
    }

    /**
     * Update job details from another job which is initialized using some data from server
     * @param job job holding the new details
     */
    public void updateFromJob(ResponderJobEntity job)
    {
        // A null job changes nothing. Account name, type, priority, attention reason, status and
        // the timestamps are never copied by this method.
        if(job != null)
        {
            // Any exception ends the update. Fields checked earlier stay changed, and later ones
            // keep their old values.
            try
            {
                if (!Objects.equals(getJobOrderNumber(), job.getJobOrderNumber())) {
                    setJobOrderNumber(job.getJobOrderNumber());
                }
                if (!Objects.equals(getJobPatientForename(), job.getJobPatientForename())) {
                    setJobPatientForename(job.getJobPatientForename());
                }
                if (!Objects.equals(getJobPatientSurname(), job.getJobPatientSurname())) {
                    setJobPatientSurname(job.getJobPatientSurname());
                }
                // Together the three DOB checks always copy the incoming DOB, including replacing
                // a stored one with null.
                if (getJobPatientDOB() != null && job.getJobPatientDOB() == null) {
                    setJobPatientDOB(job.getJobPatientDOB());
                }
                if (getJobPatientDOB() == null && job.getJobPatientDOB() != null) {
                    setJobPatientDOB(job.getJobPatientDOB());
                }
                if (getJobPatientDOB() != null && job.getJobPatientDOB() != null) {
                    if (getJobPatientDOB().compareTo(job.getJobPatientDOB()) != 0) {
                        setJobPatientDOB(job.getJobPatientDOB());
                    }
                }
                if (!Objects.equals(getJobPatientSex(), job.getJobPatientSex())) {
                    setJobPatientSex(job.getJobPatientSex());
                }
                if (!Objects.equals(getJobMobilityLevel(), job.getJobMobilityLevel())) {
                    jobMobilityLevel = job.getJobMobilityLevel();
                }
                if (!Objects.equals(getJobLocationAddress(), job.getJobLocationAddress())) {
                    setJobLocationAddress(job.getJobLocationAddress());
                }
                if (!Objects.equals(getJobNotes(), job.getJobNotes())) {
                    setJobNotes(job.getJobNotes());
                }
                if (!Objects.equals(getJobMentalHealth(), job.getJobMentalHealth())) {
                    setJobMentalHealth(job.getJobMentalHealth());
                }
                // The required time changes whenever the incoming value is non-null. A null incoming
                // value never clears the stored one.
                if (job.getJobRequiredDateTime() != null) {
                    if (getJobRequiredDateTime() == null || getJobRequiredDateTime().compareTo(job.getJobRequiredDateTime()) != 0) {
                        setJobRequiredDateTime(job.getJobRequiredDateTime());
                    }
                }
                if (!Objects.equals(getJobDementiaLevel(), job.getJobDementiaLevel())) {
                    setJobDementiaLevel(job.getJobDementiaLevel());
                }
                if (!Objects.equals(getJobPatientLearningDifficulties(), job.getJobPatientLearningDifficulties())) {
                    jobPatientLearningDifficulties = job.getJobPatientLearningDifficulties();
                }
                if (!Objects.equals(getJobLocGpsLat(), job.getJobLocGpsLat())) {
                    setJobLocGpsLat(job.getJobLocGpsLat());
                }
                if (!Objects.equals(getJobLocGpsLong(), job.getJobLocGpsLong())) {
                    setJobLocGpsLong(job.getJobLocGpsLong());
                }
                if (!Objects.equals(getJobMedHistIds(), job.getJobMedHistIds())) {
                    jobMedHistIds = job.getJobMedHistIds();
                }
                if (!Objects.equals(getJobCaution(), job.getJobCaution())) {
                    jobCaution = job.getJobCaution();
                }
                if (!Objects.equals(getJobPatientPhoneNumber(), job.getJobPatientPhoneNumber())) {
                    jobPatientPhoneNumber = job.getJobPatientPhoneNumber();
                }
                if (getJobBlueLight() != job.getJobBlueLight()) {
                    setJobBlueLight(job.getJobBlueLight());
                }
            }
            catch(Exception e)
            {
                // The exception is only printed, and the caller gets no signal that the update
                // stopped.
                e.printStackTrace();
            }
        }
    }

    // getter/setters

    public String getJobAttReason() {
        return jobAttReason;
    }

    public void setJobAttReason(String jobAttReason) {
        this.jobAttReason = jobAttReason;
    }

    public Date getJobWithPatientDateTime() {
        return jobWithPatientDateTime;
    }

    public void setJobWithPatientDateTime(Date jobWithPatientDateTime) {
        this.jobWithPatientDateTime = jobWithPatientDateTime;
    }

    public Integer getJobSendToVehicleId() {
        return jobSendToVehicleId;
    }

    public void setJobSendToVehicleId(Integer jobSendToVehicleId) {
        this.jobSendToVehicleId = jobSendToVehicleId;
    }

    public Short getJobTypeId() {
        return jobTypeId;
    }

    public void setJobTypeId(Short jobTypeId) {
        this.jobTypeId = jobTypeId;
    }

    public Short getJobPriorityId() {
        return jobPriorityId;
    }

    public void setJobPriorityId(Short jobPriorityId) {
        this.jobPriorityId = jobPriorityId;
    }

    /**
     * any other medical history
     */
    public String getJobOtherMedHistory() {
        return jobOtherMedHistory;
    }

    public void setJobOtherMedHistory(String jobOtherMedHistory) {
        this.jobOtherMedHistory = jobOtherMedHistory;
    }

    /**
     * whether to use blue light or not
     */
    public Boolean getJobBlueLight() {
        return jobBlueLight;
    }

    public void setJobBlueLight(Boolean jobBlueLight) {
        this.jobBlueLight = jobBlueLight;
    }

    public String getJobDementiaLevel() {
        return jobDementiaLevel;
    }

    public void setJobDementiaLevel(String jobDementiaLevel) {
        this.jobDementiaLevel = jobDementiaLevel;
    }

    public String getJobMentalHealth() {
        return jobMentalHealth;
    }

    public void setJobMentalHealth(String jobMentalHealth) {
        this.jobMentalHealth = jobMentalHealth;
    }

    public String getJobNotes() {
        return jobNotes;
    }

    public void setJobNotes(String jobNotes) {
        this.jobNotes = jobNotes;
    }

    public String getJobPatientForename() {
        return jobPatientForename;
    }

    public void setJobPatientForename(String jobPatientForename) {
        this.jobPatientForename = jobPatientForename;
    }

    public String getJobPatientSurname() {
        return jobPatientSurname;
    }

    public void setJobPatientSurname(String jobPatientSurname) {
        this.jobPatientSurname = jobPatientSurname;
    }

    public Date getJobPatientDOB() {
        return jobPatientDOB;
    }

    public void setJobPatientDOB(Date jobPatientDOB) {
        this.jobPatientDOB = jobPatientDOB;
    }

    public String getJobPatientSex() {
        return jobPatientSex;
    }

    public void setJobPatientSex(String jobPatientSex) {
        this.jobPatientSex = jobPatientSex;
    }

    public String getJobMobilityLevel() {
        return jobMobilityLevel;
    }

    public void setJobMobilityLevel(String jobMobilityLevel) {
        this.jobMobilityLevel = jobMobilityLevel;
    }

    public String getJobLocationAddress() {
        return jobLocationAddress;
    }

    public void setJobLocationAddress(String jobLocationAddress) {
        this.jobLocationAddress = jobLocationAddress;
    }

    public String getJobAccountName() {
        return accountName;
    }

    public void setJobAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getJobOrderNumber() {
        return jobOrderNumber;
    }

    public void setJobOrderNumber(String jobOrderNumber) {
        this.jobOrderNumber = jobOrderNumber;
    }

    public int getJobNumber() {
        return jobNumber;
    }

    /**
     * jobNumber is the primary key, so changing it makes the entity refer to a different row.
     */
    public void setJobNumber(int jobNumber) {
        this.jobNumber = jobNumber;
    }

    public int getJobPatientId() {
        return jobPatientId;
    }

    public Date getJobCreatedDate() {
        return jobCreatedDateTime;
    }

    public void setJobCreatedDate(Date jobCreatedDate) {
        this.jobCreatedDateTime = jobCreatedDate;
    }

    public ResponderJobStatus getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(ResponderJobStatus jobStatus) {
        this.jobStatus = jobStatus;
    }

    public Date getJobOnRouteDateTime() {
        return jobOnRouteDateTime;
    }

    public void setJobOnRouteDateTime(Date jobOnRouteDateTime) {
        this.jobOnRouteDateTime = jobOnRouteDateTime;
    }

    public Date getJobCompleteDateTime() {
        return jobCompleteDateTime;
    }

    public void setJobCompleteDateTime(Date jobCompleteDateTime) {
        this.jobCompleteDateTime = jobCompleteDateTime;
    }

    public Date getJobRequiredDateTime() {
        return jobRequiredDateTime;
    }

    public void setJobRequiredDateTime(Date jobRequiredDateTime) {
        this.jobRequiredDateTime = jobRequiredDateTime;
    }

    public Float getJobLocGpsLat() {
        return jobLocGpsLat;
    }

    public void setJobLocGpsLat(Float jobLocGpsLat) {
        this.jobLocGpsLat = jobLocGpsLat;
    }

    public Float getJobLocGpsLong() {
        return jobLocGpsLong;
    }

    public void setJobLocGpsLong(Float jobLocGpsLong) {
        this.jobLocGpsLong = jobLocGpsLong;
    }

    /**
     * comma separated medical history IDs
     */
    public String getJobMedHistIds() {
        return jobMedHistIds;
    }

    public String getJobPatientLearningDifficulties()
    {
        return jobPatientLearningDifficulties;
    }

    /**
     * caution notes for the job
     */
    public String getJobCaution() {
        return jobCaution;
    }

    /** Patient's phone numbers, separated by "/" */
    public String getJobPatientPhoneNumber() {
        return jobPatientPhoneNumber;
    }
}
