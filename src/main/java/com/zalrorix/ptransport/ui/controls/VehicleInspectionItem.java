/*
 * Renders one vehicle-inspection checklist row as a compound view and moves its state between that
 * view and a VehicleInspectionItemEntity. The constructor inflates the layout and caches the child
 * views. PopulateInspectionItem resets them all through InitializeItemElements, then highlights
 * the status the entity holds and reveals the comment and photo areas for a set status.
 * RetrieveInspectionItem copies the typed comment back into an entity. ValidateInspectionItem
 * checks the comment and photo rules for the entity's status and returns an empty string when the
 * row is acceptable. readOnlyFlag, set by the populate call, decides whether the row can be edited
 * and whether validation runs at all.
 */
package com.zalrorix.ptransport.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.ptransport.enums.VehicleInspectionItemStatus;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class VehicleInspectionItem extends LinearLayout {

    /**
     * Inflates the row layout into this view and looks up each child once, so later calls only
     * touch cached fields. The three status choices reuse one included layout whose inner views
     * share ids. Each inner view is therefore found inside its own include (pass, fail, advise);
     * looking from the root instead would return the first match every time.
     */
    public VehicleInspectionItem(Context context, Activity currentActivity) {
        super(context);
        this.currentActivity = currentActivity;
        LayoutInflater.from(context).inflate(R.layout.vehicle_inspection_item, this);

        vi_item_text_txt = findViewById(R.id.vi_item_text_txt);

        this.vi_item_comments_txt = findViewById(R.id.vi_item_comments_txt);
        this.vi_item_comments_txt_input_lyt = findViewById(R.id.vi_item_comments_txt_input_lyt);
        this.vi_item_take_photo_btn = findViewById(R.id.vi_item_take_photo_btn);
        this.vi_item_photo_count_txt = findViewById(R.id.vi_item_photo_count_txt);
        this.vi_item_open_gallery_lyt = findViewById(R.id.vi_item_open_gallery_lyt);

        this.vi_item_photograpth_lny_layout = findViewById(R.id.vi_item_photograpth_lny_layout);
        this.vi_item_comments_lny_layout = findViewById(R.id.vi_item_comments_lny_layout);

        // Pass Layout
        View passLayout = findViewById(R.id.vi_item_status_pass_layout);
        this.vi_item_pass_main_layout = passLayout.findViewById(R.id.vi_item_status_main_layout);
        // Each status tile, and below each status icon, carries the name of its
        // VehicleInspectionItemStatus as content description.
        this.vi_item_pass_main_layout.setContentDescription(VehicleInspectionItemStatus.Pass.name());
        this.vi_item_pass_lny_layout = passLayout.findViewById(R.id.vi_item_status_lny_layout);
        this.vi_item_pass_img = passLayout.findViewById(R.id.vi_item_status_img);
        this.vi_item_pass_txt = passLayout.findViewById(R.id.vi_item_status_txt);
        this.vi_item_pass_txt.setText(R.string.vehicle_inspection_pass);

        // Fail Layout
        View failLayout = findViewById(R.id.vi_item_status_fail_layout);
        this.vi_item_fail_main_layout = failLayout.findViewById(R.id.vi_item_status_main_layout);
        this.vi_item_fail_main_layout.setContentDescription(VehicleInspectionItemStatus.Fail.name());
        this.vi_item_fail_lny_layout = failLayout.findViewById(R.id.vi_item_status_lny_layout);
        this.vi_item_fail_img = failLayout.findViewById(R.id.vi_item_status_img);
        this.vi_item_fail_txt = failLayout.findViewById(R.id.vi_item_status_txt);
        this.vi_item_fail_txt.setText(R.string.vehicle_inspection_fail);

        // Advise Layout
        View adviseLayout = findViewById(R.id.vi_item_status_advise_layout);
        this.vi_item_advise_main_layout = adviseLayout.findViewById(R.id.vi_item_status_main_layout);
        this.vi_item_advise_main_layout.setContentDescription(VehicleInspectionItemStatus.Advisory.name());
        this.vi_item_advise_lny_layout = adviseLayout.findViewById(R.id.vi_item_status_lny_layout);
        this.vi_item_advise_img = adviseLayout.findViewById(R.id.vi_item_status_img);
        this.vi_item_advise_txt = adviseLayout.findViewById(R.id.vi_item_status_txt);
        this.vi_item_advise_txt.setText(R.string.vehicle_inspection_advise);

        // A second set of status icons, one per status, sits outside the three tiles; the methods
        // below colour them in step with the tile icons.
        this.vi_item_status_pass_img_view = findViewById(R.id.vi_item_status_pass_img_view);
        this.vi_item_status_pass_img_view.setContentDescription(VehicleInspectionItemStatus.Pass.name());
        this.vi_item_status_fail_img_view = findViewById(R.id.vi_item_status_fail_img_view);
        this.vi_item_status_fail_img_view.setContentDescription(VehicleInspectionItemStatus.Fail.name());
        this.vi_item_status_advise_img_view = findViewById(R.id.vi_item_status_advise_img_view);
        this.vi_item_status_advise_img_view.setContentDescription(VehicleInspectionItemStatus.Advisory.name());
    }


    private TextView vi_item_text_txt;

    private TextInputEditText vi_item_comments_txt;
    private TextInputLayout vi_item_comments_txt_input_lyt;
    private CardView vi_item_take_photo_btn;
    private TextView vi_item_photo_count_txt;
    private RelativeLayout vi_item_open_gallery_lyt;
    private LinearLayout vi_item_photograpth_lny_layout;
    private LinearLayout vi_item_comments_lny_layout;

    private RelativeLayout vi_item_pass_main_layout;
    private LinearLayout vi_item_pass_lny_layout;
    private ImageView vi_item_pass_img;
    private TextView vi_item_pass_txt;
    private RelativeLayout vi_item_fail_main_layout;
    private LinearLayout vi_item_fail_lny_layout;
    private ImageView vi_item_fail_img;
    private TextView vi_item_fail_txt;
    private RelativeLayout vi_item_advise_main_layout;
    private LinearLayout vi_item_advise_lny_layout;
    private ImageView vi_item_advise_img;
    private TextView vi_item_advise_txt;

    private ImageView vi_item_status_pass_img_view;
    private ImageView vi_item_status_fail_img_view;
    private ImageView vi_item_status_advise_img_view;

    private Activity currentActivity;
    /**
     * Starts true, so ValidateInspectionItem returns an empty string until PopulateInspectionItem
     * has been called with false.
     */
    private boolean readOnlyFlag = true;

    /**
     * Puts every view back into the neutral "nothing chosen" state: all six icons tinted gray,
     * tiles on the general selector, labels gray, comment text cleared, comment and photo areas
     * hidden and all three tiles clickable. PopulateInspectionItem calls it before applying the
     * entity's status, so each status branch only changes what differs from neutral and nothing
     * shown earlier carries over.
     */
    private void InitializeItemElements() {
        vi_item_status_pass_img_view.setImageResource(R.drawable.ic_done_tick_filled);
        // The image is set first so that getDrawable returns the new image, which the SRC_ATOP
        // filter then tints while keeping its shape.
        vi_item_status_pass_img_view.getDrawable().setColorFilter(
                ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);
        vi_item_status_fail_img_view.setImageResource(R.drawable.ic_cross);
        vi_item_status_fail_img_view.getDrawable().setColorFilter(
                ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);
        vi_item_status_advise_img_view.setImageResource(R.drawable.ic_warning_filled);
        vi_item_status_advise_img_view.getDrawable().setColorFilter(
                ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);

        vi_item_pass_img.setImageResource(R.drawable.ic_done_tick_filled);
        vi_item_pass_img.getDrawable().setColorFilter(
                ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);
        vi_item_fail_img.setImageResource(R.drawable.ic_cross);
        vi_item_fail_img.getDrawable().setColorFilter(
                ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);
        vi_item_advise_img.setImageResource(R.drawable.ic_warning_filled);
        vi_item_advise_img.getDrawable().setColorFilter(
                ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);

        vi_item_pass_lny_layout.setBackgroundResource(R.drawable.daily_check_item_general_selector);
        vi_item_fail_lny_layout.setBackgroundResource(R.drawable.daily_check_item_general_selector);
        vi_item_advise_lny_layout.setBackgroundResource(R.drawable.daily_check_item_general_selector);

        int color = ContextCompat.getColor(PdaApp.context, R.color.gray);
        vi_item_pass_txt.setTextColor(color);
        vi_item_advise_txt.setTextColor(color);
        vi_item_fail_txt.setTextColor(color);

        // Cleared here so that an entity whose status matches no case below shows an empty comment
        // field.
        vi_item_comments_txt.setVisibility(View.VISIBLE);
        vi_item_comments_txt.setText("");
        vi_item_photograpth_lny_layout.setVisibility(View.INVISIBLE);
        vi_item_comments_lny_layout.setVisibility(View.INVISIBLE);
        vi_item_take_photo_btn.setVisibility(View.INVISIBLE);
        vi_item_photo_count_txt.setVisibility(View.INVISIBLE);
        this.vi_item_open_gallery_lyt.setVisibility(View.INVISIBLE);
        vi_item_photo_count_txt.setVisibility(View.VISIBLE);

        // Every tile starts clickable; the Fail and Advisory branches and the read-only block
        // below turn some or all of them off again.
        vi_item_pass_main_layout.setClickable(true);
        vi_item_fail_main_layout.setClickable(true);
        vi_item_advise_main_layout.setClickable(true);
    }

    /**
     * Fills the row from itemEntity and applies the edit mode; a null entity leaves both the view
     * and readOnlyFlag untouched. The title joins index and text with a dot, so index 3 with text
     * "Tyres" shows "3.Tyres". A status with no case in the switch, such as NotSet, keeps the
     * neutral look with the comment and photo areas hidden.
     */
    public void PopulateInspectionItem(VehicleInspectionItemEntity itemEntity, boolean readOnlyFlag) {
        if (itemEntity != null) {
            this.readOnlyFlag = readOnlyFlag;
            vi_item_text_txt.setText(itemEntity.getVehInsItemInsIndex() + "." + itemEntity.getVehInsItemText());

            InitializeItemElements();
            // Each case repeats the neutral setup for its own status only. It re-sets the image
            // before tinting it green, red or the warning colour, swaps the tile background and
            // label colour, loads the saved comment and shows the comment, photo and take-photo
            // areas.
            switch (itemEntity.getVehInsItemStatus()) {
                case Pass:
                    vi_item_status_pass_img_view.setImageResource(R.drawable.ic_done_tick_filled);
                    vi_item_status_pass_img_view.getDrawable().setColorFilter(
                            ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_green), PorterDuff.Mode.SRC_ATOP);
                    vi_item_pass_img.setImageResource(R.drawable.ic_done_tick_filled);
                    vi_item_pass_img.getDrawable().setColorFilter(
                            ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_green), PorterDuff.Mode.SRC_ATOP);
                    vi_item_pass_lny_layout.setBackgroundResource(R.drawable.daily_check_item_pass_selector);
                    vi_item_pass_txt.setTextColor(
                            ContextCompat.getColor(PdaApp.context, R.color.daily_check_item_pass_text_color));
                    vi_item_comments_lny_layout.setVisibility(View.VISIBLE);
                    vi_item_comments_txt.setText(itemEntity.getVehInsItemComments());
                    vi_item_photograpth_lny_layout.setVisibility(View.VISIBLE);
                    vi_item_take_photo_btn.setVisibility(View.VISIBLE);
                    break;
                case Fail:
                    vi_item_status_fail_img_view.setImageResource(R.drawable.ic_cross);
                    vi_item_status_fail_img_view.getDrawable().setColorFilter(
                            ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_red), PorterDuff.Mode.SRC_ATOP);
                    vi_item_fail_img.setImageResource(R.drawable.ic_cross);
                    vi_item_fail_img.getDrawable().setColorFilter(
                            ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_red), PorterDuff.Mode.SRC_ATOP);
                    vi_item_fail_lny_layout.setBackgroundResource(R.drawable.daily_check_item_fail_selector);
                    vi_item_fail_txt.setTextColor(
                            ContextCompat.getColor(PdaApp.context, R.color.daily_check_item_fail_text_color));
                    // Here and in the Advisory case, the tile of the status already chosen stops
                    // responding to clicks.
                    vi_item_fail_main_layout.setClickable(false);
                    vi_item_comments_lny_layout.setVisibility(View.VISIBLE);
                    vi_item_comments_txt.setText(itemEntity.getVehInsItemComments());
                    vi_item_photograpth_lny_layout.setVisibility(View.VISIBLE);
                    vi_item_take_photo_btn.setVisibility(View.VISIBLE);
                    break;
                case Advisory:
                    vi_item_status_advise_img_view.setImageResource(R.drawable.ic_warning_filled);
                    vi_item_status_advise_img_view.getDrawable().setColorFilter(
                            ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_warning), PorterDuff.Mode.SRC_ATOP);
                    vi_item_advise_img.setImageResource(R.drawable.ic_warning_filled);
                    vi_item_advise_img.getDrawable().setColorFilter(
                            ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_warning), PorterDuff.Mode.SRC_ATOP);
                    vi_item_advise_lny_layout.setBackgroundResource(R.drawable.daily_check_item_advise_selector);
                    vi_item_advise_txt.setTextColor(
                            ContextCompat.getColor(PdaApp.context, R.color.daily_check_item_advise_text_color));
                    vi_item_advise_main_layout.setClickable(false);
                    vi_item_comments_lny_layout.setVisibility(View.VISIBLE);
                    vi_item_comments_txt.setText(itemEntity.getVehInsItemComments());
                    vi_item_photograpth_lny_layout.setVisibility(View.VISIBLE);
                    vi_item_take_photo_btn.setVisibility(View.VISIBLE);
                    break;
            }

            // Set the items with Images and make it visible as previously it was made invisible
            if (vi_item_take_photo_btn.getVisibility() == View.VISIBLE && itemEntity.getVehInsItemHasPhoto()) {
                this.vi_item_open_gallery_lyt.setVisibility(View.VISIBLE);

                String photoCounterTxt = String.valueOf(itemEntity.getVehInsItemImageCount());
                // Caps the badge: 3 images show "3", while 12 (or any count above 9) show "9+".
                if (itemEntity.getVehInsItemImageCount() > 9) {
                    photoCounterTxt = "9+";
                }
                vi_item_photo_count_txt.setText(photoCounterTxt);
            } else {
                // GONE rather than INVISIBLE, so a row without photos does not reserve the
                // gallery's space.
                this.vi_item_open_gallery_lyt.setVisibility(View.GONE);
            }

            // Read-only mode locks all three tiles, removes the take-photo button and disables the
            // comment field together with its input layout. It runs after the status switch has
            // already decided what is shown.
            if (this.readOnlyFlag) {
                vi_item_pass_main_layout.setClickable(false);
                vi_item_fail_main_layout.setClickable(false);
                vi_item_advise_main_layout.setClickable(false);

                vi_item_take_photo_btn.setVisibility(View.GONE);

                vi_item_comments_txt.setEnabled(false);
                vi_item_comments_txt_input_lyt.setEnabled(false);

                // Note: There could be case where the comments text has no string to display, in that case...
                // hide the comments side after disabling it; show it again for an item that has one
                if (TextUtils.isEmpty(vi_item_comments_txt.getText().toString())) {
                    vi_item_comments_txt_input_lyt.setVisibility(View.GONE);
                } else {
                    vi_item_comments_txt_input_lyt.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Copies only the current comment text into the given entity and returns that same instance;
     * the status and photo fields stay as the caller set them. The entity must not be null.
     */
    public VehicleInspectionItemEntity RetrieveInspectionItem(VehicleInspectionItemEntity tmplVehInsItemEntity) {
        tmplVehInsItemEntity.setVehInsItemComments(vi_item_comments_txt.getText().toString());
        return tmplVehInsItemEntity;
    }

    /**
     * Checks the entity's status, not anything read from the tiles, against that status's comment
     * and photo rules. It returns the message for the first unmet rule, or an empty string when
     * all pass or the row is read-only. A comment counts as missing only at length 0, so a single
     * space passes. The photo rule looks only at the entity's has-photo flag.
     */
    public String ValidateInspectionItem(VehicleInspectionItemEntity tmplVehInsItemEntity) {
        if (readOnlyFlag) {
            return "";
        }
        switch (tmplVehInsItemEntity.getVehInsItemStatus()) {
            case Pass:
                // Example: an item that needs a comment on pass, has nothing typed and has no
                // photo returns the empty-comment message, and the photo rule is never reached.
                if (tmplVehInsItemEntity.getVehInsItemIsCommOnPass() && this.vi_item_comments_txt.getText().length() == 0) {
                    return PdaApp.context.getString(R.string.vehicle_inspection_empty_comment);
                }
                if (tmplVehInsItemEntity.getVehInsItemIsPhotoOnPass() && !tmplVehInsItemEntity.getVehInsItemHasPhoto()) {
                    return PdaApp.context.getString(R.string.vehicle_inspection_empty_photo);
                }

                break;
            case Fail:
                if (tmplVehInsItemEntity.getVehInsItemIsCommOnFail() && this.vi_item_comments_txt.getText().length() == 0) {
                    return PdaApp.context.getString(R.string.vehicle_inspection_empty_comment);
                }
                if (tmplVehInsItemEntity.getVehInsItemIsPhotoOnFail() && !tmplVehInsItemEntity.getVehInsItemHasPhoto()) {
                    return PdaApp.context.getString(R.string.vehicle_inspection_empty_photo);
                }
                // For Fail and Advisory, passing the checks also stores the typed comment on the
                // entity; the Pass branch leaves that to RetrieveInspectionItem.
                tmplVehInsItemEntity.setVehInsItemComments(this.vi_item_comments_txt.getText().toString());
                break;
            case Advisory:
                if (tmplVehInsItemEntity.getVehInsItemIsCommOnAdvise() && this.vi_item_comments_txt.getText().length() == 0) {
                    return PdaApp.context.getString(R.string.vehicle_inspection_empty_comment);
                }
                if (tmplVehInsItemEntity.getVehInsItemIsPhotoOnAdvise() && !tmplVehInsItemEntity.getVehInsItemHasPhoto()) {
                    return PdaApp.context.getString(R.string.vehicle_inspection_empty_photo);
                }
                tmplVehInsItemEntity.setVehInsItemComments(this.vi_item_comments_txt.getText().toString());
                break;
            case NotSet:
                // NotSet fails whatever the comment and photo rules say, with a fixed English
                // message instead of a string resource.
                return "Please choose if the item has passed or failed";
        }

        return "";
    }
}
