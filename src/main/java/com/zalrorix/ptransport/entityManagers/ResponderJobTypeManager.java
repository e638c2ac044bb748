/*
 * Gives the rest of the program one shared point of access to stored responder job types. It can
 * list them all, look one up by short id, clear them all, and write one from either an incoming
 * ResponderJobTypeMsg or a ready entity. Each data call builds a fresh ResponderJobTypeDAO and
 * hands it the database helper held by the base class. That helper must therefore be supplied
 * through setDatabaseHelper before any of these calls runs; while the inherited dbHelper is null,
 * every one of them throws a RuntimeException.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.ResponderJobTypeDAO;
import com.zalrorix.ptransport.dbentities.ResponderJobTypeEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobTypeMsg;

import java.util.List;

public class ResponderJobTypeManager extends DatabaseHelperAccess {
    private static ResponderJobTypeManager instance;

    /**
     * Creates the single instance on the first call. Because the method is synchronized, two
     * threads making that first call at once still get the same object.
     */
    public synchronized static ResponderJobTypeManager getInstance() {
        if (instance == null) {
            instance = new ResponderJobTypeManager();
        }
        return instance;
    }

    private ResponderJobTypeManager() {
        // singleton
    }

    /**
     * Only forwards to the base class. The data methods below check the inherited dbHelper field
     * before doing any database work.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    public List<ResponderJobTypeEntity> getAllTypes() {
        List<ResponderJobTypeEntity> storedResponderJobtypes = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllTypes");
        } else {
            ResponderJobTypeDAO responderJobTypeDAO = new ResponderJobTypeDAO();
            storedResponderJobtypes = responderJobTypeDAO.readAll(dbHelper);
        }

        return storedResponderJobtypes;
    }

    public ResponderJobTypeEntity getResponderJobTypeById(Short id) {
        ResponderJobTypeEntity result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getResponderJobTypeById");
        } else {
            // A null id skips the lookup and returns null without touching the database.
            if (id != null) {
                ResponderJobTypeDAO responderJobTypeDAO = new ResponderJobTypeDAO();

                // The DAO read is given a throwaway entity that carries only the id.
                ResponderJobTypeEntity damagedResponderJobyType = new ResponderJobTypeEntity();
                damagedResponderJobyType.setId(id);
                result = responderJobTypeDAO.read(damagedResponderJobyType, dbHelper);
            }
        }

        return result;
    }

    public void DeleteAllResponderJobType() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllResponderJobType");
        } else {
            ResponderJobTypeDAO responderJobTypeDAO = new ResponderJobTypeDAO();
            responderJobTypeDAO.deleteAll(dbHelper);
        }
    }

    /**
     * Converts the message into an entity and writes it through the entity overload below, so both
     * entry points store data the same way.
     */
    public void CreateOrUpdateResponderJobType(ResponderJobTypeMsg responderJobTypeMsg) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateResponderJobType()");
        } else {
            ResponderJobTypeEntity responderJobTypeEntity = new ResponderJobTypeEntity(responderJobTypeMsg);
            CreateOrUpdateResponderJobType(responderJobTypeEntity);

        }
    }

    public void CreateOrUpdateResponderJobType(ResponderJobTypeEntity responderJobTypeEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
        } else {
            ResponderJobTypeDAO responderJobTypeDAO = new ResponderJobTypeDAO();
            responderJobTypeDAO.write(responderJobTypeEntity, dbHelper);
        }
    }
}
