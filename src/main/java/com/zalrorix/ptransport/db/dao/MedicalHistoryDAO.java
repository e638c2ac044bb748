/*
 * Stores and loads medical history rows through the ORMLite Dao that DatabaseHelper supplies,
 * keyed by a Short id. The class keeps no state: each method asks the helper for the Dao again, so
 * the calls need no set order. Each method catches ORMLite's checked java.sql.SQLException itself.
 * The unchecked android SQLException in the signatures therefore does not carry these failures.
 * Readers hand back null instead, and writers return normally.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.MedicalHistoryEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class MedicalHistoryDAO implements BaseDAO<MedicalHistoryEntity>
{
	/**
	 * Only the id of ent is read. The result is null both when no row has that id and when the
	 * query fails, and the failure is not logged, so the caller cannot tell a missing row from a
	 * broken query.
	 */
	@Override
	public MedicalHistoryEntity read(MedicalHistoryEntity ent,
			DatabaseHelper dbHelper) throws SQLException
	{
		MedicalHistoryEntity medicalHist = null;

		try
		{
			medicalHist = dbHelper.getMedicalHistoryDao().queryForId(
					ent.getId());
		}
		catch (java.sql.SQLException e)
		{
			medicalHist = null;
		}
		return medicalHist;
	}

	@Override
	public List<MedicalHistoryEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<MedicalHistoryEntity> medicalHistoryEntities = null;
		try
		{
			Dao<MedicalHistoryEntity, Short> medicalHistDao = dbHelper
					.getMedicalHistoryDao();
			// A builder with no where or order clause prepares a select of every row, in whatever
			// order the database yields them.
			QueryBuilder<MedicalHistoryEntity, Short> queryBuilder = medicalHistDao
					.queryBuilder();
			medicalHistoryEntities = medicalHistDao.query(queryBuilder
					.prepare());
		}
		catch (java.sql.SQLException e)
		{
			medicalHistoryEntities = null;
			Log.e("Apex.PTransport", "MedicalHistoryEntity.read(): " + e.toString());
		}
		return medicalHistoryEntities;
	}

	@Override
	public void write(MedicalHistoryEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// ORMLite inserts when no row with this entity's id exists and updates that row
			// otherwise, so writing the same entity twice leaves one row.
			dbHelper.getMedicalHistoryDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "MedicalHistoryEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(MedicalHistoryEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			dbHelper.getMedicalHistoryDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "MedicalHistoryEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<MedicalHistoryEntity, Short> medicalHistDao = dbHelper
					.getMedicalHistoryDao();
			// All rows are loaded into memory first and then deleted by the ids in that list, so a
			// row added between the two calls is kept.
			List<MedicalHistoryEntity> list = medicalHistDao.queryForAll();
			medicalHistDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "MedicalHistoryEntity.deleteAll(): " + e.toString());
		}
	}
}
