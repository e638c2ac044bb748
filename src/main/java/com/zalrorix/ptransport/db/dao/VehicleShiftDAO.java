/*
 * Handles the vehicle-shift table for BaseDAO, looking shifts up by getShiftId and sorting lists
 * by shift id, through the ORMLite DAO from the DatabaseHelper. Every method asks the helper for
 * that DAO anew and keeps nothing between calls. A java.sql.SQLException never leaves a method:
 * reads turn it into null and the other methods only log it.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleShiftDAO implements BaseDAO<VehicleShiftEntity>  
{
	public VehicleShiftEntity read(VehicleShiftEntity obj,
			DatabaseHelper dbHelper) throws SQLException
	{
		try 
		{
			// A row not found and a failed query both give null, and the failure is not logged.
			return ((Dao<VehicleShiftEntity, Integer>)dbHelper.getVehicleShiftDao()).queryForId(obj.getShiftId());
		}
		catch (java.sql.SQLException e) 
		{
			return null;
		}
	}

	public List<VehicleShiftEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException 
	{
		try 
		{
			Dao<VehicleShiftEntity, Integer> vehicleShiftDao = dbHelper.getVehicleShiftDao();
			QueryBuilder<VehicleShiftEntity, Integer> vehicleShiftBuilder = vehicleShiftDao.queryBuilder();
			// Lowest shift id first.
			vehicleShiftBuilder.orderBy("ShiftId", true);
			return vehicleShiftDao.query(vehicleShiftBuilder.prepare());
		}
		catch (java.sql.SQLException e) 
		{
			Log.e("Apex.PTransport", "VehicleShiftEntity.read(): " + e.toString());
		}
		// Null only after a logged failure, since a query on an empty table returns an empty list.
		return null;
	}

	public void write(VehicleShiftEntity obj, DatabaseHelper dbHelper)
			throws SQLException 
	{
		try 
		{
			((Dao<VehicleShiftEntity, Integer>)dbHelper.getVehicleShiftDao()).createOrUpdate(obj);
		}
		catch (java.sql.SQLException e) 
		{
			Log.e("Apex.PTransport", "VehicleShiftEntity.write(): " + e.toString());
		}
		
	}

	public void delete(VehicleShiftEntity obj, DatabaseHelper dbHelper)
			throws SQLException 
	{
		try 
		{
			((Dao<VehicleShiftEntity, Integer>)dbHelper.getVehicleShiftDao()).delete(obj);
		}
		catch (java.sql.SQLException e) 
		{
			Log.e("Apex.PTransport", "VehicleShiftEntity.delete(): " + e.toString());
		}
		
	}

	public void deleteAll(DatabaseHelper dbHelper) throws SQLException 
	{
		try 
		{
			Dao<VehicleShiftEntity, Integer> pDao = dbHelper.getVehicleShiftDao();
			// All rows are read and then removed as one collection.
			pDao.delete(pDao.queryForAll());
		}
		catch (java.sql.SQLException e) 
		{
			Log.e("Apex.PTransport", "VehicleShiftEntity.deleteAll(): " + e.toString());
		}
	}
}
