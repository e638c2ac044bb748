/*
 * Shows one text field for a booking reference as a step of job entry. onCreateView inflates the
 * layout, pre-fills the field from the NewJob.param1 argument, asks the host BaseActivity to show
 * the soft keyboard for it, and routes Enter/Done to the listener's next-step call. The host must
 * register that listener through setOnFragmentActionListener before the user submits, and later
 * reads the value with GetBookingRef. validateAndAlert accepts any input, so Enter/Done always
 * advances.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.textfield.TextInputEditText;

public class BookingRefFragment extends Fragment {
    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.BookingRefFragment";
    /**
     * Set only through setOnFragmentActionListener, and the editor handler calls it without a null
     * check, so it must be set before the user presses Enter or Done.
     */
    OnFragmentInteractionListener callback;
    TextInputEditText frg_br_txt;

    public void setOnFragmentActionListener(OnFragmentInteractionListener listener)
    {
        this.callback = listener;
    }

    public BookingRefFragment() {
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
        View view = inflater.inflate(R.layout.fragment_job_entry_booking_ref, container, false);
        frg_br_txt = view.findViewById(R.id.frg_br_txt);
        // Get the arguments
        Bundle args = getArguments();
        // getArguments is null when the fragment was created without a bundle; in that case, or
        // when param1 is null or empty, the field starts blank.
        if (args != null) {
            String param1 = args.getString("NewJob.param1");
            if (!BasicUtils.isNullOrEmpty(param1)) {
                frg_br_txt.setText(param1);
            }
        }
        ((BaseActivity)getActivity()).showSoftKeyboard(frg_br_txt);

        frg_br_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Matches either a hardware Enter key event or the IME Done action. Returning true
                // below marks the action consumed whether or not the step advanced.
                if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||  (actionId == EditorInfo.IME_ACTION_DONE)) { // Enter / Done pressed case
                    if (validateAndAlert()) {
                        callback.onFragmentInteractionNextClicked(0);
                    }
                }
                return true;
            }
        });


        return view;
    }

    public String GetBookingRef(){

        // The text is trimmed, so a reference of only spaces comes back as an empty string.
        // frg_br_txt is assigned in onCreateView, so this needs the view to exist.
        return this.frg_br_txt.getText().toString().trim();
    }


    public boolean validateAndAlert() {

        return true;
    }

}
