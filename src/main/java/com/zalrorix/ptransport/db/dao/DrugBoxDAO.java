/*
 * Persists drug box rows through the Integer-keyed ORMLite Dao from DatabaseHelper, which each
 * method requests afresh. ORMLite's checked java.sql.SQLException is trapped in every method, so
 * none of them ever throws it. read drops the error silently, while readAll, write, delete and
 * deleteAll log it and return null or nothing.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DrugBoxDAO implements BaseDAO<DrugBoxEntity> {

	@Override
	public DrugBoxEntity read(DrugBoxEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// The id comes from the key entity; queryForId returns null when it matches no row,
			// the same result a caught failure produces.
			return (DrugBoxEntity) helper.getDrugBoxDao().queryForId(key.getId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<DrugBoxEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DrugBoxEntity, Integer> dao = helper.getDrugBoxDao();
			// Builds a query with no conditions, so every row is returned in the order the
			// database gives.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugBoxEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(DrugBoxEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// createOrUpdate decides between insert and update by whether a row with this id
			// exists.
			helper.getDrugBoxDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugBoxEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(DrugBoxEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Removes the stored row with this entity's id; an unmatched id changes nothing.
			helper.getDrugBoxDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugBoxEntity.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DrugBoxEntity, Integer> dao = helper.getDrugBoxDao();
			// Full read followed by a delete of that exact list; a failure in either call is only
			// logged.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DrugBoxEntity.deleteAll(): " + e.toString());
		}
	}

}
