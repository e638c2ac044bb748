/*
 * Wraps the Long-keyed ORMLite Dao for drug rows that DatabaseHelper provides, requesting it on
 * every call. Checked java.sql.SQLException is caught in each method and turned into a null return
 * or a Log.e line, so callers must check for null results instead of catching.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DrugDAO implements BaseDAO<DrugEntity> {

	@Override
	public DrugEntity read(DrugEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// getId on the key supplies the lookup id; the result is null when no row matches or
			// when the query fails.
			return (DrugEntity) helper.getDrugDao().queryForId(key.getId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<DrugEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DrugEntity, Long> dao = helper.getDrugDao();
			// A query with no conditions returns every drug row; a failure leads to the null
			// return below.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(DrugEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Stores the entity, inserting it when its id is new and updating the row when that id
			// is already stored.
			helper.getDrugDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(DrugEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Deletes the row by this entity's id, logging any failure.
			helper.getDrugDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugEntity.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DrugEntity, Long> dao = helper.getDrugDao();
			// Deletes exactly the rows returned by the full read just before it.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugEntity.deleteAll(): " + e.toString());
		}
	}

}
