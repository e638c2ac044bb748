/*
 * Offers every transport type from TransportTypeManager in a spinner and chooses the initial
 * selection in loadView. "NewJob.param1" carries a transport type id, and "NewJob.param2" an
 * account id whose default transport type is described under the spinner when it resolves. Unlike
 * the job type and priority pickers, an explicit id is first checked against the loaded list. If
 * it is absent there, the account default takes over. GetTransportTypeId reads the spinner's
 * current item once the view exists.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.TransportTypesEntity;
import com.zalrorix.ptransport.entityManagers.SalesAccountManager;
import com.zalrorix.ptransport.entityManagers.TransportTypeManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.util.List;

/**
 * Fragment with dropdown list for selecting value of transport type
 */
public class TransportTypeFragment extends Fragment {

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.TransportTypeFragment";

    OnFragmentInteractionListener callback;
    Spinner fje_t_type_spinner;
    TextView fje_t_type_default_type_info;

    public TransportTypeFragment() {
        // Required empty public constructor
    }

    /** Sets the fragment action listener*/
    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        callback = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host Context that is not a BaseActivity makes this cast throw ClassCastException on
        // attach.
        BaseActivity activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String transportTypeID = "";
        String accAddressCode = "";

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys give null; both strings are checked with isNullOrEmpty before parsing.
            transportTypeID = arguments.getString("NewJob.param1");
            accAddressCode = arguments.getString("NewJob.param2");
        }

        View view = inflater.inflate(R.layout.fragment_job_entry_transport_type, container, false);

        fje_t_type_spinner = view.findViewById(R.id.fje_t_type_spinner);
        fje_t_type_default_type_info = view.findViewById(R.id.fje_t_type_default_type_info);
        // INVISIBLE hides the info line while keeping its layout space; loadView makes it visible
        // only when an account default resolves.
        fje_t_type_default_type_info.setVisibility(View.INVISIBLE);
        loadView(transportTypeID, accAddressCode);
        return view;
    }

    /** Loads the transport type to this fragment view*/
    private void loadView(String transportTypeID, String accAddressCode) {
        List<TransportTypesEntity> dataList = TransportTypeManager.getInstance().getAllTransportTypes();
        ArrayAdapter<TransportTypesEntity> adapter = new ArrayAdapter<>(this.getContext(), R.layout.spinner_layout, dataList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_t_type_spinner.setAdapter(adapter);

        Integer id = null;
        TransportTypesEntity defaultTransportType = null;

        if (!BasicUtils.isNullOrEmpty(accAddressCode)) {
            // The account id is parsed as a short, and the transport type id further down as an
            // Integer; non-numeric text in either throws NumberFormatException.
            short accId = Short.valueOf(accAddressCode);
            // The account looked up for accId is dereferenced directly, so it must exist.
            Integer defaultTransportTypeId =  SalesAccountManager.getInstance().getSalesAccountById(accId).getAccTransportTypeId();
            defaultTransportType = TransportTypeManager.getInstance().getTransportTypeById(defaultTransportTypeId);
            if (defaultTransportType != null) {
                fje_t_type_default_type_info.setVisibility(View.VISIBLE);
                fje_t_type_default_type_info.setText("*Account default transport type: " + defaultTransportType.getTypeDesc());
            }
        }

        // The explicit id is kept only if the loaded list contains it. With param1 "7" and no type
        // 7 loaded, id becomes null and the account default below is used instead.
        if (!BasicUtils.isNullOrEmpty(transportTypeID)) {
            id = Integer.valueOf(transportTypeID);

            boolean isFound = false;
            for (int i = 0; i < dataList.size(); i++) {
                // intValue() makes this a numeric comparison of ids rather than of boxed objects.
                if (dataList.get(i).getId() == id.intValue()) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                id = null;
            }
        }

        // Falls back to the account default only when there is no usable explicit id; if both are
        // missing, id stays null and no selection is made.
        if (id == null && defaultTransportType != null) {
            id = defaultTransportType.getId();
        }

        setSpinnerValue(id);
    }

    //************************ Private Methods *************************

    /** Sets the value of field transport type by spinner*/
    private void setSpinnerValue(Integer transportTypeID)
    {
        // A null id means no preference, leaving the spinner on its current selection.
        if ( transportTypeID != null) {
            for (int i = 0; i < fje_t_type_spinner.getCount(); i++) {
                if (((TransportTypesEntity) fje_t_type_spinner.getItemAtPosition(i)).getId() == transportTypeID.intValue()) {
                    fje_t_type_spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /** Returns transport type id*/
    public Integer GetTransportTypeId()
    {
        // Returns null when the spinner has no selected item, for example when no transport types
        // are loaded.
        TransportTypesEntity selectedItem = (TransportTypesEntity) fje_t_type_spinner.getSelectedItem();
        if (selectedItem != null) {
            return selectedItem.getId();
        }
        return null;
    }

    /** Validates the field of this transport type fragment*/
    public boolean validate() {
        // Always reports valid; the selection is not inspected.
        return true;
    }
}
