/*
 * Stores and looks up the individual item rows of vehicle inventory checks, each of which points
 * to its parent check through the VehInvCheckItemCheckId column. It is a lazily created singleton
 * that needs the inherited dbHelper to be set; every data method throws a RuntimeException while
 * it is null. Reads and writes go through VehicleInventoryCheckItemDAO or an ORMLite query on the
 * helper's DAO. Failures are printed and either swallowed or turned into a null result.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleInventoryCheckItemDAO;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryCheckItemManager extends DatabaseHelperAccess {
    /**
     * Created lazily by the synchronized getInstance and shared by all callers, including
     * VehicleInventoryCheckManager when it creates and deletes check items.
     */
    private static VehicleInventoryCheckItemManager instance;

    public static synchronized VehicleInventoryCheckItemManager getInstance() {
        if(instance == null) {
            instance = new VehicleInventoryCheckItemManager();
        }
        return instance;
    }

    private VehicleInventoryCheckItemManager() {
        // empty private constructor to enforce singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper databaseHelper_) {
        super.setDatabaseHelper(databaseHelper_);
    }

    /**
     * Reads one item by building an entity that holds only the id and passing it to the DAO.
     * Returns null if the read throws an SQLException.
     */
    public VehicleInventoryCheckItemEntity getById(int vehInvCheckItemId) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemEntity::getById"); }

        VehicleInventoryCheckItemEntity vehicleInventoryCheckItemEntity = new VehicleInventoryCheckItemEntity(vehInvCheckItemId);
        VehicleInventoryCheckItemDAO vehicleInventoryCheckItemDAO = new VehicleInventoryCheckItemDAO();

        try {
            return vehicleInventoryCheckItemDAO.read(vehicleInventoryCheckItemEntity, dbHelper);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every item whose VehInvCheckItemCheckId equals the given check id, which can be an
     * empty list. Returns null only when the query throws.
     * VehicleInventoryCheckManager.DeleteCheck relies on this result to remove a check's items
     * before the check itself.
     */
    public List<VehicleInventoryCheckItemEntity> getAllForInventoryCheckId(Integer InspectionCheckId) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemManager::getAllForInventoryCheckId"); }

        try {
            Dao<VehicleInventoryCheckItemEntity, Integer> vehInventoryCheckItemDao = dbHelper.getVehicleInventoryCheckItemDao();

            QueryBuilder<VehicleInventoryCheckItemEntity, Integer> inspectionCheckItemQueryBuilder = vehInventoryCheckItemDao.queryBuilder();
            Where<VehicleInventoryCheckItemEntity, Integer> where = inspectionCheckItemQueryBuilder.where();
            where.eq("VehInvCheckItemCheckId", InspectionCheckId);

            PreparedQuery<VehicleInventoryCheckItemEntity> preparedQuery = inspectionCheckItemQueryBuilder.prepare();
            List<VehicleInventoryCheckItemEntity> inspectionCheckEntityList = vehInventoryCheckItemDao.query(preparedQuery);

            return inspectionCheckEntityList;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Clears all check items through the DAO. Any exception is printed rather than passed on, so
     * the caller cannot tell whether the delete succeeded.
     */
    public void deleteAll() {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemManager::deleteAll"); }

        VehicleInventoryCheckItemDAO vehInventoryCheckItemDAO = new VehicleInventoryCheckItemDAO();
        try {
            vehInventoryCheckItemDAO.deleteAll(dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the item through the DAO. VehicleInventoryCheckManager calls this once per inventory
     * item when it builds a new check.
     */
    public void createOrUpdate(VehicleInventoryCheckItemEntity vehicleInventoryCheckItem) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemManager::createOrUpdate"); }

        VehicleInventoryCheckItemDAO vehInventoryCheckItemDAO = new VehicleInventoryCheckItemDAO();
        try {
            vehInventoryCheckItemDAO.write(vehicleInventoryCheckItem, dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
