/*
 * Collects the patient's forename as a required step of job entry. onCreateView pre-fills the
 * field from NewJob.param1 and asks the host BaseActivity to show the soft keyboard. On Enter/Done
 * it calls validateAndAlert and advances through the registered listener only when the trimmed
 * text is non-empty. When the text is empty, validateAndAlert has the host display a message and
 * the step does not advance. The host reads the value through GetPatientFName.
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

public class PatientFNameFragment extends Fragment {
    private final String TAG = "ui.AddJob.Fragments.PatientFNameFragment";

    TextInputEditText fje_patient_f_name_txt;
    /**
     * Assigned by setOnFragmentActionListener and called without a null check once validation
     * passes, so it must be set before the user submits.
     */
    OnFragmentInteractionListener callback;
    public void setOnFragmentActionListener(OnFragmentInteractionListener listener)
    {
        this.callback = listener;
    }

    public PatientFNameFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_job_entry_patient_fname, container, false);
        fje_patient_f_name_txt = view.findViewById(R.id.fje_patient_f_name_txt);
        // Get the arguments
        Bundle args = getArguments();
        // A missing bundle, or a null or empty param1, leaves the field empty, and the user must
        // then type a name to pass validation.
        if (args != null) {
            String param1 = args.getString("NewJob.param1");
            if (!BasicUtils.isNullOrEmpty(param1)) {
                fje_patient_f_name_txt.setText(param1);
            }
        }

        ((BaseActivity)getActivity()).showSoftKeyboard(fje_patient_f_name_txt);
        fje_patient_f_name_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a hardware Enter event or the IME Done action. The handler returns true
                // in every case, marking the action consumed whether validation passed or not.
                if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||  (actionId == EditorInfo.IME_ACTION_DONE)) { // Enter / Done pressed case
                    if (validateAndAlert()) {
                        callback.onFragmentInteractionNextClicked(0);
                    }
                }
                return true;
            }
        });


        return view;
    }

    /**
     * Trims before checking, so a name of only spaces fails, for example "   " becomes "" and the
     * user is shown the message. The host activity must be a BaseActivity for the message call to
     * work.
     */
    public boolean validateAndAlert(){
        if(BasicUtils.isNullOrEmpty(fje_patient_f_name_txt.getText().toString().trim())) {
            ((BaseActivity)getActivity()).displayUserMessage("Please enter patient forename", true);
            return false;
        }
        return true;
    }

    /**
     * Returns the raw text without trimming, so any leading or trailing spaces the user typed are
     * kept.
     */
    public String GetPatientFName(){
        return fje_patient_f_name_txt.getText().toString();
    }
}
