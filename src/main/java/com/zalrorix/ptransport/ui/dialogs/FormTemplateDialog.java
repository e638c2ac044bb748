/*
 * Lets the user pick a form template from a spinner while the view that opened the dialog is made
 * unclickable. This stops that view from opening a second copy. OK and Cancel both wait the
 * configured delay and make the view clickable again before dismissing. OK calls the listener
 * first, and the listener reads the choice through getSelectedTemplate. The dialog cannot be
 * closed by back press or outside touch.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;

import java.util.List;

public class FormTemplateDialog extends Dialog{

    private View.OnClickListener onYesClickListener = null;
    private final Spinner templateSpinner;

    public FormTemplateDialog(Activity activity, List<FormTemplateEntity> templateEntityList, View view){
        super(activity);

        int delay = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);

        // Only the OK and Cancel runnables make this view clickable again. Closing through
        // dismissDialog leaves it unclickable.
        view.setClickable(false);

        RelativeLayout selectFormTemplatePrompt = (RelativeLayout) getLayoutInflater().inflate(R.layout.select_form_template_dialog, null);

        templateSpinner = selectFormTemplatePrompt.findViewById(R.id.ftd_spinner);


        ArrayAdapter<FormTemplateEntity> inspectionTemplateAdapter = new ArrayAdapter<>(activity, R.layout.spinner_layout, templateEntityList);
        // Specify the layout to use when the list of choices appears
        inspectionTemplateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        templateSpinner.setAdapter(inspectionTemplateAdapter);

        Button okBtn = selectFormTemplatePrompt.findViewById(R.id.ftd_ok_btn);
        // The lambda parameter has a different name because view is already taken by the captured
        // trigger view that is re-enabled below.
        okBtn.setOnClickListener(view1 -> {
            selectFormTemplatePrompt.postDelayed(() -> {
                if(onYesClickListener!=null)
                {
                    // The listener gets null rather than a view, so it should read the choice with
                    // getSelectedTemplate. This happens before dismiss(), while the spinner still
                    // holds the selection.
                    onYesClickListener.onClick(null);
                }

                view.setClickable(true);

                dismiss();

            }, delay);

        });

        Button cancelBtn = selectFormTemplatePrompt.findViewById(R.id.ftd_close_btn);
        cancelBtn.setOnClickListener(view2 -> {
            selectFormTemplatePrompt.postDelayed(() -> {
                view.setClickable(true);

                dismiss();
            }, delay);
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(selectFormTemplatePrompt);
        setCancelable(false);

        View dView = getWindow().getDecorView();
        dView.setBackgroundResource(android.R.color.transparent);
        dView.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void setOnYesClickListener(View.OnClickListener onYesClickListener)
    {
        this.onYesClickListener = onYesClickListener;
    }

    public void dismissDialog(){
        dismiss();
    }

    /**
     * Returns a FormTemplateEntity typed as Object, or null when the template list was empty.
     */
    public Object getSelectedTemplate(){
        return templateSpinner.getSelectedItem();
    }

}
