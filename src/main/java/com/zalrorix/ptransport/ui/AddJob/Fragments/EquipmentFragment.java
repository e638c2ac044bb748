/*
 * Lets the user pick an equipment item from a spinner and type other equipment in a free-text
 * field, as a step of job entry. onCreateView pre-fills the text from NewJob.param1 and takes an
 * equipment id string from NewJob.param2. It passes that id to loadSpinner, which builds the list
 * and preselects the matching row through setSpinnerValue. The host reads the results with
 * GetOtherEquipment and GetEquipmentId, where the placeholder row maps to null. Enter/Done in the
 * text field advances through the listener, so setOnFragmentActionListener must be called first.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.EquipmentEntity;
import com.zalrorix.ptransport.entityManagers.EquipmentManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class EquipmentFragment extends Fragment {
    private final String TAG = "ui.AddJob.Fragments.EquipmentFragment";
    OnFragmentInteractionListener callback;
    TextInputEditText fje_equipment_txt;
    Spinner fje_equipments_spinner;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener)
    {
        this.callback = listener;
    }

    public EquipmentFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_equipment, container, false);
        fje_equipment_txt = view.findViewById(R.id.fje_equipment_txt);
        fje_equipments_spinner = view.findViewById(R.id.fje_equipments_spinner);
        // Get the arguments
        String equipment = "";
        Bundle args = getArguments();
        if (args != null) {
            String param1 = args.getString("NewJob.param1");
            if (!BasicUtils.isNullOrEmpty(param1)) {
                fje_equipment_txt.setText(param1);
            }
            // May be null if the key is absent. loadSpinner parses it only when isNullOrEmpty
            // reports it as non-empty.
            equipment = args.getString("NewJob.param2");
        }


        fje_equipment_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // After advancing, false is returned so the text view can still run its default
                // action handling. For any other key, true consumes the event.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) { // Enter / Done pressed case
                    if (validateAndAlert()) {
                        callback.onFragmentInteractionNextClicked(0);
                        return false;
                    }
                }
                return true;
            }
        });
        loadSpinner(equipment);


        return view;
    }

    /**
     * Row 0 is always the placeholder with id -1, followed by every non-null entity from
     * EquipmentManager in the order returned. A non-empty equipmentId must be a decimal integer
     * string, or Integer.valueOf throws NumberFormatException. Example: "3" parses to 3, and if an
     * entity has id 3 that row is selected. For "99" with no matching entity, the code falls
     * through to setSpinnerValue(null), and the spinner stays on the placeholder.
     */
    private void loadSpinner(String equipmentId){
        EquipmentEntity pleaseSelectStatObj = new EquipmentEntity((short)-1,"","-- Select Equipment --", true);
        List<EquipmentEntity> equipmentList = new ArrayList<EquipmentEntity>();
        equipmentList.add(pleaseSelectStatObj);
        for (EquipmentEntity entity: EquipmentManager.getInstance().getAllEquipments(true)
        ) {
            if(entity != null){
                equipmentList.add(entity);
            }
        }
        // ArrayAdapter renders each entity with its toString(). It uses spinner_layout for the
        // closed spinner and the platform dropdown item for the open list.
        ArrayAdapter<EquipmentEntity> arrayAdapter = new ArrayAdapter<EquipmentEntity>(getContext(), R.layout.spinner_layout, equipmentList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_equipments_spinner.setAdapter(arrayAdapter);
        Integer equipmentIdToMatch;
        if(!BasicUtils.isNullOrEmpty(equipmentId)){
            equipmentIdToMatch = Integer.valueOf(equipmentId);
            // This loop only confirms that the id exists in the list; setSpinnerValue then finds
            // its adapter position. An id of -1 matches the placeholder at row 0.
            for (int i = 0; i < equipmentList.size(); i++){
                EquipmentEntity entity = equipmentList.get(i);
                if(entity != null){
                    if(entity.getId() == equipmentIdToMatch.intValue()){
                        setSpinnerValue(equipmentIdToMatch);
                        return;
                    }
                }
            }
        }
        // Passing null selects nothing, leaving the spinner on its first row, which is the
        // placeholder.
        setSpinnerValue(null);
    }




    /**
     * Scans the adapter items in order and selects the first whose id equals the target. A null
     * target or no match leaves the selection unchanged. Each adapter item must be an
     * EquipmentEntity, or the cast throws.
     */
    private void setSpinnerValue(Integer equipmentIdToMatch){
        if(equipmentIdToMatch != null){
            for (int i = 0; i < fje_equipments_spinner.getCount(); i++) {
                EquipmentEntity entity = (EquipmentEntity)fje_equipments_spinner.getItemAtPosition(i);
                if(entity.getId() == equipmentIdToMatch.intValue()){
                    fje_equipments_spinner.setSelection(i);
                    return;
                }
            }
        }
    }


    public String GetOtherEquipment(){
        return  this.fje_equipment_txt.getText().toString().trim();
    }

    /**
     * Returns null both when nothing is selected and when the placeholder (id -1) is selected, so
     * callers see null as no equipment chosen.
     */
    public Short GetEquipmentId(){
        EquipmentEntity selectedObj = (EquipmentEntity) fje_equipments_spinner.getSelectedItem();
        if(selectedObj == null || selectedObj.getId() == -1){
            return null;
        }
        return selectedObj.getId();
    }


    /**
     * Accepts any state, so Enter/Done in the text field always advances.
     */
    public boolean validateAndAlert() {
        return true;
    }
}
