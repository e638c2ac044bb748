/*
 * Stores sales accounts keyed by a Short account id, using the ORMLite Dao that DatabaseHelper
 * returns on each call. readAll gives the accounts sorted by short name. read and the write
 * methods go by account id. Failures are swallowed: readers return null and writers log the error.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.SalesAccountEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class SalesAccountDAO implements BaseDAO<SalesAccountEntity>
{
	/**
	 * The key is ent's account id; other fields of ent are ignored. Null means no such account or
	 * a failed, unlogged query.
	 */
	@Override
	public SalesAccountEntity read(SalesAccountEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		SalesAccountEntity salesAcc = null;
		
		try
		{
			salesAcc = dbHelper.getSalesAccountDao().queryForId(ent.getAccId());
		}
		catch (java.sql.SQLException e)
		{
			salesAcc = null;
		}
		
		return salesAcc;
	}

	@Override
	public List<SalesAccountEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<SalesAccountEntity> salesAccList = null;
		
		try
		{
			Dao<SalesAccountEntity, Short> salesAccDao = dbHelper.getSalesAccountDao();
			QueryBuilder<SalesAccountEntity, Short> queryBuilder = salesAccDao.queryBuilder();
			// Ascending by the accShortName column, so short names such as "B", "A", "C" come back
			// as "A", "B", "C". A wrong column name makes the query throw, which ends in a logged
			// null.
			queryBuilder.orderBy("accShortName", true);
			salesAccList = salesAccDao.query(queryBuilder.prepare());
		}
		catch (java.sql.SQLException e)
		{
			salesAccList = null;
            Log.e("Apex.PTransport", "SalesAccountEntity.read(): " + e.toString());
		}
		
		return salesAccList;
	}

	@Override
	public void write(SalesAccountEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// Inserts a new account id and updates an existing one, so the same account written
			// twice stays one row.
			dbHelper.getSalesAccountDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "SalesAccountEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(SalesAccountEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			dbHelper.getSalesAccountDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "SalesAccountEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<SalesAccountEntity, Short> salesAccDao = dbHelper.getSalesAccountDao();
			// Loads every account into memory and deletes them by id; accounts added in between
			// survive.
			List<SalesAccountEntity> list = salesAccDao.queryForAll();
			salesAccDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "SalesAccountEntity.deleteAll(): " + e.toString());
		}
	}
}
