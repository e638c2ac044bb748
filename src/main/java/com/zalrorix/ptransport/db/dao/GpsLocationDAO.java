/*
 * Stores GpsLocationEntity rows keyed by their Long timestamp, using the Dao from DatabaseHelper.
 * Besides the BaseDAO operations, it hands out the Dao's UpdateBuilder so callers can run column
 * updates of their own. Failures are caught and either logged or turned into null rather than
 * thrown.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.GpsLocationEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class GpsLocationDAO implements BaseDAO<GpsLocationEntity> {
	/**
	 * The entity's timestamp serves as the key, so the lookup finds only the row with exactly that
	 * timestamp. Returns null on no match or on error.
	 */
	@Override
	public GpsLocationEntity read(GpsLocationEntity entity, DatabaseHelper theDb) throws SQLException {
		GpsLocationEntity theEntity = null;

		try {
			Dao<GpsLocationEntity, Long> gpsLocationDao = null;

			gpsLocationDao = theDb.getGpsLocationEntityDao();
			theEntity = gpsLocationDao.queryForId(entity.getTimestamp());

		} catch (java.sql.SQLException e) {
			return null;
		}

		return theEntity;
	}

	/**
	 * Returns a fresh UpdateBuilder bound to the location table. Nothing changes until the caller
	 * sets column values and conditions and calls update() on it. On failure the stack trace is
	 * printed and null is returned, so callers must check for null before use.
	 */
	public UpdateBuilder<GpsLocationEntity, Long> getUpdateBuilder(DatabaseHelper theDb) {
		UpdateBuilder<GpsLocationEntity, Long> updateBuilder = null;
		try {
			updateBuilder = theDb.getGpsLocationEntityDao().updateBuilder();

		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			return null;
		}

		return updateBuilder;
	}
	@Override
	public List<GpsLocationEntity> readAll(DatabaseHelper theDb) throws SQLException {
		List<GpsLocationEntity> theDbResults = null;
		Dao<GpsLocationEntity, Long> phtDao = null;

		try {
			phtDao = theDb.getGpsLocationEntityDao();
			theDbResults = phtDao.queryForAll();

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "GpsLocationEntity.readAll(): " + e.toString());
			return null;
		}

		return theDbResults;
	}

	/**
	 * Because the timestamp is the key, writing a second entity with an existing timestamp
	 * overwrites that row instead of adding one.
	 */
	@Override
	public void write(GpsLocationEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<GpsLocationEntity, Long> gpsLocationEntityDao = null;

		try {
			gpsLocationEntityDao = theDb.getGpsLocationEntityDao();
			gpsLocationEntityDao.createOrUpdate(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "GpsLocationEntity.write(): " + e.toString());

		}
	}

	@Override
	public void delete(GpsLocationEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<GpsLocationEntity, Long> gpsLocationDao = null;

		try {
			gpsLocationDao = theDb.getGpsLocationEntityDao();
			gpsLocationDao.delete(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "GpsLocationEntity.delete(): " + e.toString());

		}
	}

	@Override
	public void deleteAll(DatabaseHelper theDb) throws SQLException {
		Dao<GpsLocationEntity, Long> gpsLocationEntityDao = null;

		try {
			gpsLocationEntityDao = theDb.getGpsLocationEntityDao();
			gpsLocationEntityDao.delete(gpsLocationEntityDao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobEntity.deleteAll(): " + e.toString());
		}
	}
}
