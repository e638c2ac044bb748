/*
 * Handles inspection template rows whose primary key is a Short template id, using the ORMLite DAO
 * from DatabaseHelper in each method. Errors from ORMLite are caught locally. read returns null
 * silently and readAll logs and returns null. write, delete and deleteAll log and return normally,
 * so no ORMLite exception reaches the caller from these bodies.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleInspectionTemplateDAO implements BaseDAO<VehicleInspectionTemplateEntity> {

    @Override
    public VehicleInspectionTemplateEntity read(VehicleInspectionTemplateEntity vehicleInspectionTemplateEntity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateEntity, Short> dao = helper.getVehicleInspectionTemplateDao();
            // Looks up by template id; a missing template and a failed query both come back as
            // null, and the failure is not logged.
            return dao.queryForId(vehicleInspectionTemplateEntity.getTemplateId());
        } catch (java.sql.SQLException e) {
            return null;
        }
    }

    @Override
    public List<VehicleInspectionTemplateEntity> readAll(DatabaseHelper helper) throws SQLException {
        List<VehicleInspectionTemplateEntity> list = null;
        try {
            Dao<VehicleInspectionTemplateEntity, Short> dao = helper.getVehicleInspectionTemplateDao();
            QueryBuilder<VehicleInspectionTemplateEntity, Short> queryBuilder = dao.queryBuilder();
            // Templates come back in ascending templateId order; a failed query leaves list null.
            queryBuilder.orderBy("templateId", true);

            list = dao.query(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateEntity.read(): " + e.toString());
        }
        return list;
    }

    @Override
    public void write(VehicleInspectionTemplateEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateEntity, Short> dao = helper.getVehicleInspectionTemplateDao();
            // Inserts the template when its id is not in the table yet, otherwise overwrites the
            // stored row.
            dao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(VehicleInspectionTemplateEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateEntity, Short> dao = helper.getVehicleInspectionTemplateDao();
            // Deletes by the entity's template id; a failure is only logged, so the caller cannot
            // detect it.
            dao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        try {
            Dao<VehicleInspectionTemplateEntity, Short> dao = helper.getVehicleInspectionTemplateDao();
            // Fetches every template and deletes them together by id.
            dao.delete(dao.queryForAll());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "VehicleInspectionTemplateEntity.deleteAll(): " + e.toString());
        }
    }
}
