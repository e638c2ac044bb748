/*
 * Reads, lists, saves and deletes transport type rows through the ORMLite DAO that DatabaseHelper
 * hands out, fetching that DAO afresh in each method so the class keeps no state between calls.
 * Each method catches the checked java.sql.SQLException that ORMLite throws. read turns it into a
 * null result; the other methods log it under the Apex.PTransport tag and return normally. The
 * declared android.database.SQLException is therefore not raised by these bodies, and callers
 * cannot tell a failed write or delete from a successful one.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.TransportTypesEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class TransportTypesDAO implements BaseDAO<TransportTypesEntity> {

    @Override
    public TransportTypesEntity read(TransportTypesEntity transportTypesEntity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<TransportTypesEntity, Integer> dao = helper.getTransportTypesDao();
            // queryForId gives null when no row has this id, so null means either not found or a
            // failed query.
            return dao.queryForId(transportTypesEntity.getId());
        } catch (java.sql.SQLException e) {
            return null;
        }
    }

    @Override
    public List<TransportTypesEntity> readAll(DatabaseHelper helper) throws SQLException {
        List<TransportTypesEntity> list = null;
        try {
            Dao<TransportTypesEntity, Integer> dao = helper.getTransportTypesDao();
            QueryBuilder<TransportTypesEntity, Integer> queryBuilder = dao.queryBuilder();
            // Ascending sort on typeDesc; if the query fails, list stays null rather than empty,
            // so callers must null-check.
            queryBuilder.orderBy("typeDesc", true);

            list = dao.query(queryBuilder.prepare());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "TransportTypesEntity.read(): " + e.toString());
        }
        return list;
    }

    @Override
    public void write(TransportTypesEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<TransportTypesEntity, Integer> dao = helper.getTransportTypesDao();
            // createOrUpdate inserts when the entity's id is not yet in the table and updates the
            // existing row otherwise.
            dao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "TransportTypesEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(TransportTypesEntity entity, DatabaseHelper helper) throws SQLException {
        try {
            Dao<TransportTypesEntity, Integer> dao = helper.getTransportTypesDao();
            dao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "TransportTypesEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        try {
            Dao<TransportTypesEntity, Integer> dao = helper.getTransportTypesDao();
            // Loads every row first and then deletes that collection by id, so the work grows with
            // table size.
            dao.delete(dao.queryForAll());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "TransportTypesEntity.deleteAll(): " + e.toString());
        }
    }
}
