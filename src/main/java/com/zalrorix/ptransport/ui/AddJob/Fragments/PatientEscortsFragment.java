/*
 * Edits an escort count held as text, starting from the byte argument "NewJob.param1". The plus
 * and minus buttons call changeEscortNumber, which never raises the value past 5 or lowers it
 * below 0. validateAndAlert rejects text that does not parse as a byte or exceeds 5, and
 * GetEscorts parses the text as a byte. Enter or Done in the field advances through the listener
 * only after validation passes.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

public class PatientEscortsFragment extends Fragment {
    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.PatientGenderFragment";


    private ImageView fje_escorts_plus_btn;
    private ImageView fje_escorts_minus_btn;

    private TextInputEditText fje_escorts_txt;

    OnFragmentInteractionListener callback;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener) {
        callback = listener;
    }

    public PatientEscortsFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_patient_escorts, container, false);
        fje_escorts_plus_btn = (ImageView) view.findViewById(R.id.fje_escorts_plus_btn);
        fje_escorts_minus_btn = (ImageView) view.findViewById(R.id.fje_escorts_minus_btn);
        fje_escorts_txt = (TextInputEditText) view.findViewById(R.id.fje_escorts_txt);

        Bundle args = getArguments();
        String value = "0";
        if (args!=null) {
            // Bundle.getByte returns 0 for a missing key, so the field shows "0" both without
            // arguments and without the key.
            value = String.valueOf(args.getByte("NewJob.param1"));
        }

        fje_escorts_txt.setText(value);


        fje_escorts_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEscortNumber(true);
            }
        });

        fje_escorts_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEscortNumber(false);
            }
        });

        fje_escorts_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // Fires on an Enter key event or the Done action. The listener is called only
                // after validateAndAlert passes, and it is called without a null check. Every
                // action is consumed.
                if (event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER||actionId == EditorInfo.IME_ACTION_DONE) {
                    if(validateAndAlert()) {
                        callback.onFragmentInteractionNextClicked(0);
                    }
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Empty text, or a number too large for a byte, is reset to "0" without stepping. Plus stops
     * at 5 and minus at 0, so pressing plus at 5 leaves 5.
     */
    private void changeEscortNumber(boolean isPlus){
        if(BasicUtils.isNullOrEmpty(fje_escorts_txt.getText().toString())) {
            fje_escorts_txt.setText("0");
            return;
        }

        byte value;
        try {
            value = Byte.valueOf(fje_escorts_txt.getText().toString());
        } catch (NumberFormatException e) {
            fje_escorts_txt.setText("0");
            return;
        }

        if(isPlus){
            if(value<5) {
                // The compound assignment narrows the result back to byte; for example, text "3"
                // becomes "4". Typed text above 5, such as "7", is not raised by plus, but minus
                // steps it down to "6".
                value += Byte.valueOf("1");
                fje_escorts_txt.setText(String.valueOf(value));
            }
        }
        else{
            if(value>0) {
                value -= Byte.valueOf("1");
                fje_escorts_txt.setText(String.valueOf(value));
            }
        }


    }

    public boolean validateAndAlert(){
        if(BasicUtils.isNullOrEmpty(fje_escorts_txt.getText().toString()))
        {
            // Empty text is normalized to "0" and accepted, so GetEscorts parses "0" after this
            // call.
            fje_escorts_txt.setText("0");
            return true;
        }

        try {
            // Rejects text that is not a byte or is above 5, such as "6" or "abc", with
            // frg_escort_validation_msg.
            if(Byte.valueOf(fje_escorts_txt.getText().toString()) >5){
                ((BaseActivity)getActivity()).displayUserMessage(getString(R.string.frg_escort_validation_msg),true);
                return false;
            }
        } catch (NumberFormatException e) {
            ((BaseActivity)getActivity()).displayUserMessage(getString(R.string.frg_escort_validation_msg),true);
            return false;
        }
        return true;
    }

    public byte GetEscorts(){
        // Throws NumberFormatException for empty or non-byte text. Running validateAndAlert first
        // normalizes empty text to "0" and rejects other unparsable text.
        return Byte.valueOf(fje_escorts_txt.getText().toString());
    }


}
