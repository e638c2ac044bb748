/*
 * Queries and maintains the items of vehicle runs. Each item is typed through VehicleRunItemTypes
 * (Pickup and Dropoff among them) and positioned by the ItemIndex column. Every query builds an
 * ORMLite Where on the ItemId, ItemRunId, ItemJobId, ItemType or ItemIndex columns, and
 * single-item lookups return the first row of the result. Most methods swallow SQLException, so a
 * null return can mean either no match or a failed query; only the first-pickup and last-dropoff
 * lookups log the error. The shared instance needs setDatabaseHelper called first, since every
 * method throws a RuntimeException while the helper is unset.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleRunItemDAO;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.enums.VehicleRunItemTypes;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class VehicleRunItemManager extends DatabaseHelperAccess {
    private static VehicleRunItemManager instance = null;

    /**
     * Creates the instance lazily, under a lock, so there is only ever one instance per class
     * loader.
     */
    public static synchronized VehicleRunItemManager getInstance() {
        if (instance == null) {
            instance = new VehicleRunItemManager();
        }
        return instance;
    }

    private VehicleRunItemManager() {}

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        super.setDatabaseHelper(databaseHelper);
    }

    /**
     * Looks up the item through a query on the ItemId column rather than through the DAO's read.
     * If several rows shared that id, only the first one returned would be seen. The method
     * returns null when nothing matches or the query throws.
     */
    public VehicleRunItemEntity getRunItemById(long itemId)
    {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getRunItemById");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            Where where = vehicleRunItemQb.where();
            where.eq("ItemId", itemId);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            List<VehicleRunItemEntity> vehicleRunItemEntityList = vehicleRunItemDao.query(preparedQuery);

            if (vehicleRunItemEntityList.size() > 0)
                return vehicleRunItemEntityList.get(0);
        }
        catch (SQLException e) {
        }
        return null;
    }
    /**
     * Returns the run's items sorted by ItemIndex ascending; for example, stored indexes 3, 1, 2
     * come back as 1, 2, 3. On a caught SQLException it returns null rather than an empty list, so
     * callers must check for null before iterating.
     */
    public List<VehicleRunItemEntity> getAllRunItemsByRunId(int runId)
    {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllRunItemsByRunId");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            Where where = vehicleRunItemQb.where();
            where.eq("ItemRunId", runId);
            vehicleRunItemQb.orderBy("ItemIndex", true);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            return vehicleRunItemDao.query(preparedQuery);
        }
        catch (SQLException e) {
        }
        return null;
    }

    /**
     * Despite its name, this returns a single item: the first row whose run id and ItemIndex both
     * match, or null if there is none.
     */
    public VehicleRunItemEntity getAllItemsByIndex(int runId, int index)
    {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllItemsByIndex");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            // The Where object accumulates clauses, so the calls eq, and, eq build ItemRunId =
            // runId AND ItemIndex = index.
            Where where = vehicleRunItemQb.where();
            where.eq("ItemRunId", runId);
            where.and();
            where.eq("ItemIndex", index);
            vehicleRunItemQb.orderBy("ItemIndex", true);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            List<VehicleRunItemEntity> vehicleRunItemEntityList = vehicleRunItemDao.query(preparedQuery);

            if (vehicleRunItemEntityList != null && vehicleRunItemEntityList.size() > 0)
                return vehicleRunItemEntityList.get(0);
        }
        catch (SQLException e) {
        }
        return null;
    }
    /**
     * Finds the item of one type for one job on one run, requiring all three columns to match. The
     * byte itemType is compared directly against the ItemType column.
     */
    public VehicleRunItemEntity getRunItem(int runId, int jobId, byte itemType)
    {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllRunItemsByRunId");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            Where where = vehicleRunItemQb.where();
            where.eq("ItemRunId", runId);
            where.and();
            where.eq("ItemJobId", jobId);
            where.and();
            where.eq("ItemType", itemType);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            List<VehicleRunItemEntity> vehicleRunItemEntityList = vehicleRunItemDao.query(preparedQuery);

            if (vehicleRunItemEntityList != null && vehicleRunItemEntityList.size() > 0)
                return vehicleRunItemEntityList.get(0);
        }
        catch (SQLException e) {
        }
        return null;
    }
    /**
     * Sorting by ItemIndex descending puts the highest-indexed dropoff first. For a run whose
     * items are 1 pickup, 2 dropoff, 3 pickup and 4 dropoff, this returns the item at index 4.
     */
    public VehicleRunItemEntity getLastDropoffItemByRunId(int runId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getLastDropoffItemByRunId");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            Where where = vehicleRunItemQb.where();
            where.eq("ItemRunId", runId);
            where.and();
            where.eq("ItemType", VehicleRunItemTypes.Dropoff.getItemTypeId());
            vehicleRunItemQb.orderBy("ItemIndex", false);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            List<VehicleRunItemEntity> vehicleRunItemEntityList = vehicleRunItemDao.query(preparedQuery);

            if (vehicleRunItemEntityList != null && vehicleRunItemEntityList.size() > 0)
                return vehicleRunItemEntityList.get(0);
        }
        catch (SQLException e) {
            // Unlike the lookups above, this method writes the failure to the app log before
            // returning null.
            PdaApp.logToLogFile("Exception - getLastDropoffItemByRunId(): " + e.getMessage());
        }
        return null;
    }
    /**
     * Mirrors getLastDropoffItemByRunId. Ascending order puts the lowest-indexed pickup first,
     * which is index 1 in that example.
     */
    public VehicleRunItemEntity getFirstPickupItemByRunId(int runId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getFirstPickupItemByRunId");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            Where where = vehicleRunItemQb.where();
            where.eq("ItemRunId", runId);
            where.and();
            where.eq("ItemType", VehicleRunItemTypes.Pickup.getItemTypeId());
            vehicleRunItemQb.orderBy("ItemIndex", true);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            List<VehicleRunItemEntity> vehicleRunItemEntityList = vehicleRunItemDao.query(preparedQuery);

            if (vehicleRunItemEntityList != null && vehicleRunItemEntityList.size() > 0)
                return vehicleRunItemEntityList.get(0);
        }
        catch (SQLException e) {
            PdaApp.logToLogFile("Exception - getFirstPickupItemByRunId(): " + e.getMessage());
        }
        return null;
    }
    /**
     * Takes job then run as arguments, the reverse of the column order in the query. It returns
     * every matching item with no ordering applied, or null on a caught SQLException.
     */
    public List<VehicleRunItemEntity> getAllRunItemByJobAndRun(int jobId, int runId)
    {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllRunItemsByRunId");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            Where where = vehicleRunItemQb.where();
            where.eq("ItemRunId", runId);
            where.and();
            where.eq("ItemJobId", jobId);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            return vehicleRunItemDao.query(preparedQuery);
        }
        catch (SQLException e) {
        }
        return null;
    }
    /**
     * Matches on job id alone, so items from every run that carries this job are included.
     */
    public List<VehicleRunItemEntity> getRunItemsForJobId(int jobId)
    {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllRunItemsByRunId");
        }
        try {
            Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
            QueryBuilder vehicleRunItemQb = vehicleRunItemDao.queryBuilder();
            Where where = vehicleRunItemQb.where();
            where.eq("ItemJobId", jobId);

            PreparedQuery<VehicleRunItemEntity> preparedQuery = vehicleRunItemQb.prepare();
            return vehicleRunItemDao.query(preparedQuery);
        }
        catch (SQLException e) {
        }
        return null;
    }
    /**
     * Reads the whole item table through VehicleRunItemDAO.
     */
    public List<VehicleRunItemEntity> getAllVehicleRunItems() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllVehicleRun");
        }
        VehicleRunItemDAO vehicleRunItemDAO = new VehicleRunItemDAO();
        return vehicleRunItemDAO.readAll(dbHelper);
    }

    /**
     * Deletes row by row from a full read instead of with a bulk delete, so each entity passes
     * individually through VehicleRunItemDAO.delete.
     */
    public void deleteAllVehicleRunItems() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteVehicleRun");
        }
        List<VehicleRunItemEntity> allVehicleRunItems = getAllVehicleRunItems();
        VehicleRunItemDAO runItemDAO = new VehicleRunItemDAO();

        for (VehicleRunItemEntity entity : allVehicleRunItems) {
            runItemDAO.delete(entity, dbHelper);
        }
    }

    /**
     * Removes the job's items from all runs, using the list that getRunItemsForJobId produces.
     */
    public void DeleteVehicleRunItemsForJob(int jobId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteVehicleRun");
        }
        List<VehicleRunItemEntity> itemsForJob = getRunItemsForJobId(jobId);
        VehicleRunItemDAO vehicleDao = new VehicleRunItemDAO();

        for (VehicleRunItemEntity item : itemsForJob) {
            vehicleDao.delete(item, dbHelper);
        }
    }

    /**
     * Persists through VehicleRunItemDAO.write, which decides how an existing item is handled.
     */
    public void CreateOrUpdateVehicleRunItem(VehicleRunItemEntity itemEntity)
    {
        if(dbHelper ==null)
        {
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
        }

        VehicleRunItemDAO vehicleRunItemDAO = new VehicleRunItemDAO();
        vehicleRunItemDAO.write(itemEntity, dbHelper);
    }
}
