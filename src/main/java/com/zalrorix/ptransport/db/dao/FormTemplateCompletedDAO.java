/*
 * Handles completed form template rows through a UUID-keyed ORMLite Dao from DatabaseHelper,
 * requested again in each method. The row key is read with getFormTemplateCompletedId instead of
 * getId. Each method catches ORMLite's checked java.sql.SQLException: read returns null without
 * logging, readAll logs and returns null, and write, delete and deleteAll log and return normally.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.UUID;

public class FormTemplateCompletedDAO implements BaseDAO<FormTemplateCompletedEntity> {

	@Override
	public FormTemplateCompletedEntity read(FormTemplateCompletedEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// getFormTemplateCompletedId supplies the UUID key; a null key entity throws
			// NullPointerException, and a UUID that matches no row gives null.
			return (FormTemplateCompletedEntity) helper.getFormTemplateCompletedDao().queryForId(key.getFormTemplateCompletedId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<FormTemplateCompletedEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<FormTemplateCompletedEntity, UUID> dao = helper.getFormTemplateCompletedDao();
			// Returns every completed form row unfiltered; an empty table gives an empty list and
			// a failure gives null.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateCompletedEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(FormTemplateCompletedEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// createOrUpdate inserts the entity when its UUID is not stored and updates the
			// matching row otherwise.
			helper.getFormTemplateCompletedDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateCompletedEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(FormTemplateCompletedEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Deletes by the entity's UUID; the other field values do not affect which row is
			// removed.
			helper.getFormTemplateCompletedDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateCompletedEntity.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<FormTemplateCompletedEntity, UUID> dao = helper.getFormTemplateCompletedDao();
			// Reads all completed forms and then deletes that list, so rows written between the
			// two calls remain.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateCompletedEntity.deleteAll(): " + e.toString());
		}
	}

}
