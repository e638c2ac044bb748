/*
 * Lets the user type who booked the job, or fill in that name by picking from a spinner of the
 * current crew. The crew comes from BaseActivity.CrewMemberIds and follows a placeholder row.
 * onCreateView schedules three Handler tasks: at 10 ms the spinner resets to the placeholder, at
 * 50 ms the keyboard is shown if the field has text and hidden otherwise, and at 100 ms any
 * "NewJob.param1" argument is written into the field. Picking a real crew member overwrites the
 * text field with that driver's name, and GetBookingBy reads the field back.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Allow user to enter booked by name
 */
public class BookedByFragment extends Fragment {

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.BookedByFragment";

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener frg) {
        callback = frg;
    }

    TextInputEditText frg_booking_by_txt;
    private Spinner fje_booked_by_crew_spinner;

    public BookedByFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a BaseActivity.
        BaseActivity activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_job_entry_booked_by, container, false);

        fje_booked_by_crew_spinner = view.findViewById(R.id.fje_booked_by_crew_spinner);
        frg_booking_by_txt = view.findViewById(R.id.frg_booking_by_txt);

        loadSpinner();

        // The Handler posts to the looper of the thread running onCreateView. This task runs about
        // 100 ms later, after the 10 ms and 50 ms tasks scheduled below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // If a booked by name was passed through, display it in the field.
                Bundle bundle = BookedByFragment.this.getArguments();
                String mParam1 = null;
                if (bundle != null) {
                    mParam1 = bundle.getString("NewJob.param1");
                    // A null or empty argument leaves the field unchanged.
                    if (!BasicUtils.isNullOrEmpty(mParam1)) {

                        frg_booking_by_txt.setText(mParam1);
                    }
                }
            }
        }, 100);

        frg_booking_by_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter or Done both count as submit. Because validate always returns true, every
                // such action asks the listener to move on.
                if ( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {

                    if(validate()){
                        callback.onFragmentInteractionNextClicked(0);
                    }

                }
                // Return true if you have consumed the action, else false.
                return true;
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String bookingByCheck = frg_booking_by_txt.getText().toString().trim();


                // Checks the field as it stands at 50 ms, which is before the 100 ms task that
                // copies in the argument text.
                if(!BasicUtils.isNullOrEmpty(bookingByCheck)) {

                    ((BaseActivity) getActivity()).showSoftKeyboard(frg_booking_by_txt);

                }else{

                    ((BaseActivity) getActivity()).hideSoftKeyboard(frg_booking_by_txt);

                    // Drops focus from the field as well as hiding the keyboard when the field is
                    // blank.
                    frg_booking_by_txt.clearFocus();
                }
            }
        }, 50);

        return  view;
    }

    private void loadSpinner(){

        // Populate dropdown from db
        List<DriverEntity> driversList = new ArrayList<>();

        // The placeholder, with id -1, sits at position 0. The selection listener ignores it, so
        // choosing it never changes any typed text.
        DriverEntity driverEntity0 = new DriverEntity(-1, "-- Select From Crew --", "");
        driversList.add(driverEntity0);

        // Adds one row per crew id, in the order of CrewMemberIds. With no crew, the spinner holds
        // only the placeholder.
        for(int driverId: BaseActivity.CrewMemberIds) {

            DriverEntity driverEntity = DriverManager.getInstance().getDriverById(driverId);
            driversList.add(driverEntity);
        }

        // Uses the application context from PdaApp to inflate the rows, not the fragment's
        // context.
        ArrayAdapter<DriverEntity> driverArrayAdapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout, driversList);
        driverArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_booked_by_crew_spinner.setAdapter(driverArrayAdapter);


        fje_booked_by_crew_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                DriverEntity driver = (DriverEntity) fje_booked_by_crew_spinner.getItemAtPosition(position);

                // Example: picking the crew row at position 2 writes that driver's getName into
                // the field, replacing whatever was typed.
                if(driver!=null && driver.getId() != -1){

                    String driverFriendlyName = driver.getName();
                    frg_booking_by_txt.setText(driverFriendlyName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Resets the spinner to the placeholder row 10 ms after setup. The listener's call
                // for position 0 then leaves the field untouched.
                fje_booked_by_crew_spinner.setSelection(0);
            }
        }, 10);

    }

    public String GetBookingBy(){

        // Returns the trimmed text, or null when the field is blank or holds only spaces.
        if(!BasicUtils.isNullOrEmpty(frg_booking_by_txt.getText().toString().trim())){

            return frg_booking_by_txt.getText().toString().trim();

        }else{

            return null;
        }
    }

    public boolean validate(){

        // Always true, so submitting never blocks on this step.
        return true;
    }
}
