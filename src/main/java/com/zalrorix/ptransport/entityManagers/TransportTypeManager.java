/*
 * Keeps the stored transport types behind one shared instance. It can list them all, find one by
 * id, and find an id by matching type descriptions against a piece of text. It can also clear them
 * all and write one from either an incoming ParamsMsg.TransportTypesMsg or an entity. Each
 * database method creates a new TransportTypesDAO, passes it the base class's helper, and throws a
 * RuntimeException while that helper is null. The description search is built on
 * getAllTransportTypes and inherits its check.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.TransportTypesDAO;
import com.zalrorix.ptransport.dbentities.TransportTypesEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class TransportTypeManager extends DatabaseHelperAccess {

    private static TransportTypeManager instance;

    /**
     * Lazily creates the one instance. The method is synchronized so that concurrent first calls
     * share one object.
     */
    public synchronized static TransportTypeManager getInstance() {
        if (instance == null) {
            instance = new TransportTypeManager();
        }
        return instance;
    }

    private TransportTypeManager() {
        // singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    public List<TransportTypesEntity> getAllTransportTypes() {
        List<TransportTypesEntity> storedTransportTypes = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllMobilityLevels");
        } else {
            TransportTypesDAO transportTypesDAO = new TransportTypesDAO();
            storedTransportTypes = transportTypesDAO.readAll(dbHelper);
        }

        return storedTransportTypes;
    }

    public TransportTypesEntity getTransportTypeById(Integer id) {
        TransportTypesEntity result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTransportTypeById");
        } else {
            // A null id returns null with no database call. Otherwise the DAO read is given a
            // throwaway entity carrying only the id.
            if (id != null) {
                TransportTypesDAO transportTypesDAO = new TransportTypesDAO();

                TransportTypesEntity damagedTransportTypes = new TransportTypesEntity();
                damagedTransportTypes.setId(id);
                result = transportTypesDAO.read(damagedTransportTypes, dbHelper);
            }
        }

        return result;
    }

    /**
     * Returns the matching id, not the entity. Matching is containment within the given text: with
     * desc set to "Wheelchair van" and a type whose description is "Wheelchair", that type's id is
     * returned. The order readAll gives decides among several matches, and no match returns null.
     */
    public Integer getTransportTypeByDesc(String desc) {
        Integer result = null;
        List<TransportTypesEntity> entityList = getAllTransportTypes();

        // first transport type whose description occurs in the given text
        for (TransportTypesEntity entity : entityList) {
            if (desc.contains(entity.getTypeDesc())) {
                result = entity.getId();
                break;
            }
        }

        return result;
    }

    public void DeleteAllTransportTypes() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllMobilityLevels");
        } else {
            TransportTypesDAO transportTypeDAO = new TransportTypesDAO();
            transportTypeDAO.deleteAll(dbHelper);
        }
    }

    /**
     * Converts the incoming message into an entity and writes it through the overload below.
     */
    public void CreateOrUpdateTransportType(ParamsMsg.TransportTypesMsg transportTypesMsg) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateMobilityLevel()");
        } else {
            TransportTypesEntity transportTypesEntity = new TransportTypesEntity(transportTypesMsg);
            CreateOrUpdateTransportType(transportTypesEntity);
        }
    }

    public void CreateOrUpdateTransportType(TransportTypesEntity transportTypesEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("CreateOrUpdateMobilityLevel() - Database helper not set in PdaApp.java - initialise()");
        } else {
            TransportTypesDAO transportTypeDAO = new TransportTypesDAO();
            transportTypeDAO.write(transportTypesEntity, dbHelper);
        }
    }
}
