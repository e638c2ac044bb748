/*
 * Shows a non-cancelable yes/no prompt with a title, a message and an optional cancel label,
 * running each button's registered listener after a short delay. Yes only calls its listener, so
 * that listener must dismiss the prompt. No calls its listener if one is set and otherwise
 * dismisses the prompt itself.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;

public class YesNoPromptDialog extends Dialog {

    private View.OnClickListener onYesClickListener = null;
    private View.OnClickListener onNoClickListener = null;

    private Button yesBtn;

    public YesNoPromptDialog(Activity activity, String titleText, final String msgText, String cancelLabel) {
        super(activity);

        final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
        final RelativeLayout yesNoPromptView;

        yesNoPromptView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.yes_no_prompt, null);

        TextView titleTxt = yesNoPromptView.findViewById(R.id.prompt_titleTxt);
        // An empty or null title falls back to the default prompt title.
        titleTxt.setText(TextUtils.isEmpty(titleText) ? activity.getString(R.string.yes_no_prompt_title) : titleText);

        TextView msgTxt = yesNoPromptView.findViewById(R.id.prompt_MsgTxt);
        msgTxt.setText(msgText);

        yesBtn = yesNoPromptView.findViewById(R.id.prompt_yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Listeners run after the delay and receive null rather than the clicked view.
                yesNoPromptView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (onYesClickListener != null)
                            onYesClickListener.onClick(null);

                    }
                }, BUTTON_CLICK_DELAY);
            }
        });

        Button cancelBtn = yesNoPromptView.findViewById(R.id.prompt_cancel_btn);
        // Without a label, the button keeps the text from its layout.
        if (!TextUtils.isEmpty(cancelLabel)) {
            cancelBtn.setText(cancelLabel);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yesNoPromptView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // A No listener replaces the default dismiss, so it must close the dialog
                        // itself.
                        if (onNoClickListener != null)
                            onNoClickListener.onClick(null);
                        else
                            YesNoPromptDialog.this.dismiss();
                    }

                }, BUTTON_CLICK_DELAY);
            }
        });

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(yesNoPromptView);
        this.setCancelable(false);
        View dialogView = this.getWindow().getDecorView();
        dialogView.setBackgroundResource(android.R.color.transparent);
        dialogView.setPadding(10, 0, 10, 0);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void setYesButtonLabel(String label) {
        yesBtn.setText(label);
    }

    /**
     * Can be set after construction, because the click handlers read the field when they run, not
     * when they are attached.
     */
    public void setOnYesClickListener(View.OnClickListener listener) {
        onYesClickListener = listener;
    }

    public void setOnNoClickListener(View.OnClickListener listener) {
        onNoClickListener = listener;
    }

    public void dismissDialog() {
        this.dismiss();
    }
}
