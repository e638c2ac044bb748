/*
 * Lists the shifts stored for the current vehicle as cards. When there are none, it shows an
 * empty-state panel saying whether the vehicle's extra parameters have been received. populate
 * runs from onResume, so the list and panel are rebuilt each time the screen returns to the front,
 * after onCreate has looked up every view they use. The previous button, back press and return
 * button all just close the activity, and the next button does nothing.
 */
package com.zalrorix.ptransport.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.adapter.VehicleShiftsCardAdapter;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftManager;
import com.zalrorix.ptransport.listener.CardClickListener;
import com.zalrorix.ptransport.utils.DisplayUtils;

import java.util.List;

public class VehicleShiftsActivity extends BaseActivity {

    private RecyclerView vehicle_shift_list;
    private RecyclerView.Adapter vehicle_shift_list_adapter;
    private RecyclerView.LayoutManager vehicle_shift_list_manager;
    private TextView vehicle_shift_last_received_txt;
    private ImageView vehicle_shift_received_info_img;
    private TextView vehicle_shift_not_received_top_txt;
    RelativeLayout vehicle_shift_empty_lyt;
    private TextView vehicle_shift_received_info_txt;


    public VehicleShiftsActivity() {
        super(R.string.vs_title, false, false, false);
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {
        return;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_shift);
        this.ClearTopAppBarScrollFlags();

        vehicle_shift_list = findViewById(R.id.vehicle_shift_list);
        vehicle_shift_last_received_txt = findViewById(R.id.vehicle_shift_last_received_txt);
        vehicle_shift_received_info_img = findViewById(R.id.vehicle_shift_received_info_img);
        vehicle_shift_not_received_top_txt = findViewById(R.id.vehicle_shift_not_received_top_txt);
        vehicle_shift_empty_lyt = findViewById(R.id.vehicle_shift_empty_lyt);
        vehicle_shift_received_info_txt = findViewById(R.id.vehicle_shift_received_info_txt);

        this.ShowFooterReturnButton(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume means changes to stored shifts made while the screen was in the
        // background appear when it returns.
        populate();
    }

    private void populate(){

        // Both lookups use the same getVehicleId value. A null or empty shift list goes to the
        // empty-state branch.
        List<VehicleShiftEntity> shiftList = VehicleShiftManager.getInstance().getShiftList(getVehicleId());
        VehicleEntity vehicle = VehicleManager.getInstance().getVehicleById(getVehicleId());

        if(shiftList!=null && shiftList.size() > 0){
            vehicle_shift_list.setVisibility(View.VISIBLE);
            vehicle_shift_empty_lyt.setVisibility(View.GONE);

            // Each call creates a fresh one-column grid manager and a fresh adapter, replacing the
            // previous ones.
            vehicle_shift_list_manager = new GridLayoutManager(this, 1);
            vehicle_shift_list.setLayoutManager(vehicle_shift_list_manager);

            // Card taps go to a listener with an empty body, so clicking a card does nothing.
            vehicle_shift_list_adapter = new VehicleShiftsCardAdapter(this, shiftList, new CardClickListener() {
                @Override
                public void onCardClick(int pos, String data1, String data2, String data3) {


                }
            });
            vehicle_shift_list.setAdapter(vehicle_shift_list_adapter);

            // Plays the entry animation from R.anim.layout_controller as the list items are laid
            // out.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_controller);
            vehicle_shift_list.setLayoutAnimation(controller);

            if(vehicle!=null){
                // The top notice shows only while the vehicle has no extra-parameters received
                // date. With a null vehicle, its visibility is left as it was.
                vehicle_shift_not_received_top_txt.setVisibility(vehicle.getVehicleExtraParamsReceivedDt() == null ? View.VISIBLE : View.GONE);
            }
        }else{
            vehicle_shift_empty_lyt.setVisibility(View.VISIBLE);
            vehicle_shift_list.setVisibility(View.GONE);

            // With a null vehicle, the empty panel still shows, but none of its icon or texts are
            // set here.
            if(vehicle!=null){
                // A received date means the parameters arrived but no shifts are stored: this
                // shows the disagree icon, the no-shift text, the formatted last-received time and
                // a bounce animation. Without a date, it shows the internet icon and the
                // retrieving text, and leaves the last-received text unchanged.
                if(vehicle.getVehicleExtraParamsReceivedDt() != null){
                    vehicle_shift_received_info_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_disagree));
                    vehicle_shift_received_info_txt.setText(R.string.vs_no_vehicle_shift);
                    vehicle_shift_last_received_txt.setText("Last Received: " + DisplayUtils.formatDateAsDDMMYYHHMM(vehicle.getVehicleExtraParamsReceivedDt()));

                    Animation developAnim= AnimationUtils.loadAnimation(this, R.anim.bounce);
                    vehicle_shift_received_info_img.startAnimation(developAnim);

                }else{
                    vehicle_shift_received_info_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_internet));
                    vehicle_shift_received_info_txt.setText(R.string.vs_no_vehicle_shift_retrieving);
                }
            }
        }
    }

    /**
     * Takes a single View parameter, the form android:onClick layout handlers use. It closes the
     * activity like the other exits.
     */
    public void onReturnClicked(View view){
        finish();
    }
}
