/*
 * Builds one row per inventory item of a vehicle inventory check and saves each item's outcome as
 * the user marks it. PopulateInventoryChecklist loads the check's items, inflates a row for each,
 * and wires two listeners per row: a camera button that starts a photo or opens the photo options,
 * and a tick/cross checkbox whose state changes are written back through
 * VehicleInventoryCheckItemManager. A crossed item opens a number picker, and the number chosen
 * decides whether the item ends up ticked or crossed. The check, the image folder and the host
 * activity are held in static fields that every row's listeners read when they are clicked, so
 * setMainactivity must be called before populating.
 */
package com.zalrorix.ptransport.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.VehicleInventoryActivity;
import com.zalrorix.ptransport.ui.dialogs.NumberPickerDialog;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;

import java.io.File;
import java.util.List;

public class VehicleInventoryChecklist extends LinearLayout {

    /**
     * Set when a new photo is requested and passed to the camera preview as the file name to save
     * under; being static, its last value is visible to any code after the listener returns.
     */
    public static String currentImageFileName;
    public static File currentImageFolder;
    /**
     * Set from the tapped item just before the gallery or photo menu is opened, so both hold the
     * item whose existing photo was tapped.
     */
    public static Integer itemId;
    public static String itemName;
    File currentImageFile;

    /**
     * Static, so it is shared by all instances, and listeners read it when clicked, not when
     * built; populating any checklist replaces the check those listeners use.
     */
    private static VehicleInventoryCheckEntity CURRENT_INVENTORY_CHECK;
    /**
     * Used to load drawables and convert dp to pixels while building rows, and cast to
     * BaseActivity or VehicleInventoryActivity inside the click handlers, so it must be set before
     * PopulateInventoryChecklist runs.
     */
    private static Activity mainActivity;
    private Context myContext;
    BaseActivity baseactivity;
    private LayoutInflater inflater;
    LinearLayout inv_item_container_lyt;
    /**
     * Starts as true and is only changed by PopulateInventoryChecklist once the item list has
     * loaded.
     */
    private boolean readOnlyFlag = true;

    public VehicleInventoryChecklist(Context context) {
        super(context);
        this.myContext = context;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vehicle_inventory_checklist, this);

    }

    public static void setMainactivity(Activity mainActivity) {
        VehicleInventoryChecklist.mainActivity = mainActivity;
    }

    /**
     * Rebuilds the rows for the given check; readOnly decides whether photos can be taken and
     * whether the checkboxes respond to clicks.
     */
    public void PopulateInventoryChecklist(VehicleInventoryCheckEntity inventoryCheck, boolean readOnly) {
        // Assigned before the null check, so passing null also clears the shared check.
        CURRENT_INVENTORY_CHECK = inventoryCheck;
        if (inventoryCheck == null) return;

        currentImageFolder = CURRENT_INVENTORY_CHECK.getImageStorageFolder();

        final List<VehicleInventoryCheckItemEntity> allForInventoryCheckId = VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(CURRENT_INVENTORY_CHECK.getVehInvCheckId());
        PdaApp.logToLogFile(allForInventoryCheckId.size() + " inventory items found for check id " + CURRENT_INVENTORY_CHECK.getVehInvCheckId());

        LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.veh_inventory_content);
        // Clears earlier rows so that populating again replaces the list instead of appending to
        // it.
        mainLayout.removeAllViews();

        if (allForInventoryCheckId == null) return;
        readOnlyFlag = readOnly;
        for (final VehicleInventoryCheckItemEntity checkItem : allForInventoryCheckId) {
            // Inflated with attachToRoot false so that the row view itself is returned and then
            // added explicitly.
            View child = inflater.inflate(R.layout.vehicle_inventory_item, mainLayout, false);
            mainLayout.addView(child);

            TextView vinv_item_checkid = child.findViewById(R.id.vinv_item_checkid);
            vinv_item_checkid.setText(String.valueOf(checkItem.getVehInvCheckItemItemId()));

            TextView vinv_item_exp_qty = child.findViewById(R.id.vinv_item_exp_qty);
            vinv_item_exp_qty.setText(String.valueOf(checkItem.getVehInvCheckItemQtyExpected()));

            final TextView actualQtyText = child.findViewById(R.id.vinv_item_actual_qty);
            // Shows nothing when no actual quantity is stored; otherwise it shows the suffix, e.g.
            // actual 3 gives " | Actual Qty: 3".
            actualQtyText.setText(String.valueOf(checkItem.getVehInvCheckItemQtyActual() == null ? "" : " | Actual Qty: " + checkItem.getVehInvCheckItemQtyActual()));


            /************* camera button *************/
            String imgName = String.valueOf(checkItem.getVehInvCheckItemItemId() + "_1.jpg");
            // The first photo of an item is named from its item id, e.g. item 12 gives 12_1.jpg in
            // the check's image folder; whether this file exists decides the button's colour and
            // what a click does.
            final File imageFile = new File(currentImageFolder, imgName);

            final LinearLayout photoBtnParentLayout = child.findViewById(R.id.vinv_item_photo_taken_btn_lyt);
            final ImageView photoBtn = child.findViewById(R.id.vinv_item_photo_taken_btn);

            // The button is shown only for items that require images: it is red while no photo
            // exists and dark once the file is present.
            if (checkItem.getVehInvCheckItemForcedImagesChk() == true) {
                photoBtnParentLayout.setVisibility(View.VISIBLE);
                photoBtn.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_photo_camera));
                photoBtn.setColorFilter(ContextCompat.getColor(myContext, R.color.icon_tint_color_red));

                if (imageFile.exists()) {
                    photoBtn.setColorFilter(ContextCompat.getColor(myContext, R.color.icon_tint_color_dark));
                }
                // In read-only mode the icon becomes a gallery icon, and it is disabled when there
                // is no photo to view.
                if (readOnlyFlag) {
                    photoBtn.setImageResource(R.drawable.ic_gallery);
                    if (!imageFile.exists()) photoBtn.setEnabled(false);
                }
            } else {
                // INVISIBLE hides the button but still keeps its layout space.
                photoBtnParentLayout.setVisibility(View.INVISIBLE);
            }
            // With no photo yet, a click in edit mode starts the camera; with a photo, it opens
            // the gallery when read-only and the add/view menu otherwise.
            photoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //No photo has been taken for this item yet
                    if (imageFile.exists() == false) {

                        //photos can only be taken when the checklist is editable
                        if (!readOnlyFlag) {
                            //build photo name to pass to camera to take photo
                            currentImageFileName = checkItem.getVehInvCheckItemItemId() + "_1.jpg";

                            File file = new File(currentImageFolder, VehicleInventoryChecklist.currentImageFileName);

                            int counter =1;
                            //first check if the photo with the same name exist
                            while (file.exists()) {
                                //if the file already exists the item id is followed by the next number, for example : 12.jpg, 13.jpg etc....
                                counter++;
                                currentImageFileName = String.valueOf(checkItem.getVehInvCheckItemItemId()) + counter +".jpg";
                                file = new File(currentImageFolder, VehicleInventoryChecklist.currentImageFileName);
                            }

                            //check if we have external storage available
                            if (PdaApp.hasExternalStorageInstalled()) {
                                //open the camera preview
                                ((BaseActivity) mainActivity).openCameraPreview(mainActivity, CURRENT_INVENTORY_CHECK.getImageStorageFolder(), currentImageFileName, null);
                            } else {
                                ((BaseActivity) mainActivity).displayUserMessage("No storage available to save images", true);
                            }
                        }
                    } else {
                        // The pause runs on the thread that handles the click, before the item
                        // details are stored and the activity is called.
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Stored in the static fields before either activity call.
                        itemId = checkItem.getVehInvCheckItemItemId();
                        itemName = checkItem.getVehInvCheckItemName();
                        if (readOnlyFlag) {
                            ((VehicleInventoryActivity) mainActivity).openInventoryGallery(itemId, itemName);
                        } else {
                            //Show the pop up menu for the photo options : add , view
                            ((VehicleInventoryActivity) mainActivity).openPopupMenu(v);
                        }
                    }
                }
            });

            LinearLayout container = child.findViewById(R.id.inv_item_container_lyt);
            //In case of no image to take then the parent is collapsed and we need the margin to stay for the checkbox
            if (checkItem.getVehInvCheckItemForcedImagesChk() == false) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Converts 3dp to pixels, rounding to nearest: at density 2.0 this is 3 * 2.0 +
                // 0.5 = 6.5, truncated to 6 pixels.
                final float scale = mainActivity.getBaseContext().getResources().getDisplayMetrics().density;
                int pixels = (int) (3 * scale + 0.5f);
                params.setMargins(0, pixels, 0, 0);
                container.setLayoutParams(params);
            }
            // Add the code to create the tick cross checkbox
            TickCrossCheckBox tcCheckBox = new TickCrossCheckBox(myContext, checkItem.getVehInvCheckItemId(), checkItem.getVehInvCheckItemName(),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The clicked view is the checkbox itself, and its status when the
                            // click arrives decides what is stored.
                            if (checkItem != null) {
                                // The actual-quantity text is cleared on every click; only a save
                                // in the number picker shows it again.
                                actualQtyText.setText("");

                                final TickCrossCheckBox tickCrossCheckBox = (TickCrossCheckBox) v;

                                switch (tickCrossCheckBox.getCheckStatus()) {

                                    // Record the new state of the checkbox in db and clear the actual quantity
                                    case UNPRESSED:
                                        checkItem.setVehInvCheckItemQtyActual(null);
                                        // Both UNPRESSED and TICKED drop any actual quantity and
                                        // save the state's id as the outcome straight away.
                                        checkItem.setVehInvCheckItemOutcome(TickCrossCheckBox.TickCrossCheckBoxState.UNPRESSED.getTickCrossCheckBoxStateId());
                                        VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
                                        break;

                                    case TICKED:
                                        checkItem.setVehInvCheckItemQtyActual(null);
                                        checkItem.setVehInvCheckItemOutcome(TickCrossCheckBox.TickCrossCheckBoxState.TICKED.getTickCrossCheckBoxStateId());
                                        VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
                                        break;

                                    // If it is crossed then ask for the actual quantity and
                                    // record the outcome in db depending on it
                                    case CROSSED:
                                        // The picker is given the item name and expected quantity;
                                        // nothing is saved until Save or Cancel is pressed.
                                        final NumberPickerDialog dialog = new NumberPickerDialog(mainActivity, checkItem.getVehInvCheckItemName(), checkItem.getVehInvCheckItemQtyExpected());

                                        dialog.setOnSaveClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The actual quantity is shown only when it differs
                                                // from the expected one.
                                                if (dialog.getNumber() != checkItem.getVehInvCheckItemQtyExpected()) {
                                                    PdaApp.logToLogFile("updating count for inventory item " + dialog.getNumber());
                                                    actualQtyText.setText(" | Actual Qty: " + String.valueOf(dialog.getNumber()));
                                                }
                                                // Meeting or exceeding the expected quantity counts
                                                // as ticked, e.g. expected 5 and picked 5 or 7 gives
                                                // TICKED, while picked 3 stays CROSSED; the picked
                                                // number is stored in both cases.
                                                if (dialog.getNumber() >= checkItem.getVehInvCheckItemQtyExpected()) {
                                                    tickCrossCheckBox.setCheckStatus(TickCrossCheckBox.TickCrossCheckBoxState.TICKED);
                                                    checkItem.setVehInvCheckItemOutcome(TickCrossCheckBox.TickCrossCheckBoxState.TICKED.getTickCrossCheckBoxStateId());
                                                    checkItem.setVehInvCheckItemQtyActual(dialog.getNumber());
                                                } else {
                                                    tickCrossCheckBox.setCheckStatus(TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);
                                                    checkItem.setVehInvCheckItemOutcome(TickCrossCheckBox.TickCrossCheckBoxState.CROSSED.getTickCrossCheckBoxStateId());
                                                    checkItem.setVehInvCheckItemQtyActual(dialog.getNumber());
                                                }

                                                // Saved once after either branch so that the outcome
                                                // and quantity are written together.
                                                VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);

                                                dialog.dismiss();
                                            }
                                        });

                                        dialog.setOnCancelClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Cancelling turns the item back to ticked with no
                                                // actual quantity and saves that, so the crossed
                                                // state is not kept without a count.
                                                tickCrossCheckBox.setCheckStatus(TickCrossCheckBox.TickCrossCheckBoxState.TICKED);
                                                checkItem.setVehInvCheckItemQtyActual(null);
                                                checkItem.setVehInvCheckItemOutcome(TickCrossCheckBox.TickCrossCheckBoxState.TICKED.getTickCrossCheckBoxStateId());
                                                VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
                                                dialog.dismiss();
                                            }
                                        });

                                        dialog.show();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
            );

            // Get the outcome of last check performed and display it
            TickCrossCheckBox.TickCrossCheckBoxState outcome = TickCrossCheckBox.TickCrossCheckBoxState.parse(checkItem.getVehInvCheckItemOutcome());
            // Restores the outcome of the previous check from its stored id.
            tcCheckBox.setCheckStatus(outcome);
            // In read-only mode the checkbox ignores clicks, so its listener never runs.
            tcCheckBox.setClickable(!readOnlyFlag);
            // Add the custom checkbox onto the activity layout
            container.addView(tcCheckBox);
        } // for

    }


}
