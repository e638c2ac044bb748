/*
 * Reads and writes responder jobs in the local database through one shared instance. Queries that
 * need filters or ordering build an ORMLite QueryBuilder on the job DAO that the database helper
 * returns. Lookup by id, delete and write go through a fresh ResponderJobDAO instead. The helper
 * is held by the base class, and each method throws a RuntimeException while it is null. The query
 * methods print SQL errors and return null rather than throwing, so callers must expect null.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.ResponderJobDAO;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ResponderJobsManager extends DatabaseHelperAccess {
    private static ResponderJobsManager instance;

    /**
     * Lazily creates the one instance. The method is synchronized so that concurrent first calls
     * cannot create two.
     */
    public synchronized static ResponderJobsManager getInstance() {
        if (instance == null) {
            instance = new ResponderJobsManager();
        }
        return instance;
    }

    private ResponderJobsManager() {
        // singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * The query has no where clause, so every stored job comes back. On a SQLException the stack
     * trace is printed and null is returned.
     */
    public List<ResponderJobEntity> getAllJobs() {
        List<ResponderJobEntity> storedResponderJobs = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllJobs");
        } else {
            try {
                Dao<ResponderJobEntity, Integer> dao = dbHelper.getResponderJobsDao();
                QueryBuilder<ResponderJobEntity, Integer> queryBuilder = dao.queryBuilder();
                PreparedQuery<ResponderJobEntity> preparedQuery = queryBuilder.prepare();
                storedResponderJobs = dao.query(preparedQuery);

            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
        }

        return storedResponderJobs;
    }

    public ResponderJobEntity getJobByJobNumber(int jobNumber) {
        List<ResponderJobEntity> resultJobEntityList;
        ResponderJobEntity result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllJobsForListByRunId");
        } else {
            try {
                Dao<ResponderJobEntity, Integer> dao = dbHelper.getResponderJobsDao();

                QueryBuilder<ResponderJobEntity, Integer> queryBuilder = dao.queryBuilder();
                // Filters on the jobNumber column and returns only the first matching row. No
                // match, or a SQL error, gives null.
                queryBuilder.where().eq("jobNumber", jobNumber);
                queryBuilder.orderBy("jobNumber", true);
                PreparedQuery<ResponderJobEntity> preparedQuery = queryBuilder.prepare();
                resultJobEntityList = dao.query(preparedQuery);

                if (resultJobEntityList.size() > 0) {
                    result = resultJobEntityList.get(0);
                }

            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Counts whatever getJobsForList returns for the vehicle, so the same status filter applies. A
     * null list, which that method returns after a SQL error, counts as 0.
     */
    public int getResponderJobsCountForVehicle(int vehicleId) {
        List<ResponderJobEntity> jobsForCurrentRun = getJobsForList(vehicleId);

        if (jobsForCurrentRun != null) {
           return jobsForCurrentRun.size();
        }

        return 0;
    }

    public List<ResponderJobEntity> getJobsForList(int vehicleId) {
        List<ResponderJobEntity> resultJobEntityList = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getJobsForList");
        } else {
            try {
                Dao<ResponderJobEntity, Integer> dao = dbHelper.getResponderJobsDao();
                QueryBuilder<ResponderJobEntity, Integer> queryBuilder = dao.queryBuilder();

                // The where clause keeps jobs whose jobSendToVehicleId equals the vehicle and
                // whose jobStatus is none of NEW, CANCELLED or COMPLETE. For example, a job sent
                // to vehicle 7 with status COMPLETE is left out of the list for vehicle 7, while a
                // job for that vehicle in any other status is kept.
                Where<ResponderJobEntity, Integer> where = queryBuilder.where();
                where.eq("jobSendToVehicleId", vehicleId);
                where.and();

                where.notIn("jobStatus", ResponderJobStatus.NEW, ResponderJobStatus.CANCELLED, ResponderJobStatus.COMPLETE);

                // Sorted ascending by job number. A SQL error is printed and leaves the result
                // null.
                queryBuilder.orderBy("jobNumber", true);

                PreparedQuery<ResponderJobEntity> preparedQuery = queryBuilder.prepare();
                resultJobEntityList = dao.query(preparedQuery);

            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
        }

        return resultJobEntityList;
    }

    public ResponderJobEntity getJobById(int id) {
        ResponderJobEntity result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getResponderJobEntity");
        } else {
            ResponderJobDAO responderJobDAO = new ResponderJobDAO();

            // The DAO read is given a new entity built from the id alone.
            ResponderJobEntity responderJobEntity = new ResponderJobEntity(id);

            result = responderJobDAO.read(responderJobEntity, dbHelper);
        }

        return result;
    }

    public void DeleteJob(ResponderJobEntity responderJobEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getResponderJobEntity");
        } else {
            ResponderJobDAO responderJobDAO = new ResponderJobDAO();

            // Any failure while deleting is only logged, together with the job's order number, so
            // the caller gets no sign that the delete did not happen.
            try {
                responderJobDAO.delete(responderJobEntity, dbHelper);
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: DeleteJob() - Job Order# " + responderJobEntity.getJobOrderNumber() + " ;" + e.getMessage());
            }
        }
    }

    /**
     * Passes the entity straight to ResponderJobDAO.write. As elsewhere, a null helper throws
     * before any write.
     */
    public void CreateOrUpdateJob(ResponderJobEntity responderJobEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getResponderJobEntity");
        } else {
            ResponderJobDAO responderJobDAO = new ResponderJobDAO();
            responderJobDAO.write(responderJobEntity, dbHelper);
        }
    }
}
