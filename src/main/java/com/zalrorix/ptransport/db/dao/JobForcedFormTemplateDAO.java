/*
 * Provides storage for JobForcedFormTemplateEntity rows keyed by UUID, through the Dao that
 * DatabaseHelper returns. Every method follows one pattern: get the Dao, make the ORMLite call,
 * and catch java.sql.SQLException. Reads return null on failure, while the write and delete
 * methods only log it. Since no exception reaches the caller, a null from read or readAll is the
 * only failure signal.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.JobForcedFormTemplateEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class JobForcedFormTemplateDAO implements BaseDAO<JobForcedFormTemplateEntity> {
	/**
	 * Only the UUID from getId() matters for the lookup. An absent row or an error gives null.
	 */
	@Override
	public JobForcedFormTemplateEntity read(JobForcedFormTemplateEntity entity, DatabaseHelper theDb) throws SQLException {
		JobForcedFormTemplateEntity theEntity = null;

		try {
			Dao<JobForcedFormTemplateEntity, UUID> jobForcedFormTemplateDao = null;

			jobForcedFormTemplateDao = theDb.getJobForcedFormTemplateDao();
			theEntity = jobForcedFormTemplateDao.queryForId(entity.getId());

		} catch (java.sql.SQLException e) {
			return null;
		}

		return theEntity;
	}

	/**
	 * With no where clause, the prepared query returns every row. An empty list means there are no
	 * rows, and null means the query threw.
	 */
	@Override
	public List<JobForcedFormTemplateEntity> readAll(DatabaseHelper theDb) throws SQLException {
		List<JobForcedFormTemplateEntity> theDbResults = null;
		Dao<JobForcedFormTemplateEntity, UUID> jobForcedFormTemplateDao = null;

		try {

			jobForcedFormTemplateDao = theDb.getJobForcedFormTemplateDao();
            QueryBuilder<JobForcedFormTemplateEntity, UUID> qb = jobForcedFormTemplateDao.queryBuilder();

            PreparedQuery<JobForcedFormTemplateEntity> pq = qb.prepare();
            theDbResults = jobForcedFormTemplateDao.query(pq);

			return theDbResults;

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobForcedFormTemplateEntity.read(): " + e.toString());
			return null;
		}
	}

	/**
	 * createOrUpdate checks whether the UUID exists and then inserts or updates accordingly, so
	 * repeated writes of one entity keep a single row.
	 */
	@Override
	public void write(JobForcedFormTemplateEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<JobForcedFormTemplateEntity, UUID> jobForcedFormTemplateDao = null;

		try {
			jobForcedFormTemplateDao = theDb.getJobForcedFormTemplateDao();
			jobForcedFormTemplateDao.createOrUpdate(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobForcedFormTemplateEntity.write(): " + e.toString());

		}
		
	}

	@Override
	public void delete(JobForcedFormTemplateEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<JobForcedFormTemplateEntity, UUID> jobForcedFormTemplateDao = null;

		try {
			jobForcedFormTemplateDao = theDb.getJobForcedFormTemplateDao();
			jobForcedFormTemplateDao.delete(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobForcedFormTemplateEntity.delete(): " + e.toString());

		}
		
	}

	/**
	 * Uses two separate calls, a full select and then a batch delete, so the clear is not atomic
	 * and rows added in between survive.
	 */
	@Override
	public void deleteAll(DatabaseHelper theDb) throws SQLException {
		Dao<JobForcedFormTemplateEntity, UUID> jobForcedFormTemplateDao = null;

		try {
			jobForcedFormTemplateDao = theDb.getJobForcedFormTemplateDao();
			jobForcedFormTemplateDao.delete(jobForcedFormTemplateDao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "JobForcedFormTemplateEntity.deleteAll(): " + e.toString());
		}
		
	}

}
