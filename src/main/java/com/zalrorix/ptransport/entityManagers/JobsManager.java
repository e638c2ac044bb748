/*
 * Stores and queries transport job rows through one shared manager that uses the ORMLite DAO
 * supplied by the database helper. The helper must be passed in with setDatabaseHelper before use.
 * Most public methods first check it and throw a RuntimeException if it is missing; the check sits
 * outside any try block, so that error reaches the caller. List queries filter on jobVehicleRunId
 * and include or exclude sets of JobStatus values, and the count and yes/no helpers are built on
 * those same queries. SQLExceptions are printed and turned into null, 0 or false. DeleteJob
 * removes a job's dependent forms and run items before the job row itself, and the bulk delete
 * methods loop over it.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.JobDAO;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.enums.JobStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class JobsManager extends DatabaseHelperAccess {

	/**
	 * Created on the first getInstance call. The bulk and existence methods below call
	 * getInstance() rather than using this, which reaches the same object.
	 */
	private static JobsManager instance;

	/**
	 * Singleton instance Init method.
	 */
	public static synchronized JobsManager getInstance() {
		// The getter is synchronized, so two threads making the first call cannot both see null
		// and create separate instances, each with its own helper.
		if (instance == null) {
			instance = new JobsManager();
		}
		return instance;
	}

	private JobsManager() {
		super();
	}

	//Use this to forward the DatabaseHelper to DatabaseHelperAccess.java
	public void setDatabaseHelper(DatabaseHelper helper)
	{
		// Stores the helper in the inherited dbHelper field that every query below reads; until
		// this runs, the guarded methods throw.
		super.setDatabaseHelper(helper);
	}

	/**
	 * Returns every job row, unfiltered and in database order. On SQLException the trace is
	 * printed and null is returned, so callers must tell null (failure) apart from an empty list
	 * (no jobs).
	 */
	public List<JobEntity> getAllJobs()
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllJobsByRunId");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			return jobsDao.query(preparedQuery);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns every job of one run whatever its status, sorted by the jobStatus column ascending,
	 * or null on SQLException. doesVehicleRunHasAnyJobsByRunId and DeleteAllJobsByRunId build on
	 * this list.
	 */
	public List<JobEntity> getAllJobsByRunId(int id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllJobsByRunId");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			Where<JobEntity, Integer> where = queryBuilder.where();
			where.eq("jobVehicleRunId", id);
			queryBuilder.orderBy("jobStatus", true);

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			return jobsDao.query(preparedQuery);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the jobs of one run whose status equals the given value; in() with a single value
	 * acts as equality. No ordering is applied. DeleteAllRemovedJobsInRun calls it with REMOVED.
	 */
	public List<JobEntity> getAllJobsInRunByJobStatus(int runId, JobStatus jobStatus)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllJobsForListByRunId");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			// The no-argument and() on this Where joins the clause added before it with the one
			// added after it, so both the run filter and the status filter must hold.
			Where<JobEntity,Integer> where = queryBuilder.where();

			where.eq("jobVehicleRunId", runId);
			where.and();
			where.in("jobStatus", jobStatus);

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			return jobsDao.query(preparedQuery);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 Note: For Job List Header
	 */
	public int getTotalJobsForJobListByRunId(int id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllJobsForListByRunId");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			Where<JobEntity,Integer> where = queryBuilder.where();
			where.eq("jobVehicleRunId", id);

			where.and();
			where.notIn("jobStatus", JobStatus.NEW, JobStatus.CANCELLED );

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			// Counts by loading every matching row and taking the list size. NEW and CANCELLED are
			// left out while REMOVED rows still count, so a run with jobs in ALLOCATED, NEW and
			// REMOVED gives 2. A failure returns 0, the same as an empty run.
			List<JobEntity> jobEntities = jobsDao.query(preparedQuery);

			return jobEntities.size();
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Counts a run's jobs excluding CANCELLED and REMOVED but keeping NEW, so jobs in NEW,
	 * CANCELLED and ALLOCATED give 2; 0 on SQLException.
	 */
	public int getTotalJobsForNewRunListByRunId(int id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getTotalJobsForNewRunListByRunId");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			Where<JobEntity,Integer> where = queryBuilder.where();

			where.eq("jobVehicleRunId", id);
			where.and();
			where.notIn("jobStatus", JobStatus.CANCELLED, JobStatus.REMOVED );

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			List<JobEntity> jobEntities = jobsDao.query(preparedQuery);

			return jobEntities.size();
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * True when at least one in-progress job in the run has the blue-light flag set; the loop
	 * stops at the first match. The list comes from getAllJobsForListByRunId(id, false), which
	 * already drops NEW, CANCELLED and REMOVED, so the status tests here add only the COMPLETE
	 * exclusion. A blue-light job in COMPLETE therefore gives false. Any exception, including the
	 * missing-helper RuntimeException, is printed and becomes false.
	 */
	public boolean isAnyBlueLightJobInRun(int id)
	{
		try {
			List<JobEntity> jobList = this.getAllJobsForListByRunId(id, false);

			if (jobList != null) {

				for (JobEntity job : jobList) {
					if (job != null) {

						if (job.getJobBlueLight() == true && (job.getJobStatus() != JobStatus.NEW && job.getJobStatus() != JobStatus.CANCELLED && job.getJobStatus() != JobStatus.REMOVED && job.getJobStatus() != JobStatus.COMPLETE)) {
							return true;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}


	/**
	 * Returns the size of the list from getAllJobsForListByRunId with the same flag. A null list
	 * or any exception, including a missing helper, yields 0.
	 */
	public int getAllJobsCountForListByRunId(int id, boolean use_Run_Header)
	{
		try {
			List<JobEntity> jobsList = this.getAllJobsForListByRunId(id, use_Run_Header);

			if (jobsList != null) {
				return jobsList.size();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return 0;
	}
	/**
	 * Builds a run's job list in one of two modes. With use_Run_Header false, NEW, CANCELLED and
	 * REMOVED jobs are excluded and rows are ordered by requested collection time, earliest first.
	 * With true, every status is kept and rows are ordered by jobStatus descending. Returns null
	 * on SQLException.
	 */
	public List<JobEntity> getAllJobsForListByRunId(int id, boolean use_Run_Header)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllJobsForListByRunId");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			Where<JobEntity,Integer> where = queryBuilder.where();
			where.eq("jobVehicleRunId", id);

			if (use_Run_Header==false) {
				where.and();
				where.notIn("jobStatus", JobStatus.NEW, JobStatus.CANCELLED, JobStatus.REMOVED);
				queryBuilder.orderBy("jobRequestedCollectionDateTime", true);
			} else {
				// There is no status filter in this branch, so the Where holds only the run clause
				// and needs no and().
				queryBuilder.orderBy("jobStatus", false);
			}

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			return jobsDao.query(preparedQuery);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when the run has a job outside NEW, ALLOCATED, REMOVED, CANCELLED and COMPLETE. A
	 * run whose jobs are all ALLOCATED or COMPLETE gives false. Whole rows are fetched just to
	 * test the size, and the result is false on SQLException.
	 */
	public boolean hasAnyJobsToShowInJobList(int id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in hasAnyJobsToShowInJobList()");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			Where<JobEntity,Integer> where = queryBuilder.where();
			where.eq("jobVehicleRunId", id);
			where.and();
			where.notIn("jobStatus", JobStatus.NEW, JobStatus.ALLOCATED, JobStatus.REMOVED, JobStatus.CANCELLED, JobStatus.COMPLETE);

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			return (jobsDao.query(preparedQuery).size() > 0);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * True when a row matches both the job number and the run id, so a job number present only
	 * under another run gives false. Returns false on SQLException.
	 */
	public boolean doesJobExistsInRun(int runId, int jobNbr)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in doesJobExistsInRun()");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			Where<JobEntity,Integer> where = queryBuilder.where();
			where.eq("jobNumber", jobNbr);
			where.and();
			where.eq("jobVehicleRunId", runId);

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			return (jobsDao.query(preparedQuery).size() > 0);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}

		return  false;
	}

	/**
	 * Returns the first job whose jobNumber matches, or null when none exists or the query fails.
	 * The prepared query runs twice: once to test for rows and once to take the first. The orderBy
	 * on the filtered column only matters if several rows share the number.
	 */
	public JobEntity getJobByJobNumber(int id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getAllJobsForListByRunId");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			Where<JobEntity,Integer> where = queryBuilder.where();
			where.eq("jobNumber", id);
			queryBuilder.orderBy("jobNumber", true);

			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			if (jobsDao.query(preparedQuery).size() > 0) {
				return jobsDao.query(preparedQuery).get(0);
			}
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Uses the same run filter as getAllJobsByRunId but no ordering, so rows come in database
	 * order; null on SQLException.
	 */
	public List<JobEntity> getJobsForList(int runId)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getJobEntity");
		}

		try
		{
			Dao<JobEntity,Integer> jobsDao = dbHelper.getJobsDao();
			QueryBuilder<JobEntity, Integer> queryBuilder = jobsDao.queryBuilder();
			queryBuilder.where().eq("jobVehicleRunId", runId);
			PreparedQuery<JobEntity> preparedQuery = queryBuilder.prepare();

			return jobsDao.query(preparedQuery);
		}

		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null run id returns false without querying. Otherwise the result is true when
	 * getAllJobsByRunId returns at least one job.
	 */
	public boolean doesVehicleRunHasAnyJobsByRunId(Integer runId) {
		if (runId!=null) {
			if (JobsManager.getInstance().getAllJobsByRunId(runId).size() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads through JobDAO, passing a JobEntity built from the id alone as the lookup key.
	 */
	public JobEntity getJobById(int id)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getJobEntity");
		}

		JobDAO dao = new JobDAO();
		return dao.read(new JobEntity(id), dbHelper);
	}

	/**
	 * Deletes every REMOVED job of the run, each through DeleteJob so its dependents go too. A run
	 * id of 0 or below is skipped with no query, and a null or empty result does nothing.
	 */
	public void DeleteAllRemovedJobsInRun(int runId)
	{
		//Clean up any left over data
		if (runId>0)
		{
			List<JobEntity> results = JobsManager.getInstance().getAllJobsInRunByJobStatus(runId, JobStatus.REMOVED);

			if (results!=null && results.size()>0)
			{
				for (JobEntity entity : results)
				{
					DeleteJob(entity);
				}
			}
		}
	}

	/**
	 * Deletes every job of the run through DeleteJob, using the list from getAllJobsByRunId; a
	 * null run id does nothing.
	 */
	public void DeleteAllJobsByRunId(Integer runId) {
		if (runId != null) {
			List<JobEntity> results = JobsManager.getInstance().getAllJobsByRunId(runId);

			for (JobEntity jobEntity : results) {
				DeleteJob(jobEntity);
			}
		}
	}
	/**
	 * Deletes one job and the data keyed to its job number in this order: forced forms, completed
	 * form data, vehicle run items, then the job row via JobDAO. An exception stops the remaining
	 * steps, leaving the earlier deletions done, and is logged with the job's order number rather
	 * than rethrown. The helper check sits outside the try, so that error still reaches the
	 * caller.
	 */
	public void DeleteJob(JobEntity entity)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getJobEntity");
		}

		try {
			// Delete all forced forms of the job.
			JobForcedFormTemplateManager.getInstance().DeleteAllForJobId(entity.getJobNumber());

			//Delete All Form Template Completed Data
			List<FormTemplateCompletedEntity> results = FormTemplateCompletedManager.getInstance().getCompletedFormsByJobId(entity.getJobNumber());
			// The completed forms found for the job number are passed as one list to be deleted
			// together.
			FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(results);

			// Delete Vehicle Run Items with Job.
			VehicleRunItemManager.getInstance().DeleteVehicleRunItemsForJob(entity.getJobNumber());

			JobDAO dao = new JobDAO();
			dao.delete(entity, dbHelper);
		}
		catch (Exception ex)
		{
			PdaApp.logToLogFile("Exception: DeleteJob() - Job Order# " + entity.getJobOrderNumber()+" ;"+ex.getMessage());
		}
	}

	/**
	 * Hands the entity to JobDAO.write with the current helper. Nothing is caught here, so any
	 * exception thrown by the DAO reaches the caller.
	 */
	public void CreateOrUpdateJob(JobEntity entity)
	{
		if (dbHelper==null)
		{
			throw new RuntimeException("Database helper not set in getJobEntity");
		}

		JobDAO dao = new JobDAO();
		dao.write(entity, dbHelper);
	}
}
