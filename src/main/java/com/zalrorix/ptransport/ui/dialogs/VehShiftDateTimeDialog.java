/*
 * Shows a non-cancelable dialog for recording a vehicle shift's actual start or end time: start
 * mode when the shift has no actual start yet, end mode otherwise. The chosen time is kept in the
 * time label's content description as an HHmmss string. setTimeText writes it, and both the time
 * picker and getSelectedDate read it back; getSelectedDate joins it to today's date. The OK
 * handler checks the selected time against the shift's scheduled and actual times, asks for
 * confirmation through YesNoPromptDialog when it differs from the schedule, then calls the
 * listener from setOnOkClickListener. OK never dismisses this dialog, so callers close it through
 * dismissDialog.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VehShiftDateTimeDialog extends Dialog {

    private TextView titleTxt;
    private TextView vsdTimeTxt;
    private TextInputEditText vsd_additional_min_txt;
    private LinearLayout vsd_dialog_additional_MinLayout;

    private View.OnClickListener onOkClickListener = null;
    /**
     * True when recording the actual start. It is fixed in the constructor and decides the title,
     * whether the extra-minutes field shows, and which validation branch OK runs.
     */
    private boolean isStartTime = true;

    public VehShiftDateTimeDialog(Activity activity, VehicleShiftEntity vsd) {
        super(activity);

        final int actionDelay = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
        final RelativeLayout promptLayout;
        Button okBtn;
        Button cancelBtn;

        promptLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_veh_shift_date_time, null);

        isStartTime = vsd.getShiftActualStartDateTime() == null;

        titleTxt = promptLayout.findViewById(R.id.vsd_dialog_titleTxt);
        titleTxt.setText(activity.getString(isStartTime ? R.string.vs_actual_start_label : R.string.vs_actual_end_label));

        vsdTimeTxt = promptLayout.findViewById(R.id.vsd_time_txt);
        // Preselects the current time, seconds included, until the picker replaces it with a whole
        // minute.
        setTimeText(new Date(), vsdTimeTxt);

        ImageView vsdTimePickBtn = promptLayout.findViewById(R.id.vsd_time_pick_img_btn);
        vsdTimePickBtn.setOnClickListener(v ->
        {
            Calendar timeCal = Calendar.getInstance();
            // Seeds the picker from the stored HHmmss string so it opens on the current choice. A
            // string that is not six characters, or that fails to parse, leaves the calendar at
            // now.
            String timeStr = vsdTimeTxt.getContentDescription().toString();
            if (timeStr.length() == 6) {
                try {
                    timeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr.substring(0, 2)));
                    timeCal.set(Calendar.MINUTE, Integer.parseInt(timeStr.substring(2, 4)));
                } catch (Exception ignored) {
                }
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view, hour, min) ->
            {
                timeCal.set(Calendar.HOUR_OF_DAY, hour);
                timeCal.set(Calendar.MINUTE, min);
                // Seconds and milliseconds are zeroed, so a picked 14:05 is stored as 140500.
                timeCal.set(Calendar.SECOND, 0);
                timeCal.set(Calendar.MILLISECOND, 0);
                setTimeText(timeCal.getTime(), vsdTimeTxt);
            }, timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE), true);

            timePickerDialog.show();
        });

        TextView dateVsdTxt = promptLayout.findViewById(R.id.vsd_dialog_titleDateTxt);
        // The doubled apostrophe prints one literal apostrophe, so the year appears after it as
        // two digits.
        dateVsdTxt.setText(new SimpleDateFormat("EEE, MMM d, ''yy").format(new Date()));

        vsd_additional_min_txt = promptLayout.findViewById(R.id.vsd_additional_min_txt);
        vsd_dialog_additional_MinLayout = promptLayout.findViewById(R.id.vsd_dialog_additional_MinLayout);
        // Extra minutes are asked for only when recording the end.
        vsd_dialog_additional_MinLayout.setVisibility(isStartTime ? View.GONE : View.VISIBLE);

        okBtn = promptLayout.findViewById(R.id.prompt_set_btn);
        okBtn.setOnClickListener(v ->
        {
            ((BaseActivity) activity).hideSoftKeyboard(vsdTimeTxt);

            if (isStartTime) {
                // Block if start time is more than 3 hour before scheduled start time
                if (getSelectedDate().getTime() < (vsd.getShiftStartDateTime().getTime() - (3 * DateUtils.HOUR_IN_MILLIS))) {
                    String startTimeHHMM = DisplayUtils.formatDateAsHHMM(vsd.getShiftStartDateTime());
                    ((BaseActivity) activity).displayUserMessage(activity.getString(R.string.vs_actual_start_3_hours).replace("$STARTTIME$", startTimeHHMM), false);
                    return;
                }

                // check for non-matching start times
                if (!DisplayUtils.formatDateAsDDMMYYHHMM(getSelectedDate()).equals(DisplayUtils.formatDateAsDDMMYYHHMM(vsd.getShiftStartDateTime()))) {
                    // OK stays disabled while the confirmation is open and either answer
                    // re-enables it, so a second prompt cannot stack on the first.
                    okBtn.setEnabled(false);
                    YesNoPromptDialog yesNoDialog = new YesNoPromptDialog(activity, "", activity.getString(R.string.vs_actual_time_mismatch), activity.getString(R.string.vs_actual_change_time));
                    yesNoDialog.setOnYesClickListener(v1 ->
                    {
                        if (onOkClickListener != null) {
                            // The listener receives null instead of a view, so it must not rely on
                            // its argument.
                            onOkClickListener.onClick(null);
                        }
                        yesNoDialog.dismiss();
                        okBtn.setEnabled(true);
                    });
                    yesNoDialog.setOnNoClickListener(v12 ->
                    {
                        yesNoDialog.dismiss();
                        okBtn.setEnabled(true);
                    });
                    yesNoDialog.show();
                } else if (onOkClickListener != null) {
                    onOkClickListener.onClick(null);
                }
            }
            // must have at least one hour of shift
            else {
                // The actual start is non-null here, since end mode is chosen only when it was
                // set. The duration check uses integer division of whole hours: a start of 08:00
                // and an end of 08:59 gives 0 and is rejected, while 09:00 gives 1 and passes.
                if (vsd.getShiftActualStartDateTime().getTime() > getSelectedDate().getTime()) {
                    ((BaseActivity) activity).displayUserMessage(activity.getString(R.string.vs_actual_end_time_before_start), false);
                } else if (((getSelectedDate().getTime() - vsd.getShiftActualStartDateTime().getTime()) / DateUtils.HOUR_IN_MILLIS) < 1) {
                    ((BaseActivity) activity).displayUserMessage(activity.getString(R.string.vs_actual_end_time_diff), false);
                } else {
                    // check for non-matching end times
                    if (!DisplayUtils.formatDateAsDDMMYYHHMM(getSelectedDate()).equals(DisplayUtils.formatDateAsDDMMYYHHMM(vsd.getShiftEndDateTime()))) {
                        // As in start mode, an end that differs from the scheduled end needs
                        // confirmation, and OK stays disabled until the prompt is answered.
                        okBtn.setEnabled(false);
                        YesNoPromptDialog yesNoDialog = new YesNoPromptDialog(activity, "", activity.getString(R.string.vs_actual_time_mismatch), activity.getString(R.string.vs_actual_change_time));
                        yesNoDialog.setOnYesClickListener(v12 ->
                        {
                            if (onOkClickListener != null) {
                                onOkClickListener.onClick(null);
                            }
                            yesNoDialog.dismiss();
                            okBtn.setEnabled(true);
                        });
                        yesNoDialog.setOnNoClickListener(v13 ->
                        {
                            yesNoDialog.dismiss();
                            okBtn.setEnabled(true);
                        });
                        yesNoDialog.show();
                    } else if (onOkClickListener != null) {
                        onOkClickListener.onClick(null);
                    }
                }
            }
        });

        cancelBtn = promptLayout.findViewById(R.id.prompt_cancel_btn);
        cancelBtn.setOnClickListener(v ->
        {
            // Disabled at once so repeated taps during the delay do not post more dismiss calls.
            cancelBtn.setEnabled(false);
            ((BaseActivity) activity).hideSoftKeyboard(vsdTimeTxt);
            promptLayout.postDelayed(this::dismiss, actionDelay);
        });

        // requestWindowFeature must come before setContentView or Android throws. Because the
        // dialog is non-cancelable, the back key and outside taps do not close it; only the
        // buttons and callers do.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(promptLayout);
        this.setCancelable(false);
        View dialogView = this.getWindow().getDecorView();
        dialogView.setBackgroundResource(android.R.color.transparent);
        dialogView.setPadding(10, 0, 10, 0);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void setTitleText(String titleText) {
        this.titleTxt.setText(titleText);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        onOkClickListener = listener;
    }

    public Date getSelectedDate() {
        // The date part is always the current day; only the time comes from the label.
        String shiftDateAndTimeStr = new SimpleDateFormat("yyyyMMdd").format(new Date()) + vsdTimeTxt.getContentDescription().toString();
        return ParseUtils.parseDateTime(shiftDateAndTimeStr);
    }

    /**
     * Keeps the same time in two forms: HHmmss in the content description for parsing, and HH:mm
     * as the visible text.
     */
    private void setTimeText(Date date, TextView txt) {
        SimpleDateFormat timeParseFormat = new SimpleDateFormat("HHmmss");
        String timeParseStr = timeParseFormat.format(date);
        txt.setContentDescription(timeParseStr);

        SimpleDateFormat timeDisplayFormat = new SimpleDateFormat("HH:mm");
        String timeDisplayStr = timeDisplayFormat.format(date);
        txt.setText(timeDisplayStr);
    }

    /**
     * Returns null when the field is empty; non-numeric text makes Float.valueOf throw
     * NumberFormatException.
     */
    public Float getAdditionalMinutes() {
        return TextUtils.isEmpty(vsd_additional_min_txt.getText().toString()) ? null : Float.valueOf(vsd_additional_min_txt.getText().toString());
    }

    public void dismissDialog() {
        this.dismiss();
    }
}
