/*
 * Runs a twenty-step form that collects a new patient transport job, one fragment per step, and
 * queues the result for sending. The step fragments sit in fragmentsList in step order. Next and
 * Back clicks, and Next requests raised by fragments, go through changeFragment. It copies the
 * visible fragment's values into the shared jobDetails, moves CURRENT_STEP, and calls
 * loadFragment, which hands the stored values to the new fragment as arguments so earlier entries
 * reappear when the user returns. Next on the last step opens a prompt that queues the job through
 * MessageManager and saves the transport type and account for the next entry. Address fragments
 * can ask for a postcode search or a last-known-location lookup, and the chosen line and its
 * postcode are written back to the pickup or drop-off fragment.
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
import android.view.View;
import android.view.Window;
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
import com.zalrorix.ptransport.ui.AddJob.Fragments.BookedByFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.BookingRefFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.DementiaLevelFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.DropOffAddressFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.EquipmentFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.InfectionDetailsFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.JobNotesFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.MHealthLevelFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.MobilityLevelFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientDNRAndEOLFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientDOBFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientEscortsFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientFNameFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientGenderFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientRefFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PatientSNameFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PickupAddressFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.PickupTimeFragment;
import com.zalrorix.ptransport.ui.AddJob.Fragments.TransportTypeFragment;
import com.zalrorix.ptransport.ui.AddJob.HelperClass.JobDetails;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.BasicUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewJobEntryActivity extends BaseActivity {

    /**
     * Index i holds the fragment for step constant i. loadFragmentsList fills it once in onCreate,
     * and loadFragment reads it with CURRENT_STEP.
     */
    ArrayList<Fragment> fragmentsList = new ArrayList<>();

    /**
     * Both arrows share buttonClickListener. changeFragment disables them and setButtons enables
     * them again, so a quick double tap cannot queue two step changes.
     */
    ImageView nje_next;
    ImageView nje_back;
    TextView nje_current_step;


    /**
     * The step constants must stay a gap-free run from 0 to STEP_NOTES. loadFragmentsList builds
     * the list by counting up to STEP_NOTES, and changeFragment and setButtons compare against the
     * literal 19 while setStepsText prints a total of 20.
     */
    final int STEP_ACCOUNT = 0;
    final int STEP_TRANSPORT_TYPE = 1;
    final int STEP_BOOKED_BY = 2;
    final int STEP_BOOKING_REF = 3;
    final int STEP_PATIENT_REF = 4;
    final int STEP_PATIENT_FORENAME = 5;
    final int STEP_PATIENT_SURNAME = 6;
    final int STEP_PATIENT_GENDER = 7;
    final int STEP_PATIENT_DOB = 8;
    final int STEP_PATIENT_DNR_EOL = 9;
    final int STEP_PATIENT_ESCORT_NO = 10;
    final int STEP_PATIENT_INFECTION_DETAILS = 11;
    final int STEP_PATIENT_EQUIPMENTS = 12;
    final int STEP_DEMENTIA_LEVEL = 13;
    final int STEP_METAL_HEALTH = 14;
    final int STEP_MOBILITY_LEVEL = 15;
    final int STEP_PICKUP_TIME = 16;
    final int STEP_PICKUP_ADDRESS = 17;
    final int STEP_DROPOFF_ADDRESS = 18;
    final int STEP_NOTES = 19;

    /**
     * CURRENT_STEP is the index of the fragment on screen and is read at click time by the
     * switches in changeFragment, loadFragment and the address dialog. NEXT_STEP is only changed
     * inside the bounds, so Back on step 0 leaves it at 0 and reloads the same step.
     */
    private int CURRENT_STEP = 0;
    private int NEXT_STEP = 0;

    /**
     * Holds the fix last read by doCurrentLocationClick; it is null when no location was
     * available.
     */
    Location currentlocation = null;

    /**
     * Non-null only while an address search is running; hideProgressDialog sets it back to null so
     * a second hide does nothing.
     */
    private AlertDialog progressDialog = null;

    public NewJobEntryActivity()
    {
        super(R.string.form_add_job_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The list must be filled before loadFragment, which indexes fragmentsList by CURRENT_STEP
        // (0 here).
        setContentView(R.layout.new_job_entry);

        nje_next = findViewById(R.id.nje_next);
        nje_back = findViewById(R.id.nje_back);
        nje_current_step = findViewById(R.id.nje_current_step);

        nje_next.setOnClickListener(buttonClickListener);
        nje_back.setOnClickListener(buttonClickListener);

        loadFragmentsList();

        // Check that the activity is using the layout version with the fragment_container FrameLayout
        if (findViewById(R.id.fragment_container) != null) {

            // Passing null skips the slide animations for the first fragment shown.
            loadFragment(null);
            setStepsText();
            setButtons();

        }

        ShowFooterReturnButton(true);
    }


    // fragments
    AccountFragment accountFragment = new AccountFragment();
    /**
     * These instances and the one above are created with the activity and reused every time their
     * step is shown. loadFragment therefore replaces their arguments on each visit, and
     * onAttachFragment sets listeners on these same objects.
     */
    TransportTypeFragment transportTypeFragment = new TransportTypeFragment();
    PatientRefFragment patientRefFragment = new PatientRefFragment();
    BookingRefFragment bookingRefFragment = new BookingRefFragment();
    PatientGenderFragment genderFragment = new PatientGenderFragment();
    PatientDOBFragment patientDOBFragment = new PatientDOBFragment();
    BookedByFragment completedByCrewFragment = new BookedByFragment();
    PatientDNRAndEOLFragment patientDNRAndEOFFragment = new PatientDNRAndEOLFragment();
    PatientFNameFragment patientFNameFragment = new PatientFNameFragment();
    PatientEscortsFragment patientEscortsFragment = new PatientEscortsFragment();
    EquipmentFragment equipmentFragment = new EquipmentFragment();
    InfectionDetailsFragment infectionDetailsFragment = new InfectionDetailsFragment();
    PatientSNameFragment patientSNameFragment = new PatientSNameFragment();
    DementiaLevelFragment dementiaLevelFragment = new DementiaLevelFragment();
    MHealthLevelFragment mHealthLevelFragment = new MHealthLevelFragment();
    MobilityLevelFragment mobilityLevelFragment = new MobilityLevelFragment();
    PickupTimeFragment pickupTimeFragment = new PickupTimeFragment();
    PickupAddressFragment pickupAddressFragment = new PickupAddressFragment();
    DropOffAddressFragment dropoffAddressFragment = new DropOffAddressFragment();
    JobNotesFragment jobNotesFragment = new JobNotesFragment();

    /**
     * Called when a fragment asks to search by postcode. Offline use stops with a message before
     * any dialog is shown. Otherwise the progress dialog is shown, and both search callbacks hide
     * it before showing either the address list or the error text.
     */
    private void doSearchAddressClick(final String postCode) {

        try {

            if (!MessageManagerService.isOnline()){
                displayUserMessage(R.string.general_no_internet_message, true);
                return;
            }

            showProgressDialog();

            // The search is posted 50 ms later on this thread's Handler, so the method returns
            // first. The try block around it only covers code up to the post, so errors thrown
            // later inside run() are not caught here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    FindAddresses.getInstance().findAddressesByPostcode(postCode, new FindAddressesListener() {
                        @Override
                        public void onSearchSuccess(List<String> addresses) {
                            hideProgressDialog();
                            // false marks postcode-search results, in contrast to the location
                            // lookup, which passes true.
                            ShowAddressSelectionDialog(addresses, false);
                        }

                        @Override
                        public void onSearchFailure(String error) {
                            hideProgressDialog();
                            displayUserMessage(error, false);
                        }
                    });
                }
            }, 50);

        } catch (Exception e) {
            hideProgressDialog();
            PdaApp.logToLogFile("doSearchAddressClick(): " + Log.getStackTraceString(e));
        }
    }

    /**
     * Uses the last fix kept by LocationUpdateReceiver and requests no new one; with no fix the
     * user only gets a message.
     */
    private void doCurrentLocationClick() {

        currentlocation = LocationUpdateReceiver.GetLastKnownLocation();
        if (currentlocation != null)
            ShowAddressSelectionDialog(currentlocation);
        else
            displayUserMessage("Cannot get current location...", true);
    }

    /**
     * Drops blank parts from each comma-separated address and does not trim the parts it keeps.
     * For example, "12, High Street, , Town" splits into "12", " High Street", " " and " Town",
     * the blank part is skipped, and the row becomes "12, High Street, Town".
     */
    private void PopulateAddressList(ListView addressList, List<String> addresses) {

        //Formating address strings
        List<String> formatedAddresses = new ArrayList<>();

        for (String address : addresses) {

            try {
                String[] tempaddress = address.split(",");
                String resultAddress = "";

                if (tempaddress != null && tempaddress.length > 0){

                    for (String adai : tempaddress ) {

                        if (!TextUtils.isEmpty(adai.trim()))
                            resultAddress += (!TextUtils.isEmpty(resultAddress) ? "," : "") + adai;
                    }

                    formatedAddresses.add(resultAddress);
                }

            } catch (Exception ex) {
                // A failure while formatting is logged, and formatedAddresses is switched to the
                // list that was passed in.
                PdaApp.logToLogFile("PopulateAddressList(): " + Log.getStackTraceString(ex));
                formatedAddresses = addresses;
            }
        }

        try {
            // ArrayAdapter with a layout resource requires general_listview_item to be a TextView.
            // The click handler below relies on this when it casts each row view.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.general_listview_item, formatedAddresses);
            addressList.setAdapter(arrayAdapter);

        } catch (Exception ex) {
            displayUserMessage(R.string.frg_address_exception, true);
            PdaApp.logToLogFile("PopulateAddressList(): " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Reverse-geocodes the location into at most 500 addresses and keeps the first address line of
     * each. It then opens the selection dialog with currentloc true. Geocoder throws IOException
     * when it cannot reach its service; that case is only logged, so the user sees neither a
     * dialog nor a message.
     */
    private void ShowAddressSelectionDialog(Location location) {
        List<String> addresses = new ArrayList<String>();
        List<Address> list_addresses;

        Geocoder geocoder;

        if (location != null){

            try {
                geocoder = new Geocoder(PdaApp.context);
                list_addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 500);
                for (Address address : list_addresses) {
                    if (address != null) {
                        addresses.add(address.getAddressLine(0));
                    }
                }

                ShowAddressSelectionDialog(addresses, true);

            } catch (IOException ex) {
                PdaApp.logToLogFile("ShowAddressSelectionDialog(): " + Log.getStackTraceString(ex));
            }
        }

    }

    /**
     * Builds a non-cancelable list dialog. Picking a row sends the row text, plus a postcode
     * looked up for it, to whichever address step is current.
     */
    private void ShowAddressSelectionDialog(List<String> addresses, final boolean currentloc) {
        try {

            final Dialog addressesDialog = new Dialog(this);
            RelativeLayout dialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_address_select, null);

            ListView addressList = dialogLayout.findViewById(R.id.address_select_list);
            PopulateAddressList(addressList, addresses);

            addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The text is the formatted row, not the raw geocoder line, and this text is
                    // what gets stored as the address.
                    String address = ((TextView)view).getText().toString();
                    // Stays empty when geocoding throws or finds nothing. Address.getPostalCode
                    // can also return null, which then flows into SetPostCode.
                    String PostCode = "";

                    Geocoder geocoder = new Geocoder(PdaApp.context);
                    List<Address> list_addresses = new ArrayList<>();

                    try {
                        // Asks for at most one match; the loop keeps the postcode of the last
                        // non-null entry.
                        list_addresses = geocoder.getFromLocationName(address, 1);
                        for (Address address1 : list_addresses) {
                            if (address1 != null) {
                                PostCode = address1.getPostalCode();
                            }
                        }
                    }  catch (Exception ex) {
                        PdaApp.logToLogFile("ShowAddressSelectionDialog(): " + Log.getStackTraceString(ex));
                    }

                    // The step is read when the row is tapped. On any step other than the two
                    // address steps, the row only closes the dialog.
                    switch (CURRENT_STEP)
                    {
                        case STEP_PICKUP_ADDRESS:

                            if (currentloc)
                                pickupAddressFragment.SetPostCode("");

                            pickupAddressFragment.SetPostCode(PostCode);
                            pickupAddressFragment.SetPickupAddress(address);

                            break;
                        case STEP_DROPOFF_ADDRESS:

                            if (currentloc)
                                dropoffAddressFragment.SetPostCode("");

                            dropoffAddressFragment.SetPostCode(PostCode);
                            dropoffAddressFragment.SetDropoffAddress(address);

                            break;
                        default:

                            break;
                    }
                    addressesDialog.dismiss();
                }
            });

            Button cancelBtn = dialogLayout.findViewById(R.id.address_select_cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressesDialog.dismiss();
                }
            });

            addressesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addressesDialog.setContentView(dialogLayout);

            // The back key cannot close it, so the dialog ends only through a row tap or the
            // Cancel button.
            addressesDialog.setCancelable(false);
            addressesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            addressesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            addressesDialog.show();
        } catch (Exception ex) {
            PdaApp.logToLogFile("ShowAddressSelectionDialog(): " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Persists the transport type and sales account of the job just queued. Each value is written
     * only when it is non-null. The account id goes through its text form into an int.
     */
    private void storeSelectionsForNextEntry() {

        if (jobDetails.getTransportTypeId() != null)
            ConfigManager.getInstance().setLastJobEntryTransportTypeId(jobDetails.getTransportTypeId());

        if (jobDetails.getSalesAccId() != null)
            ConfigManager.getInstance().setLastJobEntrySalesAccId(Integer.parseInt(jobDetails.getSalesAccId().toString()));
    }

    /**
     * Walking 0..STEP_NOTES and switching on each value puts every fragment at the index of its
     * constant, whatever the order of the cases. A step with no case would shift every later index
     * down by one. The method appends, so a second call would add twenty more entries.
     */
    private void loadFragmentsList()
    {
        //Fragments to list
        for(int i = 0; i <= STEP_NOTES; i++)
        {
            switch (i) {
                case STEP_ACCOUNT:
                    fragmentsList.add(accountFragment);
                    break;
                case STEP_BOOKING_REF:
                    fragmentsList.add(bookingRefFragment);
                    break;
                case STEP_PATIENT_REF:
                    fragmentsList.add(patientRefFragment);
                    break;
                case STEP_PATIENT_FORENAME:
                    fragmentsList.add(patientFNameFragment);
                    break;
                case STEP_PATIENT_GENDER:
                    fragmentsList.add(genderFragment);
                    break;
                case STEP_PATIENT_DOB:
                    fragmentsList.add(patientDOBFragment);
                    break;
                case STEP_PATIENT_DNR_EOL:
                    fragmentsList.add(patientDNRAndEOFFragment);
                    break;
                case STEP_BOOKED_BY:
                    fragmentsList.add(completedByCrewFragment);
                    break;
                case STEP_PICKUP_ADDRESS:
                    fragmentsList.add(pickupAddressFragment);
                    break;
                case STEP_DROPOFF_ADDRESS:
                    fragmentsList.add(dropoffAddressFragment);
                    break;
                case STEP_PATIENT_SURNAME:
                    fragmentsList.add(patientSNameFragment);
                    break;
                case STEP_PICKUP_TIME:
                    fragmentsList.add(pickupTimeFragment);
                    break;
                case STEP_DEMENTIA_LEVEL:
                    fragmentsList.add(dementiaLevelFragment);
                    break;
                case STEP_MOBILITY_LEVEL:
                    fragmentsList.add(mobilityLevelFragment);
                    break;
                case STEP_METAL_HEALTH:
                    fragmentsList.add(mHealthLevelFragment);
                    break;
                case STEP_NOTES:
                    fragmentsList.add(jobNotesFragment);
                    break;
                case STEP_PATIENT_ESCORT_NO:
                    fragmentsList.add(patientEscortsFragment);
                    break;
                case STEP_TRANSPORT_TYPE:
                    fragmentsList.add(transportTypeFragment);
                    break;
                case STEP_PATIENT_EQUIPMENTS:
                    fragmentsList.add(equipmentFragment);
                    break;
                case STEP_PATIENT_INFECTION_DETAILS:
                    fragmentsList.add(infectionDetailsFragment);
                    break;


            }
        }
    }

    /**
     * Saves the current step's values, validates them only when moving forward, and then either
     * moves one step or, on Next from the last step, opens the send prompt. The work runs 100 ms
     * after the click while both arrows stay disabled.
     */
    private void changeFragment(boolean isNextClicked) {

        nje_next.setEnabled(false);
        nje_back.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            public boolean isNextClicked;

            // Stores the direction on the runnable's own field and returns the runnable, so it can
            // be built and posted in one expression.
            public Runnable SetValues(boolean isNextClicked) {
                this.isNextClicked = isNextClicked;
                return this;
            }

            @Override
            public void run() {

                boolean processUpdateButtons = true;
                try {

                    // Values are saved on both Next and Back, so edits made before going back are
                    // kept in jobDetails and shown again on return.
                    switch (CURRENT_STEP) {
                        case STEP_ACCOUNT:
                            jobDetails.setSalesAccId(accountFragment.GetAccId());
                            break;

                        case STEP_TRANSPORT_TYPE:
                            jobDetails.setTransportTypeId(transportTypeFragment.GetTransportTypeId());
                            break;

                        case STEP_BOOKING_REF:
                            jobDetails.setBookingReference(bookingRefFragment.GetBookingRef());
                            break;

                        case STEP_BOOKED_BY:
                            jobDetails.setBookedBy(completedByCrewFragment.GetBookingBy());
                            break;

                        case STEP_PATIENT_FORENAME:
                            // A failed check on Next keeps the user on this step, but the entered
                            // value is still copied into jobDetails. The same pattern holds for
                            // the other validated steps.
                            if (isNextClicked && !patientFNameFragment.validateAndAlert())
                                processUpdateButtons = false;
                            jobDetails.setPatientForename(patientFNameFragment.GetPatientFName());
                            break;

                        case STEP_PATIENT_SURNAME:
                            if (isNextClicked && !patientSNameFragment.validateAndAlert())
                                processUpdateButtons = false;
                            jobDetails.setPatientSurname(patientSNameFragment.GetPatientSName());
                            break;

                        case STEP_PATIENT_GENDER:
                            jobDetails.setPatientGenderId(genderFragment.GetGenderId());
                            break;

                        case STEP_PATIENT_DNR_EOL:
                            jobDetails.setPatientDNR(patientDNRAndEOFFragment.GetDNR());
                            jobDetails.setPatientEOL(patientDNRAndEOFFragment.GetEOL());
                            break;

                        case STEP_PATIENT_DOB:
                            if (isNextClicked && !patientDOBFragment.validateAndAlert())
                                processUpdateButtons = false;
                            jobDetails.setPatientDOB(patientDOBFragment.GetPatientDOB());
                            break;

                        case STEP_PATIENT_REF:
                            if (isNextClicked && !patientRefFragment.validateAndAlert())
                                processUpdateButtons = false;
                            jobDetails.setPatientReference(patientRefFragment.GetPatientRef());
                            break;

                        case STEP_PICKUP_ADDRESS:
                            if (isNextClicked && !pickupAddressFragment.validateAndAlert())
                                processUpdateButtons = false;
                            jobDetails.setPickupAddress(pickupAddressFragment.GetPickupAddress());
                            jobDetails.setPickupAddressPostcode(pickupAddressFragment.GetPickupAddressPostcode());
                            break;

                        case STEP_DROPOFF_ADDRESS:
                            if (isNextClicked && !dropoffAddressFragment.validateAndAlert())
                                processUpdateButtons = false;
                            jobDetails.setDropoffAddress(dropoffAddressFragment.GetDropoffAddress());
                            jobDetails.setDropoffAddressPostcode(dropoffAddressFragment.GetDropoffAddressPostcode());
                            break;

                        case STEP_MOBILITY_LEVEL:
                            jobDetails.setMobilityLevel(mobilityLevelFragment.GetMobilityLevelId());
                            break;

                        case STEP_PICKUP_TIME:
                            jobDetails.setPickupTime(pickupTimeFragment.GetPickupTime());
                            break;

                        case STEP_DEMENTIA_LEVEL:
                            jobDetails.setDementiaLevel(dementiaLevelFragment.GetDementiaLevelId());
                            break;

                        case STEP_METAL_HEALTH:
                            jobDetails.setMentalHealthLevel(mHealthLevelFragment.GetMentalHealthId());
                            break;

                        case STEP_NOTES:
                            jobDetails.setNotes(jobNotesFragment.GetNotes());
                            break;

                        case STEP_PATIENT_EQUIPMENTS:
                            jobDetails.setOtherEquipment(equipmentFragment.GetOtherEquipment());
                            // Ids are written only when the fragment returns non-null, so an
                            // earlier stored value is kept otherwise. The same applies to
                            // infections below.
                            if (equipmentFragment.GetEquipmentId() != null)
                                jobDetails.setEquipmentIds(String.valueOf(equipmentFragment.GetEquipmentId()));
                            break;

                        case STEP_PATIENT_INFECTION_DETAILS:
                            jobDetails.setOtherInfection(infectionDetailsFragment.GetOtherInfection());
                            if (infectionDetailsFragment.GetInfectionId() != null)
                                jobDetails.setInfectionIds(String.valueOf(infectionDetailsFragment.GetInfectionId()));
                            break;

                        case STEP_PATIENT_ESCORT_NO:
                            if (isNextClicked && !patientEscortsFragment.validateAndAlert())
                                processUpdateButtons = false;
                            jobDetails.setEscortNo(patientEscortsFragment.GetEscorts());
                            break;

                    }

                    // Example: Next on step 5 with a valid forename sets NEXT_STEP to 6, loads the
                    // surname fragment sliding in from the right, and shows "7/20".
                    if (processUpdateButtons) {
                        if (isNextClicked) {
                            if (CURRENT_STEP < STEP_NOTES)
                                NEXT_STEP = CURRENT_STEP + 1;
                        } else {
                            if (CURRENT_STEP != 0)
                                NEXT_STEP = CURRENT_STEP - 1;
                        }

                        // 19 is STEP_NOTES. Here the wizard does not move, and CURRENT_STEP stays
                        // at the last step while the prompt is open.
                        if (isNextClicked && CURRENT_STEP == 19) {

                            sendNewJobPrompt();

                        } else {
                            CURRENT_STEP = NEXT_STEP;

                            loadFragment(isNextClicked);
                            setStepsText();
                        }
                    }

                } catch (Exception ex) {

                    // processUpdateButtons keeps the value it had when the exception was thrown.
                    // The buttons are scheduled below either way, so an exception never leaves
                    // them disabled.
                    PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
                }

                // shedule set buttons
                new Handler().postDelayed(updateButtonsRunnable, (processUpdateButtons ? 300 : 100));
            }
        }.SetValues(isNextClicked), 100);

    }

    // Used in changeFragment() for sheduling "setButtons()" call.
    private final Runnable updateButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            setButtons();
        }
    };

    /**
     * The form state shared by every step. changeFragment fills it, loadFragment reads it back
     * into fragment arguments, sendNewJobPrompt builds the message from it, and
     * storeSelectionsForNextEntry reads it.
     */
    JobDetails jobDetails = new JobDetails();

    /**
     * Fills the arguments of the fragment for CURRENT_STEP from jobDetails under the keys
     * NewJob.param1 and NewJob.param2, then puts that fragment in the container. next true slides
     * it in from the right, false slides it in from the left, and null uses no animation.
     */
    private void loadFragment(Boolean next) {

        Fragment frg = fragmentsList.get(CURRENT_STEP);

        Bundle args = new Bundle();

        switch (CURRENT_STEP) {
            case STEP_ACCOUNT:
                args.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.getSalesAccId()));
                break;

            case STEP_TRANSPORT_TYPE:
                args.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.getTransportTypeId()));
                // The transport type step also gets the account chosen on step 0.
                args.putString("NewJob.param2", BasicUtils.getStringValue(jobDetails.getSalesAccId()));
                break;

            case STEP_BOOKED_BY:
                args.putString("NewJob.param1", jobDetails.getBookedBy());
                break;

            case STEP_BOOKING_REF:
                args.putString("NewJob.param1", jobDetails.getBookingReference());
                break;

            case STEP_PATIENT_REF:
                args.putString("NewJob.param1", jobDetails.getPatientReference());
                break;

            case STEP_PATIENT_FORENAME:
                args.putString("NewJob.param1", jobDetails.getPatientForename());
                break;

            case STEP_PATIENT_SURNAME:
                args.putString("NewJob.param1", jobDetails.getPatientSurname());
                break;

            case STEP_PATIENT_GENDER:
                args.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.getPatientGenderId()));
                break;

            case STEP_PATIENT_DOB:
                args.putString("NewJob.param1", jobDetails.getPatientDOB());
                break;

            case STEP_PATIENT_DNR_EOL:
                args.putBoolean("NewJob.param1", jobDetails.isPatientDNR());
                args.putBoolean("NewJob.param2", jobDetails.isPatientEOL());
                break;

            case STEP_PICKUP_ADDRESS:
                args.putString("NewJob.param1", jobDetails.getPickupAddress());
                break;

            case STEP_DROPOFF_ADDRESS:
                args.putString("NewJob.param1", jobDetails.getDropoffAddress());
                break;

            case STEP_MOBILITY_LEVEL:
                args.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.getMobilityLevel()));
                break;

            case STEP_PICKUP_TIME:
                args.putString("NewJob.param1", jobDetails.getPickupTime());
                break;

            case STEP_DEMENTIA_LEVEL:
                args.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.getDementiaLevel()));
                break;

            case STEP_METAL_HEALTH:
                args.putString("NewJob.param1", BasicUtils.getStringValue(jobDetails.getMentalHealthLevel()));
                break;

            case STEP_NOTES:
                args.putString("NewJob.param1", jobDetails.getNotes());
                break;

            case STEP_PATIENT_EQUIPMENTS:
                args.putString("NewJob.param1", jobDetails.getOtherEquipment());
                args.putString("NewJob.param2", jobDetails.getEquipmentIds());
                break;

            case STEP_PATIENT_INFECTION_DETAILS:
                args.putString("NewJob.param1", jobDetails.getOtherInfection());
                args.putString("NewJob.param2", jobDetails.getInfectionIds());
                break;

            case STEP_PATIENT_ESCORT_NO:
                // putByte needs a byte, so getEscortNo's value is unboxed here when it is a Byte.
                args.putByte("NewJob.param1", jobDetails.getEscortNo());
                break;

        }
        frg.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (next != null)
        {
            if (next)
                transaction.setCustomAnimations(R.anim.frg_add_job_enter_from_right, R.anim.frg_add_job_exit_from_left, R.anim.frg_add_job_enter_from_left, R.anim.frg_add_job_exit_from_right);
            else
                transaction.setCustomAnimations(R.anim.frg_add_job_enter_from_left, R.anim.frg_add_job_exit_from_right, R.anim.frg_add_job_enter_from_right, R.anim.frg_add_job_exit_from_left);
        }

        // The first call has an empty container and so adds; later calls replace. commit is
        // asynchronous, so the fragment attaches after this method returns.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null)
            transaction.add(R.id.fragment_container, frg, null);
        else
            transaction.replace(R.id.fragment_container, frg, null);

        transaction.commit();
    }

    private void setStepsText()
    {
        // Shows a one-based position over a fixed total: step 0 reads "1/20" and step 19 reads
        // "20/20".
        nje_current_step.setText(String.valueOf(CURRENT_STEP + 1) + "/" + String.valueOf(20));
    }

    /**
     * Greys out Back on step 0 and turns Next into a tick on the last step. Back is made
     * non-clickable there rather than disabled, because both arrows are enabled at the end
     * whatever happened above.
     */
    private void setButtons(){

        try {
            Drawable imgBtn = nje_back.getDrawable();

            if (CURRENT_STEP == 0) {
                imgBtn.setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_gray), PorterDuff.Mode.SRC_ATOP);

                nje_back.setClickable(false);
                nje_back.setBackground(null);
            } else {
                imgBtn.setColorFilter(ContextCompat.getColor(PdaApp.context, R.color.icon_tint_color_dark), PorterDuff.Mode.SRC_ATOP);

                nje_back.setClickable(true);
                nje_back.setBackgroundResource(R.drawable.image_round_ripple_dark);
            }

            if (CURRENT_STEP == 19) {
                nje_next.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done_tick_filled));
            }  else {
                nje_next.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_right_arrow_filled));
            }

        } catch (Exception ex) {
            PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
        }

        nje_back.setEnabled(true);
        nje_next.setEnabled(true);
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Any view other than the Next arrow counts as Back.
            boolean isNext =  (view.getId() == R.id.nje_next) ? true : false;
            changeFragment(isNext);
        }
    };

    /**
     * On Yes, the job is queued with the vehicle id. Saved selections are stored only if queueing
     * did not throw SQLException. The activity finishes only when queueing succeeded.
     */
    private void sendNewJobPrompt() {

        final YesNoPromptDialog promptDialog = new YesNoPromptDialog(this, "", getString(R.string.send_job_prompt), null);

        promptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hide keyboard
                View view = getCurrentFocus();

                if (view != null)
                    hideSoftKeyboard(view);

                // queue the new job for sending
                try
                {
                    // getVehicleId comes from BaseActivity. The message holds everything gathered
                    // in jobDetails.
                    MessageManager.getInstance().sendCreateNewPTSJob(jobDetails.GetCreateNewJobMessageData(getVehicleId()));

                    // saving selections for next entry
                    storeSelectionsForNextEntry();

                    // done, going on
                    displayUserMessage("New job queued to send...", true);
                    PdaApp.logToLogFile("job queued to send");
                    finish();

                }
                catch (SQLException ex)
                {
                    // The activity stays open with jobDetails intact and CURRENT_STEP on the last
                    // step, so tapping the tick again reopens this prompt.
                    PdaApp.logToLogFile("Failed to send");
                    displayUserMessage("Failed to queue new job...", true);
                    promptDialog.dismissDialog();
                    return;
                }

                promptDialog.dismissDialog();
                finish();

            }
        });

        promptDialog.show();

    }

    /**
     * On Yes, hides the keyboard and closes the form without queueing the job or saving any
     * selections.
     */
    private void finishActivityPrompt() {

        final YesNoPromptDialog promptDialog = new YesNoPromptDialog(this, "", getString(R.string.add_job_quit_prompt), getString(R.string.general_not_now_button));

        promptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hide keyboard
                View view = getCurrentFocus();

                if (view != null)
                    hideSoftKeyboard(view);

                promptDialog.dismissDialog();
                finish();

            }
        });

        promptDialog.show();
    }

    // Progress Dialog: for address search

    private void showProgressDialog() {
        // Uses the BaseActivity overload and keeps the returned dialog so hideProgressDialog can
        // dismiss it from either search callback.
        progressDialog = showProgressDialog(this);
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {

            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //////////////////// Handle BACK (exit form logic)

    @Override
    protected void onNextButtonClicked() {

        // Do Nothing (override base)
    }

    /**
     * Both base hooks are left empty so they do not change steps; CURRENT_STEP is assigned only
     * inside changeFragment.
     */
    @Override
    protected void onPreviousButtonClicked() {

        // Do Nothing (override base)
    }


    /**
     * Takes a View so it can serve as a layout onClick handler. It and the system back key both
     * lead to the quit prompt.
     */
    public void onReturnClicked(View view) {

        finishActivityPrompt();
    }

    /**
     * super is not called, so the back key never closes the form directly.
     */
    @Override
    public void onBackPressed() {

        finishActivityPrompt();
    }

    /////////////////////// Fragment Listeners

    @Override
    public void onAttachFragment(Fragment frg) {

        // Runs on each attach, which happens every time loadFragment adds or replaces. The type
        // check looks at the attached fragment, but the listener is set on the field, which is the
        // same object because fragmentsList holds the fields. The account, transport type, gender,
        // DNR/EOL, dementia, mental health, mobility and notes fragments get no listener here.
        if (frg instanceof PatientRefFragment)
            patientRefFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof PatientFNameFragment)
            patientFNameFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof PatientSNameFragment)
            patientSNameFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof PickupTimeFragment)
            pickupTimeFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof PickupAddressFragment)
            pickupAddressFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof DropOffAddressFragment)
            dropoffAddressFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof BookingRefFragment)
            bookingRefFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof PatientDOBFragment)
            patientDOBFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof InfectionDetailsFragment)
            infectionDetailsFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof EquipmentFragment)
            equipmentFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof PatientEscortsFragment)
            patientEscortsFragment.setOnFragmentActionListener(fragmentActionListener);

        if (frg instanceof BookedByFragment)
            completedByCrewFragment.setOnFragmentActionListener(fragmentActionListener);

    }

    /**
     * The fragment-number and step arguments are ignored. Location and search requests lead to the
     * address dialog, whose result goes to the fragment for CURRENT_STEP.
     */
    OnFragmentInteractionListener fragmentActionListener = new OnFragmentInteractionListener() {

        @Override
        public void onFragmentInteractionCurrentLocationClicked(int fragment) {

            doCurrentLocationClick();

        }

        @Override
        public void onFragmentInteractionSearchAddressClicked(String postcode) {

            doSearchAddressClick(postcode);
        }

        @Override
        public void onFragmentInteractionNextClicked(int currentFragment) {

            // Behaves exactly like the Next arrow, including validation and the send prompt on the
            // last step; Previous requests from fragments do nothing.
            changeFragment(true);
        }

        @Override
        public void onFragmentInteractionPreviousClicked(int currentFragment) {
        }
    };


}
