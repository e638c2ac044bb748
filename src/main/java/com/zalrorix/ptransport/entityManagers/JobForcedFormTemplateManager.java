/*
 * Manages, for each job, the form templates that must be filled in at a given job stage, and
 * tracks whether each one is completed. Rows are found by job id, and optionally by template id
 * and stage level, through ORMLite queries on the helper's forced-form DAO. Outstanding forms are
 * resolved to the latest template version through FormTemplateManager. Completion marks a row
 * done, and it works out the stage from the job's status through JobsManager when the caller
 * passes Never. setDatabaseHelper must be called on the single instance before the data methods
 * run.
 */
package com.zalrorix.ptransport.entityManagers;

import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.JobForcedFormTemplateDAO;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.JobForcedFormTemplateEntity;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JobForcedFormTemplateManager extends DatabaseHelperAccess {

    private static JobForcedFormTemplateManager instance;

    public static synchronized JobForcedFormTemplateManager getInstance(){
        if(instance == null){
            instance = new JobForcedFormTemplateManager();
        }
        return instance;
    }

    private JobForcedFormTemplateManager(){}

    @Override
    public void setDatabaseHelper(DatabaseHelper db){
        super.setDatabaseHelper(db);
    }

    public List<JobForcedFormTemplateEntity> getAllJobForcedFormTemplates(){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllJobForcedFormTemplates");
        }
        JobForcedFormTemplateDAO jobFormDAO = new JobForcedFormTemplateDAO();
        return jobFormDAO.readAll(this.dbHelper);
    }

    public JobForcedFormTemplateEntity getJobForcedFormTemplateById(UUID Id){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getJobForcedFormTemplateById");
        }
        JobForcedFormTemplateDAO jobFormDAO = new JobForcedFormTemplateDAO();
        // Builds a key-only entity carrying just the UUID, which the DAO uses to read the matching
        // row.
        JobForcedFormTemplateEntity jobForm = new JobForcedFormTemplateEntity();
        jobForm.setId(Id);
        return jobFormDAO.read(jobForm, this.dbHelper);
    }

    public void DeleteForcedFormTemplate(JobForcedFormTemplateEntity entity){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteForcedFormTemplate");
        }

        JobForcedFormTemplateDAO jobFormDAO = new JobForcedFormTemplateDAO();
        jobFormDAO.delete(entity, this.dbHelper);
    }
    public void DeleteAllJobForcedFormTemplate(){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteAllJobForcedFormTemplate");
        }

        JobForcedFormTemplateDAO jobFormDAO = new JobForcedFormTemplateDAO();
        jobFormDAO.deleteAll(this.dbHelper);
    }

    /**
     * Inserts or updates by the entity's UUID key through ORMLite's createOrUpdate. An
     * SQLException is only logged, so callers are not told that the write failed.
     */
    public void CreateOrUpdate(JobForcedFormTemplateEntity entity){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
        }
        try {
            this.dbHelper.getJobForcedFormTemplateDao().createOrUpdate(entity);
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "JobForcedFormTemplateEntity.CreateOrUpdate(): " + e.toString());
        }
    }

    /**
     * @param jobId
     * @return If found then at least on entry will exist in the collection.  Otherwise null will be returned
     */
    public List<JobForcedFormTemplateEntity> getAllForcedFormTemplateForJobId(Integer jobId){

        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllForcedFormTemplateForJobId");
        }

        try {
            Dao<JobForcedFormTemplateEntity, UUID> dao = dbHelper.getJobForcedFormTemplateDao();
            QueryBuilder<JobForcedFormTemplateEntity, UUID> builder = dao.queryBuilder();
            Where<JobForcedFormTemplateEntity, UUID> where = builder.where();
            where.eq("jobId", jobId);

            List<JobForcedFormTemplateEntity> forcedForms = dao.query(builder.prepare());

            // An empty result falls through to null below, so callers need to check only for null
            // and never for an empty list.
            if(forcedForms != null && forcedForms.size() > 0)
                return forcedForms;

        } catch (SQLException e) {
            // A query failure is logged and returns the same null as finding no rows.
            Log.e("Apex.PTransport", "JobForcedFormTemplateEntity.getAllForcedFormTemplateForJobId(): " + e.toString());
        }

        return null;
    }

    /**
     * Keeps only the rows for the requested level that are not yet completed, and replaces each
     * one with the latest version of its template. A template that is missing, or whose version
     * number is 0 or below, is left out. The helper check happens inside
     * getAllForcedFormTemplateForJobId, and a null from it gives an empty list.
     */
    public List<FormTemplateEntity> getOutstandingForcedFormTemplateIdForJobIdAndLevel(Integer jobId, FormForceOnJobLevel jobLevel){
        List<FormTemplateEntity> outstandingFormTemplateIds = new ArrayList<FormTemplateEntity>();
        List<JobForcedFormTemplateEntity> jobForcedFormTemplates = getAllForcedFormTemplateForJobId(jobId);

        if(jobForcedFormTemplates != null){
            for(JobForcedFormTemplateEntity jfft : jobForcedFormTemplates){
                if(jfft.getJobLevel() == jobLevel && jfft.isFormCompleted() == false) {
                    FormTemplateEntity template = FormTemplateManager.getInstance().GetTemplateLatestVersion(jfft.getTemplateId());
                    if(template != null && template.getFormTemplateVersionNo() > 0){
                        outstandingFormTemplateIds.add(template);
                    }
                }
            }
        }


        return outstandingFormTemplateIds;
    }

    public JobForcedFormTemplateEntity getForcedFormTemplate(Integer jobId, Integer templateId, FormForceOnJobLevel jobLevel){
        // Any null argument returns null before the helper check runs, so this path does not
        // require a database helper.
        if(jobId == null || templateId == null || jobLevel == null)
            return null;

        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getForcedFormTemplate");
        }

        try {
            Dao<JobForcedFormTemplateEntity, UUID> dao = dbHelper.getJobForcedFormTemplateDao();
            QueryBuilder<JobForcedFormTemplateEntity, UUID> builder = dao.queryBuilder();
            Where<JobForcedFormTemplateEntity, UUID> where = builder.where();
            where.eq("jobId", jobId)
                    .and()
                    .eq("formTemplateId", templateId)
                    .and()
                    .eq("jobLevel", jobLevel.getForceOnJobLevelId());

            List<JobForcedFormTemplateEntity> forcedForms = dao.query(builder.prepare());

            // When several rows match, only the first one the query returns is used.
            if(forcedForms != null && forcedForms.size() > 0)
                return forcedForms.get(0);

        } catch (SQLException e) {
            Log.e("Apex.PTransport", "JobForcedFormTemplateEntity.getForcedFormTemplate(): " + e.toString());
        }

        return null;
    }

    public void DeleteAllForJobId(Integer jobId){

        if(jobId == null)
            return;

        // Rows are loaded and then removed one at a time through DeleteForcedFormTemplate. A null
        // job id, or a job with no rows, leaves the table untouched.
        List<JobForcedFormTemplateEntity> forcedForms = JobForcedFormTemplateManager.getInstance().getAllForcedFormTemplateForJobId(jobId);

        if(forcedForms != null && forcedForms.size() > 0){
            for(JobForcedFormTemplateEntity forcedForm : forcedForms){
                DeleteForcedFormTemplate(forcedForm);
            }
        }
    }

    public void SetForcedFormToComplete(Integer jobId, Integer templateId, FormForceOnJobLevel jobLevel){
        if(jobId == null || templateId == null || jobLevel == null)
            return;

        // Never here means the caller does not know the stage, so it is worked out from the job's
        // status. For example, a job AT_DROPOFF maps to Before_Dropoff and a job at CLEAR_DROPOFF
        // maps to Before_Complete.
        if(jobLevel.equals(FormForceOnJobLevel.Never)){
            JobEntity job = JobsManager.getInstance().getJobById(jobId);
            if(job != null){
                switch (job.getJobStatus()){
                    case ALLOCATED:
                    case ON_ROUTE:
                    case AT_PICKUP:
                        jobLevel = FormForceOnJobLevel.Before_Pickup;
                        break;
                    case CLEAR_PICKUP:
                    case AT_DROPOFF:
                        jobLevel = FormForceOnJobLevel.Before_Dropoff;
                        break;
                    case CLEAR_DROPOFF:
                        jobLevel = FormForceOnJobLevel.Before_Complete;
                }
            }
        }

        // If the job is not found, or its status is not one of the listed cases, the level is
        // still Never and nothing is updated.
        if(!jobLevel.equals(FormForceOnJobLevel.Never)){
            JobForcedFormTemplateEntity entity = getForcedFormTemplate(jobId, templateId, jobLevel);
            // Only an existing row is flagged complete and saved; no row is created when none
            // matches the job, template and level.
            if(entity != null){
                entity.setformCompleted(true);
                CreateOrUpdate(entity);
            }
        }
    }
}
