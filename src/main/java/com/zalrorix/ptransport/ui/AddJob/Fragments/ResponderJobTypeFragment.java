/*
 * Lets the user pick a responder job type from a spinner filled with every type returned by
 * ResponderJobTypeManager. The "NewJob.param1" argument can carry a preselected type id, and
 * "NewJob.param2" a sales account id. When that account's default type resolves, its description
 * is shown beneath the spinner. That default is also selected when no explicit type id was given.
 * GetId reads the spinner's current item, so it is meaningful only after onCreateView has run.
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
import com.zalrorix.ptransport.dbentities.ResponderJobTypeEntity;
import com.zalrorix.ptransport.entityManagers.ResponderJobTypeManager;
import com.zalrorix.ptransport.entityManagers.SalesAccountManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.util.List;

/**
 * Fragment with dropdown list for selecting value of responder job type
 */
public class ResponderJobTypeFragment extends Fragment {

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.ResponderJobTypeFragment";

    OnFragmentInteractionListener callback;

    public ResponderJobTypeFragment() {
        // Required empty public constructor
    }

    /** Sets the fragment action listener*/
    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        this.callback = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other Context makes this cast throw a
        // ClassCastException.
        BaseActivity activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private Spinner fje_spinner;
    TextView fje_acc_default_info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both ids arrive as strings; a missing key yields null, which setSpinnerValue treats like
        // an empty string.
        String jobTypeId = "";
        String accAddressId = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            jobTypeId = arguments.getString("NewJob.param1");
            accAddressId = arguments.getString("NewJob.param2");
        }

        View view = inflater.inflate(R.layout.fragment_job_entry_job_type, container, false);
        fje_spinner = view.findViewById(R.id.fje_spinner);
        fje_acc_default_info = view.findViewById(R.id.fje_acc_default_info);

        List<ResponderJobTypeEntity> dataList = ResponderJobTypeManager.getInstance().getAllTypes();
        ArrayAdapter<ResponderJobTypeEntity> adapter = new ArrayAdapter<>(this.getContext(), R.layout.spinner_layout, dataList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_spinner.setAdapter(adapter);
        // Runs after setAdapter so the spinner already holds the items it searches.
        setSpinnerValue(jobTypeId, accAddressId);
        return view;
    }

    private void setSpinnerValue(String jobTypeId, String accAddressId) {
        Short typeId = null;
        if (!BasicUtils.isNullOrEmpty(jobTypeId)) {
            // Short.valueOf throws NumberFormatException for non-numeric text or values outside
            // the short range, e.g. "40000".
            typeId = Short.valueOf(jobTypeId);
        }

        if (!BasicUtils.isNullOrEmpty(accAddressId)) {
            short accId = Short.valueOf(accAddressId);
            // accId must name an existing sales account, because the looked-up account is
            // dereferenced without a null check.
            Short accResJobTypeId = SalesAccountManager.getInstance().getSalesAccountById(accId).getAccResJobTypeId();
            ResponderJobTypeEntity defaultResJobType = ResponderJobTypeManager.getInstance().getResponderJobTypeById(accResJobTypeId);
            if (defaultResJobType != null) {
                fje_acc_default_info.setVisibility(View.VISIBLE);
                fje_acc_default_info.setText("*Account default job type: " + defaultResJobType.getTypeDesc());
                // An explicit id wins; the account default only fills in. With param1 "3" and an
                // account default of 5, type 3 is selected while the info line still describes
                // type 5.
                if (typeId == null) {
                    typeId = defaultResJobType.getId();
                }
            }
        }
        if (typeId != null) {
            // A linear scan that compares ids as primitive shorts; if nothing matches, the spinner
            // keeps its current selection.
            for (int i = 0; i < fje_spinner.getCount(); i++) {
                if (((ResponderJobTypeEntity) fje_spinner.getItemAtPosition(i)).getId() == typeId.shortValue()) {
                    fje_spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /** Returns the responder job type */
    public Short GetId() {
        // Null when the spinner has no selected item, for example when the type list is empty.
        ResponderJobTypeEntity selectedItem = (ResponderJobTypeEntity) fje_spinner.getSelectedItem();
        if (selectedItem != null) {
            return selectedItem.getId();
        }
        return null;
    }

    /** Validates the field of this responder type fragment*/
    public boolean validate() {
        return true;
    }
}
