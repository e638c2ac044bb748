/*
 * Lists completed vehicle inspections and starts or continues an inspection for the current
 * vehicle. PopulateInspection runs on every onResume. It stores the first incomplete inspection
 * for this vehicle and crew in the static CURRENT_INSPECTION and labels the main button "continue"
 * or "new" to match. It then builds one clickable row per completed inspection, each opening that
 * inspection read-only. The main button does one of three things: it resumes CURRENT_INSPECTION,
 * starts an inspection at once when only one template has items, or asks the user to pick a
 * template. openNewInspection creates the record when none exists and opens
 * VehicleInspectionActivity.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.ui.dialogs.DailyVehCheckTemplateDialog;

import java.text.SimpleDateFormat;
import java.util.List;

public class VehicleInspectionSummary extends BaseActivity {

    /**
     * Static, so it is shared across instances and outlives the activity. PopulateInspection
     * re-reads it on each resume, before the button handler uses it.
     */
    private static VehicleInspectionEntity CURRENT_INSPECTION;

    private Spinner inspectionTemplateSpinner;


    public VehicleInspectionSummary() {
        super(R.string.vehicle_inspection_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_inspection_summary);
        ShowFooterReturnButton(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        PopulateInspection();
    }

    private void PopulateInspection() {
        LinearLayout container = (LinearLayout) findViewById(R.id.vis_past_inspections_content);
        container.removeAllViews();

        TextView title = (TextView) findViewById(R.id.vis_past_inspections_title);
        // Re-read on every resume, including each return from VehicleInspectionActivity, so the
        // button label follows the stored state.
        CURRENT_INSPECTION = VehicleInspectionManager.getInstance().getFirstIncompleteInspectionForVehicle(getVehicleId(), CrewMemberIds);
        Button inspectionCompleteButton = (Button) findViewById(R.id.vis_new_inspection_btn);
        if (CURRENT_INSPECTION != null)
            inspectionCompleteButton.setText(R.string.vehicle_inspection_continue);
        else
            inspectionCompleteButton.setText(R.string.vehicle_inspection_new);

        List<VehicleInspectionEntity> inspections = VehicleInspectionManager.getInstance().getAllCompletedInspectionsForVehicle(getVehicleId(), CrewMemberIds);
        if (inspections != null && inspections.size() > 0) {
            title.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            // Formats the date as day/month/four-digit year with 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            // A 10-pixel dark grey bar goes above the first row, and another follows each row. For
            // example, three inspections give four bars.
            View lineTop = new View(this);
            lineTop.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 10));
            lineTop.setBackgroundColor(Color.DKGRAY);
            container.addView(lineTop);

            for (int i = 0; i < inspections.size(); i++) {
                // Declared final so this row's click listener can capture its own inspection.
                final VehicleInspectionEntity insp = inspections.get(i);

                // Stays "N/A" when the inspection has no driver id or the id matches no driver.
                String driver = "N/A";
                if (insp.getVehInsDriverId() != null) {
                    DriverEntity driverEntity = DriverManager.getInstance().getDriverById(insp.getVehInsDriverId());
                    if (driverEntity != null)
                        driver = driverEntity.getName();
                }

                TextView link = new TextView(this);
                link.setText("-" + insp.getVehInsTemplateName() + " by: " + driver + " on: " + sdf.format(insp.getVehInsCompletedDateTime()));
                link.setTextSize(16);
                link.setPadding(0, 5, 0, 5);
                link.setHorizontalFadingEdgeEnabled(true);
                link.setBackgroundColor(Color.LTGRAY);
                link.setTextColor(Color.BLACK);
                link.setClickable(true);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row turns yellow before the read-only view opens. The
                        // highlight does not last, because the rows are rebuilt with a light grey
                        // background on the next resume.
                        v.setBackgroundColor(Color.YELLOW);
                        openCompletedInspection(insp.getVehInsId());
                    }
                });
                container.addView(link);

                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 10));
                line.setBackgroundColor(Color.DKGRAY);
                container.addView(line);
            }
        } else {
            title.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
    }

    private void openNewInspection(Integer templateId) {
        // If we don't have an existing one
        if (CURRENT_INSPECTION == null)
            CURRENT_INSPECTION = VehicleInspectionManager.CreateVehicleInspection(
                    getVehicleId(),
                    CrewMemberIds.get(0),
                    (templateId != null ? Short.valueOf(Short.parseShort(templateId.toString())) : null)
            );

        // If creation returns null, the activity is still opened, with inspection id 0. A null
        // template id is likewise sent as 0.
        int inspectionId = CURRENT_INSPECTION != null ? CURRENT_INSPECTION.getVehInsId() : 0;

        Intent intent = new Intent(this, VehicleInspectionActivity.class);
        intent.putExtra("VehicleInspectionActivity.FORCED_INSPECTION", false);
        intent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
        intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", inspectionId);
        intent.putExtra("VehicleInspectionActivity.TEMPLATE_ID", (templateId != null ? templateId : 0));
        intent.putExtra("VehicleInspectionActivity.FROM_LOGIN_SCREEN", false);
        startActivity(intent);
    }

    private void openCompletedInspection(Integer inspectionId) {
        Intent intent = new Intent(this, VehicleInspectionActivity.class);
        intent.putExtra("VehicleInspectionActivity.FORCED_INSPECTION", false);
        // Opens the inspection read-only, without the TEMPLATE_ID and FROM_LOGIN_SCREEN extras
        // that openNewInspection sends.
        intent.putExtra("VehicleInspectionActivity.READ_ONLY", true);
        intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", inspectionId);
        startActivity(intent);
    }

    public void vis_new_inspection_btn_click(View view) {

        // Without a vehicle, the screen shows a message, writes a log entry and closes.
        if (getVehicleId() == null) {
            displayUserMessage(getString(R.string.vehicle_inspection_no_vehicle), true);
            PdaApp.logToLogFile(getString(R.string.vehicle_inspection_no_vehicle_log));
            finish();
            return;
        }

        // An unfinished inspection is resumed without asking for a template. openNewInspection
        // then skips creation because CURRENT_INSPECTION is already set.
        if (CURRENT_INSPECTION != null) {
            openNewInspection(null);
            return;
        }

        List<VehicleInspectionTemplateEntity> inspections = VehicleInspectionTemplateManager.getInstance().getAllVehicleInspectionTemplatesHasItems();

        // When no template has items, the button does nothing.
        if (inspections.size() == 0)
            return;

        if (inspections.size() == 1) {
            // With exactly one template, the inspection is created with a null template id, and 0
            // is sent as TEMPLATE_ID.
            openNewInspection(null);
        } else {
            // The vehicle's own template id goes to the dialog, and its name goes into the caution
            // text. The caution stays empty when the vehicle has no template name.
            Short vehicleTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId());
            String vehicleTemplateName = VehicleManager.getInstance().getTemplateNameByVehicleId(getVehicleId());
            String cautionText = "";
            if (vehicleTemplateName != null)
                cautionText = "** Select [" + vehicleTemplateName + "] to complete mandatory daily check";

            final DailyVehCheckTemplateDialog dialog = new DailyVehCheckTemplateDialog(this, inspections, cautionText, vehicleTemplateId);

            dialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VehicleInspectionTemplateEntity template = (VehicleInspectionTemplateEntity) dialog.getSelectedVehicleTemplate();
                    if (template != null) {
                        // The template id is widened to int here and narrowed back to Short in
                        // openNewInspection. Nothing opens if no template is selected.
                        openNewInspection((int)template.getTemplateId());
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onReturnClicked(View view) {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {
        // we have no next button
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

}
