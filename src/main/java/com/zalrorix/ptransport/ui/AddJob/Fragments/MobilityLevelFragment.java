/*
 * Shows a spinner of MobilityLevelEntity objects from MobilityLevelManager, preselects the one
 * whose id matches the "NewJob.param1" argument, and returns the selected entity's id. The
 * ArrayAdapter labels each row with the entity's toString, while preselection and lookup work on
 * ids. validate always returns true.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.MobilityLevelEntity;
import com.zalrorix.ptransport.entityManagers.MobilityLevelManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.util.List;

public class MobilityLevelFragment extends Fragment {
    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.MobilityLevelFragment";

    // Spinner
    private Spinner fje_mob_spinner;

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        callback = listener;
    }

    public MobilityLevelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is a BaseActivity.
        BaseActivity baseActivity = (BaseActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_entry_mobility, container, false);

        fje_mob_spinner = (Spinner) view.findViewById(R.id.fje_mob_spinner);

        // Spinner Drop down elements
        List spinnerArray =  MobilityLevelManager.getInstance().getAllMobilityLevels();

        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_layout, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
        fje_mob_spinner.setAdapter(spinnerArrayAdapter);

        Bundle args = getArguments();
        // Stays empty without arguments, and getString returns null for a missing key;
        // setSpinnerValue skips preselection in both cases.
        String value = "";
        if (args!=null){
            value = args.getString("NewJob.param1");
        }

        setSpinnerValue(value);
        return view;

    }

    private void setSpinnerValue(String value){
        if(BasicUtils.isNullOrEmpty(value))return;

        Short _value = Short.valueOf(value);

        if(_value!=null){
            for(int i=0;i<fje_mob_spinner.getCount();i++){
                MobilityLevelEntity m = (MobilityLevelEntity) fje_mob_spinner.getItemAtPosition(i);
                // Compares ids numerically. For example, argument "3" selects the first entity
                // with id 3, and no match leaves the first item selected.
                if(m.getId() == _value.shortValue()){
                    fje_mob_spinner.setSelection(i);
                    break;
                }
            }

        }
    }

    /**
     * Returns null when the spinner has no items and so no selection.
     */
    public Integer GetMobilityLevelId(){

        MobilityLevelEntity mobilityLevel = (MobilityLevelEntity) fje_mob_spinner.getSelectedItem();
        if(mobilityLevel!=null){
            return mobilityLevel.getId();
        }
        return null;
    }

    public boolean validate(){
       return true;
    }


}
