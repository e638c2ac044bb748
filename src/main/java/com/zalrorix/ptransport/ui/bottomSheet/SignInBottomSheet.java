/*
 * Follows the same pattern as the main menu sheet, for the sign-in screen: a BottomSheetDialog
 * with quit, check-for-update, reload and settings rows. Build it, set the listeners, then call
 * ShowBottomSheet. Each tap waits for the resource delay, calls the matching listener with a null
 * view if one is set, and dismisses the sheet. The listener fields are read only when the delayed
 * runnable runs.
 */
package com.zalrorix.ptransport.ui.bottomSheet;

import android.app.Activity;
import android.view.View;

import com.zalrorix.ptransport.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SignInBottomSheet {
    private BottomSheetDialog dialog;

    /**
     * All four start as null. A row whose listener is never set just closes the sheet after the
     * delay.
     */
    private View.OnClickListener onQuitClickListener = null;
    private View.OnClickListener onCheckUpdateClickListener = null;
    private View.OnClickListener onReloadClickListener = null;
    private View.OnClickListener onSettingsClickListener = null;


    public SignInBottomSheet(Activity activity){

        // delay before a clicked item's action runs
        final int ITEM_CLICK_DELAY = activity.getResources().getInteger((R.integer.dialog_medium_actionDelay));

        // The theme style shapes the dialog, while the animation style is applied to its window
        // further down.
        dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_sign_in, null);

        view.findViewById(R.id.bs_sign_in_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener runs first and the dismiss second, so if the listener
                        // throws, the sheet stays open. Repeated taps within the delay each post a
                        // runnable, and each one calls the listener.
                        if(onQuitClickListener != null) onQuitClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        view.findViewById(R.id.bs_sign_in_update_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Because null is passed as the view, update-check handlers cannot tell
                        // which view was tapped.
                        if (onCheckUpdateClickListener != null)
                            onCheckUpdateClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        view.findViewById(R.id.bs_sign_in_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onReloadClickListener != null) onReloadClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        view.findViewById(R.id.bs_sign_in_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run the action after a short delay, then close the sheet
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onSettingsClickListener != null) onSettingsClickListener.onClick(null);
                        DismissBottomSheet();
                    }
                }, ITEM_CLICK_DELAY);
            }
        });

        // Changing the window attributes object in place sets the animation used when the dialog
        // shows and hides.
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetAnimation;
        dialog.setContentView(view);
    }

    public void ShowBottomSheet(){
        dialog.show();
    }
    /**
     * Every row also calls this after its listener, so callers only need it to close the sheet
     * without choosing an item.
     */
    public void DismissBottomSheet(){
        dialog.dismiss();
    }

    /**
     * Can be replaced at any time; the last listener set before a tap's delay ends is the one
     * called.
     */
    public void setOnQuitClickListener(View.OnClickListener onQuitClickListener) {
        this.onQuitClickListener = onQuitClickListener;
    }

    public void setOnCheckUpdateClickListener(View.OnClickListener onCheckUpdateClickListener) {
        this.onCheckUpdateClickListener = onCheckUpdateClickListener;
    }

    public void setOnReloadClickListener(View.OnClickListener onReloadClickListener) {
        this.onReloadClickListener = onReloadClickListener;
    }

    public void setOnSettingsClickListener(View.OnClickListener onSettingsClickListener) {
        this.onSettingsClickListener = onSettingsClickListener;
    }
}
