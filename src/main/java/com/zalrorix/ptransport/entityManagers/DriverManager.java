/*
 * Reads and writes stored drivers through one lazily created shared instance, which needs
 * setDatabaseHelper called first. Lookups by id build a probe entity holding only the id and let
 * DriverDAO read the matching row. The crew query instead uses ORMLite's query builder on the
 * helper's driver Dao directly. Writes accept an incoming drivers message or an entity.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.DriverDAO;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DriverManager extends DatabaseHelperAccess
{
    public static synchronized DriverManager getInstance()
    {
        if (instance == null)
            instance = new DriverManager();
        return instance;
    }
    private static DriverManager instance;
    private DriverManager() {}

    public void setDatabaseHelper(DatabaseHelper helper)
    {
        super.setDatabaseHelper(helper);
    }

    /**
     * Returns every driver whose id is not in the given array, sorted by name ascending. On an
     * SQLException it prints the stack trace and returns null, so callers must tell null (failure)
     * apart from an empty list (no other drivers).
     */
    public List<DriverEntity> getCrewMembers(Object drivers[]) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getDriversToRedeploy");

        try
        {
            Dao<DriverEntity, Integer> accountDao = dbHelper.getDriverDao();

            QueryBuilder<DriverEntity, Integer> qb = accountDao.queryBuilder();

            // exclude the given driver ids
            qb.where().notIn("id", (Object[])drivers);

            qb.orderBy("name", true);//ascending

            PreparedQuery<DriverEntity> pq = qb.prepare();
            List<DriverEntity> drvrs = accountDao.query(pq);

            return drvrs;
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public DriverEntity getDriverById(int id)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getDriverById");

        DriverDAO dac = new DriverDAO();
        // The probe carries only the id, which is the key the DAO reads by.
        DriverEntity dt = new DriverEntity();
        dt.setId(id);
        return dac.read(dt, dbHelper);
    }
    public String getDriverNameById(int id)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getDriverById");

        DriverDAO dac = new DriverDAO();
        DriverEntity dt = new DriverEntity();
        dt.setId(id);
        DriverEntity d = dac.read(dt, dbHelper);
        // Gives an empty string when no driver row is found, so a missing driver and a blank name
        // look the same to callers.
        return (d != null ? d.getName() : "");
    }

    public void DeleteAllDrivers()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteAllDrivers");

        DriverDAO dac = new DriverDAO();
        dac.deleteAll(dbHelper);
    }

    /**
     * Converts the message to an entity before writing it.
     */
    public void CreateOrUpdateDriver(ParamsMsg.DriversMsg dm)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in CreateOrUpdate");

        DriverDAO dac = new DriverDAO();
        dac.write(new DriverEntity(dm), dbHelper);
    }

    public void CreateOrUpdateDriver(DriverEntity dm)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in CreateOrUpdate");

        DriverDAO dac = new DriverDAO();
        dac.write(dm, dbHelper);
    }
}
