/*
 * Exercises the data layer beneath the screens. It checks dispatch parameters stored and read back
 * by the entity managers, GPS fixes packed into one tracking message, log files sent back on a log
 * request, and the purge of old files. Each test runs under FreshProcess. The tests that need a
 * signed-in device build a Stage and stop it in a finally block. The helpers feed a message
 * straight into MessageManager as if it came in from dispatch, filter the outgoing messages by
 * type, and create files with a chosen age.
 */
package com.zalrorix.ptransport;

import standin.host.FreshProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.util.Base64;

import com.zalrorix.ptransport.dbentities.GpsLocationEntity;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.GpsLocationEntityManager;
import com.zalrorix.ptransport.entityManagers.MobilityLevelManager;
import com.zalrorix.ptransport.entityManagers.PresetTextMessageManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.utils.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import standin.dispatch.DispatchServer;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class DataLayerTest {

	/**
	 * One day in milliseconds, 86,400,000. The long literal keeps multiples such as 30 * DAY
	 * (2,592,000,000) from overflowing int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Maps rows to their toString text so entity lists can be compared with plain List.of strings.
	 * Order is kept, so each expected list also fixes the order the manager returns.
	 */
	private static List<String> names(List<?> rows) {
		List<String> out = new ArrayList<>();
		for (Object r : rows) out.add(r.toString());
		return out;
	}

	/**
	 * Wraps the data in an IncomingMsgQueueEntity with a fresh random UUID and hands it to
	 * processRepsonse, replaying a dispatch message of the given type without a server round trip.
	 */
	private static void incoming(MessageType type, String data) throws Exception {
		MessageManager.getInstance().processRepsonse(new IncomingMsgQueueEntity(UUID.randomUUID(), type, data, 0),
				RuntimeEnvironment.getApplication(), null);
	}

	/**
	 * Keeps the messages of one type from everything MessageManager holds, in its order. An empty
	 * list means none of that type is held.
	 */
	private static List<PDAMessageEntity> queued(MessageType type) throws Exception {
		List<PDAMessageEntity> out = new ArrayList<>();
		for (PDAMessageEntity m : MessageManager.getInstance().getAllMessages()) if (m.getMsgType() == type) out.add(m);
		return out;
	}

	/**
	 * Creates the folder if needed and writes the file's own name as its content, so every file's
	 * bytes differ. It then backdates the modification time by ageMs so age-based rules see the
	 * file as that old.
	 */
	private static File file(File folder, String name, long ageMs) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		Files.write(f.toPath(), name.getBytes());
		f.setLastModified(System.currentTimeMillis() - ageMs);
		return f;
	}

	@Test
	public void paramsFromDispatchAreStoredAndReadBackByTheManagers() throws Exception {
		// The assertions right after startToSignIn read drivers, mobility levels and preset texts,
		// so by then the parameters must already be stored.
		Stage stage = new Stage();
		try {
			stage.provision(Stage.DEVICE_ID);
			assertNotNull(stage.startToSignIn(Stage.INSTALLATION_KEY, s -> { }));

			assertEquals("Alex Hart", DriverManager.getInstance().getDriverNameById(5));
			assertEquals("5555", DriverManager.getInstance().dbHelper.getDriverDao().queryRaw("select pinCode from driverEntity where id = 5").getFirstResult()[0]);
			// The expected crew for id 5 leaves out Alex Hart, the name that id 5 resolves to
			// above.
			assertEquals(List.of("Jo Park", "Kim Lowe", "Sam Reed"), names(DriverManager.getInstance().getCrewMembers(new Object[]{5})));
			assertEquals(List.of("Stretcher", "Walking", "Wheelchair"), names(MobilityLevelManager.getInstance().getAllMobilityLevels()));
			// The code lookup returns the level's Integer id, here 3 for code S.
			assertEquals(Integer.valueOf(3), MobilityLevelManager.getInstance().getMobilityLevelByCode("S"));
			Map<String, String> presets = new HashMap<>();
			// Keyed by each preset's toString and valued by its full message, so both texts are
			// checked at once.
			PresetTextMessageManager.getInstance().getAllPresetTextMessages().forEach(p -> presets.put(p.toString(), p.getMessage()));
			assertEquals(Map.of("Running late", "Running about 15 minutes late", "On scene", "Arrived on scene"), presets);

			// A later PARAMS replaces the lists rather than adding to them
			JSONObject params = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/dispatch/params.json").toPath())));
			// The stubbed params file is reused with Drivers cut down to driver 9 and PresetText
			// emptied; the other sections stay as loaded.
			params.put("Drivers", new JSONArray("[{\"DriverId\":9,\"DriverBuddyNumber\":\"Lee Moss\"}]"));
			params.put("PresetText", new JSONArray());
			incoming(MessageType.PARAMS, params.toString());
			// Only Lee Moss is left, and id 5 now yields an empty string. This shows the earlier
			// driver rows were removed, not kept alongside the new ones.
			assertEquals(List.of("Lee Moss"), names(DriverManager.getInstance().getCrewMembers(new Object[]{0})));
			assertEquals("", DriverManager.getInstance().getDriverNameById(5));
			assertTrue(PresetTextMessageManager.getInstance().getAllPresetTextMessages().isEmpty());
		} finally {
			// Stopping in finally means a failed assertion does not leave this stage behind for
			// the next test.
			stage.stop();
		}
	}

	@Test
	public void storedGpsFixesGoOutInTheTrackingMessageOldestFirst() throws Exception {
		// Rounded down to a whole second, e.g. 1,234,567 ms becomes 1,234,000. Both fixes take
		// their time from it, and the Dt check at the end formats the same value.
		long now = System.currentTimeMillis() / 1000 * 1000;
		Location moving = new Location("gps");
		moving.setTime(now);
		moving.setLatitude(51.5);
		moving.setLongitude(-0.12);
		moving.setSpeed(10f);
		// The stored speed of 10 is expected to come out as 22, and the bearing of 359.6 as 360.
		moving.setBearing(359.6f);
		// This fix is a minute older and sets no speed or bearing. It is stored second but
		// expected first in TrackingData.
		Location still = new Location("gps");
		still.setTime(now - 60000);
		still.setLatitude(51.4);
		still.setLongitude(-0.1);
		GpsLocationEntityManager gps = GpsLocationEntityManager.getInstance();
		gps.createGpsLocation(GpsLocationEntity.FromLocation(moving));
		gps.createGpsLocation(GpsLocationEntity.FromLocation(still));

		// The order comes from getLocationsToSend. The assertions below expect the older fix
		// first, though the newer one was stored first.
		List<GpsLocationEntity> toSend = gps.getLocationsToSend();
		MessageManager.getInstance().sendTrackingData(toSend.toArray(new GpsLocationEntity[0]));

		List<PDAMessageEntity> tracking = queued(MessageType.TRACKING);
		assertEquals(1, tracking.size());
		JSONArray points = new JSONObject(tracking.get(0).getMsgData()).getJSONArray("TrackingData");
		assertEquals(2, points.length());
		JSONObject first = points.getJSONObject(0), second = points.getJSONObject(1);
		assertEquals(51.4, first.getDouble("Lat"), 1e-9);
		assertEquals(-0.1, first.getDouble("Lng"), 1e-9);
		// A fix without speed or bearing carries S and B as empty strings, not as numbers.
		assertEquals("", first.get("S"));
		assertEquals("", first.get("B"));
		assertEquals(51.5, second.getDouble("Lat"), 1e-9);
		assertEquals(22, second.getInt("S"));
		assertEquals(360, second.getInt("B"));
		assertEquals(DisplayUtils.formatDateAsDDMMYYHHMM(new Date(now)), second.getString("Dt"));
	}

	@Test
	public void logRequestSendsEachRecentLogZippedWithItsBytes() throws Exception {
		// One log is a day old and the other eight days old. Only the day-old one is expected to
		// be sent.
		File recent = file(PdaApp.STORAGE_ROOT_FILE, "19990101_log.txt", DAY);
		File old = file(PdaApp.STORAGE_ROOT_FILE, "19980101_log.txt", 8 * DAY);
		Stage stage = new Stage();
		try {
			stage.provision(Stage.DEVICE_ID);
			stage.startToSignIn(Stage.INSTALLATION_KEY, s -> { });
			assertNotNull(stage.signIn("AMB 011", "1111", new String[]{"Alex Hart"}, "Drug box A"));
			// Clearing what dispatch has received so far means the scan below sees replies that
			// come after the log_request push.
			stage.dispatch.clear();
			assertEquals(1, stage.dispatch.push("log_request"));

			int response = MessageType.LOG_FILE_RESPONSE.getMessageTypeId();
			Map<String, byte[]> sent = new HashMap<>();
			// Polls for up to 60 s. On each pass, every LOG_FILE_RESPONSE received so far is
			// Base64-decoded from FileData and unzipped, and its first entry's name and bytes are
			// put in sent. The wait ends once the recent log's name is a key.
			stage.host.waitFor(() -> {
				for (DispatchServer.Msg m : stage.dispatch.received()) {
					if (m.type != response) continue;
					try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Base64.decode(m.json().getString("FileData"), Base64.DEFAULT)))) {
						sent.put(in.getNextEntry().getName(), in.readAllBytes());
					} catch (Exception e) {
						// The lambda cannot throw checked exceptions, so a decode or unzip error
						// is rethrown unchecked.
						throw new IllegalStateException(e);
					}
				}
				return sent.containsKey(recent.getName());
			}, 60000);
			// Must equal the file byte for byte; file() wrote its own name as the content.
			assertArrayEquals(Files.readAllBytes(recent.toPath()), sent.get(recent.getName()));
			// This only holds up to the moment the recent log arrived, because the wait stops
			// there.
			assertFalse(sent.containsKey(old.getName()));
		} finally {
			stage.stop();
		}
	}

	@Test
	public void purgeKeepsFilesNewerThanSevenDaysAndDeletesOlderOnes() throws Exception {
		// Files on both sides of seven days, in the root and in the image folders. The installer
		// file is created with age 0 yet must go, while notes.txt and .nomedia survive despite
		// being old. So age alone does not decide what is deleted.
		File root = PdaApp.STORAGE_ROOT_FILE;
		File oldLog = file(root, "19970101_log.txt", 8 * DAY);
		File newLog = file(root, "19970102_log.txt", 6 * DAY);
		File oldZip = file(root, "19970101_log.zip", 8 * DAY);
		File oldOther = file(root, "notes.txt", 8 * DAY);
		File oldApk = file(root, PdaApp.getInstallerFile(PdaApp.getApplicationVersion()).getName(), 0);
		File oldDnr = file(PdaApp.STORAGE_DNR_IMAGE_FOLDER, "a.jpg", 8 * DAY);
		File newDnr = file(PdaApp.STORAGE_DNR_IMAGE_FOLDER, "b.jpg", 6 * DAY);
		File noMedia = file(PdaApp.STORAGE_DNR_IMAGE_FOLDER, ".nomedia", 30 * DAY);
		// The fuel image sits in a subfolder named 1. The file and the subfolder are both expected
		// gone.
		File oldFuel = file(new File(PdaApp.STORAGE_FUEL_ENTRY_IMAGE_FOLDER, "1"), "c.jpg", 8 * DAY);
		File oldInventory = file(PdaApp.STORAGE_INVENTORYIMAGES_FOLDER, "d.jpg", 8 * DAY);

		PdaApp.PurgeFoldersAndOldDbData();

		for (File gone : new File[]{oldLog, oldZip, oldApk, oldDnr, oldFuel, oldFuel.getParentFile(), oldInventory}) {
			// The path is the failure message, so the file still present is named.
			assertFalse(gone.getPath(), gone.exists());
		}
		for (File kept : new File[]{newLog, oldOther, newDnr, noMedia}) {
			assertTrue(kept.getPath(), kept.exists());
		}
	}
}
