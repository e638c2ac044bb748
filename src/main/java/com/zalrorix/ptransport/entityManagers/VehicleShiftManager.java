/*
 * Reads, writes and deletes vehicle shift rows through one shared instance that uses the database
 * helper inherited from DatabaseHelperAccess. The helper must be set with setDatabaseHelper before
 * any data method runs, and each of them throws a RuntimeException before touching the database if
 * it is missing. The three vehicle queries build ORMLite conditions on the shift DAO and differ
 * only in the planned-start window and the actual start/end state they accept. Single-row reads,
 * writes and deletes go through VehicleShiftDAO, and deleting a shift first removes its breaks
 * through VehicleShiftBreakManager.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleShiftDAO;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleShiftsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleShiftManager extends DatabaseHelperAccess {
    /**
     * Lazily created shared instance; reach it only through getInstance so all callers use the
     * same helper.
     */
    private static VehicleShiftManager instance = null;

    /**
     * Synchronized so two threads calling at once cannot each create their own instance with its
     * own helper.
     */
    public static synchronized VehicleShiftManager getInstance() {
        if (instance == null) {
            instance = new VehicleShiftManager();
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private VehicleShiftManager() {
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Reads one shift by primary key: a blank entity carrying only the shift id is handed to
     * VehicleShiftDAO.read together with the helper. What comes back for an id with no row is
     * decided by that DAO.
     */
    public VehicleShiftEntity getById(int id) {
        // Check Database Helper configured.
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getVehicleById");
        }

        VehicleShiftDAO dao = new VehicleShiftDAO();
        VehicleShiftEntity entity = new VehicleShiftEntity();
        entity.setShiftId(id);

        return dao.read(entity, dbHelper);
    }

    public List<VehicleShiftEntity> getShiftList(int vehicleId) {
        List<VehicleShiftEntity> results = new ArrayList<>();

        // Cut-off for shifts that have not started: the current moment minus two calendar days,
        // keeping the time of day. Example: called on day 10 at 09:00, targetDate is day 8 at
        // 09:00.
        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, -2); // earliest start of a not yet started shift
        Date targetDate = c.getTime();

        // Check Database Helper configured.
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getDayVehicleShifts");
        }

        try {
            Dao<VehicleShiftEntity, Integer> shiftDao = dbHelper.getVehicleShiftDao();
            QueryBuilder<VehicleShiftEntity, Integer> qb = shiftDao.queryBuilder();

            // The inner calls add their clauses first and each and/or call combines the clauses
            // just added, giving vehicle AND ((planned start after cut-off AND not started) OR
            // (started AND not ended)). With the cut-off at day 8 09:00, an unstarted shift
            // planned for day 8 08:00 is left out, one planned for day 8 10:00 or any later date
            // is kept, and a started but unended shift is kept whatever its planned start. Column
            // names are plain strings and must match the entity's columns.
            Where<VehicleShiftEntity, Integer> where = qb.where();

            // not started shifts from the last two days, or shifts in progress
            where.and(
                    where.eq("ShiftVehicleId", vehicleId),
                    where.or(
                            where.and(
                                    where.gt("ShiftStartDateTime", targetDate),
                                    where.isNull("ShiftActualStartDateTime")
                            ),
                            where.and(
                                    where.isNotNull("ShiftActualStartDateTime"),
                                    where.isNull("ShiftActualEndDateTime")
                            )
                    )
            );
            // Ascending by planned start, so the earliest shift comes first.
            qb.orderBy("ShiftStartDateTime", true);
            PreparedQuery<VehicleShiftEntity> pq = qb.prepare();
            results = shiftDao.query(pq);
        } catch (SQLException ex) {
            // A query failure is only printed; the empty list created at the top is then returned,
            // so callers cannot tell an error from having no shifts.
            ex.printStackTrace();
        }

        return results;
    }

    /**
     * True when at least one shift for the vehicle has an actual start but no actual end; no date
     * window applies to this check.
     */
    public boolean isThereAShiftInProgress(int vehicleId) {
        List<VehicleShiftEntity> results = new ArrayList<>();

        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, -2);
        Date targetDate = c.getTime();

        // Check Database Helper configured.
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getDayVehicleShifts");
        }

        try {
            Dao<VehicleShiftEntity, Integer> shiftDao = dbHelper.getVehicleShiftDao();
            QueryBuilder<VehicleShiftEntity, Integer> qb = shiftDao.queryBuilder();

            Where<VehicleShiftEntity, Integer> where = qb.where();

            // started but not yet ended
            where.and(
                    where.eq("ShiftVehicleId", vehicleId),
                    where.isNotNull("ShiftActualStartDateTime"),
                    where.isNull("ShiftActualEndDateTime")
            );
            PreparedQuery<VehicleShiftEntity> pq = qb.prepare();
            results = shiftDao.query(pq);
        } catch (SQLException ex) {
            // On a query failure results stays empty, so the method reports false.
            ex.printStackTrace();
        }
        return !results.isEmpty();
    }

    /**
     * Lists the vehicle's unstarted shifts whose planned start is already due but no more than two
     * days old, earliest first.
     */
    public List<VehicleShiftEntity> getShiftsThatNeedStarting(int vehicleId) {
        List<VehicleShiftEntity> results = new ArrayList<>();

        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, -2); // earliest start of a shift that still needs starting
        Date targetDate = c.getTime();

        // Check Database Helper configured.
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getDayVehicleShifts");
        }

        try {
            Dao<VehicleShiftEntity, Integer> shiftDao = dbHelper.getVehicleShiftDao();
            QueryBuilder<VehicleShiftEntity, Integer> qb = shiftDao.queryBuilder();

            // The upper bound is a fresh new Date() taken while the query is built, a moment after
            // today; the lower bound is strict and the upper one inclusive. Example: run on day 10
            // at 09:00, shifts planned for day 8 10:00 or day 10 08:59 are returned, one planned
            // for day 10 09:30 is not yet due, and one for day 8 08:00 has fallen out of the
            // window.
            Where<VehicleShiftEntity, Integer> where = qb.where();

            // due within the last two days and not yet started
            where.and(
                    where.eq("ShiftVehicleId", vehicleId),
                    where.gt("ShiftStartDateTime", targetDate),
                    where.le("ShiftStartDateTime", new Date()),
                    where.isNull("ShiftActualStartDateTime")
            );
            qb.orderBy("ShiftStartDateTime", true);
            PreparedQuery<VehicleShiftEntity> pq = qb.prepare();
            results = shiftDao.query(pq);
        } catch (SQLException ex) {
            // Errors are printed and an empty list is returned.
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * Removes shifts whose planned start is strictly before targetDate, each with its breaks, one
     * row at a time through DeleteVehicleShift.
     */
    public void DeleteOldVehicleShiftsByDate(Date targetDate) {
        // Check Database Helper configured.
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleRunManager::DeleteOldVehicleShiftsByDate");
        }
        try {
            Dao<VehicleShiftEntity, Integer> shiftDao;
            shiftDao = dbHelper.getVehicleShiftDao();
            QueryBuilder<VehicleShiftEntity, Integer> qb = shiftDao.queryBuilder();

            Where<VehicleShiftEntity, Integer> where = qb.where();

            where.lt("ShiftStartDateTime", targetDate);

            PreparedQuery<VehicleShiftEntity> query = qb.prepare();
            List<VehicleShiftEntity> shiftList = shiftDao.query(query);
            // Null entries and ids of zero or below are skipped; each remaining shift is deleted
            // along with its breaks.
            if (!shiftList.isEmpty()) {
                for (VehicleShiftEntity shift : shiftList) {
                    if (shift != null) {
                        if (shift.getShiftId() > 0) {
                            DeleteVehicleShift(shift);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from a single delete, is written to the log file and
            // ends the loop, so shifts after the failing one stay in the table. A missing helper
            // is thrown before the try block and is not caught here.
            PdaApp.logToLogFile("Exception: DeleteOldVehicleShiftsByDate() - " + ex.getMessage());
        }
    }

    /**
     * Breaks are removed before the shift row so none are left keyed to a shift id that no longer
     * exists. The shift must not be null, since its id is read before anything else.
     */
    public void DeleteVehicleShift(VehicleShiftEntity shift) {
        // Check Database Helper configured.
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteVehicleShift");
        }
        VehicleShiftBreakManager.getInstance().DeleteAllBreaksByShift(shift.getShiftId());
        new VehicleShiftDAO().delete(shift, dbHelper);
    }

    /**
     * Converts an incoming shift message into an entity through the VehicleShiftEntity constructor
     * and stores it via the entity overload, which checks the helper again.
     */
    public void CreateOrUpdateVehicleShift(VehicleShiftsMsg shiftMsg) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateVehicleShift()");
        }

        CreateOrUpdateVehicleShift(new VehicleShiftEntity(shiftMsg));
    }

    /**
     * Hands the entity to VehicleShiftDAO.write; whether a row is inserted or replaced is decided
     * inside that DAO.
     */
    public void CreateOrUpdateVehicleShift(VehicleShiftEntity shift) {
        //Check Database Helper configured.
        if (dbHelper == null) {
            throw new RuntimeException("CreateOrUpdateVehicleShift() - Database helper not set in PdaApp.java - initialise()");
        }

        VehicleShiftDAO dao = new VehicleShiftDAO();
        dao.write(shift, dbHelper);
    }
}
