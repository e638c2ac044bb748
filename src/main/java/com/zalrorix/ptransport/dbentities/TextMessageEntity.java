/*
 * Holds one row of the textMessages table, built either for an incoming message from a
 * TextMessageMsg or for an outgoing one by the static CreateOutoingMessage methods, which hand the
 * entity to MessageManager. The incoming flag tells the two kinds apart. The received time is set
 * when an incoming message is constructed, and the read time by markAsRead. The string constants
 * are column names for queries; FIELD_TXT_MSG_SEND_ID matches the field name, which ORMLite uses
 * as the column name when none is given.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.TextMessageMsg;
import com.zalrorix.ptransport.messages.MessageManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

@DatabaseTable(tableName = "textMessages")
public class TextMessageEntity {
    public static final String FIELD_VEHICLE_ID = "textMsgVehicleId";
    public static final String FIELD_IS_INCOMING = "textMsgIsIncoming";
    public static final String FIELD_RECEIVED_DATE_TIME = "textMsgReceivedTime";
    public static final String FIELD_READ_DATE_TIME = "textMsgReadDateTime";
    public static final String FIELD_DISABLE_REPLY_TO = "textMsgDisableReplyTo";
    public static final String FIELD_TXT_MSG_SEND_ID = "textMsgSendId";

    /**
     * Assigned by the database on insert, so it stays 0 on a new entity until the entity is
     * created through ORMLite.
     */
    @DatabaseField(generatedId = true)
    private int textMsgId;

    /**
     * Being a primitive int, it holds 0 whenever no send id was set.
     */
    @DatabaseField(canBeNull = true)
    private int textMsgSendId;

    @DatabaseField(canBeNull = false, columnName = FIELD_VEHICLE_ID)
    private int textMsgVehicleId;

    @DatabaseField(canBeNull = true)
    private int textMsgJobId;

    @DatabaseField(canBeNull = false)
    private String textMsgText;

    @DatabaseField(canBeNull = true, columnName = FIELD_RECEIVED_DATE_TIME)
    private Date textMsgReceivedTime;

    @DatabaseField(canBeNull = true, columnName = FIELD_READ_DATE_TIME)
    private Date textMsgReadDateTime;

    @DatabaseField(canBeNull = false, columnName = FIELD_IS_INCOMING)
    private boolean textMsgIsIncoming;

    @DatabaseField(canBeNull = true)
    private String textMsgFromUsername;

    @DatabaseField(canBeNull = true, columnName = FIELD_DISABLE_REPLY_TO)
    private boolean textMsgDisableReplyTo;

    public TextMessageEntity() {
        //needed by ormlite to use reflection
    }

    /**
     * Sets only the id, leaving every other field at its default and the text null.
     */
    public TextMessageEntity(int messageId) {
        this.textMsgId = messageId;
    }

    /**
     * Marks the message incoming and stamps the received time with the current clock; the vehicle
     * id is not set here and stays 0 unless setTextMsgVehicleId is called.
     */
    public TextMessageEntity(TextMessageMsg msg) {
        this.textMsgSendId = msg.getMsgSendId();
        this.textMsgText = msg.getMsgText();
        long millis = System.currentTimeMillis();
        this.textMsgReceivedTime = new Date(millis);
        this.textMsgFromUsername = msg.getMsgSendUser();
        // The job id comes back boxed and unboxing a null would throw, so a message without a job
        // leaves textMsgJobId at 0.
        if (msg.getMsgJobId() != null) {
            this.textMsgJobId = msg.getMsgJobId();
        }
        this.textMsgIsIncoming = true;
        this.textMsgDisableReplyTo  = msg.getDisableReplyTo();
    }

    /**
     * Outgoing messages have no received time. A SQLException from sending is rethrown unchecked,
     * so the caller is told of a failure.
     */
    public static void CreateOutoingMessage(int vehicleId, int jobId, String message) {
        TextMessageEntity msgEntity = new TextMessageEntity();
        msgEntity.textMsgVehicleId = vehicleId;
        msgEntity.textMsgIsIncoming = false;
        msgEntity.textMsgText = message;
        msgEntity.textMsgJobId = jobId;

        try {
            MessageManager.getInstance().sendTextMessage(msgEntity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the overload above, except that the job id is left at 0.
     */
    public static void CreateOutoingMessage(int vehicleId, String message) {
        TextMessageEntity msgEntity = new TextMessageEntity();
        msgEntity.textMsgVehicleId = vehicleId;
        msgEntity.textMsgIsIncoming = false;
        msgEntity.textMsgText = message;

        try {
            MessageManager.getInstance().sendTextMessage(msgEntity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public int getTextMsgId() {
        return this.textMsgId;
    }

    public int getTextMsgSendId(){
        return this.textMsgSendId;
    }

    public int getTextMsgVehicleId() {
        return this.textMsgVehicleId;
    }

    public int getTextMsgJobId() {
        return textMsgJobId;
    }

    public void setTextMsgJobId(int textMsgJobId) {
        this.textMsgJobId = textMsgJobId;
    }

    public void setTextMsgVehicleId(int textMsgVehicleId) {
        this.textMsgVehicleId = textMsgVehicleId;
    }

    public String getTextMsgText() {
        return this.textMsgText;
    }

    public Date getTextMsgReceivedDateTime() {
        return this.textMsgReceivedTime;
    }

    public Date getTextMsgReadDateTime() {
        return textMsgReadDateTime;
    }

    public String getTextMsgFromUsername() {
        return this.textMsgFromUsername;
    }

    public boolean getTextMsgIsIncoming() {
        return this.textMsgIsIncoming;
    }

    /**
     * Changes only the in-memory read time; the stored row keeps its old value until the entity is
     * saved again.
     */
    public void markAsRead() {
        this.textMsgReadDateTime = new Date();
    }

    public boolean isTextMsgDisableReplyTo() {
        return textMsgDisableReplyTo;
    }

}
