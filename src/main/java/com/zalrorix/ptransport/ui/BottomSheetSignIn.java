package com.zalrorix.ptransport.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zalrorix.ptransport.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet whose content is the layout resource passed to the constructor.
 */
public class BottomSheetSignIn extends BottomSheetDialogFragment {
    private int layoutStyle;
    public BottomSheetSignIn(int sub){
        layoutStyle = sub;
    }
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The style argument is ignored. BottomSheetDialogTheme is always used.
        super.setupDialog(dialog, R.style.BottomSheetDialogTheme);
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
