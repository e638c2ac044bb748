/*
 * Gives equipment rows BaseDAO access through the Short-keyed ORMLite Dao supplied by
 * DatabaseHelper, fetched again in each method. Because the Dao lookup sits inside each try block,
 * a failure to obtain it is treated like a failed query. read swallows java.sql.SQLException
 * silently and returns null; the other methods log it with Log.e and return null or nothing.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.EquipmentEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class EquipmentDAO implements BaseDAO<EquipmentEntity> {

	@Override
	public EquipmentEntity read(EquipmentEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// Looks up by the key entity's Short id; null means either no such row or a caught
			// failure.
			return (EquipmentEntity) helper.getEquipmentDao().queryForId(key.getId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<EquipmentEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<EquipmentEntity, Short> dao = helper.getEquipmentDao();
			// An unconditional query returns all equipment rows; after a logged failure the caller
			// gets null rather than an empty list.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "EquipmentEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(EquipmentEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// createOrUpdate inserts when the id is not yet stored and updates the existing row
			// otherwise.
			helper.getEquipmentDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "EquipmentEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(EquipmentEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Deletes the row whose id matches this entity.
			helper.getEquipmentDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "EquipmentEntity.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<EquipmentEntity, Short> dao = helper.getEquipmentDao();
			// Loads all rows and deletes that collection, so the work grows with the table size.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "EquipmentEntity.deleteAll(): " + e.toString());
		}
	}

}
