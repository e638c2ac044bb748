/*
 * Shows a prompt with a spinner of vehicle inspection templates and preselects one template. The
 * constructor inflates the layout, fills the spinner from the given list and then picks the
 * starting item through setInspectionSpinnerTemplate. OK closes the dialog at once and calls the
 * listener from setOnYesClickListener after the configured delay. That listener receives a null
 * view, so it should read the choice through getSelectedVehicleTemplate. Cancel closes the dialog
 * after the same delay, and back presses or outside touches do not close it.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;

import java.util.List;

public class DailyVehCheckTemplateDialog extends Dialog {

    /**
     * Stays null until setOnYesClickListener is called. It is read only when the delayed OK
     * runnable runs, so it can be set after the dialog is shown but before OK is pressed.
     */
    private View.OnClickListener onYesClickListener = null;
    private final Spinner spinner;

    public DailyVehCheckTemplateDialog(Activity ctx, List<VehicleInspectionTemplateEntity> inspectionList, String promptMsg, Short selectedId)
    {
        super(ctx);

        // The delay is in milliseconds because postDelayed takes milliseconds. It lets the
        // button's press feedback show before the action runs.
        int delay = ctx.getResources().getInteger(R.integer.dialog_medium_actionDelay);

        RelativeLayout dailyVehInspectionPrompt = (RelativeLayout) getLayoutInflater().inflate(R.layout.select_vehicle_inspection_template_dialog, null);

        spinner = dailyVehInspectionPrompt.findViewById(R.id.svt_spinner);
        TextView bodyTxt = dailyVehInspectionPrompt.findViewById(R.id.vctd_body_txt);
        bodyTxt.setText(promptMsg);

        // Create an ArrayAdapter of the templates using the spinner layout
        ArrayAdapter<VehicleInspectionTemplateEntity> inspectionTemplateAdapter = new ArrayAdapter<>(ctx, R.layout.spinner_layout, inspectionList);
        // Specify the layout to use when the list of choices appears
        inspectionTemplateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(inspectionTemplateAdapter);

        Button okBtn = dailyVehInspectionPrompt.findViewById(R.id.svt_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() below runs right away, and the listener runs later on the inflated
                // root view's queue. Passing null means callers get no view and must query the
                // spinner through this dialog.
                dailyVehInspectionPrompt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(onYesClickListener!=null)
                        {
                            onYesClickListener.onClick(null);
                        }

                    }
                }, delay);
                dismiss();
            }
        });

        Button cancelBtn = dailyVehInspectionPrompt.findViewById(R.id.svt_close_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyVehInspectionPrompt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, delay);
            }
        });

        // This must run after setAdapter. Before that, spinner.getCount() is 0 and nothing could
        // be selected.
        setInspectionSpinnerTemplate(selectedId);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dailyVehInspectionPrompt);
        setCancelable(false);

        View dView = getWindow().getDecorView();
        dView.setBackgroundResource(android.R.color.transparent);
        dView.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * A null id is resolved to the manager's default template id, or to -1 when there is no
     * default. The method then scans the adapter items in order and selects the first whose id
     * matches. If nothing matches, the spinner keeps its initial position, which is the first item
     * when the list is not empty.
     */
    private void setInspectionSpinnerTemplate(Short templateId) {

        if (templateId == null) {

            VehicleInspectionTemplateEntity vehicleInspectionTemplate = VehicleInspectionTemplateManager.getInstance().getDefaultInspectionTemplate();
            if (vehicleInspectionTemplate!=null)
                templateId = vehicleInspectionTemplate.getTemplateId();
            else
                templateId = -1;

        }

        for (int i = 0; i < spinner.getCount(); i++) {
            VehicleInspectionTemplateEntity inspectionEntity = (VehicleInspectionTemplateEntity) spinner.getItemAtPosition(i);
            if(inspectionEntity.getTemplateId()==templateId)
            {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public void setOnYesClickListener(View.OnClickListener onYesClickListener)
    {
        this.onYesClickListener = onYesClickListener;
    }

    public void dismissDialog(){
        dismiss();
    }

    /**
     * Returns the selected item as Object, so callers cast it to VehicleInspectionTemplateEntity.
     * The result is null when the list was empty and nothing is selected.
     */
    public Object getSelectedVehicleTemplate(){
        return spinner.getSelectedItem();
    }

}
