/*
 * Persists one patient transport job as a row of the ORMLite "jobs" table and derives the values
 * that screens and checks read from it. A row is first built from an incoming vehicle-run job
 * message. Later messages for the same job are merged in through updateFromJob, which leaves the
 * crew's own progress fields untouched and sets the update-received flag when anything else
 * changed. The current JobStatus together with its per-stage timestamps drives the progress value,
 * the latest status time and the gating checks for DNR capture, mileage, delays and handover.
 * Equipment, infection and medical history lines are rendered as HTML by looking up the stored
 * comma separated ids through the matching singleton managers.
 */
package com.zalrorix.ptransport.dbentities;

import android.text.TextUtils;
import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.entityManagers.EquipmentManager;
import com.zalrorix.ptransport.entityManagers.InfectionManager;
import com.zalrorix.ptransport.entityManagers.JobForcedFormTemplateManager;
import com.zalrorix.ptransport.entityManagers.MedicalHistoryManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleRunMsg;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Every persisted column is an annotated instance field, so ORMLite needs the no-argument
 * constructor below to build rows it reads back from the table.
 */
@DatabaseTable(tableName = "jobs")
public class JobEntity {

    /**
     * These strings equal the field names, which ORMLite uses as column names by default, so
     * queries can refer to columns by these constants. FIELD_JOB_STATUS is also set explicitly as
     * the status column name.
     */
    public static final String FIELD_JOB__REQ_COLL_DATE = "jobRequestedCollectionDateTime";
    public static final String FIELD_JOB_VEHICLE_RUN_ID = "jobVehicleRunId";
    public static final String FIELD_JOB_STATUS = "jobStatus";
    public static final String FIELD_JOB_NUMBER = "jobNumber";

    /**
     * HTML bullet entity followed by a space, written in front of each line produced by the three
     * details builders.
     */
    public static final String BULLET_POINT_HTML = "&#8226; ";

    public JobEntity() {
    }

    /**
     * Sets only the primary key, so every other field keeps its Java default, including a null
     * jobStatus.
     */
    public JobEntity(int jobId) {
        this.jobNumber = jobId;
    }

    /**
     * Copies the incoming message field by field and leaves the locally tracked status,
     * timestamps, mileage and handover flags unset. jobStatus is therefore still null after this
     * constructor, and it must be set before the row is saved because its column does not allow
     * null.
     */
    public JobEntity(VehicleRunMsg.JobDetailsMsg jobDetailsMsg) {
        this.jobCreatedDateTime = jobDetailsMsg.getJCreatedDt();
        this.jobNumber = jobDetailsMsg.getJId();
        this.jobPatientId = jobDetailsMsg.getJPatientId();
        this.jobVehicleRunId = jobDetailsMsg.getJVehRunId();
        this.jobOrderNumber = jobDetailsMsg.getJPRef();
        this.accountName = jobDetailsMsg.getJAccSName();
        this.jobPatientForename = jobDetailsMsg.getJPFName();
        this.jobPatientSurname = jobDetailsMsg.getJPSName();
        this.jobPatientDOB = jobDetailsMsg.getJPDOB();
        this.jobPatientSex = jobDetailsMsg.getJPSex();
        this.jobPatientPhoneNumber = jobDetailsMsg.getJPPNumber();
        this.jobMobilityLevel = jobDetailsMsg.getJMLDesc();
        // A missing escort count is stored as 0 rather than null, so the stored value is never
        // null when it comes from a message.
        this.jobEscortRequiredCount = (jobDetailsMsg.getJECount() != null) ? jobDetailsMsg.getJECount().shortValue() : (short) 0;
        this.jobCollectionPointAddress = jobDetailsMsg.getJCPointAddr();
        this.jobCollectionPointPostcode = jobDetailsMsg.getJCPointPCode();
        this.jobNotes = jobDetailsMsg.getJNotes();
        this.jobOtherInfection = jobDetailsMsg.getJOInfection();
        this.jobOtherEquipment = jobDetailsMsg.getJOEquipment();
        this.jobMentalHealth = jobDetailsMsg.getJMHealth();
        this.jobCollectionPointSubLocation = jobDetailsMsg.getJCPointSLoc();
        this.jobRequestedCollectionDateTime = jobDetailsMsg.getJReqCDt();
        this.jobRequestedDropOffDateTime = jobDetailsMsg.getJReqDDt();
        this.jobDNRFlag = jobDetailsMsg.getJDNRFlag();
        this.jobDementiaLevel = jobDetailsMsg.getJDemnLvl();

        // Coordinates arrive as one "lat,lng" string. For example "51.5,-0.12" gives jobCollGpsLat
        // 51.5f and jobCollGpsLong -0.12f. A null, empty or comma-free string leaves both fields
        // null.
        if (jobDetailsMsg.getJCPLatLng() != null && jobDetailsMsg.getJCPLatLng().length() > 0 && jobDetailsMsg.getJCPLatLng().contains(",")) {
            String[] splittedValues = jobDetailsMsg.getJCPLatLng().split(",");
            // Only exactly two parts are accepted, so a value such as "1,2,3" leaves both
            // coordinates null and doesCollectionLatLngAvailable returns false.
            if (splittedValues.length == 2) {
                this.jobCollGpsLat = Float.valueOf(splittedValues[0]);
                this.jobCollGpsLong = Float.valueOf(splittedValues[1]);
            }
        }
        // Same parsing as for the collection point, applied to the drop-off coordinates that
        // doesDropoffLatLngAvailable checks.
        if (jobDetailsMsg.getJDPLatLng() != null && jobDetailsMsg.getJDPLatLng().length() > 0 && jobDetailsMsg.getJDPLatLng().contains(",")) {
            String[] splittedValues = jobDetailsMsg.getJDPLatLng().split(",");
            if (splittedValues.length == 2) {
                this.jobDropGpsLat = Float.valueOf(splittedValues[0]);
                this.jobDropGpsLong = Float.valueOf(splittedValues[1]);
            }
        }
        // The id lists are kept as raw comma separated strings and are only resolved to entities
        // when the details HTML methods run.
        this.jobInfectionIds = jobDetailsMsg.getJInfIds();
        this.jobEquipmentIds = jobDetailsMsg.getJEquipIds();
        this.jobCollectionPointShortDesc = jobDetailsMsg.getJCPointSDesc();
        this.jobForceDNRCapture = jobDetailsMsg.getJForceDNRC();
        this.jobPatientLearningDifficulties = jobDetailsMsg.getJPLernDiff();

        this.jobDropOffPointSubLocation = jobDetailsMsg.getJDPointSLoc();
        this.jobDropOffPointAddress = jobDetailsMsg.getJDPointAddr();
        this.jobDropOffPointPostcode = jobDetailsMsg.getJDPointPCode();
        this.jobDropOffPointShortDesc = jobDetailsMsg.getJDPointSDesc();

        this.jobForceHandover = jobDetailsMsg.getJFHandover();
        this.jobAllowEdit = jobDetailsMsg.getJAllowEdit();
        this.jobCaution = jobDetailsMsg.getJCaution();
        this.jobForceMileage = jobDetailsMsg.getJFMileage();
        this.jobBlueLight = jobDetailsMsg.getJBlueLight();
        this.jobMedHistIds = jobDetailsMsg.getJMedHistIds();
        this.jobOtherMedHistory = jobDetailsMsg.getJOtherMedHistory();
    }

    /**
     * Primary key of the table and the job number that updates and related lookups such as run
     * items and forced forms are matched on.
     */
    @DatabaseField(id = true)
    private int jobNumber;

    @DatabaseField(canBeNull = true)
    private Date jobCreatedDateTime;

    @DatabaseField(canBeNull = true)
    private Integer jobPatientId;

    @DatabaseField(canBeNull = true)
    private Integer jobVehicleRunId;

    /**
     * Stored as the enum constant's name because of ENUM_STRING, and the column rejects null, so a
     * status must be set before every insert or update.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = JobEntity.FIELD_JOB_STATUS)
    private JobStatus jobStatus;

    @DatabaseField(canBeNull = true)
    private Date jobOnRouteDateTime;

    @DatabaseField(canBeNull = true)
    private Date jobAtPickupDateTime;

    @DatabaseField(canBeNull = true)
    private Date jobClearPickupDateTime;

    @DatabaseField(canBeNull = true)
    private Date jobAtDropOffDateTime;

    @DatabaseField(canBeNull = true)
    private Date jobClearDropOffDateTime;

    @DatabaseField(canBeNull = true)
    private Date jobCompleteDateTime;

    @DatabaseField(canBeNull = true)
    private String jobOrderNumber; // jPRef

    @DatabaseField(canBeNull = true)
    private String accountName;

    @DatabaseField(canBeNull = true)
    private String jobPatientForename;

    @DatabaseField(canBeNull = true)
    private String jobPatientSurname;

    @DatabaseField(canBeNull = true)
    private Date jobPatientDOB;

    @DatabaseField(canBeNull = true)
    private String jobPatientSex;

    @DatabaseField(canBeNull = true)
    private String jobPatientPhoneNumber; //jPPNumber

    @DatabaseField(canBeNull = true)
    private String jobMobilityLevel;

    /**
     * Stays null only when set through the setter or when the row is read back with a null value;
     * the message constructor always substitutes 0.
     */
    @DatabaseField(canBeNull = true)
    private Short jobEscortRequiredCount; //jECount but will be 0 if null

    @DatabaseField(canBeNull = true)
    private String jobCollectionPointAddress;

    @DatabaseField(canBeNull = true)
    private String jobCollectionPointPostcode;

    @DatabaseField(canBeNull = true)
    private String jobNotes;

    @DatabaseField(canBeNull = true)
    private String jobOtherInfection; //jOInfection

    @DatabaseField(canBeNull = true)
    private String jobOtherEquipment; //jOEquipment

    @DatabaseField(canBeNull = true)
    private String jobMentalHealth; //jMHealth

    @DatabaseField(canBeNull = true)
    private String jobCollectionPointSubLocation;

    @DatabaseField(canBeNull = true)
    private Date jobRequestedCollectionDateTime; //jReqCDt

    @DatabaseField(canBeNull = true)
    private Date jobRequestedDropOffDateTime; //jReqDDt

    /**
     * A primitive, so it is false rather than null when absent, and in updateFromJob an incoming
     * false always replaces a stored true.
     */
    @DatabaseField(canBeNull = true)
    private boolean jobDNRFlag; //jDNRFlag

    @DatabaseField(canBeNull = true)
    private String jobDementiaLevel; //jDemnLvl

    @DatabaseField(canBeNull = true)
    private Float jobCollGpsLat; //jCPLatLng

    @DatabaseField(canBeNull = true)
    private Float jobCollGpsLong; //jCPLatLng

    @DatabaseField(canBeNull = true)
    private Float jobDropGpsLat; //jDPLatLng

    @DatabaseField(canBeNull = true)
    private Float jobDropGpsLong; //jDPLatLng

    /**
     * The three id list fields may hold empty entries such as "3,,7"; the details builders skip
     * those.
     */
    @DatabaseField(canBeNull = true)
    private String jobInfectionIds; //jInfIds - comma separated ids

    @DatabaseField(canBeNull = true)
    private String jobEquipmentIds; //jEquipIds - comma separated ids

    @DatabaseField(canBeNull = true)
    private String jobCollectionPointShortDesc; // jCPointSDesc

    @DatabaseField(canBeNull = true)
    private boolean jobForceDNRCapture;

    @DatabaseField(canBeNull = true)
    private String jobPatientLearningDifficulties;

    @DatabaseField(canBeNull = true)
    private String jobDropOffPointSubLocation; // jDPointSLoc

    @DatabaseField(canBeNull = true)
    private String jobDropOffPointAddress;

    @DatabaseField(canBeNull = true)
    private String jobDropOffPointPostcode;

    @DatabaseField(canBeNull = true)
    private String jobDropOffPointShortDesc; //jDPointSDesc

    /**
     * A null value is read as false by its getter, so "never recorded" and "not completed" behave
     * the same to callers.
     */
    @DatabaseField(canBeNull = true)
    private Boolean jobFHPickupCompleted;

    @DatabaseField(canBeNull = true)
    private Boolean jobFHDropoffCompleted;

    @DatabaseField(canBeNull = true)
    private Boolean jobForceHandover;

    @DatabaseField(canBeNull = true)
    private Boolean jobAllowEdit;

    @DatabaseField(canBeNull = true)
    private String jobCaution; //jCaution

    @DatabaseField(canBeNull = true)
    private boolean jobForceMileage; //jFMileage

    /**
     * Set locally once the DNR image is captured. updateFromJob ignores it, so a server update
     * never clears it.
     */
    @DatabaseField(canBeNull = true)
    private boolean jobDNRImageTaken;

    @DatabaseField(canBeNull = true)
    private Integer jobOnRouteMileage;

    @DatabaseField(canBeNull = true)
    private Boolean jobBlueLight; // jBlueLight

    /**
     * Recomputed on every updateFromJob call: true if at least one non-ignored field took a new
     * value, otherwise reset to false.
     */
    @DatabaseField(canBeNull = true)
    private boolean jobUpdateReceived;

    @DatabaseField(canBeNull = true)
    private String jobMedHistIds; // jMedHistIds

    @DatabaseField(canBeNull = true)
    private String jobOtherMedHistory; // jOtherMedHistory

    /**
     * Picks the timestamp recorded for the current stage. For example, status AT_DROPOFF returns
     * jobAtDropOffDateTime, while statuses without their own timestamp, such as ACCEPTED, fall to
     * the default and return null.
     */
    public Date getJobLatestStatusDateTime() {
        switch (this.getJobStatus()) {
            case ON_ROUTE:
                return getJobOnRouteDateTime();
            case AT_PICKUP:
                return getJobAtPickupDateTime();
            case CLEAR_PICKUP:
                return getJobClearPickupDateTime();
            case AT_DROPOFF:
                return getJobAtDropOffDateTime();
            case CLEAR_DROPOFF:
                return getJobClearDropOffDateTime();
            case COMPLETE:
                return getJobCompleteDateTime();
            default:
                return null;
        }
    }

    /**
     * With atPickup true, only the pickup handover flag is read, otherwise only the drop-off flag.
     * Both getters treat null as false, so a job with no recorded handover returns false.
     */
    public boolean hasHandoverCompleted(boolean atPickup) {
        if (atPickup) {
            if (getJobFHPickupCompleted()) //If pick up handover completed
            {
                return true;
            }
        } else {
            if (getJobFHDropoffCompleted()) //If drop of handover completed
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the job forces DNR capture, the patient carries the DNR flag and no image has
     * been taken yet. Setting jobDNRImageTaken to true is what ends the requirement.
     */
    public boolean isRequiredToDoForcedDNRCheck() {
        return (isJobForceDNRCapture() && isJobDNRFlag() && !hasJobDNRImageTaken());
    }

    /**
     * Compares numeric status ids rather than enum identity. The check is allowed only while the
     * crew is at the pickup.
     */
    public boolean canDoDNRCheck() {
        return (getJobStatus().getJobStatusId() == JobStatus.AT_PICKUP.getJobStatusId());
    }

    /**
     * Passes both the job number and the run id, so run items of the same job on another run are
     * not returned.
     */
    public List<VehicleRunItemEntity> getRunItems() {
        return VehicleRunItemManager.getInstance().getAllRunItemByJobAndRun(this.jobNumber, this.jobVehicleRunId);
    }

    /*
    Returns a number to be used for the progress icons on the jobs list
    */
    public int GetJobProgressValue() {
        // Maps each stage to a roughly even step of the way to 100, for example CLEAR_PICKUP gives
        // 50, so the jobs list can show six progress steps.
        int progressPercent = 0;

        // A job without a status, such as one built only from a message, shows 0 instead of
        // failing in the switch.
        if (getJobStatus() != null ) {
            switch (getJobStatus()) {
                case ON_ROUTE:
                    progressPercent = 17;
                    break;
                case AT_PICKUP:
                    progressPercent = 34;
                    break;
                case CLEAR_PICKUP:
                    progressPercent = 50;
                    break;
                case AT_DROPOFF:
                    progressPercent = 68;
                    break;
                case CLEAR_DROPOFF:
                    progressPercent = 85;
                    break;
                case COMPLETE:
                    progressPercent = 100;
                    break;
                default:
                    progressPercent = 0;
                    break;
            }
        }

        return progressPercent;
    }

    /**
     * Produces one bulleted line per known equipment id, separated by "<br/>", and then appends
     * the free text "other equipment" entry as a final bullet. For ids "3,,7" with both found, the
     * result is "&#8226; A<br/>&#8226; B", where A and B are the entities' toString values.
     */
    public String getJobEquipmentsDetailsHtml() {
        String result = "";

        if (!ParseUtils.isNullOrEmpty(getJobEquipmentIds())) {
            // The -1 limit keeps trailing empty strings, which the empty check below then skips,
            // so "3,7," still yields exactly two lookups.
            String[] equipmentIds = getJobEquipmentIds().split(",", -1);
            for (String id : equipmentIds) {
                // Each id must parse as a short; the lookup uses Short.parseShort, so the ids are
                // expected within -32768 to 32767.
                if (!ParseUtils.isNullOrEmpty(id)) {
                    EquipmentEntity equipment = EquipmentManager.getInstance().getEquipmentById(Short.parseShort(id));
                    if (equipment != null) {
                        // The separator is added only before a second or later entry, so the
                        // string never starts with "<br/>".
                        if (!ParseUtils.isNullOrEmpty(result)) result += "<br/>";
                        result += BULLET_POINT_HTML + equipment.toString();
                    } else {
                        // An id with no matching entity adds the localized failure text plus a
                        // newline in place of a bullet, and it gets no "<br/>" before it.
                        result += PdaApp.context.getString(R.string.job_list_failed_load_equipment_infection_medical_history) + DisplayUtils.newLine();
                    }
                }
            }
        }
        // The free text entry is added even when no ids are stored, so a job with only other
        // equipment returns a single bullet line.
        if (!ParseUtils.isNullOrEmpty(this.getJobOtherEquipment())) {
            if (!ParseUtils.isNullOrEmpty(result)) result += "<br/>";
            result += BULLET_POINT_HTML + this.getJobOtherEquipment();
        }
        return result;
    }

    /**
     * Same algorithm as the equipment builder, resolving ids through the infection manager and
     * finishing with the free text "other infection" entry.
     */
    public String getJobInfectionDetailsHtml() {
        String result = "";

        if (!ParseUtils.isNullOrEmpty(getJobInfectionIds())) {
            String[] infectionIds = getJobInfectionIds().split(",", -1);
            for (String id : infectionIds) {
                if (!ParseUtils.isNullOrEmpty(id)) {
                    InfectionEntity infection = InfectionManager.getInstance().getInfectionById(Short.parseShort(id));
                    if (infection != null) {
                        if (!ParseUtils.isNullOrEmpty(result)) result += "<br/>";
                        result += BULLET_POINT_HTML + infection.toString();
                    } else {
                        result += PdaApp.context.getString(R.string.job_list_failed_load_equipment_infection_medical_history) + DisplayUtils.newLine();
                    }
                }
            }
        }
        if (!ParseUtils.isNullOrEmpty(this.getJobOtherInfection())) {
            if (!ParseUtils.isNullOrEmpty(result)) result += "<br/>";
            result += BULLET_POINT_HTML + this.getJobOtherInfection();
        }
        return result;
    }

    /**
     * Same algorithm again, resolving medical history ids and ending with the free text "other
     * medical history" entry; all three builders share one failure string resource.
     */
    public String getMedicalHistoryDetailsHtml() {
        String result = "";

        if (!ParseUtils.isNullOrEmpty(getJobMedHistIds())) {
            String[] medicalHistoryIds = getJobMedHistIds().split(",", -1);
            for (String id : medicalHistoryIds) {
                if (!ParseUtils.isNullOrEmpty(id)) {
                    MedicalHistoryEntity medicalHistory = MedicalHistoryManager.getInstance().getMedicalHistoryById(Short.parseShort(id));
                    if (medicalHistory != null) {
                        if (!ParseUtils.isNullOrEmpty(result)) result += "<br/>";
                        result += BULLET_POINT_HTML + medicalHistory.toString();
                    } else {
                        result += PdaApp.context.getString(R.string.job_list_failed_load_equipment_infection_medical_history) + DisplayUtils.newLine();
                    }
                }
            }
        }
        if (!ParseUtils.isNullOrEmpty(this.getJobOtherMedHistory())) {
            if (!ParseUtils.isNullOrEmpty(result)) result += "<br/>";
            result += BULLET_POINT_HTML + this.getJobOtherMedHistory();
        }
        return result;
    }

    /**
     * Merges a freshly received copy of the same job into this stored instance, so that
     * server-side edits land while the crew's progress survives. A null argument returns at once
     * and leaves jobUpdateReceived as it was.
     */
    public void updateFromJob(JobEntity jobEntity) {

        if (jobEntity == null) return;

        // Reflection covers every declared field, including the static constants. Those read the
        // same value from both objects, so they are never set.
        Field[] fields = JobEntity.class.getDeclaredFields();
        // Locally tracked status fields are never overwritten by an incoming job
        List<String> ignoredFields = Arrays.asList("jobUpdateReceived", "jobOnRouteDateTime", "jobAtPickupDateTime",
                "jobClearPickupDateTime", "jobAtDropOffDateTime", "jobClearDropOffDateTime",
                "jobCompleteDateTime", "jobFHPickupCompleted", "jobFHDropoffCompleted",
                "jobStatus", "jobOnRouteMileage", "jobDNRImageTaken");
        // Tracks whether any copied field actually differed, and becomes the new value of
        // jobUpdateReceived.
        boolean someFieldHasChanged = false;

        for (Field field : fields) {
            try {
                // Ignored names are compared as plain strings, so renaming one of those fields
                // without updating this list would let incoming messages overwrite local progress.
                if (!ignoredFields.contains(field.getName())) {
                    Object newField = field.get(jobEntity);
                    Object oldField = field.get(this);

                    // A null incoming value never replaces a stored one, so a message cannot clear
                    // a wrapper-typed field. Primitive fields are boxed and never null, so their
                    // incoming value wins whenever it differs, for example false replacing true.
                    if (newField != null && !newField.equals(oldField)) {
                        field.set(this, newField);
                        someFieldHasChanged = true;
                    }
                }
            } catch (IllegalAccessException e) {
                PdaApp.logToLogFile(Log.getStackTraceString(e));
            }
        }

        // Called after the loop, so a no-change update leaves the flag false even if a previous
        // update had set it.
        this.setJobUpdateReceived(someFieldHasChanged);
    }

    public Integer getJobPatientId() {
        return jobPatientId;
    }

    public void setJobPatientId(Integer jobPatientId) {
        this.jobPatientId = jobPatientId;
    }

    public String getJobMedHistIds() {
        return jobMedHistIds;
    }

    public void setJobMedHistIds(String jobMedHistIds) {
        this.jobMedHistIds = jobMedHistIds;
    }

    public String getJobOtherMedHistory() {
        return jobOtherMedHistory;
    }

    public void setJobOtherMedHistory(String jobOtherMedHistory) {
        this.jobOtherMedHistory = jobOtherMedHistory;
    }

    public Boolean getJobBlueLight() {
        return jobBlueLight;
    }

    public void setJobBlueLight(Boolean jobBlueLight) {
        this.jobBlueLight = jobBlueLight;
    }

    public Integer getJobOnRouteMileage() {
        return jobOnRouteMileage;
    }

    public void setJobOnRouteMileage(Integer jobOnRouteMileage) {
        this.jobOnRouteMileage = jobOnRouteMileage;
    }

    public boolean isJobForceMileage() {
        return jobForceMileage;
    }

    public void setJobForceMileage(boolean jobForceMileage) {
        this.jobForceMileage = jobForceMileage;
    }

    public Boolean getJobAllowEdit() {
        return jobAllowEdit;
    }

    public void setJobAllowEdit(Boolean jobAllowEdit) {
        this.jobAllowEdit = jobAllowEdit;
    }

    /**
     * Maps a missing value to false so that hasHandoverCompleted can test the result directly.
     */
    public Boolean getJobFHPickupCompleted() {
        return jobFHPickupCompleted == null ? false : jobFHPickupCompleted;
    }

    public void setJobFHPickupCompleted(Boolean jobFHPickupCompleted) {
        this.jobFHPickupCompleted = jobFHPickupCompleted;
    }

    public Boolean getJobFHDropoffCompleted() {
        return jobFHDropoffCompleted == null ? false : jobFHDropoffCompleted;
    }

    public void setJobFHDropoffCompleted(Boolean jobFHDropoffCompleted) {
        this.jobFHDropoffCompleted = jobFHDropoffCompleted;
    }

    /**
     * Null is treated as "handover not forced".
     */
    public Boolean getJobForceHandover() {
        return jobForceHandover == null ? false : jobForceHandover;
    }

    public void setJobForceHandover(Boolean jobForceHandover) {
        this.jobForceHandover = jobForceHandover;
    }

    public boolean hasJobDNRImageTaken() {
        return jobDNRImageTaken;
    }

    public void setJobDNRImageTaken(boolean jobDNRImageTaken) {
        this.jobDNRImageTaken = jobDNRImageTaken;
    }

    public String getJobDementiaLevel() {
        return jobDementiaLevel;
    }

    public void setJobDementiaLevel(String jobDementiaLevel) {
        this.jobDementiaLevel = jobDementiaLevel;
    }

    public void setJobUpdateReceived(boolean jobUpdate) {
        this.jobUpdateReceived = jobUpdate;
    }

    public boolean hasJobUpdateReceived() {
        return this.jobUpdateReceived;
    }

    public boolean isJobForceDNRCapture() {
        return jobForceDNRCapture;
    }

    public void setJobForceDNRCapture(boolean jobForceDNRCapture) {
        this.jobForceDNRCapture = jobForceDNRCapture;
    }

    public boolean isJobDNRFlag() {
        return jobDNRFlag;
    }

    public void setJobDNRFlag(boolean jobDNRFlag) {
        this.jobDNRFlag = jobDNRFlag;
    }

    public String getJobMentalHealth() {
        return jobMentalHealth;
    }

    public void setJobMentalHealth(String jobMentalHealth) {
        this.jobMentalHealth = jobMentalHealth;
    }

    public String getJobOtherEquipment() {
        return jobOtherEquipment;
    }

    public void setJobOtherEquipment(String jobOtherEquipment) {
        this.jobOtherEquipment = jobOtherEquipment;
    }

    public String getJobOtherInfection() {
        return jobOtherInfection;
    }

    public void setJobOtherInfection(String jobOtherInfection) {
        this.jobOtherInfection = jobOtherInfection;
    }

    public String getJobNotes() {
        return jobNotes;
    }

    public void setJobNotes(String jobNotes) {
        this.jobNotes = jobNotes;
    }

    public String getJobDropOffPointPostcode() {
        return jobDropOffPointPostcode;
    }

    public void setJobDropOffPointPostcode(String jobDropOffPointPostcode) {
        this.jobDropOffPointPostcode = jobDropOffPointPostcode;
    }

    public String getJobDropOffPointAddress() {
        return jobDropOffPointAddress;
    }

    public void setJobDropOffPointAddress(String jobDropOffPointAddress) {
        this.jobDropOffPointAddress = jobDropOffPointAddress;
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

    public Short getJobEscortRequiredCount() {
        return jobEscortRequiredCount;
    }

    public void setJobEscortRequiredCount(Short jobEscortRequiredCount) {
        this.jobEscortRequiredCount = jobEscortRequiredCount;
    }

    public String getJobCollectionPointAddress() {
        return jobCollectionPointAddress;
    }

    public void setJobCollectionPointAddress(String jobCollectionPointAddress) {
        this.jobCollectionPointAddress = jobCollectionPointAddress;
    }

    public void setJobDropOffPointSubLocation(String jobDropOffPointSubLocation) {
        this.jobDropOffPointSubLocation = jobDropOffPointSubLocation;
    }

    public String getJobDropOffPointSubLocation() {
        return jobDropOffPointSubLocation;
    }

    public String getJobCollectionPointSubLocation() {
        return jobCollectionPointSubLocation;
    }

    public void setJobCollectionPointSubLocation(String jobCollectionPointSubLocation) {
        this.jobCollectionPointSubLocation = jobCollectionPointSubLocation;
    }

    public String getJobCollectionPointPostcode() {
        return jobCollectionPointPostcode;
    }

    public void setJobCollectionPointPostcode(String jobCollectionPointPostcode) {
        this.jobCollectionPointPostcode = jobCollectionPointPostcode;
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

    public void setJobNumber(int jobNumber) {
        this.jobNumber = jobNumber;
    }

    public Date getJobCreatedDate() {
        return jobCreatedDateTime;
    }

    public void setJobCreatedDate(Date jobCreatedDate) {
        this.jobCreatedDateTime = jobCreatedDate;
    }

    public int getJobVehicleRunId() {
        return jobVehicleRunId;
    }

    public void setJobVehicleRunId(int vehicleRunId) {
        this.jobVehicleRunId = vehicleRunId;
    }

    public JobStatus getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(JobStatus jobStatus) {
        this.jobStatus = jobStatus;
    }

    public Date getJobOnRouteDateTime() {
        return jobOnRouteDateTime;
    }

    public void setJobOnRouteDateTime(Date jobOnRouteDateTime) {
        this.jobOnRouteDateTime = jobOnRouteDateTime;
    }

    public Date getJobAtPickupDateTime() {
        return jobAtPickupDateTime;
    }

    public void setJobAtPickupDateTime(Date jobAtPickupDateTime) {
        this.jobAtPickupDateTime = jobAtPickupDateTime;
    }

    public Date getJobClearPickupDateTime() {
        return jobClearPickupDateTime;
    }

    public void setJobClearPickupDateTime(Date jobClearPickupDateTime) {
        this.jobClearPickupDateTime = jobClearPickupDateTime;
    }

    public Date getJobAtDropOffDateTime() {
        return jobAtDropOffDateTime;
    }

    public void setJobAtDropOffDateTime(Date jobAtDropOffDateTime) {
        this.jobAtDropOffDateTime = jobAtDropOffDateTime;
    }

    public Date getJobClearDropOffDateTime() {
        return jobClearDropOffDateTime;
    }

    public void setJobClearDropOffDateTime(Date jobClearDropOffDateTime) {
        this.jobClearDropOffDateTime = jobClearDropOffDateTime;
    }

    public Date getJobCompleteDateTime() {
        return jobCompleteDateTime;
    }

    public void setJobCompleteDateTime(Date jobCompleteDateTime) {
        this.jobCompleteDateTime = jobCompleteDateTime;
    }

    public Date getJobRequestedCollectionDateTime() {
        return jobRequestedCollectionDateTime;
    }

    public void setJobRequestedCollectionDateTime(Date jobRequestedCollectionDateTime) {
        this.jobRequestedCollectionDateTime = jobRequestedCollectionDateTime;
    }

    public Date getJobRequestedDropOffDateTime() {
        return jobRequestedDropOffDateTime;
    }

    public void setJobRequestedDropOffDateTime(Date jobRequestedDropOffDateTime) {
        this.jobRequestedDropOffDateTime = jobRequestedDropOffDateTime;
    }

    public Float getJobCollGpsLat() {
        return jobCollGpsLat;
    }

    public void setJobCollGpsLat(Float jobCollGpsLat) {
        this.jobCollGpsLat = jobCollGpsLat;
    }

    public Float getJobCollGpsLong() {
        return jobCollGpsLong;
    }

    public void setJobCollGpsLong(Float jobCollGpsLong) {
        this.jobCollGpsLong = jobCollGpsLong;
    }

    public Float getJobDropGpsLat() {
        return jobDropGpsLat;
    }

    public void setJobDropGpsLat(Float jobDropGpsLat) {
        this.jobDropGpsLat = jobDropGpsLat;
    }

    public Float getJobDropGpsLong() {
        return jobDropGpsLong;
    }

    public void setJobDropGpsLong(Float jobDropGpsLong) {
        this.jobDropGpsLong = jobDropGpsLong;
    }

    /**
     * Both coordinates are set together by the constructor, so in practice they are either both
     * present or both null.
     */
    public boolean doesCollectionLatLngAvailable() {
        return this.jobCollGpsLat != null && this.jobCollGpsLong != null;
    }

    public boolean doesDropoffLatLngAvailable() {
        return this.jobDropGpsLat != null && this.jobDropGpsLong != null;
    }

    public String getJobInfectionIds() {
        return jobInfectionIds;
    }

    public String getJobEquipmentIds() {
        return jobEquipmentIds;
    }

    public String getJobCollectionPointShortDesc() {
        return jobCollectionPointShortDesc;
    }

    public void setJobCollectionPointShortDesc(String jobCollectionPointShortDesc) {
        this.jobCollectionPointShortDesc = jobCollectionPointShortDesc;
    }

    public String getJobDropOffPointShortDesc() {
        return jobDropOffPointShortDesc;
    }

    public void setJobDropOffPointShortDesc(String jobDropOffPointShortDesc) {
        this.jobDropOffPointShortDesc = jobDropOffPointShortDesc;
    }

    public String getJobPatientLearningDifficulties() {
        return jobPatientLearningDifficulties;
    }

    public String getJobCaution() {
        return jobCaution;
    }

    public String getJobPatientPhoneNumber() {
        return jobPatientPhoneNumber;
    }

    /**
     * Delays can be recorded only while the crew is standing at the pickup or at the drop-off.
     */
    public Boolean canAddDelay() {
        return this.getJobStatus() == JobStatus.AT_PICKUP || this.getJobStatus() == JobStatus.AT_DROPOFF;
    }

    /**
     * Counts whole years as elapsed milliseconds divided by an average year of 365.25 days
     * (31,557,600,000 ms), rounded down. A DOB 10,000 days ago gives 10000 / 365.25 = 27.38, so
     * the age is 27. With no DOB the result is 0.
     */
    public int getJobPatientAge() {
        int calculatedAge = 0;
        if (jobPatientDOB != null) {
            Date now = new Date();
            // The divisor is a double, so the division happens in floating point before Math.floor
            // trims the fraction.
            calculatedAge = (int) Math.floor((now.getTime() - jobPatientDOB.getTime()) / ((365.25*24*60*60) * 1000L));
        }
        return calculatedAge;
    }

    /**
     * The stored number may hold several numbers joined by "/", so "0123/0456" yields two entries.
     * A null or empty value returns an empty array rather than null, so callers can iterate
     * without a check.
     */
    public String[] getJobContactPhoneNumbers() {
        if (!TextUtils.isEmpty(jobPatientPhoneNumber)) {
            return jobPatientPhoneNumber.split("/");
        }
        return new String[]{};
    }

    /**
     * Mileage is demanded only for the moves out of ACCEPTED and out of CLEAR_PICKUP, and only
     * when the job forces mileage capture.
     */
    public boolean currentStatusTransitionRequiresMileage() {
       return ((this.jobStatus == JobStatus.ACCEPTED || this.jobStatus == JobStatus.CLEAR_PICKUP)
               && this.jobForceMileage);
    }

    /**
     * Returns the distance since the on-route reading. With an on-route reading of 1200 and a
     * current reading of 1235, the result is 35. A null on either side, or a current reading that
     * is not higher, for example an equal 1200, gives null instead of 0 or a negative value.
     */
    public Integer getMileageFromOnRoute(Integer currentMileage) {
        Integer milesTravelled = null;

        if (currentMileage != null && this.jobOnRouteMileage != null
                && this.jobOnRouteMileage < currentMileage) {
            milesTravelled = currentMileage - this.jobOnRouteMileage;
        }

        return milesTravelled;
    }

    /**
     * Asks the manager for form templates still outstanding for this job number at the given force
     * level, so the result shrinks as forms are completed elsewhere.
     */
    public List<FormTemplateEntity> getForcedFormsToComplete(FormForceOnJobLevel forceLevel) {
        return JobForcedFormTemplateManager.getInstance().getOutstandingForcedFormTemplateIdForJobIdAndLevel(getJobNumber(), forceLevel);
    }
}
