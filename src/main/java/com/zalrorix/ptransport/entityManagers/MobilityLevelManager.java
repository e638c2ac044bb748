/*
 * Keeps mobility level rows in the local database through one shared manager that wraps
 * MobilityLevelDAO, and maps free-text codes to level ids. setDatabaseHelper must run first; each
 * data method throws a RuntimeException when the helper is missing and builds a fresh DAO per
 * call. Incoming ParamsMsg.MobilityLevelMsg objects become entities and go through the entity
 * write overload.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.MobilityLevelDAO;
import com.zalrorix.ptransport.dbentities.MobilityLevelEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class MobilityLevelManager extends DatabaseHelperAccess {

	private static MobilityLevelManager instance;
	
	/**
     * Singleton instance Init method.
     */
    public static synchronized MobilityLevelManager getInstance() {
    	if (instance==null)
   		{
    		instance = new MobilityLevelManager();
   		}
        return instance;
    }
    
    private MobilityLevelManager() {
        super();
    }
    
  //Use this to forward the DatabaseHelper to DatabaseHelperAccess.java
  	public void setDatabaseHelper(DatabaseHelper helper)
  	{
  		super.setDatabaseHelper(helper);
  	}
  	
	public List<MobilityLevelEntity> getAllMobilityLevels()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllMobilityLevels");
		}
		
		MobilityLevelDAO dao = new MobilityLevelDAO();
		return dao.readAll(dbHelper);
	}
	
	/**
	 * Returns the id of the first level, in readAll order, whose code appears anywhere inside the
	 * given string, or null when none does. Because the test is containment, order matters: with
	 * stored codes "A" then "AB" and input "AB1", "A" matches first. The argument must be
	 * non-null, and a missing helper throws from getAllMobilityLevels.
	 */
	public Integer getMobilityLevelByCode(String code)
	{
		List<MobilityLevelEntity> mobilityLevels = getAllMobilityLevels();

		for (MobilityLevelEntity mobilityLevel : mobilityLevels) {
			if (code.contains(mobilityLevel.getCode())) {
				return mobilityLevel.getId();
			}
		}


		return null;
	}

	/**
	 * Clears every mobility level row at once through deleteAll.
	 */
	public void DeleteAllMobilityLevels()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllMobilityLevels");
		}
		
		MobilityLevelDAO dao = new MobilityLevelDAO();
		dao.deleteAll(dbHelper);
	}

	public void CreateOrUpdateMobilityLevel(ParamsMsg.MobilityLevelMsg msg)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateMobilityLevel()");
		}		
		
		// The message is converted to an entity, then written by the entity overload, which
		// repeats the helper check.
		MobilityLevelEntity newEntity = new MobilityLevelEntity(msg);
		CreateOrUpdateMobilityLevel(newEntity);
	}
	
	public void CreateOrUpdateMobilityLevel(MobilityLevelEntity entity) {
		if (dbHelper==null)
		{
			throw new RuntimeException("CreateOrUpdateMobilityLevel() - Database helper not set in PdaApp.java - initialise()");
		}		
		
		MobilityLevelDAO dao = new MobilityLevelDAO();
		dao.write(entity, dbHelper);
	}		
}
