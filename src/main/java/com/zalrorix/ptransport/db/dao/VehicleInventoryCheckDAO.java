/*
 * Reads and saves vehicle inventory check rows keyed by an Integer check id, using the ORMLite DAO
 * from DatabaseHelper in each call. The methods declare java.sql.SQLException, yet every body
 * catches it. read turns it into null without logging, and the other methods log it under
 * Apex.PTransport and carry on. Unlike the transport type and vehicle DAOs, the list comes back in
 * the order the database returns, with no sort applied.
 */
package com.zalrorix.ptransport.db.dao;

import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryCheckDAO implements BaseDAO<VehicleInventoryCheckEntity> {

    @Override
    public VehicleInventoryCheckEntity read(VehicleInventoryCheckEntity vehicleInventoryCheckEntity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckEntity, Integer> dao = helper.getVehicleInventoryCheckDao();
            // The key is getVehInvCheckId; null means no such check or a caught error.
            return dao.queryForId(vehicleInventoryCheckEntity.getVehInvCheckId());
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public List<VehicleInventoryCheckEntity> readAll(DatabaseHelper helper) throws SQLException {
        List<VehicleInventoryCheckEntity> list = null;
        try {
            Dao<VehicleInventoryCheckEntity, Integer> dao = helper.getVehicleInventoryCheckDao();
            // No ordering is requested, so callers that need a stable order must sort the result;
            // null is returned on failure.
            list = dao.queryForAll();
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckDAO.read(): " + e.toString());
        }
        return list;
    }

    @Override
    public void write(VehicleInventoryCheckEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckEntity, Integer> dao = helper.getVehicleInventoryCheckDao();
            // createOrUpdate picks insert or update from whether the check id is already stored.
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckDAO.write(): " + e.toString());
        }
    }

    @Override
    public void delete(VehicleInventoryCheckEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckEntity, Integer> dao = helper.getVehicleInventoryCheckDao();
            dao.delete(entity);
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckDAO.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInventoryCheckEntity, Integer> dao = helper.getVehicleInventoryCheckDao();
            // Queries all checks and deletes them as one batch by id.
            dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            Log.e("Apex.PTransport", "VehicleInventoryCheckDAO.deleteAll(): " + e.toString());
        }
    }
}
