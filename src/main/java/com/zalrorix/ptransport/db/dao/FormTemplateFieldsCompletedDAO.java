/*
 * Persists FormTemplateFieldsCompletedEntity rows, keyed by UUID, through the ORMLite Dao that
 * DatabaseHelper hands out. Each method fetches that Dao afresh from the helper and runs one
 * library call, or two for deleteAll. Any java.sql.SQLException becomes a log line or a null
 * result instead of being passed on. Callers can therefore spot a failure only as a null return
 * from read or readAll; write, delete and deleteAll give no sign. The declared
 * android.database.SQLException is a different, unchecked type from the one caught.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsCompletedEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class FormTemplateFieldsCompletedDAO implements BaseDAO<FormTemplateFieldsCompletedEntity> {
    /**
     * Looks up a row by the entity's completed-field UUID alone, so other fields of the argument
     * are ignored. Returns null both when no row has that id and when the query throws, and that
     * failure is not logged.
     */
    @Override
    public FormTemplateFieldsCompletedEntity read(FormTemplateFieldsCompletedEntity entity, DatabaseHelper theDb) throws SQLException {
        FormTemplateFieldsCompletedEntity theEntity = null;

        try {
            Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = null;

            formTemplateFieldsCompletedDao = theDb.getFormTemplateFieldsCompletedDao();
            theEntity = formTemplateFieldsCompletedDao.queryForId(entity.getFormTemplateFieldCompletedId());

        } catch (java.sql.SQLException e) {
            return null;
        }

        return theEntity;
    }

    /**
     * The QueryBuilder is left unconfigured, so it prepares a select with no where clause or
     * ordering and returns every row in whatever order the database gives. An empty table gives an
     * empty list, while a failure gives null.
     */
    @Override
    public List<FormTemplateFieldsCompletedEntity> readAll(DatabaseHelper theDb) throws SQLException {
        List<FormTemplateFieldsCompletedEntity> theDbResults = null;
        Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = null;

        try {

            formTemplateFieldsCompletedDao = theDb.getFormTemplateFieldsCompletedDao();
            QueryBuilder<FormTemplateFieldsCompletedEntity, UUID> qb = formTemplateFieldsCompletedDao.queryBuilder();

            PreparedQuery<FormTemplateFieldsCompletedEntity> pq = qb.prepare();
            theDbResults = formTemplateFieldsCompletedDao.query(pq);

            return theDbResults;

        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "FormTemplateFieldsCompletedEntity.read(): " + e.toString());
            return null;
        }
    }

    /**
     * createOrUpdate inserts when no row carries the entity's id and updates that row otherwise,
     * so writing the same entity twice leaves one row.
     */
    @Override
    public void write(FormTemplateFieldsCompletedEntity entity, DatabaseHelper theDb) throws SQLException {
        Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = null;

        try {
            formTemplateFieldsCompletedDao = theDb.getFormTemplateFieldsCompletedDao();
            formTemplateFieldsCompletedDao.createOrUpdate(entity);

        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "FormTemplateFieldsCompletedEntity.write(): " + e.toString());

        }
    }

    @Override
    public void delete(FormTemplateFieldsCompletedEntity entity, DatabaseHelper theDb) throws SQLException {
        Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = null;

        try {
            formTemplateFieldsCompletedDao = theDb.getFormTemplateFieldsCompletedDao();
            formTemplateFieldsCompletedDao.delete(entity);

        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "FormTemplateFieldsCompletedEntity.delete(): " + e.toString());

        }

    }

    @Override
    public void deleteAll(DatabaseHelper theDb) throws SQLException {
        Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = null;

        try {
            formTemplateFieldsCompletedDao = theDb.getFormTemplateFieldsCompletedDao();
            formTemplateFieldsCompletedDao.delete(formTemplateFieldsCompletedDao.queryForAll());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "FormTemplateFieldsCompletedEntity.deleteAll(): " + e.toString());
        }

	}

}
