/*
 * Reads and writes stored drug boxes through one lazily created shared instance that needs
 * setDatabaseHelper called before use. Single-box reads and writes go through a new DrugBoxDAO
 * each call. List queries use ORMLite's query builder on the helper's drug box Dao and always sort
 * by box name. Writes take an incoming drug box message or an entity.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.DrugBoxDAO;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugBoxMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DrugBoxManager extends DatabaseHelperAccess
{
    // singleton stuff
    public static synchronized DrugBoxManager getInstance()
    {
        // Lazily created under synchronization; the helper must still be set before any query.
        if (instance == null)
            instance = new DrugBoxManager();
        return instance;
    }
    private static DrugBoxManager instance;
    private DrugBoxManager() {}

    public void setDatabaseHelper(DatabaseHelper helper)
    {
        super.setDatabaseHelper(helper);
    }

    public DrugBoxEntity getDrugBoxById(int id)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getDrugBoxById");

        DrugBoxDAO dac = new DrugBoxDAO();
        // A probe entity with only the id set, which the DAO uses to find the row.
        DrugBoxEntity d = new DrugBoxEntity();
        d.setId(id);
        return dac.read(d, dbHelper);
    }

    /**
     * Returns all boxes sorted by name ascending; an SQLException is printed and gives null, while
     * an empty table gives an empty list.
     */
    public List<DrugBoxEntity> getAllDrugBoxes()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllDrugBoxes");

        try
        {
            Dao<DrugBoxEntity, Integer> accountDao = dbHelper.getDrugBoxDao();

            QueryBuilder<DrugBoxEntity, Integer> qb = accountDao.queryBuilder();

            qb.orderBy("drugBoxName", true);//ascending

            PreparedQuery<DrugBoxEntity> pq = qb.prepare();
            List<DrugBoxEntity> dxs = accountDao.query(pq);

            return dxs;
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same query as getAllDrugBoxes but skips any box whose id appears in the given array; for
     * example passing ids 2 and 5 leaves out those two boxes. A query error also returns null
     * here.
     */
    public List<DrugBoxEntity> getAllDrugBoxesExcept(Object shadowedBoxes[])
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllDrugBoxes");

        try
        {
            Dao<DrugBoxEntity, Integer> accountDao = dbHelper.getDrugBoxDao();

            QueryBuilder<DrugBoxEntity, Integer> qb = accountDao.queryBuilder();

            // exclude the given box ids
            qb.where().notIn("id", (Object[])shadowedBoxes);

            qb.orderBy("drugBoxName", true);//ascending

            PreparedQuery<DrugBoxEntity> pq = qb.prepare();
            List<DrugBoxEntity> dxs = accountDao.query(pq);

            return dxs;
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns only boxes whose currentlyAssignedVehicleId equals vehicleId, sorted by name, or
     * null after an SQLException.
     */
    public List<DrugBoxEntity> getAllDrugBoxesForVehicle(Integer vehicleId)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllDrugBoxes");

        try
        {
            Dao<DrugBoxEntity, Integer> accountDao = dbHelper.getDrugBoxDao();

            QueryBuilder<DrugBoxEntity, Integer> qb = accountDao.queryBuilder();

            // only boxes assigned to the given vehicle
            qb.where().eq("currentlyAssignedVehicleId", vehicleId);

            qb.orderBy("drugBoxName", true);//ascending

            PreparedQuery<DrugBoxEntity> pq = qb.prepare();
            List<DrugBoxEntity> dxs = accountDao.query(pq);

            return dxs;
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Clears every stored drug box in one DAO call.
     */
    public void DeleteAllDrugBox()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteAllDrugBox");

        DrugBoxDAO dxdac = new DrugBoxDAO();
        dxdac.deleteAll(dbHelper);
    }

    /**
     * The message is turned into an entity and written through the DAO.
     */
    public void CreateOrUpdateDrugBox(DrugBoxMsg mi)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateDrugBox()");

        DrugBoxDAO dac = new DrugBoxDAO();
        dac.write(new DrugBoxEntity(mi), dbHelper);
    }

    public void CreateOrUpdateDrugBox(DrugBoxEntity drugBoxEntity)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");

        DrugBoxDAO dac = new DrugBoxDAO();
        dac.write(drugBoxEntity, dbHelper);
    }
}
