/*
 * Maps acknowledgement kinds to integer ids and back, returning UNKNOWN_MESSAGE_ACK_TYPE for any
 * undeclared id.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum MessageAckType {
    RECEIVED_PTS_RUN(0),
    RECEIVED_REQUESTED_PTS_RUN(1),
    RECEIVED_TEXT_MESSAGE(2),
    RECEIVED_EXTRA_PARAM(6),
    RECEIVED_RESPONDER_JOB_SEND(7),
    RECEIVED_RESPONDER_JOB_CANCEL(8),
    UNKNOWN_MESSAGE_ACK_TYPE(-1);

    private final int messageAckTypeId;

    MessageAckType(int messageAckTypeId) {
        this.messageAckTypeId = messageAckTypeId;
    }

    public int getMessageAckTypeId() {
        return this.messageAckTypeId;
    }

    /**
     * UNKNOWN_MESSAGE_ACK_TYPE is itself stored under -1, so a direct lookup of -1 also finds it.
     */
    private static final Map<Integer, MessageAckType> intToTypeMap = new HashMap<Integer, MessageAckType>();

    static {
        for (MessageAckType type : MessageAckType.values()) {
            intToTypeMap.put(type.getMessageAckTypeId(), type);
        }
    }

    /**
     * Ids 3–5 are not declared: parse(4) and parse(-1) both return UNKNOWN_MESSAGE_ACK_TYPE, and
     * parse never returns null, so callers compare against that constant.
     */
    public static MessageAckType parse(int i) {
        MessageAckType type = intToTypeMap.get(i);
        return type == null ? MessageAckType.UNKNOWN_MESSAGE_ACK_TYPE : type;
    }
}
