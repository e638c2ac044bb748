/*
 * Collects a date of birth in separate day, month and year fields, prefilled from a "dd/MM/yyyy"
 * string in the "NewJob.param1" argument. Editor actions move focus from day to month to year, and
 * Enter or Done in the year field asks the listener to advance. GetDate joins the fields with
 * slashes, zero-padding day and month. validateAndAlert and GetPatientDOB both check that string
 * against "dd/MM/yyyy" with BasicUtils.isValidDate, and validateAndAlert also rejects future dates
 * and ages over 115 years.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.zalrorix.ptransport.utils.DisplayUtils;

import java.util.Date;

public class PatientDOBFragment extends Fragment {

    private final String TAG = "ui.AddJob.Fragments.PatientDOBFragment";

    EditText fje_day_txt;
    EditText fje_month_txt;
    EditText fje_year_txt;

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        callback = listener;
    }

    public PatientDOBFragment() {
        // Required empty public constructor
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

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getString may return null for a missing key; populateDateValues treats null like empty.
        String dob="";
        if (args!=null) {
            dob = args.getString("NewJob.param1");
        }

        View view = inflater.inflate(R.layout.fragment_job_entry_patient_dob, container, false);
        fje_day_txt = view.findViewById(R.id.fje_day_txt);
        fje_month_txt = view.findViewById(R.id.fje_month_txt);
        fje_year_txt = view.findViewById(R.id.fje_year_txt);
        ((BaseActivity)getActivity()).showSoftKeyboard(fje_day_txt);


        // Consumes every action; only Next moves focus to the month field.
        fje_day_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    fje_month_txt.requestFocus();
                }
                return true;
            }
        });

        fje_month_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Same pattern as the day field: only Next acts, here moving focus to the year
                // field.
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    fje_year_txt.requestFocus();
                }
                return true;
            }
        });

        fje_year_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Because && binds tighter than ||, this fires on an Enter key event or on the
                // Done action. callback is called without a null check, so a listener must be set
                // first. Returning false leaves the action unconsumed, so default handling still
                // runs.
                if (event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER||actionId == EditorInfo.IME_ACTION_DONE) {
                    callback.onFragmentInteractionNextClicked(0);
                    return false;
                }
                return true;
            }
        });

        populateDateValues(dob);

        return view;
    }

    private void populateDateValues(String dob){
        if(BasicUtils.isNullOrEmpty(dob)) return;

        // Reads fixed positions of "dd/MM/yyyy": "07/03/1985" gives 07, 03 and 1985, skipping the
        // separators at indexes 2 and 5. Strings shorter than 10 characters are ignored, and
        // characters past 10 are dropped.
        if(dob.length()>=10){
            fje_day_txt.setText(dob.substring(0,2));
            fje_month_txt.setText(dob.substring(3,5));
            fje_year_txt.setText( dob.substring(6,10));
        }

    }
    private String GetDate(){
        String day= fje_day_txt.getText().toString();
        String month= fje_month_txt.getText().toString();
        String year= fje_year_txt.getText().toString();

        // Pads single-digit day and month only. For example, 7, 3 and 1985 become "07/03/1985",
        // while a two-digit year stays as typed and is left to isValidDate.
        day = day.length()==1?"0"+day:day;
        month = month.length() ==1?"0"+month:month;
        return day+"/" + month+"/"+year;
    }

    public boolean validateAndAlert(){
        // Date of birth is optional: with all three fields empty, this returns true without
        // further checks.
        if(!BasicUtils.isNullOrEmpty(fje_day_txt.getText().toString() )
        ||!BasicUtils.isNullOrEmpty(fje_month_txt.getText().toString())
        ||!BasicUtils.isNullOrEmpty(fje_year_txt.getText().toString()))
        {
            if(!BasicUtils.isValidDate(GetDate(), "dd/MM/yyyy")){
                ((BaseActivity)getActivity()).displayUserMessage("Please enter valid date of birth",true);
                return false;
            }else{
                Date dob = BasicUtils.GetDateByDateString(GetDate());
                Date now = new Date();

                // Any date after the current moment is rejected.
                if(dob.after(now)){
                    ((BaseActivity)getActivity()).displayUserMessage("Date of birth can not be in future!",true);
                    return false;
                }
                // Differences above 115 years are rejected; exactly 115 passes.
                long diffYears = DisplayUtils.getDiffYears(dob,now);
                if(diffYears>115){
                    ((BaseActivity)getActivity()).displayUserMessage("Years can not be more than 115",true);
                    return false;
                }
            }
        }

        return true;
    }
    public String GetPatientDOB(){
        // Returns "" rather than an invalid string, so callers get either a padded valid date or
        // empty.
        return BasicUtils.isValidDate(GetDate(),"dd/MM/yyyy")?GetDate():"";
    }


}
