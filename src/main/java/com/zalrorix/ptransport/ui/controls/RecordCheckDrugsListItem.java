/*
 * Shows one drug in a stock check, comparing its stored quantity with a counted one. The edit icon
 * opens a number picker seeded with the last count or the stored quantity. Saving a different
 * number records it as the actual quantity and turns the row red; saving the same number, or
 * tapping the tick, clears it and turns the row green. updateQuantity is the single place that
 * sets actualQty, the tick state and the animated background. getRecordCheckDetail packages the
 * result for the caller.
 */
package com.zalrorix.ptransport.ui.controls;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.dialogs.NumberPickerDialog;
import com.zalrorix.ptransport.ui.helperClasses.DrugRecordCheckDetail;

public class RecordCheckDrugsListItem extends LinearLayout {

    //region Private Fields
    private TextView rcdli_drug_name_txt;
    private TextView rcdli_drug_new_qty_txt;
    private ImageView rcdli_tick_img;
    private ImageView rcdli_edit_qty_img;
    private LinearLayout rcdli_main_lyt;
    private View.OnClickListener clickListener = null;
    private View.OnClickListener editClickListener = null;
    /**
     * Colour the next background animation starts from; it begins as white and is set to each
     * animation's target colour.
     */
    private int currentBgColor = ContextCompat.getColor(PdaApp.context, R.color.white_v2);
    /**
     * Kept because the number picker needs it cast to BaseActivity, so this view must be created
     * with a BaseActivity context or opening the picker throws ClassCastException.
     */
    private Context RecordCheckContext;
    //endregion

    //region Entities
    private DrugEntity DrugEntity;

    /**
     * Counted quantity when it differs from the stored one, or null when the row has not been
     * counted or was confirmed as matching; hasDiscrepancies treats null as no discrepancy.
     */
    private Integer actualQty;
    //endregion


    public RecordCheckDrugsListItem(Context context, DrugEntity drugEntity) {
        super(context);
        RecordCheckContext = context;
        DrugEntity = drugEntity;

        // inflate the layout
        LayoutInflater.from(context).inflate(R.layout.record_check_drugs_list_item, this);

        TextView rcdli_drug_qty_txt = (TextView) findViewById(R.id.rcdli_drug_qty_txt);
        rcdli_drug_new_qty_txt = (TextView) findViewById(R.id.rcdli_drug_actual_qty_txt);
        rcdli_drug_name_txt = (TextView) findViewById(R.id.rcdli_drug_name_txt);
        rcdli_tick_img = (ImageView) findViewById(R.id.rcdli_tick_img);
        rcdli_edit_qty_img = (ImageView) findViewById(R.id.rcdli_edit_qty_img);
        rcdli_main_lyt = (LinearLayout)findViewById(R.id.rcdli_main_lyt);

        rcdli_drug_name_txt.setText(drugEntity.getDrugName());
        rcdli_drug_qty_txt.setText("Qty: " + DrugEntity.getQty());

        // Attaches the edit handler even without a caller listener, so the edit icon always opens
        // the number picker.
        setOnEditClickListener(null);
    }

    private void updateQuantity(boolean hasTick, Integer actualQty)
    {
        this.actualQty = actualQty;
        int newBacKgroundColor;

        // On a match the actual-quantity text is cleared and the tick is greyed and disabled,
        // since the row is already confirmed. On a mismatch the counted value is shown and the
        // tick is re-enabled so the user can accept the stored quantity instead.
        if (hasTick == true)
        {
            rcdli_drug_new_qty_txt.setText("");
            newBacKgroundColor = ContextCompat.getColor(PdaApp.context, R.color.green_100);

            rcdli_tick_img.setClickable(false);
            rcdli_tick_img.setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.gray_5));

        }else
        {
            rcdli_drug_new_qty_txt.setText(" |  Actual Qty: " + actualQty);
            newBacKgroundColor = ContextCompat.getColor(PdaApp.context, R.color.red_100);

            rcdli_tick_img.setClickable(true);
            rcdli_tick_img.setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.green_600));
        }


        // animate the change in background color
        ValueAnimator colorAnimation = new ValueAnimator();
        // Animates from the last target colour, not the colour on screen, so a change made while
        // an earlier 500 ms animation is still running starts from that animation's end colour.
        colorAnimation.setIntValues(currentBgColor, newBacKgroundColor);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                rcdli_main_lyt.setBackgroundColor((int)animation.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(500);
        colorAnimation.start();

        currentBgColor = newBacKgroundColor;
    }

    private void showNumberPickerDialog(){

        // Seeds the picker with the earlier count if there is one, otherwise with the stored
        // quantity; for example, stored 10 with no count opens at 10, and after saving 8 it
        // reopens at 8.
        Integer actualQty = this.actualQty;
        if (actualQty == null){
            actualQty = DrugEntity.getQty();
        }

        final NumberPickerDialog pickerDialog = new NumberPickerDialog(
                (BaseActivity)RecordCheckContext,
                DrugEntity.getDrugName(),
                actualQty);
        pickerDialog.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // The dialog is dismissed at once and the row is updated 300 ms later. With
                   // stored 10, saving 8 calls updateQuantity(false, 8) and shows " |  Actual Qty:
                   // 8" on red; saving 10 calls updateQuantity(true, null) and the row turns
                   // green.
                   new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (DrugEntity.getQty() != pickerDialog.getNumber())
                        {
                            updateQuantity(false, pickerDialog.getNumber());
                        }else{
                            updateQuantity(true, null);
                        }
                    }
                }, 300);
                   pickerDialog.dismiss();
            }
        });
        pickerDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });
        pickerDialog.show();
    }

    public void setOnEditClickListener(View.OnClickListener clickListener){
        this.editClickListener = clickListener;
        rcdli_edit_qty_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Disabled until the delayed call has opened the picker, so a double tap opens
                    // only one dialog.
                    rcdli_edit_qty_img.setClickable(false);
                    new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNumberPickerDialog();
                        rcdli_edit_qty_img.setClickable(true);
                    }
                }, 300);
            }
        });
    }

    public void setOnTickClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
        // Attaching the handler makes the tick clickable again even after updateQuantity disabled
        // it; a tap accepts the stored quantity by clearing actualQty.
        rcdli_tick_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(true, null);
            }
        });
    }

    /**
     * Bundles the drug, the counted quantity (null when it matches) and whether the two differ.
     */
    public DrugRecordCheckDetail getRecordCheckDetail(){
        return new DrugRecordCheckDetail(DrugEntity, actualQty, hasDiscrepancies());
    }

    public Integer getActualQuantity(){

        return actualQty;
    }

    public boolean hasDiscrepancies(){

        if (actualQty == null){
            return false;
        }else{
            return DrugEntity.getQty() != actualQty;
        }
    }

    public DrugEntity GetDrugEntity() {
        return DrugEntity;
    }
}
