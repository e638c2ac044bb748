/*
 * Reads, writes and deletes the per-field answers of completed forms, each keyed by UUID. Rows are
 * found either singly by their own id or as the full set belonging to one completed form.
 * FormTemplateCompletedManager uses that set to delete a form's fields before the form itself.
 * Every method requires the inherited dbHelper and throws a RuntimeException while it is null.
 * Single-row operations go through FormTemplateFieldsCompletedDAO, and the set lookup goes through
 * the helper's ORMLite Dao.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.FormTemplateFieldsCompletedDAO;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsCompletedEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormTemplateFieldsCompletedManager extends DatabaseHelperAccess {

	private static FormTemplateFieldsCompletedManager instance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
	 * managers.
	 */
	public static synchronized FormTemplateFieldsCompletedManager getInstance() {
		if (instance == null) {
			instance = new FormTemplateFieldsCompletedManager();
		}
		return instance;
	}

	private FormTemplateFieldsCompletedManager() {

	}

	@Override
	public void setDatabaseHelper(DatabaseHelper helper) {
		super.setDatabaseHelper(helper);
	}

	/**
	 * Only the field row's own UUID is set on the probe entity passed to
	 * FormTemplateFieldsCompletedDAO.read.
	 */
	public FormTemplateFieldsCompletedEntity getFormTemplateFieldCompletedById(UUID id) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in getFormTemplateFieldCompletedById");
		}
		FormTemplateFieldsCompletedDAO formTemplateFieldsCompletedDAO = new FormTemplateFieldsCompletedDAO();
		FormTemplateFieldsCompletedEntity formTemplateFieldsCompletedEntity = new FormTemplateFieldsCompletedEntity();
		formTemplateFieldsCompletedEntity.setFormTemplateFieldCompletedId(id);
        return formTemplateFieldsCompletedDAO.read(formTemplateFieldsCompletedEntity, dbHelper);
	}

	/**
	 * The parameter is matched against the FormTemplateCompletedId column, so callers such as
	 * DeleteFormTemplateCompleted pass the owning completed form's UUID. Returns an empty list on
	 * no match or SQLException.
	 */
	public List<FormTemplateFieldsCompletedEntity> getFormTemplatesFieldsCompletedByCompletedId(UUID formTemplateFieldCompletedId) {
		List<FormTemplateFieldsCompletedEntity> formFieldsCompleted = new ArrayList<FormTemplateFieldsCompletedEntity>();

		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in getFormTemplatesFieldsCompletedByCompletedId");
		}
		try {
            Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = dbHelper.getFormTemplateFieldsCompletedDao();

            QueryBuilder<FormTemplateFieldsCompletedEntity, UUID> queryBuilder = formTemplateFieldsCompletedDao.queryBuilder();

            Where<FormTemplateFieldsCompletedEntity, UUID> where = queryBuilder.where();

            where.eq("FormTemplateCompletedId", formTemplateFieldCompletedId);

            formFieldsCompleted = formTemplateFieldsCompletedDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return formFieldsCompleted;
	}

	/**
	 * Deletes one field row through FormTemplateFieldsCompletedDAO.delete; the owning completed
	 * form row is left as it is.
	 */
	public void DeleteFormTemplateFieldCompleted(FormTemplateFieldsCompletedEntity field) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in DeleteFormTemplateFieldCompleted");
		}
		FormTemplateFieldsCompletedDAO formTemplateFieldCompletedDAO = new FormTemplateFieldsCompletedDAO();
		formTemplateFieldCompletedDAO.delete(field, dbHelper);

	}

	/**
	 * Hands the field entity to FormTemplateFieldsCompletedDAO.write.
	 */
	public void CreateOrUpdateFormTemplateFieldsCompleted(FormTemplateFieldsCompletedEntity templateField) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in CreateOrUpdateFormTemplateFieldsCompleted");
		}

		FormTemplateFieldsCompletedDAO dao = new FormTemplateFieldsCompletedDAO();
		dao.write(templateField, dbHelper);

	}

}
