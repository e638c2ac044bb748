/*
 * Shows the signing step of an inventory check: a spinner listing the crew and a signature panel.
 * PopulateInventorySign fills the spinner from BaseActivity.CrewMemberIds, restores any stored
 * driver and signature, and locks the controls in read-only mode. ValidateInventorySign checks
 * that the form can be saved, and RetrieveInventorySign copies the selected driver's id and the
 * signature image into the entity. Validation is meant to come before retrieval, since retrieval
 * keeps the previous driver id when nothing is selected.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.widgets.SignaturePanel;
import com.zalrorix.ptransport.utils.SpinnerUtils;

import java.util.ArrayList;

public class VehicleInventorySign extends LinearLayout {

    private SignaturePanel vinv_sign_signature;
    private Button vinv_sign_notes_clear_btn;
    private Spinner vinv_sign_crew_spinner;
    /**
     * Starts as true and decides in ValidateInventorySign whether checks are skipped.
     */
    private boolean readOnlyFlag = true;

    public VehicleInventorySign(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vehicle_inventory_sign, this);
        vinv_sign_signature = findViewById(R.id.vinv_sign_signature);
        vinv_sign_notes_clear_btn = findViewById(R.id.vinv_sign_notes_clear_btn);
        vinv_sign_crew_spinner = findViewById(R.id.vinv_sign_crew_spinner);
    }

    public void PopulateInventorySign(VehicleInventoryCheckEntity inventoryCheck, boolean readOnly) {

        readOnlyFlag = readOnly;

        ArrayList<DriverEntity> crewMembers = new ArrayList<>();
        // Each crew member id is looked up as a driver, in list order, and every result is added
        // to the list, including any lookup that returns nothing.
        for( int crewMemberId : BaseActivity.CrewMemberIds )
        {
            DriverEntity driver = DriverManager.getInstance().getDriverById(crewMemberId);
            crewMembers.add(driver);
        }

        // The spinner shows the drivers through the adapter, so each entry's text comes from that
        // driver object.
        ArrayAdapter<DriverEntity> spinnerAdapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout, crewMembers);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vinv_sign_crew_spinner.setAdapter(spinnerAdapter);

        if(inventoryCheck != null){

            if (inventoryCheck.getVehInvCheckSignatureImage() != null) {
                vinv_sign_signature.setImageData(inventoryCheck.getVehInvCheckSignatureImage());
            }

            if(inventoryCheck.getVehInvCheckDriverId() != null){
                // Selects the position that SpinnerUtils.getIndex returns for the stored driver
                // id, passed as a string.
                vinv_sign_crew_spinner.setSelection(SpinnerUtils.getIndex(vinv_sign_crew_spinner, String.valueOf(inventoryCheck.getVehInvCheckDriverId())));
            }
        }

        // In read-only mode the signature panel, the clear button and the spinner are all made
        // unclickable, and the panel and spinner are disabled.
        if (readOnlyFlag) {

            vinv_sign_signature.setEnabled(false);
            vinv_sign_signature.setClickable(false);

            vinv_sign_notes_clear_btn.setClickable(false);
            vinv_sign_crew_spinner.setClickable(false);
            vinv_sign_crew_spinner.setEnabled(false);
        }
    }


    /**
     * Writes into the given entity and returns that same object; null comes back unchanged. The
     * driver id is replaced only when a driver is selected, while the signature image is always
     * overwritten with the panel's data.
     */
    public VehicleInventoryCheckEntity RetrieveInventorySign(VehicleInventoryCheckEntity inventoryCheck) {

        if(inventoryCheck != null){
            DriverEntity driver = (DriverEntity) vinv_sign_crew_spinner.getSelectedItem();
            if (driver != null) {
                inventoryCheck.setVehInvCheckDriverId(driver.getId());
            }

            inventoryCheck.setVehInvCheckSignatureImage(vinv_sign_signature.getImageData());
        }
        return inventoryCheck;
    }

    /**
     * Returns an empty string when the form is valid or read-only, otherwise the first problem
     * found: a missing crew member is reported before an empty signature.
     */
    public String ValidateInventorySign(){

        if (readOnlyFlag) return "";

        if((DriverEntity) this.vinv_sign_crew_spinner.getSelectedItem() == null){
            return  "Please select a crew member";
        }

        if (vinv_sign_signature.isEmpty()) {
            return PdaApp.context.getString(R.string.vehicle_inspection_empty_signature);
        }

        return "";
    }

    /**
     * Clears only the signature panel and leaves the selected crew member as it is.
     */
    public void ClearSignature(){
            vinv_sign_signature.clear();
    }

}
