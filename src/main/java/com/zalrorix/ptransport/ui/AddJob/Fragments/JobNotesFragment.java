/*
 * Holds a free-text notes field as a step of job entry. onCreateView inflates the layout,
 * pre-fills the field from the NewJob.param1 argument when it is non-empty, and asks the host
 * activity to show the soft keyboard for the field. The host activity must be a BaseActivity. No
 * editor-action listener is attached, so Enter never calls the listener. The host reads the
 * trimmed text through GetNotes.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

public class JobNotesFragment extends Fragment {
    private final String TAG = "ui.AddJob.Fragments.JobNotesFragment";
    OnFragmentInteractionListener callback;
    TextInputEditText fje_notes_txt;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener)
    {
        this.callback = listener;
    }

    public JobNotesFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_job_notes, container, false);
        fje_notes_txt = view.findViewById(R.id.fje_notes_txt);
        // Get the arguments
        Bundle args = getArguments();
        // With no arguments, or with a null or empty param1, the field starts blank.
        if (args != null) {
            String param1 = args.getString("NewJob.param1");
            if (!BasicUtils.isNullOrEmpty(param1)) {
                fje_notes_txt.setText(param1);
            }
        }
        (( BaseActivity)getActivity()).showSoftKeyboard(fje_notes_txt);

        return view;
    }


    /**
     * Leading and trailing whitespace is removed. This works only after onCreateView has assigned
     * fje_notes_txt.
     */
    public String GetNotes(){
        return  this.fje_notes_txt.getText().toString().trim();
    }


    /**
     * Always returns true, so any text passes, including an empty one.
     */
    public boolean validateAndAlert() {

        return true;
    }
}
