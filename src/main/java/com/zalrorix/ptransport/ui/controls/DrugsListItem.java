/*
 * Shows one drug as a row with its name and stored quantity. When a listener is set, taps on the
 * menu icon call it after a 300 ms delay, passing this row so the caller can read its DrugEntity.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DrugEntity;

public class DrugsListItem extends LinearLayout {

    //region Private Fields
    private TextView dli_drug_name_txt;
    private ImageView dli_menu_option_img;
    private LinearLayout dli_main_lyt;
    private View.OnClickListener clickListener = null;
    //endregion

    //region Entities
    private DrugEntity DrugEntity;
    //endregion

    public DrugsListItem(Context context, DrugEntity drugEntity) {
        super(context);
        DrugEntity = drugEntity;

        // inflate the layout
        LayoutInflater.from(context).inflate(R.layout.drugs_list_item, this);

        // The quantity label is written only once here, so it is a local rather than a field; a
        // quantity of 5 is shown as "Qty: 5".
        TextView dli_drug_qty_txt = (TextView) findViewById(R.id.dli_drug_qty_txt);
        dli_drug_name_txt = (TextView) findViewById(R.id.dli_drug_name_txt);
        dli_menu_option_img = (ImageView) findViewById(R.id.dli_menu_option_img);
        dli_main_lyt = (LinearLayout)findViewById(R.id.dli_main_lyt);

        dli_drug_name_txt.setText(drugEntity.getDrugName());
        dli_drug_qty_txt.setText("Qty: " + DrugEntity.getQty());
    }


    public void setOnMenuOptionListener(View.OnClickListener clickListener)
    {
        // Row taps are turned off whenever the menu is in use, so the icon is the row's only
        // action.
        dli_main_lyt.setClickable(false);
        this.clickListener = clickListener;
        dli_menu_option_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon stays enabled during the delay, so two quick taps schedule two listener
                // calls. The listener is read from the field when the delay ends, so a later
                // setOnMenuOptionListener call changes the target of a pending call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DrugsListItem.this.clickListener != null)
                            DrugsListItem.this.clickListener.onClick(DrugsListItem.this);
                    }
                }, 300);

            }
        });
    }

    public DrugEntity GetDrugEntity() {
        return DrugEntity;
    }
}
