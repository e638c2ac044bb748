/*
 * Wraps a Material BottomSheetDialog holding four menu rows: log out, volume, change driver and
 * send log. Callers construct it, register the listeners they need, then call ShowBottomSheet. A
 * tap on a row posts a runnable; after a delay read from resources, it calls the registered
 * listener with a null view and then closes the sheet. Listeners are read when the runnable runs,
 * so one set after the tap but before the delay ends is still called.
 */
package com.zalrorix.ptransport.ui.bottomSheet;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrorix.ptransport.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MainMenuBottomSheet {

    private BottomSheetDialog dialog;

    /**
     * Kept as a field only so hideChangeDriver can reach the row after construction.
     */
    private LinearLayout bs_main_menu_change_driver;
    /**
     * Each listener is optional. With a null listener, the tap only closes the sheet.
     */
    private View.OnClickListener onLogOutClickListener = null;
    private View.OnClickListener onVolumeClickListener = null;
    private View.OnClickListener onChangeDriverClickListener = null;
    private View.OnClickListener onSendLogClickListener = null;

    public MainMenuBottomSheet(Activity activity) {

        // postDelayed treats this value as milliseconds.
        final int ITEM_CLICK_DELAY = activity.getResources().getInteger((R.integer.dialog_medium_actionDelay));

        dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_main_menu, null);

        view.findViewById(R.id.bs_main_menu_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener gets null, not the tapped view, so it must not use its
                        // argument. It runs before the dismiss, so an exception it throws skips
                        // the dismiss. Each tap posts its own runnable, so two taps within the
                        // delay call the listener twice.
                        if(onLogOutClickListener != null) onLogOutClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        view.findViewById(R.id.bs_main_menu_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(onVolumeClickListener != null) onVolumeClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        bs_main_menu_change_driver = view.findViewById(R.id.bs_main_menu_change_driver);
        bs_main_menu_change_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(onChangeDriverClickListener != null) onChangeDriverClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        view.findViewById(R.id.bs_main_menu_send_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(onSendLogClickListener != null) onSendLogClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        // Sets the window animation style in place on the dialog's existing attributes before the
        // content view is attached.
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetAnimation;
        dialog.setContentView(view);
    }

    public void ShowBottomSheet(){
        dialog.show();
    }
    public void DismissBottomSheet(){ dialog.dismiss(); }
    /**
     * GONE also removes the row's space from the layout, and nothing here makes it visible again.
     */
    public void hideChangeDriver() { bs_main_menu_change_driver.setVisibility(View.GONE); }

    public void setOnLogOutClickListener(View.OnClickListener onLogOutClickListener) {
        this.onLogOutClickListener = onLogOutClickListener;
    }

    public void setOnVolumeClickListener(View.OnClickListener onVolumeClickListener) {
        this.onVolumeClickListener = onVolumeClickListener;
    }

    public void setOnChangeDriverClickListener(View.OnClickListener onChangeDriverClickListener) {
        this.onChangeDriverClickListener = onChangeDriverClickListener;
    }

    public void setOnSendLogClickListener(View.OnClickListener onSendLogClickListener) {
        this.onSendLogClickListener = onSendLogClickListener;
    }
}
