/*
 * Shows one crew member as a row with a name, a driver/crew icon and an optional delete button,
 * and reports taps to listeners supplied by the caller. The constructor inflates the layout and
 * starts the row in crew-member state. It switches the row to driver state when its id matches the
 * logged-in driver id held by ConfigManager. Tapping the row marks it as driver before calling the
 * row listener. The driver state lives only in the icon's content description and background.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;

public class CrewMemberItem extends LinearLayout {

    //<editor-fold desc="Fields...">
    final String DRIVER = "driver", CREWMEMBER="Crew.Member";
    private TextView scm_crew_name_txt;
    private ImageView scm_driver_img_btn, scm_delete_img_btn;
    private LinearLayout scm_delete_img_lyr, scm_main_lyt;
    private View.OnClickListener onDriverOrCrewClickListener=null, onDeleteClickListener=null;
    private int CrewMemberId;
    //</editor-fold>

    //<editor-fold des="Constructors...">
    public CrewMemberItem(Context context, int CrewMemberId, String crewMemberName, boolean isDeleteButtonVisible, View.OnClickListener onDriverOrCrewClickListener, View.OnClickListener onDeleteClickListener) {
        super(context);

        this.CrewMemberId = CrewMemberId;

        // inflate the layout
        LayoutInflater.from(context).inflate(R.layout.crew_member_item, this);

        scm_crew_name_txt = (TextView) findViewById(R.id.scm_crew_name_txt);
        scm_driver_img_btn = (ImageView) findViewById(R.id.scm_driver_img_btn);
        scm_delete_img_btn = (ImageView) findViewById(R.id.scm_delete_img_btn);
        scm_delete_img_lyr = (LinearLayout) findViewById(R.id.scm_delete_img_lyr);
        // GONE rather than INVISIBLE, so a hidden delete button takes no space in the row.
        scm_delete_img_lyr.setVisibility(isDeleteButtonVisible ? View.VISIBLE : View.GONE);
        scm_main_lyt = (LinearLayout) findViewById(R.id.scm_main_lyt);

        scm_crew_name_txt.setText(crewMemberName);

        // Every row starts as a crew member; only the logged-in driver check below or a tap on the
        // row can promote it.
        setAsCrewMember();

        // events...
        scm_main_lyt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                driverSelectionClick(v);
            }
        });
        scm_delete_img_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClick(v);
            }
        });

        // set event handlers
        this.onDriverOrCrewClickListener = onDriverOrCrewClickListener;
        this.onDeleteClickListener = onDeleteClickListener;

        // The null check guards the unboxing, so with no logged-in driver the row stays a crew
        // member; otherwise the Short is widened to int, so id 7 matches a stored driver id of 7.
        Short loggedInDriverId = ConfigManager.getInstance().getLoggedInDriverId(PdaApp.context);
        if (loggedInDriverId != null && CrewMemberId == loggedInDriverId){
            setAsDriver();
        }

    }
    //</editor-fold>

    //<editor-fold desc="Click Event Handlers...">
    protected void deleteClick(View v) {
        // just fire the event handler...
        if (onDeleteClickListener != null)
            onDeleteClickListener.onClick(CrewMemberItem.this);
    }

    /**
     * Marks only this row as driver and does not demote any other row; it runs only while the row
     * layout is clickable (see setItemClickable).
     */
    protected void driverSelectionClick(View v){
        setAsDriver();

        // Fire the event handler
        if (onDriverOrCrewClickListener != null)
            onDriverOrCrewClickListener.onClick(CrewMemberItem.this);

    }
    //</editor-fold>

    //<editor-fold desc="Setter / Getters...">
    public void setAsDriver(){
        scm_driver_img_btn.setContentDescription(DRIVER);
        scm_driver_img_btn.setBackgroundResource(R.drawable.vehicle_driver);
    }

    public boolean isDriver()
    {
        String contentDesc = scm_driver_img_btn.getContentDescription() != null ? scm_driver_img_btn.getContentDescription().toString() : "";
        return contentDesc == DRIVER;
    }

    public void setAsCrewMember(){
        scm_driver_img_btn.setContentDescription(CREWMEMBER);
        scm_driver_img_btn.setBackgroundResource(R.drawable.vehicle_driver_gray);
    }

    /**
     * Turning this off stops row taps from reaching driverSelectionClick, so tapping can no longer
     * change the driver state; the delete button is not affected.
     */
    public void setItemClickable(boolean clickable){
        scm_main_lyt.setClickable(clickable);
    }

    public int getCrewMemberId() {
        return CrewMemberId;
    }

    /**
     * Read back from the label set in the constructor rather than from a stored field.
     */
    public String getCrewMemberName(){
        return scm_crew_name_txt.getText().toString();
    }
    //</editor-fold>
}
