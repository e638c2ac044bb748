/*
 * Collects the drop-off address and postcode for one step of job entry. onCreateView inflates the
 * layout, prefills the address from the "NewJob.param1" argument, raises the soft keyboard on the
 * address field through the host BaseActivity, and wires the current-location and search buttons
 * to the listener given to setOnFragmentActionListener. The host then reads the trimmed fields
 * through the getters and validateAndAlert, and can write lookup results back through the setters.
 * All of these use views bound in onCreateView, so they must not run before it.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

public class DropOffAddressFragment extends Fragment {

    private final String TAG = "ui.AddJob.Fragments.DropOffAddressFragment";


    /**
     * Bound in onCreateView; calling the getters, setters or validateAndAlert before then
     * dereferences null.
     */
    TextInputEditText fje_dropoff_add_txt;
    TextInputEditText fje_dropoff_postcode_txt;

    /**
     * May stay null; both click handlers check it, so the buttons do nothing until a listener is
     * set.
     */
    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        callback = listener;
    }

    public DropOffAddressFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_dropoff_address, container, false);

        fje_dropoff_add_txt = view.findViewById(R.id.fje_dropoff_add_txt);
        ImageView currentLocationBtn = view.findViewById(R.id.fje_current_location_img_btn);
        ImageView searchAddressBtn = view.findViewById(R.id.fje_search_address_img_btn);
        fje_dropoff_postcode_txt = view.findViewById(R.id.fje_dropoff_postcode_txt);

        Bundle args = getArguments();
        if (args!=null){
            // Only a non-empty value replaces the field's text, so a missing key or an empty
            // string leaves the layout's default.
            String dropOffAddress = args.getString("NewJob.param1");
            if(!BasicUtils.isNullOrEmpty(dropOffAddress)){
                fje_dropoff_add_txt.setText(dropOffAddress);
            }
        }

        ((BaseActivity)getActivity()).showSoftKeyboard(fje_dropoff_add_txt);

        currentLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    callback.onFragmentInteractionCurrentLocationClicked(0);
                }
            }
        });

        searchAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    // The postcode is trimmed before the empty test, so whitespace alone shows
                    // frg_enter_postcode and the listener is not called. With no listener set, no
                    // message appears either, because this check sits inside the null test.
                    if(BasicUtils.isNullOrEmpty(fje_dropoff_postcode_txt.getText().toString().trim())){
                        ((BaseActivity)getActivity()).displayUserMessage(R.string.frg_enter_postcode,true);
                        return;
                    }

                    callback.onFragmentInteractionSearchAddressClicked(fje_dropoff_postcode_txt.getText().toString().trim());
                }
            }
        });

        return view;
    }
    /**
     * Only the trimmed address is required; an empty postcode still passes.
     */
    public boolean validateAndAlert(){
        if(BasicUtils.isNullOrEmpty(fje_dropoff_add_txt.getText().toString().trim())){
            ((BaseActivity)getActivity()).displayUserMessage(R.string.frg_enter_address,true);
            return false;
        }
        return true;
    }

    public String GetDropoffAddress(){
        return  fje_dropoff_add_txt.getText().toString().trim();
    }
    public String GetDropoffAddressPostcode(){
        return  fje_dropoff_postcode_txt.getText().toString().trim();
    }

    /**
     * The setters store text as given; only the getters trim when reading.
     */
    public void SetDropoffAddress(String address){
        fje_dropoff_add_txt.setText(address);
    }
    public void SetPostCode(String postcode){
        fje_dropoff_postcode_txt.setText(postcode);
    }
}
