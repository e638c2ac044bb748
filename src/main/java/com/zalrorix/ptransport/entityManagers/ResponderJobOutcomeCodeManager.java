/*
 * Keeps responder job outcome codes in the local database through one shared manager that wraps
 * ResponderJobOutcomeCodeDAO. setDatabaseHelper must run first; every data method throws a
 * RuntimeException when the helper is missing and builds a fresh DAO per call. Codes can be read
 * all at once or singly by Short id, cleared together, and written from either an entity or an
 * incoming ResponderJobOutcomeCodeMsg, which is converted and passed to the entity overload.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.ResponderJobOutcomeCodeDAO;
import com.zalrorix.ptransport.dbentities.ResponderJobOutcomeCodeEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobOutcomeCodeMsg;

import java.util.List;

public class ResponderJobOutcomeCodeManager extends DatabaseHelperAccess {

	private static ResponderJobOutcomeCodeManager instance;
	
	/**
     * Singleton instance Init method.
     */
    public static synchronized ResponderJobOutcomeCodeManager getInstance() {
    	// The synchronized getter ensures concurrent first calls create only one instance.
    	if (instance==null)
   		{
    		instance = new ResponderJobOutcomeCodeManager();
   		}
        return instance;
    }
    
    private ResponderJobOutcomeCodeManager() {
        super();
    }
    
  //Use this to forward the DatabaseHelper to DatabaseHelperAccess.java
  	public void setDatabaseHelper(DatabaseHelper helper)
  	{
  		super.setDatabaseHelper(helper);
  	}
  	
	/**
	 * Returns every stored outcome code via the DAO's readAll.
	 */
	public List<ResponderJobOutcomeCodeEntity> getAllCodes()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllTypes");
		}
		
		ResponderJobOutcomeCodeDAO dao = new ResponderJobOutcomeCodeDAO();
		return dao.readAll(dbHelper);
	}
	
	/**
	 * The helper check comes first, so a missing helper throws even when id is null. With a helper
	 * set, a null id returns null without touching the database; otherwise the row is read using
	 * an entity that carries only the id as its key.
	 */
	public ResponderJobOutcomeCodeEntity getResponderJobOutcomeCodeById(Short id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getResponderJobOutcomeCodeById");
		}
		else
		{
			if (id!=null)
			{
				ResponderJobOutcomeCodeDAO dao = new ResponderJobOutcomeCodeDAO();
				ResponderJobOutcomeCodeEntity entity = new ResponderJobOutcomeCodeEntity();
				entity.setId(id);
				return dao.read(entity, dbHelper);
			}
			return null;
		}
	}
	
	public void DeleteAllResponderJobOutcomeCode()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllResponderJobOutcomeCode");
		}
		
		ResponderJobOutcomeCodeDAO dao = new ResponderJobOutcomeCodeDAO();
		dao.deleteAll(dbHelper);
	}

	public void CreateOrUpdateResponderJobOutcomeCode(ResponderJobOutcomeCodeMsg msg)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateResponderJobOutcomeCode()");
		}		
		
		// Converts the message into an entity and hands it to the entity overload, which repeats
		// the helper check and writes it.
		ResponderJobOutcomeCodeEntity newEntity = new ResponderJobOutcomeCodeEntity(msg);
		CreateOrUpdateResponderJobOutcomeCode(newEntity);
	}
	
	public void CreateOrUpdateResponderJobOutcomeCode(ResponderJobOutcomeCodeEntity entity)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
		}		
		
		ResponderJobOutcomeCodeDAO dao = new ResponderJobOutcomeCodeDAO();
		dao.write(entity, dbHelper);
	}	
}
