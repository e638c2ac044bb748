/*
 * Presents a cancellable dialog where the user picks a daily vehicle check or an inventory check,
 * then opens the matching summary screen. Tapping a card marks it with a tick, full opacity and
 * strong text, dims the other card, and stores the choice in SELECTED_CHECK. Done shows a message
 * while nothing is chosen. Otherwise it dismisses the dialog and, after a delay read from
 * resources, starts VehicleInspectionSummary for a daily check or VehicleInventorySummary for an
 * inventory check.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.VehicleInspectionSummary;
import com.zalrorix.ptransport.ui.VehicleInventorySummary;

public class SelectVehicleCheckDialog extends Dialog {

    private CardView svc_daily_check,
            svc_inventory_check;
    private ImageView svc_daily_check_img,
            svc_inventory_check_img,
            svc_daily_check_tick,
            svc_inventory_check_tick;

    private TextView svc_daily_check_txt,
            svc_inventory_check_txt;

    /**
     * SELECTED_CHECK starts at 0, which equals NONE, so Done is rejected until a card is tapped.
     */
    private byte NONE = 0,
            DAILY_CHECK= 1,
            INVENTORY_CHECK = 2,
            SELECTED_CHECK= 0;

    public SelectVehicleCheckDialog(Activity activity){
        super(activity);

        // This is the pause in milliseconds before the chosen summary screen is started.
        final int delay = activity.getResources()
                .getInteger(R.integer.dialog_medium_actionDelay);

        RelativeLayout rl = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.dialog_select_vehicle_check, null);
        svc_daily_check_img = rl.findViewById(R.id.svc_daily_check_img);
        svc_inventory_check_img = rl.findViewById(R.id.svc_inventory_check_img);
        svc_daily_check_txt = rl.findViewById(R.id.svc_daily_check_txt);
        svc_inventory_check_txt = rl.findViewById(R.id.svc_inventory_check_txt);
        svc_daily_check_tick = rl.findViewById(R.id.svc_daily_check_tick);
        svc_inventory_check_tick = rl.findViewById(R.id.svc_inventory_check_tick);
        svc_daily_check = rl.findViewById(R.id.svc_daily_check);
        svc_inventory_check = rl.findViewById(R.id.svc_inventory_check);

        // Both images start at 0.3 alpha so that neither check looks chosen at first.
        svc_daily_check_img.setAlpha(0.3f);
        svc_inventory_check_img.setAlpha(0.3f);

        //daily check
        svc_daily_check.setOnClickListener(view -> {
            // Choosing a daily check shows only its tick and sets the inventory card to the pale
            // look.
            svc_daily_check_tick.setVisibility(View.VISIBLE);
            svc_inventory_check_tick.setVisibility(View.GONE);

            svc_daily_check_img.setAlpha(1.0F);
            svc_inventory_check_img.setAlpha(0.3F);

            svc_daily_check_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl)
            );

            svc_inventory_check_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl_pale)
            );
            SELECTED_CHECK = DAILY_CHECK;
        });

        //inventory check
        svc_inventory_check.setOnClickListener(view -> {
            // This is the inverse of the daily handler, so only one card is highlighted at a time.
            svc_daily_check_tick.setVisibility(View.GONE);
            svc_inventory_check_tick.setVisibility(View.VISIBLE);

            svc_inventory_check_img.setAlpha(1.0F);
            svc_daily_check_img.setAlpha(0.3F);

            svc_daily_check_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl_pale)
            );

            svc_inventory_check_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl)
            );
            SELECTED_CHECK = INVENTORY_CHECK;
        });

        (rl.findViewById(R.id.svc_ok_btn)).setOnClickListener(v -> {
            // With nothing chosen, a message is shown and the dialog stays open.
            if(SELECTED_CHECK == NONE) {
                ((BaseActivity) activity).displayUserMessage("Please select a vehicle check type and then tap Done button", true);
            }else{
                // The dialog is dismissed immediately and the screen starts after the delay.
                // SELECTED_CHECK is read when the runnable fires.
                new Handler().postDelayed(() -> {
                    // Inventory is tested first, and any other non-NONE value falls through to the
                    // daily check test.
                    if (SELECTED_CHECK == INVENTORY_CHECK){
                        //inventory check
                        Intent intent= new Intent(activity, VehicleInventorySummary.class);
                        activity.startActivity(intent);
                    }else if(SELECTED_CHECK == DAILY_CHECK){
                        //daily check
                        Intent intent= new Intent(activity, VehicleInspectionSummary.class);
                        activity.startActivity(intent);
                    }
                }, delay);
                dismiss();
            }
        });

        // This must come before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rl);
        // The back key and taps outside the dialog close it without starting any screen.
        setCancelable(true);

        // A transparent background shows the layout's own shape, and 10px of side padding keeps it
        // off the screen edges.
        final View dv = getWindow().getDecorView();
        dv.setBackgroundResource(android.R.color.transparent);
        dv.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    /**
     * This public wrapper lets the host close the dialog.
     */
    public void dismissDialog(){
        dismiss();
    }
}
