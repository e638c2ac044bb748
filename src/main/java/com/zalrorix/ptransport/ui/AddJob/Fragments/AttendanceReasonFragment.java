/*
 * Collects a free-text attendance reason for a job, prefilled from the "NewJob.param1" argument.
 * When the user presses Enter or Done with non-blank text, it asks the host listener to advance.
 * validateAndAlert and GetAttendanceReason read the field found in onCreateView, so the view must
 * exist before they are called.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

public class AttendanceReasonFragment extends Fragment {

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.BookingRefFragment";

    /**
     * Set by the host through setOnFragmentActionListener. It must be set before the user presses
     * Enter or Done, because the editor action calls it directly.
     */
    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener frg) {
        callback = frg;
    }

    TextInputEditText fje_attendance_reason_txt;

    public AttendanceReasonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_job_entry_attendance_reason, container, false);

        fje_attendance_reason_txt = view.findViewById(R.id.fje_attendance_reason_txt);

        // If an attendance reason was passed through, display it in the field.
        Bundle bundle = this.getArguments();
        String mParam1 = null;
        if (bundle != null) {
            mParam1 = bundle.getString("NewJob.param1");

            // Only a non-empty argument is written, so a null or empty one leaves the field as
            // inflated.
            if(!BasicUtils.isNullOrEmpty(mParam1)){

                fje_attendance_reason_txt.setText(mParam1);
            }
        }

        ((BaseActivity)getActivity()).showSoftKeyboard(fje_attendance_reason_txt);

        fje_attendance_reason_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter arrives as a key event, while Done arrives as an actionId whose event may
                // be null. Either one triggers validation.
                if ( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {

                    if(validateAndAlert()){
                        callback.onFragmentInteractionNextClicked(0);
                    }

                }
                // Return true if you have consumed the action, else false.
                return true;
            }
        });

        return  view;
    }

    public boolean validateAndAlert() {

        boolean bValid = true;

        // Trimming means a reason made only of spaces counts as empty and fails.
        String attendanceReason = fje_attendance_reason_txt.getText().toString().trim();

        if(BasicUtils.isNullOrEmpty(attendanceReason)){
            // Shows a message to the user and returns false, so the editor action does not ask the
            // listener to advance.
            bValid = false;
            ((BaseActivity)getActivity()).displayUserMessage("Please enter attendance reason", true);
        }

        return bValid;
    }

    public String GetAttendanceReason(){

        // Returns the trimmed text, which can be empty if validateAndAlert was not checked first.
        return fje_attendance_reason_txt.getText().toString().trim();
    }

}
