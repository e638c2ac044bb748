/*
 * Shows an inventory check's comments in a text field, disables it in read-only mode, and copies
 * the edited text back into an entity when asked.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.google.android.material.textfield.TextInputEditText;

public class VehicleInventoryNotes extends LinearLayout {
    private TextInputEditText vinv_notes;
    private boolean readOnlyFlag = true;

    public VehicleInventoryNotes(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vehicle_inventory_notes, this);
        vinv_notes = findViewById(R.id.vinv_notes);
    }

    public void PopulateInventoryNotes(VehicleInventoryCheckEntity inventoryCheck, boolean readOnly) {

        // Only the read-only case changes the field's enabled state; a false flag leaves it as it
        // was.
        readOnlyFlag = readOnly;

        // Leaves the field's current text when there is no check or no comment.
        if(inventoryCheck != null && inventoryCheck.getVehInvCheckComments() != null){
            vinv_notes.setText(String.valueOf(inventoryCheck.getVehInvCheckComments()));
        }

        if (readOnlyFlag) {
            vinv_notes.setEnabled(false);
        }
    }

    //this function will save the inventory comments to the entity!
    public boolean SaveInventoryComments(VehicleInventoryCheckEntity inventoryCheck){
        // Returns false when there is no entity to write into; otherwise it overwrites the comment
        // with the field's text and returns true.
        if (inventoryCheck == null) return false;

        inventoryCheck.setVehInvCheckComment(vinv_notes.getText().toString());
        return true;
    }


}
