/*
 * Stores and queries form templates, where one template id can have several rows that differ by
 * version number. The class is a lazily created singleton that works through the database helper
 * inherited from DatabaseHelperAccess, so setDatabaseHelper must be called first; otherwise each
 * query and write method throws a RuntimeException. Lookups by primary key and writes go through
 * FormTemplateDAO, while lookups by version build ORMLite queries on the template DAO taken from
 * the helper. The cleanup routine combines these lookups with the completed-forms and
 * template-fields managers to remove unused versions, deleting their fields before the template
 * row.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.FormTemplateDAO;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormTemplateManager extends DatabaseHelperAccess {

    /**
     * Shared instance, created on the first getInstance call; the helper it uses is set separately
     * through setDatabaseHelper.
     */
    private static FormTemplateManager instance;

    /**
     * Synchronized so two threads calling at the same time cannot each create an instance.
     */
    public static synchronized FormTemplateManager getInstance() {
        if(instance == null){
            instance = new FormTemplateManager();
        }
        return instance;
    }
    private FormTemplateManager(){

    }

    /**
     * Only delegates to the base class, which stores the dbHelper field that every method below
     * checks.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }



    /**
     * Reads one row by its UUID primary key by putting the id on an empty entity and letting the
     * DAO read it back; what comes back for an unknown id depends on FormTemplateDAO.read.
     */
    public FormTemplateEntity getFormTemplateById(UUID id){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getFormTemplateById");
        }
        FormTemplateDAO formTemplateDAO = new FormTemplateDAO();
        FormTemplateEntity entity = new FormTemplateEntity();
        entity.setId(id);
        entity = formTemplateDAO.read(entity, dbHelper);
        return entity;
    }
    /**
     * Returns every stored row, so a template stored in three versions appears three times.
     */
    public List<FormTemplateEntity> getAllFormTemplatesAllVersions(){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllFormTemplatesAllVersions");
        }
        FormTemplateDAO formTemplateDAO = new FormTemplateDAO();
        List<FormTemplateEntity> formTemplates = formTemplateDAO.readAll(dbHelper);
        return formTemplates;
    }
    /**
     * Sorts the rows of one template id by version number in descending order and takes the first,
     * so versions 1, 2 and 5 give the row with 5. Returns null when the id has no rows or the
     * query fails; the failure is only written to the log file.
     */
    public FormTemplateEntity GetTemplateLatestVersion(int formTemplateId){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in GetLatestVerionForTemplateId");
        }
        try {
            FormTemplateEntity formTemplateEntity;
            Dao<FormTemplateEntity, UUID> formTemplateEntityDao = dbHelper.getFormTemplateDao();
            QueryBuilder<FormTemplateEntity, UUID> queryBuilder = formTemplateEntityDao.queryBuilder();

            Where<FormTemplateEntity, UUID> where = queryBuilder.where();
            where.eq("formTemplateId", formTemplateId);
            // The false argument means descending order, so the highest version comes first.
            queryBuilder.orderBy("formTemplateVersionNo", false);

            PreparedQuery<FormTemplateEntity> preparedQuery = queryBuilder.prepare();
            List<FormTemplateEntity> formTemplateEntities = formTemplateEntityDao.query(preparedQuery);
            if(formTemplateEntities.size() > 0){
                formTemplateEntity = formTemplateEntities.get(0);
                return  formTemplateEntity;
            }
        } catch (SQLException e) {
            PdaApp.logToLogFile("Exception getAllFormTemplatesOnlyLatestVersions()- " + e.getMessage());
        }
        return null;
    }
    /**
     * Builds the list of templates to offer: rows are filtered by the job-type flags, grouped by
     * template id to get each id's highest version, and each of those versions is then loaded as a
     * full entity. Both flags must match exactly, so passing false for one excludes templates
     * where that flag is true. On a SQL error the list gathered so far is returned and the error
     * is logged.
     */
    public List<FormTemplateEntity> getAllFormTemplatesOnlyLatestVersions(boolean showPtForms, boolean showResComForms, boolean showOnlyActive){

        List<FormTemplateEntity> formTemplates= new ArrayList<FormTemplateEntity>();
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllFormTemplatesOnlyLatestVersions");
        }
        try {
            Dao<FormTemplateEntity, UUID> formTemplateEntityDao = dbHelper.getFormTemplateDao();
            QueryBuilder<FormTemplateEntity, UUID> queryBuilder = formTemplateEntityDao.queryBuilder();
            Where<FormTemplateEntity, UUID> where = queryBuilder.where();

            where.eq("formTemplateIsPTJobRelated", showPtForms);
            where.and();
            where.eq("formTemplateIsResJobRelated", showResComForms);

            // A false value drops this condition instead of asking for inactive rows, so active
            // and inactive templates both appear.
            if(showOnlyActive){
                where.and();
                where.eq("formTemplateIsActive", showOnlyActive);
            }

            // Each raw result row holds the id and its highest version as strings, for example
            // {"12", "3"}, which are parsed with Integer.valueOf below.
            String columns[] = {"formTemplateId", "MAX(formTemplateVersionNo)"};

            GenericRawResults<String[]> rawResults =
                    queryBuilder.groupBy("formTemplateId")
                            .selectRaw(columns)
                            .orderBy("formTemplateName", true)
                            .queryRaw();

            // Each group costs two more queries, one for the latest version and one for a -1
            // version of the same id. If -1 is the only version, MAX returns -1, both lookups find
            // the same row, and the template is left out.
            for (String[] result : rawResults.getResults()) {
                FormTemplateEntity latestVersionForm = getFormTemplateByIdAndVersion(Integer.valueOf(result[0]), Integer.valueOf(result[1]));
                // Skip templates that also have a version numbered -1
                FormTemplateEntity openForm = getFormTemplateByIdAndVersion(Integer.valueOf(result[0]), -1);

                if (latestVersionForm != null && openForm == null) {
                    formTemplates.add(latestVersionForm);
                }
            }
        } catch (SQLException e) {
            PdaApp.logToLogFile("Exception getAllFormTemplatesOnlyLatestVersions()- " + e.getMessage());
        }
        return formTemplates;

    }

    /**
     * Finds the row with this exact id and version and then reloads it by UUID through
     * getFormTemplateById, so the caller gets the entity as FormTemplateDAO reads it. If several
     * rows match, the first one returned is used. Returns null when nothing matches or the query
     * throws, and the exception is only printed.
     */
    public FormTemplateEntity getFormTemplateByIdAndVersion(int formTemplateId, int formTemplateVersionNo)
    {
        List<FormTemplateEntity> formTemplateEntities = new ArrayList<>();
        FormTemplateEntity formTemplateEntity;
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getFormTemplateByIdAndVersion");
        }
        try {
            Dao<FormTemplateEntity, UUID> formTemplateDao = dbHelper.getFormTemplateDao();
            QueryBuilder<FormTemplateEntity, UUID> queryBuilder = formTemplateDao.queryBuilder();
            Where<FormTemplateEntity, UUID> where = queryBuilder.where();
            where.eq("formTemplateId", formTemplateId);
            where.and();
            where.eq("formTemplateVersionNo", formTemplateVersionNo);

            PreparedQuery<FormTemplateEntity> preparedQuery = queryBuilder.prepare();
            formTemplateEntities = formTemplateDao.query(preparedQuery);
            if (formTemplateEntities.size() > 0) {
                formTemplateEntity = formTemplateEntities.get(0);
                // getInstance returns this same object, so this reads the row again by its primary
                // key.
                formTemplateEntity = FormTemplateManager.getInstance().getFormTemplateById(formTemplateEntity.getId());
                return formTemplateEntity;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when no row for the id has a version equal to or above the given one. For
     * example, with versions 1 and 3 stored, version 4 can be added but 3 or 2 cannot. A query
     * failure counts as not addable.
     */
    public boolean canFormTemplateBeAdded (int formTemplateId, int formTemplateVersionNo){
        List<FormTemplateEntity> formTemplateEntities = new ArrayList<>();
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in canFormTemplateBeAdded");
        }
        try {
            Dao<FormTemplateEntity, UUID> formTemplateDao = dbHelper.getFormTemplateDao();
            QueryBuilder<FormTemplateEntity, UUID> queryBuilder = formTemplateDao.queryBuilder();
            Where<FormTemplateEntity, UUID> where = queryBuilder.where();
            where.eq("formTemplateId", formTemplateId);
            where.and();
            where.ge("formTemplateVersionNo", formTemplateVersionNo);

            PreparedQuery<FormTemplateEntity> preparedQuery = queryBuilder.prepare();
            formTemplateEntities = formTemplateDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        if(formTemplateEntities.size() > 0){
            return false;
        }
        return true;
    }

    /**
     * Removes each template version that FormTemplateCompletedManager reports as not in use. The
     * candidates are collected first, then each one's field rows are deleted one by one, and the
     * template row is deleted last.
     */
    public void DeleteAllUnusedFormTemplates(){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteAllUnusedFormTemplates");
        }
        PdaApp.logToLogFile("Delete any unused form templates.");
        FormTemplateManager formTemplateManager = FormTemplateManager.getInstance();
        FormTemplateFieldsManager formTemplateFieldsManager = FormTemplateFieldsManager.getInstance();
        List<FormTemplateEntity> formTemplateToDelete = new ArrayList<FormTemplateEntity>();

        List<FormTemplateEntity> formTemplateEntities = formTemplateManager.getAllFormTemplatesAllVersions();
        for(FormTemplateEntity formTemplateEntity: formTemplateEntities){
            // The in-use check takes both template id and version, so an older version still used
            // by completed forms stays while an unused newer one of the same id is deleted.
            if(!FormTemplateCompletedManager.getInstance().doesFormTemplateInUse(formTemplateEntity.getTemplateId(), formTemplateEntity.getFormTemplateVersionNo())){
                formTemplateToDelete.add(formTemplateEntity);
            }
        }
        if(formTemplateToDelete.size() > 0){
            for(FormTemplateEntity formTemplateEntity: formTemplateToDelete){
                // Fields are looked up by template id and version, and each one is read again by
                // its own id before it is deleted.
                List<FormTemplateFieldsEntity> formTemplateFields = formTemplateFieldsManager.getFormTemplateFieldsByTemplateId(formTemplateEntity.getTemplateId(), formTemplateEntity.getFormTemplateVersionNo());
                for(FormTemplateFieldsEntity formTemplateFieldsEntity: formTemplateFields){
                    formTemplateFieldsManager.DeleteFormTemplateField(formTemplateFieldsManager.getFormTemplateFieldsById(formTemplateFieldsEntity.getId()));
                }
                // The template is read again by its UUID and passed to DeleteFormTemplate only
                // after its fields are gone.
                formTemplateManager.DeleteFormTemplate(formTemplateManager.getFormTemplateById(formTemplateEntity.getId()));
            }
        }
    }

    public void DeleteFormTemplate(FormTemplateEntity formTemplateEntity){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteFormTemplate");
        }
        FormTemplateDAO formTemplateDAO = new FormTemplateDAO();
        formTemplateDAO.delete(formTemplateEntity, dbHelper);
    }


    /**
     * FormTemplateDAO.write serves both for a new template and for changes to an existing one.
     */
    public void CreateOrUpdateFormTemplate(FormTemplateEntity formTemplateEntity){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in CreateOrUpdate");
        }
        FormTemplateDAO formTemplateDAO = new FormTemplateDAO();
        formTemplateDAO.write(formTemplateEntity, dbHelper);
    }

}
