/*
 * Reads and writes JobEntity rows keyed by the Integer job number, using the Dao from
 * DatabaseHelper. Exceptions from ORMLite are caught in every method. Reads return null, and the
 * other methods log the exception and return.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class JobDAO implements BaseDAO<JobEntity> {
	/**
	 * The job number is the key. Null means either that no such job exists or that the query
	 * failed.
	 */
	@Override
	public JobEntity read(JobEntity entity, DatabaseHelper theDb) throws SQLException {
		JobEntity theEntity = null;

		try {
			Dao<JobEntity, Integer> jobDao = null;

			jobDao = theDb.getJobsDao();
			theEntity = jobDao.queryForId(entity.getJobNumber());

		} catch (java.sql.SQLException e) {
			return null;
		}

		return theEntity;
	}

	/**
	 * Returns all jobs, unordered. Returns null only on error.
	 */
	@Override
	public List<JobEntity> readAll(DatabaseHelper theDb) throws SQLException {
		List<JobEntity> theDbResults = null;
		Dao<JobEntity, Integer> jobDao = null;

		try {
			jobDao = theDb.getJobsDao();
			theDbResults = jobDao.queryForAll();

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobEntity.readAll(): " + e.toString());
			return null;
		}

		return theDbResults;
	}

	/**
	 * A job whose number is already stored is updated in place, and a new number inserts a row.
	 */
	@Override
	public void write(JobEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<JobEntity, Integer> jobDao = null;

		try {
			jobDao = theDb.getJobsDao();
			jobDao.createOrUpdate(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobEntity.write(): " + e.toString());

		}
		
	}

	@Override
	public void delete(JobEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<JobEntity, Integer> jobDao = null;

		try {
			jobDao = theDb.getJobsDao();
			jobDao.delete(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobEntity.delete(): " + e.toString());

		}
	}
	
	/**
	 * Removes every job present when queryForAll runs, by passing that list to delete.
	 */
	@Override
	public void deleteAll(DatabaseHelper theDb) throws SQLException {
		Dao<JobEntity, Integer> jobDao = null;

		try {
			jobDao = theDb.getJobsDao();
			jobDao.delete(jobDao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobEntity.deleteAll(): " + e.toString());
		}
	}

}
