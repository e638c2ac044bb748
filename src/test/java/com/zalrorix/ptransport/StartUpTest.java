/*
 * Runs the app's start-up in a fresh process against a scripted dispatch server, with a new Stage
 * built before each test and stopped after it. The tests cover a known device reaching sign-in
 * with vehicles, drivers and drug boxes loaded, an unknown device being refused before any PARAMS
 * message is sent, and a message that needs an acknowledgement staying in the local message table
 * until acknowledgements are let through. splashUntil answers the splash screen's dialogs until a
 * condition holds, and row reads one queued message by id.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Spinner;

import com.j256.ormlite.dao.Dao;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.SignInActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.dispatch.DispatchServer;
import standin.host.FreshProcess;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class StartUpTest {

	private Stage stage;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, pass or fail, so each test starts from its own Stage.
		stage.stop();
	}

	@Test
	public void launcherValidatesDeviceLoadsParametersAndOpensSignIn() throws Exception {
		List<String> screens = new ArrayList<>();
		// screens::add records the text of each screen start-up passes through, so the asserts
		// below can check both the first screen and the joined text.
		SignInActivity signIn = stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, screens::add);

		assertNotNull(stage.host.screenText(), signIn);
		assertTrue(screens.get(0).startsWith("[SplashScreenActivity]"));
		assertTrue(String.join("", screens).contains("Getting server parameters"));
		// The VALIDATE message the dispatch server received must carry this device's id in its
		// PDAId field.
		assertEquals(Stage.DEVICE_ID, stage.dispatch.waitFor(MessageType.VALIDATE.getMessageTypeId(), 0).json().getString("PDAId"));
		// These counts and values come from the parameters loaded during start-up: two vehicles
		// and two drug boxes.
		assertEquals(2, VehicleManager.getInstance().getAllVehicles().size());
		assertEquals("1111", VehicleManager.getInstance().getVehicleById(11).getPinCode());
		assertEquals("Kim Lowe", DriverManager.getInstance().getDriverById(8).getName());
		assertEquals(2, DrugBoxManager.getInstance().getAllDrugBoxes().size());
		assertTrue(ConfigManager.getInstance().isDrugBoxManagementEnabled(signIn));
		assertEquals(2, ((Spinner) signIn.findViewById(R.id.sign_in_vehicles_spinner)).getCount());
	}

	@Test
	public void unknownDeviceIsToldToActivateItsId() throws Exception {
		stage.provision("pda-unknown-9").host.launch();

		// The id is not known to dispatch, so splashUntil keeps confirming dialogs until the
		// activation notice naming that id appears; the screen text is the failure message.
		assertTrue(stage.host.screenText(), splashUntil(stage, Stage.INSTALLATION_KEY, () -> stage.host.screenText().contains("activate the device with this Id: pda-unknown-9")));
		assertTrue(stage.host.screenText().contains("Device validation failed."));
		// A failed validation must stop start-up before any PARAMS message is sent.
		assertTrue(stage.dispatch.received().stream().noneMatch(m -> m.type == MessageType.PARAMS.getMessageTypeId()));
	}

	@Test
	public void messageNeedingAckStaysQueuedUntilAckArrives() throws Exception {
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
		assertNotNull(stage.signIn("AMB 011", "1111", new String[]{"Alex Hart"}, "Drug box A"));
		// With acknowledgements held back, the message the device sends next cannot be cleared
		// from its queue.
		stage.dispatch.holdAcks(true);
		stage.dispatch.push("param_request");

		int type = MessageType.PARAMETER_REQUEST.getMessageTypeId();
		// Waits up to 40 s for the device to answer the pushed request with a PARAMETER_REQUEST.
		assertTrue(stage.host.waitFor(() -> stage.dispatch.received().stream().anyMatch(m -> m.type == type), 40000));
		DispatchServer.Msg sent = stage.dispatch.waitFor(type, 0);
		assertTrue(sent.requiresAck);
		Dao<PDAMessageEntity, UUID> queue = PdaApp.getDatabaseHelper().getMessagesDao();
		UUID id = UUID.fromString(sent.id);
		// The row must first be marked sent; running two more seconds and still finding it proves
		// that sending alone does not delete it.
		assertTrue(stage.host.waitFor(() -> row(queue, id) != null && row(queue, id).getSent(), 5000));
		stage.host.run(2000);
		assertNotNull(row(queue, id));

		stage.dispatch.holdAcks(false);
		// Once acknowledgements flow again, the row must be removed within 10 s.
		assertTrue(stage.host.waitFor(() -> row(queue, id) == null, 10000));
	}

	/** Runs the splash screen as a user does (OK on notices, the installation key when asked) until done holds. */
	static boolean splashUntil(Stage stage, String key, BooleanSupplier done) {
		// A one-element array, so the lambda can set it, keeps the key from being typed again on
		// later polls while the prompt is still open.
		boolean[] keyEntered = {false};
		return stage.host.waitFor(() -> {
			for (Dialog d : stage.host.dialogs()) {
				// Every AlertDialog is confirmed; any other dialog holding the sipd_desc field is
				// treated as the key prompt.
				if (d instanceof AlertDialog) {
					((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				} else if (d.findViewById(R.id.sipd_desc) != null && !keyEntered[0]) {
					stage.host.type(R.id.sipd_desc, key);
					stage.host.click(R.id.sipd_ok);
					keyEntered[0] = true;
				}
			}
			// done is checked after each pass over the dialogs, and waitFor returns false if it
			// has not held within 60 s.
			return done.getAsBoolean();
		}, 60000);
	}

	/**
	 * Returns null when no row has the id, and wraps the checked exception from queryForId so the
	 * helper can be called inside the wait lambdas.
	 */
	private static PDAMessageEntity row(Dao<PDAMessageEntity, UUID> queue, UUID id) {
		try {
			return queue.queryForId(id);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
