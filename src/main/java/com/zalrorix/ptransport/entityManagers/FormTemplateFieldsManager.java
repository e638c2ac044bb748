/*
 * Reads, lists, deletes and writes the field definitions of form templates, keyed by integer id. A
 * template is identified by the pair of form id and version number, so a listing returns only one
 * version's fields. Every method requires the inherited dbHelper and throws a RuntimeException
 * while it is null. Single-row access uses FormTemplateFieldsDAO, and the listing uses the
 * helper's ORMLite Dao.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.FormTemplateFieldsDAO;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FormTemplateFieldsManager extends DatabaseHelperAccess {

	private static FormTemplateFieldsManager instance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
	 * managers.
	 */
	public static synchronized FormTemplateFieldsManager getInstance() {
		if (instance == null) {
			instance = new FormTemplateFieldsManager();
		}
		return instance;
	}

	private FormTemplateFieldsManager() {

	}

	@Override
	public void setDatabaseHelper(DatabaseHelper helper) {
		super.setDatabaseHelper(helper);
	}

	/**
	 * Only the integer id is set on the probe entity handed to FormTemplateFieldsDAO.read.
	 */
	public FormTemplateFieldsEntity getFormTemplateFieldsById(int id) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in getFormTemplateFieldsById");
		}
        FormTemplateFieldsDAO formTemplateFieldsDAO = new FormTemplateFieldsDAO();
        FormTemplateFieldsEntity formTemplateFieldsEntity = new FormTemplateFieldsEntity();
        formTemplateFieldsEntity.setId(id);
        return formTemplateFieldsDAO.read(formTemplateFieldsEntity, dbHelper);
	}

	/**
	 * Both form id and version number must match, so form 4 version 2 returns none of version 1's
	 * fields. No ordering is set. Returns an empty list on no match or SQLException.
	 */
	public List<FormTemplateFieldsEntity> getFormTemplateFieldsByTemplateId(int formID, int formVersionNo) {
		List<FormTemplateFieldsEntity> formTemplateFields = new ArrayList<FormTemplateFieldsEntity>();

		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in getFormTemplateFieldsByTemplateId");
		}
		try {
            Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = dbHelper.getFormTemplateFieldsDao();

            QueryBuilder<FormTemplateFieldsEntity, Integer> queryBuilder = formTemplateFieldsDao.queryBuilder();

            Where<FormTemplateFieldsEntity, Integer> formNameWhereClause = queryBuilder.where();

            formNameWhereClause.eq("formTemplateFieldFormId", formID);

            formNameWhereClause.and();

            formNameWhereClause.eq("formTemplateFieldVersionNo", formVersionNo);

            formTemplateFields = formTemplateFieldsDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return formTemplateFields;
	}


	/**
	 * Removes a single field definition; completed answers held by
	 * FormTemplateFieldsCompletedManager are not touched here.
	 */
	public void DeleteFormTemplateField(FormTemplateFieldsEntity field) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in DeleteFormTemplateField");
		}

        FormTemplateFieldsDAO formTemplateFieldsDAO = new FormTemplateFieldsDAO();
		formTemplateFieldsDAO.delete(field, dbHelper);
	}

	/**
	 * Hands the field definition to FormTemplateFieldsDAO.write.
	 */
	public void CreateOrUpdateFormTemplateFields(FormTemplateFieldsEntity templateField) {
		if (dbHelper == null){
			throw new RuntimeException("Database helper not set in CreateOrUpdate");
		}

		FormTemplateFieldsDAO dao = new FormTemplateFieldsDAO();
		dao.write(templateField, dbHelper);

	}

}
