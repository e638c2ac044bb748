/*
 * Maps one handover-terms row to an ORMLite table keyed by PHTId, with nullable details text and
 * order index. Rows are either created empty for ORMLite to fill by reflection or copied field by
 * field from a parsed ParamsMsg.HandoverTermsMsg.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "HandoverTermsEntity")
public class HandoverTermsEntity {
    public static final String FIELD_ID = "PHTiD";
    public static final String FIELD_DETAILS = "PHTDetails";
    public static final String FIELD_ORDER_INDEX = "PHTOrderIndex";

    public HandoverTermsEntity() {
    }

    /**
     * Copies id, details and order index straight from the parsed message, with no conversion or
     * null checks.
     */
    public HandoverTermsEntity(ParamsMsg.HandoverTermsMsg handoverTermsMsg){
        this.PHTId = handoverTermsMsg.getPHTId();
        this.PHTDetails = handoverTermsMsg.getPHTDetails();
        this.PHTOrderIndex = handoverTermsMsg.getPHTOrderIndex();

    }

    /**
     * Returns the details text alone, so anything that renders these rows through toString shows
     * just that text; null details give null.
     */
    public String toString() {
        return PHTDetails;
    }

    @DatabaseField(id = true)
    private Integer PHTId;

    public Integer getPHTId() {
        return PHTId;
    }

    public void setPHTId(Integer PHTID) {
        this.PHTId = PHTID;
    }
    @DatabaseField(canBeNull = true)
    private String PHTDetails;

    public String getPHTDetails() {
        return PHTDetails;
    }

    public void setPHTDetails(String PHTDetails) {
        this.PHTDetails = PHTDetails;
    }

    @DatabaseField(canBeNull = true)
    private Integer PHTOrderIndex;

    public Integer getPHTOrderIndex() {
        return PHTOrderIndex;
    }

    public void setPHTOrderIndex(Integer PHTOrderIndex) {
        this.PHTOrderIndex = PHTOrderIndex;
    }
}
