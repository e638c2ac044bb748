/*
 * Fills a spinner with mental-health options read from a JSON string supplied by ConfigManager,
 * and maps the chosen label back to its numeric Short code. parseJsonMsg builds both the display
 * list spinnerArray and the label-to-code map _mentalHealthMap. onCreateView then binds the list
 * to the spinner and preselects the option whose code equals the "NewJob.param1" argument.
 * GetMentalHealthId reverses the lookup from the selected label, so labels serve as keys.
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

public class MHealthLevelFragment extends Fragment {
    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.MHealthLevelFragment";


    private Spinner fje_m_health_spinner;

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        callback = listener;
    }

    public MHealthLevelFragment() {
        // Required empty public constructor
    }

    /**
     * Keyed by display name, so a name repeated in the JSON keeps only its last code here while
     * spinnerArray shows it twice. The map is never cleared, so entries from an earlier parse
     * remain.
     */
    Map<String,Short> _mentalHealthMap = new HashMap<>();

    List<String> spinnerArray =  new ArrayList<>();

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
        View view = inflater.inflate(R.layout.fragment_job_entry_m_health, container, false);

        fje_m_health_spinner = (Spinner) view.findViewById(R.id.fje_m_health_spinner);

        // Must run before the adapter is built, because parseJsonMsg replaces spinnerArray with a
        // new list and an adapter made earlier would keep the old one.
        parseJsonMsg(ConfigManager.getInstance().getMentalHealth());

        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_layout, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
        fje_m_health_spinner.setAdapter(spinnerArrayAdapter);

        Bundle args = getArguments();
        String value = "";
        if (args!=null){
            value = args.getString("NewJob.param1");
        }

        setSpinnerValue(value);


        return view;

    }

    private void setSpinnerValue(String value){
        // Null or empty leaves the spinner on its first item; any other value must parse as a
        // short.
        if(BasicUtils.isNullOrEmpty(value))return;

        Short _value = Short.valueOf(value);

        String key = "";
        // Searches the map for the label whose code matches. HashMap order is unspecified, so if
        // two labels share a code either may be chosen.
        for(String k : _mentalHealthMap.keySet()){
            if(_value == _mentalHealthMap.get(k)){
                key = k;
                break;
            }
        }

        if(!BasicUtils.isNullOrEmpty(key)){
            // Locates the label by its text. For example, JSON [{"v":"2","n":"Low"}] with argument
            // "2" gives key "Low" and selects position 0. When no key matches, the current
            // selection stays.
            for(int i=0;i<fje_m_health_spinner.getCount();i++){
                String m = (String) fje_m_health_spinner.getItemAtPosition(i);
               if(m.equals(key)){
                   fje_m_health_spinner.setSelection(i);
                   break;
               }
            }

        }

    }

    /**
     * Each element needs "n" and "v". A missing key or malformed JSON raises JSONException, which
     * ends the loop and keeps only the entries added before it.
     */
    private void parseJsonMsg(String jsonMsg){
        spinnerArray = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonMsg);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String value = jsonObject.getString("v");
                String name = jsonObject.getString("n");
                spinnerArray.add(name);
                _mentalHealthMap.put(name,Short.valueOf(value));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the selected label and returns its code. The spinner must hold at least one item,
     * since the selection is dereferenced directly.
     */
    public Short GetMentalHealthId(){
        String key = fje_m_health_spinner.getSelectedItem().toString();
        return _mentalHealthMap.get(key);
    }

    public boolean validate(){
        return true;
    }


}
