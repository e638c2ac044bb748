/*
 * The stand-in world the app runs in for the start command and the tests: the SOAP web service,
 * the address lookup and the dispatch server on loopback, the Android host, and the provisioning
 * a device gets before it is handed to a crew (a device-id file the dispatch data lists).
 * startToSignIn() then goes through the splash screen as a crew member does.
 */
package standin.host;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.SignInActivity;
import com.zalrorix.ptransport.ui.VehicleInspectionActivity;

import java.io.File;
import java.util.function.Consumer;

import standin.AddressLookup;
import standin.SoapService;
import standin.dispatch.DispatchServer;

public class Stage {

	public static final String DEVICE_ID = "pda-test-0001";
	public static final String INSTALLATION_KEY = "123456";

	public final Host host = new Host();
	public final SoapService soap;
	public final AddressLookup addresses;
	public final DispatchServer dispatch;

	public Stage() throws Exception {
		soap = SoapService.start(443);
		addresses = AddressLookup.start(443);
		dispatch = DispatchServer.start(0, new File("stubs/data/dispatch"));
		soap.setDispatchPort(dispatch.port());
	}

	/** Provisions the device with an id the dispatch server knows. */
	public Stage provision(String deviceId) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "PTransport/.DeviceId");
		folder.mkdirs();
		new File(folder, deviceId + ".apexid").createNewFile();
		return this;
	}

	/**
	 * Launches the app and goes through the splash screen as a user does: OK on the app's own
	 * permission notice, the installation key when asked. Each new screen text goes to screens.
	 */
	public SignInActivity startToSignIn(String key, Consumer<String> screens) {
		host.launch();
		String[] last = {"", key};
		host.waitFor(() -> {
			String text = host.screenText();
			if (!text.equals(last[0])) {
				last[0] = text;
				screens.accept(text);
			}
			for (Dialog d : host.dialogs()) {
				if (d instanceof AlertDialog) {
					Button ok = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
					if (ok != null) ok.performClick();
				} else if (d.findViewById(R.id.sipd_desc) != null && last[1] != null) {
					host.type(R.id.sipd_desc, last[1]);
					host.click(R.id.sipd_ok);
					last[1] = null;
				}
			}
			return host.top() instanceof SignInActivity;
		}, 60000);
		return host.top() instanceof SignInActivity ? (SignInActivity) host.top() : null;
	}

	/**
	 * Signs in from the sign-in screen as a crew does: vehicle and PIN, the crew (the first named
	 * drives), the drug boxes, then the daily inspection the app forces (every item passed, no
	 * damage, signed, mileage), to the main menu once LOGIN has reached the dispatch server and the
	 * extra parameters it brings are stored.
	 */
	public MainMenuActivity signIn(String vehicle, String pin, String[] crew, String... drugBoxes) throws Exception {
		select(R.id.sign_in_vehicles_spinner, vehicle);
		for (char digit : pin.toCharArray()) host.clickText(String.valueOf(digit));
		host.waitFor(() -> host.view(R.id.sign_in_crew_scrollview).isShown(), 5000);
		for (String member : crew) {
			select(R.id.sign_in_crew_members_spinner, member);
			host.clickText("Add");
		}
		if (crew.length > 1) {
			ViewGroup items = host.view(R.id.sign_in_crew_members_items_lyt);
			items.getChildAt(0).findViewById(R.id.scm_main_lyt).performClick();
		}
		host.click(R.id.sign_in_crew_members_continue_btn);
		if (host.view(R.id.sign_in_drug_box_scrollview).isShown()) {
			for (String box : drugBoxes) {
				select(R.id.sign_in_drug_boxes_spinner, box);
				host.clickText("Add");
			}
			host.click(R.id.sign_in_drug_boxes_continue_btn);
		}
		host.waitFor(() -> !(host.top() instanceof SignInActivity), 5000);
		passInspection();
		host.waitFor(() -> host.top() instanceof MainMenuActivity, 10000);
		dispatch.waitFor(MessageType.LOGIN.getMessageTypeId(), 20000);
		host.waitFor(() -> {
			for (VehicleEntity v : VehicleManager.getInstance().getAllVehicles()) {
				if (v.toString().equals(vehicle) && v.hasReceivedExtraParam()) return true;
			}
			return false;
		}, 30000);
		return host.top() instanceof MainMenuActivity ? (MainMenuActivity) host.top() : null;
	}

	/** Goes through the inspection on screen: every item passed, no damage, signed, mileage 1000. */
	public void passInspection() {
		while (host.top() instanceof VehicleInspectionActivity) {
			View sign = host.view(R.id.daily_vehicle_inspection_signature);
			View noDamage = host.view(R.id.vid_no_damage_chk);
			if (sign != null && sign.isShown()) {
				sign(sign);
				host.type(R.id.daily_vehicle_inspection_mileage, "1000");
			} else if (noDamage != null && noDamage.isShown()) {
				if (!((CheckBox) noDamage).isChecked()) host.click(R.id.vid_no_damage_chk);
			} else {
				host.top().findViewById(R.id.vi_item_status_pass_layout).findViewById(R.id.vi_item_status_main_layout).performClick();
				host.step();
			}
			host.click(R.id.footer_next);
		}
	}

	/** Draws a stroke across a view with the finger. */
	public void sign(View panel) {
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 80, 0));
		host.step();
	}

	/** Selects the spinner item shown as this text. */
	public void select(int spinnerId, String text) {
		Spinner spinner = host.view(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				spinner.setSelection(i);
				host.step();
				return;
			}
		}
		throw new IllegalStateException("no item " + text);
	}

	public void stop() throws Exception {
		try {
			host.shutdown();
		} finally {
			soap.stop();
			addresses.stop();
			dispatch.stop();
		}
	}
}
