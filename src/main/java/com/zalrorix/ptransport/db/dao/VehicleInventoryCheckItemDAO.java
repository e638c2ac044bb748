/*
 * Reads and writes inventory check item rows, one per Integer item id, by fetching the ORMLite DAO
 * from DatabaseHelper in each method. Every method catches java.sql.SQLException even though it is
 * declared. read returns null without logging, and readAll returns null after logging. write,
 * delete and deleteAll log and return normally, so callers see no sign of a failed change.
 */
package com.zalrorix.ptransport.db.dao;

import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckItemEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryCheckItemDAO implements BaseDAO<VehicleInventoryCheckItemEntity> {
    @Override
    public VehicleInventoryCheckItemEntity read(VehicleInventoryCheckItemEntity vehicleInventoryCheckItemEntity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckItemEntity, Integer> dao = helper.getVehicleInventoryCheckItemDao();
            // Uses getVehInvCheckItemId as the primary key; a missing item and a failed query both
            // return null and cannot be told apart.
            return dao.queryForId(vehicleInventoryCheckItemEntity.getVehInvCheckItemId());
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public List<VehicleInventoryCheckItemEntity> readAll(DatabaseHelper helper) throws SQLException {
        List<VehicleInventoryCheckItemEntity> list = null;
        try {
            Dao<VehicleInventoryCheckItemEntity, Integer> dao = helper.getVehicleInventoryCheckItemDao();
            // Returns every item unsorted, or null if the query throws.
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckItemDao.read(): " + e.toString());
        }
        return list;
    }

    @Override
    public void write(VehicleInventoryCheckItemEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckItemEntity, Integer> dao = helper.getVehicleInventoryCheckItemDao();
            // ORMLite inserts the item when its id is new and updates the stored row when the id
            // is already present.
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckItemDao.write(): " + e.toString());
        }
    }

    @Override
    public void delete(VehicleInventoryCheckItemEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckItemEntity, Integer> dao = helper.getVehicleInventoryCheckItemDao();
            // Deletes by the entity's id; the fully qualified exception type caught here is the
            // same java.sql.SQLException imported above.
            dao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckItemDao.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckItemEntity, Integer> dao = helper.getVehicleInventoryCheckItemDao();
            // Deletes all items after first reading them into memory.
            dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckItemDao.deleteAll(): " + e.toString());
        }
    }
}
