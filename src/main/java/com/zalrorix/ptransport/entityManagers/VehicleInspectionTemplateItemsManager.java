/*
 * Stores and reads the item rows of vehicle inspection templates through one shared instance,
 * which needs setDatabaseHelper before use. Items arrive either as entities or as incoming
 * daily-check template field messages; messages are turned into entities and written through the
 * same DAO path. Items can be read back for one template id, and the whole table can be cleared,
 * as before reloading templates.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleInspectionTemplateItemsDAO;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VehicleInspectionTemplateItemsManager extends DatabaseHelperAccess {

    private VehicleInspectionTemplateItemsManager() {}

    private static VehicleInspectionTemplateItemsManager instance = null;

    public static synchronized VehicleInspectionTemplateItemsManager getInstance() {
        if (instance == null) {
            instance = new VehicleInspectionTemplateItemsManager();
        }
        return instance;
    }

    /**
     * Only forwards to the base class, which stores the helper that every method here checks
     * first.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        super.setDatabaseHelper(databaseHelper);
    }

    /**
     * Starts from an empty list so that both a null template id and an SQL error return an empty
     * list rather than null. The filter uses the column name "templateId".
     */
    public List<VehicleInspectionTemplateItemsEntity> getAllVehicleInspectionTemplateItems(Short forTemplateId) {

        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionTemplateItemsManager::getAllVehicleInspectionTemplateItems()");

        List<VehicleInspectionTemplateItemsEntity> items = new ArrayList<VehicleInspectionTemplateItemsEntity>();

        if (forTemplateId == null)
            return items;

        Dao<VehicleInspectionTemplateItemsEntity, Short> customerDao;

        try {
            customerDao = dbHelper.getVehicleInspectionTemplateItemsDao();

            QueryBuilder<VehicleInspectionTemplateItemsEntity, Short> builder = customerDao.queryBuilder();
            Where<VehicleInspectionTemplateItemsEntity, Short> subQuery = builder.where();
            subQuery.eq("templateId", forTemplateId);

            PreparedQuery<VehicleInspectionTemplateItemsEntity> pq = builder.prepare();
            items = customerDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds an entity from the message fields and hands it to the entity overload, so both entry
     * points share one write path.
     */
    public void CreateOrUpdateVehicleInspectionTemplateItem (ParamsMsg.DailyCheckTemplateFieldMsg dailyCheckItemMsg)  {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp initialise()");

        final VehicleInspectionTemplateItemsEntity vItem = new VehicleInspectionTemplateItemsEntity(dailyCheckItemMsg);
        CreateOrUpdateVehicleInspectionTemplateItem (vItem);
    }

    /**
     * Writes through VehicleInspectionTemplateItemsDAO; this method catches nothing.
     */
    public void CreateOrUpdateVehicleInspectionTemplateItem (VehicleInspectionTemplateItemsEntity entity)  {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp initialise()");

        VehicleInspectionTemplateItemsDAO vDao = new VehicleInspectionTemplateItemsDAO();
        vDao.write(entity, dbHelper);
    }

    /**
     * Removes every template item row for all templates through the DAO's deleteAll.
     */
    public void DeleteAllVehicleInspectionTemplateItems () {

        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp initialise()");

         VehicleInspectionTemplateItemsDAO vDao = new VehicleInspectionTemplateItemsDAO();
         vDao.deleteAll(dbHelper);
    }
}
