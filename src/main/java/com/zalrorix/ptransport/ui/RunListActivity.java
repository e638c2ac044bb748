/*
 * Lists the current vehicle's runs as RunListItem rows and opens the job list for a run that is
 * tapped. The list is rebuilt on every resume, so it reflects changes made on other screens. Runs
 * with no jobs, or with none the job list would show, are left out. An animated empty panel
 * replaces the list when no run is added.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.ui.controls.RunListItem;

import java.util.ArrayList;
import java.util.List;

public class RunListActivity extends BaseActivity {

    public RunListActivity() {
        super(R.string.run_list_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.run_list);
        ShowFooterReturnButton(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate refreshes the rows each time the user comes back
        // from JobListActivity.
        populateRuns();
    }

    private void populateRuns() {
        LinearLayout dateDetailContainer = findViewById(R.id.runDetailContainer);
        RelativeLayout emptyLayout= findViewById(R.id.vehicle_run_empty_lyt);

        // Both panels are reset first, so an earlier empty state does not stick once runs appear.
        dateDetailContainer.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        Integer vehicle_id = getVehicleId();

        // With no vehicle id the method stops after the reset: rows from an earlier pass stay in
        // place and the empty panel stays hidden.
        if (null != vehicle_id) {

            dateDetailContainer.removeAllViews();

            List<VehicleRunEntity> runs = new ArrayList <>();
            boolean noRunsVisibleOnScreen = true;
            runs = VehicleRunManager.getInstance().getAllVehicleRunsForVehicle(vehicle_id);

            if (null != runs && runs.size()>0) {
                for (VehicleRunEntity run : runs) {

                    // A run is shown only if it has at least one job and at least one of them
                    // passes the job-list filter.
                    if(run.getTotalJobCount()<=0 || !run.hasAnyJobsToShowInJobList()){
                        continue;
                    }

                    RunListItem item = new RunListItem(this);
                    item.PopulateRun(run);
                    dateDetailContainer.addView(item);
                    noRunsVisibleOnScreen = false;
                }

                // Set even when every run was skipped; in that case the container is hidden just
                // below.
                LayoutAnimationController run_list_controller =
                        AnimationUtils.loadLayoutAnimation(RunListActivity.this, R.anim.layout_controller);
                dateDetailContainer.setLayoutAnimation(run_list_controller);
            }

            //Show empty layout?
            if(noRunsVisibleOnScreen){
                dateDetailContainer.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                ImageView image = findViewById(R.id.vehicle_run_empty_img);
                Animation anim = AnimationUtils.loadAnimation(RunListActivity.this, R.anim.bounce);
                image.startAnimation(anim);
            }
        }
    }

    public void run_list_item_clicked(View v) {

        try {

            // The clicked view sits three levels below its RunListItem in the row layout. If that
            // nesting changes, the cast fails and the exception is only logged.
            RunListItem item = (RunListItem)v.getParent().getParent().getParent();
            if (null != item) {
                //Check for jobs
                if(JobsManager.getInstance().hasAnyJobsToShowInJobList(item.GetRunId())){

                    Intent i = new Intent(RunListActivity.this, JobListActivity.class);
                    // JobListActivity is started with the run id under this extra key.
                    i.putExtra("com.zalrorix.ptransport.ACTION_RUN_ID_TO_VIEW_JOBS", item.GetRunId());
                    startActivity(i);
                }else{
                    displayUserMessage("There is no job to show in this run", false);
                }
            }
        }
        catch (Exception ex) {
            PdaApp.logToLogFile("Exception run_list_item_clicked(): " + ex.getMessage());
        }

    }

    public void onReturnClicked(View v){
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {

    }

}
