/*
 * Shows the drugs in one drug box as a list of item controls, with the box id taken from an int
 * intent extra. Each item's menu button opens a popup menu whose spillage entry launches
 * DrugSpillageActivity for that drug. populate builds the list, or shows an empty-state panel with
 * a bounce animation when no item was added. When the spillage screen returns RESULT_OK, the list
 * is rebuilt without the entry animation. currentDrugEntity carries the tapped drug from the popup
 * opener to onMenuItemClick.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.ui.controls.DrugsListItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DrugsListActivity extends BaseActivity implements android.widget.PopupMenu.OnMenuItemClickListener {

    /**
     * Box whose drugs are listed, read once in onCreate; it is 0 when the launching intent has no
     * such extra. populate uses it for both the header and the drug query.
     */
    private int drugBoxId;
    /**
     * Drug of the item whose menu was opened most recently; set in drugMenuOptionClicked and read
     * in onMenuItemClick, so a menu click acts on the last item opened.
     */
    DrugEntity currentDrugEntity;

    ImageView dla_no_drug_img;
    RelativeLayout dla_empty_lyt;
    TextView dla_drug_box_name_txt;

    public DrugsListActivity() {
        super (R.string.dla_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drugs_list_activity);
        ClearTopAppBarScrollFlags();
        dla_drug_box_name_txt = findViewById(R.id.dla_drug_box_name_txt);
        dla_no_drug_img = findViewById(R.id.dla_no_drug_img);
        dla_empty_lyt = findViewById(R.id.dla_empty_lyt);

        drugBoxId  = getIntent().getIntExtra("com.zalrorix.ptransport.DRUG_BOX_ID", 0);

        ShowFooterReturnButton(true);
        // The first build plays the layout entry animation; the refresh after a spillage passes
        // false.
        populate(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resets to the list-visible state, then rebuilds. Drugs are only loaded when a vehicle is
     * set; with no vehicle, a null or empty drug list, or only null entries, empty stays true and
     * the empty panel replaces the list. Example: drugs [null, drugA] gives one item and empty
     * becomes false.
     */
    private void populate(boolean playAnimation) {
        LinearLayout itemContainer = findViewById(R.id.dla_drug_box_item_container_lyt);
        itemContainer.setVisibility(View.VISIBLE);
        dla_empty_lyt.setVisibility(View.GONE);

        DrugBoxEntity drugBox = DrugBoxManager.getInstance().getDrugBoxById(drugBoxId);
        // The header is filled before the vehicle check, so it shows even when the empty panel is
        // displayed.
        dla_drug_box_name_txt.setText("Drug Box: " + drugBox.getDrugBoxName());

        boolean empty = true;
        Integer vehicleId = getVehicleId();
        if (vehicleId != null)
        {
                // Clears items from an earlier build so a refresh does not duplicate them.
                itemContainer.removeAllViews();
                List<DrugsListItem> items = new ArrayList<>();
                List<DrugEntity> drugs = DrugManager.getInstance().getAllDrugsByBoxId(drugBoxId);
                if (drugs != null && drugs.size() > 0) {
                    for (DrugEntity drug : drugs) {
                       if (drug != null) {
                           DrugsListItem item = new DrugsListItem(this, drug);
                           // drugMenuOptionClicked casts the view it receives to DrugsListItem, so
                           // the control must pass the item itself to this listener.
                           item.setOnMenuOptionListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   drugMenuOptionClicked(v);
                               }
                           });
                           itemContainer.addView(item);
                           if (empty) empty = false;
                       }

                    }
                    // The controller is only attached when an animated build is requested.
                    if (playAnimation) {
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_controller);
                        itemContainer.setLayoutAnimation(controller);
                    }
                }

        }

        if (empty)
        {
            itemContainer.setVisibility(View.GONE);
            dla_empty_lyt.setVisibility(View.VISIBLE);
            Animation bounceIn = AnimationUtils.loadAnimation(this, R.anim.bounce);
            dla_no_drug_img.startAnimation(bounceIn);
        }
    }

    /**
     * Builds a popup menu anchored on the tapped item's menu icon and records the item's drug as
     * currentDrugEntity before showing it.
     */
    private void drugMenuOptionClicked(View v) {
        DrugsListItem drugsListItem = (DrugsListItem) v;
        ImageView anchorImg = (ImageView) drugsListItem.findViewById(R.id.dli_menu_option_img);
        if (drugsListItem != null) {
            currentDrugEntity = drugsListItem.GetDrugEntity();

            android.widget.PopupMenu popup = new android.widget.PopupMenu(this,anchorImg);

            // Looks up PopupMenu's field named mPopup by reflection and calls
            // setForceShowIcon(true) on its value so the menu shows item icons. Any failure is
            // printed and the menu is still shown, without forced icons.
            try {
                for (Field field : popup.getClass().getDeclaredFields()) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> menuPopup = Class.forName(menuPopupHelper.getClass().getName());
                        Method method = menuPopup.getMethod("setForceShowIcon", boolean.class);
                        method.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.drug_item_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (currentDrugEntity != null) {
            if (item.getItemId() == R.id.drug_item_menu_spillage_btn) {
                Intent intent = new Intent(this, DrugSpillageActivity.class);
                intent.putExtra("com.zalrorix.ptransport.DRUG_ID", currentDrugEntity.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The request code is what onActivityResult matches to trigger a refresh.
                startActivityForResult(intent, PdaApp.DRUG_SPILLAGE_ACTIVITY_CODE);
            }
        }
        return true;
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onReturnClicked(View view)
    {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful spillage result rebuilds the list, and without replaying the entry
        // animation.
        if (requestCode == PdaApp.DRUG_SPILLAGE_ACTIVITY_CODE && resultCode == RESULT_OK) {
            populate(false);
        }
    }

}
