/*
 * Runs a vehicle inspection through three steps: checklist items one at a time, an optional damage
 * diagram, and a sign-off page. onCreate restores state or reads the launch extras, then finds,
 * resumes or creates the inspection record, loads its items and picks the starting item. onResume
 * calls PopulateInspection, which shows the control for CurrentStep in one of two containers. The
 * previous and next handlers merge control contents into the entities, validate them, save them
 * unless read-only, and move the index or step. CurrentStep, CURRENT_ITEM_INDEX, the inspection,
 * its items and the three controls are static, so they outlive a recreated instance; the item
 * index is 1-based and items are read at CURRENT_ITEM_INDEX - 1.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.VehicleInspectionItemStatus;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.controls.VehicleInspectionDamage;
import com.zalrorix.ptransport.ui.controls.VehicleInspectionItem;
import com.zalrorix.ptransport.ui.controls.VehicleInspectionSign;
import com.zalrorix.ptransport.ui.dialogs.QuitSavePromptDialog;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleInspectionActivity extends BaseActivity {

    /**
     * Intent extra and saved state keys used to launch and restore this activity.
     */
    public static final String ITEM_INDEX = "VehicleInspectionActivity.CURRENT_ITEM_INDEX";
    public static final String TEMPLATE_ID = "VehicleInspectionActivity.TEMPLATE_ID";
    public static final String INSPECTION_ID = "VehicleInspectionActivity.INSPECTION_ID";
    public static final String READ_ONLY = "VehicleInspectionActivity.READ_ONLY";
    public static final String FROM_LOGIN_SCREEN = "VehicleInspectionActivity.FROM_LOGIN_SCREEN";
    public static final String FROM_LOGOFF_SCREEN = "VehicleInspectionActivity.FROM_LOGOFF_SCREEN";
    /**
     * Launch extras are read as booleans, but onSaveInstanceState stores FORCED_INSPECTION and
     * READ_ONLY as ints 1 or 0, and onCreate reads them back that way.
     */
    public static final String FORCED_INSPECTION = "VehicleInspectionActivity.FORCED_INSPECTION";

    /**
     * The three controls are static so PopulateInspection can find them across calls, but onCreate
     * sets them to null so each new layout gets its own lazily built controls.
     */
    private static VehicleInspectionItem InspectionItemView;
    private static VehicleInspectionDamage InspectionDamageView;
    private static VehicleInspectionSign InspectionSignView;
    /**
     * This is not written to the saved-state bundle; onCreate's restore branch keeps whatever step
     * the static field still holds.
     */
    private static InspectionStep CurrentStep = InspectionStep.Item;

    LinearLayout contentItems;
    LinearLayout contentOthers;
    private NestedScrollView contentItems_scroll_view;

    private boolean forcedInspectionFlag = true;
    private Integer currentInspectionId = null;
    /**
     * 1-based position of the shown item, with -1 meaning not chosen yet; value 3 shows
     * items.get(2).
     */
    private static int CURRENT_ITEM_INDEX = -1;
    private boolean readOnlyFlag = true;
    private boolean fromLoginScreen = false;
    private boolean fromLogoffButton = false;
    /**
     * Null when the TEMPLATE_ID extra is absent or zero; onCreate then takes the vehicle's own
     * template id.
     */
    private Short selectedTemplateId = null; // could be null

    private static VehicleInspectionEntity CURRENT_VEHICLE_INSPECTION;
    private static List<VehicleInspectionItemEntity> items = new ArrayList<VehicleInspectionItemEntity>();
    /**
     * Set only on a launch without saved state and passed to ValidateInspectionSign when the
     * sign-off step is completed.
     */
    private Date DailyCheckStartTime;

    /**
     * Set up base class to display a specific set of buttons.
     */
    public VehicleInspectionActivity()
    {
        super(R.string.vehicle_inspection_title, true, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore path: the values come from onSaveInstanceState. The template id and start time
        // are not in the bundle, so they stay at their defaults here.
        if (savedInstanceState != null)
        {
            currentInspectionId = savedInstanceState.getInt(INSPECTION_ID);
            forcedInspectionFlag = savedInstanceState.getInt(FORCED_INSPECTION) == 1;
            readOnlyFlag = savedInstanceState.getInt(READ_ONLY) == 1;
            fromLoginScreen = savedInstanceState.getBoolean(FROM_LOGIN_SCREEN);
            fromLogoffButton = savedInstanceState.getBoolean(FROM_LOGOFF_SCREEN);
            CURRENT_ITEM_INDEX = savedInstanceState.getInt(ITEM_INDEX);

            // refresh data from the database in case it changed
            CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getById(currentInspectionId);
            // If the inspection can no longer be found, items keeps whatever list the static field
            // already held.
            if (CURRENT_VEHICLE_INSPECTION != null)
            {
                //refresh
                items = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(CURRENT_VEHICLE_INSPECTION.getVehInsId());
            }
        }
        else
        {
            // Start of this check, used later when validating the sign-off page.
            DailyCheckStartTime = new Date();

            Intent intent = getIntent();
            // An id of 0 means the caller named no inspection, which sends control to the
            // find-or-create branch below.
            currentInspectionId = intent.getIntExtra(INSPECTION_ID, 0);
            forcedInspectionFlag = intent.getBooleanExtra(FORCED_INSPECTION, false);
            readOnlyFlag = intent.getBooleanExtra(READ_ONLY, false);

            // Zero counts as no template: an extra of 7 gives 7, while a missing extra reads as 0
            // and gives null.
            selectedTemplateId = intent.getShortExtra(TEMPLATE_ID, (short)0) != 0 ?
                    Short.valueOf(intent.getShortExtra(TEMPLATE_ID, (short)0)) :
                    null;

            fromLoginScreen = intent.getBooleanExtra(FROM_LOGIN_SCREEN, false);
            fromLogoffButton = intent.getBooleanExtra(FROM_LOGOFF_SCREEN, false);

            if(selectedTemplateId == null){
                selectedTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId());
            }

            // An explicit inspection id is opened as given, keeping the READ_ONLY extra so a
            // finished inspection can be reviewed.
            if (currentInspectionId != 0)
            {
                CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getById(currentInspectionId);
                // Reset to -1 so the block after the branch chooses the starting item.
                CURRENT_ITEM_INDEX = -1;

                if (CURRENT_VEHICLE_INSPECTION != null) {
                    PdaApp.logToLogFile("Resume daily inspection. insId:" + CURRENT_VEHICLE_INSPECTION.getVehInsId() + "; templateId:" + (int) CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());
                }
            }
            else
            {
                // A found or new incomplete inspection is always editable, whatever the READ_ONLY
                // extra said.
                readOnlyFlag = false;
                // Forced checks resume by vehicle and template; other checks resume the first
                // incomplete inspection for the vehicle and the current crew.
                if (forcedInspectionFlag)
                {
                    // try and continue a partially-completed daily check
                    CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getIncompleteForcedInspection(getVehicleId(), selectedTemplateId);
                } else {
                    CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getFirstIncompleteInspectionForVehicle(getVehicleId(), CrewMemberIds);
                }

                if (CURRENT_VEHICLE_INSPECTION == null)
                {
                    // the first operator in CrewMemberIds is recorded as the inspecting operator
                    CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.CreateVehicleInspection(getVehicleId(), CrewMemberIds.get(0).intValue(), selectedTemplateId);
                    CURRENT_ITEM_INDEX = -1;

                    if (CURRENT_VEHICLE_INSPECTION != null) {
                        PdaApp.logToLogFile("New daily inspection started. insId:" + CURRENT_VEHICLE_INSPECTION.getVehInsId() + "; templateId:" + (int) CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());
                    }
                }
                else
                {
                    CURRENT_ITEM_INDEX = -1;
                    PdaApp.logToLogFile("Resume daily inspection. insId:" + CURRENT_VEHICLE_INSPECTION.getVehInsId() + "; templateId:" + (int) CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());
                }
            }

            // Neither lookup nor creation produced a record, so the user is sent back to sign-in.
            // CLEAR_TOP with SINGLE_TOP reuses an existing sign-in screen and drops the activities
            // above it.
            if (CURRENT_VEHICLE_INSPECTION == null)
            {
                displayUserMessage(R.string.vehicle_inspection_failed_create_db, true);

                Intent goBackToSignInIntent = new Intent(VehicleInspectionActivity.this, SignInActivity.class);
                goBackToSignInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(goBackToSignInIntent);

                finish();
            }

            if (CURRENT_VEHICLE_INSPECTION != null)
            {
                // Items are loaded only when an inspection exists, because they are keyed by its
                // id.
                items = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(CURRENT_VEHICLE_INSPECTION.getVehInsId());

                // if we are resuming an existing inspection, then start from the first item that hasn't been completed yet.
                if (items != null && !items.isEmpty() && CURRENT_ITEM_INDEX == -1)
                {
                    // if our inspection is read only, then we always want to start at the very beginning of the list.
                    if (readOnlyFlag)
                    {
                        // 1 is the first item, because the index is 1-based.
                        CURRENT_ITEM_INDEX = 1;
                    }
                    else
                    {
                        // An editable inspection resumes at the item the manager reports as first
                        // incomplete, and that value is used directly as the 1-based index.
                        CURRENT_ITEM_INDEX = VehicleInspectionManager.getIndexOfFirstIncompleteItem(items);
                    }

                    // The step returns to Item only here, when a starting item has been picked
                    // from a non-empty list.
                    CurrentStep = InspectionStep.Item;
                }
            }
        }

        // Controls built for an earlier layout are dropped; PopulateInspection creates new ones on
        // demand inside the containers found below.
        InspectionItemView = null;
        InspectionDamageView = null;
        InspectionSignView = null;

        // The layout holds contentItems, inside contentItems_scroll_view, for the item control,
        // and contentOthers for the damage and sign controls.
        setContentView(R.layout.vehicle_default_screen);
        contentItems = findViewById(R.id.contentItems);
        contentItems_scroll_view = findViewById(R.id.contentItems_scroll_view);
        contentOthers = findViewById(R.id.contentOthers);

        ShowFooterReturnButton(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rendering happens on every resume, so the view is redrawn after returning from the
        // camera or gallery and after a recreation.
        PopulateInspection();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The loaded inspection's id is preferred so that a newly created inspection is found
        // again after recreation; otherwise the id from the intent is kept, which is 0 if none was
        // given.
        savedInstanceState.putInt(INSPECTION_ID, CURRENT_VEHICLE_INSPECTION != null ? CURRENT_VEHICLE_INSPECTION.getVehInsId() : currentInspectionId);
        savedInstanceState.putInt(FORCED_INSPECTION, forcedInspectionFlag ? 1 : 0);
        savedInstanceState.putInt(READ_ONLY, readOnlyFlag ? 1 : 0);
        savedInstanceState.putInt(ITEM_INDEX, CURRENT_ITEM_INDEX);
        savedInstanceState.putBoolean(FROM_LOGIN_SCREEN, fromLoginScreen);
        savedInstanceState.putBoolean(FROM_LOGOFF_SCREEN, fromLogoffButton);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void onReturnClicked (View target)
    {
        // The return button runs the same quit flow as the back key.
        QuitInspection();
    }


    /**
     * Shows the control for CurrentStep and hides the other two. Each control is created the first
     * time its step is shown and then reused, and it is refilled from the current entities on
     * every call.
     */
    private void PopulateInspection()
    {
        // All controls are hidden first so that only the one chosen by the switch ends up visible.
        if (InspectionItemView != null)
        {
            InspectionItemView.setVisibility(View.GONE);
        }

        if (InspectionDamageView != null)
        {
            InspectionDamageView.setVisibility(View.GONE);
        }

        if (InspectionSignView != null)
        {
            InspectionSignView.setVisibility(View.GONE);
        }

        switch(CurrentStep)
        {
            case Item:
                // Items use the scrolling container, while the damage and sign steps share
                // contentOthers.
                contentOthers.setVisibility(View.GONE);
                contentItems.setVisibility(View.VISIBLE);
                contentItems_scroll_view.setVisibility(View.VISIBLE);

                if (InspectionItemView == null)
                {
                    InspectionItemView = new VehicleInspectionItem(this, this);
                    contentItems.addView(InspectionItemView);
                }

                InspectionItemView.setVisibility(View.VISIBLE);
                // CURRENT_ITEM_INDEX must be between 1 and items.size() here, because the 1-based
                // index is turned into a list position.
                InspectionItemView.PopulateInspectionItem(items.get(CURRENT_ITEM_INDEX - 1), readOnlyFlag);
                break;
            case Damage:
                contentOthers.setVisibility(View.VISIBLE);
                contentItems.setVisibility(View.GONE);
                contentItems_scroll_view.setVisibility(View.GONE);

                if (InspectionDamageView == null)
                {
                    InspectionDamageView = new VehicleInspectionDamage(this);
                    contentOthers.addView(InspectionDamageView);
                }

                InspectionDamageView.setVisibility(View.VISIBLE);
                InspectionDamageView.PopulateInspectionDamage(CURRENT_VEHICLE_INSPECTION, readOnlyFlag);
                break;
            case Sign:
                contentOthers.setVisibility(View.VISIBLE);
                contentItems.setVisibility(View.GONE);
                contentItems_scroll_view.setVisibility(View.GONE);

                if (InspectionSignView == null)
                {
                    InspectionSignView = new VehicleInspectionSign(this);
                    contentOthers.addView(InspectionSignView);
                }

                InspectionSignView.setVisibility(View.VISIBLE);
                // The sign control also gets the crew member ids along with the inspection.
                InspectionSignView.PopulateInspectionSign(CURRENT_VEHICLE_INSPECTION, CrewMemberIds, readOnlyFlag);
                break;
        }
    }

    /**
     * Button's event handler
     * @param target The button soft key
     */
    public void daily_check_item_status_clicked(View target)
    {
        // The button's content description must hold a VehicleInspectionItemStatus constant name;
        // Enum.valueOf throws IllegalArgumentException for any other text.
        String viProcessType = target.getContentDescription().toString();
        VehicleInspectionItemEntity currentItem;

        currentItem = items.get(CURRENT_ITEM_INDEX - 1);

        if (currentItem != null)
        {
            switch (VehicleInspectionItemStatus.valueOf(viProcessType))
            {
                // Tapping the status the item already has acts as Next, unless that status needs a
                // photo or comment. For example, an item already at Pass with neither requirement
                // moves straight on through nextItemClicked.
                case Pass:
                    if (String.valueOf(currentItem.getVehInsItemStatus()).equals(viProcessType)  &&
                            !currentItem.getVehInsItemIsPhotoOnPass() && !currentItem.getVehInsItemIsCommOnPass())
                    {
                        nextItemClicked();
                        return;
                    }

                    // The new status is only set in memory; it is saved when nextItemClicked or
                    // the previous handler stores the item.
                    currentItem.setVehInsItemStatus(VehicleInspectionItemStatus.Pass);
                    break;
                case Fail:
                    if (String.valueOf(currentItem.getVehInsItemStatus()).equals(viProcessType) &&
                            !currentItem.getVehInsItemIsPhotoOnFail() && !currentItem.getVehInsItemIsCommOnFail())
                    {
                        nextItemClicked();
                        return;
                    }

                    currentItem.setVehInsItemStatus(VehicleInspectionItemStatus.Fail);
                    break;
                case Advisory:
                    if (String.valueOf(currentItem.getVehInsItemStatus()).equals(viProcessType) &&
                            !currentItem.getVehInsItemIsPhotoOnAdvise() && !currentItem.getVehInsItemIsCommOnAdvise())
                    {
                        nextItemClicked();
                        return;
                    }

                    currentItem.setVehInsItemStatus(VehicleInspectionItemStatus.Advisory);
                    break;
            }

            // render the item back
            PopulateInspection();
        }
    }

    public void vi_item_take_photo_btn_click (View target)
    {
        if (CURRENT_VEHICLE_INSPECTION != null)
        {
            VehicleInspectionItemEntity currentItem = items.get(CURRENT_ITEM_INDEX - 1);
            if (currentItem != null)
            {
                // Only 5 photo for each item allowed.
                if(currentItem.getVehInsItemImageCount() == 5){
                    displayUserMessage(R.string.vehicle_inspection_max_photo, false);
                    return;
                }

                // merge the contents currently in the UI control into the database object
                VehicleInspectionItemEntity modifiedItem = InspectionItemView.RetrieveInspectionItem(currentItem);

                // save the item before generating the image name
                SaveItemToDatabase(modifiedItem);

                // The name uses the next photo number, so a count of 2 gives image 3. The count
                // only rises in onActivityResult after RESULT_OK, so a cancelled capture reuses
                // the same name.
                String imageName = modifiedItem.getDamageImageName(modifiedItem.getVehInsItemImageCount() + 1);
                // Kept in a field for onActivityResult; it is not saved in the bundle, so it is
                // null after a recreation.
                currentImageFile = new File(PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER, imageName);

                // Open camera only if we have physical storage installed.
                if (PdaApp.hasExternalStorageInstalled())
                {
                    // The photo is refused when getAvailableSpaceInKB reports less than 2048.
                    if (PdaApp.getAvailableSpaceInKB() < 2048) {
                        // Set result as failed.
                        displayUserMessage(R.string.general_no_space_to_take_photo, false);
                        return;
                    }

                    // Turn on camera.
                    openCameraPreview(this, PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER, imageName, null);
                }
                else
                {
                    // Set result as failed.
                    displayUserMessage(R.string.general_no_storage_save_photo, false);
                }
            }
        }
    }

    public void vi_item_open_gallery_click(View target)
    {
        VehicleInspectionItemEntity currentItem = items.get(CURRENT_ITEM_INDEX - 1);
        if (currentItem != null)
        {
            // The gallery finds this item's photos by directory and name prefix. The label joins
            // the item's index and text, so index 3 with text Tyres gives "3.Tyres".
            Intent iGal = new Intent(this, GalleryActivity.class);

            //Pass directory, prefix and label to the gallery screen to be able to identify what images to load...
            iGal.putExtra("com.zalrorix.ptransport.GALLERY_IMAGE_DIRECTORY_NAME", "Inspections");
            iGal.putExtra("com.zalrorix.ptransport.IMAGE_NAME_PREFIX", currentItem.getDamageImagePrefix());
            iGal.putExtra("com.zalrorix.ptransport.GALLERY_PHOTO_LABEL", currentItem.getVehInsItemInsIndex() + "." +  currentItem.getVehInsItemText());
            startActivity(iGal);
        }
    }

    public void vis_clear_signature (View target)
    {
        // Forwards to the sign control, which exists once the Sign step has been shown in this
        // instance.
        InspectionSignView.ClearSignature();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE) {
            // Works on the item at the current index and on currentImageFile from the take-photo
            // handler, or the same name worked out again after a recreation.
            VehicleInspectionItemEntity currentItem = items.get(CURRENT_ITEM_INDEX - 1);
            // A cancelled or failed capture leaves the image count unchanged.
            if (currentItem != null && resultCode == RESULT_OK) {
                if (currentImageFile == null) {
                    // The name is built again from count + 1, which matches the name the
                    // take-photo handler used as long as the count has not changed.
                    currentImageFile = new File(PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER, currentItem.getDamageImageName(currentItem.getVehInsItemImageCount() + 1));
                }
                // compress the photo
                ImageUtils.compressImageFile(currentImageFile);
                // The count rises only after the file has been compressed, and it is saved at once
                // so the next photo gets a new number.
                currentItem.setVehInsItemImageCount(currentItem.getVehInsItemImageCount() + 1);

                // save the updated image count
                SaveItemToDatabase(currentItem);

                // render the item back
                if (InspectionItemView != null) {
                    InspectionItemView.PopulateInspectionItem(currentItem, readOnlyFlag);
                }
            }
        }
    }

    /**
     * These public handlers forward damage-diagram clicks to the damage control, which exists once
     * the Damage step has been shown.
     */
    public void vid_broken_label_click (View v)
    {
        InspectionDamageView.vid_broken_label_click(v);
    }

    public void vid_damaged_label_click (View v)
    {
        InspectionDamageView.vid_damaged_label_click(v);
    }

    public void vid_na_label_click (View v)
    {
        InspectionDamageView.vid_na_label_click(v);
    }

    public void vid_no_damage_chk_click (View v)
    {
        InspectionDamageView.vid_no_damage_chk_click(v);
    }

    public void vid_clear_dmg_btn_click (View v)
    {
        InspectionDamageView.vid_clear_dmg_btn_click(v);
    }

    /**
     * Both save helpers do nothing in read-only mode, so viewing an inspection never writes to the
     * database.
     */
    private void SaveItemToDatabase(VehicleInspectionItemEntity item)
    {
        if (!readOnlyFlag)
        {
            VehicleInspectionItemManager.getInstance().createOrUpdateVehicleInspectionItem(item);
        }
    }

    private void SaveInspectionToDatabase(VehicleInspectionEntity inspection)
    {
        if (!readOnlyFlag)
        {
            VehicleInspectionManager.getInstance().createOrUpdateVehicleInspectionEntity(inspection);
        }
    }

    @Override
    public void onBackPressed() {
        QuitInspection();
    }

    /**
     * Previous button's event handler
     */
    @Override
    protected void onPreviousButtonClicked()
    {
        // Previous moves back one item or one step; from the first item it starts the quit flow
        // instead.
        switch(CurrentStep)
        {
            case Item:
            {
                if (CURRENT_ITEM_INDEX <= 1)
                {
                    QuitInspection();
                }
                else
                {
                    // Before going back, the item is merged and saved, so edits survive even
                    // though validation is not enforced on the way back.
                    VehicleInspectionItemEntity currentItem = items.get(CURRENT_ITEM_INDEX - 1);
                    if (currentItem != null) {
                        // merge the contents currently in the UI control into the database object
                        VehicleInspectionItemEntity modifiedItem = InspectionItemView.RetrieveInspectionItem(currentItem);

                        // validate the item; the result is not used when going back
                        InspectionItemView.ValidateInspectionItem(modifiedItem);

                        // save the item to the database
                        SaveItemToDatabase(modifiedItem);

                        CURRENT_ITEM_INDEX--;
                        PopulateInspection();
                    }
                }
            }
            break;
            case Damage:
            {
                // Damage goes back to the item step at the unchanged index, which is the last
                // item.
                CurrentStep = InspectionStep.Item;
                PopulateInspection();
            }
            break;
            case Sign:
            {
                // Sign goes back to the damage step only when the inspection has a damage image
                // type, using the same test nextItemClicked uses to skip that step.
                if (CURRENT_VEHICLE_INSPECTION.getVehInsDamageImageType() != null)
                {
                    CurrentStep = InspectionStep.Damage;
                }
                else
                {
                    CurrentStep = InspectionStep.Item;
                }

                PopulateInspection();
            }
            break;
        }
    }

    /**
     * Next button's event handler
     */
    @Override
    protected void onNextButtonClicked()
    {
        switch(CurrentStep)
        {
            case Item:
            {
                nextItemClicked();
            }
            break;
            case Damage:
            {
                // don't validate and merge if the user can't edit the values anyway
                if (!readOnlyFlag) {
                    // merge the contents currently in the UI control into the inspection
                    VehicleInspectionEntity modifiedInspection = CURRENT_VEHICLE_INSPECTION = InspectionDamageView.RetrieveInspectionDamage(CURRENT_VEHICLE_INSPECTION);
                    String validationMessage = InspectionDamageView.ValidateInspectionDamage(modifiedInspection);

                    // An empty validation message means the data is valid.
                    if (validationMessage.length() > 0) {
                        displayUserMessage(validationMessage, true);

                        // stay on this page if validation failed
                        return;
                    } else {
                        // save the inspection to the database
                        SaveInspectionToDatabase(CURRENT_VEHICLE_INSPECTION);
                    }
                }

                // In read-only mode the damage step is passed without merging or validating.
                CurrentStep = InspectionStep.Sign;
                PopulateInspection();
            }
            break;
            case Sign:
            {
                // don't validate and merge if the user can't edit the values anyway
                if (!readOnlyFlag && (CURRENT_VEHICLE_INSPECTION != null)) {
                    // Sign-off is validated before its details are merged into the inspection.
                    String validationMessage =  InspectionSignView.ValidateInspectionSign(DailyCheckStartTime, CURRENT_VEHICLE_INSPECTION);

                    if (validationMessage.length() > 0) {
                        displayUserMessage(validationMessage, true);

                        // stay on this page if validation failed
                        return;
                    } else {

                        // merge the sign-off details into the inspection
                        CURRENT_VEHICLE_INSPECTION = InspectionSignView.RetrieveInspectionSign(CURRENT_VEHICLE_INSPECTION);

                        // Failure is worked out from the stored items, together with whether
                        // advisories count as failures; the completion time is then set to now.
                        boolean failed = VehicleInspectionManager.getInstance().hasInspectionFailed(CURRENT_VEHICLE_INSPECTION.getVehInsId(), CURRENT_VEHICLE_INSPECTION.getVehInsAdviseIsFailure());
                        CURRENT_VEHICLE_INSPECTION.setVehInsCompletedDateTime(new java.util.Date(System.currentTimeMillis()));
                        CURRENT_VEHICLE_INSPECTION.setVehInsHasFailed(failed);

                        // save the item to the database
                        SaveInspectionToDatabase(CURRENT_VEHICLE_INSPECTION);

                        PdaApp.logToLogFile("Vehicle Daily Check(TemplateId:" + CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId() + ") completed " + (CURRENT_VEHICLE_INSPECTION.isTemplateMandatoryForVehicle() ? "[Mandatory]" : "[Adhoc]") + " by drvId - " + CURRENT_VEHICLE_INSPECTION.getVehInsDriverId() + " VehId - " + getVehicleId());

                        // Queue off inspection report
                        try
                        {
                            // If queuing the report throws, the stack trace is printed and the
                            // finally block still runs.
                            MessageManager.getInstance().sendVehicleInspectionReport(CURRENT_VEHICLE_INSPECTION);

                            hideSoftKeyboard(InspectionSignView);

                            displayUserMessage(R.string.vehicle_inspection_queued_to_send, true);

                            finish();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            // The finally block always clears the shared inspection and cancels
                            // the notification with id -4.
                            CURRENT_VEHICLE_INSPECTION = null;
                            NotificationUtils.GetInstance().cancel(-4);

                            // For a forced check, the message service is started and the crew and
                            // drug boxes are logged in on a background task. Then the main menu is
                            // brought to the front, clearing the activities above it.
                            if (forcedInspectionFlag)
                            {
                                // Attempt login for this vehicle.
                                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {

                                        messageManagerService.start(true);
                                        messageManagerService.DoLogin(CrewMemberIds, DrugBoxIds, true);
                                        return null;
                                    }
                                };
                                task.execute(new Void[]{null});

                                Intent selectCrewIntent = new Intent(VehicleInspectionActivity.this, MainMenuActivity.class);
                                selectCrewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(selectCrewIntent);
                            }
                        }
                    }
                }

                // This is reached whenever validation did not return early, including in read-only
                // mode, where Next on the sign page simply closes the screen.
                setResult(RESULT_OK);
                finish();

            }
            break;
        }
    }

    /**
     * Merges and validates the shown item. If validation fails, the message is shown and the same
     * item is drawn again. If it passes, the item is saved and the index moves forward; after the
     * last item the step changes instead.
     */
    private void nextItemClicked()
    {
        // validate items
        if (items != null && items.size() > 0)
        {
            VehicleInspectionItemEntity currentItem = items.get(CURRENT_ITEM_INDEX - 1);
            if (currentItem != null)
            {
                // merge the contents currently in the UI control into the database object
                VehicleInspectionItemEntity modifiedItem = InspectionItemView.RetrieveInspectionItem(currentItem);

                // validate the item
                String validationMessage = InspectionItemView.ValidateInspectionItem(modifiedItem);

                if (validationMessage.length() > 0) {
                    displayUserMessage(validationMessage, true);
                } else {
                    // save the item to the database
                    SaveItemToDatabase(modifiedItem);

                    // check whether this is the last item
                    if (CURRENT_ITEM_INDEX >= items.size()) {
                        // are we doing damage diagram?
                        if (CURRENT_VEHICLE_INSPECTION.getVehInsDamageImageType() != null)
                        {
                            CurrentStep = InspectionStep.Damage;
                        }
                        else
                        {
                            CurrentStep = InspectionStep.Sign;
                        }
                    } else {
                        CURRENT_ITEM_INDEX++;
                    }
                }

                // render the item back
                PopulateInspection();
            }
        }
    }

    /**
     * Logs and deletes the current inspection, then goes back to where the check was started from:
     * sign-in, main menu, or the inspection summary. The result is RESULT_CANCELED.
     */
    private void DoNotSaveInspection()
    {
        PdaApp.logToLogFile(getString(R.string.vehicle_inspection_select_delete) + "; insId:" + CURRENT_VEHICLE_INSPECTION.getVehInsId() + "; templateId:" + (int) CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());

        // delete the inspection
        VehicleInspectionManager.getInstance().DeleteInspection(CURRENT_VEHICLE_INSPECTION);

        if (fromLoginScreen)
        {
            Intent goBackToSignInIntent = new Intent(this, SignInActivity.class);
            goBackToSignInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(goBackToSignInIntent);
        }
        else if (fromLogoffButton)
        {
            Intent goBackToMainMenuIntent = new Intent(this, MainMenuActivity.class);
            goBackToMainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(goBackToMainMenuIntent);
        }
        else
        {
            // otherwise return to the inspection summary
            Intent intent = new Intent(VehicleInspectionActivity.this, VehicleInspectionSummary.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Read-only inspections just close. For editable ones, a recorded duration above zero gives a
     * yes/no prompt where Yes deletes the inspection. Otherwise a save-or-delete prompt is shown.
     */
    private void QuitInspection()
    {
        if (!readOnlyFlag)
        {
            if (CURRENT_VEHICLE_INSPECTION.getVehInsDuration() > 0) {
                // the inspection has a recorded duration: confirm before deleting it
                String viQuitSaveMessage = getString(R.string.vehicle_inspection_save_min_duration_prompt);
                final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", viQuitSaveMessage, null);

                yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yesNoPromptDialog.dismissDialog();
                        DoNotSaveInspection();
                    }
                });
                yesNoPromptDialog.show();
            } else {
                // otherwise offer to save or delete the inspection
                String viQuitSaveMessage = getString(R.string.general_quit_save_prompt_body_txt);
                // The $MORETEXT$ placeholder in the prompt body is filled with a note that a drawn
                // signature is not kept.
                viQuitSaveMessage = viQuitSaveMessage.replace("$MORETEXT$", "Drawn signature won't be saved.\n");
                final QuitSavePromptDialog quitSavePromptDialog = new QuitSavePromptDialog(this, "", viQuitSaveMessage);

                quitSavePromptDialog.setOnSaveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitSavePromptDialog.dismissDialog();
                        PdaApp.logToLogFile(getString(R.string.vehicle_inspection_select_save) + "; insId:" + CURRENT_VEHICLE_INSPECTION.getVehInsId() + "; templateId:" + (int) CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());

                        if (forcedInspectionFlag)
                        {
                            Intent selectCrewIntent = new Intent();
                            setResult(RESULT_OK, selectCrewIntent);
                        }

                        if(CURRENT_VEHICLE_INSPECTION != null){
                            // Keeping the inspection passes it, along with the vehicle and crew,
                            // to DeleteAllIncompleteInspections; this runs only when the shared
                            // inspection is still set.
                            VehicleInspectionManager.getInstance().DeleteAllIncompleteInspections(getVehicleId(), CrewMemberIds, CURRENT_VEHICLE_INSPECTION);
                        }

                        if (fromLoginScreen)
                        {
                            Intent goBackToSignInIntent = new Intent(VehicleInspectionActivity.this, SignInActivity.class);
                            goBackToSignInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(goBackToSignInIntent);
                        }
                        else if (fromLogoffButton)
                        {
                            Intent goBackToMainMenuIntent = new Intent(VehicleInspectionActivity.this, MainMenuActivity.class);
                            goBackToMainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(goBackToMainMenuIntent);
                        }
                        else
                        {
                            // otherwise return to the inspection summary
                            Intent intent = new Intent(VehicleInspectionActivity.this, VehicleInspectionSummary.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                        setResult(RESULT_CANCELED);
                        VehicleInspectionActivity.this.finish();
                    }
                });

                quitSavePromptDialog.setOnDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitSavePromptDialog.dismissDialog();
                        DoNotSaveInspection();
                    }
                });

                quitSavePromptDialog.show();
            }
        }
        else
        {
            // read only: nothing to save
            finish();
        }
    }

    /**
     * Steps run in the order Item, Damage, Sign, and Damage is skipped when the inspection has no
     * damage image type.
     */
    public enum InspectionStep
    {
        Item,
        Damage,
        Sign
    }

    /**
     * Set by the take-photo handler and read in onActivityResult. It is not part of the saved
     * state, which is why that method can rebuild the name.
     */
    File currentImageFile;

}
