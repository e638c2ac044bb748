/*
 * Persists text messages keyed by an Integer message id, going through the ORMLite Dao that
 * DatabaseHelper supplies on each call. Both readers return rows unsorted. They signal ORMLite
 * errors with null, and only readAll logs them. Write and delete catch their errors, log them and
 * return normally.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class TextMessageDAO implements BaseDAO<TextMessageEntity>
{
	/**
	 * Only ent's text message id is used for the lookup; null means the id is not stored or the
	 * query failed, and the two cannot be told apart.
	 */
	@Override
	public TextMessageEntity read(TextMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		TextMessageEntity textMessage = null;
		
		try
		{
			textMessage = dbHelper.getTextMessageDao().queryForId(ent.getTextMsgId());
		}
		catch (java.sql.SQLException e)
		{
			textMessage = null;
		}
		
		return textMessage;
	}

	@Override
	public List<TextMessageEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<TextMessageEntity> messageList = null;
		
		try
		{
			// queryForAll returns every message with no ordering, so callers sort the list
			// themselves if order matters.
			messageList = dbHelper.getTextMessageDao().queryForAll();
		}
		catch (java.sql.SQLException e)
		{
			messageList = null;
            Log.e("Apex.PTransport", "TextMessageEntity.read(): " + e.toString());
		}
		
		return messageList;
	}

	@Override
	public void write(TextMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// Updates the stored message when its id exists and inserts it otherwise.
			dbHelper.getTextMessageDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "TextMessageEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(TextMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		
		try
		{
			dbHelper.getTextMessageDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "TextMessageEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		
		try
		{
			Dao<TextMessageEntity, Integer> textMessageDao = dbHelper.getTextMessageDao();
			// Every message is loaded and then deleted by id, so a message stored between these
			// two calls remains.
			List<TextMessageEntity> list = textMessageDao.queryForAll();
			textMessageDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
            Log.e("Apex.PTransport", "TextMessageEntity.deleteAll(): " + e.toString());
		}
	}
}
