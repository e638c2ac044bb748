/*
 * Carries one vehicle run as a message object: run-level values (id, code, vehicle id, date,
 * index, status, last-run flag) plus three lists of nested entries for jobs, run items and forced
 * job forms. The constructor creates the three lists empty. The Add* methods append to them, and
 * the Get* methods return those same list objects, so an entry added either way shows through
 * both. The nested types are inner, non-static classes, so each entry is created through an
 * existing run, as in run.new JobDetailsMsg(), and is not on the run until it is added.
 * containsJobId scans the job list by JId to tell whether a job is already present.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleRunMsg {

    /**
     * Each F_ string is an instance field, not static, so reading one needs an object; its text
     * matches the name of the field it describes.
     */
    public final String F_RId = "RId";
    public final String F_RCode = "RCode";
    public final String F_RVehicleId = "RVehicleId";
    public final String F_RDt = "RDt";
    public final String F_RIndex = "RIndex";
    public final String F_RStatus = "RStatus";
    public final String F_isLastRun = "isLastRun";
    public final String F_Jobs = "Jobs";
    public final String F_RunItems = "RunItems";

    private Integer RId;
    private String RCode;
    private Integer RVehicleId;
    private Date RDt;
    /**
     * RIndex and RStatus are boxed Bytes: they are null until set and otherwise hold only -128 to
     * 127.
     */
    private Byte RIndex;
    private Byte RStatus;
    /**
     * Boxed, so it can be null; its accessors are getLastRun and setLastRun, without the "is"
     * prefix.
     */
    private Boolean isLastRun;
    private List<JobDetailsMsg> Jobs;
    private List<RunItemDetailsMsg> RunItems;
    private List<ForcedJobFormTemplateDetailsMsg> JobForms;

    /**
     * All three lists start empty rather than null, so the Add* methods, the Get* methods and
     * containsJobId work on a fresh object without further setup.
     */
    public VehicleRunMsg() {
        this.Jobs = new ArrayList<JobDetailsMsg>();
        this.RunItems = new ArrayList<RunItemDetailsMsg>();
        this.JobForms = new ArrayList<ForcedJobFormTemplateDetailsMsg>();
    }

    /**
     * Returns the live list, not a copy; adding or removing through the returned list changes this
     * run.
     */
    public List<JobDetailsMsg> GetJobs() {
        return Jobs;
    }

    /**
     * Walks Jobs in insertion order and returns true at the first job whose JId equals jobId, or
     * false if none matches or the list is empty. Example: with jobs of JIds 7 and 12,
     * containsJobId(12) returns true on the second check, and containsJobId(5) returns false.
     */
    public boolean containsJobId(Integer jobId){
        for(JobDetailsMsg VRJob: this.Jobs){
            // The job's own JId is the receiver of equals, so a job whose JId is null throws
            // NullPointerException when reached. A null jobId never matches a non-null JId.
            Integer VRJobId = VRJob.getJId();
            // equals compares values, so two separate Integer objects both holding 300 still
            // match, where == could fail.
            if(VRJobId.equals(jobId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for a duplicate JId; call containsJobId first if each job must
     * appear only once.
     */
    public void AddJobs(JobDetailsMsg job) {
        this.Jobs.add(job);
    }

    /**
     * Same live-list behaviour as GetJobs: the caller shares the run's list.
     */
    public List<RunItemDetailsMsg> GetRunItems() {
        return RunItems;
    }
    /**
     * Items keep the order of the calls; nothing sorts them by IIndex or IPlanDt.
     */
    public void AddRunItems(RunItemDetailsMsg item) {
        this.RunItems.add(item);
    }

    /**
     * Returns the live list of forced form entries, shared with the caller.
     */
    public List<ForcedJobFormTemplateDetailsMsg> GetJobForms() {
        return JobForms;
    }
    /**
     * Appends with no duplicate check on JobId or TemplateId.
     */
    public void AddJobForm(ForcedJobFormTemplateDetailsMsg form) {
        this.JobForms.add(form);
    }

    public Integer getRId() {
        return RId;
    }
    public void setRId(Integer RId) {
        this.RId = RId;
    }

    public String getRCode() {
        return RCode;
    }
    public void setRCode(String RCode) {
        this.RCode = RCode;
    }

    public Integer getRVehicleId() {
        return RVehicleId;
    }
    public void setRVehicleId(Integer RVehicleId) {
        this.RVehicleId = RVehicleId;
    }

    public Date getRDt() {
        return RDt;
    }
    /**
     * Stores the Date reference as given; later changes to that Date object show through getRDt.
     */
    public void setRDt(Date RDt) {
        this.RDt = RDt;
    }

    public Byte getRIndex() {
        return RIndex;
    }
    public void setRIndex(Byte RIndex) {
        this.RIndex = RIndex;
    }

    public Byte getRStatus() {
        return RStatus;
    }
    public void setRStatus(Byte RStatus) {
        this.RStatus = RStatus;
    }

    /**
     * May return null if never set, and unboxing null to a primitive boolean throws
     * NullPointerException.
     */
    public Boolean getLastRun() {
        return isLastRun;
    }
    public void setLastRun(Boolean lastRun) { isLastRun = lastRun; }

    /**
     * Inner class holding one job: ids, patient details, collection and destination points,
     * requested times, flags and free-text fields. Each instance keeps a reference to the
     * VehicleRunMsg that created it.
     */
    public class JobDetailsMsg {

        /**
         * JId and JPatientId are public as well as having accessors, so code can set them
         * directly; containsJobId reads JId through getJId.
         */
        public Integer JId;
        public Integer JPatientId;
        public final String F_JId = "JId";
        public final String F_JPatientId = "JPatientId";
        public final String F_JCreatedDt = "JCreatedDt";
        public final String F_JVehRunId = "JVehRunId";
        public final String F_JPRef = "JPRef";
        public final String F_JAccSName = "JAccSName";
        public final String F_JPFName = "JPFName";
        public final String F_JPSName = "JPSName";
        public final String F_JPDOB = "JPDOB";
        public final String F_JPSex = "JPSex";
        public final String F_JPPNumber = "JPPNumber";
        public final String F_JMLDesc = "JMLDesc";
        public final String F_JECount = "JECount";
        public final String F_JCPointAddr = "JCPointAddr";
        public final String F_JCPointPCode = "JCPointPCode";
        public final String F_JDPointAddr = "JDPointAddr";
        public final String F_JDPointPCode = "JDPointPCode";
        public final String F_JNotes = "JNotes";
        public final String F_JOInfection = "JOInfection";
        public final String F_JOEquipment = "JOEquipment";
        public final String F_JMHealth = "JMHealth";
        public final String F_JCPointSLoc = "JCPointSLoc";
        public final String F_JDPointSLoc = "JDPointSLoc";
        public final String F_JReqCDt = "JReqCDt";
        public final String F_JReqDDt = "JReqDDt";
        public final String F_JDNRFlag = "JDNRFlag";
        public final String F_JDemnLvl = "JDemnLvl";
        public final String F_JCPLatLng = "JCPLatLng";
        public final String F_JDPLatLng = "JDPLatLng";
        public final String F_JInfIds = "JInfIds";
        public final String F_JEquipIds = "JEquipIds";
        public final String F_JCPointSDesc = "JCPointSDesc";
        public final String F_JDPointSDesc = "JDPointSDesc";
        public final String F_JForceDNRC = "JForceDNRC";
        public final String F_JPLernDiff = "JPLernDiff";
        public final String F_JFHandover = "JFHandover";
        /**
         * The text differs from the field name here: F_JAllowEdit holds "JFHandoverEdit".
         */
        public final String F_JAllowEdit = "JFHandoverEdit";
        public final String F_JCaution = "JCaution";
        public final String F_JFMileage = "JFMileage";
        public final String F_JBlueLight = "JBlueLight";
        public final String F_JForcedForms = "JForcedForms";
        public final String F_JMedHistIds = "JMedHistIds";
        /**
         * The text differs here too: F_JOtherMedHistory holds "JOMedicalHistory".
         */
        public final String F_JOtherMedHistory = "JOMedicalHistory";

        /**
         * The Date fields store whatever reference the setter receives, with no copy made.
         */
        private Date JCreatedDt;
        private Integer JVehRunId;
        private String JPRef;
        private String JAccSName;
        private String JPFName;
        private String JPSName;
        private Date JPDOB;
        private String JPSex;
        private String JPPNumber;
        private String JMLDesc;
        /**
         * JECount is a boxed Byte, so it is limited to -128 to 127 and is null until set.
         */
        private Byte JECount;
        private String JCPointAddr;
        private String JCPointPCode;
        private String JDPointAddr;
        private String JDPointPCode;
        private String JNotes;
        private String JOInfection;
        private String JOEquipment;
        private String JMHealth;
        private String JCPointSLoc;
        private String JDPointSLoc;
        private Date JReqCDt;
        private Date JReqDDt;
        /**
         * The Boolean flags are boxed, so each has three states: true, false or null when never
         * set.
         */
        private Boolean JDNRFlag;
        private String JDemnLvl;
        private String JCPLatLng;
        private String JDPLatLng;
        private String JInfIds;
        private String JEquipIds;
        private String JCPointSDesc;
        private String JDPointSDesc;
        private Boolean JForceDNRC;
        private String JPLernDiff;
        private Boolean JFHandover;
        private Boolean JAllowEdit;
        private String JCaution;
        private Boolean JFMileage;
        private Boolean JBlueLight;
        private String JMedHistIds;
        private String JOtherMedHistory;

        /**
         * Leaves every field null; values are filled in one by one through the setters or the
         * public fields.
         */
        public JobDetailsMsg() {
        }

        public Integer getJPatientId() {
            return JPatientId;
        }

        public void setJPatientId(Integer JPatientId) {
            this.JPatientId = JPatientId;
        }

        public String getJMedHistIds() {
            return JMedHistIds;
        }

        public void setJMedHistIds(String MedicalHisoryLinkIds) {
            this.JMedHistIds = MedicalHisoryLinkIds;
        }

        public String getJOtherMedHistory() {
            return JOtherMedHistory;
        }

        public void setJOtherMedHistory(String JOtherMedHistory) {
            this.JOtherMedHistory = JOtherMedHistory;
        }

        public Boolean getJAllowEdit() {
            return JAllowEdit;
        }
        public void setJAllowEdit(Boolean JAllowEdit) { this.JAllowEdit = JAllowEdit;}

        public  Boolean getJFHandover() {
            return JFHandover;
        }
        public void setJFHandover(Boolean JFHandover) {
            this.JFHandover = JFHandover;
        }

        /**
         * containsJobId calls this to compare jobs, so a null here makes that scan throw.
         */
        public Integer getJId() {
            return JId;
        }
        public void setJId(Integer JId) {
            this.JId = JId;
        }

        public Date getJCreatedDt() {
            return JCreatedDt;
        }
        public void setJCreatedDt(Date JCreatedDt) {
            this.JCreatedDt = JCreatedDt;
        }

        public Integer getJVehRunId() {
            return JVehRunId;
        }
        public void setJVehRunId(Integer JVehRunId) {
            this.JVehRunId = JVehRunId;
        }

        public String getJPRef() {
            return JPRef;
        }
        public void setJPRef(String JPRef) {
            this.JPRef = JPRef;
        }

        public String getJAccSName() {
            return JAccSName;
        }
        public void setJAccSName(String JAccSName) {
            this.JAccSName = JAccSName;
        }

        public String getJPFName() {
            return JPFName;
        }
        public void setJPFName(String JPFName) {
            this.JPFName = JPFName;
        }

        public String getJPSName() {
            return JPSName;
        }
        public void setJPSName(String JPSName) {
            this.JPSName = JPSName;
        }

        public Date getJPDOB() {
            return JPDOB;
        }
        public void setJPDOB(Date JPDOB) {
            this.JPDOB = JPDOB;
        }

        public String getJPSex() {
            return JPSex;
        }
        public void setJPSex(String JPSex) {
            this.JPSex = JPSex;
        }

        public String getJPPNumber() {
            return JPPNumber;
        }
        public void setJPPNumber(String JPPNumber) {
            this.JPPNumber = JPPNumber;
        }

        public String getJMLDesc() {
            return JMLDesc;
        }
        public void setJMLDesc(String JMLDesc) {
            this.JMLDesc = JMLDesc;
        }

        public Byte getJECount() {
            return JECount;
        }
        public void setJECount(Byte JECount) {
            this.JECount = JECount;
        }

        public String getJCPointAddr() {
            return JCPointAddr;
        }
        public void setJCPointAddr(String JCPointAddr) {
            this.JCPointAddr = JCPointAddr;
        }

        public String getJCPointPCode() {
            return JCPointPCode;
        }
        public void setJCPointPCode(String JCPointPCode) {
            this.JCPointPCode = JCPointPCode;
        }

        public String getJDPointAddr() {
            return JDPointAddr;
        }
        public void setJDPointAddr(String JDPointAddr) {
            this.JDPointAddr = JDPointAddr;
        }

        public String getJDPointPCode() {
            return JDPointPCode;
        }
        public void setJDPointPCode(String JDPointPCode) {
            this.JDPointPCode = JDPointPCode;
        }

        public String getJNotes() {
            return JNotes;
        }
        public void setJNotes(String JNotes) {
            this.JNotes = JNotes;
        }

        public String getJOInfection() {
            return JOInfection;
        }
        public void setJOInfection(String JOInfection) {
            this.JOInfection = JOInfection;
        }

        public String getJOEquipment() {
            return JOEquipment;
        }
        public void setJOEquipment(String JOEquipment) {
            this.JOEquipment = JOEquipment;
        }

        public String getJMHealth() {
            return JMHealth;
        }
        public void setJMHealth(String JMHealth) {
            this.JMHealth = JMHealth;
        }

        public String getJCPointSLoc() {
            return JCPointSLoc;
        }
        public void setJCPointSLoc(String JCPointSLoc) {
            this.JCPointSLoc = JCPointSLoc;
        }

        public String getJDPointSLoc() {
            return JDPointSLoc;
        }
        public void setJDPointSLoc(String JDPointSLoc) {
            this.JDPointSLoc = JDPointSLoc;
        }

        public Date getJReqCDt() {
            return JReqCDt;
        }
        public void setJReqCDt(Date JReqCDt) {
            this.JReqCDt = JReqCDt;
        }

        public Date getJReqDDt() {
            return JReqDDt;
        }
        public void setJReqDDt(Date JReqDDt) {
            this.JReqDDt = JReqDDt;
        }

        public Boolean getJDNRFlag() {
            return JDNRFlag;
        }
        public void setJDNRFlag(Boolean JDNRFlag) {
            this.JDNRFlag = JDNRFlag;
        }

        public String getJDemnLvl() {
            return JDemnLvl;
        }
        public void setJDemnLvl(String JDemnLvl) {
            this.JDemnLvl = JDemnLvl;
        }

        public String getJCPLatLng() {
            return JCPLatLng;
        }
        public void setJCPLatLng(String JCPLatLng) {
            this.JCPLatLng = JCPLatLng;
        }

        public String getJDPLatLng() {
            return JDPLatLng;
        }
        public void setJDPLatLng(String JDPLatLng) {
            this.JDPLatLng = JDPLatLng;
        }

        public String getJInfIds() {
            return JInfIds;
        }
        public void setJInfIds(String JInfIds) {
            this.JInfIds = JInfIds;
        }

        public String getJEquipIds() {
            return JEquipIds;
        }
        public void setJEquipIds(String JEquipIds) {
            this.JEquipIds = JEquipIds;
        }

        public String getJCPointSDesc() {
            return JCPointSDesc;
        }
        public void setJCPointSDesc(String JCPointSDesc) {
            this.JCPointSDesc = JCPointSDesc;
        }

        public String getJDPointSDesc() {
            return JDPointSDesc;
        }
        public void setJDPointSDesc(String JDPointSDesc) {
            this.JDPointSDesc = JDPointSDesc;
        }

        public Boolean getJForceDNRC() {
            return JForceDNRC;
        }
        public void setJForceDNRC(Boolean JForceDNRC) {
            this.JForceDNRC = JForceDNRC;
        }

        public String getJPLernDiff() {
            return JPLernDiff;
        }
        public void setJPLernDiff(String JPLernDiff) {
            this.JPLernDiff = JPLernDiff;
        }

        public String getJCaution() {
            return JCaution;
        }
        public void setJCaution(String JCaution) {
            this.JCaution = JCaution;
        }

        public Boolean getJFMileage() {
            return JFMileage;
        }
        public void setJFMileage(Boolean JFMileage) {
            this.JFMileage = JFMileage;
        }

        public Boolean getJBlueLight() {
            return JBlueLight;
        }
        public void setJBlueLight(Boolean JBlueLight) {
            this.JBlueLight = JBlueLight;
        }

    }

    /**
     * Inner class holding one run item: an id, a job id, a type byte, a planned date and an index.
     * It is bound to its creating run like JobDetailsMsg.
     */
    public class RunItemDetailsMsg {

        public final String F_IId = "IId";
        public final String F_IJobId = "IJobId";
        public final String F_IType = "IType";
        public final String F_IPlanDt = "IPlanDt";
        public final String F_IIndex = "IIndex";

        /**
         * IId is a Long, wider than the Integer used for IJobId and IIndex.
         */
        private Long IId;
        private Integer IJobId;
        private Byte IType;
        private Date IPlanDt;
        private Integer IIndex;

        /**
         * Leaves all five fields null until the setters run.
         */
        public RunItemDetailsMsg() {
        }

        /**
         * Assigns the arguments in order to IId, IJobId, IType, IPlanDt and IIndex; any of them
         * may be null.
         */
        public RunItemDetailsMsg(Long IId, Integer IJobId, Byte IType, Date IPlanDt, Integer IIndex) {
            this.IId = IId;
            this.IJobId = IJobId;
            this.IType = IType;
            this.IPlanDt = IPlanDt;
            this.IIndex = IIndex;
        }

        public Long getIId() {
            return IId;
        }
        public void setIId(Long IId) {
            this.IId = IId;
        }

        public Integer getIJobId() {
            return IJobId;
        }
        public void setIJobId(Integer IJobId) {
            this.IJobId = IJobId;
        }

        public Byte getIType() {
            return IType;
        }
        public void setIType(Byte IType) {
            this.IType = IType;
        }

        public Date getIPlanDt() {
            return IPlanDt;
        }
        public void setIPlanDt(Date IPlanDt) {this.IPlanDt = IPlanDt; }

        public Integer getIIndex() {
            return IIndex;
        }
        public void setIIndex(Integer IIndex) {
            this.IIndex = IIndex;
        }

    }

    /**
     * Inner class linking a job id to a form template id and a level byte; like the other entries,
     * it needs an enclosing run to construct.
     */
    public class ForcedJobFormTemplateDetailsMsg {
        /**
         * These strings differ from the field names: "FormTemplateId" for TemplateId and
         * "TriggerPoint" for PDALevel.
         */
        public final String F_TemplateId = "FormTemplateId";
        public final String F_PDAJobLevel = "TriggerPoint";

        private Integer JobId;
        private Integer TemplateId;
        /**
         * PDALevel is read and written through getPDAJobLevel and setPDAJobLevel.
         */
        private Byte PDALevel;

        public ForcedJobFormTemplateDetailsMsg() { }

        /**
         * Positional: JId goes to JobId, TId to TemplateId and Tp to PDALevel, so swapping the two
         * Integer arguments compiles but stores them in the wrong fields.
         */
        public ForcedJobFormTemplateDetailsMsg(Integer JId, Integer TId, Byte Tp) {
            this.JobId = JId;
            this.TemplateId = TId;
            this.PDALevel = Tp;
        }

        public Integer getJobId() {
            return JobId;
        }
        public void setJobId(Integer JId) {
            this.JobId = JId;
        }

        public Integer getTemplateId() {
            return TemplateId;
        }
        public void setTemplateId(Integer TId) {
            this.TemplateId = TId;
        }

        /**
         * Returns PDALevel, which is null unless the three-argument constructor or setPDAJobLevel
         * set it.
         */
        public Byte getPDAJobLevel() {
            return PDALevel;
        }
        public void setPDAJobLevel(Byte PL) {
            this.PDALevel = PL;
        }

    }
}
