/*
 * Keeps responder job priorities in the local database through one shared manager that wraps
 * ResponderJobPriorityDAO. setDatabaseHelper must run first; every data method throws a
 * RuntimeException when the helper is missing and builds a fresh DAO per call. Priorities can be
 * read all at once or singly by Short id, cleared together, and written from either an entity or
 * an incoming ResponderJobPriorityMsg, which is converted and sent to the entity overload.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.ResponderJobPriorityDAO;
import com.zalrorix.ptransport.dbentities.ResponderJobPriorityEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobPriorityMsg;

import java.util.List;

public class ResponderJobPriorityManager extends DatabaseHelperAccess {

	private static ResponderJobPriorityManager instance;
	
	/**
     * Singleton instance Init method.
     */
    public static synchronized ResponderJobPriorityManager getInstance() {
    	// The synchronized getter ensures concurrent first calls create only one instance.
    	if (instance==null)
   		{
    		instance = new ResponderJobPriorityManager();
   		}
        return instance;
    }
    
    private ResponderJobPriorityManager() {
        super();
    }
    
  //Use this to forward the DatabaseHelper to DatabaseHelperAccess.java
  	public void setDatabaseHelper(DatabaseHelper helper)
  	{
  		super.setDatabaseHelper(helper);
  	}
  	
	/**
	 * Returns every stored priority via the DAO's readAll.
	 */
	public List<ResponderJobPriorityEntity> getAllPriority()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllTypes");
		}
		
		ResponderJobPriorityDAO dao = new ResponderJobPriorityDAO();
		return dao.readAll(dbHelper);
	}
	
	/**
	 * A missing helper throws before the id is looked at, even for a null id. With a helper set, a
	 * null id returns null with no query; otherwise the row is read through an entity that carries
	 * only the id.
	 */
	public ResponderJobPriorityEntity getResponderJobPriorityById(Short id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getResponderJobPriorityById");
		}
		
		else
		{
			if (id!=null)
			{
				ResponderJobPriorityDAO dao = new ResponderJobPriorityDAO();
				ResponderJobPriorityEntity entity = new ResponderJobPriorityEntity();
				entity.setId(id);
				return dao.read(entity, dbHelper);
			}
			return null;
		}
	}
	
	public void DeleteAllResponderJobPriority()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllResponderJobPriority");
		}
		
		ResponderJobPriorityDAO dao = new ResponderJobPriorityDAO();
		dao.deleteAll(dbHelper);
	}

	public void CreateOrUpdateResponderJobPriority(ResponderJobPriorityMsg msg)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateResponderJobPriority()");
		}		
		
		// Converts the message into an entity and hands it to the entity overload, which checks
		// the helper again and writes it.
		ResponderJobPriorityEntity newEntity = new ResponderJobPriorityEntity(msg);
		CreateOrUpdateResponderJobPriority(newEntity);
	}
	
	public void CreateOrUpdateResponderJobPriority(ResponderJobPriorityEntity entity)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
		}		
		
		ResponderJobPriorityDAO dao = new ResponderJobPriorityDAO();
		dao.write(entity, dbHelper);
	}	
}
