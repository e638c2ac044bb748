/*
 * Reads and writes HandoverTermsEntity rows keyed by the Integer PHT id, via the Dao that
 * DatabaseHelper returns. Unlike the other DAOs, readAll sorts its result by the PHTOrderIndex
 * column. Exceptions from the library are caught and logged, and the reads report them as null.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.HandoverTermsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class HandoverTermsDAO implements BaseDAO<HandoverTermsEntity> {
	/**
	 * Keyed on getPHTId(). Returns null for an unknown id or a failed query.
	 */
	@Override
	public HandoverTermsEntity read(HandoverTermsEntity entity, DatabaseHelper theDb) throws SQLException {
		HandoverTermsEntity theEntity = null;

		try {
			Dao<HandoverTermsEntity, Integer> handoverTermsDao = null;

			handoverTermsDao = theDb.getHandoverTermsDao();
			theEntity = handoverTermsDao.queryForId(entity.getPHTId());

		} catch (java.sql.SQLException e) {
			return null;
		}

		return theEntity;
	}

	@Override
	public List<HandoverTermsEntity> readAll(DatabaseHelper theDb) throws SQLException {
		List<HandoverTermsEntity> theDbResults = null;
		Dao<HandoverTermsEntity, Integer> handoverTermsDao = null;

		try {

			handoverTermsDao = theDb.getHandoverTermsDao();
            QueryBuilder<HandoverTermsEntity, Integer> qb = handoverTermsDao.queryBuilder();
            // Terms come back sorted by PHTOrderIndex in ascending order; for example, indexes 3,
            // 1, 2 are returned as 1, 2, 3. Rows with equal indexes have no guaranteed order among
            // themselves.
            qb.orderBy("PHTOrderIndex", true);

            PreparedQuery<HandoverTermsEntity> pq = qb.prepare();
            theDbResults = handoverTermsDao.query(pq);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "HandoverTermsEntity.read(): " + e.toString());
			return null;
		}

		return theDbResults;
	}

	/**
	 * createOrUpdate chooses between insert and update by whether the PHT id already exists in the
	 * table.
	 */
	@Override
	public void write(HandoverTermsEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<HandoverTermsEntity, Integer> handoverTermsDao = null;

		try {
			handoverTermsDao = theDb.getHandoverTermsDao();
			handoverTermsDao.createOrUpdate(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "HandoverTermsEntity.write(): " + e.toString());

		}
		
	}

	@Override
	public void delete(HandoverTermsEntity entity, DatabaseHelper theDb) throws SQLException {
		Dao<HandoverTermsEntity, Integer> handoverTermsDao = null;

		try {
			handoverTermsDao = theDb.getHandoverTermsDao();
			handoverTermsDao.delete(entity);

		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "HandoverTermsEntity.delete(): " + e.toString());

		}
		
	}

	/**
	 * Works in two steps: query all rows, then delete them as a batch. A failure in either step is
	 * logged and the method returns normally.
	 */
	@Override
	public void deleteAll(DatabaseHelper theDb) throws SQLException {
		Dao<HandoverTermsEntity, Integer> handoverTermsDao = null;

		try {
			handoverTermsDao = theDb.getHandoverTermsDao();
			handoverTermsDao.delete(handoverTermsDao.queryForAll());
		} catch (java.sql.SQLException e) {
			Log.e("Apex.PTransport", "HandoverTermsEntity.deleteAll(): " + e.toString());
		}
	}

}
