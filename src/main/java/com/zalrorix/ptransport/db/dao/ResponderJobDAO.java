/*
 * Each method fetches the responder jobs Dao from DatabaseHelper at the time of the call, so the
 * class holds no state. Reads return null on ORMLite errors. readAll logs the error, but read
 * stays silent. Neither reader sorts its rows.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * ORMLite access to responder jobs, keyed by the Integer job number. Failures in write and delete are
 * logged and not reported to the caller.
 */
public class ResponderJobDAO implements BaseDAO<ResponderJobEntity>
{
	/**
	 * Only ent's job number is used as the key. A null result can mean the job is not stored or
	 * that the query failed; read does not log, so the two cases look the same.
	 */
	@Override
	public ResponderJobEntity read(ResponderJobEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		ResponderJobEntity job = null;
		
		try
		{
			job = dbHelper.getResponderJobsDao().queryForId(ent.getJobNumber());
		}
		catch (java.sql.SQLException e)
		{
			job = null;
		}
		
		return job;
	}

	@Override
	public List<ResponderJobEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<ResponderJobEntity> responderJobs = null;
		
		try
		{
			// queryForAll returns every job unsorted; callers that show jobs in order have to sort
			// the list themselves.
			responderJobs = dbHelper.getResponderJobsDao().queryForAll();
		}
		catch (java.sql.SQLException e)
		{
			// A null list, not an empty one, signals a failed query.
			responderJobs = null;
            Log.e("Apex.PTransport", "ResponderJobEntity.readAll(): " + e.toString());
		}
		
		return responderJobs;
	}

	@Override
	public void write(ResponderJobEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// A job number already stored is updated in place; a new one becomes a new row.
			dbHelper.getResponderJobsDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "ResponderJobEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(ResponderJobEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			dbHelper.getResponderJobsDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "ResponderJobEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<ResponderJobEntity, Integer> responderJobsDao = dbHelper.getResponderJobsDao();
			// All jobs are loaded first and then deleted by job number, so a job written between
			// these two calls stays in the table.
			List<ResponderJobEntity> list = responderJobsDao.queryForAll();
			responderJobsDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "ResponderJobEntity.deleteAll(): " + e.toString());
		}
	}
}
