/*
 * Maps InfectionEntity rows, keyed by a Short id, to and from the database through
 * DatabaseHelper's Dao. Reads hand back null on any java.sql.SQLException. Write, delete and
 * deleteAll log the exception and return as if they had succeeded, so a caller that needs
 * confirmation must read the row back.
 */
package com.zalrorix.ptransport.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.InfectionEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class InfectionDAO implements BaseDAO<InfectionEntity> {

    /**
     * The Short key from getId() is boxed for queryForId. No match and an exception both return
     * null, and the exception is not logged.
     */
    @Override
    public InfectionEntity read(InfectionEntity entity, DatabaseHelper theDb) throws SQLException {
        InfectionEntity theEntity = null;

        try {
            Dao<InfectionEntity, Short> infectionDao = null;

            infectionDao = theDb.getInfectionDao();
            theEntity = infectionDao.queryForId(entity.getId());

        } catch (java.sql.SQLException e) {
            return null;
        }

        return theEntity;
    }

    /**
     * The builder gets no where clause or ordering, so the result holds every row. Null marks a
     * failed query.
     */
    @Override
    public List<InfectionEntity> readAll(DatabaseHelper theDb) throws SQLException {
        List<InfectionEntity> theDbResults = null;
        Dao<InfectionEntity, Short> infectionDao = null;

        try {

            infectionDao = theDb.getInfectionDao();
            QueryBuilder<InfectionEntity, Short> qb = infectionDao.queryBuilder();

            PreparedQuery<InfectionEntity> pq = qb.prepare();
            theDbResults = infectionDao.query(pq);
            return theDbResults;

        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "InfectionEntity.read(): " + e.toString());
            return null;
        }
    }

    /**
     * createOrUpdate decides between insert and update by the Short id, so two entities sharing an
     * id end as one row holding the last write.
     */
    @Override
    public void write(InfectionEntity entity, DatabaseHelper theDb) throws SQLException {
        Dao<InfectionEntity, Short> infectionDao = null;

        try {
            infectionDao = theDb.getInfectionDao();
            infectionDao.createOrUpdate(entity);

        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "InfectionEntity.write(): " + e.toString());

        }
    }

    @Override
    public void delete(InfectionEntity entity, DatabaseHelper theDb) throws SQLException {
        Dao<InfectionEntity, Short> infectionDao = null;

        try {
            infectionDao = theDb.getInfectionDao();
            infectionDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "InfectionEntity.delete(): " + e.toString());
        }

    }

    /**
     * Reads the whole table, then deletes the returned rows in a second call.
     */
    @Override
    public void deleteAll(DatabaseHelper theDb) throws SQLException {
        Dao<InfectionEntity, Short> infectionDao = null;

        try {
            infectionDao = theDb.getInfectionDao();
            infectionDao.delete(infectionDao.queryForAll());
        } catch (java.sql.SQLException e) {
            Log.e("Apex.PTransport", "InfectionEntity.deleteAll(): " + e.toString());
        }
    }
}
