/*
 * Lets the user choose the app sound volume on a seek bar scaled to the music stream's maximum,
 * playing a test sound after each drag unless a notification is already sounding. After a short
 * delay, Yes saves the value through ConfigManager, first asking for confirmation when the value
 * is zero. Cancel just closes the dialog after the same delay.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.utils.SoundUtils;

public class VolumeChangeDialog extends Dialog {

    private SeekBar vcp_seek_bar;

    private View.OnClickListener onYesClickListener = null;

    public VolumeChangeDialog(Activity activity) {
        super(activity);

        final int actionDelay = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
        final RelativeLayout promptLayout;
        Button yesBtn;
        Button cancelBtn;

        promptLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.volume_change_prompt, null);

        TextView noSoundPlayingTxt = promptLayout.findViewById(R.id.vcp_no_sound_play_txt);
        // The notice shows only while a notification is playing, which is also when the test sound
        // is skipped.
        int visibility = SoundUtils.isAnyNotificationPlaying() ? View.VISIBLE : View.GONE;
        noSoundPlayingTxt.setVisibility(visibility);

        vcp_seek_bar = promptLayout.findViewById(R.id.vcp_seek_bar);
        vcp_seek_bar.setMax(SoundUtils.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Starts from the current volume as SoundUtils reports it.
        vcp_seek_bar.setProgress(SoundUtils.getRMSVolume());
        vcp_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Plays once when the thumb is released, not on every progress step.
                if (!SoundUtils.isAnyNotificationPlaying())
                    SoundUtils.playTestSound(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //nothing to do on start tracking touch
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        yesBtn = promptLayout.findViewById(R.id.prompt_yes_btn);
        yesBtn.setOnClickListener(v -> promptLayout.postDelayed(() ->
        {
            // A volume of zero needs confirmation. No No listener is set, so the prompt's cancel
            // only closes the prompt, leaving this dialog open with nothing saved.
            if (vcp_seek_bar.getProgress() == 0) {
                YesNoPromptDialog yesNoDialog = new YesNoPromptDialog(activity, "", activity.getString(R.string.main_menu_menu_volume_zero_prompt), null);
                yesNoDialog.setOnYesClickListener(v1 ->
                {
                    setRMSVolume();
                    yesNoDialog.dismiss();
                    // Closes this volume dialog after the delay; the prompt itself was dismissed
                    // just above.
                    vcp_seek_bar.postDelayed(this::dismiss, actionDelay);
                });
                yesNoDialog.show();
            } else {
                setRMSVolume();
                VolumeChangeDialog.this.dismiss();
            }
        }, actionDelay));

        cancelBtn = promptLayout.findViewById(R.id.prompt_cancel_btn);
        cancelBtn.setOnClickListener(v -> promptLayout.postDelayed(this::dismiss, actionDelay));

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(promptLayout);
        this.setCancelable(false);
        View dialogView = this.getWindow().getDecorView();
        dialogView.setBackgroundResource(android.R.color.transparent);
        dialogView.setPadding(10, 0, 10, 0);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Stores the seek bar position as the app volume and logs it. It runs only from Yes, and for a
     * zero volume only after confirmation.
     */
    private void setRMSVolume() {
        int userSelectedVolume = vcp_seek_bar.getProgress();
        ConfigManager.getInstance().setSoundVolume(PdaApp.context, userSelectedVolume);
        PdaApp.logToLogFile("RMS app volume set to:" + userSelectedVolume);
    }

    public void setOnYesClickListener(View.OnClickListener listener) {
        onYesClickListener = listener;
    }

    public void dismissDialog() {
        this.dismiss();
    }
}
