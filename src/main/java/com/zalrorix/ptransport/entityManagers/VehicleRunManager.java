/*
 * Manages vehicle runs: listing a vehicle's runs that have jobs to show, counting them, averaging
 * job progress per run, and reading, writing and deleting runs. Which runs are visible and how
 * much progress they show both come from JobsManager. Deleting a run first removes its jobs
 * through JobsManager and then removes the run row itself. Date-based cleanup finds runs dated
 * before a cutoff and deletes each one through that same path.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleRunDAO;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleRunManager extends DatabaseHelperAccess {
	private static VehicleRunManager instance = null;

	public static synchronized VehicleRunManager getInstance() {
		if (instance == null) {
			instance = new VehicleRunManager();
		}
		return instance;
	}

	private VehicleRunManager() {
	}

	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		super.setDatabaseHelper(databaseHelper);
	}

	/**
	 * Counts runs that pass two JobsManager checks: having jobs to show in the job list, and
	 * having a job-list count above zero. The runs come from getAllVehicleRunsForVehicle, which
	 * has already applied the first check and returns null on a SQLException, hence the null
	 * guard. Any exception yields 0.
	 */
	public int getVehicleRunCountForVehicle(int vehicledId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllVehicleRunForVehicle");
		}
		try {
			List<VehicleRunEntity> vehicleRuns = getAllVehicleRunsForVehicle(vehicledId);
			List<VehicleRunEntity> vehicleRunsWithJobs = new ArrayList<VehicleRunEntity>();

			if (vehicleRuns != null) {
				for (VehicleRunEntity run : vehicleRuns) {
					if (JobsManager.getInstance().hasAnyJobsToShowInJobList(run.getId())) {
						if (JobsManager.getInstance().getAllJobsCountForListByRunId(run.getId(), false) > 0)
							vehicleRunsWithJobs.add(run);
					}
				}
			}
			return vehicleRunsWithJobs.size();
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Averages GetJobProgressValue over the run's listed jobs using integer division. For example,
	 * 50, 75 and 100 give 225 / 3 = 75, while 1 and 2 give 3 / 2 = 1. A run with no jobs, or any
	 * exception, yields 0.
	 */
	public int getVehicleRunProgressValue(int vehicleRunId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllVehicleRunForVehicle");
		}

        try
        {
            int jobsProgressSum = 0;
            List<JobEntity> jobs = JobsManager.getInstance().getAllJobsForListByRunId(vehicleRunId, false);
            int vehicleRunJobsCount = jobs.size();
            if (vehicleRunJobsCount > 0) {
                for (JobEntity job : jobs) {
                    jobsProgressSum += job.GetJobProgressValue();
                }

                return (jobsProgressSum / vehicleRunJobsCount);
            }
        }
        catch (Exception ex){

        }
        return 0;
	}

	/**
	 * Returns the vehicle's runs newest first by vehicleRunDate, keeping only those JobsManager
	 * reports as having jobs to show. The filter preserves that order. On a SQLException it
	 * returns null.
	 */
	public List<VehicleRunEntity> getAllVehicleRunsForVehicle(int vehicledId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllVehicleRunForVehicle");
		}
		try {
			Dao<VehicleRunEntity, Integer> vehicleRunDao = dbHelper.getVehicleRunDao();
			QueryBuilder vehicleRunQb = vehicleRunDao.queryBuilder();
			Where where = vehicleRunQb.where();
			where.eq("vehicleRunVehicleId", vehicledId);
			vehicleRunQb.orderBy("vehicleRunDate", false);

			PreparedQuery<VehicleRunEntity> preparedQuery = vehicleRunQb.prepare();
			List<VehicleRunEntity> vehicleRuns = vehicleRunDao.query(preparedQuery);

			List<VehicleRunEntity> vehicleRunsWithJobs = new ArrayList<VehicleRunEntity>();
			for (VehicleRunEntity run : vehicleRuns) {
				if (JobsManager.getInstance().hasAnyJobsToShowInJobList(run.getId())) {
					vehicleRunsWithJobs.add(run);
				}
			}

			return vehicleRunsWithJobs;
		} catch (SQLException e) {
			return null;
		}
	}

    /**
     * Collects runs dated strictly before jobDate and deletes each through DeleteVehicleRun, so
     * their jobs are removed as well. Entries with an id of 0 or below are skipped. An exception
     * is logged and ends the loop, leaving any later runs in place.
     */
    public void DeleteOldVehicleRunsByDate(Date jobDate) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in VehicleRunManager::DeleteOldVehicleRunsByDate");
        }
        try {
            Dao<VehicleRunEntity, Integer> vehicleRunDao = dbHelper.getVehicleRunDao();
            QueryBuilder vehicleRunQb = vehicleRunDao.queryBuilder();
            Where where = vehicleRunQb.where();
            where.lt("vehicleRunDate", jobDate);
            PreparedQuery<VehicleRunEntity> preparedQuery = vehicleRunQb.prepare();
            List<VehicleRunEntity> oldRuns = vehicleRunDao.query(preparedQuery);

            if (oldRuns.isEmpty()) {
                return;
            }

            for (VehicleRunEntity vehicleRunEntityItem : oldRuns) {
                if (vehicleRunEntityItem != null && vehicleRunEntityItem.getId() > 0) {
                    DeleteVehicleRun(vehicleRunEntityItem);
                }
            }
        } catch (Exception ex) {
            PdaApp.logToLogFile("Exception: DeleteOldVehicleRunsByDate() - " + ex.getMessage());
        }
    }


	/**
	 * Reads the run by id through the DAO and treats a null result as the run not existing.
	 */
	public boolean doesVehicleRunExists(int vehicleRunId) {
		if (dbHelper == null) {
			throw new RuntimeException("doesVehicleRunExists");
		}
		VehicleRunDAO vehicleRunDAO = new VehicleRunDAO();
		VehicleRunEntity vehicleRun = new VehicleRunEntity();
		vehicleRun.setId(vehicleRunId);
		VehicleRunEntity VRun = vehicleRunDAO.read(vehicleRun, dbHelper);
		if (VRun == null)
			return false;
		else
			return true;
	}

	public VehicleRunEntity getVehicleRunById(int vehicleRunId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getVehicleById");
		}
		VehicleRunDAO vehicleRunDAO = new VehicleRunDAO();
		VehicleRunEntity vehicleRun = new VehicleRunEntity();
		vehicleRun.setId(vehicleRunId);
		return vehicleRunDAO.read(vehicleRun, dbHelper);
	}

	/**
	 * Jobs keyed to this run id are removed before the run row, so none of them outlive the run.
	 */
	public void DeleteVehicleRun(VehicleRunEntity vrun) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteVehicleRun");
		}
        JobsManager.getInstance().DeleteAllJobsByRunId(vrun.getId());

		VehicleRunDAO vehicleDao = new VehicleRunDAO();
		vehicleDao.delete(vrun, dbHelper);
	}


	/**
	 * Persists through VehicleRunDAO.write, which decides how an existing run is handled.
	 */
	public void CreateOrUpdateRun(VehicleRunEntity vehicleRun) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in CreateOrUpdateRun");
		}
		VehicleRunDAO vehicleDAO = new VehicleRunDAO();
		vehicleDAO.write(vehicleRun, dbHelper);
    }
}
