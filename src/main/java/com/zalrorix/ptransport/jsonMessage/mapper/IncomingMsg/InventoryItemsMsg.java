/*
 * Holds one vehicle inventory item from an incoming message: its id, name, quantity and whether an
 * image is forced. The FIELD_ constants give the JSON keys, which match the field names.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class InventoryItemsMsg {
    //Fields to match json field
    public final String FIELD_InventoryItemId = "InventoryItemId";
    public final String FIELD_InventoryItemName = "InventoryItemName";
    public final String FIELD_InventoryItemQuantity = "InventoryItemQuantity";
    public final String FIELD_InventoryForceImage = "InventoryForceImage";

    //Field names to match json's inner class' field name
    private Short InventoryItemId;
    private String InventoryItemName;
    /**
     * A boxed Integer, so it is null, not zero, when no quantity was sent.
     */
    private Integer InventoryItemQuantity;
    /**
     * A primitive boolean, unlike the boxed fields, so it is false when never set.
     */
    private boolean InventoryForceImage;

    public Short getInventoryItemId() {
        return InventoryItemId;
    }

    public void setInventoryItemId(Short inventoryItemId) {
        InventoryItemId = inventoryItemId;
    }

    public String getInventoryItemName() {
        return InventoryItemName;
    }

    public void setInventoryItemName(String inventoryItemName) {
        InventoryItemName = inventoryItemName;
    }

    public Integer getInventoryItemQuantity() {
        return InventoryItemQuantity;
    }

    public void setInventoryItemQuantity(Integer inventoryItemQuantity) {
        InventoryItemQuantity = inventoryItemQuantity;
    }

    public boolean isInventoryForceImage() {
        return InventoryForceImage;
    }

    public void setInventoryForceImage(boolean p_InventoryForceImage) {
        InventoryForceImage = p_InventoryForceImage;
    }

}
