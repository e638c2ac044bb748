/*
 * Holds the shared database helper for job completion checklist items and offers read-all,
 * read-by-id, delete-all and create-or-update operations over it. The single instance from
 * getInstance must be given a helper through setDatabaseHelper first, because every data method
 * throws a RuntimeException while it is null. Each call creates its own
 * JobCompletionChecklistItemDAO and passes the helper in, so no DAO object is kept between calls.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.JobCompletionChecklistItemDAO;
import com.zalrorix.ptransport.dbentities.JobCompletionChecklistItemEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class JobCompletionChecklistItemManager extends DatabaseHelperAccess {

    private static JobCompletionChecklistItemManager instance;

    /**
     * Lazy, synchronized creation of the one manager instance, so the helper set on it is the one
     * every caller sees.
     */
    public static synchronized JobCompletionChecklistItemManager getInstance(){
        if(instance == null){
            instance = new JobCompletionChecklistItemManager();
        }
        return instance;
    }

    private JobCompletionChecklistItemManager(){}

    @Override
    public void setDatabaseHelper(DatabaseHelper db){
        super.setDatabaseHelper(db);
    }

    public List<JobCompletionChecklistItemEntity> getAllJobCompletionChecklistItems(){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllJobCompletionChecklistItems");
        }
        JobCompletionChecklistItemDAO jobCCDAO = new JobCompletionChecklistItemDAO();
        return jobCCDAO.readAll(this.dbHelper);
    }

    public JobCompletionChecklistItemEntity getJobCompletionChecklistItemById(int ccitemId){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getJobCompletionChecklistItemById");
        }
        JobCompletionChecklistItemDAO jobCCDAO = new JobCompletionChecklistItemDAO();
        // A key-only entity with just the checklist item id set is handed to the DAO, which reads
        // the stored row matching that id.
        JobCompletionChecklistItemEntity jobCC = new JobCompletionChecklistItemEntity();
        jobCC.setCCItemId(ccitemId);
        return jobCCDAO.read(jobCC, this.dbHelper);
    }

    public void DeleteAllJobCompletionChecklistItem(){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteAllJobCompletionChecklistItem");
        }

        JobCompletionChecklistItemDAO jobCCDAO = new JobCompletionChecklistItemDAO();
        jobCCDAO.deleteAll(this.dbHelper);
    }

    /**
     * Entry point for incoming messages: the message is converted to an entity by its constructor
     * and written through the entity overload below.
     */
    public void CreateOrUpdate(ParamsMsg.CompletionCheckListItemMsg msg){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdate()");
        }
        CreateOrUpdate(new JobCompletionChecklistItemEntity(msg));
    }

    public void CreateOrUpdate(JobCompletionChecklistItemEntity entity){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
        }
        JobCompletionChecklistItemDAO jobCCDAO = new JobCompletionChecklistItemDAO();
        jobCCDAO.write(entity, this.dbHelper);
    }
}
