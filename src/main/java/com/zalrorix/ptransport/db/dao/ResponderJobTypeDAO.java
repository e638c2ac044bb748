/*
 * Handles responder job type rows, keyed by a Short id, via the ORMLite Dao returned by
 * DatabaseHelper on each call. No state is held, so methods may be called in any order. ORMLite
 * errors never leave these methods. Reads give null, while writes and deletes log the error and
 * return normally.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.ResponderJobTypeEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ResponderJobTypeDAO implements BaseDAO<ResponderJobTypeEntity>
{
	/**
	 * Looks the type up by ent's id only. A null result covers both an unknown id and a failed
	 * query; the failure is not logged.
	 */
	@Override
	public ResponderJobTypeEntity read(ResponderJobTypeEntity ent, DatabaseHelper dbHelper) throws SQLException
	{
		ResponderJobTypeEntity respJobType = null;
		
		try
		{
			respJobType = dbHelper.getResponderJobTypeDao().queryForId(ent.getId());
		}
		catch (java.sql.SQLException e)
		{
			respJobType = null;
		}
		
		return respJobType;
	}

	@Override
	public List<ResponderJobTypeEntity> readAll(DatabaseHelper dbHelper) throws SQLException
	{
		List<ResponderJobTypeEntity> respJobTypeList = null;
		
		try
		{
			Dao<ResponderJobTypeEntity, Short> responderJobTypeDao = dbHelper.getResponderJobTypeDao();
			// The empty builder prepares a select of every job type with no ordering, so the
			// database decides the row order.
			QueryBuilder<ResponderJobTypeEntity, Short> queryBuilder = responderJobTypeDao.queryBuilder();
			respJobTypeList = responderJobTypeDao.query(queryBuilder.prepare());
		}
		catch (java.sql.SQLException e)
		{
			// Null here marks a failure; an empty table gives an empty list instead.
			respJobTypeList = null;
			Log.e("Apex.PTransport", "ResponderJobTypeEntity.read(): " + e.toString());
		}
		
		return respJobTypeList;
	}

	@Override
	public void write(ResponderJobTypeEntity ent, DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			// Updates the stored row when the id already exists and inserts one when it does not,
			// so writing a type twice keeps a single row.
			dbHelper.getResponderJobTypeDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobTypeEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(ResponderJobTypeEntity ent, DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			dbHelper.getResponderJobTypeDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobTypeEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<ResponderJobTypeEntity, Short> responderJobTypeDao = dbHelper.getResponderJobTypeDao();
			// All types are loaded and then deleted by id, so a type written between the two calls
			// is kept.
			List<ResponderJobTypeEntity> list = responderJobTypeDao.queryForAll();
			responderJobTypeDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobTypeEntity.deleteAll(): " + e.toString());
		}
	}
}
