/*
 * Handles mobility level rows, keyed by an Integer id, through the ORMLite Dao fetched from
 * DatabaseHelper on each call. Reads return null on any ORMLite error, and writes and deletes log
 * the error and return as if they had succeeded. Only readAll sorts its result, which makes it the
 * one to use where a fixed display order matters.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.MobilityLevelEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class MobilityLevelDAO implements BaseDAO<MobilityLevelEntity>
{
	/**
	 * Looks the row up by ent's id only. The result is null when nothing matches or the query
	 * throws, and nothing is logged in either case.
	 */
	@Override
	public MobilityLevelEntity read(MobilityLevelEntity ent,
			DatabaseHelper dbHelper) throws SQLException
	{
		MobilityLevelEntity mobilityLevel = null;
		
		try
		{
			mobilityLevel = dbHelper.getMobilityLevelDao().queryForId(ent.getId());
		}
		catch (java.sql.SQLException e)
		{
			mobilityLevel = null;
		}
		
		return mobilityLevel;
	}

	@Override
	public List<MobilityLevelEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<MobilityLevelEntity> mobilityLevels = null;
		
		try
		{
			Dao<MobilityLevelEntity, Integer> mobilityLevelDao = dbHelper.getMobilityLevelDao();
			QueryBuilder<MobilityLevelEntity, Integer> queryBuilder = mobilityLevelDao.queryBuilder();
			// Ascending sort on the code column: stored codes 3, 1, 2 come back as 1, 2, 3. The
			// string must be a real column name, or prepare or query throws, and the method then
			// logs and returns null.
			queryBuilder.orderBy("code", true);
			mobilityLevels = mobilityLevelDao.query(queryBuilder.prepare());
		}
		catch (java.sql.SQLException e)
		{
			// Callers get null here rather than an empty list, so they must check for null before
			// iterating.
			mobilityLevels = null;
            Log.e("Apex.PTransport", "MobilityLevelEntity.read(): " + e.toString());
		}
		
		return mobilityLevels;
	}

	@Override
	public void write(MobilityLevelEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// Creates the row if its id is not yet stored and updates it if it is.
			dbHelper.getMobilityLevelDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "MobilityLevelEntity.write(): " + e.toString());
		}		
	}

	@Override
	public void delete(MobilityLevelEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			dbHelper.getMobilityLevelDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "MobilityLevelEntity.delete(): " + e.toString());
		}		
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<MobilityLevelEntity, Integer> mobilityLevelDao = dbHelper.getMobilityLevelDao();
			// Deletion goes by the ids of the rows just loaded, so rows inserted after this query
			// are not removed.
			List<MobilityLevelEntity> list = mobilityLevelDao.queryForAll();
			mobilityLevelDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "MobilityLevelEntity.deleteAll(): " + e.toString());
		}
	}
}
