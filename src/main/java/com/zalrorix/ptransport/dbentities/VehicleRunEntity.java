/*
 * Maps one vehicle run row, built either from an incoming VehicleRunMsg or by ORMLite through the
 * no-argument constructor, and adds views over the run's items and jobs. Each lookup goes through
 * a singleton manager keyed by this run's id. The first pickup, last dropoff, item list and job
 * list are cached in unmapped fields after their first non-null fetch. The blue-light, job-count,
 * progress and job-list visibility checks query their manager again on every call.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleRunMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "vehicleRunEntity")
public class VehicleRunEntity {
    public static final String FIELD_RUN_CODE = "vehicleRunCode";
    public static final String FIELD_RUN_DATE = "vehicleRunDate";
    public static final String FIELD_RUN_ID = "id";
    public static final String FIELD_RUN_UPD_RECEIVED = "vehicleRunUpdateReceived";
    public static final String FIELD_RUN_VEH_ID = "vehicleRunVehicleId";
    private VehicleRunItemEntity _firstPickupItem;
    private VehicleRunItemEntity _lastDropoffItem;
    private List<VehicleRunItemEntity> _runItemsList;
    private List<JobEntity> _runJobsList;
    /**
     * The id comes from the run message rather than being generated by the database.
     */
    @DatabaseField(id = true, columnName = "id", canBeNull = true)
    private int id;
    @DatabaseField(canBeNull = true)
    private String vehicleRunCode;
    @DatabaseField(canBeNull = true)
    private Date vehicleRunDate;
    @DatabaseField(canBeNull = true)
    private Date vehicleRunLastAcceptedDt;
    @DatabaseField(canBeNull = true)
    private byte vehicleRunStatus;
    @DatabaseField(columnName = FIELD_RUN_UPD_RECEIVED, canBeNull = true)
    private boolean vehicleRunUpdateReceived;
    @DatabaseField(canBeNull = true)
    private Integer vehicleRunVehicleId;
    @DatabaseField(canBeNull = true)
    private Short vehicleRunIndex = (Short) null;

    public VehicleRunEntity(VehicleRunMsg runMsg) {
        // getRId and getRStatus are unboxed, so the message must supply both or the constructor
        // throws NullPointerException.
        this.id = runMsg.getRId().intValue();
        this.vehicleRunVehicleId = runMsg.getRVehicleId();
        this.vehicleRunDate = runMsg.getRDt();
        this.vehicleRunCode = runMsg.getRCode();
        // shortValue keeps only the low 16 bits, so an index outside the short range wraps, e.g.
        // 40000 becomes -25536.
        this.vehicleRunIndex = runMsg.getRIndex() != null ? Short.valueOf(runMsg.getRIndex().shortValue()) : null;
        this.vehicleRunUpdateReceived = false;
        this.vehicleRunStatus = runMsg.getRStatus().byteValue();
    }

    public boolean isVehicleRunStatusDeleted() {
        // A status value of 99 is the only one treated as deleted.
        return getVehicleRunStatus() == 99;
    }

    public List<VehicleRunItemEntity> getRunItems() {
        List<VehicleRunItemEntity> list = this._runItemsList;
        // An empty list counts as not loaded, so a run with no items queries the manager again on
        // every call.
        if (list == null || list.size() <= 0) {
            this._runItemsList = VehicleRunItemManager.getInstance().getAllRunItemsByRunId(getId());
        }
        return this._runItemsList;
    }

    public Date getFirstRequestedPickupDateTime() {
        JobEntity jobEntity;
        // The condition assigns jobEntity; the second getFirstPickupItem call reuses the cached
        // item. The result is null when there is no pickup item or its job cannot be found.
        if (getFirstPickupItem() != null && (jobEntity = getFirstPickupItem().getItemJob()) != null) {
            return jobEntity.getJobRequestedCollectionDateTime();
        }
        return null;
    }

    public Date getLastRequestedDropOffDateTime() {
        JobEntity jobEntity;
        if (getLastDropoffItem() != null && (jobEntity = getLastDropoffItem().getItemJob()) != null) {
            return jobEntity.getJobRequestedDropOffDateTime();
        }
        return null;
    }

    public boolean isAnyBlueLightJob() {
        return JobsManager.getInstance().isAnyBlueLightJobInRun(getId());
    }

    /**
     * Queries the manager each time instead of using the list cached by getAllRunJobs, so the two
     * counts can differ once the cached list is stale.
     */
    public int getTotalJobCount() {
        return JobsManager.getInstance().getAllJobsForListByRunId(getId(), false).size();
    }

    public int getRunProgressValue() {
        return VehicleRunManager.getInstance().getVehicleRunProgressValue(getId());
    }

    public VehicleRunItemEntity getFirstPickupItem() {
        // A null result is not cached, so a run without a pickup item repeats the lookup on each
        // call.
        if (this._firstPickupItem == null) {
            this._firstPickupItem = VehicleRunItemManager.getInstance().getFirstPickupItemByRunId(getId());
        }
        return this._firstPickupItem;
    }

    public String getFirstPickupPointShortDesc() {
        JobEntity jobEntity;
        if (getFirstPickupItem() == null || (jobEntity = getFirstPickupItem().getItemJob()) == null) {
            // Returns an empty string rather than null so callers can display the result directly.
            return "";
        }
        return jobEntity.getJobCollectionPointShortDesc();
    }

    public VehicleRunItemEntity getLastDropoffItem() {
        if (this._lastDropoffItem == null) {
            this._lastDropoffItem = VehicleRunItemManager.getInstance().getLastDropoffItemByRunId(getId());
        }
        return this._lastDropoffItem;
    }

    public String getLastDropoffPointShortDesc() {
        JobEntity jobEntity;
        if (getLastDropoffItem() == null || (jobEntity = getLastDropoffItem().getItemJob()) == null) {
            return "";
        }
        return jobEntity.getJobDropOffPointShortDesc();
    }

    public List<JobEntity> getAllRunJobs() {
        if (this._runJobsList == null) {
            // Uses the same false argument as getTotalJobCount, so both start from the same job
            // query.
            this._runJobsList = JobsManager.getInstance().getAllJobsForListByRunId(getId(), false);
        }
        return this._runJobsList;
    }

    public boolean hasAnyJobsToShowInJobList() {
        return JobsManager.getInstance().hasAnyJobsToShowInJobList(getId());
    }

    @Override
    public String toString() {
        // Returns the run code, which is null when the run has none.
        return this.vehicleRunCode;
    }

    public VehicleRunEntity() {
    }

    public Date getVehicleRunLastAcceptedDt() {
        return this.vehicleRunLastAcceptedDt;
    }

    public void setVehicleRunLastAcceptedDt(Date vehicleRunLastAcceptedDt) {
        this.vehicleRunLastAcceptedDt = vehicleRunLastAcceptedDt;
    }

    public byte getVehicleRunStatus() {
        return this.vehicleRunStatus;
    }

    public void setVehicleRunStatus(byte vehicleRunStatus) {
        this.vehicleRunStatus = vehicleRunStatus;
    }

    public void setVehicleRunUpdateReceived(boolean vehicleRunUpdateReceived) {
        this.vehicleRunUpdateReceived = vehicleRunUpdateReceived;
    }

    public boolean hasVehicleRunUpdateReceived() {
        return this.vehicleRunUpdateReceived;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getVehicleRunVehicleId() {
        return this.vehicleRunVehicleId;
    }

    public void setVehicleRunVehicleId(Integer vehicleRunVehicleId) {
        this.vehicleRunVehicleId = vehicleRunVehicleId;
    }

    public Date getVehicleRunDate() {
        return this.vehicleRunDate;
    }

    public void setVehicleRunDate(Date vehicleRunDate) {
        this.vehicleRunDate = vehicleRunDate;
    }

    public String getVehicleRunCode() {
        return this.vehicleRunCode;
    }

    public void setVehicleRunCode(String vehicleRunCode) {
        this.vehicleRunCode = vehicleRunCode;
    }

    public Short getVehicleRunIndex() {
        return this.vehicleRunIndex;
    }
}
