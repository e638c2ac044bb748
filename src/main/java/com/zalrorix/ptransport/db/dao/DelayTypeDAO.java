/*
 * Handles delay type rows through the Integer-keyed ORMLite Dao obtained from DatabaseHelper on
 * every call. The helper is passed in rather than stored, so one instance serves any helper. Each
 * method catches ORMLite's checked java.sql.SQLException: read returns null without logging,
 * readAll logs and returns null, and write and delete only log.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.DelayTypeEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class DelayTypeDAO implements BaseDAO<DelayTypeEntity> {

	@Override
	public DelayTypeEntity read(DelayTypeEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// Uses the key entity only for its id; a null key throws NullPointerException, and an
			// unknown id gives null.
			return (DelayTypeEntity) helper.getDelayTypeDao().queryForId(key.getId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<DelayTypeEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DelayTypeEntity, Integer> dao = helper.getDelayTypeDao();
			// An empty table yields an empty list, while a failed query yields the null below, so
			// the two cases stay distinguishable.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DelayTypeEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(DelayTypeEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// createOrUpdate picks insert or update by checking whether this id already exists.
			helper.getDelayTypeDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DelayTypeEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(DelayTypeEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Removes the row matching this entity's id; any other field values are ignored.
			helper.getDelayTypeDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DelayTypeEntity.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<DelayTypeEntity, Integer> dao = helper.getDelayTypeDao();
			// Two steps, a full read and then a delete of exactly those rows; a failure in either
			// step is logged and the method returns normally.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "DelayTypeEntity.deleteAll(): " + e.toString());
		}
	}

}
