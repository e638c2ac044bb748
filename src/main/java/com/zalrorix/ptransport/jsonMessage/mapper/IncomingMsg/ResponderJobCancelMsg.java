/*
 * Carries the cancellation of a responder job: the job id, the cancellation id and the time it was
 * sent. The F_ constants give the JSON key for each field.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.Date;

public class ResponderJobCancelMsg {
    public final String F_JId = "JId";
    public final String F_JCancelId = "JCancelId";
    public final String F_JCSendDt = "JCSendDt";

    /**
     * JId and JCancelId are public, while JCSendDt is private and reachable only through its
     * accessors.
     */
    public Integer JId;
    public Integer JCancelId;
    /**
     * setJCSendDt stores the Date reference it is given, and java.util.Date is mutable.
     */
    private Date JCSendDt;

    public Integer getJId() {
        return JId;
    }

    public void setJId(Integer jId) {
        JId = jId;
    }

    public Integer getJCancelId() {
        return JCancelId;
    }

    public void setJCancelId(Integer JCancelId) {
        this.JCancelId = JCancelId;
    }

    public Date getJCSendDt() {
        return JCSendDt;
    }

    public void setJCSendDt(Date JCSendDt) {
        this.JCSendDt = JCSendDt;
    }
}
