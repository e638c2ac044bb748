/*
 * Reads and writes responder job outcome codes, keyed by a Short id, using the ORMLite Dao that
 * DatabaseHelper supplies fresh on each call. Every method catches ORMLite's checked SQLException
 * internally. As a result, the android SQLException named in the signatures does not report these
 * errors. The readers return null on failure, and the writers log the error and carry on.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.ResponderJobOutcomeCodeEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ResponderJobOutcomeCodeDAO implements BaseDAO<ResponderJobOutcomeCodeEntity>
{
	/**
	 * Looks the code up by ent's id alone. Null is returned both for an unknown id and for a
	 * failed query, and the failure is not logged.
	 */
	@Override
	public ResponderJobOutcomeCodeEntity read(ResponderJobOutcomeCodeEntity ent, DatabaseHelper dbHelper) throws SQLException
	{
		ResponderJobOutcomeCodeEntity outcomeCode = null;
		
		try
		{
			outcomeCode = dbHelper.getResponderJobOutcomeCodeDao().queryForId(ent.getId());
		}
		catch (java.sql.SQLException e)
		{
			outcomeCode = null;
		}
		
		return outcomeCode;
	}

	@Override
	public List<ResponderJobOutcomeCodeEntity> readAll(DatabaseHelper dbHelper) throws SQLException
	{
		List<ResponderJobOutcomeCodeEntity> outcomeCodeList = null;
		
		try
		{
			Dao<ResponderJobOutcomeCodeEntity, Short> responderOutcomeCodeDao = dbHelper.getResponderJobOutcomeCodeDao();
			// With no clauses added, the prepared query selects all outcome codes in database
			// order, the same rows queryForAll would give.
			QueryBuilder<ResponderJobOutcomeCodeEntity, Short> queryBuilder = responderOutcomeCodeDao.queryBuilder();
			outcomeCodeList = responderOutcomeCodeDao.query(queryBuilder.prepare());
		}
		catch (java.sql.SQLException e)
		{
			// Returning null here means callers must check for null before using the list, since
			// an empty table gives an empty list instead.
			outcomeCodeList = null;
			Log.e("Apex.PTransport", "ResponderJobOutcomeCodeEntity.read(): " + e.toString());
		}
		
		return outcomeCodeList;
	}

	@Override
	public void write(ResponderJobOutcomeCodeEntity ent, DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			// Inserts the code when its id has no row and updates the existing row otherwise, so
			// repeated writes do not duplicate it.
			dbHelper.getResponderJobOutcomeCodeDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobOutcomeCodeEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(ResponderJobOutcomeCodeEntity ent, DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			dbHelper.getResponderJobOutcomeCodeDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobOutcomeCodeEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<ResponderJobOutcomeCodeEntity, Short> responderOutcomeCodeDao = dbHelper.getResponderJobOutcomeCodeDao();
			// All outcome codes are read and then deleted by their ids; rows inserted in between
			// are not touched.
			List<ResponderJobOutcomeCodeEntity> list = responderOutcomeCodeDao.queryForAll();
			responderOutcomeCodeDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "ResponderJobOutcomeCodeEntity.deleteAll(): " + e.toString());
		}
	}
}
