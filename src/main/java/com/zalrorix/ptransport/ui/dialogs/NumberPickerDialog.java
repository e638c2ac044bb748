/*
 * Lets the user edit a whole number by typing or with plus and minus buttons. Minus stops at zero.
 * Save hides the keyboard and, after the configured delay, only notifies the save listener. The
 * caller then reads getNumber and closes the dialog itself with dismissDialog. Cancel hides the
 * keyboard and, after the delay, calls the cancel listener if one is set, otherwise it dismisses.
 * The dialog cannot be closed by back press or outside touch.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

public class NumberPickerDialog extends Dialog {

    private TextInputEditText numberValueTxt;

    private View.OnClickListener onSaveClickListener = null;
    private View.OnClickListener onCancelClickListener = null;

    private Button yesBtn;

    private ImageView plus_btn;
    private ImageView minus_btn;


    /**
     * Kept so the button handlers can hide the keyboard. Those handlers cast it to BaseActivity,
     * so passing any other Activity type throws ClassCastException on the first Save or Cancel
     * click.
     */
    private Activity _activity;

    public NumberPickerDialog(Activity activity, String customMsg, int numberValue)
    {
        super(activity);

        _activity = activity;

        final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);

        RelativeLayout yesNoPrompt = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_number_picker, null);

        TextView titleTxt = yesNoPrompt.findViewById(R.id.prompt_titleTxt);

        // A null or empty customMsg falls back to the generic yes/no prompt title.
        String dialog_title = customMsg;
        if (TextUtils.isEmpty(dialog_title))
            dialog_title = activity.getString(R.string.yes_no_prompt_title);

        titleTxt.setText(dialog_title);

        numberValueTxt = yesNoPrompt.findViewById(R.id.dnp_txt);
        numberValueTxt.setText(String.valueOf(numberValue));

        yesNoPrompt.findViewById(R.id.dnp_plus_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNumber(true);
            }
        });

        yesNoPrompt.findViewById(R.id.dnp_minus_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNumber(false);
            }
        });

        yesBtn = yesNoPrompt.findViewById(R.id.prompt_yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((BaseActivity) _activity).hideSoftKeyboard(numberValueTxt);

                // The dialog is not dismissed here. It stays open until the save listener or the
                // caller calls dismissDialog.
                yesNoPrompt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(onSaveClickListener !=null)
                        {
                            onSaveClickListener.onClick(null);
                        }
                    }
                }, BUTTON_CLICK_DELAY);
            }
        });

        Button cancelBtn = yesNoPrompt.findViewById(R.id.prompt_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((BaseActivity) _activity).hideSoftKeyboard(numberValueTxt);

                yesNoPrompt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel listener replaces the default dismissal, so a listener that
                        // wants the dialog closed must call dismissDialog itself.
                        if(onCancelClickListener !=null)
                        {
                            onCancelClickListener.onClick(null);
                        }
                        else
                        {
                            dismiss();
                        }
                    }
                }, BUTTON_CLICK_DELAY);
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(yesNoPrompt);
        setCancelable(false);

        View dView = getWindow().getDecorView();
        dView.setBackgroundResource(android.R.color.transparent);
        dView.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Parses the field on every call. Empty text, non-integer text such as "1.5", or a value
     * outside the int range throws NumberFormatException.
     */
    public int getNumber() {
        return Integer.valueOf(numberValueTxt.getText().toString());
    }

    /**
     * Steps the typed value by one. Empty text becomes "0" for either button without stepping, so
     * an empty field plus one press of plus gives 0, not 1. Otherwise plus turns "7" into "8", and
     * minus turns "1" into "0". Minus leaves 0 or any negative value as it is, so a typed "-3"
     * stays "-3". Text that is not an int makes the parse throw NumberFormatException.
     */
    private void changeNumber(boolean isIncrement) {

        //If the edittext is empty, set the value to 0
        if(BasicUtils.isNullOrEmpty(numberValueTxt.getText().toString())){
            numberValueTxt.setText("0");
            return;
        }

        int int_number = Integer.valueOf(numberValueTxt.getText().toString());

        if(isIncrement){
            // Integer.valueOf("1") is simply 1. The Byte.valueOf("1") used below is also 1.
            int_number += Integer.valueOf("1");
            numberValueTxt.setText(String.valueOf(int_number));
        }

        if(!isIncrement){

            //If the value is zero or below, just return
            if(int_number <= 0){
                return;
            }
            else {
                int_number -= Byte.valueOf("1");
                numberValueTxt.setText(String.valueOf(int_number));
            }
        }

    }

    public void setOnSaveClickListener(View.OnClickListener onSaveClickListener)
    {
        this.onSaveClickListener = onSaveClickListener;
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener)
    {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void dismissDialog(){
        dismiss();
    }
}
