/*
 * Stores the handover terms that arrive in incoming params messages and reads them back. Each
 * ParamsMsg.HandoverTermsMsg is converted into a HandoverTermsEntity and written through
 * HandoverTermsDAO, and DeleteAllTerms empties the whole table. The singleton works through the
 * inherited database helper, which must be set before use, because each method throws a
 * RuntimeException without it.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.HandoverTermsDAO;
import com.zalrorix.ptransport.dbentities.HandoverTermsEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class HandoverTermsManager extends DatabaseHelperAccess {
    private static HandoverTermsManager instance;

    public static synchronized HandoverTermsManager getInstance() {
        if(instance == null){
            instance = new HandoverTermsManager();
        }
        return instance;
    }
    private HandoverTermsManager(){

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Reads a term by its integer PHTId by putting the id on an empty entity and letting the DAO
     * fill it in.
     */
    public HandoverTermsEntity getById(int id){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getDriverById");
        }
        HandoverTermsDAO handoverTermsDAO = new HandoverTermsDAO();
        HandoverTermsEntity handoverTermsEntity = new HandoverTermsEntity();
        handoverTermsEntity.setPHTId(id);
        handoverTermsEntity = handoverTermsDAO.read(handoverTermsEntity, dbHelper);
        return handoverTermsEntity;
    }
    /**
     * Returns every term sorted by PHTOrderIndex in ascending order, or null if the query throws;
     * the exception is only printed.
     */
    public List<HandoverTermsEntity> getAllHandoverTerms()
    {
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllHandoverTerms");
        }
        List<HandoverTermsEntity> handoverTermsEntityList;
        try {
            Dao<HandoverTermsEntity, Integer> handoverTermsDao = dbHelper.getHandoverTermsDao();
            QueryBuilder<HandoverTermsEntity, Integer> queryBuilder = handoverTermsDao.queryBuilder();
            queryBuilder.orderBy("PHTOrderIndex", true);
            PreparedQuery<HandoverTermsEntity> preparedQuery = queryBuilder.prepare();
            handoverTermsEntityList = handoverTermsDao.query(preparedQuery);
        }catch (SQLException sqls){
            handoverTermsEntityList = null;
            sqls.printStackTrace();
        }
        return handoverTermsEntityList;
    }
    /**
     * Removes every stored term with one DAO call.
     */
    public void DeleteAllTerms(){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteAllTerms");
        }
        HandoverTermsDAO handoverTermsDAO = new HandoverTermsDAO();
        handoverTermsDAO.deleteAll(dbHelper);
    }
    /**
     * Public entry point for the message form: the HandoverTermsEntity constructor converts the
     * message, and the private overload writes the result.
     */
    public void CreateOrUpdate(ParamsMsg.HandoverTermsMsg handoverTermsMsg){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in CreateOrUpdate");
        }
        CreateOrUpdate(new HandoverTermsEntity(handoverTermsMsg));
    }
    private void CreateOrUpdate(HandoverTermsEntity handoverTermsEntity){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in CreateOrUpdate");
        }
        HandoverTermsDAO handoverTermsDAO = new HandoverTermsDAO();
        handoverTermsDAO.write(handoverTermsEntity, dbHelper);
    }
}
