/*
 * Stores and fetches vehicle inspection records, where a record is identified either by its
 * VehInsId or by the pair of driver id and vehicle id. Unlike the DAOs that catch errors, every
 * method here lets ORMLite's java.sql.SQLException reach the caller. read and delete match on the
 * same two columns, so a record found by read is the one delete removes, along with any other row
 * that shares that pair.
 */
package com.zalrorix.ptransport.db.dao;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.List;

public class VehicleInspectionDAO implements BaseDAO<VehicleInspectionEntity>{
    @Override
    public VehicleInspectionEntity read(VehicleInspectionEntity entity, DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionEntity,Integer> dao = helper.getVehicleInspectionDao();
        // Matches on driver and vehicle together; the record is returned only if exactly one row
        // matches, so both zero and several matches give null.
        List<VehicleInspectionEntity> lst = dao.queryBuilder().where().eq("VehInsDriverId",entity.getVehInsDriverId()).and().eq("VehInsVehicleId",entity.getVehInsVehicleId()).query();
        if (lst != null && lst.size() == 1)
            return lst.get(0);
        else
            return null;
    }

    public VehicleInspectionEntity read(Integer id, DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionEntity,Integer> dao = helper.getVehicleInspectionDao();
        // Same exactly-one rule, keyed on the VehInsId column instead.
        List<VehicleInspectionEntity> lst = dao.queryBuilder().where().eq("VehInsId",id).query();
        if (lst != null && lst.size() == 1)
            return lst.get(0);
        else
            return null;
    }

    @Override
    public List<VehicleInspectionEntity> readAll(DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionEntity, Integer> dao = helper.getVehicleInspectionDao();
        List<VehicleInspectionEntity> lst = dao.queryForAll();
        return lst;
    }

    @Override
    public void write(VehicleInspectionEntity entity, DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionEntity, Integer> dao = helper.getVehicleInspectionDao();
            // A positive VehInsId marks a row already stored, which is updated; zero or a negative
            // id means a new row, which create inserts.
            if (entity.getVehInsId() > 0)
                dao.update(entity);
            else
                dao.create(entity);
    }

    @Override
    public void delete(VehicleInspectionEntity entity, DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionEntity, Integer> dao = helper.getVehicleInspectionDao();
        DeleteBuilder<VehicleInspectionEntity, Integer> qb = dao.deleteBuilder();
        // Every row for this driver and vehicle pair is deleted, not only one; the entity's own id
        // plays no part.
        qb.where().eq("VehInsDriverId", entity.getVehInsDriverId()).and().eq("VehInsVehicleId", entity.getVehInsVehicleId());
        PreparedDelete<VehicleInspectionEntity> d = qb.prepare();
        dao.delete(d);
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionEntity,Integer> dao = helper.getVehicleInspectionDao();
        // Reads all rows and deletes them by id; any failure is thrown to the caller.
        dao.delete(dao.queryForAll());
    }
}
