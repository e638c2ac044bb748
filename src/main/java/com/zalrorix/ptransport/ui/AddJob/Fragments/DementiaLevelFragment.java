/*
 * Shows dementia levels from a JSON array held by ConfigManager as a spinner of display names. A
 * name-to-id map lets ids turn into names and back. onCreateView parses the config, fills the
 * spinner, then selects the level whose id arrives in the "NewJob.param1" argument.
 * GetDementiaLevelId maps the selected name back to its id.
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
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DementiaLevelFragment extends Fragment {

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.DementiaLevelFragment";

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener frg) {
        callback = frg;
    }

    private Spinner fje_dem_spinner;

    /**
     * Keyed by display name. If two levels share a name, only the later id is kept, while
     * spinnerArray lists the name twice.
     */
    Map<String, Short> _dementiaLevelMap = new HashMap<>();
    /**
     * parseJsonDementiaLevel replaces this list with a new one, so the adapter must be built after
     * parsing, as onCreateView does.
     */
    List<String> spinnerArray =  new ArrayList<String>();


    public DementiaLevelFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override public void onAttach(Context context) {
        super.onAttach(context);
        BaseActivity activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view =  inflater.inflate(R.layout.fragment_job_entry_dementia, container, false);

        fje_dem_spinner = view.findViewById(R.id.fje_dem_spinner);
        // Fills spinnerArray and the map in a single pass over the config JSON.
        parseJsonDementiaLevel(ConfigManager.getInstance().getDementiaLevels());

        ArrayAdapter<String> salesArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_layout, spinnerArray);
        salesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_dem_spinner.setAdapter(salesArrayAdapter);

        String mParam1 = "";
        // Get value from the fragment arguments
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mParam1 = bundle.getString("NewJob.param1");
        }

        // Runs after setAdapter, so the search can see the spinner's items.
        setSpinnerValue(mParam1);

        return  view;
    }

    private void setSpinnerValue(String demId){
        Short _demId = null;

        // A null or empty id leaves the selection alone, and a non-numeric id makes Short.valueOf
        // throw NumberFormatException.
        if(!BasicUtils.isNullOrEmpty(demId)){
            _demId = Short.valueOf(demId);
        }

        if(_demId!=null) {

            String spinnerVal = "";
            // This is a reverse lookup. For id "2" with the map {"Mild"→2}, spinnerVal becomes
            // "Mild", and the next loop finds "Mild" in the spinner and selects it. If no key
            // matches, spinnerVal stays empty and no selection is made.
            for (String key : _dementiaLevelMap.keySet()) {

                Short value = _dementiaLevelMap.get(key);
                if (_demId == value) {
                    spinnerVal = key;
                    break;
                }
            }

            if(!BasicUtils.isNullOrEmpty(spinnerVal)) {

                for (int i = 0; i < fje_dem_spinner.getCount(); i++) {

                    if (fje_dem_spinner.getItemAtPosition(i).equals(spinnerVal)) {
                        fje_dem_spinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    private void parseJsonDementiaLevel(String json){

        // Each entry holds a value "v" and a display name "n"

        spinnerArray =  new ArrayList<String>();

        JSONArray jobj = null;
        try {
            // Example: the config [{"v":"2","n":"Mild"}] adds "Mild" to spinnerArray and maps
            // "Mild" to 2.
            jobj = new JSONArray(json);
            for(int i=0; i< jobj.length(); i++){

                JSONObject data = jobj.getJSONObject(i);
                String optionValue = data.getString("v");
                String optionName = data.getString("n");

                spinnerArray.add(optionName);

                _dementiaLevelMap.put(optionName, Short.valueOf(optionValue));
            }

        } catch (JSONException e) {
            // A malformed array, or an entry missing "v" or "n", stops parsing at that point.
            // Entries already read stay in the list and the map, and the error is only printed.
            e.printStackTrace();
        }
    }

    public Short GetDementiaLevelId(){

        String selectedDem = fje_dem_spinner.getSelectedItem().toString();

        // Null if the selected name is not a key in the map.
        Short dementiaId = _dementiaLevelMap.get(selectedDem);

        return dementiaId;
    }

    public boolean validate() {

        // Always true; this step adds no check of its own.
        return true;
    }
}
