/*
 * Reads and writes cancellation reason code rows through the Integer-keyed ORMLite Dao that
 * DatabaseHelper supplies. The Dao is fetched again inside each try block, so failing to obtain it
 * is handled like a failed query. ORMLite's checked java.sql.SQLException is caught in every
 * method and becomes a null result or a Log.e entry; the SQLException named in the throws clauses
 * is Android's unchecked one from the import.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.CancellationReasonCodeEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class CancellationReasonCodeDAO implements
		BaseDAO<CancellationReasonCodeEntity> {
	@Override
	public CancellationReasonCodeEntity read(CancellationReasonCodeEntity key,
			DatabaseHelper helper) throws SQLException {
		try {
			// Looks the row up by the key entity's id; queryForId gives null when no row matches,
			// so null here means either no row or a failed query. A null key throws
			// NullPointerException before any query runs.
			return (CancellationReasonCodeEntity) helper
					.getCancellationReasonCodeDao().queryForId(key.getId());
		} catch (java.sql.SQLException e) {
			return null;
		}
	}

	@Override
	public List<CancellationReasonCodeEntity> readAll(DatabaseHelper helper)
			throws SQLException {
		try {
			Dao<CancellationReasonCodeEntity, Integer> dao = helper
					.getCancellationReasonCodeDao();
			// An unfiltered prepared query returns every row, in no order the code sets; after a
			// logged failure the method returns null rather than an empty list, so callers must
			// check for null.
			return dao.query(dao.queryBuilder().prepare());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CancellationReasonCodeEntity.read(): "
					+ e.toString());
		}
		return null;
	}

	@Override
	public void write(CancellationReasonCodeEntity value, DatabaseHelper helper)
			throws SQLException {
		try {
			// createOrUpdate inserts when no row has this entity's id and updates the existing row
			// otherwise; a failure is only logged, so the caller cannot tell that it happened.
			helper.getCancellationReasonCodeDao().createOrUpdate(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CancellationReasonCodeEntity.write(): "
					+ e.toString());
		}
	}

	@Override
	public void delete(CancellationReasonCodeEntity value, DatabaseHelper helper)
			throws SQLException {
		try {
			helper.getCancellationReasonCodeDao().delete(value);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CancellationReasonCodeEntity.delete(): "
					+ e.toString());
		}

	}

	@Override
	public void deleteAll(DatabaseHelper helper) throws SQLException {
		try {
			Dao<CancellationReasonCodeEntity, Integer> dao = helper
					.getCancellationReasonCodeDao();
			// Loads every row and then deletes that collection, so the delete removes exactly the
			// rows that query saw; rows added between the two calls stay in the table.
			dao.delete(dao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "CancellationReasonCodeEntity.deleteAll(): "
					+ e.toString());
		}
	}
}
