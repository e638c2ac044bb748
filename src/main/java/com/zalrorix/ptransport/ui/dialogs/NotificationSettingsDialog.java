/*
 * Asks whether to open the system notification settings for this app. Yes dismisses the prompt at
 * once and, after the configured delay, starts the settings screen for the activity's package.
 * Cancel dismisses after the same delay, and back presses or outside touches do not close the
 * prompt.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrorix.ptransport.R;

public class NotificationSettingsDialog extends Dialog {

    private View.OnClickListener onYesClickListener = null;

    public NotificationSettingsDialog(Activity activity)
    {
        super(activity);

        int delay = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
        RelativeLayout showNotificationSettingsPrompt = (RelativeLayout) getLayoutInflater().inflate(R.layout.show_notification_settings_prompt, null);

        Button yesBtn = showNotificationSettingsPrompt.findViewById(R.id.prompt_yes_btn);
        yesBtn.setOnClickListener(view -> {
            showNotificationSettingsPrompt.postDelayed(() -> {
                Intent intent = new Intent();

                // These literals are the values of Settings.ACTION_APP_NOTIFICATION_SETTINGS and
                // Settings.EXTRA_APP_PACKAGE. The package extra tells the settings screen which
                // app's notification page to open.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());

                activity.startActivity(intent);

            }, delay);
            // This runs before the posted runnable. The runnable then starts the activity from the
            // held Activity reference rather than from the dialog.
            dismiss();

        });

        Button cancelBtn = showNotificationSettingsPrompt.findViewById(R.id.prompt_cancel_btn);
        cancelBtn.setOnClickListener(view -> showNotificationSettingsPrompt.postDelayed(() -> dismiss(), delay));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(showNotificationSettingsPrompt);
        setCancelable(false);

        View dView = getWindow().getDecorView();
        dView.setBackgroundResource(android.R.color.transparent);
        dView.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void dismissDialog(){
        dismiss();
    }



}
