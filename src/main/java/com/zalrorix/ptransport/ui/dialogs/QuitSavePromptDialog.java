/*
 * Asks what to do when leaving: save, delete, or stay. The save and delete buttons only call their
 * listener after the configured delay and do not close the dialog, so those listeners must call
 * dismissDialog when they are done. Cancel closes the dialog after the same delay. Back presses
 * and outside touches do not close it.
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

public class QuitSavePromptDialog extends Dialog {

    private View.OnClickListener onSaveClickListener = null;
    private View.OnClickListener onDeleteClickListener = null;

    public QuitSavePromptDialog(Activity activity, String customTitle, String customMessage)
    {
        super(activity);

        int delay = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);

        RelativeLayout qsPrompt = (RelativeLayout) getLayoutInflater().inflate(R.layout.quit_save_prompt, null);

        TextView titleTxt = qsPrompt.findViewById(R.id.qs_prompt_titleTxt);

        String dialog_title = customTitle;
        // A null or empty title falls back to the generic yes/no prompt title. The message is
        // shown as given, with no fallback.
        if (TextUtils.isEmpty(dialog_title))
            dialog_title = activity.getString(R.string.yes_no_prompt_title);

        titleTxt.setText(dialog_title);

        TextView promptMsgTxt = qsPrompt.findViewById(R.id.qs_prompt_MsgTxt);
        promptMsgTxt.setText(customMessage);

        // This button calls onSaveClickListener. The listener gets null rather than the clicked
        // view.
        Button quitNoSaveBtn = qsPrompt.findViewById(R.id.qs_prompt_quit_save_btn);
        quitNoSaveBtn.setOnClickListener(view -> {

            qsPrompt.postDelayed(() -> {
                if(onSaveClickListener !=null)
                {
                    onSaveClickListener.onClick(null);
                }
            }, delay);


        });

        // This button calls onDeleteClickListener, also with a null view. Neither listener is
        // checked before the click, so a click with no listener set does nothing and leaves the
        // dialog open.
        Button quitDeleteBtn = qsPrompt.findViewById(R.id.qs_prompt_quit_delete_btn);
        quitDeleteBtn.setOnClickListener(view -> {
            qsPrompt.postDelayed(() -> {
                if(onDeleteClickListener !=null)
                {
                    onDeleteClickListener.onClick(null);
                }
            }, delay);
        });

        Button cancelBtn = qsPrompt.findViewById(R.id.qs_prompt_cancel_btn);
        // Cancel closes the dialog through dismissDialog, which is the same method the save and
        // delete listeners use to close it.
        cancelBtn.setOnClickListener(view -> qsPrompt.postDelayed(() -> dismissDialog(), delay));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(qsPrompt);
        setCancelable(false);

        View dView = getWindow().getDecorView();
        dView.setBackgroundResource(android.R.color.transparent);
        dView.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void setOnSaveClickListener(View.OnClickListener onSaveClickListener)
    {
        this.onSaveClickListener = onSaveClickListener;
    }

    public void setOnDeleteClickListener(View.OnClickListener onDeleteClickListener)
    {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void dismissDialog(){
        dismiss();
    }
}
