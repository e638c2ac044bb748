/*
 * Gives the rest of the app read, list, save and delete access to vehicle rows via the ORMLite DAO
 * obtained from DatabaseHelper on every call, keeping no state between calls. ORMLite's checked
 * java.sql.SQLException is caught inside each method. Failures surface only as a null from read or
 * readAll, or as a log line under Apex.PTransport for the others.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleDAO implements BaseDAO<VehicleEntity> {

    @Override
    public VehicleEntity read(VehicleEntity vehicleEntity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleEntity, Integer> dao = helper.getVehicleDao();
            // The lookup key is the entity's id; the rest of the passed entity is ignored, and a
            // missing row or a caught exception both yield null.
            return dao.queryForId(vehicleEntity.getId());
        } catch (java.sql.SQLException e) {
            return null;
        }
    }

    @Override
    public List<VehicleEntity> readAll(DatabaseHelper helper) throws SQLException {
        List<VehicleEntity> list = null;
        try {
            Dao<VehicleEntity, Integer> dao = helper.getVehicleDao();
            QueryBuilder<VehicleEntity, Integer> queryBuilder = dao.queryBuilder();
            // Lists vehicles sorted ascending by the reg column; on failure the method returns
            // null, not an empty list.
            queryBuilder.orderBy("reg", true);
            list = dao.query(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleEntity.read(): " + e.toString());
        }
        return list;
    }

    @Override
    public void write(VehicleEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleEntity, Integer> dao = helper.getVehicleDao();
            // One call covers both new and existing vehicles: the id decides whether ORMLite
            // inserts or updates.
            dao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(VehicleEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleEntity, Integer> dao = helper.getVehicleDao();
            dao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleEntity, Integer> dao = helper.getVehicleDao();
            // Empties the table by querying all rows and deleting them as a batch by id.
            dao.delete(dao.queryForAll());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleEntity.deleteAll(): " + e.toString());
        }
    }
}
