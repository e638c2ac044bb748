/*
 * Queries and maintains completed form records, keyed by UUID, together with their per-field
 * answers. Lookups separate in-progress forms, whose FormTemplateCompletedSentDate is null, from
 * sent ones. Forms are attached either to a job or res job id or, with both null, directly to a
 * vehicle. Deleting a form cascades through FormTemplateFieldsCompletedManager to remove its field
 * rows, then its image folder, then the form row. Each method needs the inherited dbHelper set
 * first and throws a RuntimeException otherwise. SQLExceptions raised by the query methods are
 * printed or logged and turned into an empty, null or false result.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.FormTemplateCompletedDAO;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsCompletedEntity;
import com.zalrorix.ptransport.utils.FileUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class FormTemplateCompletedManager extends DatabaseHelperAccess {

	private static FormTemplateCompletedManager instance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
	 * managers.
	 */
	public static synchronized FormTemplateCompletedManager getInstance() {
		if (instance == null) {
			instance = new FormTemplateCompletedManager();
		}
		return instance;
	}

	private FormTemplateCompletedManager() {

	}

	@Override
	public void setDatabaseHelper(DatabaseHelper helper) {
		super.setDatabaseHelper(helper);
	}

	/**
	 * Returns the first unsent form for the job. A non-null jobId is used and resJobId is ignored;
	 * with both null, only the sent-date and form filters apply. A formId of null or -1 means any
	 * form. Example: jobId 5, resJobId 7, formId -1 gives sent date null AND job id 5. The match
	 * is reloaded through getFormTemplateCompletedById, so the returned object comes from
	 * FormTemplateCompletedDAO.read rather than the raw query row. Returns null when nothing
	 * matches or the query throws.
	 */
	public FormTemplateCompletedEntity getInProgressCompletedFormByJobId(Integer jobId,
	                                                                     Integer resJobId, Integer formId) {
		List<FormTemplateCompletedEntity> completedForms = new ArrayList<FormTemplateCompletedEntity>();

		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getInProgressCompletedFormByJobId");
		}
		try {
			Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = dbHelper.getFormTemplateCompletedDao();

			QueryBuilder<FormTemplateCompletedEntity, UUID> queryBuilder = formTemplateCompletedDao.queryBuilder();

			Where<FormTemplateCompletedEntity, UUID> jobIdWhereClause = queryBuilder.where();

			// The unsent condition opens the clause so that each optional filter below can be
			// joined with and().
			jobIdWhereClause.isNull("FormTemplateCompletedSentDate");
			if (jobId != null) {
				jobIdWhereClause.and();
				jobIdWhereClause.eq("FormTemplateCompletedJobId", jobId);

			} else if (resJobId != null) {
				jobIdWhereClause.and();
				jobIdWhereClause.eq("FormTemplateCompletedResJobId", resJobId);
			}

			if (formId != null && formId.intValue() != -1) {
				jobIdWhereClause.and();
				jobIdWhereClause.eq("FormTemplateCompletedFormId", formId);
			}


			completedForms = formTemplateCompletedDao.query(queryBuilder.prepare());
			// No ordering is set, so when several forms match, the database decides which one
			// comes first.
			if (completedForms.size() > 0) {
				return getFormTemplateCompletedById(completedForms.get(0).getFormTemplateCompletedId());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns every form for the job, sent or not, and an empty list on no match or SQLException.
	 */
	public List<FormTemplateCompletedEntity> getCompletedFormsByJobId(int jobId) {
		List<FormTemplateCompletedEntity> completedForms = new ArrayList<FormTemplateCompletedEntity>();

		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getCompletedFormsByJobId");
		}
		try {
			Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = dbHelper.getFormTemplateCompletedDao();

			QueryBuilder<FormTemplateCompletedEntity, UUID> queryBuilder = formTemplateCompletedDao.queryBuilder();

			Where<FormTemplateCompletedEntity, UUID> jobIdWhereClause = queryBuilder.where();

			jobIdWhereClause.eq("FormTemplateCompletedJobId", jobId);

			completedForms = formTemplateCompletedDao.query(queryBuilder.prepare());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return completedForms;
	}

	/**
	 * Reads by UUID through FormTemplateCompletedDAO, using a probe entity that carries only the
	 * id.
	 */
	public FormTemplateCompletedEntity getFormTemplateCompletedById(UUID id) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getFormTemplateCompletedById");
		}
		FormTemplateCompletedDAO formTemplateCompletedDao = new FormTemplateCompletedDAO();
		FormTemplateCompletedEntity formTemplateCompletedEntity = new FormTemplateCompletedEntity();
		formTemplateCompletedEntity.setFormTemplateCompletedId(id);
		return formTemplateCompletedDao.read(formTemplateCompletedEntity, dbHelper);
	}

	/**
	 * Finds an unsent vehicle-level form: the vehicle id must match and the sent date, job id and
	 * res job id must all be null. Unlike the job lookup, the first query row is returned directly
	 * without rereading by id. Returns null when there is none or on SQLException.
	 */
	public FormTemplateCompletedEntity getInProgressFormByVehicleId(int vehicleId) {

		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getInProgressFormByVehicleId");
		}
		try {
			Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = dbHelper.getFormTemplateCompletedDao();

			QueryBuilder<FormTemplateCompletedEntity, UUID> queryBuilder = formTemplateCompletedDao.queryBuilder();

			Where<FormTemplateCompletedEntity, UUID> vehicleIdWhereClause = queryBuilder.where();

			vehicleIdWhereClause.eq("FormTemplateCompletedVehicleId", vehicleId);


			vehicleIdWhereClause.and();
			vehicleIdWhereClause.isNull("FormTemplateCompletedSentDate");

			vehicleIdWhereClause.and();
			vehicleIdWhereClause.isNull("FormTemplateCompletedJobId");

			vehicleIdWhereClause.and();
			vehicleIdWhereClause.isNull("FormTemplateCompletedResJobId");

			List<FormTemplateCompletedEntity> completedForms = formTemplateCompletedDao.query(queryBuilder.prepare());
			if (completedForms.size() > 0) {
				return completedForms.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * Returns every form for the vehicle regardless of sent state or job, newest sent date first.
     * Returns null, not an empty list, when nothing matches or the query fails.
     */
    public List<FormTemplateCompletedEntity> getAllForms(int vehicleId) {

		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllCompletedFormsByVehicleId");
		}
		try {
            Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = dbHelper.getFormTemplateCompletedDao();

            QueryBuilder<FormTemplateCompletedEntity, UUID> queryBuilder = formTemplateCompletedDao.queryBuilder();

            Where<FormTemplateCompletedEntity, UUID> vehicleIdWhereClause = queryBuilder.where();

            vehicleIdWhereClause.eq("FormTemplateCompletedVehicleId", vehicleId);

            queryBuilder.orderBy("FormTemplateCompletedSentDate", false);

            List<FormTemplateCompletedEntity> completedForms = formTemplateCompletedDao.query(queryBuilder.prepare());

            if (completedForms != null && completedForms.size() > 0) {
                return completedForms;
            } else {
                return null;
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * Returns the sent forms for the vehicle, newest first. A null jobId or resJobId matches only
	 * rows where that column is null, not any value. For example, vehicle 3 with jobId 12 and
	 * resJobId null yields sent forms for job 12 that have no res job. Returns null when empty or
	 * on failure.
	 */
	public List<FormTemplateCompletedEntity> getAllCompletedFormsByVehicleId(int vehicleId, Integer jobId, Integer resJobId) {

		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllCompletedFormsByVehicleId");
		}
		try {
			Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = dbHelper.getFormTemplateCompletedDao();

			QueryBuilder<FormTemplateCompletedEntity, UUID> queryBuilder = formTemplateCompletedDao.queryBuilder();

			Where<FormTemplateCompletedEntity, UUID> vehicleIdWhereClause = queryBuilder.where();

			vehicleIdWhereClause.eq("FormTemplateCompletedVehicleId", vehicleId);

			vehicleIdWhereClause.and();
			vehicleIdWhereClause.isNotNull("FormTemplateCompletedSentDate");

			vehicleIdWhereClause.and();
			if (jobId == null) {
				vehicleIdWhereClause.isNull("FormTemplateCompletedJobId");
			} else {
				vehicleIdWhereClause.eq("FormTemplateCompletedJobId", jobId);
			}

			vehicleIdWhereClause.and();
			if (resJobId == null) {
				vehicleIdWhereClause.isNull("FormTemplateCompletedResJobId");
			} else {
				vehicleIdWhereClause.eq("FormTemplateCompletedResJobId", resJobId);
			}

			queryBuilder.orderBy("FormTemplateCompletedSentDate", false);

			List<FormTemplateCompletedEntity> completedForms = formTemplateCompletedDao.query(queryBuilder.prepare());

			if (completedForms != null && completedForms.size() > 0) {
				return completedForms;
			} else {
				return null;
			}


		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * True when any completed form, sent or not, was filled from this form id and version number.
	 * An SQLException is logged through PdaApp.logToLogFile and reported as false.
	 */
	public boolean doesFormTemplateInUse(int formId, int vernsionNo) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in doesFormTemplateInUse");
		}
		try {
			Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = dbHelper.getFormTemplateCompletedDao();

			QueryBuilder<FormTemplateCompletedEntity, UUID> completedQB = formTemplateCompletedDao.queryBuilder();

			Where<FormTemplateCompletedEntity, UUID> where = completedQB.where();

			where.eq("FormTemplateCompletedFormId", formId);

			where.and();

			where.eq("FormTemplateCompletedVersionNo", vernsionNo);

			List<FormTemplateCompletedEntity> completedForms =
					formTemplateCompletedDao.query(completedQB.prepare());


			if (completedForms.size() > 0) {
				return true;
			}

		} catch (SQLException e) {
			PdaApp.logToLogFile("Exception: doesFormTemplateInUse(): " + e.getMessage());
		}

		return false;

	}

	public void DeleteAdHocCompletedFormsByDays(int olderThanDays) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteAdhocCompletedFormsByDays");
		}

		// The cutoff is now minus olderThanDays days. With 30, a form sent 31 days ago qualifies
		// and one sent 29 days ago does not. A negative value moves the cutoff into the future.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -olderThanDays);

		try {

			Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = dbHelper.getFormTemplateCompletedDao();

			QueryBuilder<FormTemplateCompletedEntity, UUID> queryBuilder = formTemplateCompletedDao.queryBuilder();

			Where<FormTemplateCompletedEntity, UUID> completedFormWhere = queryBuilder.where();

			// Only sent forms with no job id are purged. The res job id is not checked, so sent
			// forms tied only to a res job are included.
			completedFormWhere.isNotNull("FormTemplateCompletedSentDate");
			completedFormWhere.and();
			completedFormWhere.isNull("FormTemplateCompletedJobId");
			completedFormWhere.and();
			completedFormWhere.le("FormTemplateCompletedSentDate", cal.getTime());

			List<FormTemplateCompletedEntity> completedForms = formTemplateCompletedDao.query(queryBuilder.prepare());

			if (completedForms != null) {
				// Each match goes through the cascading single-form delete.
				DeleteFormTemplateCompleted(completedForms);
			}
		} catch (SQLException e) {

			PdaApp.logToLogFile("Exception: DeleteAdHocCompletedFormsByDays(): " + e.getMessage());
		}
	}

	/**
	 * A null list is ignored. Each element is deleted in order, and the single-form overload skips
	 * null elements.
	 */
	public void DeleteFormTemplateCompleted(List<FormTemplateCompletedEntity> completedForms) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteFormTemplateCompleted");
		}
		if (completedForms != null) {
			for (FormTemplateCompletedEntity completedForm : completedForms) {
				DeleteFormTemplateCompleted(completedForm);
			}
		}
	}

	public void DeleteFormTemplateCompleted(FormTemplateCompletedEntity completedForm) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DeleteFormTemplateCompleted");
		}

		if (completedForm != null) {
			// Field rows are looked up by this form's UUID and deleted one at a time before the
			// form row. If that lookup fails it yields an empty list, so only the folder and the
			// form row are removed.
			FormTemplateFieldsCompletedManager fieldCompletedMgr = FormTemplateFieldsCompletedManager.getInstance();
			List<FormTemplateFieldsCompletedEntity> fieldsCompleted = fieldCompletedMgr.getFormTemplatesFieldsCompletedByCompletedId(completedForm.getFormTemplateCompletedId());

			for (FormTemplateFieldsCompletedEntity fieldCompleted : fieldsCompleted) {
				fieldCompletedMgr.DeleteFormTemplateFieldCompleted(fieldCompleted);
			}
			// Removes the form's image storage folder and its contents through FileUtils before
			// the database row is deleted.
			FileUtils.deleteDirectoryAndContents((completedForm.getImageStorageFolder()));
			FormTemplateCompletedDAO formTemplateCompletedDao = new FormTemplateCompletedDAO();

			formTemplateCompletedDao.delete(completedForm, dbHelper);
		}
	}

	/**
	 * Hands the entity to FormTemplateCompletedDAO.write, which decides between insert and update.
	 */
	public void CreateOrUpdateFormTemplateCompleted(FormTemplateCompletedEntity completedForm) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in CreateOrUpdateFormTemplateCompleted");
		}
		FormTemplateCompletedDAO formTemplateCompletedDao = new FormTemplateCompletedDAO();

		formTemplateCompletedDao.write(completedForm, dbHelper);
	}
}
