/*
 * Shows two TickCrossCheckBox widgets, DNR and End of Life, created in code and added to a
 * LinearLayout from the layout. Their starting states come from the boolean arguments
 * "NewJob.param1" and "NewJob.param2": true shows TICKED and false shows CROSSED. GetDNR and
 * GetEOL read hasItemTicked from those widgets, so they need onCreateView to have run.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;

public class PatientDNRAndEOLFragment extends Fragment {

    private final String TAG = "ui.AddJob.Fragments.PatientDNRAndEOFFragment";

    LinearLayout fje_patient_drn_lyt;
    TickCrossCheckBox tickCrossDNR;
    TickCrossCheckBox tickCrossEOL;

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        callback = listener;
    }

    public PatientDNRAndEOLFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_patient_dnr_eof, container, false);


        fje_patient_drn_lyt = view.findViewById(R.id.fje_patient_drn_lyt);


        // Bundle.getBoolean returns false for a missing key, so with no arguments, or no key, both
        // boxes start CROSSED.
        Boolean drnValue = false;
        Boolean eolValue = false;

        Bundle args = getArguments();

        if (args!=null){
            drnValue = args.getBoolean("NewJob.param1");
            eolValue = args.getBoolean("NewJob.param2");
        }

        // New widgets are built on every onCreateView, so a recreated view shows the argument
        // values rather than earlier taps.
        tickCrossDNR = new TickCrossCheckBox(getContext(),0,"DNR",false,null);
        tickCrossDNR.setCheckStatus(drnValue?TickCrossCheckBox.TickCrossCheckBoxState.TICKED: TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);
        fje_patient_drn_lyt.addView(tickCrossDNR);


        tickCrossEOL = new TickCrossCheckBox(getContext(),0,"End of Life",false,null);
        tickCrossEOL.setCheckStatus(eolValue?TickCrossCheckBox.TickCrossCheckBoxState.TICKED: TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);
        fje_patient_drn_lyt.addView(tickCrossEOL);


        return view;
    }


    /**
     * True only when the DNR widget reports a tick.
     */
    public boolean GetDNR(){
        return tickCrossDNR.hasItemTicked();
    }

    public boolean GetEOL(){
        return tickCrossEOL.hasItemTicked();
    }

    /**
     * Always true; neither box is required.
     */
    public boolean validateAndAlert(){
        return true;
    }


}
