/*
 * Keeps preset text messages, keyed by their String name, through ORMLite's Dao taken from
 * DatabaseHelper on every call. Lookups and saves go by name, so two presets sharing a name occupy
 * one row. Read failures surface as null, and write and delete failures only reach the log.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.PresetTextMessageEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class PresetTextMessageDAO implements BaseDAO<PresetTextMessageEntity>
{
	/**
	 * Looks the preset up by ent's name. With no matching name, or when the query throws, the
	 * result is null and nothing is logged.
	 */
	@Override
	public PresetTextMessageEntity read(PresetTextMessageEntity ent,
			DatabaseHelper dbHelper) throws SQLException
	{
		PresetTextMessageEntity presetTextMsg = null;
		
		try
		{
			presetTextMsg = dbHelper.getPresetTextMessageDao().queryForId(ent.getName());
		}
		catch (java.sql.SQLException e)
		{
			presetTextMsg = null;
		}
		
		return presetTextMsg;
	}

	@Override
	public List<PresetTextMessageEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException
	{
		List<PresetTextMessageEntity> presetTextMsgList = null;
		
		try
		{
			// queryForAll adds no ordering, so presets come back in whatever order the database
			// gives.
			presetTextMsgList = dbHelper.getPresetTextMessageDao().queryForAll();
		}
		catch (java.sql.SQLException e)
		{
			// Null rather than an empty list marks a failure, so callers need a null check.
			presetTextMsgList = null;
            Log.e("Apex.PTransport", "PresetTextMessageEntity.read(): " + e.toString());
		}
		
		return presetTextMsgList;
	}
	
	@Override
	public void write(PresetTextMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			// Saving a preset whose name already exists updates that row instead of adding a
			// second one.
			dbHelper.getPresetTextMessageDao().createOrUpdate(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "PresetTextMessageEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(PresetTextMessageEntity ent, DatabaseHelper dbHelper)
			throws SQLException
	{
		try
		{
			dbHelper.getPresetTextMessageDao().delete(ent);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "PresetTextMessageEntity.delete(): " + e.toString());
		}		
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException
	{
		try
		{
			Dao<PresetTextMessageEntity, String> presetTextMsgDao = dbHelper.getPresetTextMessageDao();
			// Every preset is read into memory and then deleted by name; a preset added in between
			// is kept.
			List<PresetTextMessageEntity> list = presetTextMsgDao.queryForAll();
			presetTextMsgDao.delete(list);
		}
		catch (java.sql.SQLException e)
		{
			Log.e("Apex.PTransport", "PresetTextMessageEntity.deleteAll(): " + e.toString());
		}
	}

}
