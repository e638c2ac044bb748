/*
 * Collects a job's required date and time. It seeds a calendar from the "NewJob.param1" argument,
 * parsed as "dd/MM/yyyy HH:mm", or from the current moment, then shows the date and time and opens
 * date and time picker dialogs when their icons are tapped. The time label holds the chosen time
 * in two forms: its visible text as "HH:mm" and its content description as "HHmmss". The time
 * picker and GetDateTime both read the content description back. GetDateTime and the pickers rely
 * on onCreateView having built the views first.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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

/**
 * Fragment with date and time of a responder job for getting user input
 */
public class ResponderJobDateTimeFragment extends Fragment {
    private final String TAG = "ui.AddJob.Fragments.ResponderJobDateTimeFragment";

    OnFragmentInteractionListener callback;

    public ResponderJobDateTimeFragment() {
        // Required empty public constructor
    }

    /** Sets the fragment action listener*/
    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        this.callback = listener;
    }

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

    /**
     * View references assigned in onCreateView; they stay null until that runs, so GetDateTime
     * must not be called earlier.
     */
    View fragmentView;
    TextView fje_required_job_date, fje_required_time_txt;
    ImageView fje_edit_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Bundle.getString returns null for a missing key, so reqLocation can be null here; the
        // isNullOrEmpty check below covers both null and "".
        String reqLocation = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            reqLocation = arguments.getString("NewJob.param1");
        }
        // A final one-element array lets the anonymous listeners below capture the calendar; they
        // change it through calendar[0].
        final Calendar[] calendar = {Calendar.getInstance()};

        if(!BasicUtils.isNullOrEmpty(reqLocation)){
            calendar[0].setTime(ParseUtils.fromStringByPattern(reqLocation, "dd/MM/yyyy HH:mm"));
        }else{
            calendar[0].setTime(new Date());
        }

        fragmentView = inflater.inflate(R.layout.fragment_job_entry_res_job_date_time, container, false);
        fje_required_time_txt = fragmentView.findViewById(R.id.fje_required_time_txt);
        fje_edit_date = fragmentView.findViewById(R.id.fje_edit_date);
        fje_required_job_date = fragmentView.findViewById(R.id.fje_required_job_date);
        fje_required_job_date.setText(DisplayUtils.formatDateByPattern(calendar[0].getTime(), "dd/MM/yyyy"));
        // Passes the "HH:mm" form (for example "14:30"), which populateTime splits at fixed
        // positions 0-2 and 3-5.
        populateTime(DisplayUtils.formatDateByPattern(calendar[0].getTime(), "HH:mm"));

        fje_edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = calendar[0].get(Calendar.YEAR);
                int month = calendar[0].get(Calendar.MONTH);
                int day = calendar[0].get(Calendar.DAY_OF_MONTH);
                // The listener reads year, month and day from the DatePicker, not from its int
                // arguments; both carry the same values.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        calendar[0].set(Calendar.YEAR, datePicker.getYear());
                        // DatePicker months and Calendar.MONTH are both zero-based, so the value
                        // is copied without adjustment.
                        calendar[0].set(Calendar.MONTH, datePicker.getMonth());
                        calendar[0].set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        // Only the date label changes; the time label is kept separately and is
                        // not touched by date edits.
                        fje_required_job_date.setText(DisplayUtils.formatDateByPattern(calendar[0].getTime(), "dd/MM/yyyy"));
                    }
                }, year, month, day);
                // The minimum is the current instant, so earlier days are disabled while today can
                // still be chosen.
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                datePickerDialog.show();
            }
        });

        ImageView fje_required_time_pick_img_btn = fragmentView.findViewById(R.id.fje_required_time_pick_img_btn);
        fje_required_time_pick_img_btn.setOnClickListener(v -> {
            // Starts from the current time so the dialog has a sensible initial value when the
            // label's content description is not usable.
            Calendar mcCurrentTime = Calendar.getInstance();
            String timeString = fje_required_time_txt.getContentDescription().toString();
            // The content description is "HHmmss" as written by setTimeText, so "143000" seeds
            // hour 14 and minute 30; a parse failure leaves the current time in place.
            if (timeString.length() == 6) {     //HHmmss
                try {
                    mcCurrentTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString.substring(0, 2)));
                    mcCurrentTime.set(Calendar.MINUTE, Integer.parseInt(timeString.substring(2, 4)));
                } catch (Exception ignored) {
                }
            }
            // Only hour and minute matter; seconds and milliseconds are zeroed so the stored
            // "HHmmss" ends in "00".
            TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), (timePicker, selectedHour, selectedMinute) -> {
                mcCurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                mcCurrentTime.set(Calendar.MINUTE, selectedMinute);
                mcCurrentTime.set(Calendar.SECOND, 0);
                mcCurrentTime.set(Calendar.MILLISECOND, 0);

                setTimeText(mcCurrentTime.getTime(), fje_required_time_txt);
            }, mcCurrentTime.get(Calendar.HOUR_OF_DAY), mcCurrentTime.get(Calendar.MINUTE), true);//Yes 24 hour time
            mTimePicker.show();
        });
        return fragmentView;
    }

    //************************ Private Methods *************************
    /**
     * sets the fje_required_time_txt with hours and minutes
     */
    private void populateTime(String dateTime) {
        // Expects "HH:mm". A null, empty or too-short string, or a parse failure, falls through to
        // the current time.
        boolean dateTimeInvalid = BasicUtils.isNullOrEmpty(dateTime);
        if (!dateTimeInvalid && dateTime.length() > 4) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateTime.substring(0, 2)));
                // Minutes start at index 3 to skip the colon, e.g. "07:45" gives hour 7 and minute
                // 45.
                calendar.set(Calendar.MINUTE, Integer.parseInt(dateTime.substring(3, 5)));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                setTimeText(calendar.getTime(), fje_required_time_txt);
                return;
            } catch (Exception ignored) {
            }
        }
        setTimeText(new Date(), fje_required_time_txt);
    }

    /**
     * Writes the time twice: "HHmmss" into the content description for code to read back, and
     * "HH:mm" as the visible text.
     */
    private void setTimeText(Date newRequiredTime, TextView currentRequiredTimeTxt) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        currentRequiredTimeTxt.setContentDescription(dateFormat.format(newRequiredTime));

        dateFormat = new SimpleDateFormat("HH:mm");
        currentRequiredTimeTxt.setText(dateFormat.format(newRequiredTime));
    }

    /** Returns the selected date and time*/
    public String GetDateTime() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Appends the stored "HHmmss" to today's "yyyyMMdd", making a 14-character string for
        // ParseUtils.parseDateTime. Only the time part of the parsed Date is used afterwards, so
        // today's date in it has no effect on the result.
        Date date = ParseUtils.parseDateTime(sdf.format(new Date()) + fje_required_time_txt.getContentDescription().toString());
        // Joins the date label's "dd/MM/yyyy" text and the time from DisplayUtils.formatDateAsHHMM
        // with a single space.
        return fje_required_job_date.getText() + " " + DisplayUtils.formatDateAsHHMM(date);
    }

    /** Validates the field of this responder date time fragment*/
    public boolean validate() {
        // Returns true without checking anything, because onCreateView always fills both the date
        // and the time labels.
        return true;
    }
}
