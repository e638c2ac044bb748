/*
 * Holds the inventory items set up for vehicles, which VehicleInventoryCheckManager copies into
 * each new check and uses to decide whether inventory checks apply at all. It is a lazily created
 * singleton that needs the inherited dbHelper to be set before most calls. It stores items either
 * from incoming InventoryItemsMsg messages or from ready-made entities, both through
 * VehicleInventoryItemDAO.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleInventoryItemDAO;
import com.zalrorix.ptransport.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.InventoryItemsMsg;

import java.util.List;

public class VehicleInventoryItemManager extends DatabaseHelperAccess {
    private static VehicleInventoryItemManager instance;

    /**
     * The method is synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized VehicleInventoryItemManager getInstance() {
        if(instance == null) {
            instance = new VehicleInventoryItemManager();
        }
        return instance;
    }

    private VehicleInventoryItemManager() {
        // empty private constructor to enforce singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper databaseHelper_) {
        super.setDatabaseHelper(databaseHelper_);
    }

    /**
     * Returns whatever the DAO reads. Any exception is printed and the method returns null
     * instead, which callers such as isVehicleInventoryCheckOverdue check for.
     */
    public List<VehicleInventoryItemEntity> getAll() {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryItem::getAll"); }

        VehicleInventoryItemDAO vehInventoryItemDAO = new VehicleInventoryItemDAO();
        try {
            return vehInventoryItemDAO.readAll(dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when getAll yields at least one item.
     */
    public boolean hasAnyInventoryItem() {
        List <VehicleInventoryItemEntity> inventoryItems = getAll();
        if (inventoryItems.size() > 0) return true;
        else return false;
    }

    /**
     * Clears all inventory items through the DAO. After this, isVehicleInventoryCheckOverdue
     * reports false until items are stored again.
     */
    public void deleteAll() {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryItem::deleteAll"); }

        VehicleInventoryItemDAO vehInventoryItemDAO = new VehicleInventoryItemDAO();
        try {
            vehInventoryItemDAO.deleteAll(dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an entity from the message's name, quantity, force-image flag and id, in that order,
     * and writes it through the DAO.
     */
    public void createOrUpdate(InventoryItemsMsg rxInventoryItem) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryItem::createOrUpdate-InventoryItems"); }

        VehicleInventoryItemEntity vehicleInventoryItemEntity = new VehicleInventoryItemEntity(rxInventoryItem.getInventoryItemName(), rxInventoryItem.getInventoryItemQuantity(),
                                                                    rxInventoryItem.isInventoryForceImage(), rxInventoryItem.getInventoryItemId());

        VehicleInventoryItemDAO vehInventoryItemDAO = new VehicleInventoryItemDAO();
        try {
            vehInventoryItemDAO.write(vehicleInventoryItemEntity, dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes an already built entity; exceptions are printed rather than passed on.
     */
    public void createOrUpdate(VehicleInventoryItemEntity vehicleInventoryItem) {
        if (dbHelper == null) { throw new RuntimeException("Database helper not set in VehicleInventoryItem::createOrUpdate"); }

        VehicleInventoryItemDAO vehInventoryItemDAO = new VehicleInventoryItemDAO();
        try {
            vehInventoryItemDAO.write(vehicleInventoryItem, dbHelper);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
