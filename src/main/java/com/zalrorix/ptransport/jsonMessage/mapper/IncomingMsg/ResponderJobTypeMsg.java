/*
 * Carries a job type's id, code and description as plain properties of an incoming message.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class ResponderJobTypeMsg {
    /**
     * Integer rather than int, so an absent id is null and cannot be mistaken for id 0.
     */
    private Integer TypeId;
    private String TypeCode;
    private String TypeDescription;

    public Integer getTypeId() {
        return TypeId;
    }

    public void setTypeId(Integer typeId) {
        TypeId = typeId;
    }

    public String getTypeCode() {
        return TypeCode;
    }

    public void setTypeCode(String typeCode) {
        TypeCode = typeCode;
    }

    public String getTypeDescription() {
        return TypeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        TypeDescription = typeDescription;
    }
}
