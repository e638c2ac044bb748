/*
 * Reads and changes template item rows through an ORMLite DAO keyed by a Short id, using the same
 * catch-and-log handling as the template DAO, so no method here passes ORMLite's
 * java.sql.SQLException to the caller. Both the single-row read and the list are driven by the
 * entity's template id. read looks a row up by that value as the primary key, and readAll sorts on
 * the templateId column.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateItemsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleInspectionTemplateItemsDAO implements BaseDAO<VehicleInspectionTemplateItemsEntity> {

    @Override
    public VehicleInspectionTemplateItemsEntity read(VehicleInspectionTemplateItemsEntity vehicleInspectionTemplateItemsEntity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateItemsEntity, Short> dao = helper.getVehicleInspectionTemplateItemsDao();
            // getTemplateId supplies the key handed to queryForId, so the result is the row whose
            // primary key equals that template id, or null if there is none or the query throws.
            return dao.queryForId(vehicleInspectionTemplateItemsEntity.getTemplateId());
        } catch (java.sql.SQLException e) {
            return null;
        }
    }

    @Override
    public List<VehicleInspectionTemplateItemsEntity> readAll(DatabaseHelper helper) throws SQLException {
        List<VehicleInspectionTemplateItemsEntity> list = null;
        try {
            Dao<VehicleInspectionTemplateItemsEntity, Short> dao = helper.getVehicleInspectionTemplateItemsDao();
            QueryBuilder<VehicleInspectionTemplateItemsEntity, Short> queryBuilder = dao.queryBuilder();
            // Sorted ascending by templateId; rows that share a template id come back in whatever
            // order the database returns them.
            queryBuilder.orderBy("templateId", true);

            // If preparing or running the query throws, the log line is written and null is
            // returned instead of a list.
            list = dao.query(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateItemsEntity.read(): " + e.toString());
        }
        return list;
    }

    @Override
    public void write(VehicleInspectionTemplateItemsEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateItemsEntity, Short> dao = helper.getVehicleInspectionTemplateItemsDao();
            // ORMLite chooses insert or update from whether the row's id already exists.
            dao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateItemsEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(VehicleInspectionTemplateItemsEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateItemsEntity, Short> dao = helper.getVehicleInspectionTemplateItemsDao();
            dao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateItemsEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateItemsEntity, Short> dao = helper.getVehicleInspectionTemplateItemsDao();
            // Loads the whole table, then deletes the loaded rows by id; any error is only logged.
            dao.delete(dao.queryForAll());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateItemsEntity.deleteAll(): " + e.toString());
        }
    }
}
