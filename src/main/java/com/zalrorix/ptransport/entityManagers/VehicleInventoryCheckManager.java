/*
 * Manages vehicle inventory checks: creating a check with one item per configured inventory item,
 * finding a vehicle's open or completed checks, deciding whether a check is overdue, and deleting
 * old checks together with their items. It is a lazily created singleton. Most methods throw a
 * RuntimeException while the inherited dbHelper is null. It works with
 * VehicleInventoryItemManager, which supplies the item list, and with
 * VehicleInventoryCheckItemManager, which stores per-check items. A check counts as completed when
 * VehInvCheckCompletedDateTime is set, and as open while that column is null. Overdue rules come
 * from ConfigManager.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleInventoryCheckDAO;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleInventoryCheckManager extends DatabaseHelperAccess {
    /**
     * Created on the first getInstance call; the private constructor makes that the only source of
     * the object.
     */
    private static VehicleInventoryCheckManager instance;

    public static synchronized VehicleInventoryCheckManager getInstance() {
        if(instance == null) {
            instance = new VehicleInventoryCheckManager();
        }
        return instance;
    }

    private VehicleInventoryCheckManager() {
        // empty private constructor to enforce singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper databaseHelper_) {
        super.setDatabaseHelper(databaseHelper_);
    }

    /**
     * Looks up a check by building an entity that holds only the id and passing it to
     * VehicleInventoryCheckDAO.read. Returns null if the read throws an SQLException.
     */
    public VehicleInventoryCheckEntity getById(int vehInvCheckId) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::getById"); }

        VehicleInventoryCheckEntity vehicleInventoryCheckEntity = new VehicleInventoryCheckEntity(vehInvCheckId);
        VehicleInventoryCheckDAO vehicleInventoryCheckDAO = new VehicleInventoryCheckDAO();

        try {
            return vehicleInventoryCheckDAO.read(vehicleInventoryCheckEntity, dbHelper);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the vehicle's completed checks, meaning those with a completed date set. A null
     * vehicleId returns null without querying.
     */
    public List<VehicleInventoryCheckEntity> getAllCompletedChecks(Integer vehicleId) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::getAllCompletedChecksForVehicleId"); }

        if (vehicleId == null) return null;
        else {
            try {
                Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = dbHelper.getVehicleInventoryCheckDao();
                QueryBuilder<VehicleInventoryCheckEntity, Integer> invCheckBuilder = vehicleInventoryCheckDao.queryBuilder();

                Where<VehicleInventoryCheckEntity, Integer> where = invCheckBuilder.where();
                where.and(where.isNotNull("VehInvCheckCompletedDateTime"),
                        where.eq("VehInvCheckVehicleId", vehicleId));

                // In ORMLite, false means descending order, so the most recently completed check
                // comes first.
                invCheckBuilder.orderBy("VehInvCheckCompletedDateTime", false);

                PreparedQuery<VehicleInventoryCheckEntity> invCheckPreparedQuery = invCheckBuilder.prepare();
                List<VehicleInventoryCheckEntity> invCheckList = vehicleInventoryCheckDao.query(invCheckPreparedQuery);

                // An empty result is turned into null, so callers get null rather than an empty
                // list when the vehicle has no completed checks.
                if (!invCheckList.isEmpty()) {
                    return invCheckList;
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Finds the vehicle's open check, meaning one whose completed date is still null. A null
     * vehicleId, no match, or an SQLException all give null.
     */
    public VehicleInventoryCheckEntity getCurrentCheck(Integer vehicleId) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::getCurrentCheck"); }

        if (vehicleId == null) return null;
        else {
            try {
                Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = dbHelper.getVehicleInventoryCheckDao();
                QueryBuilder<VehicleInventoryCheckEntity, Integer> invCheckBuilder = vehicleInventoryCheckDao.queryBuilder();

                Where<VehicleInventoryCheckEntity, Integer> where = invCheckBuilder.where();
                where.and(where.isNull("VehInvCheckCompletedDateTime"),
                        where.eq("VehInvCheckVehicleId", vehicleId));

                PreparedQuery<VehicleInventoryCheckEntity> invCheckPreparedQuery = invCheckBuilder.prepare();
                List<VehicleInventoryCheckEntity> invCheckList = vehicleInventoryCheckDao.query(invCheckPreparedQuery);

                // No ordering is set on this query, so when a vehicle has several open checks,
                // which one comes first depends on the database.
                if (!invCheckList.isEmpty()) {
                    return invCheckList.get(0);
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
    
    /**
     * The decision follows this order: a null vehicle, forced checks switched off in config, or no
     * inventory items each give false. Otherwise a configured due date, if there is one, decides
     * the result alone. If there is no due date, the due-days setting together with the vehicle's
     * completed checks decides it.
     */
    public boolean isVehicleInventoryCheckOverdue(Integer vehicleId_) {
        if (vehicleId_ == null) return false;

        // Check if forced VehicleInventoryCheck is disabled
        if (!ConfigManager.getInstance().isVehicleInventoryCheckForced()) {
            // DEBUGCHECKLOG
            PdaApp.logToLogFile("Forced VehicleInventoryCheck - Disabled");
            return false;
        }

        // Check that we have some Inventory items - no items means inventory check is not enabled
        List <VehicleInventoryItemEntity> vehicleInventoryItemEntities = VehicleInventoryItemManager.getInstance().getAll();
        // With no inventory items there is nothing to check, so a vehicle is never overdue.
        if ((vehicleInventoryItemEntities == null) || (vehicleInventoryItemEntities.size() <= 0)) {
            // DEBUGCHECKLOG
            PdaApp.logToLogFile("No inventory items");
            return false;   // No inventory items means inventory check is not enabled
        }

        // When a fixed due date is configured, the result depends only on the current time. A
        // check is overdue once now is past that instant, and the check history is not consulted.
        Date dueDate = ConfigManager.getInstance().getVehInventoryCheckDueDt(PdaApp.context);

        // dueDate != null - use that for checking due
        if(dueDate != null) {
            long current = System.currentTimeMillis();

            if(current > dueDate.getTime()) {
                return true;
            } else {
                return false;
            }
        }
        // If duedt == null we use duedays from config
        else {
            // The dbHelper check sits here because only the due-days branch reads the database.
            if (dbHelper == null) { throw new RuntimeException("Database helper not set in isVehicleInventoryCheckOverdue"); }

            // With neither a due date nor due days configured, the vehicle is treated as not
            // overdue.
            Integer dueDays = ConfigManager.getInstance().getInventoryCheckDueDays();
            if (dueDays == null) {
                return false;
            }

            // Moves the calendar back by the configured number of days. For example, with dueDays
            // = 7 on the 20th, the cut-off becomes the 13th at the same time of day.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -dueDays);

            try {
                // See if there has been completed an inventory check on newer date than the one check is due for
                Dao<VehicleInventoryCheckEntity, Integer> inventoryCheckDao = dbHelper.getVehicleInventoryCheckDao();
                QueryBuilder<VehicleInventoryCheckEntity, Integer> queryBuilder = inventoryCheckDao.queryBuilder();
                // Matches checks for this vehicle that were created after the cut-off and have a
                // completed date. The terms are joined with ORMLite's infix and() calls.
                Where<VehicleInventoryCheckEntity, Integer> where = queryBuilder.where();
                where.gt("VehInvCheckCreatedDateTime", cal.getTime());
                where.and();
                where.eq("VehInvCheckVehicleId",vehicleId_);
                where.and();
                where.isNotNull("VehInvCheckCompletedDateTime");
                // No completed check within the due period means the check is overdue
                PreparedQuery<VehicleInventoryCheckEntity> preparedQuery = queryBuilder.prepare();

                List<VehicleInventoryCheckEntity> queryResult;
                queryResult = inventoryCheckDao.query(preparedQuery);

                // Using the 7-day example, a completed check created on the 15th makes the result
                // false, while one created only on the 10th leaves zero rows, so the result is
                // true.
                if (queryResult.size() == 0) {
                    return true;
                } else {
                    return false;
                }

            } catch (SQLException ex) {
                // A failed query is logged and treated as not overdue.
                PdaApp.logToLogFile("isVehicleInventoryCheckOverdue() - " + ex.getMessage());
                return false;
            }
        }
    }

    /**
     * Creates and saves a new check for the vehicle, then creates one check item per inventory
     * item. Each check item copies the inventory item's name, quantity, forced-image flag and id.
     * A null item list returns null before anything is written. An empty list still saves a check
     * with no items.
     */
    public VehicleInventoryCheckEntity CreateVehicleInventoryCheck(Integer vehicleId_) {
        PdaApp.logToLogFile("In CreateVehicleInventoryCheck:");
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::CreateVehicleInventoryCheck"); }

        // Get all currently set up inventory items
        List<VehicleInventoryItemEntity> inventoryItems = VehicleInventoryItemManager.getInstance().getAll();
        if (inventoryItems == null) return null;

        // Create the check
        VehicleInventoryCheckEntity vehicleInventoryCheckEntity = new VehicleInventoryCheckEntity(-1, vehicleId_);
        try {
            // The check has to be written before the loop runs, because every item is linked
            // through the id that getVehInvCheckId returns after this write.
            getInstance().createOrUpdate(vehicleInventoryCheckEntity);
            PdaApp.logToLogFile("CreateVehicleInventoryCheck: Id=" + vehicleInventoryCheckEntity.getVehInvCheckId());

            // Create Inventory check items from items
            for (VehicleInventoryItemEntity vehicleInventoryItemEntity : inventoryItems) {
                VehicleInventoryCheckItemEntity vehicleInventoryCheckItemEntity = new VehicleInventoryCheckItemEntity(vehicleInventoryCheckEntity.getVehInvCheckId(),
                                                                                                                        vehicleInventoryItemEntity.getVehInventoryItemName(),
                                                                                                                        vehicleInventoryItemEntity.getVehInventoryItemQuantity(),
                                                                                                                        vehicleInventoryItemEntity.getVehInventoryItemForcedImagesCheck(),
                                                                                                                        Short.valueOf(vehicleInventoryItemEntity.getVehInventoryItemId()));

                
                // Each item is written as soon as it is built, so items written before a failure
                // stay in the database.
                VehicleInventoryCheckItemManager.getInstance().createOrUpdate(vehicleInventoryCheckItemEntity);
            }

            PdaApp.logToLogFile("CreateVehicleInventoryCheck: " + inventoryItems.size() + " items saved");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // An exception during the writes is printed, and the check entity is returned either way.
        return vehicleInventoryCheckEntity;
    }

    /**
     * Removes every completed check whose completed date is earlier than beforeDate, together with
     * each check's items. Exceptions are logged and printed rather than passed on to the caller.
     */
    public void PurgeOldInventoryChecks(Date beforeDate) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::PurgeOldInventoryChecks"); }

        try {
            Dao<VehicleInventoryCheckEntity, Integer> inventoryCheckDao = dbHelper.getVehicleInventoryCheckDao();
            QueryBuilder<VehicleInventoryCheckEntity, Integer> invCheckBuilder = inventoryCheckDao.queryBuilder();

            // The completed date must be set as well as earlier than beforeDate, so open checks
            // are never chosen for purging.
            Where<VehicleInventoryCheckEntity, Integer> where = invCheckBuilder.where();
            where.lt("VehInvCheckCompletedDateTime", beforeDate);
            where.and();
            where.isNotNull("VehInvCheckCompletedDateTime");

            PreparedQuery<VehicleInventoryCheckEntity> invCheckPreparedQuery = invCheckBuilder.prepare();
            List<VehicleInventoryCheckEntity> invCheckList = inventoryCheckDao.query(invCheckPreparedQuery);

            if (!invCheckList.isEmpty()) {
                for (VehicleInventoryCheckEntity vehicleInventoryCheckEntity : invCheckList) {
                    // Each check is deleted separately through DeleteCheck, so its items are
                    // removed along with it.
                    DeleteCheck(vehicleInventoryCheckEntity);
                    PdaApp.logToLogFile("Delete old inventory check, checkId: " + vehicleInventoryCheckEntity.getVehInvCheckId());
                }
            }
        }
        catch (Exception ex) {
            PdaApp.logToLogFile("Exception -  PurgeOldInventoryChecks(): " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Deletes a check's items first and the check itself afterwards. A null argument does nothing.
     */
    public void DeleteCheck(VehicleInventoryCheckEntity vehicleInventoryCheckEntity) {
        // Delete check and inventory items belonging to this inventory check
        if (vehicleInventoryCheckEntity == null) return;

        try {
            // Fetches the check's items by its id so each one can be deleted individually through
            // the item DAO.
            List<VehicleInventoryCheckItemEntity> vehInventoryCheckItemEntities =  VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(vehicleInventoryCheckEntity.getVehInvCheckId());
            for (VehicleInventoryCheckItemEntity vehicleInventoryCheckItemEntity : vehInventoryCheckItemEntities) {
                PdaApp.getDatabaseHelper().getVehicleInventoryCheckItemDao().delete(vehicleInventoryCheckItemEntity);
            }

            // The check row is deleted only after its items have been deleted.
            PdaApp.getDatabaseHelper().getVehicleInventoryCheckDao().delete(vehicleInventoryCheckEntity);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    
    /**
     * Clears the checks table through the DAO. Check items are not touched by this call.
     */
    public void deleteAll() {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheck::deleteAll"); }

        VehicleInventoryCheckDAO vehInventoryCheckDAO = new VehicleInventoryCheckDAO();
        try {
            vehInventoryCheckDAO.deleteAll(dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the check through the DAO. Exceptions are printed and not passed on to the caller.
     */
    public void createOrUpdate(VehicleInventoryCheckEntity vehicleInventoryCheck) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryCheck::createOrUpdate"); }

        VehicleInventoryCheckDAO vehInventoryCheckDAO = new VehicleInventoryCheckDAO();
        try {
            vehInventoryCheckDAO.write(vehicleInventoryCheck, dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
