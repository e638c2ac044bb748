/*
 * Shows one vehicle run as a list row: both constructors inflate the run_list_item layout into
 * this LinearLayout and cache its child views, then PopulateRun copies a VehicleRunEntity into
 * those views and into a RunItem snapshot. The GetRun accessors read from that snapshot rather
 * than from the views, so a caller holding the row can tell which run it shows. loadViews must
 * follow inflation, because findViewById only finds the children once the layout has been added to
 * this view.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.zalrorix.ptransport.utils.DisplayUtils;

import java.util.Date;

public class RunListItem extends LinearLayout {
	
	private TextView run_list_item_code;
	private TextView run_list_item_total_jobs;
	private TextView run_list_item_coll_point;
	private TextView run_list_item_drop_point;
	private TextView run_list_item_coll_point_lbl;
	private TextView run_list_item_drop_point_lbl;
	private ProgressBar run_list_item_progress_bar;
	private TextView run_list_item_progress_val;
	private ImageView blue_light_img;
	
	/**
	 * Holds the id, code, job count and points of the last populated run; it starts as an empty
	 * RunItem, so the getters give 0 or null before PopulateRun succeeds.
	 */
	private RunItem rItem;
	
	public RunListItem(Context context) {
		super(context);
		rItem = new RunItem();
		LayoutInflater.from(context).inflate(R.layout.run_list_item, this);
		loadViews();
	}
	
	public RunListItem(Context context, AttributeSet attrs) {
		super(context, attrs);  
		rItem = new RunItem();
        LayoutInflater.from(context).inflate(R.layout.run_list_item, this);
        loadViews();
	}
	
	
	/**
	 * Entities that are null or have an id of 0 or less are ignored, leaving both the views and
	 * rItem as they were, so a row reused for such an entity keeps showing its previous run.
	 */
	public void PopulateRun(VehicleRunEntity vre)
	{
		if (vre != null && vre.getId() > 0) {
			int runId = vre.getId();
			Date fpDt = vre.getFirstRequestedPickupDateTime();
			Date ldDt = vre.getLastRequestedDropOffDateTime();
			
			String collPoint = vre.getFirstPickupPointShortDesc();
			String dropPoint = vre.getLastDropoffPointShortDesc();
			String runCode = vre.getVehicleRunCode();
			
			rItem = new RunItem(runId, runCode, vre.getTotalJobCount(), collPoint, dropPoint);
			
			// The headline is the run date followed by the run index in brackets, so a run with
			// index 2 shows the formatted date then " [2]".
			String code = DisplayUtils.formatDateAsDDMMYY(vre.getVehicleRunDate());
			code += " [" + vre.getVehicleRunIndex() +  "]";
			run_list_item_code.setText(code);
			
			String totalJobTxt = "Total Job";
			// Only a count above one adds the plural, so 3 gives "Total Jobs: 3" while 1 and 0
			// give "Total Job: 1" and "Total Job: 0".
			if (vre.getTotalJobCount() > 1) totalJobTxt += "s";
			totalJobTxt += ": ";
			totalJobTxt += Integer.toString(vre.getTotalJobCount());
			run_list_item_total_jobs.setText(totalJobTxt);
			
			run_list_item_coll_point.setText(collPoint);
			run_list_item_drop_point.setText(dropPoint);
			
			// The time in brackets is appended to each point label only when the entity supplies
			// that date; otherwise the label string is shown alone.
			String colDtTime = PdaApp.context.getString(R.string.run_list_coll_point_lbl);
			if (fpDt != null)
				colDtTime += " [" + DisplayUtils.formatDateAsHHMM(fpDt) + "]"; 
			
			String dropDtTime = PdaApp.context.getString(R.string.run_list_drop_point_lbl);
			if (ldDt != null)			
				dropDtTime += " [" + DisplayUtils.formatDateAsHHMM(ldDt) + "]";
			
			run_list_item_coll_point_lbl.setText(colDtTime);
			run_list_item_drop_point_lbl.setText(dropDtTime);
			
			int progressVal;
			progressVal = vre.getRunProgressValue();
					
			// The same value drives the bar and the text, so 75 sets the bar's progress to 75 and
			// shows "75%".
			run_list_item_progress_bar.setProgress(progressVal);
			run_list_item_progress_val.setText(String.valueOf(progressVal) + "%");
			// GONE rather than INVISIBLE lets the layout reclaim the icon's space when no job in
			// the run is flagged.
			blue_light_img.setVisibility(vre.isAnyBlueLightJob() ? View.VISIBLE : View.GONE);			
		}
	}
	
	/**
	 * The boxed id is 0, not null, until PopulateRun has stored a run, because the default RunItem
	 * leaves id at 0.
	 */
	public Integer GetRunId()
	{
		Integer result = null;
		if (rItem != null)
			result = rItem.getId();
		return result;
	}
	
	public int GetRunTotalJobs()
	{
		int result = 0;
		if (rItem != null)
			result = rItem.getTotalJobs();
		return result;
	}
	
	public String GetRunCode()
	{
		String result = null;
		if (rItem != null)
			result = rItem.getCode();
		return result;
	}
	
	private void loadViews()
	{
		run_list_item_code = (TextView)findViewById(R.id.run_list_item_code); 
		run_list_item_total_jobs = (TextView)findViewById(R.id.run_list_item_total_jobs);
		run_list_item_coll_point = (TextView)findViewById(R.id.run_list_item_coll_point);
		run_list_item_drop_point = (TextView)findViewById(R.id.run_list_item_drop_point);
		run_list_item_coll_point_lbl = (TextView)findViewById(R.id.run_list_item_coll_point_lbl);
		run_list_item_drop_point_lbl = (TextView)findViewById(R.id.run_list_item_drop_point_lbl);
		run_list_item_progress_bar = (ProgressBar)findViewById(R.id.run_list_item_progress_bar);
		run_list_item_progress_val = (TextView)findViewById(R.id.run_list_item_progress_val);
		blue_light_img = (ImageView) findViewById(R.id.run_list_item_blue_light_img);
	}


	/**
	 * Plain value holder filled by PopulateRun; its no-argument constructor leaves id and
	 * totalJobs at 0 and the strings null.
	 */
	public class RunItem
	{
		private int id;
		private String code;
		private int totalJobs;
		private String collectionPoint;
		private String dropoffPoint;
		
		public RunItem(int id, String code, int totalJobs, String collPoint, String dropPoint)
		{
			this.id = id;
			this.code = code;
			this.totalJobs = totalJobs;
			this.collectionPoint = collPoint;
			this.dropoffPoint = dropPoint;
		}
		
		public int getId() {
			return id;
		}

		public RunItem()
		{
			
		}
		
		public String getCode() {
			return code;
		}

		public int getTotalJobs() {
			return totalJobs;
		}

		public String getCollectionPoint() {
			return collectionPoint;
		}

		public String getDropoffPoint() {
			return dropoffPoint;
		}

	}
}
