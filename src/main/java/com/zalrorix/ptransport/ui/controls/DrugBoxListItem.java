/*
 * Shows one drug box as a row and lets the caller switch on optional actions: selecting the row,
 * deleting it, opening a menu and taking the box out. Each setOn...Listener method shows or
 * enables its control and attaches a click handler that calls the caller's listener after a short
 * delay, passing this row as the view. These methods change shared views, so call order matters.
 * setOnDeleteListener disables row selection and hides the menu icon, and a later
 * setOnSelectedItemListener or setOnMenuOptionListener call turns them back on.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;

public class DrugBoxListItem extends LinearLayout {

    //region Private Fields
    private TextView dbli_drug_name_txt;
    private TextView dbli_vehicle_buddy_name_txt;
    private ImageView dbli_menu_option_img;
    private ImageView dbli_take_out_drug_box_img;
    private ImageView dbli_delete_img;
    private LinearLayout dbli_main_lyt;
    private View.OnClickListener clickMenuOptionListener = null;
    private View.OnClickListener clickSelectItemListener = null;
    private View.OnClickListener clickDeleteListener = null;
    private View.OnClickListener clickTakeOutBoxListener = null;
    //endregion

    //region Entities
    private DrugBoxEntity DrugBoxEntity;
    //endregion

    public DrugBoxListItem(Context context, DrugBoxEntity drugBoxEntity) {
        super(context);
        DrugBoxEntity = drugBoxEntity;

        // inflate the layout
        LayoutInflater.from(context).inflate(R.layout.drug_box_list_item, this);

        dbli_drug_name_txt = (TextView) findViewById(R.id.dbli_drug_name_txt);
        dbli_vehicle_buddy_name_txt = (TextView) findViewById(R.id.dbli_vehicle_buddy_name_txt);
        dbli_menu_option_img = (ImageView) findViewById(R.id.dbli_menu_option_img);
        dbli_take_out_drug_box_img = (ImageView) findViewById(R.id.dbli_add_drug_box_img);
        dbli_delete_img = (ImageView) findViewById(R.id.dbli_delete_img);
        dbli_main_lyt = (LinearLayout)findViewById(R.id.dbli_main_lyt);

        // Only the name is filled in here; the buddy number appears only once a take-out listener
        // is set.
        dbli_drug_name_txt.setText(drugBoxEntity.getDrugBoxName());
    }


    //region Event Handlers
    public void setOnSelectedItemListener(View.OnClickListener clickListener)
    {
        // Enabled before the handler is attached, and the ripple background gives touch feedback
        // only while selection is in use.
        dbli_main_lyt.setClickable(true);
        dbli_main_lyt.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.bg_ripple_gray_dark));
        clickSelectItemListener = clickListener;
        dbli_main_lyt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is disabled during the 300 ms wait and re-enabled after the listener
                // runs, so further taps in that window are ignored and the listener fires once.
                // The Handler posts to the looper of the thread that creates it, here the UI
                // thread handling the click.
                dbli_main_lyt.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickSelectItemListener != null)
                            clickSelectItemListener.onClick(DrugBoxListItem.this);
                        dbli_main_lyt.setClickable(true);
                    }
                }, 300);

            }
        });
    }

    public void setOnDeleteListener(View.OnClickListener clickListener)
    {
        // Switches the row to delete mode: row taps are turned off and the delete icon replaces
        // the menu icon. Calling setOnSelectedItemListener afterwards re-enables row taps.
        dbli_main_lyt.setClickable(false);
        dbli_delete_img.setVisibility(VISIBLE);
        dbli_menu_option_img.setVisibility(View.GONE);
        clickDeleteListener = clickListener;
        dbli_delete_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other actions, the delete icon stays enabled during the 200 ms wait,
                // so each tap schedules its own listener call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickDeleteListener != null)
                            clickDeleteListener.onClick(DrugBoxListItem.this);
                    }
                }, 200);

            }
        });
    }

    public void setOnMenuOptionListener(View.OnClickListener clickListener)
    {
        dbli_menu_option_img.setVisibility(VISIBLE);
        clickMenuOptionListener = clickListener;
        dbli_menu_option_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the delayed call has run, so a double tap opens the menu only
                // once.
                dbli_menu_option_img.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       if (clickMenuOptionListener != null)
                            clickMenuOptionListener.onClick(DrugBoxListItem.this);
                        dbli_menu_option_img.setClickable(true);
                    }
                }, 200);

            }
        });
    }

    public void setOnTakeOutDrugBoxListener(View.OnClickListener clickListener)
    {
        // The buddy number is shown only when the box has a vehicle id and a non-empty buddy
        // number; a null vehicle id leaves the label untouched even if a number is set.
        if (DrugBoxEntity.getAssignedVehicleId() != null
                && !TextUtils.isEmpty(DrugBoxEntity.getAssignedVehicleBuddyNumber()))
        {
            dbli_vehicle_buddy_name_txt.setText(DrugBoxEntity.getAssignedVehicleBuddyNumber());
            dbli_vehicle_buddy_name_txt.setVisibility(VISIBLE);
        }
        dbli_take_out_drug_box_img.setVisibility(VISIBLE);

        clickTakeOutBoxListener = clickListener;
        dbli_take_out_drug_box_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as row selection: the icon is disabled for the 300 ms delay and
                // re-enabled after the listener returns.
                dbli_take_out_drug_box_img.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickTakeOutBoxListener != null)
                            clickTakeOutBoxListener.onClick(DrugBoxListItem.this);
                        dbli_take_out_drug_box_img.setClickable(true);
                    }
                }, 300);

            }
        });
    }
    //endregion

    public DrugBoxEntity GetDrugBox() {
        return DrugBoxEntity;
    }
}
