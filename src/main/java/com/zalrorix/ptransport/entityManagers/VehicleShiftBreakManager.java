/*
 * Stores and queries breaks within a vehicle shift, each keyed by break id and linked to its shift
 * through the BreakShiftId column. getAllShiftBreaks is the shared query. The two active-break
 * methods scan its result for a break whose isBreakInProgress is true, and per-shift deletion
 * removes its rows one at a time. Single-entity reads, full-table reads, bulk deletes and writes
 * go through a new VehicleShiftBreakDAO each call.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleShiftBreakDAO;
import com.zalrorix.ptransport.dbentities.VehicleShiftBreakEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VehicleShiftBreakManager extends DatabaseHelperAccess {
	private static VehicleShiftBreakManager instance = null;

	public static synchronized VehicleShiftBreakManager getInstance() {
		if (instance == null) {
			instance = new VehicleShiftBreakManager();
		}
		return instance;
	}

	private VehicleShiftBreakManager() {
	}

	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		super.setDatabaseHelper(databaseHelper);
	}

	/**
	 * Builds an entity holding only the break id for the DAO read.
	 */
	public VehicleShiftBreakEntity getById(int breakId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getById");
		}
		VehicleShiftBreakDAO dao = new VehicleShiftBreakDAO();
		VehicleShiftBreakEntity entity = new VehicleShiftBreakEntity();
		entity.setBreakId(breakId);
		return dao.read(entity, dbHelper);
	}

	public List<VehicleShiftBreakEntity> getAllVehicleShiftBreaks() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllVehicleShiftBreaks");
		}
		VehicleShiftBreakDAO dao = new VehicleShiftBreakDAO();
		return dao.readAll(dbHelper);
	}

    /**
     * Returns the first break, in query order, that is in progress, or null when none is. If a
     * shift has two breaks in progress, only one of them is returned.
     */
    public VehicleShiftBreakEntity getActiveShiftBreak(int shiftId)
    {
        List<VehicleShiftBreakEntity> breakList = getAllShiftBreaks(shiftId);

        for (VehicleShiftBreakEntity batc: breakList) {
            if (batc.isBreakInProgress())
                return batc;
        }
        return null;
    }

    /**
     * Performs the same scan as getActiveShiftBreak but reports only whether such a break exists.
     * A shift with no breaks gives false.
     */
    public boolean isAnyActiveShiftBreak(int shiftId)
    {
        List<VehicleShiftBreakEntity> breakList = getAllShiftBreaks(shiftId);

        // no breaks yet
        if (breakList == null || breakList.size() == 0)
            return false;

        for (VehicleShiftBreakEntity batc: breakList) {
            if (batc.isBreakInProgress())
                return true;
        }
        return false;
    }

    /**
     * The list starts out empty, so a caught SQLException returns an empty list rather than null.
     * This lets callers loop over the result without a null check.
     */
    public List<VehicleShiftBreakEntity> getAllShiftBreaks(int shiftId) {
        List<VehicleShiftBreakEntity> breaksList = new ArrayList<>();
        try {
            Dao<VehicleShiftBreakEntity, Integer> vehicleShiftBreakDao = dbHelper.getVehicleShiftBreakDao();
            QueryBuilder shiftBreakQb = vehicleShiftBreakDao.queryBuilder();
            Where where = shiftBreakQb.where();
            where.eq("BreakShiftId", shiftId);

            PreparedQuery<VehicleShiftBreakEntity> preparedQuery = shiftBreakQb.prepare();
            breaksList = vehicleShiftBreakDao.query(preparedQuery);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return breaksList;
    }

    /**
     * Deletes each of the shift's breaks individually through the DAO, based on the list from
     * getAllShiftBreaks.
     */
    public void DeleteAllBreaksByShift(int shiftId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllBreaksByShift");
        }
        List<VehicleShiftBreakEntity> breaksForShift = getAllShiftBreaks(shiftId);

        VehicleShiftBreakDAO breakEntityDAO = new VehicleShiftBreakDAO();

        for (VehicleShiftBreakEntity entity : breaksForShift) {
            breakEntityDAO.delete(entity, dbHelper);
        }
    }

	/**
	 * Deletes the entire break table in one DAO call.
	 */
	public void DeleteAllVehicleShiftBreaks() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteAllVehicleShiftBreaks");
		}
		VehicleShiftBreakDAO dao = new VehicleShiftBreakDAO();
		dao.deleteAll(dbHelper);
	}

    /**
     * Persists through VehicleShiftBreakDAO.write, which decides how an existing break is handled.
     */
    public void CreateOrUpdateVehShiftBreak(VehicleShiftBreakEntity breakEntity)
    {
        if(dbHelper ==null)
        {
            throw new RuntimeException("CreateOrUpdateVehShiftBreak() - Database helper not set in PdaApp.java - initialise()");
        }

        VehicleShiftBreakDAO breakDAO = new VehicleShiftBreakDAO();
        breakDAO.write(breakEntity, dbHelper);
    }
}
