/*
 * Stores completion-checklist items as rows of an ORMLite table keyed by CCItemId, each with a
 * nullable text. Items are built from explicit values, from a parsed
 * ParamsMsg.CompletionCheckListItemMsg, or empty for ORMLite.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "jobCompletionChecklistItemEntity")
public class JobCompletionChecklistItemEntity {
    /**
     * These names equal the field names, which ORMLite uses as the column names because columnName
     * is not set.
     */
    public static final String FIELD_CCItemId = "CCItemId";
    public static final String FIELD_CCItemText = "CCItemText";

    public JobCompletionChecklistItemEntity() {
    }

    public JobCompletionChecklistItemEntity(Integer CCItemId, String CCItemText) {
        this.CCItemId = CCItemId;
        this.CCItemText = CCItemText;
    }

    /**
     * Copies the id and text unchanged from the message; a null id leaves the row without a key
     * until it is set.
     */
    public JobCompletionChecklistItemEntity(ParamsMsg.CompletionCheckListItemMsg completionCheckListItemMsg){
        this.CCItemId = completionCheckListItemMsg.getCCItemId();
        this.CCItemText = completionCheckListItemMsg.getCCItemText();
    }

    @DatabaseField(id = true)
    private Integer CCItemId;

    public Integer getCCItemId() {
        return CCItemId;
    }

    public void setCCItemId(Integer CCItemId) {
        this.CCItemId = CCItemId;
    }

    @DatabaseField(canBeNull = true)
    private String CCItemText;

    public String getCCItemText() {
        return CCItemText;
    }

    public void setCCItemText(String CCItemText) {
        this.CCItemText = CCItemText;
    }
}
