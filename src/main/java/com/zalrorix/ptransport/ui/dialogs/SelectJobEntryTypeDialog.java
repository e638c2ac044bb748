/*
 * Presents a dialog that cannot be cancelled, where the user picks either a transport job or a
 * responder job and is then sent to the matching entry screen. Tapping a card highlights it and
 * dims the other one, and the choice is recorded in SELECTED_TYPE. The Done button will not go on
 * until a card has been chosen. Once one has, it closes the dialog at once, then after a delay
 * read from resources it checks that the needed reference lists are loaded before starting the
 * activity. Messages go through the host, which is cast to BaseActivity.
 */
package com.zalrorix.ptransport.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.MobilityLevelEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobPriorityEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobTypeEntity;
import com.zalrorix.ptransport.dbentities.TransportTypesEntity;
import com.zalrorix.ptransport.entityManagers.MobilityLevelManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobPriorityManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobTypeManager;
import com.zalrorix.ptransport.entityManagers.TransportTypeManager;
import com.zalrorix.ptransport.ui.AddJob.NewJobEntryActivity;
import com.zalrorix.ptransport.ui.AddJob.NewResponderJobEntryActivity;
import com.zalrorix.ptransport.ui.BaseActivity;

import java.util.List;

public class SelectJobEntryTypeDialog extends Dialog {

    private Activity
            activity;

    private CardView sje_transport,
            sje_responder_check;
    private ImageView sje_transport_img,
            sje_responder_img,
            sje_transport_tick,
            sje_responder_tick;

    private TextView sje_transport_txt,
            sje_responder_txt;

    /**
     * These are selection codes. SELECTED_TYPE stays NONE until a card is tapped, then holds the
     * code of whichever card was tapped last.
     */
    private byte NONE = 0,
            TRANSPORT_TYPE= 1,
            RESPONDER_TYPE = 2,
            SELECTED_TYPE;

    public SelectJobEntryTypeDialog(Activity _activity){
        super(_activity);

        activity = _activity;

        // Starting at NONE makes Done reject the tap until the user has picked a card.
        SELECTED_TYPE = NONE;

        // This delay in milliseconds is shared by the Done button's posted launch.
        final int delay = activity.getResources()
                .getInteger(R.integer.dialog_medium_actionDelay);

        // The layout is inflated without a parent because it becomes the dialog's content view
        // further down.
        RelativeLayout rl = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.dialog_select_job_entry_type, null);
        sje_transport_img = rl.findViewById(R.id.sje_transport_img);
        sje_responder_img = rl.findViewById(R.id.sje_responder_img);
        sje_transport_txt = rl.findViewById(R.id.sje_transport_txt);
        sje_responder_txt = rl.findViewById(R.id.sje_responder_txt);
        sje_transport_tick = rl.findViewById(R.id.sje_transport_tick);
        sje_responder_tick = rl.findViewById(R.id.sje_responder_tick);
        sje_transport = rl.findViewById(R.id.sje_transport);
        sje_responder_check = rl.findViewById(R.id.sje_responder_check);

        // Both images start dimmed so that neither option looks chosen when the dialog opens.
        sje_transport_img.setAlpha(0.3f);
        sje_responder_img.setAlpha(0.3f);

        //transport
        sje_transport.setOnClickListener(view -> {
            // Selecting transport shows its tick, full-opacity image and strong text colour, and
            // sets the responder card to the pale state, so only one card ever looks selected.
            sje_transport_tick.setVisibility(View.VISIBLE);
            sje_responder_tick.setVisibility(View.GONE);

            sje_transport_img.setAlpha(1.0F);
            sje_responder_img.setAlpha(0.3F);

            sje_transport_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl)
            );

            sje_responder_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl_pale)
            );
            SELECTED_TYPE = TRANSPORT_TYPE;
        });

        //responder
        sje_responder_check.setOnClickListener(view -> {
            // This mirrors the transport handler with the two cards swapped.
            sje_transport_tick.setVisibility(View.GONE);
            sje_responder_tick.setVisibility(View.VISIBLE);

            sje_transport_img.setAlpha(0.3F);
            sje_responder_img.setAlpha(1.0F);

            sje_transport_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl_pale)
            );

            sje_responder_txt.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(),R.color.take_view_photo_lbl)
            );
            SELECTED_TYPE = RESPONDER_TYPE;
        });

        (rl.findViewById(R.id.svc_ok_btn)).setOnClickListener(v -> {
            // With no choice made, the dialog shows a message and stays open.
            if(SELECTED_TYPE == NONE) {
                ((BaseActivity) activity).displayUserMessage("Please select a job type and then tap Done button", true);
            }else{
                // The dialog is dismissed straight away below, and the activity starts only when
                // this posted runnable fires after the delay. SELECTED_TYPE is read at that
                // moment.
                new Handler().postDelayed(() -> {
                    if (SELECTED_TYPE == RESPONDER_TYPE) {
                        //if responder
                        if(canCreateResponderJob()) {
                            Intent intent = new Intent(activity, NewResponderJobEntryActivity.class);
                            activity.startActivity(intent);
                        }
                    }else if (SELECTED_TYPE == TRANSPORT_TYPE){
                        // If a check fails, its message is shown and no screen is opened. The
                        // dialog is already gone, so the user has to open it again.
                        if(canCreateTransportJob()) {
                            Intent intent = new Intent(activity, NewJobEntryActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }, delay);
                dismiss();
            }
        });

        // Android requires this call before setContentView. Calling it after content has been
        // added throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rl);
        // The back key and taps outside do not close this dialog, so only a valid Done tap
        // dismisses it.
        setCancelable(false);

        // A transparent decor background lets the layout's own background show, and 10px of side
        // padding keeps it off the screen edges.
        final View dv = getWindow().getDecorView();
        dv.setBackgroundResource(android.R.color.transparent);
        dv.setPadding(10, 0, 10, 0);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    /**
     * Mobility levels are checked first, then transport types. A null or empty list fails and
     * shows a message naming that list. When both are empty, only the mobility level message
     * appears.
     */
    private boolean canCreateTransportJob(){
        List<MobilityLevelEntity> list = MobilityLevelManager.getInstance().getAllMobilityLevels();
        if(list!=null && list.size()>0){
            List<TransportTypesEntity> list1 = TransportTypeManager.getInstance().getAllTransportTypes();
            if(list1 !=null && list1.size()>0) {
                //can create job
                return true;
            }else{
                ((BaseActivity) activity).displayUserMessage("Please set up active transport type in RMS and reload parameters from login screen!", false);
                return false;
            }
        }else{
            ((BaseActivity) activity).displayUserMessage("Please set up active mobility level in RMS and reload parameters from login screen!", false);
            return false;
        }
    }
    /**
     * This follows the same order as the transport check: responder job types first, then
     * priorities. The first null or empty list found decides which message is shown.
     */
    private boolean canCreateResponderJob(){
        List<ResponderJobTypeEntity> list = ResponderJobTypeManager.getInstance().getAllTypes();
        if(list!=null && list.size()>0){
            List<ResponderJobPriorityEntity> list1 = ResponderJobPriorityManager.getInstance().getAllPriority();
            if(list1 !=null && list1.size()>0) {
                //can create job
                return true;
            }else{
                ((BaseActivity) activity).displayUserMessage("Please set up active responder job priority in RMS and reload parameters from login screen!", false);
                return false;
            }
        }else{
            ((BaseActivity) activity).displayUserMessage("Please set up active responder job type in RMS and reload parameters from login screen!", false);
            return false;
        }
    }

    /**
     * This public wrapper lets the host close the dialog itself.
     */
    public void dismissDialog(){
        dismiss();
    }
}
