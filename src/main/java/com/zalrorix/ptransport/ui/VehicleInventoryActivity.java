/*
 * Runs one vehicle inventory check through three steps, the item checklist, notes and signature,
 * on one screen by switching which child view is visible. onCreate reads the check id, the
 * read-only flag and the notification flag from the intent, and loads the check into a static
 * field. onResume and every step change call PopulateInventory, which creates the view for the
 * current step on first use and fills it from that check. Next validates the current step before
 * it advances; on the last step it stamps the completion time, saves the check, queues the report
 * and finishes. Photos are started from a popup menu and named by item id plus a running number in
 * the check's image folder, and the file name is handed to onActivityResult through
 * VehicleInventoryChecklist's static fields.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.core.widget.NestedScrollView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.controls.VehicleInventoryChecklist;
import com.zalrorix.ptransport.ui.controls.VehicleInventoryNotes;
import com.zalrorix.ptransport.ui.controls.VehicleInventorySign;
import com.zalrorix.ptransport.ui.dialogs.QuitSavePromptDialog;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the popup listener so that the photo menu built in openPopupMenu reports its clicks
 * back to onMenuItemClick.
 */
public class VehicleInventoryActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    public VehicleInventoryActivity() {
        super(R.string.vehicle_inventory, true, true, false);
    }

    /**
     * Static, so it outlives a single activity instance. onCreate sets it, and it is replaced
     * after signing with the entity that RetrieveInventorySign returns.
     */
    private static VehicleInventoryCheckEntity CURRENT_INVENTORY_CHECK;
    /**
     * Holds the intent id, or -1 when the extra is missing. When the screen is opened from a
     * notification, it is replaced by the id of the resumed or newly created check. It is used for
     * item lookups, the gallery extras and the report name.
     */
    private Integer currentCheckId = null;
    /**
     * Starts as true, but onCreate always overwrites it from READ_ONLY, which defaults to false
     * when the extra is absent.
     */
    private boolean readOnlyFlag = true;
    private boolean isFromNotification = false;
    /**
     * Intent extra keys read in onCreate; VehicleInventorySummary supplies CHECK_ID and READ_ONLY
     * when it opens this screen.
     */
    public static final String CHECK_ID = "VehicleInventoryActivity.CHECK_ID";
    public static final String READ_ONLY = "VehicleInventoryActivity.READ_ONLY";
    public static final String FROM_NOTIFICATION = "VehicleInventoryActivity.FROM_NOTIFICATION";

    /**
     * Next moves Item to Notes to Sign and Previous moves back one step; currentStep picks which
     * view PopulateInventory shows.
     */
    public enum InventoryStep {
        Item,    // check for items
        Notes,   // add summary inventory notes
        Sign    // inventory signature
    }

    /**
     * These step views are static and created lazily. onCreate sets them back to null so that
     * PopulateInventory builds fresh views inside this instance's layout.
     */
    private static VehicleInventoryChecklist InventoryChecklistView;
    private static VehicleInventoryNotes InventoryNotesView;
    private static VehicleInventorySign InventorySignView;
    /**
     * onCreate resets this to Item, so every opening starts at the checklist.
     */
    private static InventoryStep currentStep = InventoryStep.Item;

    /**
     * contentItems, wrapped by contentItems_scroll_view, holds the checklist, while contentOthers
     * holds the notes and sign views. Only one of the two areas is visible at a time.
     */
    LinearLayout contentItems, contentOthers;
    private NestedScrollView contentItems_scroll_view;
    /**
     * Image folder of the current check, refreshed before the photo checks in onNextButtonClicked
     * and in takeNewPhoto.
     */
    File currentImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_default_screen);
        ShowFooterReturnButton(true);

        contentItems = findViewById(R.id.contentItems);
        contentItems_scroll_view = findViewById(R.id.contentItems_scroll_view);
        contentOthers = findViewById(R.id.contentOthers);
        InventoryChecklistView = null;
        InventorySignView = null;
        InventoryNotesView = null;

        currentCheckId = getIntent().getIntExtra(CHECK_ID, -1);
        readOnlyFlag = getIntent().getBooleanExtra(READ_ONLY, false);
        isFromNotification = getIntent().getBooleanExtra(FROM_NOTIFICATION,false);
        currentStep = InventoryStep.Item;
        // Opened from a notification, the vehicle's in-progress check is resumed, or a new one is
        // created if none exists, and its id is taken as the check id. Otherwise the check is looked
        // up by the intent id, and the later handlers guard against it being null.
        if(isFromNotification) {
            CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().getCurrentCheck(getVehicleId());
            if(CURRENT_INVENTORY_CHECK == null){
                CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().CreateVehicleInventoryCheck(getVehicleId());
            }
            if(CURRENT_INVENTORY_CHECK != null)
                currentCheckId = CURRENT_INVENTORY_CHECK.getVehInvCheckId();
        }
        else {
            CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().getById(currentCheckId);
        }

        // Set this activity to be passed to the checklist class for display usage
        VehicleInventoryChecklist.setMainactivity(this);

        NotificationUtils.GetInstance().cancel(-9);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the current step's view is refilled from the check after
        // returning from another screen.
        PopulateInventory();
    }

    //region Inventory event handlers
    private void PopulateInventory() {
        // Does nothing when no check was loaded, so the step views and content areas keep their
        // current state.
        if (CURRENT_INVENTORY_CHECK != null) {
            // All three step views are hidden first and then only the one for currentStep is
            // shown, so two steps are never visible together.
            if (InventoryChecklistView != null)
                InventoryChecklistView.setVisibility(View.GONE);
            if (InventorySignView != null)
                InventorySignView.setVisibility(View.GONE);
            if (InventoryNotesView != null)
                InventoryNotesView.setVisibility(View.GONE);

            switch (currentStep) {
                case Item:
                    // Only logs how many items this check id has; the list itself is not used
                    // here.
                    PdaApp.logToLogFile(VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(currentCheckId).size() + " inventory items found for check id " + currentCheckId);
                    contentOthers.setVisibility(LinearLayout.GONE);
                    contentItems.setVisibility(LinearLayout.VISIBLE);
                    contentItems_scroll_view.setVisibility(LinearLayout.VISIBLE);
                    // Built once per activity instance and added to its container; later visits
                    // just show it again and repopulate it.
                    if (InventoryChecklistView == null) {
                        InventoryChecklistView = new VehicleInventoryChecklist(this);
                        contentItems.addView(InventoryChecklistView);
                    }
                    InventoryChecklistView.setVisibility(View.VISIBLE); // view added before
                    InventoryChecklistView.PopulateInventoryChecklist(CURRENT_INVENTORY_CHECK, readOnlyFlag);
                    break;
                case Notes:
                    contentOthers.setVisibility(LinearLayout.VISIBLE);
                    contentItems.setVisibility(LinearLayout.GONE);
                    contentItems_scroll_view.setVisibility(LinearLayout.GONE);
                    if (InventoryNotesView == null) {
                        InventoryNotesView = new VehicleInventoryNotes(this);
                        contentOthers.addView(InventoryNotesView);
                    }
                    InventoryNotesView.setVisibility(View.VISIBLE);  // view added before
                    InventoryNotesView.PopulateInventoryNotes(CURRENT_INVENTORY_CHECK, readOnlyFlag);
                    break;
                case Sign:
                    contentOthers.setVisibility(LinearLayout.VISIBLE);
                    contentItems.setVisibility(LinearLayout.GONE);
                    contentItems_scroll_view.setVisibility(LinearLayout.GONE);
                    if (InventorySignView == null) {
                        InventorySignView = new VehicleInventorySign(this);
                        contentOthers.addView(InventorySignView);
                    }
                    InventorySignView.setVisibility(View.VISIBLE);
                    InventorySignView.PopulateInventorySign(CURRENT_INVENTORY_CHECK, readOnlyFlag);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In read-only mode leaving just finishes. Otherwise a prompt appears: Save returns to the
     * summary and keeps the check, while Delete removes the check first and then returns.
     */
    private void QuitInventoryCheck() {
        // prompt to save
        if (!readOnlyFlag) {
            String body = getString(R.string.general_quit_save_prompt_body_txt);
            // The string resource carries a $MORETEXT$ placeholder, which is filled here with the
            // warning about the drawn signature.
            final QuitSavePromptDialog quitSavePromptDialog = new QuitSavePromptDialog(this, "", body.replace("$MORETEXT$", "Drawn signature won't be saved.\n"));
            quitSavePromptDialog.setOnSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitSavePromptDialog.dismissDialog();
                    Intent intent = new Intent(VehicleInventoryActivity.this, VehicleInventorySummary.class);
                    // If the summary is already in the task, it is brought forward with everything
                    // above it cleared instead of being created again, and its onResume then
                    // rebuilds the list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    VehicleInventoryActivity.this.finish();
                }
            });
            quitSavePromptDialog.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitSavePromptDialog.dismissDialog();
                    // The check is deleted before navigating, so the summary opens after the
                    // record is already gone.
                    VehicleInventoryCheckManager.getInstance().DeleteCheck(CURRENT_INVENTORY_CHECK);
                    Intent intent = new Intent(VehicleInventoryActivity.this, VehicleInventorySummary.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    VehicleInventoryActivity.this.finish();
                }
            });
            quitSavePromptDialog.show();
        } else {
            finish();
        }
    }

    // layout defined button event handlers
    public void onReturnClicked(View view) {
        QuitInventoryCheck();
    }

    @Override
    public void onBackPressed() { // handle physical return button clicked by user
        QuitInventoryCheck();
    }

    @Override
    protected void onPreviousButtonClicked() {
        // Previous on the first step behaves like quitting. On the later steps it steps back one
        // and redraws.
        switch (currentStep) {
            case Notes:  // from Notes back to Item
                currentStep = InventoryStep.Item;
                PopulateInventory();
                // The keyboard is hidden against the notes view as that step is left.
                hideSoftKeyboard(InventoryNotesView);
                return;
            case Sign: // from Sign back to Notes
                currentStep = InventoryStep.Notes;
                PopulateInventory();
                return;
            case Item:
                QuitInventoryCheck();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onNextButtonClicked() {
        // Every step below reads or writes the check, so none of them can proceed without it.
        if (CURRENT_INVENTORY_CHECK == null) {
            displayUserMessage("An error has occurred: inventory check is null", true);
            return;
        }
        switch (currentStep) {
            case Item: // from Item to Note
                // To leave the Item step, every item must be ticked or crossed. Items flagged for
                // forced images also need their first photo file, named itemId_1.jpg, in the
                // check's folder.
                currentImageFile = CURRENT_INVENTORY_CHECK.getImageStorageFolder();
                for (VehicleInventoryCheckItemEntity i : VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(CURRENT_INVENTORY_CHECK.getVehInvCheckId())) {
                    // The loop stops at the first item whose outcome is neither the ticked id nor
                    // the crossed id.
                    if (i.getVehInvCheckItemOutcome() != TickCrossCheckBox.TickCrossCheckBoxState.TICKED.getTickCrossCheckBoxStateId() && i.getVehInvCheckItemOutcome() != TickCrossCheckBox.TickCrossCheckBoxState.CROSSED.getTickCrossCheckBoxStateId()) {
                        displayUserMessage("Please make sure all items have been checked before continuing", true);
                        return;
                    } else if(i.getVehInvCheckItemForcedImagesChk()){
                        // For example, item id 12 gives 12_1.jpg, the first name takeNewPhoto
                        // assigns. A photo saved only under a later number does not satisfy this
                        // check.
                        String imgfile = String.valueOf(i.getVehInvCheckItemItemId()) + "_1.jpg";
                        if(!new File(currentImageFile, imgfile).exists()) {
                            displayUserMessage("Please make sure that all items with a red camera icon have at least one photo attached", false);
                            return;
                        }
                    }
                }
                currentStep = InventoryStep.Notes;
                PopulateInventory();
                return;
            case Notes: // from Note to Sign
                // Comments are saved only when the check is editable; a read-only check still
                // moves on to the next step.
                if (!readOnlyFlag) {
                    InventoryNotesView.SaveInventoryComments(CURRENT_INVENTORY_CHECK);
                    hideSoftKeyboard(InventoryNotesView);
                }
                currentStep = InventoryStep.Sign;
                PopulateInventory();
                return;
            case Sign: // From Sign back to Main Menu
                // A read-only check is neither validated nor saved here, so Next on the Sign step
                // just finishes.
                if (!readOnlyFlag) {
                    String invalidMessage = InventorySignView.ValidateInventorySign();
                    // An empty string means the signature is valid. Any other text is shown to the
                    // user and the screen stays on Sign.
                    if (invalidMessage != "") {
                        displayUserMessage(invalidMessage, true);
                        return;
                    } else {
                        // The static reference takes the entity returned with the signature data,
                        // and the completion time is then set to the current moment.
                        CURRENT_INVENTORY_CHECK = InventorySignView.RetrieveInventorySign(CURRENT_INVENTORY_CHECK);
                        CURRENT_INVENTORY_CHECK.setVehInvCheckCompletedDateTime(new Date(System.currentTimeMillis()));
                        // Save check into db before sending the report
                        VehicleInventoryCheckManager.getInstance().createOrUpdate(CURRENT_INVENTORY_CHECK);
                        PdaApp.logToLogFile("Vehicle Inventory completed by VehicleId - " + getVehicleId());
                        // Any exception from sending, rescheduling or messaging is only logged.
                        // The check was already saved above, and finish still runs.
                        try {
                            // The second argument is the check id followed by "_", e.g. 7
                            // gives "7_".
                            MessageManager.getInstance().sendVehicleInventoryReport(CURRENT_INVENTORY_CHECK, currentCheckId + "_");

                            // If vehicle inventory check is forced then update the check due date here:
                            // next due date = inventory check completed date plus the configured due days
                            if(configManager.isVehicleInventoryCheckForced() && CURRENT_INVENTORY_CHECK.getVehInvCheckCompletedDateTime() != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(CURRENT_INVENTORY_CHECK.getVehInvCheckCompletedDateTime());
                                // Adds the configured number of due days to the completion moment
                                // and keeps the time of day; for example, 7 days after day D at
                                // 14:00 gives day D+7 at 14:00, and Calendar rolls over month
                                // ends.
                                calendar.add(Calendar.DAY_OF_MONTH,configManager.getInventoryCheckDueDays());
                                Date firstCheckDueDate = calendar.getTime();
                                configManager.setVehInventoryCheckDueDt(PdaApp.context,ParseUtils.formatDateTime(firstCheckDueDate),false);
                                PdaApp.logToLogFile("Next inventory check due set to: " + ParseUtils.formatDateTime(firstCheckDueDate,"dd/MM/yy HH:mm"));
                            }

                            hideSoftKeyboard(InventorySignView);

                            displayUserMessage(R.string.vehicle_inventory_queued_to_send, true);

                        } catch (Exception e) {
                            PdaApp.logToLogFile("Exception onNextButtonClicked(): " + e.getMessage());
                        }
                    }
                }
                // return to Inventory Summary
                finish();
                return;
            default:
                return;
        }

    }
    //endregion

    //region Popup menu click events
    private PopupMenu popupMenu;

    /**
     * Takes the item id and name from VehicleInventoryChecklist's static fields. It returns true
     * for every menu item, marking the click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.vinv_item_attach_photo_btn:
                takeNewPhoto();
                break;
            case R.id.vinv_item_view_photo_btn:
                openInventoryGallery(VehicleInventoryChecklist.itemId, VehicleInventoryChecklist.itemName);
                break;
            default:
        }
        return true;
    }

    public void takeNewPhoto() {
        if (PdaApp.hasExternalStorageInstalled()) {

            if (CURRENT_INVENTORY_CHECK == null) {
                displayUserMessage("An error has occurred: inventory check is null", true);
                return;
            }

            // Creates the check's image folder when it does not exist yet, before a file name is
            // chosen in it.
            currentImageFile = CURRENT_INVENTORY_CHECK.getImageStorageFolder();

            if (!currentImageFile.exists())
                currentImageFile.mkdirs();

            // Tries itemId_1.jpg, then itemId_2.jpg and so on until a name is free; with 12_1.jpg
            // and 12_2.jpg present, item 12 gets 12_3.jpg. The folder and name are stored
            // statically so that onActivityResult can find the captured file.
            int attachNo = 1;
            VehicleInventoryChecklist.currentImageFolder = CURRENT_INVENTORY_CHECK.getImageStorageFolder();
            VehicleInventoryChecklist.currentImageFileName = VehicleInventoryChecklist.itemId + "_" + attachNo + ".jpg";
            File imagefile = new File(VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName);

            // find the next free image number for this item
            while (imagefile.exists()) {
                attachNo++;
                VehicleInventoryChecklist.currentImageFileName = VehicleInventoryChecklist.itemId + "_" + attachNo + ".jpg";
                imagefile = new File(VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName);
            }

            // The camera preview writes to that folder and name, and its result comes back through
            // onActivityResult.
            openCameraPreview(VehicleInventoryActivity.this, VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName, null);
        } else
            displayUserMessage("No storage available to save images", true);
    }

    public void openPopupMenu(View v) {
        popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.inventory_photobtns_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);

        // Force items in Popup Menus to display Icons
        try {
            // Searches the PopupMenu's declared fields for one named mPopup and calls its
            // setForceShowIcon(true) by reflection so the menu items show icons. Any failure is
            // only printed, and the menu is still shown.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.show();
    }

    /**
     * The gallery gets this screen's check id together with the item id and name passed in.
     */
    public void openInventoryGallery(Integer itemid, String itemName) {
        Intent intent = new Intent(this, InventoryGalleryActivity.class);
        intent.putExtra("com.zalrorix.ptransport.INV_CHECK_ID", currentCheckId);
        intent.putExtra("com.zalrorix.ptransport.INV_CHECKITEM_ID", itemid);
        intent.putExtra(InventoryGalleryActivity.INVENTORY_ITEM_NAME, itemName);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful captures from the image-capture request are handled; cancelled captures
        // and other results are ignored.
        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            if (CURRENT_INVENTORY_CHECK == null) {
                displayUserMessage("An error has occurred: inventory check is null", true);
                return;
            }

            // Rebuilt from the static folder and name that takeNewPhoto set, so this points to the
            // photo just taken.
            File localImageFile = new File(VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName);
            // compress photo
            ImageUtils.compressImageFile(localImageFile);

            // The photo is compressed even in read-only mode, but the image counter is only
            // increased and saved when the check is editable.
            if (!readOnlyFlag) {
                // add 1 to total images taken
                int totalImages = CURRENT_INVENTORY_CHECK.getVehInvCheckTotalImages();
                CURRENT_INVENTORY_CHECK.setVehInvCheckTotalImages(totalImages+1);
                VehicleInventoryCheckManager.getInstance().createOrUpdate(CURRENT_INVENTORY_CHECK);
            }

            // Repopulates the checklist, if it exists, so the item rows are redrawn after the
            // capture.
            if (InventoryChecklistView != null)
                InventoryChecklistView.PopulateInventoryChecklist(CURRENT_INVENTORY_CHECK, readOnlyFlag); // to refresh to show how many photos
        }
    }
    //endregion

    //region Clear signature button event
    public void vinv_sign_clear_signature_btn_click(View view) {
        // Relies on InventorySignView having been created when the Sign step was shown.
        InventorySignView.ClearSignature();
    }
    //endregion
}
