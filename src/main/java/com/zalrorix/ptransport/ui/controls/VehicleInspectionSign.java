/*
 * Shows the sign-off part of a vehicle inspection (signature panel, crew spinner and mileage
 * field) and moves its data to and from a VehicleInspectionEntity. PopulateInspectionSign fills
 * the spinner from the given driver ids and restores any saved signature, driver and mileage. It
 * also decides from the inspection's template whether mileage is required, and locks the controls
 * in read-only mode. RetrieveInspectionSign writes the controls back into an entity.
 * ValidateInspectionSign uses the flags set during population to return the first unmet rule as a
 * message, or an empty string.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.ptransport.ui.widgets.SignaturePanel;
import com.zalrorix.ptransport.utils.SpinnerUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleInspectionSign extends LinearLayout {

    private SignaturePanel vi_sign_signature;
    private Spinner vi_sign_crew_spinner;
    private TextInputEditText vi_sign_mileage_txt;
    private Button vi_sign_clear_button;

    public VehicleInspectionSign(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vehicle_inspection_sign, this);

        this.vi_sign_signature = findViewById(R.id.daily_vehicle_inspection_signature);
        this.vi_sign_crew_spinner = findViewById(R.id.daily_vehicle_inspection_driver);
        this.vi_sign_mileage_txt = findViewById(R.id.daily_vehicle_inspection_mileage);
        this.vi_sign_clear_button = findViewById(R.id.daily_vehicle_inspection_clear_btn);
    }

    /**
     * Only PopulateInspectionSign sets these flags; until it runs, validation returns an empty
     * string at once.
     */
    private boolean readOnlyFlag = true;
    private boolean requireMileageFlag = false;

    /**
     * Mileage becomes required only when the inspection's template is found and marked default; a
     * missing template means not required. Saved values are restored only when non-null, so absent
     * ones leave their controls as they were.
     */
    public void PopulateInspectionSign(VehicleInspectionEntity vehicleInspectionEntity, List<Integer> assignedDriverIds, boolean readOnlyFlag) {
        this.readOnlyFlag = readOnlyFlag;

        // Populate the crew spinner with the given drivers
        ArrayList<DriverEntity> driverList = new ArrayList<>();
        // Each id is resolved through DriverManager, so the spinner shows one entry per id,
        // duplicates included, in the order given. The adapter shows each DriverEntity by its
        // toString.
        for (int driverId : assignedDriverIds) {
            driverList.add(DriverManager.getInstance().getDriverById(driverId));
        }
        ArrayAdapter<DriverEntity> driverAdapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout, driverList);
        driverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vi_sign_crew_spinner.setAdapter(driverAdapter);

        if (vehicleInspectionEntity != null) {
            VehicleInspectionTemplateEntity tmplEntity = VehicleInspectionTemplateManager.getInstance()
                    .getTemplateByTemplateId(vehicleInspectionEntity.getVehInsTemplateId());

            // Mileage is required for the default template
            this.requireMileageFlag = tmplEntity != null && tmplEntity.getTemplateIsDefault();

            // Sign
            if (vehicleInspectionEntity.getVehInsSignatureImage() != null) {
                vi_sign_signature.setImageData(vehicleInspectionEntity.getVehInsSignatureImage());
            }
            if (vehicleInspectionEntity.getVehInsDriverId() != null) {
                // SpinnerUtils.getIndex receives the driver id as text, and its result becomes the
                // selected position.
                vi_sign_crew_spinner.setSelection(SpinnerUtils.getIndex(vi_sign_crew_spinner,
                        String.valueOf(vehicleInspectionEntity.getVehInsDriverId())));
            }
            if (vehicleInspectionEntity.getVehInsMileage() != null) {
                vi_sign_mileage_txt.setText(String.valueOf(vehicleInspectionEntity.getVehInsMileage()));
            }
        }

        // Read-only mode locks all three inputs and hides the clear button with INVISIBLE, which
        // keeps its space in the layout.
        if (readOnlyFlag) {
            vi_sign_signature.setEnabled(false);
            vi_sign_signature.setClickable(false);
            vi_sign_crew_spinner.setClickable(false);
            vi_sign_crew_spinner.setEnabled(false);
            vi_sign_mileage_txt.setEnabled(false);
            vi_sign_clear_button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes driver, mileage and signature into the given entity and returns it; a null entity is
     * returned unchanged. Driver and mileage are written only when present, so a blank field keeps
     * the entity's earlier value. The signature is always overwritten with the panel's data.
     * Mileage text goes through Integer.parseInt, so "12345" stores 12345.
     */
    public VehicleInspectionEntity RetrieveInspectionSign(VehicleInspectionEntity vehicleInspectionEntity) {
        if (vehicleInspectionEntity != null) {
            DriverEntity selectedDriver = (DriverEntity) vi_sign_crew_spinner.getSelectedItem();
            if (selectedDriver != null) {
                vehicleInspectionEntity.setVehInsDriverId(selectedDriver.getId());
            }
            if (vi_sign_mileage_txt.getText().length() > 0) {
                vehicleInspectionEntity.setVehInsMileage(Integer.parseInt(vi_sign_mileage_txt.getText().toString()));
            }
            vehicleInspectionEntity.setVehInsSignatureImage(vi_sign_signature.getImageData());
        }
        return vehicleInspectionEntity;
    }

    /**
     * Checks in order: minimum duration, signature present, driver selected, then mileage when
     * required. The first failure's message is returned, and an empty string means all passed.
     */
    public String ValidateInspectionSign(Date inspectionStartTime, VehicleInspectionEntity vehicleInspectionEntity) {
        if (this.readOnlyFlag) {
            return "";
        }
        if (vehicleInspectionEntity.getVehInsDuration() > 0) {
            // Check that the inspection has lasted at least the required number of minutes
            Date currentTime = new Date();
            // getting elapsed time, in milliseconds
            long elapsedTimeInMillis = currentTime.getTime() - inspectionStartTime.getTime();
            // Integer division truncates at each step: 299,999 ms gives 299 s and then 4 min, so a
            // 5-minute minimum still fails. The message's "xxx" placeholder is replaced by the
            // required minutes.
            long elapsedTimeInMins = (elapsedTimeInMillis / 1000) / 60;
            if (elapsedTimeInMins < vehicleInspectionEntity.getVehInsDuration()) {
                return PdaApp.context.getString(R.string.vehicle_inspection_duration_fail)
                        .replace("xxx", String.valueOf(vehicleInspectionEntity.getVehInsDuration()));
            }
        }
        if (this.vi_sign_signature.isEmpty()) {
            return PdaApp.context.getString(R.string.vehicle_inspection_empty_signature);
        }
        DriverEntity selectedDriver = (DriverEntity) vi_sign_crew_spinner.getSelectedItem();
        if (selectedDriver == null) {
            return "Please select a crew member";
        }
        // Only an empty mileage field fails here; its content is not checked.
        if (this.requireMileageFlag && vi_sign_mileage_txt.getText().length() < 1) {
            return "Please enter the vehicle mileage";
        }
        return "";
    }

    public void ClearSignature() {
        this.vi_sign_signature.clear();
    }
}
