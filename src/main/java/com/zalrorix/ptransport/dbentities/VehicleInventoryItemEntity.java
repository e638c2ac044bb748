/*
 * Maps one row of the vehicleInventoryItemEntity table: an inventory item identified by its name,
 * with an optional quantity, item id and forced-images flag. The full constructor fills a new row,
 * and the no-argument one lets ORMLite build instances when it reads rows back.
 */
package com.zalrorix.ptransport.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "vehicleInventoryItemEntity")
public class VehicleInventoryItemEntity {
    /**
     * Column names, shared by the field annotations below and by any query that filters or orders
     * on these columns.
     */
    public static final String FIELD_VEHINVITEM_FORCE_IMAGES_CHK = "VehInvItemForcedImagesCheck";
    public static final String FIELD_VEHINVITEM_ITEMID = "VehInvInventoryItemId";
    public static final String FIELD_VEHINVITEM_NAME = "VehInvItemName";
    public static final String FIELD_VEHINVITEM_QTY = "VehInvItemQty";
    @DatabaseField(columnName = FIELD_VEHINVITEM_FORCE_IMAGES_CHK, canBeNull = true)
    private Boolean VehInvItemForcedImagesCheck;
    @DatabaseField(columnName = FIELD_VEHINVITEM_ITEMID, canBeNull = true)
    private short VehInvInventoryItemId;
    /**
     * The name is the primary key, so two items with the same name map to one row.
     */
    @DatabaseField(columnName = FIELD_VEHINVITEM_NAME, id = true, canBeNull = false)
    private String VehInvItemName;
    @DatabaseField(columnName = FIELD_VEHINVITEM_QTY, canBeNull = true)
    private int VehInvItemQty;

    /**
     * Both boxed numbers are unboxed here, so a null quantity or item id throws
     * NullPointerException; the primitive flag is boxed into the nullable Boolean column.
     */
    public VehicleInventoryItemEntity(String VehInvItemName, Integer VehInvItemQty, boolean VehInvItemForcedImagesCheck, Short VehInvInventoryItemId) {
        this.VehInvItemName = VehInvItemName;
        this.VehInvItemQty = VehInvItemQty.intValue();
        this.VehInvItemForcedImagesCheck = Boolean.valueOf(VehInvItemForcedImagesCheck);
        this.VehInvInventoryItemId = VehInvInventoryItemId.shortValue();
    }

    public VehicleInventoryItemEntity() {
    }

    public Boolean getVehInventoryItemForcedImagesCheck() {
        return this.VehInvItemForcedImagesCheck;
    }

    public short getVehInventoryItemId() {
        return this.VehInvInventoryItemId;
    }

    public String getVehInventoryItemName() {
        return this.VehInvItemName;
    }

    public int getVehInventoryItemQuantity() {
        return this.VehInvItemQty;
    }
}
