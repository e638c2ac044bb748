/*
 * Maps the five BaseDAO operations onto the Short-keyed ORMLite Dao for completion codes that
 * DatabaseHelper hands out. No state is kept between calls. Checked java.sql.SQLException never
 * leaves these methods: read hides it without logging, and the others log it with Log.e and return
 * null or nothing.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.CompletionCodeEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class CompletionCodeDAO implements BaseDAO<CompletionCodeEntity> {

	@Override
	public CompletionCodeEntity read(CompletionCodeEntity key, DatabaseHelper helper) throws SQLException {
		try {
			// Null covers both a missing id and a failed query, because the catch below falls
			// through to the same return.
			return (CompletionCodeEntity) helper.getCompletionCodeDao().queryForId(key.getId());
		}  
		// swallow this exception and continue
		catch (java.sql.SQLException e) { }
		return null;
	}

	@Override
	public List<CompletionCodeEntity> readAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<CompletionCodeEntity, Short> dao = helper.getCompletionCodeDao();
			// Returns all rows unfiltered; on failure the null below, not an empty list, reaches
			// the caller.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CompletionCodeEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(CompletionCodeEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Inserts when the id is absent from the table, otherwise overwrites the stored row
			// with this entity's fields.
			helper.getCompletionCodeDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CompletionCodeEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(CompletionCodeEntity value, DatabaseHelper helper) throws SQLException {
		try {
			// Deletes by the entity's id; an entity whose id matches no row leaves the table
			// unchanged.
			helper.getCompletionCodeDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CompletionCodeEntity.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<CompletionCodeEntity, Short> dao = helper.getCompletionCodeDao();
			// Reads the whole table first and then deletes that list, so the cost grows with the
			// table size.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CompletionCodeEntity.deleteAll(): " + e.toString());
		}
	}

}
