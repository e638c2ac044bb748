/*
 * Feeds an ExpandableListView with one group per vehicle run item of a given run, and each group
 * has exactly one child holding the job's detail panel. The constructor and ReloadJobItems load
 * the run's items from VehicleRunItemManager and filter them by ShowItemInJobList and by job
 * status. getGroup fetches each item again by id on every call, so both view builders show the
 * manager's current state rather than the loaded snapshot. The notification-screen flag switches
 * the header between change markers (added, updated, removed) and workflow progress.
 * RemoveRunItemFromList edits the list without notifying, so the caller must refresh the view.
 */
package com.zalrorix.ptransport.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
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
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JobsListAdapter extends BaseExpandableListAdapter
{
	private Context _context;
	/**
	 * Filtered snapshot whose positions are the group positions; only item ids are read from these
	 * entries once the list is built, because getGroup looks each one up again.
	 */
	private List<VehicleRunItemEntity> _listRunItems = new ArrayList<VehicleRunItemEntity>();
  private boolean _isRunNotificationScreen;
  /**
   * Optional callback run just before a group collapses, only while the list holds four or fewer
   * groups; it is always invoked with a null view.
   */
  private View.OnClickListener  onCollapseGroupListener =  null;
  /**
   * Run whose items are queried again by ReloadJobItems.
   */
  private int runId;


	/**
	 * Builds the list once at construction; on the notification screen only CANCELLED jobs are
	 * dropped, so REMOVED jobs stay visible with their removed marker, while other screens drop
	 * both CANCELLED and REMOVED.
	 */
	public JobsListAdapter(Context context, int runId, boolean isRunNotificationScreen)
	{
		_context  = context;
		this.runId = runId;
		_isRunNotificationScreen = isRunNotificationScreen;

    List<VehicleRunItemEntity> allRunItems = VehicleRunItemManager.getInstance().getAllRunItemsByRunId(runId);
    _listRunItems.clear();
    for(VehicleRunItemEntity item : allRunItems)
    {
      if(item.ShowItemInJobList())
      {
        if(isRunNotificationScreen)
        {
          if( item.getItemJob().getJobStatus()!=JobStatus.CANCELLED)// dont add whose status is cancelled.
          _listRunItems.add(item);
        }
        else if(item.getItemJob().getJobStatus()!=JobStatus.CANCELLED && item.getItemJob().getJobStatus()!=JobStatus.REMOVED)// dont add whose status is either cancelled or removed.
          _listRunItems.add(item);
      }
    }
	}

  /**
   * Rebuilds the list from the manager for the stored run id, always dropping both CANCELLED and
   * REMOVED jobs whatever the screen flag is.
   */
  public void ReloadJobItems()
  {
    List<VehicleRunItemEntity> allRunItems = VehicleRunItemManager.getInstance().getAllRunItemsByRunId(runId);

    _listRunItems.clear();
    for(VehicleRunItemEntity item : allRunItems)
    {
      if(item.ShowItemInJobList())
        if( item.getItemJob().getJobStatus()!=JobStatus.CANCELLED && item.getItemJob().getJobStatus()!=JobStatus.REMOVED)// dont add whose status is either cancelled or removed.
          _listRunItems.add(item);
    }
    // Tells the ExpandableListView to ask again for group counts and views, since the list was
    // replaced in place.
    notifyDataSetChanged();
  }

  /**
   * Removes the first entry whose item id matches and returns the position it held; e.g. for ids
   * [5, 9, 12] removing 9 returns 1. If no id matches, nothing is removed and the list size is
   * returned, e.g. 3 for that list.
   */
  public int RemoveRunItemFromList(VehicleRunItemEntity itemToRemove)
  {
    int indexToRemove = 0 ;
    Iterator<VehicleRunItemEntity> jobitemItor =  _listRunItems.iterator();
    while (jobitemItor.hasNext()) {
      VehicleRunItemEntity jobitemEntity = jobitemItor.next();
      if (jobitemEntity.getItemId() == itemToRemove.getItemId()) {
        jobitemItor.remove();
        break;
      }
      else
      {
        indexToRemove+=1;
      }
    }

    return indexToRemove;
  }

	/**
	 * Always null; getChildView reads its data through getGroup instead.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon)
	{
        return null;
	}

	/**
	 * Only child 0 exists per group, so this is always 0 in practice.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * Fills the single detail panel under a group: timing header, address, navigation pin, care
	 * details, status history, notes and caution.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
    try
    {
      // Recycled views are reused as they are, so every field below must be set or reset on each
      // call.
      if (convertView == null)
      {
        LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.job_list_item_group_child, null);
      }

      // A null result means the manager no longer has this item; the view is returned without
      // being filled.
      Object selectedObject = getGroup(groupPosition);
      if (selectedObject == null)
        return convertView;

      VehicleRunItemEntity runItemObject = (VehicleRunItemEntity) selectedObject;
      boolean isPickup = runItemObject.IsItemTypePickup();
      JobEntity jobEntity = runItemObject.getItemJob();

      // check if location is available
      boolean isLocationAvailable = (isPickup) ? jobEntity.doesCollectionLatLngAvailable() : jobEntity.doesDropoffLatLngAvailable();

      // Add Header
      TextView childAddHeader = (TextView) convertView.findViewById(R.id.job_group_item_child_Add_header);

      // A pickup row uses the requested collection time and a dropoff row uses the requested
      // dropoff time.
      Date dateTime = (isPickup) ? jobEntity.getJobRequestedCollectionDateTime() : jobEntity.getJobRequestedDropOffDateTime();
      // The closing bracket is part of each value, e.g. "Pickup Time: Required [09:30] Planned
      // [--:--]" when no planned time is set.
      String plannedTimeStr = (runItemObject.getItemPlannedDateTime() != null) ? DisplayUtils.formatDateAsHHMM(runItemObject.getItemPlannedDateTime())+"]" : "--:--]";
      String reqTimeStr =(dateTime != null) ? DisplayUtils.formatDateAsHHMM(dateTime) +"]": "--:--]";

      String reqTimeToShow = (isPickup) ? "Pickup " : "Dropoff ";
				  reqTimeToShow += "Time: Required ["+ reqTimeStr;
          reqTimeToShow += " Planned [" +plannedTimeStr;

			childAddHeader.setText(reqTimeToShow);

      TextView childAdd = (TextView) convertView.findViewById(R.id.job_group_item_child_Add);
			childAdd.setText(runItemObject.getAddressDetails());

      ImageView childNavigate = (ImageView) convertView.findViewById(R.id.job_group_item_child_Add_pin);
      // The pin view carries the run item id as text, giving the row a way to identify its item.
      childNavigate.setContentDescription(String.valueOf(runItemObject.getItemId()));
			if (isLocationAvailable)
			{
        childNavigate.setImageResource(R.drawable.ic_navigation_available);
      }
			else
      {
			  childNavigate.setImageResource(R.drawable.ic_navigation_unavailable);
      }
      // Dark tint when coordinates exist for this leg, red tint otherwise.
      childNavigate.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, (isLocationAvailable) ? R.color.icon_tint_color_dark : R.color.icon_tint_color_red), PorterDuff.Mode.SRC_ATOP);


			// add health info
			TextView jobMentalHealth = (TextView) convertView.findViewById(R.id.job_group_item_child_mHealth);
			jobMentalHealth.setText(jobEntity.getJobMentalHealth());

			// add mobility info
			TextView jobMobilityLevel = (TextView) convertView.findViewById(R.id.job_group_item_child_mobLevel);
			jobMobilityLevel.setText(jobEntity.getJobMobilityLevel());

			// add dimentia
			TextView jobDimtentiaLevel = (TextView) convertView.findViewById(R.id.job_group_item_child_dLevel);
			jobDimtentiaLevel.setText(jobEntity.getJobDementiaLevel());

			// add escort count
			TextView jobEscortCount = (TextView) convertView.findViewById(R.id.job_group_item_child_escortCount);
			// Converted to text first, because setText with an int would be treated as a string
			// resource id.
			jobEscortCount.setText(String.valueOf(jobEntity.getJobEscortRequiredCount()));

			// add Patient learing difficulties
			TextView patientLD = (TextView) convertView.findViewById(R.id.job_group_item_child_learningDiff);
			// Starts with the "nothing specified" text and replaces it only when learning
			// difficulties are present.
			patientLD.setText(PdaApp.context.getString(R.string.job_list_nothing_specified));
			if (!ParseUtils.isNullOrEmpty(jobEntity.getJobPatientLearningDifficulties()))
      {
        patientLD.setText(jobEntity.getJobPatientLearningDifficulties());
      }

			// add other equipments required
			TextView equipmentReq = (TextView) convertView.findViewById(R.id.job_group_item_child_otherEquip);
			String equip = runItemObject.getItemJob().getJobEquipmentsDetailsHtml();
			// Equipment details are stored as HTML and rendered with legacy parsing; empty or null
			// falls back to the default text.
			equipmentReq.setText((!ParseUtils.isNullOrEmpty(equip)) ? Html.fromHtml(equip,Html.FROM_HTML_MODE_LEGACY) : PdaApp.context.getString(R.string.job_list_nothing_specified));

			// Add info related to any other infections - infection
			TextView infection = (TextView) convertView.findViewById(R.id.job_group_item_child_otherInfection);
			String infectionDetails = runItemObject.getItemJob().getJobInfectionDetailsHtml();
			infection.setText((!ParseUtils.isNullOrEmpty(infectionDetails)) ? Html.fromHtml(infectionDetails, Html.FROM_HTML_MODE_LEGACY) : PdaApp.context.getString(R.string.job_list_nothing_specified));

			// add any medical history details
			TextView medicalHistory = (TextView) convertView.findViewById(R.id.job_group_item_child_otherMedHistory);
			String medicalHistoryDetails = runItemObject.getItemJob().getMedicalHistoryDetailsHtml();
			medicalHistory.setText((!ParseUtils.isNullOrEmpty(medicalHistoryDetails)) ? Html.fromHtml(medicalHistoryDetails, Html.FROM_HTML_MODE_LEGACY) : PdaApp.context.getString(R.string.job_list_nothing_specified));

			// add Job Status Times
			String statusDateTimesHtml = getStatusDateTimesHtml(runItemObject);

      // status times section, hidden when there are none
      TextView jobStatus = (TextView) convertView.findViewById(R.id.job_group_item_child_status_time);
      // An empty history renders as empty text; the section holding it is hidden on the next step.
      jobStatus.setText(Html.fromHtml(statusDateTimesHtml,Html.FROM_HTML_MODE_LEGACY));
      LinearLayout lytStatus = (LinearLayout) convertView.findViewById(R.id.job_group_item_child_status_lyt);
      // Visibility is set on every bind because a recycled view may still show an earlier item's
      // history.
      lytStatus.setVisibility(ParseUtils.isNullOrEmpty(statusDateTimesHtml) ? View.GONE : View.VISIBLE);

			// add Notes Details
			TextView notes = (TextView) convertView.findViewById(R.id.job_group_item_child_notes);
			notes.setText(jobEntity.getJobNotes());

			// add Caution Details
			String caution = jobEntity.getJobCaution();
			// The caution panel is shown only with text and hidden otherwise; both branches are
			// needed because views are recycled.
			LinearLayout lytCaution = convertView.findViewById(R.id.job_group_item_child_layout_caution);
			if (!ParseUtils.isNullOrEmpty(caution))
      {
        TextView txtCaution = convertView.findViewById(R.id.job_group_item_child_caution);
        txtCaution.setText(caution);
        lytCaution.setVisibility(View.VISIBLE);
      }
			else
      {
        lytCaution.setVisibility(View.GONE);
      }
		}
		catch (Exception  ex)
    {
      // Any failure is logged and the partly filled view is still returned, so the list keeps
      // drawing.
      PdaApp.logToLogFile("Exception: getChildView() - Joblistadapter: " + ex.getMessage() + " " + ex.getStackTrace());
    }
		return convertView;
	}

	/**
	 * Builds a bulleted HTML history of the stages reached for this leg. Each stage is added only
	 * if the one before it was recorded, so a missing early time hides every later one. Pickup: On
	 * Route, At Pickup, Clear Pickup. Dropoff: the clear-pickup time labelled On Route, then At
	 * Dropoff, Clear Dropoff and Complete. E.g. a pickup with on-route and at-pickup times gives
	 * "• On Route: …<br/>• At Pickup: …".
	 */
	private String getStatusDateTimesHtml(VehicleRunItemEntity runItem)
  {
    JobEntity job = runItem.getItemJob();
    StringBuilder jobStatusDateTime = new StringBuilder();
    String strLineBreaker = "<br/>";
    String strBullet = "&#8226;";
    Date atPickup ;

    if (runItem.IsItemTypePickup())
    {
      Date onRouteDateTime = job.getJobOnRouteDateTime();
      if (onRouteDateTime != null)
      {
        jobStatusDateTime.append(strBullet).append(" On Route: ").append(DisplayUtils.formatDateAsDDMMYYHHMM(onRouteDateTime));
        atPickup = job.getJobAtPickupDateTime();
        if (atPickup != null)
        {
          jobStatusDateTime.append(strLineBreaker).append(strBullet).append(" At Pickup: ").append(DisplayUtils.formatDateAsDDMMYYHHMM(atPickup));

          Date clearPickupDateTime = job.getJobClearPickupDateTime();
          if (clearPickupDateTime != null)
          {
            jobStatusDateTime.append(strLineBreaker).append(strBullet).append(" Clear Pickup: ").append(DisplayUtils.formatDateAsDDMMYYHHMM(clearPickupDateTime));
          }
        }
      }
    }
    else // is drop off
    {
      // For the dropoff leg, leaving the pickup is treated as setting out on the route to the
      // dropoff.
      Date ClearPickupDateTime = job.getJobClearPickupDateTime();
      if (ClearPickupDateTime != null)
      {
        jobStatusDateTime.append(strBullet).append(" On Route: ").append(DisplayUtils.formatDateAsDDMMYYHHMM(ClearPickupDateTime));

        Date DropOff = job.getJobAtDropOffDateTime();
        if (DropOff != null)
        {
          jobStatusDateTime.append(strLineBreaker).append(strBullet).append(" At Dropoff: ").append(DisplayUtils.formatDateAsDDMMYYHHMM(DropOff));

          Date ClearDropoffDateTime = job.getJobClearDropOffDateTime();
          if (ClearDropoffDateTime != null)
          {
            jobStatusDateTime.append(strLineBreaker).append(strBullet).append(" Clear Dropoff: ").append(DisplayUtils.formatDateAsDDMMYYHHMM(ClearDropoffDateTime));

            Date CompleteDateTime = job.getJobCompleteDateTime();
            if (CompleteDateTime != null)
            {
              jobStatusDateTime.append(strLineBreaker).append(strBullet).append(" Complete: ").append(DisplayUtils.formatDateAsDDMMYYHHMM(CompleteDateTime));
            }
          }
        }
      }
    }

		// Gives an empty string when no stage was recorded, which the caller uses to hide the
		// status section.
		return (jobStatusDateTime.length() > 0) ? jobStatusDateTime.toString() : "";
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Every group has exactly one child, the detail panel.
		return 1;
	}

	/**
	 * Looks the item up again by id so header and details show the manager's latest data. The
	 * result may be null if the item is gone, and a position past the end of the list makes
	 * ArrayList.get throw.
	 */
	@Override
	public Object getGroup(int groupPosition)
	{
	  VehicleRunItemEntity tempGroupObj =  _listRunItems.get(groupPosition);
	  VehicleRunItemEntity fGroupObj =  VehicleRunItemManager.getInstance().getRunItemById(tempGroupObj.getItemId());
		return fGroupObj;
	}

	@Override
	public int getGroupCount()
	{
		return _listRunItems.size();
	}

	/**
	 * Ids are positions, which shift when items are removed; this matches hasStableIds returning
	 * false.
	 */
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Binds the header card: expand arrow and toggle, screen-dependent status icons or progress
	 * bar, order number, status text, patient details, warning flags and the item menu button.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		try
    {
      if (convertView == null)
      {
        LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.job_list_item_group, null);
      }

      Object selectedObject = getGroup(groupPosition);
      if (selectedObject == null)
      {
        return convertView;
      }

      VehicleRunItemEntity runItem = (VehicleRunItemEntity) selectedObject;
      JobEntity jobEntity = runItem.getItemJob();

      ImageView imgUpdate = (ImageView) convertView.findViewById(R.id.job_group_item_job_updated);
      ImageView imgAdd = (ImageView) convertView.findViewById(R.id.job_group_item_job_added);
      ImageView imgRemove = (ImageView) convertView.findViewById(R.id.job_group_item_job_removed_cancelled);
      ImageView imgTimerCountDown = (ImageView) convertView.findViewById(R.id.job_group_item_delay_timer_running);
      ImageView imgDownArrow = (ImageView) convertView.findViewById(R.id.job_group_item_job_down_arrow);
      final LinearLayout itemToolbarExpandSelector = (LinearLayout) convertView.findViewById(R.id.job_list_item_group_detail_selector);
      final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.job_group_item_job_progressBar);

      itemToolbarExpandSelector.setClickable(true);

      // on selecting group item detail selector
      if(isExpanded)
      {
        // The arrow is rotated to point up while the group is expanded.
        imgDownArrow.setRotation(180);
      }
      else
      {
        imgDownArrow.setRotation(0);
      }
      // The listener captures isExpanded and groupPosition as they were at bind time; a new
      // listener replaces it each time the row is bound.
      itemToolbarExpandSelector.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
          if(isExpanded)
          {
            // E.g. with 3 groups the callback runs before collapsing; with 5 groups only the
            // collapse happens.
            if(onCollapseGroupListener!=null && _listRunItems != null && _listRunItems.size() <= 4)
            {
              onCollapseGroupListener.onClick(null);
            }
            ((ExpandableListView) parent).collapseGroup(groupPosition);

          }
          else
          {
            ((ExpandableListView) parent).expandGroup(groupPosition, true);
          }
        }
      });

      // Off the notification screen, the change markers are hidden and the bar shows the item's
      // progress value.
      if(!_isRunNotificationScreen)
      {
        imgAdd.setVisibility(View.GONE);
        imgUpdate.setVisibility(View.GONE);
        imgRemove.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(runItem.GetItemProgressValue());
      }

      // On the notification screen, everything is hidden first, then at most one change marker is
      // shown based on job status.
      if (_isRunNotificationScreen)
      {
        progressBar.setVisibility(View.GONE);
        imgAdd.setVisibility(View.GONE);
        imgUpdate.setVisibility(View.GONE);
        imgRemove.setVisibility(View.GONE);

        switch (jobEntity.getJobStatus())
        {
          case NEW:
            imgAdd.setVisibility(View.VISIBLE); //add
            imgUpdate.setVisibility(View.GONE);
            imgRemove.setVisibility(View.GONE);
            break;

          case CANCELLED:
          case REMOVED:
            imgAdd.setVisibility(View.GONE);
            imgUpdate.setVisibility(View.GONE);
            imgRemove.setVisibility(View.VISIBLE); //remove
            break;

          default:
            // Jobs in any other status show the updated marker only when an update has been
            // received for the job.
            if (jobEntity.hasJobUpdateReceived() == true)
            {
              imgAdd.setVisibility(View.GONE);
              imgUpdate.setVisibility(View.VISIBLE); //update
            }
            else
              imgUpdate.setVisibility(View.GONE);

            imgAdd.setVisibility(View.GONE);
            imgRemove.setVisibility(View.GONE);
            break;
        }
      }

			// load bg with different color to see pick and drop
			LinearLayout jobItemLeftBgColor = (LinearLayout) convertView.findViewById(R.id.job_group_item_left_bg_lyt);
			// The left border colour tells pickup rows from dropoff rows.
			int LeftBgColor = runItem.IsItemTypePickup() ? R.color.job_card_left_border : R.color.job_card_left_border_red;
			jobItemLeftBgColor.setBackgroundColor(ContextCompat.getColor(PdaApp.context, LeftBgColor));

      TextView pickupDropOff = (TextView) convertView.findViewById(R.id.job_group_item_job_no);
			String pickDropStatus = (runItem.IsItemTypePickup()) ? "P:" : "D:";
			// The label looks like "P:1234" for a pickup or "D:1234" for a dropoff.
			pickupDropOff.setText(pickDropStatus + jobEntity.getJobOrderNumber());
			// Reset on every bind so a recycled row does not keep the timer icon from an earlier
			// item.
			imgTimerCountDown.setVisibility(View.GONE);
			if (runItem.isDelayTimerCurrentlyActive())
      {
        imgTimerCountDown.setVisibility(View.VISIBLE);
      }

			// job No color
			TextView tvOrderNo = (TextView) convertView.findViewById(R.id.job_group_item_job_no);
      boolean isMenuOptionsEnabled = IsItemMenuOptionEnabled(runItem);
			// Rows needing action, and all rows on the notification screen, use the normal header
			// colour; the rest are greyed.
			if (isMenuOptionsEnabled || _isRunNotificationScreen)
      {
        tvOrderNo.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.job_card_job_header_text));
      }
      else
      {
        tvOrderNo.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.job_card_job_header_text_disabled));
      }
			// add Status for all jobs
			TextView jobStatus = (TextView) convertView.findViewById(R.id.job_group_item_job_status);
			jobStatus.setText(getRunItemJobStatusText(runItem));

      // color for job status
			if (isMenuOptionsEnabled || _isRunNotificationScreen)
			{
				jobStatus.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.job_card_job_header_text));
			}
			else
      {
        jobStatus.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.job_card_job_header_text_disabled));
      }



      // add patient name
			TextView patientName = (TextView) convertView.findViewById(R.id.job_group_item_pname);
			patientName.setText("Name: " + jobEntity.getJobPatientForename() + " " + jobEntity.getJobPatientSurname());

			// add patient sex
			TextView patientSex = (TextView) convertView.findViewById(R.id.job_group_item_pgender);
			// Default text with the icon hidden; replaced only when a sex value is present.
			patientSex.setText("Gender\nN/A");
			ImageView patientImage = (ImageView) convertView.findViewById(R.id.job_group_item_pgender_img);
			patientImage.setVisibility(View.GONE);
			if (!ParseUtils.isNullOrEmpty(jobEntity.getJobPatientSex()))
      {
				patientImage.setVisibility(View.VISIBLE);
				// "Female" must be tested before "Male", because "Female" also contains "Male" and
				// would otherwise show as male.
				if (jobEntity.getJobPatientSex().contains("Female"))
        {
          patientSex.setText(R.string.gender_female);
          patientImage.setBackgroundResource(R.drawable.sex_f_36);
        }
				else if (jobEntity.getJobPatientSex().contains("Male"))
        {
          patientSex.setText(R.string.gender_male);
          patientImage.setBackgroundResource(R.drawable.sex_m_36);
        }
				else if (jobEntity.getJobPatientSex().contains("Unknown"))
        {
          patientSex.setText(R.string.gender_other);
          patientImage.setBackgroundResource(R.drawable.sex_other_36);
        }
			}

			// add any infection info flag
      String infectionDetails = jobEntity.getJobInfectionDetailsHtml();
      ImageView infectionImg = (ImageView) convertView.findViewById(R.id.job_group_item_infection_img);
      // Warning tint when infection details exist, light grey otherwise.
      infectionImg.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, ParseUtils.isNullOrEmpty(infectionDetails) ? R.color.icon_tint_color_gray_light : R.color.icon_tint_color_warning), PorterDuff.Mode.SRC_ATOP);

			// add any caution flag
			String caution = jobEntity.getJobCaution();
      ImageView cautionImg = (ImageView) convertView.findViewById(R.id.job_group_item_caution_img);
      // Same tint rule as the infection flag, applied to the caution text.
      cautionImg.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, ParseUtils.isNullOrEmpty(caution) ? R.color.icon_tint_color_gray_light : R.color.icon_tint_color_warning), PorterDuff.Mode.SRC_ATOP);

			// add patient age
			TextView patientAge = (TextView) convertView.findViewById(R.id.job_group_item_age);
			// An age of zero or less is shown as N/A, e.g. "DOB: 01/02/40 (N/A)".
			patientAge.setText("DOB: " + DisplayUtils.formatDateAsDDMMYY(jobEntity.getJobPatientDOB()) + " (" + ((jobEntity.getJobPatientAge()>0) ? String.valueOf(jobEntity.getJobPatientAge()) : "N/A") + ")");

			// add blue light
			ImageView blueLight = (ImageView) convertView.findViewById(R.id.job_group_item_blue_light_img);
			// The image is set again before tinting, so the tint is applied to this bind's
			// drawable.
			blueLight.setImageResource(R.drawable.ic_blue_light_filled);
			blueLight.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, (jobEntity.getJobBlueLight()) ? R.color.icon_tint_color_blue : R.color.icon_tint_color_gray_light), PorterDuff.Mode.SRC_ATOP);

			// add DNR flag
			ImageView dnrImage = (ImageView) convertView.findViewById(R.id.job_group_item_pDNR_img);
			if (jobEntity.isJobDNRFlag())
      {
        dnrImage.setImageResource(R.drawable.ic_checkbox_tick);
      }
			else
      {
        dnrImage.setImageResource(R.drawable.ic_checkbox_cross);
      }
      // Tick tinted dark when the DNR flag is set, cross tinted red otherwise.
      dnrImage.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, jobEntity.isJobDNRFlag() ? R.color.icon_tint_color_dark: R.color.icon_tint_color_red), PorterDuff.Mode.SRC_ATOP);

			// add menu options
			boolean isOptionEnabled = IsItemMenuOptionEnabled(runItem);

      LinearLayout optionMenuLyt = (LinearLayout) convertView.findViewById(R.id.job_menu_option_lyt);
      // The menu area carries the run item id as text, like the navigation pin in the detail
      // panel.
      optionMenuLyt.setContentDescription(Long.toString(runItem.getItemId()));
			// The menu is clickable only off the notification screen and only for items that need
			// action.
			optionMenuLyt.setClickable(!(_isRunNotificationScreen) && isOptionEnabled);

      ImageView optionMenuImg = (ImageView) convertView.findViewById(R.id.job_menu_option);
      // The menu button is hidden entirely on the notification screen.
      optionMenuImg.setVisibility(!(_isRunNotificationScreen) ? View.VISIBLE : View.GONE);
			optionMenuImg.setEnabled(isOptionEnabled);

			if (isOptionEnabled)
      {
        optionMenuImg.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_dark), PorterDuff.Mode.SRC_ATOP);
      }
			else
      {
        optionMenuImg.getDrawable().setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);
      }

		}
    catch (Exception  ex)
    {
      PdaApp.logToLogFile("Exception: getGroupView() - Joblistadapter: " + ex.getMessage() + " " + ex.getStackTrace());
    }

		return convertView;
	}

	/**
	 * An item's menu and header colours are enabled only when the item needs action.
	 */
	private boolean IsItemMenuOptionEnabled(VehicleRunItemEntity runItem)
	{
		return  runItem.IsItemRequireAction() == true;
	}

	/**
	 * Produces the header status text. The base text is the enum name with underscores as spaces,
	 * e.g. CLEAR_PICKUP becomes "CLEAR PICKUP". On the notification screen it names the change.
	 * Otherwise it maps the job status to this leg: a pickup row shows its own stage, then stays
	 * at "CLEAR PICKUP"; a dropoff row shows Idle until pickup clears, then "ON ROUTE", then its
	 * own stage. E.g. an AT_DROPOFF job shows "CLEAR PICKUP" on its pickup row and "AT DROPOFF" on
	 * its dropoff row.
	 */
	private String getRunItemJobStatusText(VehicleRunItemEntity runItem)
	{
		String jobStatus = runItem.getItemJob().getJobStatus().toString().replace("_", " ");;

		if (_isRunNotificationScreen)
		{
			switch(runItem.getItemJob().getJobStatus())
			{
				case NEW:
					return jobStatus;
				case CANCELLED:
				case REMOVED:
					return "CANCELLED/REMOVED";
				default:
				{
					if(runItem.getItemJob().hasJobUpdateReceived())
					{
						return "UPDATED";
					}
					else
						return "";
				}
			}
		}
		else
		{
			switch (runItem.getItemJob().getJobStatus())
			{
				case ACCEPTED:
				{
					// Both legs show Idle once the job is accepted.
					return (runItem.IsItemTypePickup()) ? "Idle" : "Idle";
				}
				case ON_ROUTE:
				case AT_PICKUP:
				{
					return (runItem.IsItemTypePickup()) ? jobStatus : "Idle";
				}
				case CLEAR_PICKUP:
				{
					return (runItem.IsItemTypePickup()) ? jobStatus : "ON ROUTE";
				}
				case AT_DROPOFF:
				case CLEAR_DROPOFF:
				{
					return (runItem.IsItemTypePickup()) ? "CLEAR PICKUP" : jobStatus;
				}
				case COMPLETE:
				{
					return (runItem.IsItemTypePickup()) ? "CLEAR PICKUP" : jobStatus;
				}
				case ALLOCATED:
				case NEW:
				case CANCELLED:
				case REMOVED:
					// These statuses show no status text off the notification screen.
					return "";
				default:
					// Any other status is shown as its enum name with spaces.
					return jobStatus;
			}
		}
	}

  /**
   * Sets the callback used by the collapse handler in getGroupView; null disables it.
   */
  public void setonCollapseGroupListener(View.OnClickListener _collapseGroupListener)
  {
    this.onCollapseGroupListener = _collapseGroupListener;
  }

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	/**
	 * Child panels are not selectable, so taps on the detail panel are not reported as child
	 * selections.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}
}
