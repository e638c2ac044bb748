/*
 * Collects the patient's surname as a required step of job entry. onCreateView fills the field
 * from NewJob.param1 when present, asks the host BaseActivity to show the soft keyboard, and
 * listens for Enter/Done. On Enter/Done it runs validateAndAlert and moves on through the
 * registered listener only for non-blank input. Blank input makes the host display a message and
 * keeps the step open. The host reads the trimmed surname with GetPatientSName.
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

public class PatientSNameFragment extends Fragment {
    private final String TAG = "ui.AddJob.Fragments.PatientSNameFragment";
    /**
     * Set through setOnFragmentActionListener and used without a null check when validation
     * passes, so it must be registered before the user presses Enter or Done.
     */
    OnFragmentInteractionListener callback;
    TextInputEditText fje_patient_s_name_txt;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener)
    {
        this.callback = listener;
    }

    public PatientSNameFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_patient_sname, container, false);
        fje_patient_s_name_txt = view.findViewById(R.id.fje_patient_s_name_txt);
        // Get the arguments
        Bundle args = getArguments();
        // If there is no bundle, or param1 is null or empty, the field starts blank, and
        // validation fails until the user types a surname.
        if (args != null) {
            String param1 = args.getString("NewJob.param1");
            if (!BasicUtils.isNullOrEmpty(param1)) {
                fje_patient_s_name_txt.setText(param1);
            }
        }
        (( BaseActivity)getActivity()).showSoftKeyboard(fje_patient_s_name_txt);

        fje_patient_s_name_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When validation passes and the step advances, false is returned, so default
                // action handling may still follow. A failed validation or any other key returns
                // true and consumes the event.
                if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||  (actionId == EditorInfo.IME_ACTION_DONE)) { // Enter / Done pressed case
                    if (validateAndAlert()) {
                        callback.onFragmentInteractionNextClicked(0);
                        return false;
                    }
                }
                return true;
            }
        });


        return view;
    }
    /**
     * Checks the trimmed text, so whitespace-only input such as "  " counts as empty and triggers
     * the message. The host activity must be a BaseActivity for displayUserMessage to be reached.
     */
    public boolean validateAndAlert(){
        if(BasicUtils.isNullOrEmpty(fje_patient_s_name_txt.getText().toString().trim())) {
            ((BaseActivity)getActivity()).displayUserMessage("Please enter patient surname", true);

            return false;
        }
        return true;
    }

    /**
     * Trims the result, so "  Smith " yields "Smith", matching the form that validateAndAlert
     * checked.
     */
    public String GetPatientSName(){
        return  fje_patient_s_name_txt.getText().toString().trim();
    }
}
