/*
 * Reads, lists, deletes and stores infection records through one shared instance that holds the
 * database helper. setDatabaseHelper must be called on that instance before any data method runs,
 * because each of them throws a RuntimeException while the helper is null. Single-record reads,
 * deletes and writes go through an InfectionDAO created fresh for each call. The filtered listing
 * builds an ORMLite query directly against the helper's infection DAO.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.InfectionDAO;
import com.zalrorix.ptransport.dbentities.InfectionEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InfectionManager extends DatabaseHelperAccess {
    private static InfectionManager instance;

    /**
     * Creates the single manager lazily, and is synchronized so that two threads calling at the
     * same moment cannot each construct their own instance.
     */
    public static synchronized InfectionManager getInstance(){
        if(instance == null){
            instance = new InfectionManager();
        }
        return instance;
    }

    private InfectionManager(){}

    @Override
    public void setDatabaseHelper(DatabaseHelper db){
        super.setDatabaseHelper(db);
    }

    public InfectionEntity getInfectionById(short infectionId){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getInfectionById");
        }
        InfectionDAO infectionDAO = new InfectionDAO();
        // The lookup builds a throwaway entity that carries only the id, and the DAO uses it as
        // the key to read by.
        InfectionEntity infectionEntity = new InfectionEntity();
        infectionEntity.setId(infectionId);
        return infectionDAO.read(infectionEntity, this.dbHelper);
    }

    /**
     * Returns only the infections whose infectionActive column equals the flag, sorted ascending
     * by infectionDesc. On an SQLException the stack trace is printed and the list created at the
     * start is returned empty, so callers get an empty list both when nothing matches and when the
     * query fails, never null.
     */
    public List<InfectionEntity> getAllInfections(boolean infectionActive){
        List<InfectionEntity> infections = new ArrayList<InfectionEntity>();
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllInfections");
        }

        try {
            Dao<InfectionEntity, Short> dao = dbHelper.getInfectionDao();
            QueryBuilder<InfectionEntity, Short> builder = dao.queryBuilder();
            Where<InfectionEntity, Short> where = builder.where();
            where.eq("infectionActive", infectionActive);
            builder.orderBy("infectionDesc", true);
            PreparedQuery<InfectionEntity> query = builder.prepare();
            infections = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infections;
    }

    public void DeleteAllInfection(){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in DeleteAllInfection");
        }

        InfectionDAO dao = new InfectionDAO();
        dao.deleteAll(this.dbHelper);
    }

    public void CreateOrUpdateInfection(ParamsMsg.InfectionMsg infectionMsg){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateInfection()");
        }
        // The message is mapped to an entity by its constructor and then stored through the entity
        // overload, so both entry points end in the same DAO write.
        CreateOrUpdateInfection(new InfectionEntity(infectionMsg));
    }

    public void CreateOrUpdateInfection(InfectionEntity infectionEntity){
        if(this.dbHelper == null){
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
        }
        InfectionDAO dao = new InfectionDAO();
        dao.write(infectionEntity, this.dbHelper);
    }

}
