/*
 * Gives the BaseDAO operations for vehicle-run item rows, which use Long keys, by asking the
 * DatabaseHelper for its ORMLite DAO on every call. No fields are held, so instances need no
 * setup, but each call needs a working helper. Database failures are caught in every method:
 * lookups fall back to null, and saves and deletes only log the exception text.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleRunItemDAO implements BaseDAO<VehicleRunItemEntity> {
	public VehicleRunItemEntity read(VehicleRunItemEntity obj, DatabaseHelper dbHelper) throws SQLException
	{
		try 
		{
			Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
			// The key comes from getItemId, so obj only needs that value set; a missing row and a
			// failed query both give null, and the failure is not logged.
			return vehicleRunItemDao.queryForId(obj.getItemId());
		}
		catch (java.sql.SQLException e) 
		{
			return null;
		}
	}

	public List<VehicleRunItemEntity> readAll(DatabaseHelper dbHelper) throws SQLException
	{
		try 
		{
			Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
			QueryBuilder<VehicleRunItemEntity, Long> vehicleRunItemBuilder = vehicleRunItemDao.queryBuilder();
			// Orders the list by the item-id column, lowest first.
			vehicleRunItemBuilder.orderBy("ItemId", true);
			return vehicleRunItemDao.query(vehicleRunItemBuilder.prepare());
		}
		catch (java.sql.SQLException e) 
		{
			Log.e("Apex.PTransport", "VehicleRunItemEntity.read(): " + e.toString());
		}
		// Null only after a failed query; an empty table gives an empty list.
		return null;
	}
	
	public void write(VehicleRunItemEntity obj, DatabaseHelper dbHelper) throws SQLException
	{	
		try {
			Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
			// Saves a new item or overwrites the stored row that has the same item id.
			vehicleRunItemDao.createOrUpdate(obj);
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleRunItemEntity.write(): " + e.toString());
		}
	}
	
	public void delete(VehicleRunItemEntity obj, DatabaseHelper dbHelper) throws SQLException
	{
		try {
			Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = dbHelper.getVehicleRunItemDao();
			vehicleRunItemDao.delete(obj);
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleRunItemEntity.delete(): " + e.toString());
		}
	}
	
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try {
			Dao<VehicleRunItemEntity, Long> vDao = dbHelper.getVehicleRunItemDao();
			// Reads all items and deletes them in one call; with no rows the list is empty and
			// nothing is removed.
			vDao.delete(vDao.queryForAll());
		}
		catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "VehicleRunItemEntity.deleteAll(): " + e.toString());
		}
	}
}
