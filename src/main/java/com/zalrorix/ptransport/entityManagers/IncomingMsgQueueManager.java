/*
 * Keeps the queue of incoming messages and picks which one to handle next. Each row has a type, a
 * vehicle id, a priority, a received time and an in-process flag. getNextIncomingMsg takes the
 * first row for a vehicle that is not in process, ordered by priority and then by received time;
 * other queries find rows by type, by text message send id or by in-process state. Writes go
 * through IncomingMsgQueueDAO, and for three message types a write first deletes the existing rows
 * of that type. Query methods that declare SQLException pass errors to the caller and need the
 * inherited helper to be set beforehand.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.IncomingMsgQueueDAO;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.enums.MessageType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class IncomingMsgQueueManager extends DatabaseHelperAccess {
    private static IncomingMsgQueueManager instance;

    public static synchronized IncomingMsgQueueManager getInstance() {
        if(instance == null){
            instance = new IncomingMsgQueueManager();
        }
        return instance;
    }
    private IncomingMsgQueueManager(){

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Returns the first row with a matching MsgType, or null if there is none. No ordering is set,
     * so when several rows match, the one returned depends on the database.
     */
    public IncomingMsgQueueEntity getIncomingMsgByTypes(MessageType messageType) throws SQLException{
        Dao<IncomingMsgQueueEntity, UUID> incomingMsgQueueDAO = dbHelper.getIncomingMsgQueueDao();
        QueryBuilder<IncomingMsgQueueEntity, UUID> queryBuilder = incomingMsgQueueDAO.queryBuilder();

        Where<IncomingMsgQueueEntity, UUID> where = queryBuilder.where();
        where.in("MsgType", messageType);

        PreparedQuery<IncomingMsgQueueEntity> preparedQuery = queryBuilder.prepare();
        List<IncomingMsgQueueEntity> incomingMsgQueueEntities= incomingMsgQueueDAO.query(preparedQuery);
        IncomingMsgQueueEntity incomingMsgQueueEntity = null;
        if(incomingMsgQueueEntities != null && incomingMsgQueueEntities.size() > 0){
            incomingMsgQueueEntity = incomingMsgQueueEntities.get(0);
        }
        return incomingMsgQueueEntity;
    }

    /**
     * Returns the rows flagged MsgInProcess, or null instead of an empty list when there are none,
     * so callers test for null.
     */
    public List<IncomingMsgQueueEntity> getIncomingMsgInProcess() throws SQLException{
        Dao<IncomingMsgQueueEntity, UUID> incomingMsgQueueDAO = dbHelper.getIncomingMsgQueueDao();
        QueryBuilder<IncomingMsgQueueEntity, UUID> queryBuilder = incomingMsgQueueDAO.queryBuilder();

        Where<IncomingMsgQueueEntity, UUID> where = queryBuilder.where();
        where.eq("MsgInProcess", true);

        PreparedQuery<IncomingMsgQueueEntity> preparedQuery = queryBuilder.prepare();
        List<IncomingMsgQueueEntity> incomingMsgQueueEntities= incomingMsgQueueDAO.query(preparedQuery);
        if(incomingMsgQueueEntities != null && incomingMsgQueueEntities.size() > 0){
            return  incomingMsgQueueEntities;
        }
        return  null;
    }



    /**
     * Returns the first row with this text message send id, or null when none matches.
     */
    public IncomingMsgQueueEntity getIncomingMsgByTextMsgSendId(int textMsgSendId) throws SQLException{
        Dao<IncomingMsgQueueEntity, UUID> incomingMsgQueueDAO = dbHelper.getIncomingMsgQueueDao();
        QueryBuilder<IncomingMsgQueueEntity, UUID> queryBuilder = incomingMsgQueueDAO.queryBuilder();

        Where<IncomingMsgQueueEntity, UUID> where = queryBuilder.where();
        where.eq("MsgTextMsgSendId", textMsgSendId);

        PreparedQuery<IncomingMsgQueueEntity> preparedQuery = queryBuilder.prepare();
        List<IncomingMsgQueueEntity> incomingMsgQueueEntities= incomingMsgQueueDAO.query(preparedQuery);
        IncomingMsgQueueEntity incomingMsgQueueEntity = null;
        if(incomingMsgQueueEntities != null && incomingMsgQueueEntities.size() > 0){
            incomingMsgQueueEntity = incomingMsgQueueEntities.get(0);
        }
        return incomingMsgQueueEntity;
    }
    /**
     * Considers only rows that are not in process for this vehicle, sorted by MsgPriority and then
     * by MsgReceivedDateTime, both ascending. The smallest priority value wins and ties go to the
     * earliest received row: a priority-1 message received after a priority-2 one is still
     * returned first. Returns null when the vehicle has nothing waiting.
     */
    public IncomingMsgQueueEntity getNextIncomingMsg(int vehicleId) throws SQLException {
        Dao<IncomingMsgQueueEntity, UUID> incomingMsgQueueDAO = dbHelper.getIncomingMsgQueueDao();
        QueryBuilder<IncomingMsgQueueEntity, UUID> queryBuilder = incomingMsgQueueDAO.queryBuilder();

        Where<IncomingMsgQueueEntity, UUID> where = queryBuilder.where();
        where.eq("MsgInProcess", false);
        where.and();
        where.eq("MsgVehicleId", vehicleId);

        queryBuilder.orderBy("MsgPriority", true);
        queryBuilder.orderBy("MsgReceivedDateTime", true);

        PreparedQuery<IncomingMsgQueueEntity> preparedQuery = queryBuilder.prepare();
        List<IncomingMsgQueueEntity> incomingMsgQueueEntities= incomingMsgQueueDAO.query(preparedQuery);
        IncomingMsgQueueEntity incomingMsgQueueEntity = null;
        if(incomingMsgQueueEntities != null && incomingMsgQueueEntities.size() > 0){
            incomingMsgQueueEntity = incomingMsgQueueEntities.get(0);
        }
        return incomingMsgQueueEntity;
    }
    /**
     * Reads a queued message by its UUID through the DAO.
     */
    public IncomingMsgQueueEntity getIncomingMsgQueueById(UUID id){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getIncomingMsgQueueById");
        }
        IncomingMsgQueueEntity incomingMsgQueueEntity = new IncomingMsgQueueEntity(id);
        IncomingMsgQueueDAO incomingMsgQueueDAO = new IncomingMsgQueueDAO();
        return incomingMsgQueueDAO.read(incomingMsgQueueEntity, dbHelper);
    }
    /**
     * Deletes at most one row, the one getIncomingMsgByTypes returns; ClearMessagesByType is the
     * method that removes every row of a type. SQL errors are logged, not thrown.
     */
    public void DeleteIncomingMsgQueueByType(MessageType messageType){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteIncomingMsgQueue");
        }
        try {
            IncomingMsgQueueEntity incomingMsgQueueEntity = getIncomingMsgByTypes(messageType);
            if(incomingMsgQueueEntity != null){
                DeleteIncomingMsgQueue(incomingMsgQueueEntity);
            }
        }catch (SQLException sqle){
            PdaApp.logToLogFile("Exception in DeleteIncomingMsgQueueByType() - IncomingMsgQueueManager.java");
        }
    }
    /**
     * Any exception from the delete is logged and swallowed, so the caller cannot tell whether the
     * row was removed.
     */
    public void DeleteIncomingMsgQueue(IncomingMsgQueueEntity incomingMsgQueue){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteIncomingMsgQueue");
        }
        try {
            IncomingMsgQueueDAO incomingMsgQueueDAO = new IncomingMsgQueueDAO();
            incomingMsgQueueDAO.delete(incomingMsgQueue, dbHelper);
        }catch(Exception e){
            PdaApp.logToLogFile("Exception in DeleteIncomingMsgQueue() - IncomingMsgQueueManager.java");
        }
    }

    /**
     * Inserts or updates the entity through the DAO. For the three types checked below, all stored
     * rows of the same type are deleted first, including this entity if it is already stored, so
     * it is written back afresh. A SQL error during that clearing is ignored and the write still
     * happens.
     */
    public void CreateOrUpdateIncomingMsgQueue(IncomingMsgQueueEntity incomingMsgQueueEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateIncomingMsgQueue");
        }
        // Only one queued message of these types is kept at a time
        if(incomingMsgQueueEntity.getMsgType().equals(MessageType.DAILYVEHICLECHECK) ||
                incomingMsgQueueEntity.getMsgType().equals(MessageType.VEHICLE_CHECK) ||
                incomingMsgQueueEntity.getMsgType().equals(MessageType.SOFTWARE_UPDATE)){
            try{
                ClearMessagesByType(incomingMsgQueueEntity.getMsgType());
            }catch (SQLException sqle){}
        }
        IncomingMsgQueueDAO incomingMsgQueueDAO = new IncomingMsgQueueDAO();
        incomingMsgQueueDAO.write(incomingMsgQueueEntity, dbHelper);
    }

    /**
     * Loads every row with the given MsgType and deletes them one by one; an error on any delete
     * stops the loop and propagates, leaving the remaining rows in place.
     */
    public void ClearMessagesByType(MessageType messageType)throws SQLException {
        Dao<IncomingMsgQueueEntity, UUID> incomingMsgQueueDAO = dbHelper.getIncomingMsgQueueDao();
        List<IncomingMsgQueueEntity> incomingMsgQueueEntities = incomingMsgQueueDAO.queryForEq("MsgType", messageType);
        for(IncomingMsgQueueEntity incomingMsgQueueEntity: incomingMsgQueueEntities){
            incomingMsgQueueDAO.delete(incomingMsgQueueEntity);
        }
    }
}
