/*
 * Writes a single vehicle inspection item to the local database through one shared instance. The
 * write goes through a new VehicleInspectionItemDAO using the helper held by the base class.
 * Unlike the other managers here, a failure during the write is not swallowed; it reaches the
 * caller as a RuntimeException.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleInspectionItemDAO;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;

public class VehicleInspectionItemManager extends DatabaseHelperAccess{

    private static VehicleInspectionItemManager instance;

    /**
     * Lazily creates the instance. The method is synchronized so that concurrent first calls share
     * one object.
     */
    public synchronized static VehicleInspectionItemManager getInstance() {
        if (instance == null) {
            instance = new VehicleInspectionItemManager();
        }
        return instance;
    }

    private VehicleInspectionItemManager() {
        // singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * A missing helper throws. Any failure during the write is printed and rethrown, so the caller
     * knows that the item was not stored.
     */
    public void createOrUpdateVehicleInspectionItem(VehicleInspectionItemEntity vehicleInspectionItemEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in UpdateVehicleInspectionItem()");
        }
        VehicleInspectionItemDAO dao = new VehicleInspectionItemDAO();
        try {
            dao.write(vehicleInspectionItemEntity, dbHelper);
        }catch (Exception e) {
            e.printStackTrace();
            // The caught exception becomes the cause, so its stack trace stays reachable from the
            // caller.
            throw new RuntimeException("Failed to write vehicle inspection item", e);
        }

    }
}
