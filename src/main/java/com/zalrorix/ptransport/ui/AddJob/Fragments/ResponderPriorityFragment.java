/*
 * Presents every responder job priority from ResponderJobPriorityManager in a spinner and selects
 * one from the fragment arguments. "NewJob.param1" holds an explicit priority id, and
 * "NewJob.param2" an account id. When the account has a default priority that resolves, its
 * description is shown in fje_acc_default_info. That default is used only if no explicit id was
 * passed. GetId returns the id of whatever item the spinner then holds, which requires
 * onCreateView to have run first.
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
import com.zalrorix.ptransport.dbentities.ResponderJobPriorityEntity;
import com.zalrorix.ptransport.entityManagers.ResponderJobPriorityManager;
import com.zalrorix.ptransport.entityManagers.SalesAccountManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.util.List;

/**
 * Fragment with dropdown list for selecting value of responder priority
 */
public class ResponderPriorityFragment extends Fragment {

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.ResponderPriorityFragment";

    OnFragmentInteractionListener callback;

    public ResponderPriorityFragment() {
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
        // Casting here makes a host that is not a BaseActivity fail with ClassCastException as
        // soon as the fragment attaches.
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
        // Missing argument keys leave these null; BasicUtils.isNullOrEmpty in setSpinnerValue
        // handles null and "" alike.
        String priorityId = "";
        String accAddressId = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            priorityId = arguments.getString("NewJob.param1");
            accAddressId = arguments.getString("NewJob.param2");
        }

        View view = inflater.inflate(R.layout.fragment_job_entry_priority, container, false);
        fje_spinner = view.findViewById(R.id.fje_spinner);
        fje_acc_default_info = view.findViewById(R.id.fje_acc_default_info);

        List<ResponderJobPriorityEntity> dataList = ResponderJobPriorityManager.getInstance().getAllPriority();
        ArrayAdapter<ResponderJobPriorityEntity> adapter = new ArrayAdapter<>(this.getContext(), R.layout.spinner_layout, dataList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_spinner.setAdapter(adapter);
        // Selection must follow setAdapter, since the search walks the adapter's items through the
        // spinner.
        setSpinnerValue(priorityId, accAddressId);
        return view;
    }

    private void setSpinnerValue(String priorityId, String accAddressId) {
        Short responderPriorityId = null;
        if (!BasicUtils.isNullOrEmpty(priorityId)) {
            // Non-numeric input or a value beyond the short range makes Short.valueOf throw
            // NumberFormatException.
            responderPriorityId = Short.valueOf(priorityId);
        }
        if (!BasicUtils.isNullOrEmpty(accAddressId)) {
            short accId = Short.valueOf(accAddressId);
            // The account for accId is dereferenced directly, so the id must match an existing
            // sales account.
            Short accResJobPriorityId = SalesAccountManager.getInstance().getSalesAccountById(accId).getAccResJobPriorityId();
            ResponderJobPriorityEntity defaultResJobPriority = ResponderJobPriorityManager.getInstance().getResponderJobPriorityById(accResJobPriorityId);
            if (defaultResJobPriority != null) {
                fje_acc_default_info.setVisibility(View.VISIBLE);
                fje_acc_default_info.setText("*Account default job priority: " + defaultResJobPriority.getPriorityDesc());
                // The account default is applied only when no explicit priority was given, but its
                // description is shown either way.
                if (responderPriorityId == null) {
                    responderPriorityId = defaultResJobPriority.getId();
                }
            }
        }
        if (responderPriorityId != null) {
            // Matches by primitive short id. When no item matches, setSelection is never called
            // and the spinner's existing selection stays.
            for (int i = 0; i < fje_spinner.getCount(); i++) {
                if (((ResponderJobPriorityEntity) fje_spinner.getItemAtPosition(i)).getId() == responderPriorityId.shortValue()) {
                    fje_spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Validates the field of this responder priority fragment
     */
    public boolean validate() {
        // Returns true unconditionally; no check is made on the selected priority.
        return true;
    }

    /**
     * Returns the selected priority's id, or null when the spinner has no selection, e.g. an empty
     * priority list.
     */
    public Short GetId() {
        ResponderJobPriorityEntity selectedItem = (ResponderJobPriorityEntity) fje_spinner.getSelectedItem();
        if (selectedItem != null) {
            return selectedItem.getId();
        }
        return null;
    }
}
