/*
 * Reads and writes form template rows through the UUID-keyed ORMLite Dao that DatabaseHelper
 * supplies on each call. No state is held, so one instance works with any helper passed in.
 * ORMLite's checked java.sql.SQLException is caught in every method: read hides it silently, and
 * the rest log it and return null or nothing.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.UUID;

public class FormTemplateDAO implements BaseDAO<FormTemplateEntity> {

	@Override
	public FormTemplateEntity read(FormTemplateEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// The key entity's getId gives the UUID looked up; null results cover both a missing
			// row and a failed query.
			return (FormTemplateEntity) helper.getFormTemplateDao().queryForId(key.getId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<FormTemplateEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<FormTemplateEntity, UUID> dao = helper.getFormTemplateDao();
			// An unfiltered query returns every template; after a logged failure null, not an
			// empty list, reaches the caller.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(FormTemplateEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// createOrUpdate checks for an existing row with this UUID and updates it, or inserts
			// a new row if none exists.
			helper.getFormTemplateDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(FormTemplateEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Deletes the row matching this template's UUID, logging any failure.
			helper.getFormTemplateDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<FormTemplateEntity, UUID> dao = helper.getFormTemplateDao();
			// Removes exactly the rows that the preceding full read returned.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "FormTemplateEntity.deleteAll(): " + e.toString());
		}
	}
}
