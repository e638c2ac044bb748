/*
 * Shows a dropdown of every sales account held by SalesAccountManager and preselects the account
 * whose id arrives as a string in the "NewJob.param1" argument. The host reads the chosen account
 * back through GetAccId. onCreateView must have run before setSpinnerValue or GetAccId is used,
 * since both work on the spinner it looks up.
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
import com.zalrorix.ptransport.dbentities.SalesAccountEntity;
import com.zalrorix.ptransport.entityManagers.SalesAccountManager;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.util.List;

public class AccountFragment extends Fragment {

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.AccountFragment";

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener frg) {
        callback = frg;
    }

    private Spinner fje_acc_spinner;



    public AccountFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a BaseActivity, so this
        // fragment can only be attached to one.
        BaseActivity activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Starts empty, so with no arguments setSpinnerValue changes nothing and the spinner stays
        // on its first item.
        String mParam1 = "";
        // Get value from the fragment arguments
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mParam1 = bundle.getString("NewJob.param1");
        }

        View view =  inflater.inflate(R.layout.fragment_job_entry_account, container, false);

        fje_acc_spinner = view.findViewById(R.id.fje_acc_spinner);

        // The adapter holds the entity objects themselves. Each row's text therefore comes from
        // SalesAccountEntity.toString, and getItemAtPosition returns the entity.
        List<SalesAccountEntity> salesEntities = SalesAccountManager.getInstance().getAllSalesAccounts();
        ArrayAdapter<SalesAccountEntity> salesArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_layout, salesEntities);
        salesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fje_acc_spinner.setAdapter(salesArrayAdapter);

        // Must follow setAdapter, because the search walks the adapter's items.
        setSpinnerValue(mParam1);

        return  view;
    }

    private void setSpinnerValue(String accId){
        Short _accId = null;

        // A null or empty id skips the search, and a non-numeric id makes Short.valueOf throw
        // NumberFormatException. For "12", the loop stops at the first account whose id is 12 and
        // selects that position.
        if(!BasicUtils.isNullOrEmpty(accId)){
            _accId = Short.valueOf(accId);
        }

        if(_accId!=null) {

            for (int i = 0; i < fje_acc_spinner.getCount(); i++) {

                SalesAccountEntity salesEntity = (SalesAccountEntity) fje_acc_spinner.getItemAtPosition(i);
                if (salesEntity.getAccId() == _accId) {
                    fje_acc_spinner.setSelection(i);
                    break;
                }
            }
        }
    }
    public Short GetAccId(){

        SalesAccountEntity salesEntity = (SalesAccountEntity) fje_acc_spinner.getSelectedItem();

        // Null when the spinner has no selection, for example when the account list is empty.
        return salesEntity!=null ? salesEntity.getAccId() : null;
    }


    public boolean validate() {

        // Always true; this step adds no check of its own.
        return true;
    }
}
