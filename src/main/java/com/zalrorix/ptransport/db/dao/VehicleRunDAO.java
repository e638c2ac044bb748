/*
 * Stores, lists and removes vehicle-run rows through the ORMLite DAO that the DatabaseHelper
 * supplies, fetched again on every call so no state is kept between calls. Each method catches the
 * checked java.sql.SQLException from ORMLite itself: reads then return null, while writes and
 * deletes only log, so callers never see an exception from a failed database call.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleRunDAO implements BaseDAO<VehicleRunEntity> 
{
	/**
	 * Only the id of obj is used for the lookup; the result is null both when no row has that id
	 * and when the query fails.
	 */
	public VehicleRunEntity read(VehicleRunEntity obj, DatabaseHelper dbHelper) throws SQLException
	{
		try 
		{
			return ((Dao<VehicleRunEntity, Integer>)dbHelper.getVehicleRunDao()).queryForId(obj.getId());
		}
		catch (java.sql.SQLException e) 
		{
			return null;
		}
	}

	public List<VehicleRunEntity> readAll(DatabaseHelper dbHelper) throws SQLException
	{
		try 
		{
			Dao<VehicleRunEntity, Integer> vehicleRunDao = dbHelper.getVehicleRunDao();
			QueryBuilder<VehicleRunEntity, Integer> vehicleRunBuilder = vehicleRunDao.queryBuilder();
			// Sorts ascending by the run-date column, so the oldest run comes first; the string
			// must name a column of the run table.
			vehicleRunBuilder.orderBy("vehicleRunDate", true);
			return vehicleRunDao.query(vehicleRunBuilder.prepare());
		}
		catch (java.sql.SQLException e) 
		{
			Log.e("Apex.PTransport", "VehicleRunEntity.read(): " + e.toString());
		}
		// Reached only after a logged failure, so null here means an error, while an empty table
		// gives an empty list.
		return null;
	}
	
	public void write(VehicleRunEntity obj, DatabaseHelper dbHelper) throws SQLException
	{	
		// createOrUpdate inserts when the id is not yet stored and updates the existing row
		// otherwise.
		try {
			((Dao<VehicleRunEntity, Integer>)dbHelper.getVehicleRunDao()).createOrUpdate(obj);
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleRunEntity.write(): " + e.toString());
		}
	}
	
	public void delete(VehicleRunEntity obj, DatabaseHelper dbHelper) throws SQLException
	{
		try {
			((Dao<VehicleRunEntity, Integer>)dbHelper.getVehicleRunDao()).delete(obj);
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleRunEntity.delete(): " + e.toString());
		}
	}
	
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try {
			Dao<VehicleRunEntity, Integer> vDao = dbHelper.getVehicleRunDao();
			// Loads every row first and then deletes that collection, so an empty table deletes
			// nothing.
			vDao.delete(vDao.queryForAll());
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleRunEntity.deleteAll(): " + e.toString());
		}
	}
}
