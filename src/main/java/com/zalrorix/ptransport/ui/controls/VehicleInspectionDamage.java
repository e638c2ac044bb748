/*
 * Edits or displays the damage part of a vehicle inspection: PopulateInspectionDamage loads an
 * entity into a HedgehogDiagramPanel and a no-damage checkbox, the click handlers switch pens and
 * toggle between drawing and declaring no damage, and ValidateInspectionDamage and
 * RetrieveInspectionDamage check the result and copy it back into an entity. readOnlyFlag, set by
 * the populate call, is shared by validation and by the lock-down of the controls.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.ui.widgets.HedgehogDiagramPanel;

public class VehicleInspectionDamage extends LinearLayout {
	
	HedgehogDiagramPanel hedgehogDiagramPanel1;	
	TextView vid_broken_label;
	TextView vid_na_label;
	TextView vid_damaged_label;
	Button vid_clear_btn;	
	CheckBox vid_no_damage_chk;
	/**
	 * Starts true, so ValidateInspectionDamage returns an empty string until
	 * PopulateInspectionDamage has set the real mode.
	 */
	private boolean readOnlyFlag = true;
	
	public VehicleInspectionDamage(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.vehicle_inspection_damage, this);
		loadViews();
	}
	
	private void loadViews()
	{
		hedgehogDiagramPanel1 = (HedgehogDiagramPanel)findViewById(R.id.hedgehogDiagramPanel1);
		vid_broken_label = (TextView)findViewById(R.id.vid_broken_label);
		vid_na_label = (TextView)findViewById(R.id.vid_na_label);
		vid_damaged_label = (TextView)findViewById(R.id.vid_damaged_label);
		vid_clear_btn = (Button)findViewById(R.id.vid_clear_btn); 
		vid_no_damage_chk = (CheckBox)findViewById(R.id.vid_no_damage_chk);
	}
	
	public void PopulateInspectionDamage(VehicleInspectionEntity veo, boolean readOnly)
	{
		readOnlyFlag = readOnly;
		
		if (veo != null) {
			// Read-only mode shows the saved drawing, while edit mode only picks the diagram by
			// its type id and does not load the saved image here.
			if (readOnly)
				hedgehogDiagramPanel1.setImageData(veo.getVehInsDamageImage());
			else
			{				
				if (veo.getVehInsDamageImageType() != null) {
					hedgehogDiagramPanel1.setCurrentDiagram(veo.getVehInsDamageImageType().getDamageImageTypeId());
				}
			}
			vid_no_damage_chk.setChecked(veo.getVehInsNoDamage());
			if (veo.getVehInsNoDamage()) {
				hedgehogDiagramPanel1.setEnabled(false);
			}
		}
		
		// Runs even when veo is null, so a read-only control is locked either way; edit mode
		// re-enables nothing that was disabled above.
		if (readOnlyFlag) {
			hedgehogDiagramPanel1.setEnabled(false);
			hedgehogDiagramPanel1.setReadOnly(true);
			vid_broken_label.setClickable(false);
			vid_damaged_label.setClickable(false);
			vid_na_label.setClickable(false);
			vid_clear_btn.setVisibility(View.INVISIBLE);
			vid_no_damage_chk.setEnabled(false);
		}
	}
	
	public VehicleInspectionEntity RetrieveInspectionDamage(VehicleInspectionEntity veo)
	{	
		veo.setVehInsDamageImage(hedgehogDiagramPanel1.getImageData());
		veo.setVehInsNoDamage(vid_no_damage_chk.isChecked());
		return veo;
	}
	
	/**
	 * An empty string means valid; the message is returned only when the panel is empty and the
	 * no-damage box is unticked.
	 */
	public String ValidateInspectionDamage(VehicleInspectionEntity veo)
	{
		if (readOnlyFlag)
			return "";
		
		if (hedgehogDiagramPanel1.isEmpty() && !vid_no_damage_chk.isChecked())
			return PdaApp.context.getString(R.string.general_draw_or_no_damage);
		
		return "";
	}
	
	public void vid_clear_dmg_btn_click (View v) {
		hedgehogDiagramPanel1.clear();
	}
	
	/**
	 * The chosen label turns white and the others black, pen 1 is selected, and enableDraw unticks
	 * the no-damage box and enables the panel so the pen can be used.
	 */
	public void vid_broken_label_click (View v) {
		vid_broken_label.setTextColor(Color.WHITE);
		vid_na_label.setTextColor(Color.BLACK);
		vid_damaged_label.setTextColor(Color.BLACK);
		hedgehogDiagramPanel1.setCurrentPen(1);
		enableDraw();
	}
	
	public void vid_na_label_click(View v)	{
		vid_broken_label.setTextColor(Color.BLACK);
		vid_na_label.setTextColor(Color.WHITE);
		vid_damaged_label.setTextColor(Color.BLACK);
		hedgehogDiagramPanel1.setCurrentPen(2);	
		enableDraw();
	}
	
	public void vid_damaged_label_click(View v)	{
		vid_broken_label.setTextColor(Color.BLACK);
		vid_na_label.setTextColor(Color.BLACK);
		vid_damaged_label.setTextColor(Color.WHITE);
		hedgehogDiagramPanel1.setCurrentPen(3);	
		enableDraw();
	}
	
	/**
	 * Ticking wipes the drawing, disables the panel, selects pen 0 and clears the label highlight;
	 * unticking only re-enables the panel, so the pen stays 0 until a label is tapped.
	 */
	public void vid_no_damage_chk_click (View v) {
		if (vid_no_damage_chk.isChecked()) {
			hedgehogDiagramPanel1.clear();
			hedgehogDiagramPanel1.setEnabled(false);
			hedgehogDiagramPanel1.setCurrentPen(0);
			vid_broken_label.setTextColor(Color.BLACK);
			vid_na_label.setTextColor(Color.BLACK);
			vid_damaged_label.setTextColor(Color.BLACK);
		}
		else {
			hedgehogDiagramPanel1.setEnabled(true);
		}
	}
	
	private void enableDraw() {
		vid_no_damage_chk.setChecked(false);
		hedgehogDiagramPanel1.setEnabled(true);
	}	
}
