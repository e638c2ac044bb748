/*
 * Manages responder job priority rows keyed by a Short id, taking the ORMLite Dao from
 * DatabaseHelper on every call and keeping nothing between calls. Read failures are reported only
 * as a null result. Write and delete failures are logged and then ignored, so callers must read
 * back if they need to confirm a change.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.ResponderJobPriorityEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ResponderJobPriorityDAO implements BaseDAO<ResponderJobPriorityEntity>
{

	/**
	 * Only ent's id is used. Null comes back when the id is unknown or when the query throws, and
	 * neither case is logged.
	 */
	@Override
	public ResponderJobPriorityEntity read(ResponderJobPriorityEntity ent,
			DatabaseHelper dbHelper) throws SQLException
	{
		ResponderJobPriorityEntity priority = null;
		try
		{
			priority = dbHelper.getResponderJobPriorityDao().queryForId(ent.getId());
		}
		catch (java.sql.SQLException e)
		{
			priority = null;
		}
		return priority;
	}

	@Override
	public List<ResponderJobPriorityEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<ResponderJobPriorityEntity> priorityList = null;
		
		try
		{
			Dao<ResponderJobPriorityEntity, Short> jobPriorityDao = dbHelper.getResponderJobPriorityDao();
			// The builder carries no filter or sort, so priorities return in database order;
			// sorting by rank, if needed, is left to callers.
			QueryBuilder<ResponderJobPriorityEntity, Short> queryBuilder = jobPriorityDao.queryBuilder();
			priorityList = jobPriorityDao.query(queryBuilder.prepare());
		}
		catch (java.sql.SQLException e)
		{
			// Null, not an empty list, is the failure signal, so callers need a null check.
			priorityList = null;
			Log.e("Apex.PTransport", "ResponderJobPriorityEntity.read(): " + e.toString());
		}
		
		return priorityList;
	}

	@Override
	public void write(ResponderJobPriorityEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// A priority with a stored id is updated; one without becomes a new row.
			dbHelper.getResponderJobPriorityDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobPriorityEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(ResponderJobPriorityEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			dbHelper.getResponderJobPriorityDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobPriorityEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<ResponderJobPriorityEntity, Short> jobPriorityDao = dbHelper.getResponderJobPriorityDao();
			// Loads every priority into memory, then deletes those rows by id; a row added in
			// between remains.
			List<ResponderJobPriorityEntity> list = jobPriorityDao.queryForAll();
			jobPriorityDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobPriorityEntity.deleteAll(): " + e.toString());
		}
	}
}
