/*
 * Collects a patient reference in a single text box, optionally prefilled from the "NewJob.param1"
 * argument. Pressing Enter or the keyboard's Done action runs validateAndAlert, and the host
 * listener is told to move on only if the trimmed text is non-empty. The host can also call
 * validateAndAlert and GetPatientRef directly.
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

public class PatientRefFragment extends Fragment {

    /**
     * The editor handler calls this without a null check, so the host must set it through
     * setOnFragmentActionListener before the user can press Done.
     */
    OnFragmentInteractionListener callback;

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.PatientRefFragment";

    public void setOnFragmentActionListener(OnFragmentInteractionListener actionCloseListener) {
        callback = actionCloseListener;
    }

    TextInputEditText frg_pr_txt;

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
        final View frgView = inflater.inflate(R.layout.fragment_job_entry_patient_ref, container, false);

        frg_pr_txt = frgView.findViewById(R.id.frg_pr_txt);

        // check if there is a prefilled reference passed
        Bundle extra = getArguments();
        if(extra != null)
        {
            String patientRf = extra.getString("NewJob.param1");

            // An empty or missing reference is not written, leaving the box as inflated.
            if(!BasicUtils.isNullOrEmpty(patientRf)) {
                frg_pr_txt.setText(patientRf);
            }
        }

        ((BaseActivity) getActivity()).showSoftKeyboard(frg_pr_txt);

        frg_pr_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A hardware Enter arrives with a KeyEvent, while the soft keyboard's Done button
                // arrives as IME_ACTION_DONE with a possibly null event; the null check keeps the
                // second case from failing.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE))
                {

                    if(validateAndAlert())
                    {
                        callback.onFragmentInteractionNextClicked(0);
                    }
                }
                // Returning true consumes every editor action, including ones that did not trigger
                // navigation.
                return true;
            }
        });

        return frgView;
    }

    /**
     * Whitespace-only input counts as empty: "   " trims to "" and shows a message. The cast
     * requires the host activity to be a BaseActivity.
     */
    public boolean validateAndAlert() {
        String patientRefNumber = frg_pr_txt.getText().toString().trim();

        if (BasicUtils.isNullOrEmpty(patientRefNumber)) {
            ((BaseActivity) getActivity()).displayUserMessage("Please enter patient reference", true);
            return false;
        }

        return true;
    }

    /**
     * Returns the same trimmed text that validateAndAlert checks.
     */
    public String GetPatientRef(){
        return frg_pr_txt.getText().toString().trim();
    }

}
