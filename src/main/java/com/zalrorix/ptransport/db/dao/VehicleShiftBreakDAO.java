/*
 * Reads, lists, saves and deletes shift-break rows through the ORMLite DAO that the DatabaseHelper
 * returns, with Integer keys taken from getBreakId. The DAO is fetched again inside every method,
 * so the class keeps no state and any instance can be shared. Each method catches
 * java.sql.SQLException: read returns null without logging, readAll logs and returns null, and the
 * write and delete methods log and return normally, so a caller cannot tell from the return that a
 * write failed.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleShiftBreakEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleShiftBreakDAO implements BaseDAO<VehicleShiftBreakEntity> 
{
	public VehicleShiftBreakEntity read(VehicleShiftBreakEntity obj, DatabaseHelper dbHelper) throws SQLException{
		try 
		{
			Dao<VehicleShiftBreakEntity, Integer> vehicleShiftBreakDao = dbHelper.getVehicleShiftBreakDao();
			// Only the break id of obj matters; null comes back when no break has that id or when
			// the lookup fails.
			return vehicleShiftBreakDao.queryForId(obj.getBreakId());
		}
		catch (java.sql.SQLException e) {
			return null;
		}
	}

	public List<VehicleShiftBreakEntity> readAll(DatabaseHelper dbHelper) throws SQLException
	{
		try 
		{
			Dao<VehicleShiftBreakEntity, Integer> vehicleShiftBreakDao = dbHelper.getVehicleShiftBreakDao();
			QueryBuilder<VehicleShiftBreakEntity, Integer> vehicleShiftBreakBuilder = vehicleShiftBreakDao.queryBuilder();
			// Breaks come back in ascending break-id order.
			vehicleShiftBreakBuilder.orderBy("BreakId", true);
			return vehicleShiftBreakDao.query(vehicleShiftBreakBuilder.prepare());
		}
		catch (java.sql.SQLException e) 
		{
			Log.e("Apex.PTransport", "VehicleShiftBreakEntity.read(): " + e.toString());
		}
		// Reached only after the failure was logged; an empty table gives an empty list instead.
		return null;
	}
	
	public void write(VehicleShiftBreakEntity obj, DatabaseHelper dbHelper) throws SQLException
	{	
		try {
			Dao<VehicleShiftBreakEntity, Integer> vehicleShiftBreakDao = dbHelper.getVehicleShiftBreakDao();
			// Inserts the break if its id is not stored yet, otherwise updates that row.
			vehicleShiftBreakDao.createOrUpdate(obj);
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleShiftBreakEntity.write(): " + e.toString());
		}
	}
	
	public void delete(VehicleShiftBreakEntity obj, DatabaseHelper dbHelper) throws SQLException
	{
		try {
			Dao<VehicleShiftBreakEntity, Integer> vehicleShiftBreakDao = dbHelper.getVehicleShiftBreakDao();
			vehicleShiftBreakDao.delete(obj);
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleShiftBreakEntity.delete(): " + e.toString());
		}
	}
	
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try {
			Dao<VehicleShiftBreakEntity, Integer> vehicleShiftBreakDao = dbHelper.getVehicleShiftBreakDao();
			// Deletes exactly the rows that queryForAll returned just before, so nothing is
			// deleted when the table is empty.
			vehicleShiftBreakDao.delete(vehicleShiftBreakDao.queryForAll());
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleShiftBreakEntity.deleteAll(): " + e.toString());
		}
	}
}
