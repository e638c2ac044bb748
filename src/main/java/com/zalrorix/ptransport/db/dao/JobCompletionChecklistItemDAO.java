/*
 * Handles storage of JobCompletionChecklistItemEntity rows, keyed by an Integer checklist item id,
 * using the Dao held by DatabaseHelper. Each method obtains the Dao and makes one ORMLite call, or
 * two for deleteAll. Each method catches java.sql.SQLException so that none escapes. The
 * android.database.SQLException in the signatures is not the type caught.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.JobCompletionChecklistItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class JobCompletionChecklistItemDAO implements BaseDAO<JobCompletionChecklistItemEntity> {
	/**
	 * Uses getCCItemId() as the key. Returns null both when the item is absent and when the query
	 * fails.
	 */
	@Override
	public JobCompletionChecklistItemEntity read(JobCompletionChecklistItemEntity entity, DatabaseHelper theDb) throws SQLException {
		JobCompletionChecklistItemEntity theEntity = null;

		try {
			Dao<JobCompletionChecklistItemEntity, Integer> jccItemDao = null;

			jccItemDao = theDb.getJobCompletionChecklistItemDao();
			theEntity = jccItemDao.queryForId(entity.getCCItemId());

		} catch (java.sql.SQLException e) {
			return null;
		}

		return theEntity;
	}

	/**
	 * An empty QueryBuilder is prepared and run, which selects all items with no sort. An empty
	 * table gives an empty list, and a failure gives null.
	 */
	@Override
	public List<JobCompletionChecklistItemEntity> readAll(DatabaseHelper theDb) throws SQLException {
		List<JobCompletionChecklistItemEntity> theDbResults = null;
		Dao<JobCompletionChecklistItemEntity, Integer> jccItemDao = null;

		try {

			jccItemDao = theDb.getJobCompletionChecklistItemDao();
            QueryBuilder<JobCompletionChecklistItemEntity, Integer> qb = jccItemDao.queryBuilder();

            PreparedQuery<JobCompletionChecklistItemEntity> pq = qb.prepare();
            theDbResults = jccItemDao.query(pq);
			return theDbResults;

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobCompletionChecklistItemEntity.read(): " + e.toString());
			return null;
		}
	}

	/**
	 * Inserts a new item, or updates the existing one with the same id. A failure is only logged,
	 * so the caller cannot tell it from success.
	 */
	@Override
	public void write(JobCompletionChecklistItemEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<JobCompletionChecklistItemEntity, Integer> jccItemDao = null;

		try {
			jccItemDao = theDb.getJobCompletionChecklistItemDao();
			jccItemDao.createOrUpdate(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobCompletionChecklistItemEntity.write(): " + e.toString());

		}
		
	}

	@Override
	public void delete(JobCompletionChecklistItemEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<JobCompletionChecklistItemEntity, Integer> jccItemDao = null;

		try {
			jccItemDao = theDb.getJobCompletionChecklistItemDao();
			jccItemDao.delete(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobCompletionChecklistItemEntity.delete(): " + e.toString());

		}
		
	}

	/**
	 * Deletes the rows returned by queryForAll, so only items present at that moment are removed.
	 */
	@Override
	public void deleteAll(DatabaseHelper theDb) throws SQLException {
		Dao<JobCompletionChecklistItemEntity, Integer> jccItemDao = null;

		try {
			jccItemDao = theDb.getJobCompletionChecklistItemDao();
			jccItemDao.delete(jccItemDao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobCompletionChecklistItemEntity.deleteAll(): " + e.toString());
		}
		
	}

}
