/*
 * Reads and writes stored drugs through one lazily created shared instance that needs
 * setDatabaseHelper called before use. Drug ids are long, unlike the int ids of the other
 * managers. Lookup and write go through a new DrugDAO per call. The list queries use ORMLite's
 * query builder on the helper's drug Dao, sorted by drug name. Deleting by box reads that box's
 * drugs first and then removes the rows it found.
 */
package com.zalrorix.ptransport.entityManagers;

import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.DrugDAO;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DrugManager extends DatabaseHelperAccess
{
    /**
     * Synchronized lazy creation of the shared instance.
     */
    public static synchronized DrugManager getInstance()
    {
        if (instance == null)
            instance = new DrugManager();
        return instance;
    }
    private static DrugManager instance;
    private DrugManager() {}

    public void setDatabaseHelper(DatabaseHelper helper)
    {
        super.setDatabaseHelper(helper);
    }

    public DrugEntity getDrugById(long id)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getDrugById");

        DrugDAO dac = new DrugDAO();
        // Probe entity holding only the long id the DAO reads by.
        DrugEntity d = new DrugEntity();
        d.setId(id);
        return dac.read(d, dbHelper);
    }

    /**
     * Sorted by drug name ascending; a query error is printed and returns null rather than an
     * empty list.
     */
    public List<DrugEntity> getAllDrugs()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllDrugBoxes");

        try
        {
            Dao<DrugEntity, Long> accountDao = dbHelper.getDrugDao();

            QueryBuilder<DrugEntity, Long> qb = accountDao.queryBuilder();

            qb.orderBy("drugName", true);//ascending

            PreparedQuery<DrugEntity> pq = qb.prepare();
            List<DrugEntity> dxs = accountDao.query(pq);

            return dxs;
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the list is non-null and holds at least one drug, so a failed query counts
     * the same as having no drugs.
     */
    public boolean anyDrugsAvailableToUse()
    {
        List<DrugEntity> des = getAllDrugs();
        return (des != null && des.size() > 0);
    }
    /**
     * Restricts to rows whose drugBoxId equals the given box id, sorted by name; returns null
     * after an SQLException.
     */
    public List<DrugEntity> getAllDrugsByBoxId(int drugBoxId)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllDrugsByBoxId");

        try
        {
            Dao<DrugEntity, Long> accountDao = dbHelper.getDrugDao();

            QueryBuilder<DrugEntity, Long> qb = accountDao.queryBuilder();

            // only drugs in the given box
            qb.where().eq("drugBoxId", drugBoxId);

            qb.orderBy("drugName", true);

            PreparedQuery<DrugEntity> pq = qb.prepare();
            List<DrugEntity> drgs = accountDao.query(pq);

            return drgs;
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Deletes only the drugs that the box query returns; if that query gives null or an empty
     * list, nothing is deleted.
     */
    public void DeleteAllDrugByBoxId(int boxId)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteAllDrugByBoxId");

        List<DrugEntity> des = getAllDrugsByBoxId(boxId);
        if (des != null && des.size() > 0)
        {
            try
            {
                // Removes the whole collection in one Dao call; an SQLException here is logged
                // with Log.e and not rethrown, so callers cannot tell whether the delete happened.
                dbHelper.getDrugDao().delete(des);
            }
            catch (SQLException e)
            {
                Log.e("Apex.PTransport", "DeleteAllDrugByBoxId: " + e.toString());
            }
        }
    }
    public void DeleteAllDrug()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteAllDrug");

        DrugDAO dxdac = new DrugDAO();
        dxdac.deleteAll(dbHelper);
    }

    /**
     * Converts the message into an entity before writing it.
     */
    public void CreateOrUpdateDrug(DrugsMsg mi)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateDrug()");

        DrugDAO dac = new DrugDAO();
        dac.write(new DrugEntity(mi), dbHelper);
    }

    public void CreateOrUpdateDrug(DrugEntity drugBoxEntity)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");

        DrugDAO dac = new DrugDAO();
        dac.write(drugBoxEntity, dbHelper);
    }
}
