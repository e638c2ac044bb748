/*
 * Lists the completed inventory checks of the current vehicle and starts a new check or resumes
 * the one in progress. Every onResume rebuilds the list: the button label depends on whether an
 * in-progress check exists, and each completed check becomes a tappable row that opens it
 * read-only. The new/continue button checks the inventory items, the vehicle id and the message
 * service before creating a check, clears that check's old image folder, and opens the check for
 * editing. Back, previous and return all simply finish.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class VehicleInventorySummary extends BaseActivity {

    public VehicleInventorySummary() {
        super(R.string.vehicle_inventory, false, false, false);
    }

    /**
     * Static, and reloaded from the vehicle's current check on every resume; the button handler
     * creates a check when it is still null.
     */
    private static VehicleInventoryCheckEntity CURRENT_INVENTORY_CHECK;
    /**
     * Image folder of a newly created check, used only to delete old files.
     */
    File currentImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_inventory_summary);
        ShowFooterReturnButton(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        PopulatePastInventoryChecks();
    }

    private void PopulatePastInventoryChecks() {

        // get main design widgets
        LinearLayout contentItems = (LinearLayout) findViewById(R.id.vinvs_past_checks_content);
        // Old rows are removed first because this runs on every resume; without that, each return
        // would append a duplicate list.
        contentItems.removeAllViews();
        TextView txtTitle = (TextView) findViewById(R.id.vinvs_past_inventory_title);
        Button newInvButton = (Button) findViewById(R.id.vinvs_new_inventory_btn);

        // draw dynamic content
        CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().getCurrentCheck(getVehicleId());
        if (CURRENT_INVENTORY_CHECK != null) {
            newInvButton.setText("Continue Inventory");
        } else {
            newInvButton.setText("New Inventory");
        }

        List<VehicleInventoryCheckEntity> completedChecks = VehicleInventoryCheckManager.getInstance().getAllCompletedChecks(getVehicleId());
        if (completedChecks != null && completedChecks.size() > 0) {
            txtTitle.setVisibility(View.VISIBLE);
            contentItems.setVisibility(View.VISIBLE);
            // Renders the completion time as day/month/year with a 24-hour clock.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            // to show a line separating each past check
            View line = new View(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
            line.setBackgroundColor(Color.DKGRAY);
            contentItems.addView(line);

            for (int i = 0; i < completedChecks.size(); i++) {
                final VehicleInventoryCheckEntity check = completedChecks.get(i);
                // Shows N/A when the check has no driver id or when no driver is found for that
                // id.
                String driverName = "N/A";
                DriverEntity driver = null;

                if (check.getVehInvCheckDriverId() != null) {
                    driver = DriverManager.getInstance().getDriverById(check.getVehInvCheckDriverId());
                    if (driver != null)
                        driverName = driver.getName();
                }

                TextView chckDriverTxtView = new TextView(this);
                chckDriverTxtView.setText("Checked by: " + driverName + " on: " + dateFormat.format(check.getVehInvCheckCompletedDateTime()));
                chckDriverTxtView.setTextSize(16f);
                chckDriverTxtView.setPadding(0, 5, 0, 5);
                chckDriverTxtView.setHorizontalFadingEdgeEnabled(true);
                chckDriverTxtView.setBackgroundColor(Color.LTGRAY);
                chckDriverTxtView.setTextColor(Color.BLACK);
                chckDriverTxtView.setClickable(true);
                chckDriverTxtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The highlight stays on the row until the next resume rebuilds the list.
                        view.setBackgroundColor(Color.YELLOW);
                        openInventory(check.getVehInvCheckId(), true);
                    }
                });
                contentItems.addView(chckDriverTxtView);

                // to show a line separating each past check
                View line2 = new View(this);
                line2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
                line2.setBackgroundColor(Color.DKGRAY);
                contentItems.addView(line2);
            }
        } else {
            txtTitle.setVisibility(View.GONE);
            contentItems.setVisibility(View.GONE);
        }
    }

    private void openInventory(Integer checkId, boolean readOnly) {
        Intent intent = new Intent(this, VehicleInventoryActivity.class);
        intent.putExtra(VehicleInventoryActivity.READ_ONLY, readOnly);
        // A null id is sent as -1, the same value VehicleInventoryActivity falls back to when the
        // extra is missing.
        intent.putExtra(VehicleInventoryActivity.CHECK_ID, checkId == null ? -1 : checkId);
        startActivity(intent);
    }

    /**
     * Uses the no-vehicle message when the vehicle is not found. Otherwise it chooses the
     * not-set-up message when the vehicle has received its extra parameter, and the not-received
     * message when it has not.
     */
    private String getNoInventoryItemMassageToShow(){
        VehicleEntity vehicle = VehicleManager.getInstance().getVehicleById(getVehicleId());
        String messageToShow = getString(R.string.vehicle_inventory_no_vehicle);
        if(vehicle != null){
            if(vehicle.hasReceivedExtraParam())
                messageToShow = getString(R.string.vehicle_inventory_items_not_setup);
            else
                messageToShow = getString(R.string.vehicle_inventory_items_not_received);
        }
        return messageToShow;
    }

    // layout-defined button event handlers
    public void vinvs_new_inventory_btn_click(View view) {
        // without any inventory items a new check cannot be started
        if (!VehicleInventoryItemManager.getInstance().hasAnyInventoryItem()) {
            // With no inventory items but a check in progress, no message is shown and the final
            // step still opens that check. With no check at all, the user gets an error and
            // nothing opens.
            if (CURRENT_INVENTORY_CHECK == null) {
                displayUserMessage(R.string.vehicle_inventory_failed_to_start_no_item, true);
            }
        } else {

            if (getVehicleId() == null) {
                displayUserMessage(getString(R.string.vehicle_inspection_no_vehicle), true);
                PdaApp.logToLogFile(getString(R.string.vehicle_inspection_no_vehicle_log));
                finish();
                return;
            }
            if (CURRENT_INVENTORY_CHECK == null) {
                // The service and item-list checks only guard the creation of a new check;
                // resuming an existing check skips them.
                if (messageManagerService == null) {
                    displayUserMessage(R.string.general_service_not_started_msg, false);
                    return;
                }
                List<VehicleInventoryItemEntity> items = VehicleInventoryItemManager.getInstance().getAll();
                if (items == null || items.size() == 0) {
                    displayUserMessage(getNoInventoryItemMassageToShow(), false);
                    return;
                }
            }

            if (CURRENT_INVENTORY_CHECK == null) {
                CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().CreateVehicleInventoryCheck(getVehicleId());

                // A new check's folder may still hold files, which are deleted here. Photo
                // numbering then starts again at _1, and the forced-photo rule cannot be met by
                // leftover images.
                currentImageFile = CURRENT_INVENTORY_CHECK.getImageStorageFolder();
                if (currentImageFile.exists()) {
                    // clean old images
                    FileUtils.DeleteFiles(currentImageFile);
                }
            }
        }
        // The check, whether resumed or new, always opens editable.
        if (CURRENT_INVENTORY_CHECK != null)
            openInventory(CURRENT_INVENTORY_CHECK.getVehInvCheckId(), false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {
        // not in use
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

    public void onReturnClicked(View view) {
        finish();
    }
}
