/*
 * Shows three tappable gender icons with captions and tracks which one, if any, is selected as a
 * short code: 0, 1, 2, or -1 for none. onCreateView binds the views, seeds the selection from the
 * "NewJob.param1" argument and paints it through setGender. After that, each icon's click handler
 * either clears the selection or switches to its own option. The four painting methods share one
 * pattern: each repaints all three icons and captions and then stores the new code, so the stored
 * code and the highlighted icon match after every call. The host reads the result through
 * GetGenderId.
 */
package com.zalrorix.ptransport.ui.AddJob.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.AddJob.OnFragmentInteractionListener;
import com.zalrorix.ptransport.utils.BasicUtils;

public class PatientGenderFragment extends Fragment {

    OnFragmentInteractionListener callback;

    private final String TAG = "com.zalrorix.ptransport.ui.AddJob.Fragments.PatientGenderFragment";

    public void setOnFragmentActionListener(OnFragmentInteractionListener actionCloseListener) {
        callback = actionCloseListener;
    }

    private ImageView fje_p_gender_male_btn;
    private ImageView fje_p_gender_female_btn;
    private ImageView fje_p_gender_other_btn;

    private TextView fje_p_gender_male_txt;
    private TextView fje_p_gender_female_txt;
    private TextView fje_p_gender_other_txt;

    /**
     * Selection codes held in currentSelectedGender and returned by GetGenderId; NONE (-1) means
     * no option is highlighted.
     */
    private final short MALE = 0;
    private final short FEMALE = 1;
    private final short OTHER = 2;

    private final short NONE = -1;
    private short currentSelectedGender = NONE;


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
        final View frgView = inflater.inflate(R.layout.fragment_job_entry_patient_gender, container, false);

        fje_p_gender_male_btn = frgView.findViewById(R.id.fje_p_gender_male_btn);
        fje_p_gender_female_btn = frgView.findViewById(R.id.fje_p_gender_female_btn);
        fje_p_gender_other_btn = frgView.findViewById(R.id.fje_p_gender_other_btn);

        fje_p_gender_male_txt = frgView.findViewById(R.id.fje_p_gender_male_txt);
        fje_p_gender_female_txt = frgView.findViewById(R.id.fje_p_gender_female_txt);
        fje_p_gender_other_txt = frgView.findViewById(R.id.fje_p_gender_other_txt);

        Bundle extra = getArguments();
        // The default is the text "-1", so with no arguments the parse below yields NONE and
        // setGender greys everything.
        String genderId = String.valueOf(NONE);

        if (extra != null) {
            genderId = extra.getString("NewJob.param1");
        }

        // A missing key gives null here. Any other value must be a decimal short such as "1"
        // (female), since Short.valueOf throws NumberFormatException on anything else. A number
        // outside 0..2 is stored as it is, but setGender then falls through to unSetGender, which
        // resets it to NONE.
        if (!BasicUtils.isNullOrEmpty(genderId)) {
            currentSelectedGender = Short.valueOf(genderId);
        }


        // Must run after the views are bound above, because every painting method writes to all
        // six views.
        setGender();

        // Tapping the option that is already selected clears it back to NONE, while tapping any
        // other option selects that one instead; the female and other handlers below follow the
        // same rule.
        fje_p_gender_male_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSelectedGender == MALE) {
                    unSetGender();
                } else {
                    setMale();
                }
            }
        });

        fje_p_gender_female_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSelectedGender == FEMALE) {
                    unSetGender();
                } else {
                    setFemale();
                }
            }
        });

        fje_p_gender_other_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSelectedGender == OTHER) {
                    unSetGender();
                } else {
                    setOther();
                }
            }
        });

        return frgView;
    }


    /**
     * Repaints the views to match currentSelectedGender. Any code other than 0, 1 or 2 is treated
     * as no selection and normalised to NONE.
     */
    private void setGender() {
        if (currentSelectedGender == MALE) {
            setMale();
        } else if (currentSelectedGender == FEMALE) {
            setFemale();
        } else if (currentSelectedGender == OTHER) {
            setOther();
        } else {
            unSetGender();
        }
    }

    private void unSetGender() {
        // Icons are loaded through getActivity(), so these painting methods need the fragment to
        // be attached; caption colours come from the app-wide PdaApp.context instead.
        fje_p_gender_male_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_m_gray_36));
        fje_p_gender_female_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_f_gray_36));
        fje_p_gender_other_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_other_gray_36));

        fje_p_gender_male_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));
        fje_p_gender_female_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));
        fje_p_gender_other_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));

        currentSelectedGender = NONE;
    }

    /**
     * Highlights the male icon with a theme-blue caption and greys the other two. setFemale and
     * setOther do the same for their own option, with pink and black captions.
     */
    private void setMale() {
        fje_p_gender_male_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_m_36));
        fje_p_gender_female_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_f_gray_36));
        fje_p_gender_other_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_other_gray_36));

        fje_p_gender_male_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.theme_blue));
        fje_p_gender_female_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));
        fje_p_gender_other_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));

        currentSelectedGender = MALE;
    }

    private void setFemale() {
        fje_p_gender_male_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_m_gray_36));
        fje_p_gender_female_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_f_36));
        fje_p_gender_other_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_other_gray_36));

        fje_p_gender_male_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));
        fje_p_gender_female_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.pink));
        fje_p_gender_other_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));

        currentSelectedGender = FEMALE;
    }

    private void setOther() {
        fje_p_gender_male_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_m_gray_36));
        fje_p_gender_female_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_f_gray_36));
        fje_p_gender_other_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sex_other_36));

        fje_p_gender_male_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));
        fje_p_gender_female_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.gray_v4));
        fje_p_gender_other_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.black));

        currentSelectedGender = OTHER;
    }


    /**
     * Returns -1 (NONE) when nothing is selected; the short code is boxed into a Short.
     */
    public Short GetGenderId() {
        return currentSelectedGender;
    }


    /**
     * Accepts every state, including when no gender has been chosen.
     */
    public boolean validateAndAlert() {
        return true;
    }
}
