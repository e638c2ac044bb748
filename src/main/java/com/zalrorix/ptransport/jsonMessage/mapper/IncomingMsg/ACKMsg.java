package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import com.zalrorix.ptransport.enums.MessageAckType;

import java.util.UUID;

public class ACKMsg {
    //Fields to match json field
    public final String FIELD_AckMessageId = "AckMessageId";
    public final String FIELD_AckMessageType = "AckMessageType";

    private UUID AckMessageId;
    private MessageAckType AckMessageType;

    /**
     * Returns the first 8 hex digits of the id. For example, "1b4e28ba-2fa1-..." gives "1b4e28ba".
     * It is an empty string when no id is set.
     */
    public String getFirstSetOfMsgId(){
        String msgId = "";
        if(AckMessageId != null){
            //get first set of message id in GUID form, [XXXXXXXX]-XXXX-XXXX-XXXX-XXXXXXXXXXXX
            //to prevent from full GUID message id being written into log file
            if(AckMessageId.toString().length()>8) {
                msgId = AckMessageId.toString().replace("-", "").substring(0,8);
            }
        }
        return msgId;
    }

    public UUID getAckMessageId() {
        return AckMessageId;
    }

    public void setAckMessageId(String ackMessageId) {
        // UUID.fromString throws on a malformed or null string, and in that case the field keeps
        // its previous value.
        AckMessageId = UUID.fromString(ackMessageId);
    }

    public MessageAckType getAckMessageType() {
        return AckMessageType;
    }

    public void setAckMessageType(int ackMessageType) {
        AckMessageType = MessageAckType.parse(ackMessageType);
    }
}
