/*
 * Persists inspection item rows keyed by VehInsItemId and passes every java.sql.SQLException from
 * ORMLite on to the caller. Read, write and delete all key on that one id. The entity handed in
 * therefore needs a valid VehInsItemId for read and delete, while write uses the same id to choose
 * between insert and update.
 */
package com.zalrorix.ptransport.db.dao;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.List;

public class VehicleInspectionItemDAO implements BaseDAO<VehicleInspectionItemEntity> {
    @Override
    public VehicleInspectionItemEntity read(VehicleInspectionItemEntity entity, DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionItemEntity,Integer> dao = helper.getVehicleInspectionItemDao();
        // Queries the VehInsItemId column rather than calling queryForId, and returns a row only
        // when exactly one matches; otherwise null.
        List<VehicleInspectionItemEntity> lst = dao.queryBuilder().where().eq("VehInsItemId",entity.getVehInsItemId()).query();
        if (lst != null && lst.size() == 1)
            return lst.get(0);
        else
            return null;
    }

    @Override
    public List<VehicleInspectionItemEntity> readAll(DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionItemEntity,Integer> dao = helper.getVehicleInspectionItemDao();
        List<VehicleInspectionItemEntity> lst = dao.queryForAll();
        return lst;
    }

    @Override
    public void write(VehicleInspectionItemEntity entity, DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionItemEntity,Integer> dao = helper.getVehicleInspectionItemDao();
        // Ids above zero are updated in place; an id of zero or less is inserted with create.
        if (entity.getVehInsItemId() > 0)
            dao.update(entity);
        else
            dao.create(entity);
    }

    @Override
    public void delete(VehicleInspectionItemEntity entity, DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionItemEntity,Integer> dao = helper.getVehicleInspectionItemDao();
        DeleteBuilder<VehicleInspectionItemEntity,Integer> qb = dao.deleteBuilder();
        // Removes whatever rows carry this VehInsItemId, so the other fields of the entity do not
        // have to match.
        qb.where().eq("VehInsItemId",entity.getVehInsItemId());
        PreparedDelete<VehicleInspectionItemEntity> d = qb.prepare();
        dao.delete(d);
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws SQLException {
        Dao<VehicleInspectionItemEntity,Integer> dao = helper.getVehicleInspectionItemDao();
        dao.delete(dao.queryForAll());
    }
}
