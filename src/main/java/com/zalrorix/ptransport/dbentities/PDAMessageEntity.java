/*
 * Stores each outgoing PDA message as an ORMLite row in the messages2 table and moves it through
 * its send life cycle. Constructors copy the message fields and pick a priority from the message
 * type. After a transmission, doSent either deletes the row or marks it sent and stamps the time.
 * hasTimedOutSending then checks that stamp against a per-type timeout, and doTimeoutActions
 * retries or discards the row, while doAck deletes it. GetMessageSendText builds the XML envelope
 * sent on the wire, putting file bytes inline for file-carrying types.
 */
package com.zalrorix.ptransport.dbentities;

import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.entityManagers.GpsLocationEntityManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.BasePDAMessage;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "messages2")
public class PDAMessageEntity {

    /**
     * The column names are public constants and are reused in the DatabaseField annotations below,
     * so a column is renamed in one place.
     */
    public static final String FIELD_MSG_TYPE = "msgType";
    public static final String FIELD_SEND_DATE_TIME = "sentDateTime";
    /**
     * Heartbeat and tracking rows are cheap to regenerate, so they get a short timeout; every
     * other type waits five minutes before timeout handling.
     */
    private static final long HEARTBEAT_MESSSAGE_TIMEOUT_MILLISECONDS = 30000; // 30 seconds
    private static final long TRACKING_MESSAGE_TIMEOUT_MILLISECONDS = 30000; // 30 seconds
    private static final long STD_MESSAGE_TIMEOUT_MILLISECONDS = 300000; // 5 minutes
    /**
     * Compared against sendCounter in doTimeoutActions: a message needing an ack can be sent up to
     * six times before it is deleted.
     */
    private static final int SEND_RETRY_ATTEMPTS = 5;
    public static final String FIELD_MSG_PRIORITY = "msgPriority";
    public static final String FIELD_SENT_FLAG = "sent";
    /**
     * The UUID message id is the primary key, so saving two entities with the same id targets the
     * same row.
     */
    @DatabaseField(id = true)
    private UUID msgId;
    @DatabaseField(canBeNull = false, columnName = FIELD_MSG_TYPE, dataType = DataType.ENUM_STRING)
    private MessageType msgType;
    @DatabaseField(canBeNull = false)
    private Boolean requiresAck;
    @DatabaseField
    private String gpsData;
    @DatabaseField
    private String msgData;
    @DatabaseField(canBeNull = false, columnName = FIELD_SENT_FLAG)
    private boolean sent;
    @DatabaseField(canBeNull = true, columnName = FIELD_SEND_DATE_TIME)
    private Date sendDateTime;
    @DatabaseField(canBeNull = false, columnName = FIELD_MSG_PRIORITY)
    private int priority;
    /**
     * Counts the sends recorded by doSent for messages that need an ack; it starts at 0 and is
     * never reset here.
     */
    @DatabaseField(canBeNull = true)
    private int sendCounter;

    /**
     * ORMLite needs a no-argument constructor to build entities when it reads rows.
     */
    public PDAMessageEntity() {
        super();
    }

    /**
     * msgType must be non-null, because setPriority switches on it.
     */
    public PDAMessageEntity(UUID msgId, MessageType msgType, Boolean requiresAck, String msgData) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.requiresAck = requiresAck;
        this.gpsData = null;
        this.msgData = msgData;
        this.sent = false;
        this.sendDateTime = null;
        setPriority();
    }

    /**
     * sendDateTime and sendCounter keep their defaults (null and 0), so a new message never counts
     * as timed out.
     */
    public PDAMessageEntity(BasePDAMessage basePDAMessage) {
        this.msgId = basePDAMessage.getMsgId();
        this.msgType = basePDAMessage.getMsgType();
        this.requiresAck = basePDAMessage.getRequiresAck();
        this.gpsData = basePDAMessage.getGpsData();
        this.msgData = basePDAMessage.getMsgData();
        this.sent = false;
        setPriority();
    }

    /**
     * Maps the message type to a fixed number. Types not listed, such as LOG_FILE_RESPONSE or
     * FUEL_ENTRY, keep 99. DAILYVEHICLECHECK and VEHICLE_CHECK share 10.
     */
    private void setPriority() {
        int pri = 99;
        switch (getMsgType()) {
            case HEARTBEAT: {
                pri = 14;
                break;
            }
            case LOGIN: {
                pri = 3;
                break;
            }
            case PARAMS: {
                pri = 2;
                break;
            }
            case DAILYVEHICLECHECK: {
                pri = 10;
                break;
            }
            case VEHICLE_CHECK: {
                pri = 10;
                break;
            }
            case VEHICLE_CHECK_IMAGE: {
                pri = 13;
                break;
            }
            case PARAMETER_REQUEST: {
                pri = 12;
                break;
            }
            case PARAMETER_CHANGE: {
                pri = 9;
                break;
            }
            case SOFTWARE_UPDATE: {
                pri = 11;
                break;
            }
            case LOG_FILE_REQUEST: {
                pri = 8;
                break;
            }
            case SENDMESSAGE: {
                pri = 7;
                break;
            }
            case TRACKING: {
                pri = 5;
                break;
            }
            case RMS_TO_PDA_ACK: {
                pri = 4;
                break;
            }
            case SEND_JOB_DELAY: {
                pri = 15;
                break;
            }
            case VALIDATE: {
                pri = 1;
                break;
            }
            case SEND_JOB_EVENT: {
                pri = 16;
                break;
            }
            case JOB_DNR_INFO: {
                pri = 17;
                break;
            }
            case SEND_JOB_INFO_UPDATE: {
                pri = 18;
                break;
            }
            case SEND_PICKUP_DROPOFF_HANDOVER: {
                pri = 19;
                break;
            }
            case SEND_COMPLETED_FORMS: {
                pri = 20;
                break;
            }
            case SEND_COMPLETED_FORM_IMAGES: {
                pri = 21;
                break;
            }
            case PDA_TO_RMS_DRUG_RECORD_CHECK: {
                pri = 23;
                break;
            }
            case PDA_TO_RMS_TAKE_OUT_DRUG_BOX_REQUEST: {
                pri = 22;
                break;
            }
        }

        this.priority = pri;
    }

    /**
     * A null sendDateTime means the message is not waiting for an ack, so it returns false.
     * Example: a HEARTBEAT stamped 31 seconds ago is before now minus 30000 ms and counts as timed
     * out, while a standard message needs more than 300000 ms.
     */
    public boolean hasTimedOutSending() {

        if (getSendDateTime() != null) {
            boolean timedOut = false;

            switch (msgType) {
                case HEARTBEAT: {
                    timedOut = getSendDateTime().before(new Date(System.currentTimeMillis() - HEARTBEAT_MESSSAGE_TIMEOUT_MILLISECONDS));
                    break;
                }

                case TRACKING: {
                    timedOut = getSendDateTime().before(new Date(System.currentTimeMillis() - TRACKING_MESSAGE_TIMEOUT_MILLISECONDS));
                    break;
                }

                default: {
                    timedOut = getSendDateTime().before(new Date(System.currentTimeMillis() - STD_MESSAGE_TIMEOUT_MILLISECONDS));
                }
            }

            return timedOut;
        }

        return false;
    }

    /**
     * The tracking and heartbeat rows are simply deleted. Other types get a retry: the row is
     * reset to unsent with no send time, so it is picked up again and hasTimedOutSending returns
     * false until the next doSent.
     */
    public void doTimeoutActions() {
        switch (msgType) {
            case TRACKING: {
                // für Trackingdaten benötigen wir kein Ack. Wir setzen einfach das Senden auf nicht gesendet, dann wird immer wieder halt ein neuer tracking string erzeugt.
                try {
                    // The GPS fixes from the dropped tracking message are marked unsent before the
                    // row is deleted, so a later tracking message can carry them again.
                    GpsLocationEntityManager.getInstance().markAllGpsLocationsAsUnsent();
                    PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
            }

            case HEARTBEAT: {
                try {
                    PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
            }

            default: {
                // Example: after the fifth doSent, sendCounter is 5 and passes (5 <= 5), so the
                // message is retried. After the sixth, 6 fails the test and the row is deleted.
                if (getSendCount() <= SEND_RETRY_ATTEMPTS) {
                    setSendDateTime(null);
                    setSent(false);

                    try {
                        PdaApp.getDatabaseHelper().getMessagesDao().update(this);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    PdaApp.logToLogFile("Max retry attempts reached, deleting message: " + getMsgData());

                    try {
                        PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
    }

    /**
     * requiresAck is a Boolean that is unboxed here, so it must be non-null. A message that needs
     * no ack is finished once sent and its row is removed.
     */
    public void doSent() {
        if (this.getRequiresAck()) {
            this.setSent(true);

            try {
                // The time stamp starts the timeout clock used by hasTimedOutSending. The counter
                // increase feeds the retry limit in doTimeoutActions.
                this.setSendDateTime(new Date(System.currentTimeMillis()));
                sendCounter++;
                PdaApp.getDatabaseHelper().getMessagesDao().update(this);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An ack ends the message. For TRACKING, the GPS fixes that were marked sent are also deleted,
     * which pairs with the timeout path that marks them unsent.
     */
    public void doAck() {
        try {
            if (msgType == MessageType.TRACKING)
                GpsLocationEntityManager.getInstance().deleteAllSentGpsLocations();

            PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
        } catch (SQLException e) {
            PdaApp.logToLogFile("doAck() - " + e.getMessage());
        }
    }

    /**
     * Returns the first eight hex digits of the UUID with dashes removed; for example, an id
     * starting "123e4567-e89b" gives "123e4567". A null id gives an empty string.
     */
    public String getFirstSetOfMsgId() {
        if (msgId != null) {
            String msgIdAsString = msgId.toString();
            if (msgIdAsString.length() > 8) {
                return msgId.toString().replace("-", "").substring(0, 8);
            }
        }

        return "";
    }

    public void setMsgId(UUID msgId) {
        this.msgId = msgId;
    }

    public UUID getMsgId() {
        return msgId;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public Boolean getRequiresAck() {
        return requiresAck;
    }

    public String getGpsData() {
        return gpsData;
    }

    public String getMsgData() {
        return msgData;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    public boolean getSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setSendDateTime(Date sendDateTime) {
        this.sendDateTime = sendDateTime;
    }

    public Date getSendDateTime() {
        return sendDateTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public int getSendCount() {
        return sendCounter;
    }

    @Override
    public String toString() {
        // The fields are joined with no separator between them, as in "Id: <uuid>Type:
        // TRACKINGData: ...".
        return "Id: " + msgId + "Type: " + msgType + "Data: " + msgData;
    }

    /**
     * Returns the full PdaMsg XML. It returns null when a referenced file is missing, or when a
     * file-carrying type has no file markers and is not JOB_DNR_INFO or FUEL_ENTRY.
     */
    public StringBuilder GetMessageSendText() {

        StringBuilder sbReturn = new StringBuilder();

        // The envelope header uses the numeric type id from MessageType and the boolean as
        // formatted by ParseUtils; MsgData and the closing tags are added by the branches below.
        sbReturn.append("<PdaMsg>"
                + "<MsgId>" + this.getMsgId() + "</MsgId>"
                + "<MsgType>" + this.getMsgType().getMessageTypeId() + "</MsgType>"
                + "<RequiresAck>" + ParseUtils.formatBoolean(this.getRequiresAck()) + "</RequiresAck>");

        // For these six types, msgData may embed a file path between $BEGINIMGFILENAME$ and
        // $ENDIMGFILENAME$.
        if (this.getMsgType().equals(MessageType.JOB_DNR_INFO)
                || this.getMsgType().equals(MessageType.LOG_FILE_RESPONSE)
                || this.getMsgType().equals(MessageType.VEHICLE_CHECK_IMAGE)
                || this.getMsgType().equals(MessageType.VEHICLE_INVENTORYCHECK_IMAGE)
                || this.getMsgType().equals(MessageType.SEND_COMPLETED_FORM_IMAGES)
                || this.getMsgType().equals(MessageType.FUEL_ENTRY)) {
            int startImgName = msgData.indexOf("$BEGINIMGFILENAME$");
            int endImgName = msgData.indexOf("$ENDIMGFILENAME$");
            // Only the presence of both markers is checked, not their order.
            if (startImgName > -1 && endImgName > -1) {

                // Backslashes in the embedded path are turned into forward slashes before the File
                // is opened.
                String imageFileName = getMsgData().substring(startImgName + "$BEGINIMGFILENAME$".length(), endImgName).replaceAll("\\\\", "/");
                File f = new File(imageFileName);

                if (!f.exists()) {
                    PdaApp.logToLogFile("File not exists: "+ imageFileName);
                    return null;
                }

                // The file name between the markers is replaced by the file's content;
                // the end marker is two characters shorter than the begin marker.
                if (this.getMsgType().equals(MessageType.LOG_FILE_RESPONSE)) {
                    // A log file response is read from disk in one read call into a buffer sized
                    // from the file length. Other file types go through ImageUtils.
                    int size = (int) f.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();

                        sbReturn.append("<MsgData>")
                                .append(msgData.substring(0, startImgName))
                                .append(ParseUtils.formatByteArray(bytes))
                                .append(msgData.substring(endImgName + "$BEGINIMGFILENAME$".length() - 2))
                                .append("</MsgData></PdaMsg>");
                    } catch (IOException e) {
                        PdaApp.logToLogFile("Error getting zip file data - " + Log.getStackTraceString(e));
                    }
                } else {
                    byte[] b = ImageUtils.getByteArrayForFile(f);

                    sbReturn.append("<MsgData>")
                            .append(msgData.substring(0, startImgName))
                            .append(ParseUtils.formatByteArray(b))
                            .append(msgData.substring(endImgName + "$BEGINIMGFILENAME$".length() - 2))
                            .append("</MsgData></PdaMsg>");
                }
            } else if (this.getMsgType().equals(MessageType.JOB_DNR_INFO) || this.getMsgType().equals(MessageType.FUEL_ENTRY)) {
                sbReturn.append("<MsgData>").append(getMsgData()).append("</MsgData></PdaMsg>");
                return sbReturn;
            } else
                return null;
            return sbReturn;
        } else {
            // For all other types, msgData is placed between the MsgData tags verbatim.
            return sbReturn.append("<MsgData>" + this.getMsgData() + "</MsgData></PdaMsg>");
        }

    }
}
