/*
 * Runs a 17-step wizard that collects a new responder job one field per fragment and queues it for
 * sending. The Next and Back buttons, and a fragment's own Next callback, all call changeFragment.
 * After a short delay, changeFragment copies the current fragment's value into the shared
 * jobDetails, validates some steps on Next, moves CURRENT_STEP, and loads the target fragment with
 * its saved value as arguments. On the last step, Next opens a send confirmation instead. Address
 * lookups, by postcode search or by the last known location, open a pick list whose choice fills
 * the pickup address fragment.
 */
package com.zalrorix.ptransport.ui.AddJob;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.httpRequest.FindAddresses;
import com.zalrorix.ptransport.listener.FindAddressesListener;
import com.zalrorix.ptransport.location.LocationUpdateReceiver;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.AddJob.Fragments.AccountFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.AttendanceReasonFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.BookedByFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.BookingRefFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.DementiaLevelFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.DropOffAddressFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.JobNotesFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.MHealthLevelFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.MobilityLevelFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientDOBFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientFNameFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientGenderFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientRefFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientSNameFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PickupAddressFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.ResponderJobDateTimeFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.ResponderJobTypeFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.ResponderPriorityFragment;
import com.zalrorix.ptransport.ui.AddJob.HelperClass.ResponderJobDetails;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The inherited next and previous hooks are left empty. All step movement goes through
 * buttonClickListener and fragmentActionListener into changeFragment.
 */
public class NewResponderJobEntryActivity extends BaseActivity {

    /**
     * nje_next and nje_back are disabled while a step change is pending and re-enabled by
     * setButtons.
     */
    ImageView nje_back, nje_next;
    TextView nje_current_step;

    /**
     * Filled once by loadFragmentsList so that index i holds the fragment for step constant i;
     * loadFragment relies on this when it calls get(CURRENT_STEP).
     */
    ArrayList<Fragment> fragmentsList = new ArrayList<>();

    /**
     * The values define the wizard order. STEP_NOTES is the last step and also serves as the upper
     * bound for the list loop, the "n/17" counter and the send check, so a step added after it
     * must take over that role.
     */
    final int STEP_ACCOUNT = 0;
    final int STEP_BOOKED_BY = 1;
    final int STEP_BOOKING_REF = 2;
    final int STEP_JOB_TYPE = 3;
    final int STEP_PRIORITY = 4;
    final int STEP_ATTENDANCE_REASON = 5;
    final int STEP_PATIENT_REF = 6;
    final int STEP_PATIENT_FORENAME = 7;
    final int STEP_PATIENT_SURNAME = 8;
    final int STEP_PATIENT_GENDER = 9;
    final int STEP_PATIENT_DOB = 10;
    final int STEP_DEMENTIA_LEVEL = 11;
    final int STEP_METAL_HEALTH = 12;
    final int STEP_MOBILITY_LEVEL = 13;
    final int STEP_JOB_DATE_TIME = 14;
    final int STEP_JOB_LOCATION_ADDRESS = 15;
    final int STEP_NOTES = 16;

    /**
     * CURRENT_STEP is the index of the fragment on screen. NEXT_STEP is only updated when a move
     * is possible, so Back at step 0 reuses its old value. That value is 0 either at start or
     * after stepping back from 1, so step 0 is simply reloaded.
     */
    private int CURRENT_STEP = 0, NEXT_STEP = 0;

    /**
     * Shared by all steps: changeFragment writes each field into it, loadFragment reads it back so
     * a revisited step shows its earlier entry, and sendNewJobPrompt builds the outgoing message
     * from it.
     */
    ResponderJobDetails jobDetails = new ResponderJobDetails();

    /**
     * Posted after each step change so the buttons are restyled and re-enabled only once the new
     * step is in place.
     */
    private final Runnable updateButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            setButtons();
        }
    };

    /**
     * Each fragment is created once and reused every time its step is shown. The typed fields let
     * changeFragment read values, and let onAttachFragment wire listeners, without casting entries
     * from fragmentsList.
     */
    AccountFragment accountFragment = new AccountFragment();
    PatientRefFragment patientRefFragment = new PatientRefFragment();
    BookingRefFragment bookingRefFragment = new BookingRefFragment();
    ResponderJobTypeFragment jobTypeFragment = new ResponderJobTypeFragment();
    ResponderPriorityFragment priorityFragment = new ResponderPriorityFragment();
    PatientGenderFragment genderFragment = new PatientGenderFragment();
    PatientDOBFragment patientDOBFragment = new PatientDOBFragment();
    BookedByFragment bookedByFragment = new BookedByFragment();
    PatientFNameFragment patientFNameFragment = new PatientFNameFragment();
    PatientSNameFragment patientSNameFragment = new PatientSNameFragment();
    DementiaLevelFragment dementiaLevelFragment = new DementiaLevelFragment();
    MHealthLevelFragment mHealthLevelFragment = new MHealthLevelFragment();
    MobilityLevelFragment mobilityLevelFragment = new MobilityLevelFragment();
    ResponderJobDateTimeFragment resJobDateTimeFragment = new ResponderJobDateTimeFragment();
    PickupAddressFragment pickupAddressFragment = new PickupAddressFragment();
    DropOffAddressFragment dropoffAddressFragment = new DropOffAddressFragment();
    JobNotesFragment jobNotesFragment = new JobNotesFragment();
    AttendanceReasonFragment attendanceReasonFragment = new AttendanceReasonFragment();

    public NewResponderJobEntryActivity() {
        super(R.string.form_add_job_title, false, false, false);
    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_job_entry);

        // Both arrow buttons share one listener, which tells them apart by view id.
        nje_next = findViewById(R.id.nje_next);
        nje_back = findViewById(R.id.nje_back);
        nje_current_step = findViewById(R.id.nje_current_step);
        nje_next.setOnClickListener(buttonClickListener);
        nje_back.setOnClickListener(buttonClickListener);

        // Must run before loadFragment, which indexes fragmentsList by CURRENT_STEP; on an empty
        // list get(0) would throw.
        loadFragmentsList();

        // Show the first step only when the layout has a fragment container
        if (findViewById(R.id.fragment_container) != null) {
            // A null animateLeft means no custom animation for the first step shown.
            loadFragment(null);
            setStepsText();
            setButtons();
        }
        ShowFooterReturnButton(true);
    }

    /**
     * Given to fragments in onAttachFragment. A fragment's Next goes through the same validation
     * path as the Next button, and its Previous callback does nothing.
     */
    OnFragmentInteractionListener fragmentActionListener = new OnFragmentInteractionListener() {
        @Override
        public void onFragmentInteractionNextClicked(int currentStep) {
            changeFragment(true);
        }

        @Override
        public void onFragmentInteractionPreviousClicked(int currentStep) {
        }

        @Override
        public void onFragmentInteractionCurrentLocationClicked(int currentStep) {
            doCurrentLocationClick();
        }

        @Override
        public void onFragmentInteractionSearchAddressClicked(String address) {
            doSearchAddressClick(address);
        }
    };

    /**
     * Checks connectivity before showing the spinner, so the offline case returns with only a
     * message. Both search callbacks hide the progress dialog before showing results or the error.
     */
    private void doSearchAddressClick(final String postCode) {
        try {
            if (!MessageManagerService.isOnline()) {
                displayUserMessage(R.string.general_no_internet_message, true);
                return;
            }

            showProgressDialog();
            // Posting the search 50 ms later lets this handler return first, so the progress
            // dialog can appear before findAddressesByPostcode starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FindAddresses.getInstance().findAddressesByPostcode(postCode, new FindAddressesListener() {
                        @Override
                        public void onSearchSuccess(List<String> addresses) {
                            hideProgressDialog();
                            // false marks the list as coming from a postcode search rather than
                            // from the device location.
                            ShowAddressSelectionDialog(addresses,false);
                        }

                        @Override
                        public void onSearchFailure(String errorMessage) {
                            hideProgressDialog();
                            displayUserMessage(errorMessage, false);
                        }
                    });
                }
            }, 50L);
        } catch (Exception ex) {
            // This catch only covers the code before the post. An exception thrown later inside
            // the posted runnable is not handled here.
            PdaApp.logToLogFile("doSearchAddressClick(): " + Log.getStackTraceString(ex));
            hideProgressDialog();
        }
    }

    /**
     * Holds the fix from the most recent doCurrentLocationClick; null when no last known location
     * was available.
     */
    Location currentlocation = null;

    /**
     * Uses the receiver's last known fix instead of requesting a new one, so the result can be
     * stale or null.
     */
    private void doCurrentLocationClick() {
        currentlocation = LocationUpdateReceiver.GetLastKnownLocation();

        if (currentlocation != null)
            ShowAddressSelectionDialog(currentlocation);
        else {
            displayUserMessage("Cannot get current location...", true);
        }
    }

    /**
     * Rebuilds each address without its blank comma-separated parts. For example, "1 High St,
     * ,Town," splits into "1 High St", " " and "Town" (split drops the trailing empty piece), the
     * blank part is skipped, and "1 High St,Town" is listed. Non-blank parts keep their own
     * spaces.
     */
    private void PopulateAddressList(ListView addressListView, List<String> addresses) {
        List<String> addressList = new ArrayList<>();
        for (String address : addresses) {
            try {
                String[] temp = address.split(",");
                if (temp != null && temp.length > 0) {
                    String formattedAddress = "";
                    for (String s : temp) {
                        if (!TextUtils.isEmpty(s.trim()))
                            formattedAddress = formattedAddress + (TextUtils.isEmpty(formattedAddress) ? "" : ",") + s;
                    }
                    addressList.add(formattedAddress);
                }
            } catch (Exception ex) {
                addressList = addresses;
                PdaApp.logToLogFile("PopulateAddressList(): " + Log.getStackTraceString(ex));
            }
        }

        try {
            // The item click handler casts each row view to TextView, so general_listview_item
            // must have a TextView as its root.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.general_listview_item, addressList);
            addressListView.setAdapter(adapter);
        } catch (Exception ex) {
            displayUserMessage(R.string.frg_address_exception, true);
            PdaApp.logToLogFile("PopulateAddressList(): " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Reverse-geocodes the fix, asking for up to 500 matches, and lists the first address line of
     * each non-null match. When the geocoder returns null, or throws an IOException that is only
     * logged, no dialog or message appears. An empty result still opens an empty list.
     */
    private void ShowAddressSelectionDialog(Location location) {
        List<Address> address = null;
        List<String> addressList = new ArrayList<>();
        try {
            if (location != null) {
                Geocoder gcd = new Geocoder(PdaApp.context);
                address = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 500);
                if (address != null) {
                    for (Address a : address) {
                        if (a != null) {
                            addressList.add(a.getAddressLine(0));
                        }
                    }
                    ShowAddressSelectionDialog(addressList, true);
                }
            }
        } catch (IOException ex) {
            PdaApp.logToLogFile("ShowAddressSelectionDialog(): " + Log.getStackTraceString(ex));
        }
    }

    /**
     * The selected row's text is forward-geocoded to one match to get a postcode. If that fails or
     * finds nothing, the postcode stays "" and the address text is still used.
     */
    private void ShowAddressSelectionDialog(List<String> addresses, final boolean isFromCurrentLocation) {
        try {
            final Dialog addressesDialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_address_select, null);
            ListView addressListView = layout.findViewById(R.id.address_select_list);

            PopulateAddressList(addressListView, addresses);

            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String clickedAddress = ((TextView) view).getText().toString();
                    String postCode = "";
                    Geocoder gcd = new Geocoder(PdaApp.context);
                    List<Address> address = new ArrayList<>();
                    try {
                        // The loop keeps the postal code of the last non-null result. With a
                        // maximum of one result, that is the single match's code, which may itself
                        // be null.
                        address = gcd.getFromLocationName(clickedAddress, 1);
                        for (Address clickedA : address) {
                            if (clickedA != null) {
                                postCode = clickedA.getPostalCode();
                            }
                        }
                    }catch (Exception ex) {
                        PdaApp.logToLogFile("ShowAddressSelectionDialog(): " + Log.getStackTraceString(ex));
                    }

                    // The pick list only fills fields while the address step is on screen. At any
                    // other step a selection just closes the dialog.
                    if(CURRENT_STEP == STEP_JOB_LOCATION_ADDRESS) {
                        if (isFromCurrentLocation)
                            pickupAddressFragment.SetPostCode("");
                        pickupAddressFragment.SetPostCode(postCode);
                        pickupAddressFragment.SetPickupAddress(clickedAddress);
                        // Moves focus to the address box so the chosen text can be edited right
                        // away.
                        pickupAddressFragment.requestFocusOnAddressBox();
                    }

                    addressesDialog.dismiss();
                }
            });

            Button btnCancel = layout.findViewById(R.id.address_select_cancel_btn);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressesDialog.dismiss();
                }
            });

            // Android requires requestWindowFeature to be called before setContentView, so these
            // two lines must stay in this order.
            addressesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addressesDialog.setContentView(layout);
            // Not cancelable, so the back key and outside taps do nothing. Only choosing an
            // address or pressing Cancel closes the dialog.
            addressesDialog.setCancelable(false);

            WindowManager.LayoutParams wmlp = addressesDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;
            // The window background is set to transparent so only the inflated layout is drawn.
            addressesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            addressesDialog.show();

        } catch (Exception ex) {
            PdaApp.logToLogFile("ShowAddressSelectionDialog(): " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Saves the chosen account so a later entry can start from it. The id's string form is parsed
     * as an int, so it must be numeric.
     */
    private void storeSelectionsForNextEntry() {
        if (jobDetails.getSalesAccId() != null)
            ConfigManager.getInstance().setLastJobEntrySalesAccId(Integer.parseInt(jobDetails.getSalesAccId().toString()));
    }

    /**
     * Each switch case adds exactly one fragment, so after the loop the list index equals the step
     * constant. It is only called from onCreate; a second call would append a second copy of every
     * step.
     */
    private void loadFragmentsList() {
        for (int i = 0; i <= STEP_NOTES; i++) {
            switch (i) {
                case STEP_ACCOUNT:
                    fragmentsList.add(accountFragment);
                    break;
                case STEP_BOOKED_BY:
                    fragmentsList.add(bookedByFragment);
                    break;
                case STEP_BOOKING_REF:
                    fragmentsList.add(bookingRefFragment);
                    break;
                case STEP_JOB_TYPE:
                    fragmentsList.add(jobTypeFragment);
                    break;
                case STEP_PRIORITY:
                    fragmentsList.add(priorityFragment);
                    break;
                case STEP_ATTENDANCE_REASON:
                    fragmentsList.add(attendanceReasonFragment);
                    break;
                case STEP_PATIENT_REF:
                    fragmentsList.add(patientRefFragment);
                    break;
                case STEP_PATIENT_FORENAME:
                    fragmentsList.add(patientFNameFragment);
                    break;
                case STEP_PATIENT_SURNAME:
                    fragmentsList.add(patientSNameFragment);
                    break;
                case STEP_PATIENT_GENDER:
                    fragmentsList.add(genderFragment);
                    break;
                case STEP_PATIENT_DOB:
                    fragmentsList.add(patientDOBFragment);
                    break;
                case STEP_DEMENTIA_LEVEL:
                    fragmentsList.add(dementiaLevelFragment);
                    break;
                case STEP_METAL_HEALTH:
                    fragmentsList.add(mHealthLevelFragment);
                    break;
                case STEP_MOBILITY_LEVEL:
                    fragmentsList.add(mobilityLevelFragment);
                    break;
                case STEP_JOB_DATE_TIME:
                    fragmentsList.add(resJobDateTimeFragment);
                    break;
                case STEP_JOB_LOCATION_ADDRESS:
                    fragmentsList.add(pickupAddressFragment);
                    break;
                case STEP_NOTES:
                    fragmentsList.add(jobNotesFragment);
                    break;
            }
        }
    }

    /**
     * Disables both buttons right away so repeated taps cannot queue more step changes while the
     * 100 ms delayed runnable is pending. setButtons re-enables them when it runs.
     */
    private void changeFragment(final boolean isNext) {
        nje_next.setEnabled(false);
        nje_back.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            // The direction is passed in through SetValues and stored in a field of the anonymous
            // Runnable before it is posted.
            public boolean isNextClicked;

            public Runnable SetValues(boolean isNextClicked) {
                this.isNextClicked = isNextClicked;
                return this;
            }

            @Override
            public void run() {
                boolean canProceed = true;
                try {
                    switch (CURRENT_STEP) {
                        case STEP_ACCOUNT:
                            jobDetails.salesAccId = accountFragment.GetAccId();
                            canProceed = true;
                            break;
                        case STEP_BOOKED_BY:
                            jobDetails.bookedBy = bookedByFragment.GetBookingBy();
                            canProceed = true;
                            break;
                        case STEP_BOOKING_REF:
                            jobDetails.bookingRef = bookingRefFragment.GetBookingRef();
                            canProceed = true;
                            break;
                        case STEP_JOB_TYPE:
                            jobDetails.jobTypeId = jobTypeFragment.GetId();
                            canProceed = true;
                            break;
                        case STEP_PRIORITY:
                            jobDetails.priorityId = priorityFragment.GetId();
                            canProceed = true;
                            break;
                        case STEP_ATTENDANCE_REASON:
                            // The validating steps (reason, patient ref, names, DOB, address) only
                            // check on Next. Back still stores the current value without
                            // validating, so moving backwards is never blocked.
                            if (isNextClicked && !attendanceReasonFragment.validateAndAlert())
                                canProceed = false;
                            jobDetails.attendanceReason = attendanceReasonFragment.GetAttendanceReason();
                            break;
                        case STEP_PATIENT_REF:
                            if (isNextClicked && !patientRefFragment.validateAndAlert())
                                canProceed = false;
                            jobDetails.patientRef = patientRefFragment.GetPatientRef();
                            break;
                        case STEP_PATIENT_FORENAME:
                            if (isNextClicked && !patientFNameFragment.validateAndAlert())
                                canProceed = false;
                            jobDetails.patientForename = patientFNameFragment.GetPatientFName();
                            break;
                        case STEP_PATIENT_SURNAME:
                            if (isNextClicked && !patientSNameFragment.validateAndAlert())
                                canProceed = false;
                            jobDetails.patientSurname = patientSNameFragment.GetPatientSName();
                            break;
                        case STEP_PATIENT_GENDER:
                            jobDetails.patientGender = genderFragment.GetGenderId();
                            canProceed = true;
                            break;
                        case STEP_PATIENT_DOB:
                            if (isNextClicked && !patientDOBFragment.validateAndAlert())
                                canProceed = false;
                            jobDetails.patientDobStr = patientDOBFragment.GetPatientDOB();
                            break;
                        case STEP_DEMENTIA_LEVEL:
                            jobDetails.patientDementiaLevelId = dementiaLevelFragment.GetDementiaLevelId();
                            canProceed = true;
                            break;
                        case STEP_METAL_HEALTH:
                            jobDetails.patientMentalHealthLevelId = mHealthLevelFragment.GetMentalHealthId();
                            canProceed = true;
                            break;
                        case STEP_MOBILITY_LEVEL:
                            jobDetails.patientMobilityLevelId = mobilityLevelFragment.GetMobilityLevelId();
                            canProceed = true;

                            break;
                        case STEP_JOB_DATE_TIME:
                            jobDetails.requiredDateTimeStr = resJobDateTimeFragment.GetDateTime();
                            canProceed = true;
                            break;
                        case STEP_JOB_LOCATION_ADDRESS:
                            if (isNextClicked && !pickupAddressFragment.validateAndAlert())
                                canProceed = false;
                            jobDetails.locationAddress = pickupAddressFragment.GetPickupAddress();
                            jobDetails.locationPostcode = pickupAddressFragment.GetPickupAddressPostcode();
                            break;
                        case STEP_NOTES:
                            jobDetails.notes = jobNotesFragment.GetNotes();
                            canProceed = true;
                            break;
                    }

                    // Trace: Next at step 3 sets NEXT_STEP to 4, makes it current and loads it
                    // sliding in from the right. Back at step 5 goes to 4, sliding in from the
                    // left.
                    if (canProceed) {
                        if (isNextClicked) {
                            if (CURRENT_STEP < STEP_NOTES)
                                NEXT_STEP = CURRENT_STEP + 1;
                        } else {
                            if (CURRENT_STEP != 0)
                                NEXT_STEP = CURRENT_STEP - 1;
                        }

                        // Next on the final step keeps CURRENT_STEP and opens the send prompt; the
                        // value from jobNotesFragment has already been copied above.
                        if (isNextClicked && CURRENT_STEP == STEP_NOTES) {
                            sendNewJobPrompt();
                        } else {
                            CURRENT_STEP = NEXT_STEP;
                            loadFragment(isNextClicked);
                            setStepsText();
                        }
                    }

                } catch (Exception e) {
                    // After an exception the step stays put, and the post below still runs, so the
                    // buttons are re-enabled.
                    PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(e));
                }
                // The buttons come back after 300 ms when the step changed and after 100 ms when
                // validation kept the user on the same step.
                new Handler().postDelayed(updateButtonsRunnable, canProceed ? 300 : 100);
            }
        }.SetValues(isNext), 100L);
    }

    /**
     * Passes each step's saved value under "NewJob.param1" so a revisited fragment shows what was
     * entered before. Job type and priority also receive the chosen account id as "NewJob.param2",
     * and the address step gets the boolean true there.
     */
    private void loadFragment(Boolean animateLeft) {
        Fragment f = fragmentsList.get(CURRENT_STEP);
        Bundle fragmentBundle = new Bundle();
        switch (CURRENT_STEP) {
            case STEP_ACCOUNT:
                fragmentBundle.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.getSalesAccId()));
                break;
            case STEP_BOOKED_BY:
                fragmentBundle.putString("NewJob.param1", jobDetails.bookedBy);
                break;
            case STEP_BOOKING_REF:
                fragmentBundle.putString("NewJob.param1", jobDetails.bookingRef);
                break;
            case STEP_JOB_TYPE:
                fragmentBundle.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.jobTypeId));
                fragmentBundle.putString("NewJob.param2", BasicUtils.getStringValue(jobDetails.getSalesAccId()));
                break;
            case STEP_PRIORITY:
                fragmentBundle.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.priorityId));
                fragmentBundle.putString("NewJob.param2", BasicUtils.getStringValue(jobDetails.getSalesAccId()));
                break;
            case STEP_ATTENDANCE_REASON:
                fragmentBundle.putString("NewJob.param1", jobDetails.attendanceReason);
                break;
            case STEP_PATIENT_REF:
                fragmentBundle.putString("NewJob.param1", jobDetails.patientRef);
                break;
            case STEP_PATIENT_FORENAME:
                fragmentBundle.putString("NewJob.param1", jobDetails.patientForename);
                break;
            case STEP_PATIENT_SURNAME:
                fragmentBundle.putString("NewJob.param1", jobDetails.patientSurname);
                break;
            case STEP_PATIENT_GENDER:
                fragmentBundle.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.patientGender));
                break;
            case STEP_PATIENT_DOB:
                fragmentBundle.putString("NewJob.param1", jobDetails.patientDobStr);
                break;
            case STEP_DEMENTIA_LEVEL:
                fragmentBundle.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.patientDementiaLevelId));
                break;
            case STEP_METAL_HEALTH:
                fragmentBundle.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.patientMentalHealthLevelId));
                break;
            case STEP_MOBILITY_LEVEL:
                fragmentBundle.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.patientMobilityLevelId));
                break;
            case STEP_JOB_DATE_TIME:
                fragmentBundle.putString("NewJob.param1", jobDetails.requiredDateTimeStr);
                break;
            case STEP_JOB_LOCATION_ADDRESS:
                fragmentBundle.putString("NewJob.param1", jobDetails.locationAddress);
                fragmentBundle.putBoolean("NewJob.param2", true);
                break;
            case STEP_NOTES:
                fragmentBundle.putString("NewJob.param1", jobDetails.notes);
                break;
        }

        f.setArguments(fragmentBundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // true slides the new step in from the right (forward), false from the left (back), and
        // null uses no custom animation.
        if (animateLeft != null) {
            if (animateLeft)
                transaction.setCustomAnimations(R.anim.frg_add_job_enter_from_right, R.anim.frg_add_job_exit_from_left, R.anim.frg_add_job_enter_from_left, R.anim.frg_add_job_exit_from_right);
            else
                transaction.setCustomAnimations(R.anim.frg_add_job_enter_from_left, R.anim.frg_add_job_exit_from_right, R.anim.frg_add_job_enter_from_right, R.anim.frg_add_job_exit_from_left);
        }
        // The first fragment is added to the empty container; every later step replaces whatever
        // the container holds.
        Fragment isAdded = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (isAdded == null)
            transaction.add(R.id.fragment_container, f, null);
        else
            transaction.replace(R.id.fragment_container, f, null);

        // commit() schedules the transaction, so the new fragment is not attached until the main
        // thread runs it.
        transaction.commit();
    }

    /**
     * Shows a 1-based position over the step count, for example "1/17" at step 0 and "17/17" on
     * notes.
     */
    private void setStepsText() {
        nje_current_step.setText(String.valueOf(CURRENT_STEP+1) + "/" + String.valueOf(STEP_NOTES+1));
    }

    /**
     * At step 0, Back is tinted grey, made non-clickable and has its ripple removed. On the last
     * step, Next shows a tick to indicate that it sends the job.
     */
    private void setButtons() {
        try {
            Drawable drawable = nje_back.getDrawable();
            if (CURRENT_STEP == 0) {
                drawable.setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);
                nje_back.setClickable(false);
                nje_back.setBackground(null);
            } else {
                drawable.setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_dark), PorterDuff.Mode.SRC_ATOP);
                nje_back.setClickable(true);
                nje_back.setBackgroundResource(R.drawable.image_round_ripple_dark);
            }

            if (CURRENT_STEP == STEP_NOTES)
                nje_next.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done_tick_filled));
            else
                nje_next.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_right_arrow_filled));
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(e));
        }

        // These run outside the try, so the buttons disabled by changeFragment are re-enabled even
        // if the styling throws.
        nje_back.setEnabled(true);
        nje_next.setEnabled(true);
    }

    /**
     * On Yes, the job built from jobDetails is queued and the selected account is remembered for
     * the next entry. If queuing fails with an SQLException, the user is told and the activity
     * stays open with the entered data.
     */
    private void sendNewJobPrompt() {
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(NewResponderJobEntryActivity.this, "", getString(R.string.send_job_prompt), null);
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first because the activity may finish in this handler.
                View view = getCurrentFocus();
                if (view != null) {
                    hideSoftKeyboard(view);
                }
                try {
                    MessageManager messageManager = MessageManager.getInstance();
                    // The message combines the collected fields with the vehicle id from
                    // getVehicleId(). Only SQLException is caught, so any other exception here
                    // leaves the click handler.
                    messageManager.sendCreateNewResponderJob(jobDetails.GetMessageData(getVehicleId()));
                    storeSelectionsForNextEntry();
                    displayUserMessage("New responder job queued to send...", true);
                    PdaApp.logToLogFile("Responder job queued to send");
                    finish();
                } catch (SQLException e) {
                    PdaApp.logToLogFile("Failed to send");
                    yesNoPromptDialog.dismissDialog();
                    displayUserMessage("Failed to queue new responder job...", true);
                    return;
                }
                yesNoPromptDialog.dismissDialog();
                finish();
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * On Yes, the wizard closes and nothing in jobDetails is stored. Dismissing the prompt the
     * other way leaves the current step and entries as they are.
     */
    private void finishActivityPrompt() {
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", getString(R.string.add_job_quit_prompt), getString(R.string.general_not_now_button));
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    hideSoftKeyboard(view);
                }
                yesNoPromptDialog.dismissDialog();
                finish();
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Any view other than nje_next is treated as Back.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean nextClicked = view.getId() == R.id.nje_next;
            changeFragment(nextClicked);
        }
    };

    /**
     * Set by showProgressDialog. hideProgressDialog checks for null and clears it, so extra hide
     * calls, such as one from the catch in doSearchAddressClick, are harmless.
     */
    private AlertDialog progressDialog = null;

    private void showProgressDialog() {
        progressDialog = showProgressDialog(this);
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Both the return action and the system back key go through the quit prompt instead of closing
     * at once.
     */
    public void onReturnClicked(View view) {
        finishActivityPrompt();
    }

    @Override
    public void onBackPressed() {
        finishActivityPrompt();
    }

    /**
     * Runs on every attach, and the same instances are reattached each time their step is shown,
     * so the listener is set again on each visit. Only the fragment types listed here receive
     * fragmentActionListener.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof PatientRefFragment) {
            patientRefFragment.setOnFragmentActionListener(fragmentActionListener);
        }
        if (fragment instanceof PatientFNameFragment) {
            patientFNameFragment.setOnFragmentActionListener(fragmentActionListener);
        }
        if (fragment instanceof PatientSNameFragment) {
            patientSNameFragment.setOnFragmentActionListener(fragmentActionListener);
        }
        if (fragment instanceof ResponderJobDateTimeFragment) {
            resJobDateTimeFragment.setOnFragmentActionListener(fragmentActionListener);
        }
        if (fragment instanceof PickupAddressFragment) {
            pickupAddressFragment.setOnFragmentActionListener(fragmentActionListener);
        }
        if (fragment instanceof DropOffAddressFragment) {
            dropoffAddressFragment.setOnFragmentActionListener(fragmentActionListener);
        }
        if (fragment instanceof BookingRefFragment) {
            bookingRefFragment.setOnFragmentActionListener(fragmentActionListener);
        }
        if (fragment instanceof PatientDOBFragment) {
            patientDOBFragment.setOnFragmentActionListener(fragmentActionListener);
        }
    }
}
