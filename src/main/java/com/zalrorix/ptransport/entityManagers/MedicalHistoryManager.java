/*
 * Keeps medical history rows in the local database through one shared manager that wraps
 * MedicalHistoryDAO. setDatabaseHelper must run first, because every data method checks the helper
 * and throws a RuntimeException if it is absent. Each call builds a fresh DAO and hands it the
 * helper. Incoming MedicalHistoryMsg objects are turned into entities and written through the
 * entity overload.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.MedicalHistoryDAO;
import com.zalrorix.ptransport.dbentities.MedicalHistoryEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.MedicalHistoryMsg;

public class MedicalHistoryManager extends DatabaseHelperAccess {

	private static MedicalHistoryManager instance;
	
	/**
     * Singleton instance Init method.
     */
    public static synchronized MedicalHistoryManager getInstance() {
    	// The synchronized getter makes a first call from two threads yield a single instance.
    	if (instance==null)
   		{
    		instance = new MedicalHistoryManager();
   		}
        return instance;
    }
    
    private MedicalHistoryManager() {
        super();
    }
    
  //Use this to forward the DatabaseHelper to DatabaseHelperAccess.java
  	public void setDatabaseHelper(DatabaseHelper helper)
  	{
  		super.setDatabaseHelper(helper);
  	}
  	
	/**
	 * Reads one row by its short id, using an entity that carries only that id as the lookup key.
	 */
	public MedicalHistoryEntity getMedicalHistoryById(short id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getMedicalHistoryById");
		}
		
		MedicalHistoryDAO dao = new MedicalHistoryDAO();
		MedicalHistoryEntity entity = new MedicalHistoryEntity();
		entity.setId(id);
		return dao.read(entity, dbHelper);
	}

	/**
	 * Removes every medical history row at once through the DAO's deleteAll.
	 */
	public void DeleteAllMedicalHistory()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllMedicalHistory");
		}
		
		MedicalHistoryDAO dao = new MedicalHistoryDAO();
		dao.deleteAll(dbHelper);
	}

	/**
	 * Converts the message through the entity constructor and then delegates, so the helper check
	 * runs twice on this path.
	 */
	public void CreateOrUpdateMedicalHistory(MedicalHistoryMsg msg)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateMedicalHistory()");
		}		
		
		MedicalHistoryEntity newEntity = new MedicalHistoryEntity(msg);
		CreateOrUpdateMedicalHistory(newEntity);
	}
	
	public void CreateOrUpdateMedicalHistory(MedicalHistoryEntity entity)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
		}		
		
		MedicalHistoryDAO dao = new MedicalHistoryDAO();
		dao.write(entity, dbHelper);
	}
}
