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
import android.widget.Button;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.ui.SignInActivity;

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
		soap = SoapService.start(80);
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

	public void stop() throws Exception {
		host.shutdown();
		soap.stop();
		addresses.stop();
		dispatch.stop();
	}
}
