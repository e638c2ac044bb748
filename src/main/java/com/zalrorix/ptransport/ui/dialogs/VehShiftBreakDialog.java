/*
 * Lets the user pick a time for starting or ending a break on a given vehicle shift, and checks
 * that time before passing it on. The constructor looks up the shift's active break once. If there
 * is one, the dialog is in end-break mode and shows that break's start time. If there is none, it
 * is in start-break mode. The chosen time is kept in vsbTimeTxt: its content description holds
 * HHmmss digits and its text shows HH:mm. getBreakDateTime joins those digits to today's date.
 * After a delay, OK runs validateTime, and the listener set through setOnOkClickListener is called
 * only when validation passes. The host then reads the result through the public getters.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleShiftBreakEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.zalrorix.ptransport.entityManagers.VehicleShiftBreakManager;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VehShiftBreakDialog extends Dialog {

    private Activity
            activity;
    private TextView
            titleTxt,
            vsbTimeTxt;
    private View.OnClickListener
            onOkClickListener = null;
    private VehicleShiftBreakEntity
            vehicleShiftBreakEntity;
    private VehicleShiftEntity
            vehicleShiftEntity;

    public VehShiftBreakDialog(Activity _activity, VehicleShiftEntity _vehicleShiftEntity){
        super(_activity);

        activity = _activity;
        vehicleShiftEntity = _vehicleShiftEntity;

        final int delay = activity.getResources()
                .getInteger(R.integer.dialog_medium_actionDelay);

        RelativeLayout rl = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.dialog_veh_shift_break_time, null);

        titleTxt = rl.findViewById(R.id.vsb_dialog_titleTxt);
        TextView subTitleTxt = rl.findViewById(R.id.vsb_dialog_sub_titleTxt);

        // This is the only place the break field is assigned, so the mode and title stay fixed for
        // the life of the dialog.
        vehicleShiftBreakEntity = VehicleShiftBreakManager.getInstance().getActiveShiftBreak(_vehicleShiftEntity.getShiftId());
        //sub-title
        if(vehicleShiftBreakEntity != null && vehicleShiftBreakEntity.getBreakShiftStartDateTime() != null){
            subTitleTxt.setText("Break start time: " + DisplayUtils.formatDateAsDDMMYYHHMM(vehicleShiftBreakEntity.getBreakShiftStartDateTime()));
        }else{
            subTitleTxt.setVisibility(View.GONE);
        }
        //title
        titleTxt.setText( (vehicleShiftBreakEntity != null)? activity.getString(R.string.vs_end_break) :
                                                             activity.getString(R.string.vs_start_break) );

        vsbTimeTxt = rl.findViewById(R.id.vsb_time_txt);
        // The dialog starts at the current time. For example, 09:41:27 is stored as "094127" and
        // shown as "09:41".
        setTimeText(new Date(), vsbTimeTxt);


        //time picker
        rl.findViewById(R.id.vsb_time_pick_img_btn).setOnClickListener(v -> {

            Calendar now = Calendar.getInstance();
            // The picker reads the stored digits back so that it opens at the time already shown,
            // not at the clock's current time.
            String dttmStr = vsbTimeTxt.getContentDescription().toString();

            // The length check protects the substring calls. If parsing fails, the picker simply
            // opens at the current time.
            if(dttmStr.length() == 6){
                try{
                    now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dttmStr.substring(0, 2)));
                    now.set(Calendar.MINUTE, Integer.parseInt(dttmStr.substring(2, 4)));
                }catch (Exception ignored){}
            }

            // Launch Time Picker Dialog
            TimePickerDialog tpd = new TimePickerDialog(
                    activity, (view, hourOfDay, minute) -> {
                // Seconds and milliseconds are cleared, so picking 14:05 stores "140500" and shows
                // "14:05".
                now.set(Calendar.HOUR_OF_DAY, hourOfDay);
                now.set(Calendar.MINUTE, minute);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                setTimeText(now.getTime(), vsbTimeTxt);
            }, now.get(Calendar.HOUR_OF_DAY),  now.get(Calendar.MINUTE), true);
            tpd.show();
        });

        //ok button
        rl.findViewById(R.id.prompt_set_btn)
                .setOnClickListener(v -> rl.postDelayed(() -> {

                    ((BaseActivity)activity).hideSoftKeyboard(vsbTimeTxt);

                    // This handler never dismisses the dialog, so a failed check leaves it open
                    // for another try.
                    if (validateTime()) {
                        if (onOkClickListener != null)
                            onOkClickListener.onClick(null);
                    }

                }, delay)
                );

        //cancel button
        rl.findViewById(R.id.prompt_cancel_btn)
                .setOnClickListener(v -> {

                    ((BaseActivity)activity).hideSoftKeyboard(vsbTimeTxt);

                    // Cancel closes the dialog after the delay without calling the OK listener.
                    rl.postDelayed(this::dismiss, delay);
                });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rl);
        // Back and outside taps are ignored, so the dialog closes only through Cancel or through
        // the host calling dismissDialog.
        setCancelable(false);

        final View dv = getWindow().getDecorView();
        dv.setBackgroundResource(android.R.color.transparent);
        dv.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }
    /**
     * Returns true only if the picked time is allowed for the current mode, and shows the matching
     * message when it is not.
     */
    private boolean validateTime(){

        boolean isStartBreak = (vehicleShiftBreakEntity == null);
        // In start mode, the picked time is the candidate. In end mode, the stored break start
        // becomes the reference that the picked time is compared against.
        Date shiftBreakStartDateTime = (isStartBreak) ? getBreakDateTime() : vehicleShiftBreakEntity.getBreakShiftStartDateTime();


        // A start time equal to the shift's actual start is accepted, and only an earlier one is
        // refused.
        if(isStartBreak){
            //starting a new break
            //check against shift actual start
            if(shiftBreakStartDateTime.getTime() < vehicleShiftEntity.getShiftActualStartDateTime().getTime()){
                ((BaseActivity)activity).displayUserMessage(activity.getString(R.string.vs_break_time_before_actual_start), true);
                return false;
            }
        }else{
            //end break
            //check against start break
            Date controlDateTime = getBreakDateTime();
            // An end time that resolves to the same instant as the break start gets its own
            // message. An earlier one gets another message, and only a later time passes.
            if(controlDateTime.getTime() == shiftBreakStartDateTime.getTime()){
                ((BaseActivity)activity).displayUserMessage(activity.getString(R.string.vs_break_time_same_error), true);
                return false;
            }else if (controlDateTime.getTime() < shiftBreakStartDateTime.getTime()){
                ((BaseActivity)activity).displayUserMessage(activity.getString(R.string.vs_break_time_error), true);
                return false;
            }
        }

        return true;
    }

    /*
     * setters
     */
    public void setTitleText(String _text) {
        titleTxt.setText(_text);
    }
    public void setOnOkClickListener(View.OnClickListener _listener) {
        onOkClickListener = _listener;
    }

    /**
     * This is true in start-break mode, where no active break was found when the dialog was built.
     */
    public boolean isStartingbreak(){
        return (vehicleShiftBreakEntity == null);
    }
    public VehicleShiftBreakEntity getCurrentShiftBreak(){ return vehicleShiftBreakEntity;}

    /**
     * The date part always comes from the device's current date, and only the time comes from the
     * picker. The result is 8 date digits followed by 6 time digits.
     */
    public Date getBreakDateTime(){

        String dttm = (new SimpleDateFormat("yyyyMMdd")).format(new Date());

        dttm += vsbTimeTxt.getContentDescription().toString();
        return ParseUtils.parseDateTime(dttm);
    }

    /**
     * This formats the same date and time that getBreakDateTime returns, for display.
     */
    public String getBreakDateTimeStr(){
        return DisplayUtils.formatDateAsDDMMYYHHMM(getBreakDateTime());
    }

    /**
     * The description keeps seconds for parsing, while the visible text drops them.
     */
    private void setTimeText(Date dateTime, TextView tv){
        tv.setContentDescription((new SimpleDateFormat("HHmmss")).format(dateTime));
        tv.setText((new SimpleDateFormat("HH:mm")).format(dateTime));
    }

    /**
     * This public wrapper lets the host close the dialog, which the OK handler itself never does.
     */
    public void dismissDialog(){
        dismiss();
    }
}
