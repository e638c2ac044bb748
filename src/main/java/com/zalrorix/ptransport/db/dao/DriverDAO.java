/*
 * Data access for driver rows over the Integer-keyed ORMLite Dao supplied by DatabaseHelper,
 * fetched again in each method. It differs from the sibling DAOs only in that readAll sorts by the
 * name column. Checked java.sql.SQLException is caught everywhere, so callers learn of a failure
 * only through a null result, with the error logged in every method except read.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class DriverDAO implements BaseDAO<DriverEntity> {

	@Override
	public DriverEntity read(DriverEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// A null return means either that no row has this id or that the lookup failed, which
			// callers cannot tell apart.
			return (DriverEntity) helper.getDriverDao().queryForId(key.getId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<DriverEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DriverEntity, Integer> dao = helper.getDriverDao();
			QueryBuilder<DriverEntity, Integer> queryBuilder = dao.queryBuilder();
			// Ascending sort on the name column, so rows named B and A come back as A then B; the
			// string must match the column name as mapped by ORMLite or the query fails and null
			// is returned.
			queryBuilder.orderBy("name", true);
			return dao.query(queryBuilder.prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DriverEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(DriverEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Inserts a new row or updates the row with the same id, depending on whether that id
			// is already stored.
			helper.getDriverDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DriverEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(DriverEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Deletes by id only; a failure is logged and swallowed.
			helper.getDriverDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DriverEntity.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DriverEntity, Integer> dao = helper.getDriverDao();
			// Fetches every row and deletes that collection, so rows inserted between the two
			// calls survive.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DriverEntity.deleteAll(): " + e.toString());
		}
	}

}
