/*
 * Stores IncomingMsgQueueEntity rows in the local database through the UUID-keyed Dao that
 * DatabaseHelper provides, offering reads, upserts and deletes. Each call fetches the Dao from the
 * helper and performs one library operation, or two for deleteAll. Each call swallows
 * java.sql.SQLException, and every method but read logs it.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.UUID;

/**
 * Incoming messages are keyed by their UUID message id.
 */
public class IncomingMsgQueueDAO implements BaseDAO<IncomingMsgQueueEntity> {
	/**
	 * Looks up a row by getMsgId(). A message not yet stored and a failed query both yield null.
	 */
	@Override
	public IncomingMsgQueueEntity read(IncomingMsgQueueEntity entity, DatabaseHelper theDb) throws SQLException {
		IncomingMsgQueueEntity theEntity = null;

		try {
			Dao<IncomingMsgQueueEntity, UUID> inMessageDao = null;

			inMessageDao = theDb.getIncomingMsgQueueDao();
			theEntity = inMessageDao.queryForId(entity.getMsgId());

		} catch (java.sql.SQLException e) {
			return null;
		}

		return theEntity;
	}

	/**
	 * queryForAll applies no ordering, so rows come back in whatever order the database returns,
	 * not necessarily in the order they were written. Null signals an error, and an empty list
	 * signals an empty table.
	 */
	@Override
	public List<IncomingMsgQueueEntity> readAll(DatabaseHelper theDb) throws SQLException {
		List<IncomingMsgQueueEntity> theDbResults = null;
		Dao<IncomingMsgQueueEntity, UUID> inMessageDao = null;

		try {

			inMessageDao = theDb.getIncomingMsgQueueDao();
			theDbResults = inMessageDao.queryForAll();

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "IncomingMsgQueueEntity.read(): " + e.toString());
			return null;
		}

		return theDbResults;
	}

	/**
	 * An entity whose UUID is already present replaces the stored row rather than adding a
	 * duplicate.
	 */
	@Override
	public void write(IncomingMsgQueueEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<IncomingMsgQueueEntity, UUID> inMessageDao = null;

		try {
			inMessageDao = theDb.getIncomingMsgQueueDao();
			inMessageDao.createOrUpdate(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "IncomingMsgQueueEntity.write(): " + e.toString());

		}
	}

	@Override
	public void delete(IncomingMsgQueueEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<IncomingMsgQueueEntity, UUID> inMessageDao = null;

		try {
			inMessageDao = theDb.getIncomingMsgQueueDao();
			inMessageDao.delete(entity);
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "IncomingMsgQueueEntity.delete(): " + e.toString());
		}
		
	}
	
	/**
	 * Fetches all rows and deletes that list, so rows stored between the two calls stay.
	 */
	@Override
	public void deleteAll(DatabaseHelper theDb) throws SQLException {
		Dao<IncomingMsgQueueEntity, UUID> inMessageDao = null;

		try {
			inMessageDao = theDb.getIncomingMsgQueueDao();
			inMessageDao.delete(inMessageDao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "IncomingMsgQueueEntity.deleteAll(): " + e.toString());
		}
	}

}
