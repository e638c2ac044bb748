/*
 * Shows one used drug as a row with its name, quantity and a delete icon, and forwards delete taps
 * to a listener given at construction, passing this row so the caller knows which entry to remove.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;

public class DrugUsedItem extends LinearLayout {

    //region Private Fields
    private TextView dui_drug_name_txt, dui_qty_txt;
    private long drugId;
    private ImageView dui_delete_img;
    private View.OnClickListener onDeleteClickListener = null;
    //endregion

    public DrugUsedItem(Context context, long drugId, String drugUsedName, int qty, View.OnClickListener onDeleteClickListener) {
        super(context);

        this.drugId = drugId;

        // inflate the layout
        LayoutInflater.from(context).inflate(R.layout.drug_used_item, this);

        dui_drug_name_txt = (TextView) findViewById(R.id.dui_drug_name_txt);
        dui_qty_txt = (TextView) findViewById(R.id.dui_qty_txt);

        dui_drug_name_txt.setText(drugUsedName);
        // String.valueOf is needed because TextView.setText(int) would treat the number as a
        // string resource id; a qty of 3 is shown as the text "3".
        dui_qty_txt.setText(String.valueOf(qty));

        dui_delete_img = (ImageView) findViewById(R.id.dui_delete_img);
        dui_delete_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClick(v);
            }
        });

        // set event handlers
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * The listener receives this row, not the tapped icon; with a null listener the tap does
     * nothing.
     */
    protected void deleteClick(View v) {
        // just fire the event handler...
        if (onDeleteClickListener != null)
            onDeleteClickListener.onClick(DrugUsedItem.this);
    }

    private long getDrugId() {
        return drugId;
    }
}
