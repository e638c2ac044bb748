/*
 * Links a job id to a form template id at a job level, with a completed flag, in an ORMLite table
 * keyed by a random UUID. The FIELD_ constants are bound as columnName on the job, template, level
 * and completed fields, so queries can use them directly. The level is stored as a raw Byte and
 * read back as a FormForceOnJobLevel.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "jobForcedFormTemplate")
public class JobForcedFormTemplateEntity {

    public JobForcedFormTemplateEntity(){

    }

    public static final String FIELD_JobId = "jobId";
    public static final String FIELD_FormTemplateId = "formTemplateId";
    public static final String FIELD_JobLevel = "jobLevel";
    public static final String FIELD_FormCompleted = "formCompleted";

    /**
     * Each call draws a fresh random UUID, so creating the same job and template pair twice gives
     * two separate rows rather than one updated row. formCompleted starts false.
     */
    public JobForcedFormTemplateEntity(int jobId, int formTemplateId, Byte jobLevel){
        id = UUID.randomUUID();
        this.jobId = jobId;
        this.formTemplateId = formTemplateId;
        this.setJobLevel(jobLevel);
        this.setformCompleted(false);
    }

    @DatabaseField(id = true)
    private UUID id;
    public UUID getId() {
        return id;
    }
    public void setId(UUID id) {
        this.id = id;
    }

    @DatabaseField(
            canBeNull = false,
            columnName = FIELD_FormTemplateId
    )
    private int formTemplateId;
    /**
     * The accessors for formTemplateId are named getTemplateId and setTemplateId.
     */
    public int getTemplateId() {
        return formTemplateId;
    }
    public void setTemplateId(int formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    @DatabaseField(
            canBeNull = false,
            columnName = FIELD_JobId
    )
    private int jobId;
    public int getJobId() {
        return jobId;
    }
    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    @DatabaseField(
            canBeNull=false,
            columnName = FIELD_JobLevel
    )
    private Byte jobLevel;
    /**
     * Writes take the raw Byte, but reads convert it through FormForceOnJobLevel.parse; the result
     * is null only when no byte is stored.
     */
    public FormForceOnJobLevel getJobLevel() { return this.jobLevel != null ? FormForceOnJobLevel.parse(this.jobLevel) : null; }
    public void setJobLevel(Byte jobLevel) { this.jobLevel = jobLevel; }

    @DatabaseField(
            canBeNull = false,
            columnName = FIELD_FormCompleted
    )
    private boolean formCompleted;
    public boolean isFormCompleted() {
        return formCompleted;
    }
    public void setformCompleted(boolean formCompleted) {
        this.formCompleted = formCompleted;
    }
}
