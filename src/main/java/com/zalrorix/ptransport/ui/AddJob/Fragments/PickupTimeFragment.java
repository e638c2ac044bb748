/*
 * Lets the user pick a pickup time for today on a 24-hour clock. The chosen time lives in the time
 * label twice: its visible text holds HH:mm, and its content description holds HHmmss digits that
 * both the picker button and GetPickupTime read back. onCreateView seeds the label from the
 * "NewJob.param1" argument through populateTime, falling back to the current time. The picker
 * button opens a TimePickerDialog starting from the stored time, and every write goes through
 * setTimeText so both forms stay in step.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PickupTimeFragment extends Fragment {

    OnFragmentInteractionListener callback;

    private final String TAG = "ui.AddJob.Fragments.PickupTimeFragment";

    public void setOnFragmentActionListener(OnFragmentInteractionListener actionCloseListener) {
        callback = actionCloseListener;
    }

    TextView fje_pickup_time_txt ;
    View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        String pickupTime = "";
        Bundle extra = getArguments();
        if(extra != null)
        {
            pickupTime = extra.getString("NewJob.param1");
        }

        fragmentView = inflater.inflate(R.layout.fragment_job_entry_pickup_time, container, false);

        fje_pickup_time_txt = fragmentView.findViewById(R.id.fje_pickup_time_txt);

        populateTime(pickupTime);

        ImageView fje_pickup_time_pick_img_btn = fragmentView.findViewById(R.id.fje_pickup_time_pick_img_btn);
        fje_pickup_time_pick_img_btn.setOnClickListener(view -> {
            Calendar mCurrentDate = Calendar.getInstance();

            // Reads the digits written by setTimeText, so "143000" gives hour 14 and minute 30. If
            // the value is not six characters or fails to parse, the dialog starts at the current
            // time.
            String pTime = fje_pickup_time_txt.getContentDescription().toString();

            if (pTime.length() == 6) {
                try {
                    int hr = Integer.parseInt(pTime.substring(0, 2));
                    int min = Integer.parseInt(pTime.substring(2, 4));

                    mCurrentDate.set(Calendar.HOUR_OF_DAY, hr);
                    mCurrentDate.set(Calendar.MINUTE, min);

                } catch (Exception e) {
                }
            }

            // The final argument true selects the 24-hour picker layout.
            new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {

                // store the picked time with seconds and milliseconds cleared
                mCurrentDate.set(Calendar.HOUR_OF_DAY, selectedHour);
                mCurrentDate.set(Calendar.MINUTE, selectedMinute);
                mCurrentDate.set(Calendar.SECOND, 0);
                mCurrentDate.set(Calendar.MILLISECOND, 0);

                setTimeText(mCurrentDate.getTime(), fje_pickup_time_txt);
            }, mCurrentDate.get(Calendar.HOUR_OF_DAY), mCurrentDate.get(Calendar.MINUTE), true).show();
        });

        return fragmentView;
    }


    private void populateTime(String pickupTime)
    {
        // Null, empty, or four characters or fewer falls back to now. Longer input is read with
        // the hour at positions 0-1 and the minute at 3-4, so "09:30" gives 9 and 30, stored as
        // "093000" and shown as "09:30".
        if(BasicUtils.isNullOrEmpty(pickupTime) || pickupTime.length() <= 4)
        {
            setTimeText(new Date(), fje_pickup_time_txt);
            return;
        }
        try {
            int hr = Integer.parseInt(pickupTime.substring(0, 2));
            int min = Integer.parseInt(pickupTime.substring(3, 5));

            Calendar mCurrentDate = Calendar.getInstance();
            mCurrentDate.set(Calendar.HOUR_OF_DAY, hr);
            mCurrentDate.set(Calendar.MINUTE, min);
            mCurrentDate.set(Calendar.SECOND, 0);
            mCurrentDate.set(Calendar.MILLISECOND, 0);

            setTimeText(mCurrentDate.getTime(), fje_pickup_time_txt);

        } catch (Exception e) {
            // A non-numeric hour or minute also falls back to the current time.
            setTimeText(new Date(), fje_pickup_time_txt);
        }


    }
    /**
     * Writes both forms from one Date: the content description as HHmmss for code to read and the
     * text as HH:mm for display, both in the device's default time zone.
     */
    private void setTimeText(Date timeToSet, TextView time_txt1) {
        time_txt1.setContentDescription(new SimpleDateFormat("HHmmss").format(timeToSet));
        time_txt1.setText(new SimpleDateFormat("HH:mm").format(timeToSet));
    }

    /**
     * Joins today's yyyyMMdd date with the stored HHmmss digits into one 14-digit string, so a
     * label holding "143000" adds those six digits after the eight date digits. That string goes
     * to ParseUtils.parseDateTime, and its result goes to DisplayUtils.formatDateAsHHMM.
     */
    public String GetPickupTime() {
        String todaysDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return DisplayUtils.formatDateAsHHMM(ParseUtils.parseDateTime(todaysDate + fje_pickup_time_txt.getContentDescription().toString()));
    }

    /**
     * Accepts in every case.
     */
    public boolean validate(){
        return true;
    }
}
