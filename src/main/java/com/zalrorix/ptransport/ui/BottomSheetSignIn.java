package com.zalrorix.ptransport.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zalrorix.ptransport.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet whose content is the layout resource passed to the constructor. The layout is kept
 * in the arguments, so a sheet the system re-creates through the no-argument constructor has it.
 */
public class BottomSheetSignIn extends BottomSheetDialogFragment {
    private static final String ARG_LAYOUT_STYLE = "layoutStyle";
    private int layoutStyle;
    public BottomSheetSignIn(){
    }
    public BottomSheetSignIn(int sub){
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_LAYOUT_STYLE, sub);
        setArguments(arguments);
    }
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The style argument is ignored. BottomSheetDialogTheme is always used.
        super.setupDialog(dialog, R.style.BottomSheetDialogTheme);
        layoutStyle = requireArguments().getInt(ARG_LAYOUT_STYLE);
        dialog.setContentView(View.inflate(getContext(), layoutStyle, null));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.BottomSheetAnimation;
        // A transparent window means only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
