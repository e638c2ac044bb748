/*
 * Displays a message with a title, a body and an optional link line, which stays hidden until
 * showLinkText is called. OK and the link each wait the configured delay, call their listener and
 * then dismiss. Because dismiss() runs inside the delayed runnable, the dialog stays visible
 * during the delay. Listeners and texts can be set through the setters after construction, as long
 * as this happens before the user clicks.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;

public class DisplayMessageDialog extends Dialog {

    private View.OnClickListener onOkClickListener = null;
    private View.OnClickListener onLinkClickListener = null;
    private TextView titleTxt;
    private TextView bodyTxt;
    private TextView linkTxt;

    public DisplayMessageDialog(Context ctx, String displayMsg)
    {
        super(ctx);

        int delay = ctx.getResources().getInteger(R.integer.dialog_medium_actionDelay);

        RelativeLayout displayMessagePrompt = (RelativeLayout) getLayoutInflater().inflate(R.layout.display_message_prompt, null);


        titleTxt = displayMessagePrompt.findViewById(R.id.display_msg_titleTxt);
        bodyTxt = displayMessagePrompt.findViewById(R.id.display_msg_MsgTxt);
        linkTxt = displayMessagePrompt.findViewById(R.id.display_msg_link_txt);

        bodyTxt.setText(displayMsg);

        Button okBtn = displayMessagePrompt.findViewById(R.id.display_msg_ok_btn);

        okBtn.setOnClickListener(view -> {

            // A Handler created here uses the looper of the thread handling the click, which is
            // the UI thread. The OK listener gets null, but the link listener gets the clicked
            // link view.
            new Handler().postDelayed(() -> {

                if(onOkClickListener !=null)
                {
                    onOkClickListener.onClick(null);
                }

                dismiss();

            }, delay);


        });

        linkTxt.setOnClickListener(view -> {

            new Handler().postDelayed(() -> {
                if(onLinkClickListener !=null)
                {
                    onLinkClickListener.onClick(view);
                }

                dismiss();


            }, delay);

        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(displayMessagePrompt);
        setCancelable(false);

        View dView = getWindow().getDecorView();
        dView.setBackgroundResource(android.R.color.transparent);
        dView.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void setOnOkClickListener(View.OnClickListener onOkClickListener)
    {
        this.onOkClickListener = onOkClickListener;
    }

    public void setOnLinkClickListener(View.OnClickListener onLinkClickListener)
    {
        this.onLinkClickListener = onLinkClickListener;
    }


    /**
     * Replaces whatever title the layout shows. The body text passed to the constructor can be
     * replaced the same way with setBodyText.
     */
    public void setTitleText(String title){
        titleTxt.setText(title);
    }

    public void setBodyText(String bodyText){
        bodyTxt.setText(bodyText);
    }

    /**
     * The argument sets only the accessibility content description, not the visible text. The
     * visible text comes from the layout.
     */
    public void showLinkText(String cntDesc){
        linkTxt.setContentDescription(cntDesc);
        linkTxt.setVisibility(View.VISIBLE);

    }



}
