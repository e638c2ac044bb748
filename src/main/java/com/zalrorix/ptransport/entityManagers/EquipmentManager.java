/*
 * Provides lookup, listing, bulk deletion and writing of equipment rows through one shared
 * instance. Every data method first checks the inherited dbHelper and throws a RuntimeException
 * while it is null, so a helper has to be set before any call. Reads, deletes and writes go
 * through EquipmentDAO, while the listing builds an ORMLite query on the helper's equipment Dao.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.EquipmentDAO;
import com.zalrorix.ptransport.dbentities.EquipmentEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EquipmentManager extends DatabaseHelperAccess {

	private static EquipmentManager instance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
	 * managers.
	 */
	public static synchronized EquipmentManager getInstance() {
		if (instance == null) {
			instance = new EquipmentManager();
		}
		return instance;
	}

	private EquipmentManager() {

	}

	@Override
	public void setDatabaseHelper(DatabaseHelper helper) {
		super.setDatabaseHelper(helper);
	}

	/**
	 * Only the id is set on the probe entity handed to EquipmentDAO.read, whose result is returned
	 * as is.
	 */
	public EquipmentEntity getEquipmentById(short id) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in getEquipmentById");
		}
        EquipmentDAO equipmentDAO = new EquipmentDAO();
        EquipmentEntity eqipmentEntity = new EquipmentEntity();
        eqipmentEntity.setId(id);
        return equipmentDAO.read(eqipmentEntity, dbHelper);
	}

	/**
	 * When activeOnly is true only rows with equipmentActive true are kept; either way results are
	 * sorted by equipmentDesc ascending. An SQLException is printed and the still empty list is
	 * returned, so callers get an empty list rather than null.
	 */
	public List<EquipmentEntity> getAllEquipments(boolean activeOnly) {
		List<EquipmentEntity> equipments = new ArrayList<EquipmentEntity>();

		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in getAllEquipments");
		}

		try {
            Dao<EquipmentEntity, Short> equipmentDao = dbHelper.getEquipmentDao();

            QueryBuilder<EquipmentEntity, Short> queryBuilder = equipmentDao.queryBuilder();

            if (activeOnly) {
                queryBuilder.where().eq("equipmentActive", true);
            }

            queryBuilder.orderBy("equipmentDesc", true);

            equipments = equipmentDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return equipments;
	}
	
	/**
	 * Removes all equipment rows through EquipmentDAO.deleteAll.
	 */
	public void DeleteAllEquipment(){
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in DeleteAllEquipment");
		}
		EquipmentDAO equipmentDAO = new EquipmentDAO();
		equipmentDAO.deleteAll(dbHelper);
	}
	
	/**
	 * Converts the incoming message into an entity and delegates to the entity overload, which
	 * repeats the helper check.
	 */
	public void CreateOrUpdateEquipment(ParamsMsg.EquipmentMsg equipmentMsg) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateEquipment()");
		}
		CreateOrUpdateEquipment(new EquipmentEntity(equipmentMsg));
	}

	public void CreateOrUpdateEquipment(EquipmentEntity equipment) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");
		}
		EquipmentDAO equipmentDAO = new EquipmentDAO();
		equipmentDAO.write(equipment, dbHelper);
	}


}
