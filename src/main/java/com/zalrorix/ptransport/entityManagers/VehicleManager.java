/*
 * Gives the app one shared entry point for vehicle rows in the local ORMLite database, plus
 * lookups of a vehicle's inspection template ids and template name. The single lazily created
 * instance holds the database helper from its base class. setDatabaseHelper must be called before
 * anything else, because every other method throws a RuntimeException while the helper is unset.
 * Plain reads, writes and bulk deletes go through a new VehicleDAO, while the template lookups
 * build their own query on the id column.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleDAO;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class VehicleManager extends DatabaseHelperAccess{
    private static VehicleManager instance = null;

    /**
     * Creates the instance on first use. The method is synchronized so that concurrent first calls
     * cannot build two instances.
     */
    public static synchronized VehicleManager getInstance() {
        if (instance == null) {
            instance = new VehicleManager();
        }
        return instance;
    }

    private VehicleManager() {
    }

    /**
     * Delegates to the base class, which stores the helper that every method below reads as
     * dbHelper.
     */
    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        super.setDatabaseHelper(databaseHelper);
    }

    public List<VehicleEntity> getAllVehicles() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllVehicles");
        }
        VehicleDAO vehicleDAO = new VehicleDAO();
        return vehicleDAO.readAll(dbHelper);
    }

    /**
     * Builds an entity holding only the id so that VehicleDAO.read can look up the row. Whatever
     * read yields for that key is passed straight back.
     */
    public VehicleEntity getVehicleById(int vehicleId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getVehicleById");
        }
        VehicleDAO vehicleDAO = new VehicleDAO();
        VehicleEntity vehicle = new VehicleEntity();
        vehicle.setId(vehicleId);
        return vehicleDAO.read(vehicle, dbHelper);
    }

    /**
     * Resolves a vehicle id to a template name in two steps: first the template id on the vehicle
     * row, then the template that VehicleInspectionTemplateManager finds for that id. For example,
     * vehicle 12 carrying template id 3 yields the name stored on template 3. It returns null when
     * no vehicle matches, the template id is null, no template is found, or a SQLException is
     * caught, in which case the stack trace is printed.
     */
    public String getTemplateNameByVehicleId(int vehicleId) {
        String templateName = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp");
        }

        try {
            Dao<VehicleEntity, Integer> vehicleDao = dbHelper.getVehicleDao();
            QueryBuilder vehicleQueryBuilder = vehicleDao.queryBuilder();
            Where where = vehicleQueryBuilder.where();
            where.eq("id", vehicleId);

            PreparedQuery<VehicleEntity> preparedQuery = vehicleQueryBuilder.prepare();

            // Only the first row matching the id is used. An empty result leaves templateName
            // null.
            if (vehicleDao.query(preparedQuery).size() > 0) {
                Short templateId = vehicleDao.query(preparedQuery).get(0).getTemplateId();

                if (templateId != null) {
                    VehicleInspectionTemplateManager templateManager = VehicleInspectionTemplateManager.getInstance();
                    VehicleInspectionTemplateEntity entity = templateManager.getTemplateByTemplateId(templateId);

                    if (entity != null) {
                        templateName = entity.getTemplateName();
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return templateName;
    }

    /**
     * Runs the same id query as getTemplateIdByVehicleId but returns the pre-logoff template id
     * instead. A null result can mean no matching vehicle, a null column value or a caught
     * SQLException, and callers cannot tell these apart.
     */
    public Short getPreLogoffTemplateIdByVehicleId(int vehicleId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp");
        }
        try {
            Dao<VehicleEntity, Integer> vehicleDao = dbHelper.getVehicleDao();
            QueryBuilder vehicleQueryBuilder = vehicleDao.queryBuilder();
            Where where = vehicleQueryBuilder.where();
            where.eq("id", vehicleId);

            PreparedQuery<VehicleEntity> preparedQuery = vehicleQueryBuilder.prepare();

            if (vehicleDao.query(preparedQuery).size() > 0) {
                return vehicleDao.query(preparedQuery).get(0).getPreLogoffTemplateId();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Short getTemplateIdByVehicleId(int vehicleId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp");
        }
        try {
            Dao<VehicleEntity, Integer> vehicleDao = dbHelper.getVehicleDao();
            QueryBuilder vehicleQueryBuilder = vehicleDao.queryBuilder();
            Where where = vehicleQueryBuilder.where();
            where.eq("id", vehicleId);

            PreparedQuery<VehicleEntity> preparedQuery = vehicleQueryBuilder.prepare();

            if (vehicleDao.query(preparedQuery).size() > 0) {
                return vehicleDao.query(preparedQuery).get(0).getTemplateId();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the whole vehicle table in one DAO call instead of deleting entities one at a time.
     */
    public void DeleteAllVehicles() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllVehicles");
        }
        VehicleDAO vehicleDAO = new VehicleDAO();
        vehicleDAO.deleteAll(dbHelper);
    }

    /**
     * Converts an incoming vehicles message into an entity and hands it to the entity overload, so
     * both entry points persist the same way.
     */
    public void CreateOrUpdateVehicle(ParamsMsg.VehiclesMsg vehicleInfo) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateVehicle");
        }
        VehicleEntity vehicleEntity = new VehicleEntity(vehicleInfo);
        CreateOrUpdateVehicle(vehicleEntity);
    }

    /**
     * Persists through VehicleDAO.write, which decides how an existing row is handled.
     */
    public void CreateOrUpdateVehicle(VehicleEntity vehicleEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateVehicle()");
        }
        VehicleDAO vehicleDAO = new VehicleDAO();
        vehicleDAO.write(vehicleEntity, dbHelper);
    }
}
