/*
 * Stores preset text messages through one shared manager that wraps PresetTextMessageDAO. The
 * helper must be given via setDatabaseHelper first; every data method throws a RuntimeException
 * without it and builds a new DAO per call. Reading returns all rows at once, and deletion clears
 * all rows. Incoming ParamsMsg.PresetTextMsg objects are converted to entities and written through
 * the entity overload.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.PresetTextMessageDAO;
import com.zalrorix.ptransport.dbentities.PresetTextMessageEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class PresetTextMessageManager extends DatabaseHelperAccess {

	private static PresetTextMessageManager instance;
	
	/**
     * Singleton instance Init method.
     */
    public static synchronized PresetTextMessageManager getInstance() {
    	if (instance==null)
   		{
    		instance = new PresetTextMessageManager();
   		}
        return instance;
    }
    
    private PresetTextMessageManager() {
        super();
    }
    
  //Use this to forward the DatabaseHelper to DatabaseHelperAccess.java
  	public void setDatabaseHelper(DatabaseHelper helper)
  	{
  		super.setDatabaseHelper(helper);
  	}
  	
	/**
	 * Returns every stored preset message in one list via the DAO's readAll.
	 */
	public List<PresetTextMessageEntity> getAllPresetTextMessages()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllPresetTextMessages");
		}
		
		PresetTextMessageDAO dao = new PresetTextMessageDAO();
		return dao.readAll(dbHelper);
	}

	/**
	 * Removes all preset message rows at once through deleteAll.
	 */
	public void DeleteAllPresetTextMessage()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllPresetTextMessages");
		}
		
		PresetTextMessageDAO dao = new PresetTextMessageDAO();
		dao.deleteAll(dbHelper);
	}

	public void CreateOrUpdatePresetTextMessage(ParamsMsg.PresetTextMsg msg)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in CreateOrUpdatePresetTextMessage");
		}		
		
		// The message is turned into an entity, then passed to the entity overload, which checks
		// the helper again and writes it.
		PresetTextMessageEntity newEntity = new PresetTextMessageEntity(msg);
		CreateOrUpdatePresetTextMessage(newEntity);
	}
	
	public void CreateOrUpdatePresetTextMessage(PresetTextMessageEntity entity)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in CreateOrUpdatePresetTextMessage");
		}		
		
		PresetTextMessageDAO dao = new PresetTextMessageDAO();
		dao.write(entity, dbHelper);
	}
	
}
