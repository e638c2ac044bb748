/*
 * Maps message kinds to integer ids and back, returning UNKNOWN_MESSAGE_TYPE for any id not
 * listed.
 */
package com.zalrorix.ptransport.enums;

import java.util.HashMap;
import java.util.Map;

public enum MessageType {
    /**
     * Declared first, but it is matched only through its -1 id or as the parse fallback; its
     * position does not affect lookups.
     */
    UNKNOWN_MESSAGE_TYPE(-1),
    
    VALIDATE(0),
    PARAMS(1),
    LOGIN(2),
    LOGOUT(3),
    SENDMESSAGE(4),
    DOMESSAGEREAD(5),
    DAILYVEHICLECHECK(6),
    PDA_TO_RMS_ACCEPT_PTS_RUN(7),
    ONROUTE(8),
    ATPICKUP(9),
    CLEARPICKUP(10),
    ATDROPOFF(11),
    CLEARDROPOFF(12),
    COMPLETE(13),
    FUEL_ENTRY(19),
    VEHICLE_CHECK(23),
    VEHICLE_CHECK_IMAGE(24),
    VEHICLE_INVENTORY_CHECK(28),
    PARAMETER_CHANGE(50),
    RMS_TO_PDA_SEND_PTS_RUN(51),
    REQUEST_RECEIVE_ALL_CURRENT_RUNS(52),
    REQUEST_RECEIVE_ALL_CURRENT_RUNS_RESULT(53),
    JOB_DNR_INFO(54),
    SEND_COMPLETED_FORMS(56),
    SEND_EXTRA_PARAMS(58),
    SEND_COMPLETED_FORM_IMAGES(59),
    RMS_TO_PDA_ACK(99),
    HEARTBEAT(100),
    TRACKING(101),
    SOFTWARE_UPDATE(103),
    LOG_FILE_REQUEST(104),
    LOG_FILE_RESPONSE(105),
    PARAMETER_REQUEST(106),
    VEHICLE_INVENTORYCHECK_IMAGE(112),
    SEND_JOB_DELAY(130),
    SEND_JOB_EVENT(131),
    SEND_JOB_NOTES(132),
    PDA_TO_RMS_SEND_PANIC_ALERT(133),
    SEND_PICKUP_DROPOFF_HANDOVER(134),
    SEND_JOB_INFO_UPDATE(135),
    PDA_TO_RMS_CANCEL_PTS_JOB(136),
    PDA_TO_RMS_CREATE_NEW_PTS_JOB(137),
    CHANGE_VEHICLE_DRIVER(138),
    SEND_VEHICLE_SHIFT_UPDATE(139),
    SEND_VEHICLE_SHIFT_BREAK(140),
    RMS_TO_PDA_SEND_RESPONDER_JOB(141),
    RMS_TO_PDA_SEND_RESPONDER_JOB_CANCELLATION(142),
    PDA_TO_RMS_ACCEPT_RESPONDER_JOB(143),
    PDA_TO_RMS_ON_ROUTE_RESPONDER_JOB(144),
    PDA_TO_RMS_WITH_PATIENT_RESPONDER_JOB(145),
    PDA_TO_RMS_COMPLETE_RESPONDER_JOB(146),
    PDA_TO_RMS_CREATE_NEW_RESPONDER_JOB(147),
    PDA_TO_RMS_ACCEPT_RESPONDER_JOB_CANCELLATION(148),
    PDA_TO_RMS_NEW_PATIENT_TREATMENT(149),
    PDA_TO_RMS_DRUG_SPILLAGE(150),
    PDA_TO_RMS_RETURN_DRUG_BOX(151),
    PDA_TO_RMS_TAKE_OUT_DRUG_BOX_REQUEST(152),
    RMS_TO_PDA_DRUG_BOX_DRUGS_RESPONSE(153),
    PDA_TO_RMS_NOTIFY_DELAY_STATUS(154),
    PDA_TO_RMS_DRUG_RECORD_CHECK(155);

    /**
     * The id each constant carries; getMessageTypeId returns it and parse uses it as the lookup
     * key.
     */
    private final int messageTypeId;

    MessageType(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public int getMessageTypeId() {
        return this.messageTypeId;
    }

    /**
     * Ids must stay unique across all constants: a repeated id would make the later constant
     * overwrite the earlier one here, and parse could never return the earlier one.
     */
    private static final Map<Integer, MessageType> intToTypeMap = new HashMap<Integer, MessageType>();

    static {
        // Runs once at class initialisation, after every constant is constructed, and registers
        // UNKNOWN_MESSAGE_TYPE under -1 along with the rest.
        for (MessageType type : MessageType.values()) {
            intToTypeMap.put(type.getMessageTypeId(), type);
        }
    }

    /**
     * Ids are sparse, for example 14–18 and 20–22 are not declared, so parse(14) returns
     * UNKNOWN_MESSAGE_TYPE, as does parse(-1); the method never returns null.
     */
    public static MessageType parse(int i) {
        MessageType type = intToTypeMap.get(i);
        return type == null ? MessageType.UNKNOWN_MESSAGE_TYPE : type;
    }
}
