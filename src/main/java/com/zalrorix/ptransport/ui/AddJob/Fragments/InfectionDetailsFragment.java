/*
 * Lets the user choose an infection from a spinner and enter other infection details as free text,
 * as a step of job entry. onCreateView pre-fills the text from NewJob.param1 and reads an
 * infection id string from NewJob.param2. It hands that id to loadSpinner, which fills the spinner
 * and, when the id is present, selects it through setSpinnerValue. The host collects
 * GetInfectionId, which yields null for the placeholder, and GetOtherInfection. Enter/Done in the
 * text field calls the registered listener, so setOnFragmentActionListener must run before the
 * user submits.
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
import com.zalrorix.ptransport.dbentities.InfectionEntity;
import com.zalrorix.ptransport.entityManagers.InfectionManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class InfectionDetailsFragment extends Fragment {
    private final String TAG = "ui.AddJob.Fragments.InfectionDetailsFragment";
    OnFragmentInteractionListener callback;
    TextInputEditText fje_infection_txt;
    Spinner fje_infection_spinner;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener)
    {
        this.callback = listener;
    }

    public InfectionDetailsFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_infection_details, container, false);
        fje_infection_txt = view.findViewById(R.id.fje_infection_txt);
        fje_infection_spinner = view.findViewById(R.id.fje_infection_spinner);
        // Get the arguments
        String infectionId = "";
        Bundle args = getArguments();
        if (args != null) {
            String param1 = args.getString("NewJob.param1");
            if (!BasicUtils.isNullOrEmpty(param1)) {
                fje_infection_txt.setText(param1);
            }
            // Can be null when the key is missing. loadSpinner only parses it when isNullOrEmpty
            // reports a value.
            infectionId =  args.getString("NewJob.param2");
        }


        fje_infection_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On a successful advance this returns false, so default action handling may still
                // run. In every other case it returns true and consumes the event.
                if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||  (actionId == EditorInfo.IME_ACTION_DONE)) { // Enter / Done pressed case
                    if (validateAndAlert()) {
                        callback.onFragmentInteractionNextClicked(0);
                        return false;
                    }
                }
                return true;
            }
        });


        loadSpinner(infectionId);
        return view;
    }


    /**
     * The list always starts with a placeholder of id -1, then every non-null entity that
     * InfectionManager returns, in that order. A non-empty infectionId must parse as a decimal
     * integer, or Integer.valueOf throws NumberFormatException. Example: "5" with an entity of id
     * 5 selects that row. "42" with no such entity reaches setSpinnerValue(null), so the
     * placeholder stays selected.
     */
    private void loadSpinner(String infectionId){
        InfectionEntity pleaseSelectInfectionObj = new InfectionEntity((short)-1, "","- Select Infection - -", true);
        List<InfectionEntity> infectionList = new ArrayList<InfectionEntity>();
        infectionList.add(pleaseSelectInfectionObj);
        for (InfectionEntity entity: InfectionManager.getInstance().getAllInfections(true)
        ) {
            if(entity != null){
                infectionList.add(entity);
            }
        }
        // ArrayAdapter shows each entity's toString(), with spinner_layout for the closed view and
        // the platform dropdown item for the open list.
        ArrayAdapter<InfectionEntity> arrayAdapter = new ArrayAdapter<InfectionEntity>(getContext(), R.layout.spinner_layout, infectionList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_infection_spinner.setAdapter(arrayAdapter);
        Integer infectionIdToMatch;
        if(!BasicUtils.isNullOrEmpty(infectionId)){
            infectionIdToMatch = Integer.valueOf(infectionId);
            // This loop only checks that the id is present; setSpinnerValue locates its position
            // in the adapter. The string "-1" would match the placeholder.
            for (int i = 0; i < infectionList.size(); i++){
                InfectionEntity entity = infectionList.get(i);
                if(entity != null){
                    if(entity.getId() == infectionIdToMatch.intValue()){
                        setSpinnerValue(infectionIdToMatch);
                        return;
                    }
                }
            }
        }
        // A null id selects nothing, so the spinner stays on its first row, the placeholder.
        setSpinnerValue(null);
    }


    /**
     * Walks the adapter from position 0 and selects the first item whose id equals the target. A
     * null target or no match leaves the current selection unchanged. Each item is cast to
     * InfectionEntity, so the adapter must hold only that type.
     */
    private void setSpinnerValue(Integer infectionIdToMatch){
        if(infectionIdToMatch != null){
            for (int i = 0; i < fje_infection_spinner.getCount(); i++) {
                InfectionEntity entity = (InfectionEntity)fje_infection_spinner.getItemAtPosition(i);
                if(entity.getId() == infectionIdToMatch.intValue()){
                    fje_infection_spinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns null for no selection and for the placeholder (id -1); otherwise it returns the
     * chosen entity's id.
     */
    public Short GetInfectionId(){
        InfectionEntity selectedObj = (InfectionEntity) fje_infection_spinner.getSelectedItem();
        if(selectedObj == null || selectedObj.getId() == -1){
            return null;
        }
        return selectedObj.getId();
    }


    /**
     * Trimmed, so input made only of whitespace returns an empty string.
     */
    public String GetOtherInfection(){
        return  fje_infection_txt.getText().toString().trim();
    }

    /**
     * Always true, so Enter/Done in the text field advances regardless of content.
     */
    public boolean validateAndAlert() {
        return true;
    }
}
