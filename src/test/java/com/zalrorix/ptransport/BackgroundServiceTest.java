/*
 * Runs the app's background service under the FreshProcess runner and checks what it sends to the
 * test dispatch server: heartbeats, a new login after a dropped connection, GPS tracking, and
 * replies to a setting change and a settings request. Each test signs in first. await then polls
 * stage.host until stage.dispatch.received() holds a message of the wanted type. queued confirms
 * that an acknowledged message has left the message table.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.entityManagers.GpsLocationEntityManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.MessageType;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.dispatch.DispatchServer.Msg;
import standin.host.FreshProcess;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class BackgroundServiceTest {

	private Stage stage;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		stage.soap.setUpdateVersion("1.0.0");
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void idleServiceSendsHeartbeatsTheServerAcknowledges() throws Exception {
		signIn(false);
		long signedIn = System.currentTimeMillis();

		// Waits up to 100 s. The next check fails if the heartbeat comes sooner than 45 s after
		// sign-in.
		Msg heartbeat = await(MessageType.HEARTBEAT, 100000);
		assertTrue(System.currentTimeMillis() - signedIn > 45000);
		assertTrue(heartbeat.requiresAck);
		// Dt must be six two-digit fields in the pattern nn/nn/nn nn:nn.
		assertTrue(heartbeat.json().getString("Dt").matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		// After the acknowledgement, the heartbeat's row must leave the message table within 5 s.
		assertTrue(stage.host.waitFor(() -> queued(heartbeat.id) == null, 5000));
	}

	@Test
	public void afterTheConnectionDropsTheServiceReconnectsAndLogsInAgain() throws Exception {
		signIn(false);
		// Waits until vehicle 11 has its extra parameter, so the drop follows a completed sign-in.
		// clear then discards earlier messages so that await finds only the new login.
		assertTrue(stage.host.waitFor(() -> VehicleManager.getInstance().getVehicleById(11).hasReceivedExtraParam(), 15000));
		stage.dispatch.clear();

		stage.dispatch.drop();

		JSONObject login = await(MessageType.LOGIN, 40000).json();
		// The new login must repeat the same vehicle, driver, crew and drug box ids and be flagged
		// as not initial.
		assertEquals(11, login.getInt("VehicleId"));
		assertEquals(5, login.getInt("DriverId"));
		assertEquals("5,6", login.getString("CrewMembers"));
		assertEquals("21", login.getString("DrugBoxIds"));
		assertFalse(login.getBoolean("isInitialLoginRequest"));
		assertTrue(stage.host.waitFor(() -> stage.host.service().getLoginResponseReceived(), 10000));
	}

	@Test
	public void withGpsOnAccurateFixesAreStoredAndSentAsTracking() throws Exception {
		signIn(true);
		LocationManager locations = (LocationManager) stage.host.app.getSystemService(Context.LOCATION_SERVICE);

		// Accuracy 80 and 10 s old; after 500 ms of running, this fix must still not be stored.
		shadowOf(locations).simulateLocation(fix(51.60, -0.20, 80, 10));
		stage.host.run(500);
		assertEquals(0, GpsLocationEntityManager.getInstance().getAllGpsLocations().size());
		// A fresh fix at accuracy 10 must become the only stored row.
		shadowOf(locations).simulateLocation(fix(51.50, -0.12, 10, 0));
		assertTrue(stage.host.waitFor(() -> GpsLocationEntityManager.getInstance().getAllGpsLocations().size() == 1, 5000));

		Msg tracking = await(MessageType.TRACKING, 80000);
		assertTrue(tracking.requiresAck);
		JSONArray points = tracking.json().getJSONArray("TrackingData");
		assertEquals(1, points.length());
		assertEquals(51.50, points.getJSONObject(0).getDouble("Lat"), 1e-9);
		assertEquals(-0.12, points.getJSONObject(0).getDouble("Lng"), 1e-9);
		// Speed 10 m/s arrives as 22, which matches 10 × 2.237 miles per hour with the fraction
		// dropped. Bearing 90 passes through unchanged.
		assertEquals(22, points.getJSONObject(0).getInt("S"));
		assertEquals(90, points.getJSONObject(0).getInt("B"));
		// After the acknowledgement, both the stored fix and the queued tracking message are gone.
		assertTrue(stage.host.waitFor(() -> GpsLocationEntityManager.getInstance().getAllGpsLocations().isEmpty()
				&& queued(tracking.id) == null, 5000));
	}

	@Test
	public void serverChangesASettingAndAsksForTheSettings() throws Exception {
		signIn(false);
		stage.dispatch.clear();

		// The setting change must cause a fresh login and leave GPS enabled, which the later
		// settings reply reports as EnableGPS_PT=1.
		assertEquals(1, stage.dispatch.push("param_change"));
		JSONObject login = await(MessageType.LOGIN, 30000).json();
		assertEquals(11, login.getInt("VehicleId"));
		assertTrue(ConfigManager.getInstance().isGpsEnabled(stage.host.app));
		assertTrue(stage.host.waitFor(() -> stage.host.service().getLoginResponseReceived(), 10000));

		assertEquals(1, stage.dispatch.push("param_request"));
		String values = await(MessageType.PARAMETER_REQUEST, 20000).json().getString("ConfigValues");
		assertTrue(values, values.contains("EnableGPS_PT=1"));
		assertTrue(values, values.contains("ServerPort=" + ConfigManager.getInstance().getServerPort(stage.host.app)));
	}

	private void signIn(boolean gps) throws Exception {
		// Provisioning and the start of sign-in must succeed before the GPS parameter is set and
		// the vehicle, crew and drug box are chosen.
		assertNotNull(stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { }));
		if (gps) ConfigManager.getInstance().SetParameter(ConfigManager.PREF_ENABLE_GPS, "1");
		assertNotNull(stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));
	}

	/** Runs the app until the dispatch stand-in has a message of this type. */
	private Msg await(MessageType type, long timeoutMs) {
		// The one-element array lets the lambda keep its result, and the null test keeps the first
		// match when several arrive.
		Msg[] found = {null};
		stage.host.waitFor(() -> {
			for (Msg m : stage.dispatch.received()) if (found[0] == null && m.type == type.getMessageTypeId()) found[0] = m;
			return found[0] != null;
		}, timeoutMs);
		// waitFor's result is not checked, so a timeout surfaces here as a failure naming the
		// type.
		assertNotNull(type + " not received", found[0]);
		return found[0];
	}

	private static Object queued(String id) {
		try {
			// Returns null once no message with this UUID is stored. Any failure, including an id
			// that is not a UUID, becomes an unchecked exception.
			return PdaApp.getDatabaseHelper().getMessagesDao().queryForId(UUID.fromString(id));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fix as the GPS provider delivers it, taken ageS seconds ago. */
	private static Location fix(double lat, double lng, float accuracy, int ageS) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setSpeed(10);
		l.setBearing(90);
		// Both the wall-clock time and the elapsed-realtime stamp are set back by ageS, so the fix
		// looks equally old whichever clock the app reads.
		l.setTime(System.currentTimeMillis() - ageS * 1000L);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageS * 1000000000L);
		return l;
	}
}
