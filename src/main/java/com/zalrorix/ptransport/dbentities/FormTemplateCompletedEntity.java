/*
 * Persists one filled-in instance of a form template as an OrmLite row keyed by a random UUID. The
 * row records which template id and version the form was started from, when it was started and
 * sent, and the job, resource job, vehicle, driver and crew it belongs to, along with display
 * flags. Its answers live in separate FormTemplateFieldsCompletedEntity rows that carry this UUID.
 * getFields, getFormTemplate and delete reach the related rows through the manager singletons
 * rather than through ORM foreign fields. The same UUID also names the folder and file prefix used
 * for the form's images.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateManager;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "formTemplateCompletedEntity")
public class FormTemplateCompletedEntity {

    /**
     * Column names shared by the annotations below; FormTemplateCompletedId is the same string the
     * answer table uses for its link column, so both tables name the join key alike.
     */
    private static final String FIELD_FormTemplateCompletedId = "FormTemplateCompletedId";
    public static final String FIELD_FormTemplateCompletedFormId = "FormTemplateCompletedFormId";
    private static final String FIELD_FormTemplateCompletedStartDateTime = "FormTemplateCompletedStartDateTime";
    public static final String FIELD_FormTemplateCompletedVersionNo = "FormTemplateCompletedVersionNo";
    public static final String FIELD_FormTemplateCompletedSentDate = "FormTemplateCompletedSentDate";
    public static final String FIELD_FormTemplateCompletedJobId = "FormTemplateCompletedJobId";
    public static final String FIELD_FormTemplateCompletedExtraEmail = "FormTemplateCompletedExtraEmail";
    public static final String FIELD_FormTemplateCompletedVehicleId = "FormTemplateCompletedVehicleId";
    public static final String FIELD_FormTemplateCompletedResJobId = "FormTemplateCompletedResJobId";
    private static final String FIELD_FormTemplateCompletedDriverId = "FormTemplateCompletedDriverId";
	public static final String FIELD_FormTemplateCompletedCrewId = "FormTemplateCompletedCrewId";
    public static final String FIELD_FormTemplateCompletedShowEmailOption = "FormTemplateCompletedShowEmailOption";
    public static final String FIELD_FormTemplateCompletedForceOnJobLevel = "FormTemplateCompletedForceOnJobLevel";
    private static final String FIELD_FormTemplateCompletedJson = "FormTemplateCompletedJson";

    /**
     * Primary key, generated by the full constructor; it is the link stored in every answer row
     * and the name of the image folder, so changing it after answers or images exist detaches them
     * from this form.
     */
    @DatabaseField(id = true, columnName = FIELD_FormTemplateCompletedId)
    private UUID FormTemplateCompletedId;
    /**
     * Together with the version number, identifies the exact template definition this form was
     * filled from; see getFormTemplate.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedFormId)
    private int FormTemplateCompletedFormId;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedStartDateTime)
    private Date FormTemplateCompletedStartDateTime;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedVersionNo)
    private Integer FormTemplateCompletedVersionNo;
    /**
     * Stays null until setFormTemplateCompletedSentDate is called; the constructor never sets it.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedSentDate)
    private Date FormTemplateCompletedSentDate;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedJobId)
    private Integer FormTemplateCompletedJobId;
	@DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedDriverId)
    private Integer FormTemplateCompletedDriverId;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedCrewId)
    private Integer FormTemplateCompletedCrewId;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedResJobId)
    private Integer FormTemplateCompletedResJobId;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedVehicleId)
    private Integer FormTemplateCompletedVehicleId;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedExtraEmail)
    private String FormTemplateCompletedExtraEmail;
    /**
     * Stored as the raw byte id of FormForceOnJobLevel rather than as the enum, and turned back
     * into the enum only when read.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedForceOnJobLevel)
    private Byte FormTemplateCompletedForceOnJobLevel;
    @DatabaseField(canBeNull = true, columnName = FIELD_FormTemplateCompletedJson)
    private String FormTemplateCompletedJson;
    /**
     * Copied from the template's show-email option when created through
     * FormTemplateEntity.createNewCompletedForm, so a later change to the template does not alter
     * forms already started.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_FormTemplateCompletedShowEmailOption)
    private Boolean FormTemplateCompletedShowEmailOption;

    public Integer getFormTemplateCompletedCrewId() {
        return FormTemplateCompletedCrewId;
    }

    public void setFormTemplateCompletedCrewId(Integer crewId) {
        this.FormTemplateCompletedCrewId = crewId;
    }

    public Integer getFormTemplateCompletedResJobId() {
        return FormTemplateCompletedResJobId;
    }

    public void setFormTemplateCompletedResJobId(Integer jobId) {
        this.FormTemplateCompletedResJobId = jobId;
    }

    public Boolean getFormTemplateCompletedShowEmailOption() {
        return FormTemplateCompletedShowEmailOption;
    }

    public void setFormTemplateCompletedShowEmailOption(Boolean showEmailOption) {
        this.FormTemplateCompletedShowEmailOption = showEmailOption;
    }

    /**
     * Returns null when no level byte is stored; otherwise the byte is converted by
     * FormForceOnJobLevel.parse.
     */
    public FormForceOnJobLevel getFormTemplateCompletedForceOnJobLevel() {
        if (FormTemplateCompletedForceOnJobLevel != null)
            return FormForceOnJobLevel.parse(FormTemplateCompletedForceOnJobLevel);
        else
            return null;
    }

    public void setFormTemplateCompletedForceOnJobLevel(Byte forceOnJobLevelId) {
        this.FormTemplateCompletedForceOnJobLevel = forceOnJobLevelId;
    }

    /**
     * No-argument constructor for OrmLite to build instances when reading rows; it leaves the id
     * and every field unset.
     */
    public FormTemplateCompletedEntity() {
    }

    /**
     * Starts a new completed form with a fresh random UUID, leaving driver, crew, sent date, extra
     * email and JSON null. The force level must be non-null because its id is read directly. The
     * caller persists the entity; this constructor does not save it.
     */
    public FormTemplateCompletedEntity(int formTemplateCompletedFormId,
                                       Date formTemplateCompletedStartDateTime,
                                       Integer formTemplateCompletedVersionNo,
                                       Integer formTemplateCompletedJobId,
                                       Integer formTemplateCompletedResJobId,
                                       Integer formTemplateCompletedVehicleId,
                                       FormForceOnJobLevel formForceOnJobLevel,
                                       boolean showEmailOption) {
        this.FormTemplateCompletedId = UUID.randomUUID();
        this.FormTemplateCompletedFormId = formTemplateCompletedFormId;
        this.FormTemplateCompletedStartDateTime = formTemplateCompletedStartDateTime;
        this.FormTemplateCompletedVersionNo = formTemplateCompletedVersionNo;

        this.FormTemplateCompletedJobId = formTemplateCompletedJobId;
        this.FormTemplateCompletedResJobId = formTemplateCompletedResJobId;

        this.FormTemplateCompletedVehicleId = formTemplateCompletedVehicleId;
        this.FormTemplateCompletedForceOnJobLevel = formForceOnJobLevel.getForceOnJobLevelId();
        this.FormTemplateCompletedShowEmailOption = showEmailOption;
    }

    public UUID getFormTemplateCompletedId() {
        return FormTemplateCompletedId;
    }

    public void setFormTemplateCompletedId(UUID formTemplateCompletedId) {
        this.FormTemplateCompletedId = formTemplateCompletedId;
    }

    public int getFormTemplateCompletedFormId() {
        return FormTemplateCompletedFormId;
    }

    public Integer getFormTemplateCompletedVersionNo() {
        return FormTemplateCompletedVersionNo;
    }

    public Integer getFormTemplateCompletedVehicleId() {
        return FormTemplateCompletedVehicleId;
    }

    public Date getFormTemplateCompletedSentDate() {
        return FormTemplateCompletedSentDate;
    }

    public void setFormTemplateCompletedSentDate(Date formTemplateCompletedSentDate) {
        this.FormTemplateCompletedSentDate = formTemplateCompletedSentDate;
    }

    public Integer getFormTemplateCompletedJobId() {
        return FormTemplateCompletedJobId;
    }

    public String getFormTemplateCompletedExtraEmail() {
        return FormTemplateCompletedExtraEmail;
    }

    public void setFormTemplateCompletedExtraEmail(String extraEmail) {
        this.FormTemplateCompletedExtraEmail = extraEmail;
    }

    /**
     * Asks the fields-completed manager on every call for the answer rows whose link matches this
     * form's id; nothing is cached on the entity.
     */
    public List<FormTemplateFieldsCompletedEntity> getFields() {
        return FormTemplateFieldsCompletedManager.getInstance().getFormTemplatesFieldsCompletedByCompletedId(this.getFormTemplateCompletedId());
    }


    /**
     * Looks up the template by form id and the stored version, so a form keeps pointing at the
     * version it was started with even when newer versions of the same template exist.
     */
    public FormTemplateEntity getFormTemplate() {
        return FormTemplateManager.getInstance().getFormTemplateByIdAndVersion(this.FormTemplateCompletedFormId, this.FormTemplateCompletedVersionNo);
    }

    /**
     * The image folder is a child of PdaApp.STORAGE_FORM_IMAGES_FOLDER named by this form's UUID
     * string; the File is only built here, not created on disk.
     */
    public File getImageStorageFolder() {
        return new File(PdaApp.STORAGE_FORM_IMAGES_FOLDER, getFormTemplateCompletedId().toString());
    }

    /**
     * Same UUID string as the folder name, so this form's image files are both stored under and
     * prefixed by its id.
     */
    public String getImageFileNamePrefix() {
        return String.valueOf(getFormTemplateCompletedId());
    }

    /**
     * Deletion is delegated to the completed-form manager, which receives this entity.
     */
    public void delete() {
        FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(this);
    }
}
