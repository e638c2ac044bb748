/*
 * Backs an ExpandableListView of responder jobs in which every group is a header row and has
 * exactly one child row holding that job's details. The constructor decides whether the list holds
 * one given job or the caller's whole list. Both getGroupView and getChildView go through
 * getGroup, which looks the job up again in ResponderJobsManager by job number, so what is drawn
 * comes from the manager and the list entry only supplies the number. The isJobAlert flag switches
 * the views into a read-only alert mode: cancelled jobs are dimmed, the option menu is hidden, the
 * detail selector is not clickable and groups expand themselves. An optional collapse listener,
 * set through setonCollapseGroupListener, is fired when a group is collapsed from its selector.
 */
package com.zalrorix.ptransport.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ResponderJobsAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Starts as a fresh empty list, but the constructor may replace it with the caller's list
     * object itself, in which case removals here also change the caller's list.
     */
    private List<ResponderJobEntity> _responderJobslist = new ArrayList<>();
    /**
     * Stays null until setonCollapseGroupListener is called, and the click handler checks it for
     * null before using it.
     */
    private View.OnClickListener onCollapseGroupListener = null;
    /**
     * True puts every row into alert mode (dimmed when cancelled, no menu, no detail toggling,
     * groups auto-expanded).
     */
    private boolean isJobAlert;

    /**
     * A non-null jobEntity wins: the list then holds only that job and lstResponderJobs is
     * ignored. Otherwise the field is pointed at lstResponderJobs, which must be non-null because
     * getGroupCount calls size on it. The clear call runs on the new empty list, so it has no
     * effect on either path.
     */
    public ResponderJobsAdapter(Context context, List<ResponderJobEntity> lstResponderJobs, ResponderJobEntity jobEntity, boolean isFromJobCard) {
        this._context = context;
        _responderJobslist.clear();
        if(jobEntity!=null) {
            _responderJobslist.add(jobEntity);
        }
        else {
            _responderJobslist = lstResponderJobs;
        }
        this.isJobAlert = isFromJobCard;
    }

    /**
     * Only tells the list view to rebind; because the views fetch jobs from the manager, this also
     * picks up changed job data, but list changes must already be made.
     */
    public void ReloadJobItems(){
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry whose job number matches and returns its position, for example 1
     * when the match is the second of three jobs. When nothing matches, or job is null, nothing is
     * removed and the list size is returned, for example 3. It does not notify the list view, so
     * ReloadJobItems has to follow.
     */
    public int RemoveRunItemFromList(ResponderJobEntity job){
        int index = 0;
        Iterator<ResponderJobEntity> it = _responderJobslist.iterator();
        while(it.hasNext()) {
            ResponderJobEntity j = it.next();
            // Null entries and a null job are skipped, not matched.
            if (job != null && j != null && j.getJobNumber() == job.getJobNumber()) {
                it.remove();
                return index;
            }
            index++;
        }
        return index;
    }

    @Override
    public int getGroupCount() {
        return _responderJobslist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each job has a single child, its detail panel, whatever the group position.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the manager's copy of the job rather than the list entry, so the result can be
        // null when the manager has no job with that number; both view methods check for that.
        ResponderJobEntity resJob = this._responderJobslist.get(groupPosition);
        return ResponderJobsManager.getInstance().getJobById(resJob.getJobNumber());
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Child rows carry no data of their own; getChildView reads the group's job instead.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        // Any exception is logged and the view is still returned, possibly only partly bound.
        try {
            // A recycled view is rebound in place; only a fresh one is inflated.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the list view attaches the row itself.
                convertView = infalInflater.inflate(R.layout.responder_job_list_item_group, null);
            }
            // If the manager no longer has this job, the row is returned unbound.
            ResponderJobEntity resJobEntity = (ResponderJobEntity) getGroup(groupPosition);
            if (resJobEntity != null) {
                LinearLayout job_hdr_layout = convertView.findViewById(R.id.res_job_group_main_layout);
                // Dimming only applies in alert mode and only to cancelled jobs.
                if (isJobAlert && resJobEntity.getJobStatus() == ResponderJobStatus.CANCELLED) //Greyed out if job is cancelled
                    job_hdr_layout.setAlpha(0.5F);
                ImageView job_boolDown = convertView.findViewById(R.id.res_job_group_item_job_down_arrow);
                LinearLayout layoutDetailSelector = convertView.findViewById(R.id.res_job_group_detail_selector);
                // The arrow points up when expanded and down when collapsed.
                if (isExpanded) {
                    job_boolDown.setRotation(180);
                } else {
                    job_boolDown.setRotation(0);
                }

                // In alert mode the selector is made unclickable, although the listener below is
                // still attached.
                layoutDetailSelector.setClickable(!isJobAlert);

                layoutDetailSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isExpanded is the state captured when this row was bound, so a click
                        // collapses a row drawn expanded and expands, with animation, a row drawn
                        // collapsed.
                        if(isExpanded){
                            // The collapse listener is only told when the list has four jobs or
                            // fewer, and it receives a null view.
                            if (onCollapseGroupListener!=null && _responderJobslist!=null && _responderJobslist.size()<=4) {
                                onCollapseGroupListener.onClick(null);
                            }
                            ((ExpandableListView) parent).collapseGroup(groupPosition);
                        }else{
                            ((ExpandableListView) parent).expandGroup(groupPosition, true);
                        }
                    }
                });

                ProgressBar job_progressBar = convertView.findViewById(R.id.res_job_group_item_job_progressBar);


                // The progress bar is hidden on every bind.
                job_progressBar.setVisibility(View.GONE);

                LinearLayout job_bg_left_layout = convertView.findViewById(R.id.res_job_group_item_left_bg_lyt);
                TextView job_Text_endTime = convertView.findViewById(R.id.res_job_group_item_job_no);

                // Shows the job's order number, not a time.
                job_Text_endTime.setText(resJobEntity.getJobOrderNumber());

                job_Text_endTime.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.job_card_job_header_text)); //Job Number textview

                TextView tvJobStatus = convertView.findViewById(R.id.res_job_group_item_job_status);
                String strJobStatus = getRunItemJobStatusText(resJobEntity);
                tvJobStatus.setText(strJobStatus);
                // Status text is greyed out whenever the option menu would be disabled, that is
                // for any status other than accepted, on route or with patient.
                if (IsItemMenuOptionEnabled(resJobEntity) != true) {
                    tvJobStatus.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.job_card_job_header_text_disabled));
                } else {
                    tvJobStatus.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.job_card_job_header_text));
                }

                TextView txtPatientName = convertView.findViewById(R.id.res_job_group_item_pname);
                // Plain string concatenation, so a null forename or surname appears as the word
                // null.
                txtPatientName.setText("Name: " + resJobEntity.getJobPatientForename() + " " + resJobEntity.getJobPatientSurname());

                TextView txtPatientSex = convertView.findViewById(R.id.res_job_group_item_pgender);
                // Defaults to N/A with no icon; the checks below replace this only when the sex
                // string matches.
                txtPatientSex.setText("Gender\n" + "N/A");

                ImageView iconSex = convertView.findViewById(R.id.res_job_group_item_pgender_img);
                iconSex.setVisibility(View.GONE);

                if (!ParseUtils.isNullOrEmpty(resJobEntity.getJobPatientSex())) {
                    iconSex.setVisibility(View.VISIBLE);

                    // The matches are case-sensitive substring checks tried in order; a non-empty
                    // value matching none of them keeps the N/A text while leaving the icon
                    // visible.
                    if (resJobEntity.getJobPatientSex().contains("Female")) {
                        txtPatientSex.setText(R.string.gender_female);
                        iconSex.setBackgroundResource(R.drawable.sex_f_36);
                    } else if (resJobEntity.getJobPatientSex().contains("Male")) {
                        txtPatientSex.setText(R.string.gender_male);
                        iconSex.setBackgroundResource(R.drawable.sex_m_36);
                    } else if (resJobEntity.getJobPatientSex().contains("Unknown")) {
                        txtPatientSex.setText(R.string.gender_other);
                        iconSex.setBackgroundResource(R.drawable.sex_other_36);
                    }
                }

                String jobCaution = resJobEntity.getJobCaution();
                ImageView iconCaution = convertView.findViewById(R.id.res_job_group_item_caution_img);
                // The caution icon is tinted as a warning when caution text exists and light gray
                // when it is null or empty.
                iconCaution.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, ParseUtils.isNullOrEmpty(jobCaution) ? R.color.icon_tint_color_gray_light : R.color.icon_tint_color_warning), PorterDuff.Mode.SRC_ATOP);

                TextView txtPatientAge = convertView.findViewById(R.id.res_job_group_item_age);
                // Zero or a negative age is shown as N/A, for example 0 gives Age: N/A and 42
                // gives Age: 42.
                String strAge = resJobEntity.getJobPatientAge() > 0 ? String.valueOf(resJobEntity.getJobPatientAge()) : "N/A";
                txtPatientAge.setText("Age: " + strAge);

                ImageView iconBlueLight = convertView.findViewById(R.id.res_job_group_item_blue_light_img);
                iconBlueLight.setImageResource(R.drawable.ic_blue_light_filled);
                // The image is set again before tinting so the filter is applied to the blue-light
                // drawable; blue when the job is blue-light, light gray otherwise.
                iconBlueLight.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, (resJobEntity.getJobBlueLight()) ? R.color.icon_tint_color_blue : R.color.icon_tint_color_gray_light), PorterDuff.Mode.SRC_ATOP);

                boolean isMenuOptionEnabled = IsItemMenuOptionEnabled(resJobEntity);
                LinearLayout optionMenuLayout = (LinearLayout) convertView.findViewById(R.id.res_job_group_menu_option_lyt);
                // INVISIBLE rather than GONE keeps the menu's space in the row layout in alert
                // mode.
                optionMenuLayout.setVisibility(isJobAlert ? View.INVISIBLE : View.VISIBLE);
                // The job number is stored as the layout's content description, for example job
                // 1234 gives the text 1234.
                optionMenuLayout.setContentDescription(Long.toString(resJobEntity.getJobNumber()));
                optionMenuLayout.setClickable(isMenuOptionEnabled);

                ImageView mnuOption = convertView.findViewById(R.id.res_job_group_menu_option);
                mnuOption.setVisibility(isJobAlert ? View.INVISIBLE : View.VISIBLE);
                mnuOption.setEnabled(isMenuOptionEnabled);
                // The menu icon's tint follows its enabled state: dark when usable, gray when not.
                if (isMenuOptionEnabled) {
                    mnuOption.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_dark), PorterDuff.Mode.SRC_ATOP);
                } else {
                    mnuOption.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);
                }

                // In alert mode each group expands itself as it is bound, and the selector's
                // foreground is removed.
                if(isJobAlert){
                    ((ExpandableListView)parent).expandGroup(groupPosition, true);
                    layoutDetailSelector.setForeground(null);
                }
            }
        } catch (Exception ex) {
            PdaApp.logToLogFile("Exception: getGroupView() - Joblistadapter: " + ex.getMessage() + " " + ex.getStackTrace());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.responder_job_list_group_child, null);
            }

            // Re-reads the job from the manager; if it is missing the child view is returned
            // unbound.
            Object grpValue = getGroup(groupPosition);
            if (grpValue != null) {
                ResponderJobEntity resJobEntity = (ResponderJobEntity) grpValue;
                LinearLayout job_detail_layout = convertView.findViewById(R.id.res_job_group_child_main_layout);
                // Same cancelled-job dimming as the group header, limited to alert mode.
                if (isJobAlert && resJobEntity.getJobStatus() == ResponderJobStatus.CANCELLED) //Greyed out if job is cancelled
                    job_detail_layout.setAlpha(0.5F);
                boolean isLocationLatLngAvailable = resJobEntity.doesLocationLatLngAvailable();
                Date jobDateTime = resJobEntity.getJobRequiredDateTime();

                TextView jobAddText = convertView.findViewById(R.id.res_job_group_child_Add);
                jobAddText.setText(resJobEntity.getJobLocationAddress());

                ImageView jobAddPinImg = (ImageView) convertView.findViewById(R.id.res_job_group_child_Add_pin);
                jobAddPinImg.setContentDescription(String.valueOf(resJobEntity.getJobNumber()));
                if (isLocationLatLngAvailable) {
                    jobAddPinImg.setImageResource(R.drawable.ic_navigation_available);
                } else {
                    jobAddPinImg.setImageResource(R.drawable.ic_navigation_unavailable);
                }
                // The pin is tinted dark when the job has coordinates and red when it does not,
                // alongside the matching icon chosen above.
                jobAddPinImg.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, (isLocationLatLngAvailable) ? R.color.icon_tint_color_dark : R.color.icon_tint_color_red), PorterDuff.Mode.SRC_ATOP);
                LinearLayout layoutLocationSelector = convertView.findViewById(R.id.res_job_group_child_loc_lyt);
                // Location taps are disabled in alert mode.
                layoutLocationSelector.setClickable(!isJobAlert);

                TextView jobDateTimeText = convertView.findViewById(R.id.res_job_group_child_dt_txt);
                // A missing required time is shown as --:-- inside the brackets.
                jobDateTimeText.setText("Required Date Time [" + ((jobDateTime != null) ? DisplayUtils.formatDateAsDDMMYYHHMM(jobDateTime) + "]" : "--:--]"));

                TextView jobMentalText = convertView.findViewById(R.id.res_job_group_child_mHealth);
                jobMentalText.setText("M.Health: " + resJobEntity.getJobMentalHealth());

                TextView jobMobilityLevelText = convertView.findViewById(R.id.res_job_group_child_mobLevel);
                jobMobilityLevelText.setText("Mob.: " + resJobEntity.getJobMobilityLevel());

                TextView jobDementiaLevelText = convertView.findViewById(R.id.res_job_group_child_dLevel);
                jobDementiaLevelText.setText("Dementia Level: " + resJobEntity.getJobDementiaLevel());

                TextView jobTypeDescText = convertView.findViewById(R.id.res_job_group_child_job_type_desc);
                jobTypeDescText.setText("Job Type: " + resJobEntity.getJobTypeDesc());

                TextView jobPriorityDescText = convertView.findViewById(R.id.res_job_group_child_job_priority_desc);
                jobPriorityDescText.setText("Job Priority: " + resJobEntity.getJobPriorityDesc());

                TextView jobLearningDifficultyText = convertView.findViewById(R.id.res_job_group_child_learningDiff);
                jobLearningDifficultyText.setText("Learning Diff.: " + resJobEntity.getJobPatientLearningDifficulties());

                String patientMedicalHistoryDetails = resJobEntity.getMedicalHistoryDetails();
                TextView otherMedicalHistoryText = convertView.findViewById(R.id.res_job_group_child_otherMedHistory);
                // Null or empty history shows just the label.
                otherMedicalHistoryText.setText("Med. History: " + (ParseUtils.isNullOrEmpty(patientMedicalHistoryDetails) ? "" : patientMedicalHistoryDetails));

                // The status block is hidden only when the built string is empty.
                String statusDateTimes = getStatusDateTimes(resJobEntity);
                LinearLayout jobStatusDateTimesLayout = convertView.findViewById(R.id.res_job_group_child_status_lyt);
                TextView jobStatusDateTimesText = convertView.findViewById(R.id.res_job_group_child_status_time);
                jobStatusDateTimesText.setText(statusDateTimes);
                jobStatusDateTimesLayout.setVisibility(ParseUtils.isNullOrEmpty(statusDateTimes) ? View.GONE : View.VISIBLE);

                TextView jobNotesText = convertView.findViewById(R.id.res_job_group_child_notes);
                jobNotesText.setText("Job Notes: \n" + resJobEntity.getJobNotes());

                TextView jobAttendReasonText = convertView.findViewById(R.id.res_job_group_child_att_reason);
                jobAttendReasonText.setText("Attendance Reason:\n " + resJobEntity.getJobAttReason());

                String cautionNotes = resJobEntity.getJobCaution();
                LinearLayout jobCautionLayout = convertView.findViewById(R.id.res_job_group_child_layout_caution);
                // The caution panel appears only when caution text is present; otherwise it is
                // removed from the layout.
                if (ParseUtils.isNullOrEmpty(cautionNotes)) {
                    jobCautionLayout.setVisibility(View.GONE);
                } else {
                    TextView cautionText = convertView.findViewById(R.id.res_job_group_child_caution);
                    cautionText.setText(cautionNotes);
                    jobCautionLayout.setVisibility(View.VISIBLE);
                }

            }
        }
        catch (Exception ex) {
            PdaApp.logToLogFile("Exception: getChildView() - Joblistadapter: " + ex.getMessage() + " " + ex.getStackTrace());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, so the detail panel takes no selection.
        return false;
    }

    /**
     * The menu is enabled only for the accepted, on route and with patient statuses; every other
     * status disables it.
     */
    private boolean IsItemMenuOptionEnabled(ResponderJobEntity resAbsRunItem) {
        if (resAbsRunItem.getJobStatus() == ResponderJobStatus.ACCEPTED
                || resAbsRunItem.getJobStatus() == ResponderJobStatus.ON_ROUTE
                || resAbsRunItem.getJobStatus() == ResponderJobStatus.WITH_PATIENT
        )
            return true;
        else
            return false;
    }

    /**
     * Builds a header line followed by status times, where each later time is added only if the
     * earlier one exists. For example, with on-route and complete times set but no with-patient
     * time, only the On Route line follows the header; with no on-route time only the header is
     * returned.
     */
    private String getStatusDateTimes(ResponderJobEntity job) {
        String DateTimes = "Status Times:" + DisplayUtils.newLine();

        if (job.getJobOnRouteDateTime() != null) {
            DateTimes += "On Route: " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobOnRouteDateTime());

            if (job.getJobWithPatientDateTime() != null) {
                DateTimes += (DisplayUtils.newLine() + "With Patient: " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobWithPatientDateTime()));

                if (job.getJobCompleteDateTime() != null) {
                    DateTimes += (DisplayUtils.newLine() + "Complete: " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobCompleteDateTime()));
                }
            }
        } else {
            return DateTimes;
        }
        return DateTimes;

    }

    private String getRunItemJobStatusText(ResponderJobEntity resAbsRunItem) {

        // Uses the status's text form with underscores turned into spaces, so a value printed as
        // WITH_PATIENT shows as WITH PATIENT.
        return resAbsRunItem.getJobStatus().toString().replace("_", " ");
    }


    /**
     * Passing null turns the collapse callback off again.
     */
    public void setonCollapseGroupListener(View.OnClickListener onCollapseGroupListener) {
        this.onCollapseGroupListener = onCollapseGroupListener;
    }
}
