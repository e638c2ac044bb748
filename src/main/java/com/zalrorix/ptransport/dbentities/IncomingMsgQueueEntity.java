/*
 * Persists queued incoming messages in an ORMLite table keyed by a UUID. Each row holds the
 * message type, raw data, related vehicle, job, text-message and run ids, receive time and an
 * in-process flag. The four-argument constructor stamps the receive time, clears the in-process
 * flag and derives a numeric priority from the message type, where 1 is most urgent and 99 least.
 * The FIELD_ constants give the column names for type, priority, vehicle, receive time, processing
 * state and the related ids.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.enums.MessageType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "incomingMsgQueueEntity")
public class IncomingMsgQueueEntity {

    /**
     * Type, priority and vehicle id are mapped to these names through columnName. The remaining
     * constants equal their field names, which ORMLite uses as column names when columnName is
     * absent.
     */
    public static final String FIELD_MSG_TYPE = "MsgType";
    public static final String FIELD_MSG_PRIORITY = "MsgPriority";
    public static final String FIELD_MSG_VEHICLE_ID = "MsgVehicleId";
    public static final String FIELD_MSG_TEXT_MSG_SEND_ID = "MsgTextMsgSendId";
    public static final String FIELD_MSG_JOB_SEND_ID = "MsgJobSendId";
    public static final String FIELD_MSG_VEHICLE_RUN_ID = "MsgVehicleRunId";
    public static final String FIELD_MSG_RECEIVED_DATE = "MsgReceivedDateTime";
    public static final String FIELD_MSG_IN_PROCESS = "MsgInProcess";


    /**
     * Removes the dashes and keeps the first eight hex digits, which is the UUID's first group;
     * for example 123e4567-e89b-12d3-a456-426614174000 gives 123e4567. A UUID string is always 36
     * characters, so the length check only filters out a null id, which gives an empty string.
     */
    public String getFirstSetOfMsgId(){
        if (MsgId != null && MsgId.toString().length() > 8) {
            return MsgId.toString().replace("-", "").substring(0, 8);
        }
        return "";
    }

    public IncomingMsgQueueEntity() {

    }

    /**
     * Sets only the key. MsgReceivedDateTime is declared not null, so it must be set before this
     * object is stored.
     */
    public IncomingMsgQueueEntity(UUID msgId) {
        MsgId = msgId;
    }

    /**
     * The receive time is the current clock time, not a time carried in the message. setPriority
     * must run last because it reads the MsgType just assigned. msgType must not be null, or the
     * switch throws NullPointerException.
     */
    public IncomingMsgQueueEntity(UUID msgId, MessageType msgType, String msgData, int vehicleId) {
        MsgId = msgId;
        MsgType = msgType;
        MsgData = msgData;
        MsgVehicleId = vehicleId;
        MsgReceivedDateTime = new Date();
        MsgInProcess = false;

        setPriority();
    }

    @DatabaseField(canBeNull = false, id = true)
    private UUID MsgId;

    public UUID getMsgId() {
        return MsgId;
    }

    public void setMsgId(UUID msgId) { MsgId = msgId; }

    /**
     * Stored as the enum constant's name, so renaming a MessageType constant breaks the match with
     * rows already stored.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.ENUM_STRING, columnName = FIELD_MSG_TYPE)
    private MessageType MsgType;

    public MessageType getMsgType() {
        return MsgType;
    }

    public void setMsgType(MessageType msgType) {
        MsgType = msgType;
    }

    @DatabaseField(canBeNull = true)
    private String MsgData;

    public void setMsgData(String msgData) {
        MsgData = msgData;
    }

    public String getMsgData() { return MsgData; }

    @DatabaseField(canBeNull = true)
    private int MsgJobSendId;

    public void setMsgJobSendId(int msgJobSendId) {
        MsgJobSendId = msgJobSendId;
    }

    public int getMsgJobSendId() {
        return MsgJobSendId;
    }

    @DatabaseField(canBeNull = true)
    private int MsgTextMsgSendId;

    public void setMsgTextMsgSendId(int msgTextMsgSendId) {
        MsgTextMsgSendId = msgTextMsgSendId;
    }

    public int getMsgTextMsgSendId() {
        return MsgTextMsgSendId;
    }

    @DatabaseField(canBeNull = true)
    private int MsgVehicleRunId;

    public void setMsgVehicleRunId(int msgVehicleRunId) {
        MsgVehicleRunId = msgVehicleRunId;
    }

    public int getMsgVehicleRunId() {
        return MsgVehicleRunId;
    }

    @DatabaseField(canBeNull = true)
    private boolean MsgInProcess;

    public void setMsgInProcess(boolean msgInProcess) {
        MsgInProcess = msgInProcess;
    }

    public boolean isMsgInProcess(){ return MsgInProcess; }

    @DatabaseField(canBeNull = true, columnName = FIELD_MSG_PRIORITY)
    private int MsgPriority;

    public void setMsgPriority(int msgPriority) {
        MsgPriority = msgPriority;
    }

    public int getMsgPriority() {
        return MsgPriority;
    }

    @DatabaseField(canBeNull = true, columnName = FIELD_MSG_VEHICLE_ID)
    private int MsgVehicleId;

    /**
     * The vehicle-id column is read and written through these driver-named accessors; the
     * four-argument constructor fills it from its vehicleId parameter.
     */
    public void setMsgDriverId(int msgDriverId) {
        MsgVehicleId = msgDriverId;
    }

    public int getMsgDriverId() {
        return MsgVehicleId;
    }

    @DatabaseField(canBeNull = false)
    private Date MsgReceivedDateTime;


    public void setMsgReceivedDateTime(Date msgReceivedDateTime) { MsgReceivedDateTime = msgReceivedDateTime; }

    public Date getMsgReceivedDateTime() {
        return MsgReceivedDateTime;
    }

    /**
     * Lower numbers are more urgent, and no case uses 5, 14 or 15. VEHICLE_CHECK and
     * DAILYVEHICLECHECK share 10, and SEND_JOB_DELAY, SEND_JOB_EVENT and HEARTBEAT share 16. Any
     * MessageType not listed, including one added to the enum later, falls to 99.
     */
    private void setPriority() {

        // Assign importance of messages
        // 1 - most important to 99 - least important
        int priority;
        switch (getMsgType()) {
            case VALIDATE:
                priority = 1;
                break;
            case PARAMS:
                priority = 2;
                break;
            case LOGIN:
                priority = 3;
                break;
            case RMS_TO_PDA_ACK:
                priority = 4;
                break;
            case SEND_EXTRA_PARAMS:
                priority = 6;
                break;
            case SENDMESSAGE:
                priority = 7;
                break;
            case LOG_FILE_REQUEST:
                priority = 8;
                break;
            case PARAMETER_CHANGE:
                priority = 9;
                break;
            case VEHICLE_CHECK:
            case DAILYVEHICLECHECK:
                priority = 10;
                break;
            case SOFTWARE_UPDATE:
                priority = 11;
                break;
            case PARAMETER_REQUEST:
                priority = 12;
                break;
            case VEHICLE_CHECK_IMAGE:
                priority = 13;
                break;
            case SEND_JOB_DELAY:
            case SEND_JOB_EVENT:
            case HEARTBEAT:
                priority = 16;
                break;
            default:
                // All other messages get the lowest priority
                priority = 99;
        }
        setMsgPriority(priority);
    }
}
