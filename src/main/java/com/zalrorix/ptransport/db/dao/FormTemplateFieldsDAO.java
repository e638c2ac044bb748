/*
 * Gives create, read, update and delete access to FormTemplateFieldsEntity rows, keyed by an
 * Integer id, through the Dao that DatabaseHelper supplies. Every method catches
 * java.sql.SQLException. Reads return null, while the write and delete methods log the exception
 * under the Apex.PTransport tag and return normally.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class FormTemplateFieldsDAO implements BaseDAO<FormTemplateFieldsEntity> {
	/**
	 * Only entity.getId() is used for the lookup. A missing row and a failed query both give null,
	 * so a caller cannot tell them apart.
	 */
	@Override
	public FormTemplateFieldsEntity read(FormTemplateFieldsEntity entity, DatabaseHelper theDb) throws SQLException {
		FormTemplateFieldsEntity theEntity = null;

		try {
			Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = null;

			formTemplateFieldsDao = theDb.getFormTemplateFieldsDao();
			theEntity = formTemplateFieldsDao.queryForId(entity.getId());

		} catch (java.sql.SQLException e) {
			return null;
		}

		return theEntity;
	}

	/**
	 * No conditions are added to the builder, so the prepared query selects all rows, unordered.
	 * Null means the query failed, and an empty list means the table is empty.
	 */
	@Override
	public List<FormTemplateFieldsEntity> readAll(DatabaseHelper theDb) throws SQLException {
		List<FormTemplateFieldsEntity> theDbResults = null;
		Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = null;

		try {

			formTemplateFieldsDao = theDb.getFormTemplateFieldsDao();
            QueryBuilder<FormTemplateFieldsEntity, Integer> qb = formTemplateFieldsDao.queryBuilder();

            PreparedQuery<FormTemplateFieldsEntity> pq = qb.prepare();
            theDbResults = formTemplateFieldsDao.query(pq);
			return theDbResults;

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateFieldsEntity.read(): " + e.toString());
			return null;
		}
	}

	@Override
	public void write(FormTemplateFieldsEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = null;

		try {
			formTemplateFieldsDao = theDb.getFormTemplateFieldsDao();
			formTemplateFieldsDao.createOrUpdate(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateFieldsEntity.write(): " + e.toString());

		}
	}

	/**
	 * Deletes the row whose id matches the entity. If no such row exists nothing changes, and this
	 * code logs nothing.
	 */
	@Override
	public void delete(FormTemplateFieldsEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = null;

		try {
			formTemplateFieldsDao = theDb.getFormTemplateFieldsDao();
			formTemplateFieldsDao.delete(entity);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateFieldsEntity.delete(): " + e.toString());
		}
		
	}
	
	/**
	 * Loads every row and then deletes that list in a second statement, so rows written between
	 * the two calls are not removed.
	 */
	@Override
	public void deleteAll(DatabaseHelper theDb) throws SQLException {
		Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = null;

		try {
			formTemplateFieldsDao = theDb.getFormTemplateFieldsDao();
			formTemplateFieldsDao.delete(formTemplateFieldsDao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateFieldsEntity.deleteAll(): " + e.toString());
		}
	}

}
