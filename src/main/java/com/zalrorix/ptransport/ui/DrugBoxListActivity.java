/*
 * Lists every drug box stored locally and lets the crew take out, open, record-check or return a
 * box for the current vehicle. populate rebuilds the rows from DrugBoxManager and sets each row's
 * listeners by whether the box is assigned to this vehicle. A take-out sends a message, then polls
 * the stored box every 2 seconds through the shared handler until it shows this vehicle, while a
 * 15 second timeout decides the outcome otherwise. currentDrugBoxEntity and
 * requestDrugBoxDrugsProgressDialog are shared by the row handlers, the poll and the timeout, so
 * they must be set before those callbacks run.
 */
package com.zalrorix.ptransport.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.ui.controls.DrugBoxListItem;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.google.android.material.button.MaterialButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class DrugBoxListActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    RelativeLayout dbla_empty_lyt;
    TextView dbla_received_info_txt;
    ImageView dbla_no_drug_img;
    MaterialButton dbla_refresh_btn;
    /**
     * The box last chosen from a row's take-out button or menu; the poll, the timeout and every
     * menu action read it, so a later choice changes which box they act on.
     */
    DrugBoxEntity currentDrugBoxEntity;
    /**
     * Progress dialog of the pending take-out, or null once the poll has succeeded; the timeout
     * compares it with the dialog it started with to tell whether its request is still the live
     * one.
     */
    AlertDialog requestDrugBoxDrugsProgressDialog;

    /**
     * Shared by the poll so the timeout can drop pending poll runs with removeCallbacks.
     */
    Handler handler = new Handler();

    /**
     * Re-reads the box from DrugBoxManager on each tick, since the reply changes the stored record
     * and not currentDrugBoxEntity. When the box shows this vehicle, the list is rebuilt, the
     * dialog closed and the field set to null, which makes the timeout return early; otherwise
     * another tick is queued 2000 ms later.
     */
    Runnable checkForDrugsResponseRunnable = new Runnable() {
        public void run() {
            int DrugBoxId = currentDrugBoxEntity.getId();
            DrugBoxEntity iDrugBoxEntity = DrugBoxManager.getInstance().getDrugBoxById(DrugBoxId);
            if (Objects.equals(iDrugBoxEntity.getAssignedVehicleId(), getVehicleId())) {
                populate(false);
                requestDrugBoxDrugsProgressDialog.cancel();
                requestDrugBoxDrugsProgressDialog = null;
                displayUserMessage(R.string.dbla_take_out_success_msg, true);
            } else {
                checkForDrugBoxDrugsResponse();
            }
        }
    };

    public DrugBoxListActivity() {
        super(R.string.dbla_title,false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_box_list_activity);
        ClearTopAppBarScrollFlags();
        dbla_no_drug_img = (ImageView)findViewById(R.id.dbla_no_drug_img);
        dbla_empty_lyt = (RelativeLayout)findViewById(R.id.dbla_empty_lyt);
        dbla_received_info_txt = (TextView)findViewById(R.id.dbla_received_info_txt);
        dbla_refresh_btn = (MaterialButton)findViewById(R.id.dbla_refresh_btn);
        ShowFooterReturnButton(true);
        populate(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rows are built only after the vehicle's extra parameters have been received; before that, or
     * when DrugBoxManager gives null or an empty list, the empty layout is shown. iAnimate only
     * decides whether the layout animation is set; first load and the refresh button pass true.
     */
    private void populate(boolean iAnimate) {
        VehicleEntity foundVehicle = VehicleManager.getInstance().getVehicleById(getVehicleId());
        LinearLayout drug_box_item_ll = (LinearLayout)findViewById(R.id.dbla_drug_box_item_container_lyt);
        drug_box_item_ll.setVisibility(View.VISIBLE);
        dbla_empty_lyt.setVisibility(View.GONE);
        boolean showEmptyLayout = true;
        if (foundVehicle != null && foundVehicle.getVehicleExtraParamsReceivedDt() != null) {
            drug_box_item_ll.removeAllViews();
            List<DrugBoxEntity> itemList = new ArrayList<DrugBoxEntity>();
            itemList = DrugBoxManager.getInstance().getAllDrugBoxes();
            if (itemList != null && itemList.size() > 0) {
                for (DrugBoxEntity ie: itemList) {
                    DrugBoxListItem drugBoxListItem = new DrugBoxListItem(this, ie);
                    if (ie != null) {
                        // Boxes assigned here that hold drugs get open and menu actions; a box
                        // assigned here with no drugs matches neither branch and gets no
                        // listeners.
                        if (ie.getAssignedVehicleId() != null && Objects.equals(ie.getAssignedVehicleId(), getVehicleId()) &&
                                ie.getDrugs().size() > 0) {
                            drugBoxListItem.setOnSelectedItemListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    drugBoxItemClicked(v);
                                }
                            });
                            drugBoxListItem.setOnMenuOptionListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    drugBoxMenuOptionClicked(v);
                                }
                            });
                        } else if (ie.getAssignedVehicleId() == null || !Objects.equals(ie.getAssignedVehicleId(), getVehicleId()))  {
                            drugBoxListItem.setOnTakeOutDrugBoxListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    drugBoxTakeOutClicked(v);
                                }
                            });
                        }
                    }
                    // Any entry added here is enough to keep the empty layout hidden.
                    drug_box_item_ll.addView(drugBoxListItem);
                    showEmptyLayout = false;
                }
                if (iAnimate) {
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                            this, R.anim.layout_controller);
                    drug_box_item_ll.setLayoutAnimation(controller);
                }
            }
        }

        // Parameters received but no boxes shows a bouncing disagree icon; no vehicle or no
        // parameters yet shows the internet icon, the retrieving text and the refresh button.
        if (showEmptyLayout) {
            drug_box_item_ll.setVisibility(View.GONE);
            dbla_empty_lyt.setVisibility(View.VISIBLE);
            if (foundVehicle != null && foundVehicle.getVehicleExtraParamsReceivedDt() != null) {
                dbla_no_drug_img.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_disagree));
                Animation animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
                dbla_no_drug_img.startAnimation(animBounce);
            } else {
                dbla_no_drug_img.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_internet));
                dbla_received_info_txt.setText(R.string.dbla_retrieving);
                dbla_refresh_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onResume does not rebuild the list, so apart from take-out and return this is what picks up
     * parameters or boxes stored after onCreate.
     */
    public void dbla_refresh_btn_click(View view) {
        populate(true);
    }

    //region Take Out Drugs
    private void checkForDrugBoxDrugsResponse() {
        // Each call queues one poll run 2000 ms later; the runnable calls this again until it
        // succeeds or the timeout removes it.
        handler.postDelayed(checkForDrugsResponseRunnable, 2000);
    }

    /**
     * Confirm, show a progress dialog, send the request 200 ms later, then poll and arm a 15
     * second timeout. A box held by another vehicle gets extra prompt text with $DRIVER$ replaced
     * by that vehicle's buddy number.
     */
    private void drugBoxTakeOutClicked(View iView) {
        DrugBoxListItem drugBoxListItem = (DrugBoxListItem)iView;
        if (drugBoxListItem != null) {
            currentDrugBoxEntity = drugBoxListItem.GetDrugBox();
            String messageString = getString(R.string.dbla_take_out_prompt);
            if (currentDrugBoxEntity.getAssignedVehicleId() != null) {
                messageString += getString(R.string.dbla_take_out_prompt_extra_info)
                        .replace("$DRIVER$",currentDrugBoxEntity.getAssignedVehicleBuddyNumber());
            }
            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this,
                    "", messageString, getString(R.string.general_no_button));
            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesNoPromptDialog.dismissDialog();
                    requestDrugBoxDrugsProgressDialog = showProgressDialog(DrugBoxListActivity.this);
                    // The timeout and the catch block compare the field with this copy so they
                    // only act on or clear the field while it still belongs to this request.
                    final AlertDialog requestDialog = requestDrugBoxDrugsProgressDialog;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int drugBoxId = currentDrugBoxEntity.getId();
                                UUID outGoingMsgId = messageManager.sendTakeOutDrugBoxMessageData(getVehicleId(), new Date(),drugBoxId);
                                checkForDrugBoxDrugsResponse();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The field differs when the poll already succeeded and
                                        // set it to null or a later take-out replaced it; either
                                        // way this request needs no timeout handling.
                                        if (requestDrugBoxDrugsProgressDialog != requestDialog) {
                                            return;
                                        }
                                        // Polling stops before the outcome is read from the stored
                                        // box: still not this vehicle counts as failure, otherwise
                                        // the list is rebuilt as success.
                                        handler.removeCallbacks(checkForDrugsResponseRunnable);
                                        if (requestDrugBoxDrugsProgressDialog != null) {
                                            DrugBoxEntity iDrugBoxEntity = DrugBoxManager.getInstance().getDrugBoxById(currentDrugBoxEntity.getId());
                                            if (!Objects.equals(iDrugBoxEntity.getAssignedVehicleId(), getVehicleId())) {
                                                DrugBoxListActivity.this.displayUserMessage(
                                                        getString(R.string.dbla_failed_to_send_take_out_request), true);
                                            } else {
                                                populate(false);
                                                displayUserMessage(R.string.dbla_take_out_success_msg, true);
                                            }
                                            // The outgoing take-out message is removed from the
                                            // message store on both outcomes.
                                            PDAMessageEntity messageEntity = messageManager.getMessageById(outGoingMsgId);
                                            if (messageEntity != null) {
                                                messageManager.deleteMessage(messageEntity);
                                            }
                                            requestDrugBoxDrugsProgressDialog.cancel();
                                        }
                                    }
                                }, 15000);
                            } catch (Exception e) {
                                // If the send itself threw, no poll or timeout was queued yet, so
                                // cancelling the dialog here ends the request.
                                PdaApp.logToLogFile("drugBoxTakeOutClicked() - Exception: " + Log.getStackTraceString(e));
                                if (requestDrugBoxDrugsProgressDialog == requestDialog) {
                                    requestDrugBoxDrugsProgressDialog = null;
                                }
                                requestDialog.cancel();
                                DrugBoxListActivity.this.displayUserMessage(
                                        getString(R.string.dbla_failed_to_send_take_out_request), true);
                            }
                        }
                    }, 200);
                }
            });
            yesNoPromptDialog.show();
        }
    }
    //endregion

    //region Record check menu item clicked
    private void recordCheckMenuItemClicked(DrugBoxEntity iDrugBoxEntity) {
        // Record check needs both the config switch and at least one drug in the box; CLEAR_TOP
        // with SINGLE_TOP brings back an existing RecordCheckDrugsListActivity in the task instead
        // of stacking another.
        if (!configManager.isRecordCheckOnDrugBoxEnabled()) {
            displayUserMessage(R.string.drc_not_enabled, false);
        } else {
            if (iDrugBoxEntity != null && iDrugBoxEntity.getDrugs().size() > 0) {
                Intent recordCheckListActivity = new Intent(this, RecordCheckDrugsListActivity.class);
                recordCheckListActivity.putExtra("com.zalrorix.ptransport.DRUG_BOX_ID", iDrugBoxEntity.getId());
                recordCheckListActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(recordCheckListActivity);
            } else {
                displayUserMessage(R.string.dbla_no_drug, true);
            }
        }
    }
    //endregion

    //region Drug Box Item
    private void openDrugsActivity(DrugBoxEntity iDrugBoxEntity) {
        // A null box or one with no drugs gets the no-drug message instead of DrugsListActivity.
        if (iDrugBoxEntity != null && iDrugBoxEntity.getDrugs().size() > 0) {
            Intent drugBoxListActivity = new Intent(this, DrugsListActivity.class);
            drugBoxListActivity.putExtra("com.zalrorix.ptransport.DRUG_BOX_ID", iDrugBoxEntity.getId());
            drugBoxListActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(drugBoxListActivity);
        } else {
            displayUserMessage(R.string.dbla_no_drug, true);
        }
    }

    private void drugBoxItemClicked(View iView) {
        DrugBoxListItem drugBoxListItem = (DrugBoxListItem)iView;
        if (drugBoxListItem != null) {
            DrugBoxEntity iDrugBoxEntity = drugBoxListItem.GetDrugBox();
            openDrugsActivity(iDrugBoxEntity);
        }
    }

    /**
     * Stores the row's box in currentDrugBoxEntity for onMenuItemClick and anchors the popup on
     * the row's menu icon.
     */
    private void drugBoxMenuOptionClicked(View iView) {
        DrugBoxListItem drugBoxListItem = (DrugBoxListItem)iView;
        ImageView menuOptionImg = (ImageView)drugBoxListItem.findViewById(R.id.dbli_menu_option_img);
        if (drugBoxListItem != null) {
            currentDrugBoxEntity = drugBoxListItem.GetDrugBox();
            PopupMenu popup = new PopupMenu(this, menuOptionImg);
            try {
                // PopupMenu hides item icons by default; reflection reaches its private mPopup
                // helper and calls setForceShowIcon(true). If the field or method is absent the
                // exception is printed and the menu opens without forced icons.
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            popup.getMenuInflater().inflate(R.menu.drug_box_item_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }
    //endregion

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every item, known or not, is reported as handled by returning true.
        switch (menuItem.getItemId()) {
            case R.id.drug_box_item_menu_view_btn:
                openDrugsActivity(currentDrugBoxEntity);
                break;
            case R.id.drug_box_item_menu_record_check_btn:
                recordCheckMenuItemClicked(currentDrugBoxEntity);
                break;
            // After confirmation the return message is sent, the box is unassigned and saved, and
            // its drugs are deleted locally before the rows are rebuilt. A throw at any step is
            // only logged, and steps already done stay done.
            case R.id.drug_box_item_menu_return_btn:
                YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this,
                        "", getString(R.string.dbla_send_return_prompt),
                        getString(R.string.general_no_button));
                yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yesNoPromptDialog.dismissDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int drugBoxId = currentDrugBoxEntity.getId();
                                    messageManager.sendDrugReturnMessageData(getVehicleId(),new Date(), drugBoxId);
                                    currentDrugBoxEntity.setAssignedVehicleId(null);
                                    DrugBoxManager.getInstance().CreateOrUpdateDrugBox(currentDrugBoxEntity);
                                    DrugManager.getInstance().DeleteAllDrugByBoxId(drugBoxId);
                                    populate(false);
                                    displayUserMessage(R.string.dbla_return_box_queue_msg, true);
                                } catch (Exception e) {
                                    PdaApp.logToLogFile("onMenuItemClick() - Exception: " + Log.getStackTraceString(e));
                                }
                            }
                        }, 200);
                    }
                });
                yesNoPromptDialog.show();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onNextButtonClicked() {
    }

    @Override
    protected void onPreviousButtonClicked() {
        // Previous, back and footer return all leave at once, with no confirmation.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onReturnClicked(View v) {
        finish();
    }
}
