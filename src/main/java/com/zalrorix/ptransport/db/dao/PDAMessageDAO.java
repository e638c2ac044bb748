/*
 * Persists PDA messages keyed by a UUID, going through the messages Dao that DatabaseHelper
 * returns on each call. No state is kept between calls. Unlike the writers, both readers turn an
 * ORMLite error into null without logging it. The write and delete methods log the error and
 * return normally.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class PDAMessageDAO implements BaseDAO<PDAMessageEntity>
{
	/**
	 * The lookup key is ent's message id, so only that field needs to be set on ent. A null result
	 * means either no such message or a failed query.
	 */
	@Override
	public PDAMessageEntity read(PDAMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		PDAMessageEntity pdaMessage = null;
		
		try
		{
			pdaMessage = dbHelper.getMessagesDao().queryForId(ent.getMsgId());
		}
		catch (java.sql.SQLException e)
		{
			pdaMessage = null;
		}
		
		return pdaMessage;
	}

	@Override
	public List<PDAMessageEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<PDAMessageEntity> msgList = null;
		
		try
		{
			Dao<PDAMessageEntity, UUID> pdaMessages = dbHelper.getMessagesDao();
			QueryBuilder<PDAMessageEntity, UUID> queryBuilder = pdaMessages.queryBuilder();
			// The unfiltered builder yields every stored message in database order. On failure
			// this method returns null and, unlike the other methods here, writes nothing to the
			// log.
			msgList = pdaMessages.query(queryBuilder.prepare());
		}
		catch (java.sql.SQLException e)
		{
			msgList = null;
		}
		
		return msgList;
	}

	@Override
	public void write(PDAMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// Insert when the UUID has no row yet, update otherwise; the entity's UUID must
			// already be set for the update path to find its row.
			dbHelper.getMessagesDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "PDAMessageEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(PDAMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			dbHelper.getMessagesDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "PDAMessageEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<PDAMessageEntity, UUID> pdaMessagesDao = dbHelper.getMessagesDao();
			// Loads every message, then deletes exactly those by their UUIDs; a message stored
			// between the two steps survives.
			List<PDAMessageEntity> list = pdaMessagesDao.queryForAll();
			pdaMessagesDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "PDAMessageEntity.deleteAll(): " + e.toString());
		}
	}
}
