/*
 * Collects a pickup address and a postcode in two text boxes. onCreateView binds the views,
 * prefills the address from "NewJob.param1" and picks the header title from the "NewJob.param2"
 * flag. It also wires two buttons that hand off to the host listener: one asks for the current
 * location, and the other passes the trimmed postcode for an address search. The host feeds
 * results back through SetPostCode and SetPickupAddress and can move focus with
 * requestFocusOnAddressBox. It reads the final values through the two getters once
 * validateAndAlert accepts a non-empty address.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

public class PickupAddressFragment extends Fragment {

    OnFragmentInteractionListener callback;

    private final String TAG = "ui.AddJob.Fragments.PickupAddressFragment";
    TextInputEditText fje_pickup_add_txt;
    ImageView fje_current_location_img_btn;
    ImageView fje_search_address_img_btn;
    TextInputEditText fje_pickup_postcode_txt;
    TextView fje_header_title;

    public void setOnFragmentActionListener(OnFragmentInteractionListener actionCloseListener) {
        callback = actionCloseListener;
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
        final View frgView = inflater.inflate(R.layout.fragment_job_entry_pickup_address, container, false);
        fje_pickup_add_txt = frgView.findViewById(R.id.fje_pickup_add_txt);
        fje_current_location_img_btn = frgView.findViewById(R.id.fje_current_location_img_btn);
        fje_search_address_img_btn = frgView.findViewById(R.id.fje_search_address_img_btn);
        fje_pickup_postcode_txt = frgView.findViewById(R.id.fje_pickup_postcode_txt);

        // check if there is a prefilled address passed
        boolean pickupLocationSetup = false;

        Bundle extra = getArguments();
        if(extra != null)
        {
            String pickupAdd = extra.getString("NewJob.param1");
            if(!BasicUtils.isNullOrEmpty(pickupAdd)) {
                fje_pickup_add_txt.setText(pickupAdd);
            }

            // The flag defaults to false, so a missing key or no arguments at all gives the
            // pickup-address title.
            pickupLocationSetup = extra.getBoolean("NewJob.param2", false);
        }
        if (pickupLocationSetup) {
            fje_header_title = frgView.findViewById(R.id.fje_header_title);
            fje_header_title.setText(R.string.frg_patient_location_add_title);
        } else {
            fje_header_title = frgView.findViewById(R.id.fje_header_title);
            fje_header_title.setText(R.string.frg_patient_p_add_title);
        }

        ((BaseActivity) getActivity()).showSoftKeyboard( fje_pickup_add_txt );

        fje_current_location_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check means a tap before the host installs a listener does nothing; the
                // argument passed is 0.
                if (callback != null )
                    callback.onFragmentInteractionCurrentLocationClicked(0);
            }
        });

        fje_search_address_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null)
                {
                    // A blank or whitespace-only postcode shows a prompt instead of calling the
                    // host; otherwise the trimmed postcode is passed on.
                    if(BasicUtils.isNullOrEmpty(fje_pickup_postcode_txt.getText().toString().trim()))
                    {
                        ((BaseActivity)getActivity()).displayUserMessage(R.string.frg_enter_postcode,true);
                    }
                    else
                    {
                        callback.onFragmentInteractionSearchAddressClicked(fje_pickup_postcode_txt.getText().toString().trim());
                    }
                }
            }
        });

        return frgView;
    }

    /**
     * Checks only the address box; the postcode may be empty.
     */
    public boolean validateAndAlert() {
        String pickupAddress = fje_pickup_add_txt.getText().toString().trim();

        if (BasicUtils.isNullOrEmpty(pickupAddress)) {
            ((BaseActivity) getActivity()).displayUserMessage( R.string.frg_enter_address, true);
            return false;
        }

        return true;
    }

    public String GetPickupAddress(){
        return fje_pickup_add_txt.getText().toString().trim();
    }

    public String GetPickupAddressPostcode(){
        return fje_pickup_postcode_txt.getText().toString().trim();
    }

    /**
     * Null or empty input leaves the current address untouched.
     */
    public void SetPickupAddress(String address){
        if (TextUtils.isEmpty(address)){
            return;
        }

        // removes postcode text from address
        String postcodeText = fje_pickup_postcode_txt.getText().toString();
        // Every occurrence of the postcode box's untrimmed text is removed. For example, "10 Main
        // Road AB1 2CD" with postcode "AB1 2CD" becomes "10 Main Road " with its trailing space
        // kept. With an empty postcode box the address is written unchanged, so the postcode must
        // be set before the address for it to be stripped.
        String addressText = address.replace(postcodeText, "");
        fje_pickup_add_txt.setText(addressText);
    }

    public void SetPostCode(String postcode){
        fje_pickup_postcode_txt.setText(postcode);
    }

    /**
     * Clearing the postcode box's focus first lets the address box take it.
     */
    public void requestFocusOnAddressBox(){
        fje_pickup_postcode_txt.clearFocus();
        fje_pickup_add_txt.requestFocus();
    }
}
