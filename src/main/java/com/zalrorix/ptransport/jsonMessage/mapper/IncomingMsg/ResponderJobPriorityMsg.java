/*
 * Carries one priority entry, made of an id, a code, a description and a target minute count, as
 * nullable properties with plain getters and setters. Each setter stores its argument unchanged,
 * with no range or format check.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class ResponderJobPriorityMsg {

    //region Private Attributes
    private Integer PriorityId;
    private String PriorityCode;
    private String PriorityDescription;
    /**
     * Integer rather than int, so a target that was never set reads back as null, and unboxing it
     * into an int would throw NullPointerException.
     */
    private Integer PriorityTargetMinutes;
    //endregion

    //region Getters && Setters

    public Integer getPriorityId() {
        return PriorityId;
    }

    public void setPriorityId(Integer priorityId) {
        Integer value = priorityId;
        PriorityId = value;
    }

    public String getPriorityCode() {
        return PriorityCode;
    }

    public void setPriorityCode(String priorityCode) {
        String value = priorityCode;
        PriorityCode = value;
    }

    public String getPriorityDescription() {
        return PriorityDescription;
    }

    public void setPriorityDescription(String priorityDescription) {
        String value = priorityDescription;
        PriorityDescription = value;
    }

    public Integer getPriorityTargetMinutes() {
        return PriorityTargetMinutes;
    }

    public void setPriorityTargetMinutes(Integer priorityTargetMinutes) {
        Integer value = priorityTargetMinutes;
        PriorityTargetMinutes = value;
    }

    //endregion
}
