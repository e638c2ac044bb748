/*
 * Keeps vehicle inventory item rows whose primary key is the item name as a String, so an item is
 * looked up, updated and deleted by name. Each method gets the ORMLite DAO from DatabaseHelper and
 * catches java.sql.SQLException itself. read yields null quietly, readAll logs and yields null,
 * and the write and delete methods only log.
 */
package com.zalrorix.ptransport.db.dao;

import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleInventoryItemEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryItemDAO implements BaseDAO<VehicleInventoryItemEntity> {

    @Override
    public VehicleInventoryItemEntity read(VehicleInventoryItemEntity vehicleInventoryItemEntity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryItemEntity, String> dao = helper.getVehicleInventoryItemDao();
            // Looks up by item name as the String key; an unknown name and a caught error both
            // give null.
            return dao.queryForId(vehicleInventoryItemEntity.getVehInventoryItemName());
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public List<VehicleInventoryItemEntity> readAll(DatabaseHelper helper) throws SQLException {
        List<VehicleInventoryItemEntity> list = null;
        try {
            Dao<VehicleInventoryItemEntity, String> dao = helper.getVehicleInventoryItemDao();
            // Returns an unsorted list of all items, or null if the query throws.
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryItemEntity.read(): " + e.toString());
        }
        return list;
    }

    @Override
    public void write(VehicleInventoryItemEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryItemEntity, String> dao = helper.getVehicleInventoryItemDao();
            // Because the key is the name, saving under an existing name updates that row, while a
            // changed or new name inserts a separate row.
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryItemEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(VehicleInventoryItemEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryItemEntity, String> dao = helper.getVehicleInventoryItemDao();
            // Deletes the row whose name matches the entity's name.
            dao.delete(entity);
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryItemEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryItemEntity, String> dao = helper.getVehicleInventoryItemDao();
            // Clears the table by reading every item and deleting the loaded set by name.
            dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryItemEntity.deleteAll(): " + e.toString());
        }
    }
}
