/*
 * Maps one stop of a vehicle run, either a pickup or a dropoff for one job, and derives its
 * display state from that job's status. The job is loaded lazily from JobsManager by ItemJobId and
 * cached. The progress, idle, require-action and completed checks each switch on the job status,
 * with separate rules for pickups and dropoffs. Address text comes from the job's collection or
 * drop-off fields. The delay timer is kept by stamping ItemDelayStartTime and saving the item
 * through VehicleRunItemManager.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.enums.VehicleRunItemTypes;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleRunMsg;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "vehicleRunItemEntity")
public class VehicleRunItemEntity {
    public static final String FIELD_ITEM_ID = "ItemId";
    public static final String FIELD_ITEM_INDEX = "ItemIndex";
    public static final String FIELD_ITEM_JOB_ID = "ItemJobId";
    public static final String FIELD_ITEM_PLANNED_DATE = "ItemPlannedDateTime";
    public static final String FIELD_ITEM_RUN_ID = "ItemRunId";
    public static final String FIELD_ITEM_TYPE = "ItemType";
    @DatabaseField(columnName = "ItemDelayStartTime", canBeNull = true)
    private Date ItemDelayStartTime;
    /**
     * ItemId is the primary key and comes from the run message, not from the database.
     */
    @DatabaseField(id = true, columnName = "ItemId", canBeNull = true)
    private long ItemId;
    /**
     * Position of the stop within its run; updateFromRunItem overwrites it when a newer version of
     * the item arrives.
     */
    @DatabaseField(columnName = "ItemIndex", canBeNull = true)
    private int ItemIndex;
    @DatabaseField(columnName = "ItemJobId", canBeNull = true)
    private Integer ItemJobId;
    @DatabaseField(columnName = "ItemPlannedDateTime", canBeNull = true)
    private Date ItemPlannedDateTime;
    @DatabaseField(columnName = "ItemRunId", canBeNull = true)
    private Integer ItemRunId;
    /**
     * 0 means pickup and 1 means dropoff; any other value maps to UNKNOWN.
     */
    @DatabaseField(columnName = "ItemType", canBeNull = true)
    private byte ItemType;
    /**
     * Not stored; holds the job loaded by getItemJob until reloadItemJob replaces it.
     */
    private JobEntity _itemJob = null;

    public VehicleRunItemEntity(int itemRunId, VehicleRunMsg.RunItemDetailsMsg runItemDetailsMsg) {
        this.ItemRunId = Integer.valueOf(itemRunId);
        // The id, type and index are unboxed, so the message must supply all three; the job id may
        // be null.
        this.ItemId = runItemDetailsMsg.getIId().longValue();
        this.ItemJobId = runItemDetailsMsg.getIJobId();
        this.ItemType = runItemDetailsMsg.getIType().byteValue();
        this.ItemPlannedDateTime = runItemDetailsMsg.getIPlanDt();
        this.ItemIndex = runItemDetailsMsg.getIIndex().intValue();
        this.ItemDelayStartTime = null;
    }

    public VehicleRunItemEntity() {
    }

    public VehicleRunItemTypes getItemTypeEnum() {
        byte b = this.ItemType;
        if (b == 0) {
            return VehicleRunItemTypes.Pickup;
        }
        if (b == 1) {
            return VehicleRunItemTypes.Dropoff;
        }
        // Every check below branches on IsItemTypePickup, so an UNKNOWN item always follows the
        // dropoff rules.
        return VehicleRunItemTypes.UNKNOWN;
    }

    public boolean IsItemTypePickup() {
        return getItemTypeEnum() == VehicleRunItemTypes.Pickup;
    }

    public JobEntity getItemJob() {
        if (this._itemJob == null) {
            // getItemJobId must not be null, since it is unboxed. A null job is not cached, so a
            // missing job is looked up again on every call.
            this._itemJob = JobsManager.getInstance().getJobByJobNumber(getItemJobId().intValue());
        }
        return this._itemJob;
    }

    public void reloadItemJob() {
        // Replaces the cached job unconditionally, so status checks read fresh data after the job
        // has changed.
        this._itemJob = JobsManager.getInstance().getJobByJobNumber(getItemJobId().intValue());
    }

    /**
     * A pickup moves 0, 33, 66, 100 through ACCEPTED, ON_ROUTE, AT_PICKUP and CLEAR_PICKUP, then
     * stays at 100. A dropoff stays at 0 until AT_DROPOFF (33), then CLEAR_DROPOFF (66) and
     * COMPLETE (100). For example, a dropoff whose job is CLEAR_DROPOFF returns 66. Any status not
     * listed, or a missing job, gives 0.
     */
    public int GetItemProgressValue() {
        if (getItemJob() != null) {
            switch (getItemJob().getJobStatus()) {
                case ACCEPTED:
                    if (IsItemTypePickup()) {
                        return 0;
                    }
                    // A dropoff with an ACCEPTED or ON_ROUTE job breaks out of the switch and
                    // returns 0 below.
                    break;
                case ON_ROUTE:
                    if (IsItemTypePickup()) {
                        return 33;
                    }
                    break;
                case AT_PICKUP:
                    if (IsItemTypePickup()) {
                        return 66;
                    }
                    return 0;
                case CLEAR_PICKUP:
                    if (IsItemTypePickup()) {
                        return 100;
                    }
                    return 0;
                case AT_DROPOFF:
                    if (IsItemTypePickup()) {
                        return 100;
                    }
                    return 33;
                case CLEAR_DROPOFF:
                    if (IsItemTypePickup()) {
                        return 100;
                    }
                    return 66;
                case COMPLETE:
                    if (IsItemTypePickup()) {
                        return 100;
                    }
                    return 100;
            }
            return 0;
        }
        return 0;
    }

    public boolean IsItemIdle() {
        if (getItemJob() == null) {
            return false;
        }
        if (IsItemTypePickup()) {
            // A pickup is idle for the job statuses at ordinals 4 to 8
            switch (getItemJob().getJobStatus().ordinal()) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return true;
                default:
                    return false;
            }
        } else {
            // A dropoff is idle while its job has not reached the drop-off yet, and also once the
            // job is COMPLETE.
            switch (getItemJob().getJobStatus()) {
                case ACCEPTED:
                case ON_ROUTE:
                case AT_PICKUP:
                case CLEAR_PICKUP:
                case COMPLETE:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * A missing job counts as needing action. A pickup needs action from ACCEPTED to AT_PICKUP,
     * and a dropoff from CLEAR_PICKUP to CLEAR_DROPOFF.
     */
    public boolean IsItemRequireAction() {
        if (getItemJob() == null) {
            return true;
        }
        if (IsItemTypePickup()) {
            switch (getItemJob().getJobStatus()) {
                case ACCEPTED:
                case ON_ROUTE:
                case AT_PICKUP:
                    return true;
                default:
                    return false;
            }
        }
        switch (getItemJob().getJobStatus()) {
            case CLEAR_PICKUP:
            case AT_DROPOFF:
            case CLEAR_DROPOFF:
                return true;
            default:
                return false;
        }
    }

    /**
     * A missing job counts as completed. A pickup is done once the job is CLEAR_PICKUP or later. A
     * dropoff is done only when the job is COMPLETE or CANCELLED, so a pickup whose job is
     * CANCELLED is not completed here.
     */
    public boolean IsItemCompleted() {
        if (getItemJob() == null) {
            return true;
        }
        if (IsItemTypePickup()) {
            switch (getItemJob().getJobStatus()) {
                case CLEAR_PICKUP:
                case AT_DROPOFF:
                case CLEAR_DROPOFF:
                case COMPLETE:
                    return true;
                default:
                    return false;
            }
        }
        switch (getItemJob().getJobStatus()) {
            case COMPLETE:
            case CANCELLED:
                return true;
            default:
                return false;
        }
    }

    public boolean ShowItemInJobList() {
        // The item is shown when the hide setting is off or its job is missing; otherwise it is
        // hidden once completed. The XOR with true negates IsItemCompleted.
        if (!ConfigManager.getInstance().getHideCompletedPickupDropoff(PdaApp.context) || getItemJob() == null) {
            return true;
        }
        return true ^ IsItemCompleted();
    }

    /**
     * Expects getItemJob to return a job. For example, a pickup with address "Main Road", postcode
     * "P1" and sub-location "Gate 2" gives "Main Road", "P1" and "Gate 2" on three lines.
     */
    public String getAddressDetails() {
        boolean _bIsPickup = IsItemTypePickup();
        JobEntity jobDetails = getItemJob();
        String _sItemPoint = _bIsPickup ? jobDetails.getJobCollectionPointAddress() : jobDetails.getJobDropOffPointAddress();
        String _sPostCode = _bIsPickup ? jobDetails.getJobCollectionPointPostcode() : jobDetails.getJobDropOffPointPostcode();
        String _sSub = _bIsPickup ? jobDetails.getJobCollectionPointSubLocation() : jobDetails.getJobDropOffPointSubLocation();
        // The postcode is appended only when the address does not already end with it, so it is
        // never shown twice.
        if (!ParseUtils.isNullOrEmpty(_sPostCode) && !_sItemPoint.endsWith(_sPostCode)) {
            _sItemPoint = _sItemPoint + DisplayUtils.newLine() + _sPostCode;
        }
        if (!ParseUtils.isNullOrEmpty(_sSub)) {
            return _sItemPoint + DisplayUtils.newLine() + _sSub;
        }
        return _sItemPoint;
    }

    public long getItemId() {
        return this.ItemId;
    }

    public void setItemId(long itemId) {
        this.ItemId = itemId;
    }

    public Integer getItemRunId() {
        return this.ItemRunId;
    }

    public void setItemRunId(Integer itemRunId) {
        this.ItemRunId = itemRunId;
    }

    public Integer getItemJobId() {
        return this.ItemJobId;
    }

    public void setItemJobId(Integer itemJobId) {
        this.ItemJobId = itemJobId;
    }

    public byte getItemType() {
        return this.ItemType;
    }

    public void setItemType(byte itemType) {
        this.ItemType = itemType;
    }

    public Date getItemPlannedDateTime() {
        return this.ItemPlannedDateTime;
    }

    public void setItemPlannedDateTime(Date itemPlannedDateTime) {
        this.ItemPlannedDateTime = itemPlannedDateTime;
    }

    public int getItemIndex() {
        return this.ItemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.ItemIndex = itemIndex;
    }

    public Date getDelayStartTime() {
        return this.ItemDelayStartTime;
    }

    /**
     * Stamps the current time and saves at once; calling it again restarts the timer, so callers
     * check canStartDelayTimer first.
     */
    public void startDelay() {
        this.ItemDelayStartTime = new Date();
        VehicleRunItemManager.getInstance().CreateOrUpdateVehicleRunItem(this);
    }

    public long endDelay() {
        // Whole minutes, truncated: a delay started 150 seconds ago gives 2. The timer must be
        // running, because a null start time throws here; the item is then cleared and saved.
        long minutes = (new Date().getTime() - this.ItemDelayStartTime.getTime()) / 1000 / 60;
        this.ItemDelayStartTime = null;
        VehicleRunItemManager.getInstance().CreateOrUpdateVehicleRunItem(this);
        return minutes;
    }

    public boolean isDelayTimerCurrentlyActive() {
        if (this.ItemDelayStartTime != null) {
            return true;
        }
        return false;
    }

    public boolean canStartDelayTimer() {
        // Needs a loaded job, and allows a new timer only while none is running.
        return getItemJob().canAddDelay() && !isDelayTimerCurrentlyActive();
    }

    public boolean canEndDelayTimer() {
        return isDelayTimerCurrentlyActive();
    }

    /**
     * Copies only the planned time and the index; the type, job, run and any running delay stay
     * unchanged.
     */
    public void updateFromRunItem(VehicleRunItemEntity newRunItem) {
        setItemPlannedDateTime(newRunItem.getItemPlannedDateTime());
        setItemIndex(newRunItem.getItemIndex());
    }
}
