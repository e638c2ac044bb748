/*
 * Keeps vehicle inspection templates in the local database and answers lookups on them: the
 * default template, templates by id, templates that have items, and the items that belong to a
 * template. The class is a lazily created singleton. Most methods throw a RuntimeException while
 * the inherited dbHelper is null, so the helper has to be set before any data call. Reads go
 * either through VehicleInspectionTemplateDAO or through ORMLite query builders on the helper's
 * DAOs. Item counts come from VehicleInspectionTemplateItemsManager. Query methods print
 * SQLExceptions and return null instead of throwing them.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleInspectionTemplateDAO;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VehicleInspectionTemplateManager extends DatabaseHelperAccess {
    /**
     * The single shared instance. It is created on the first getInstance call, and because the
     * constructor is private, that call is the only way to obtain it.
     */
    private static VehicleInspectionTemplateManager instance;

    /**
     * The method is synchronized so that two threads calling it at the same time cannot each
     * create an instance.
     */
    public static synchronized VehicleInspectionTemplateManager getInstance() {
        if(instance == null) {
            instance = new VehicleInspectionTemplateManager();
        }
        return instance;
    }

    private VehicleInspectionTemplateManager() {
        // empty private constructor to enforce singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper databaseHelper_) {
        super.setDatabaseHelper(databaseHelper_);
    }

    /**
     * Reads every template and returns the first one whose default flag is true, in the order
     * readAll returns them. For example, with templates A (not default), B (default) and C
     * (default), the result is B. The method returns null when the list is null, empty, or has no
     * default template.
     */
    public VehicleInspectionTemplateEntity getDefaultInspectionTemplate() {

        if (dbHelper == null) { throw new RuntimeException("Database helper not set in PdaApp initialise()"); }
        List<VehicleInspectionTemplateEntity> inspectionTemplateEntities = getAllVehicleInspectionTemplates();
        if (inspectionTemplateEntities != null && inspectionTemplateEntities.size() > 0) {
            for (int i = 0; i < inspectionTemplateEntities.size(); i++) {
                VehicleInspectionTemplateEntity inspectionTemplateEntity = inspectionTemplateEntities.get(i);
                if (inspectionTemplateEntity.getTemplateIsDefault() == true) {
                    return inspectionTemplateEntity;
                }
            }
        }
        return null;
    }

    /**
     * Filters the full template list down to templates with at least one item. Each template costs
     * one extra item query through hasVehicleTemplateGotAnyItems, so the number of queries grows
     * with the number of templates. Null entries in the list are skipped.
     */
    public List<VehicleInspectionTemplateEntity> getAllVehicleInspectionTemplatesHasItems() {
        // return only the inspection templates that have items
        List<VehicleInspectionTemplateEntity> allInspectionTemplates = getAllVehicleInspectionTemplates();
        List<VehicleInspectionTemplateEntity> allInspectionTemplatesWithItems = new ArrayList<>();

        for (VehicleInspectionTemplateEntity vehicleInspectionTemplate: allInspectionTemplates) {
            // getInstance() returns this same singleton, so the call behaves like calling
            // hasVehicleTemplateGotAnyItems directly.
            if ((vehicleInspectionTemplate != null) && VehicleInspectionTemplateManager.getInstance().hasVehicleTemplateGotAnyItems(vehicleInspectionTemplate.getTemplateId()))
              allInspectionTemplatesWithItems.add(vehicleInspectionTemplate);
        }
        return allInspectionTemplatesWithItems;
    }


    /**
     * Returns whatever VehicleInspectionTemplateDAO.readAll produces for the helper, with no
     * filtering or ordering added here.
     */
    public List<VehicleInspectionTemplateEntity> getAllVehicleInspectionTemplates() {
        // return all inspection templates
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in PdaApp initialise()"); }
        VehicleInspectionTemplateDAO vehicleInspectionTemplateDAO = new VehicleInspectionTemplateDAO();
        return vehicleInspectionTemplateDAO.readAll(dbHelper);
    }

    /**
     * Selects the items whose templateId column equals the argument. If no row matches, the result
     * is the list returned by the query, which can be empty; null is returned only after a printed
     * SQLException.
     */
    public List<VehicleInspectionTemplateItemsEntity> getTemplateItemsByTemplateId(short templateId) {
        // Get Template Items by TemplateId
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in getPdaWaiverItemById"); }

        try {
            Dao<VehicleInspectionTemplateItemsEntity, Short> vehicleTemplateItemsDao = dbHelper.getVehicleInspectionTemplateItemsDao();

            QueryBuilder<VehicleInspectionTemplateItemsEntity, Short> qb = vehicleTemplateItemsDao.queryBuilder();
            qb.where().eq("templateId", templateId);
            PreparedQuery<VehicleInspectionTemplateItemsEntity> prepare = qb.prepare();

            List<VehicleInspectionTemplateItemsEntity> vehicleItems = vehicleTemplateItemsDao.query(prepare);

            return vehicleItems;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Asks the items manager for this template's items. A null or empty result counts as no items
     * and gives false; one or more items gives true.
     */
    public boolean hasVehicleTemplateGotAnyItems(Short templateId) {
        List <VehicleInspectionTemplateItemsEntity> allInspectionTemplateItems = VehicleInspectionTemplateItemsManager.getInstance().getAllVehicleInspectionTemplateItems(templateId);
        if ((allInspectionTemplateItems != null) && (allInspectionTemplateItems.size() > 0)) return true;
        else return false;
    }

    /**
     * Queries the templateId column directly and returns the first row, or null when nothing
     * matches or the query fails. This differs from getTemplateById, which reads through the DAO
     * instead.
     */
    public VehicleInspectionTemplateEntity getTemplateByTemplateId(short templateId) {
        // Get Template by TemplateId
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in getTemplateByTemplateId"); }

        try {
            Dao<VehicleInspectionTemplateEntity, Short> vehicleTemplateDao = dbHelper.getVehicleInspectionTemplateDao();

            QueryBuilder<VehicleInspectionTemplateEntity, Short> qb = vehicleTemplateDao.queryBuilder();
            qb.where().eq("templateId", templateId);
            PreparedQuery<VehicleInspectionTemplateEntity> prepare = qb.prepare();

            List<VehicleInspectionTemplateEntity> vehicleTemplates = vehicleTemplateDao.query(prepare);

            if (vehicleTemplates != null && vehicleTemplates.size() > 0) return vehicleTemplates.get(0);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds an entity that carries only the id and passes it to
     * VehicleInspectionTemplateDAO.read, which performs the lookup.
     */
    public VehicleInspectionTemplateEntity getTemplateById(short templateId) {
        if(dbHelper == null) { throw new RuntimeException("VehicleInspectionTemplateManager: Database helper not set in PdaApp"); }
        VehicleInspectionTemplateEntity vehicleInspectionTemplateEntityArg = new VehicleInspectionTemplateEntity(templateId);
        VehicleInspectionTemplateDAO vehicleInspectionTemplateDAO = new VehicleInspectionTemplateDAO();
        return vehicleInspectionTemplateDAO.read(vehicleInspectionTemplateEntityArg, dbHelper);
    }

    /**
     * Converts an incoming daily check template message into an entity, then delegates to the
     * entity overload, which performs the DAO write.
     */
    public void CreateOrUpdateVehicleInspectionTemplate(ParamsMsg.DailyCheckTemplateMsg msg) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in PdaApp CreateOrUpdateVehicleInspectionTemplate()"); }
        VehicleInspectionTemplateEntity vehicleInspectionTemplate = new VehicleInspectionTemplateEntity(msg);
        CreateOrUpdateVehicleInspectionTemplate(vehicleInspectionTemplate);
    }

    public void CreateOrUpdateVehicleInspectionTemplate(VehicleInspectionTemplateEntity vehicleInspectionTemplate_) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in PdaApp initialise()"); }
        VehicleInspectionTemplateDAO vehicleInspectionTemplateDAO = new VehicleInspectionTemplateDAO();

        vehicleInspectionTemplateDAO.write(vehicleInspectionTemplate_, dbHelper);
    }

    /**
     * Clears the template table through the DAO. Template items are not touched here.
     */
    public void DeleteAllVehicleInspectionTemplate() {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in PdaApp initialise()"); }
        VehicleInspectionTemplateDAO vehicleInspectionTemplateDAO = new VehicleInspectionTemplateDAO();
        vehicleInspectionTemplateDAO.deleteAll(dbHelper);
    }
}
