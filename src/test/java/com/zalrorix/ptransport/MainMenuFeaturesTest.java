/*
 * Tests the main-menu and app-wide features after a full sign-in. These are the panic alert on
 * long press, the employee-portal browser intent, log upload both on a server request and from the
 * chosen-files screen, the volume dialog, the prompt shown when notifications are off, and the
 * crash handler with its restart. signIn provisions the device and signs in a vehicle with two
 * crew. received and await filter the dispatch server's messages by type id, and queuedLogs counts
 * log responses still held in the app's database. log builds the path of a day's log file, and
 * unzip decodes the zipped logs a message carries.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.ErrorLogListActivity;
import com.zalrorix.ptransport.ui.SignInActivity;
import com.zalrorix.ptransport.ui.SplashScreenActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.dispatch.DispatchServer.Msg;
import standin.host.FreshProcess;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class MainMenuFeaturesTest {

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
	public void longPressOnPanicSendsTheAlertWithVehicleAndCrew() throws Exception {
		signIn();

		// performLongClick returns true only when a long-click listener handled it. step then lets
		// the posted work and the toast happen.
		assertTrue(stage.host.view(R.id.panicBtn).performLongClick());
		stage.host.step();

		assertEquals("Panic Alert Sent", ShadowToast.getTextOfLatestToast());
		JSONObject alert = await(MessageType.PDA_TO_RMS_SEND_PANIC_ALERT, 1, 20000).get(0).json();
		assertEquals(11, alert.getInt("VehicleId"));
		assertEquals(5, alert.getInt("FirstCrewMemberId"));
		assertEquals(6, alert.getInt("SecondCrewMemberId"));
		// Only two crew members signed in, so there is no third crew id.
		assertFalse(alert.has("ThirdCrewMemberId"));
		// CreatedDateTime has the form dd/MM/yy HH:mm, checked here by pattern only.
		assertTrue(alert.getString("CreatedDateTime").matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void employeePortalOpensTheBrowserWithTheChosenMembersId() throws Exception {
		signIn();

		stage.host.clickText("Employee Portal");
		stage.select(R.id.cms_crew_spinner, "Sam Reed");
		stage.host.click(R.id.cms_ok_btn);

		// The last outside intent is the one the portal launched.
		Intent browser = stage.host.outsideIntents.get(stage.host.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The URL is built from the configured server address and the chosen member's id.
		assertEquals("https://" + ConfigManager.getInstance().getServerIp(stage.host.app)
				+ "/Employee/EmployeePortalLogin.aspx?empGUID=00000000-0000-0000-0000-000000000006", browser.getDataString());
	}

	@Test
	public void chosenLogsAreSentZippedAndALogRequestSendsTheLastSevenDays() throws Exception {
		signIn();
		// log(0, null) is today's log path without writing to it. The other two files are written
		// and backdated 3 and 8 days.
		File today = log(0, null), recent = log(3, "three days ago"), old = log(8, "eight days ago");
		try {
			// Clearing first means only responses to this request are counted.
			stage.dispatch.clear();
			assertEquals(1, stage.dispatch.push("log_request"));
			// Waits until no log response is left queued and at least two have arrived. The 8-day
			// file falls outside the seven days and is not sent, so exactly today's and the 3-day
			// file arrive.
			assertTrue(stage.host.waitFor(() -> queuedLogs() == 0 && received(MessageType.LOG_FILE_RESPONSE).size() >= 2, 30000));
			Map<String, String> sent = new HashMap<>();
			for (Msg m : received(MessageType.LOG_FILE_RESPONSE)) sent.putAll(unzip(m));
			assertEquals(2, sent.size());
			assertTrue(sent.containsKey(today.getName()));
			assertEquals("three days ago", sent.get(recent.getName()));

			stage.dispatch.clear();
			stage.host.click(R.id.bottom_bar_fb_menu_button);
			stage.host.click(R.id.bs_main_menu_send_log);
			assertNotNull(stage.host.waitForActivity(ErrorLogListActivity.class, 5000));
			ViewGroup files = stage.host.view(R.id.jobDetailContainer);
			// The check boxes are labelled with each file's modified date as dd-MM-yyyy, so the
			// backdated file is picked by that label.
			String shown = new SimpleDateFormat("dd-MM-yyyy").format(new Date(recent.lastModified()));
			for (int i = 0; i < files.getChildCount(); i++) {
				CheckBox box = (CheckBox) files.getChildAt(i);
				if (box.getText().toString().equals(shown)) box.setChecked(true);
			}
			stage.host.clickText("Send");

			assertTrue(stage.host.screenText().contains("Error logs sent Successfully."));
			// Only the file that was ticked is zipped and sent.
			Map<String, String> chosen = unzip(await(MessageType.LOG_FILE_RESPONSE, 1, 20000).get(0));
			assertEquals(1, chosen.size());
			assertEquals("three days ago", chosen.get(recent.getName()));
		} finally {
			// Today's file is left in place, and a .zip with the same base name is removed along
			// with each backdated log.
			for (File f : new File[]{recent, old}) {
				f.delete();
				new File(f.getPath().replace(".txt", ".zip")).delete();
			}
		}
	}

	@Test
	public void volumeDialogStoresTheChosenVolumeAndAsksBeforeZero() throws Exception {
		signIn();
		IntSupplier stored = () -> ConfigManager.getInstance().getSoundVolume(stage.host.app);

		SeekBar volume = stage.host.view(R.id.vcp_seek_bar);
		// The message is shown if the dialog did not open by itself after sign-in.
		assertNotNull("the volume dialog opens by itself at volume 0", volume);
		volume.setProgress(4);
		stage.host.click(R.id.prompt_yes_btn);
		// The chosen volume is stored and the dialog closes after Yes.
		assertTrue(stage.host.waitFor(() -> stored.getAsInt() == 4 && stage.host.dialogs().isEmpty(), 2000));

		stage.host.click(R.id.bottom_bar_fb_menu_button);
		stage.host.click(R.id.bs_main_menu_volume);
		assertTrue(stage.host.waitFor(() -> stage.host.view(R.id.vcp_seek_bar) != null, 2000));
		volume = stage.host.view(R.id.vcp_seek_bar);
		assertEquals(4, volume.getProgress());
		volume.setProgress(0);
		stage.host.click(R.id.prompt_yes_btn);
		// Choosing 0 asks for confirmation first, and the stored volume stays 4 until that second
		// Yes.
		assertTrue(stage.host.screenText().contains(stage.host.app.getString(R.string.main_menu_menu_volume_zero_prompt)));
		assertEquals(4, stored.getAsInt());
		stage.host.click(R.id.prompt_yes_btn);
		assertTrue(stage.host.waitFor(() -> stored.getAsInt() == 0 && stage.host.dialogs().isEmpty(), 2000));
	}

	@Test
	public void notificationDialogShowsWhenNotificationsAreOffAndOpensTheSystemSettings() throws Exception {
		assertNotNull(stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { }));
		// Notifications are turned off between provisioning and sign-in, so the prompt appears
		// once sign-in completes.
		shadowOf((NotificationManager) stage.host.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		assertNotNull(stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));

		assertTrue(stage.host.screenText().contains("Notifications are turned off for this app."));
		stage.host.clickText("Settings");

		assertTrue(stage.host.waitFor(() -> "android.settings.APP_NOTIFICATION_SETTINGS".equals(
				stage.host.outsideIntents.get(stage.host.outsideIntents.size() - 1).getAction()), 2000));
		Intent settings = stage.host.outsideIntents.get(stage.host.outsideIntents.size() - 1);
		// The settings intent names this app through the APP_PACKAGE extra.
		assertEquals(stage.host.app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
	}

	@Test
	public void crashIsLoggedTheSplashIsScheduledAndSignInThenWarns() throws Exception {
		signIn();

		// An uncaught exception on a new thread goes to the app's default handler. The host
		// records exit status 2.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the test");
		});
		crashing.start();
		crashing.join();
		assertEquals(Integer.valueOf(2), stage.host.exitStatus);

		// The handler writes the exception into today's log file.
		String log = new String(Files.readAllBytes(log(0, null).toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("Unhandled Exception Thrown"));
		assertTrue(log.contains("crash for the test"));
		// The handler schedules an alarm whose pending intent restarts the splash screen with the
		// crash flag set.
		ShadowAlarmManager.ScheduledAlarm restart =
				shadowOf((AlarmManager) stage.host.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Intent splash = shadowOf(restart.operation).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra(PdaApp.TAG_INTENT_APP_CRASH, false));

		// Relaunching from that saved intent leads to sign-in, which then warns that the app was
		// not closed properly.
		stage.host.shutdown();
		stage.host.launch(splash);
		assertNotNull(stage.host.screenText(), stage.host.waitForActivity(SignInActivity.class, 60000));
		assertTrue(stage.host.screenText().contains("RMS App was not properly closed."));
	}

	private void signIn() throws Exception {
		assertNotNull(stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { }));
		assertNotNull(stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));
	}

	private List<Msg> received(MessageType type) {
		List<Msg> found = new ArrayList<>();
		for (Msg m : stage.dispatch.received()) if (m.type == type.getMessageTypeId()) found.add(m);
		return found;
	}

	/** Runs the app until the dispatch stand-in has this many messages of the type. */
	private List<Msg> await(MessageType type, int count, long timeoutMs) {
		// The result of waitFor is ignored here, and the assert below reports a timeout with the
		// type named.
		stage.host.waitFor(() -> received(type).size() >= count, timeoutMs);
		assertTrue(type + " not received", received(type).size() >= count);
		return received(type);
	}

	/**
	 * Counts log responses still waiting in the app's message table. A checked exception is
	 * rethrown unchecked so the method can be used inside a lambda.
	 */
	private static int queuedLogs() {
		try {
			int n = 0;
			for (PDAMessageEntity m : PdaApp.getDatabaseHelper().getMessagesDao().queryForAll())
				if (m.getMsgType() == MessageType.LOG_FILE_RESPONSE) n++;
			return n;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's log file of daysAgo days back; with text, written and dated then. */
	private static File log(int daysAgo, String text) throws Exception {
		// The long literal keeps the product in long arithmetic. For example, daysAgo 3 gives 259
		// 200 000 ms back, and the file name is that day's yyyyMMdd followed by _log.txt.
		long when = System.currentTimeMillis() - daysAgo * 86400000L;
		File f = new File(PdaApp.STORAGE_ROOT_FILE, new SimpleDateFormat("yyyyMMdd").format(new Date(when)) + "_log.txt");
		if (text != null) {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
			// Setting the modified time gives the file the date that the log screen shows and that
			// the seven-day rule checks.
			f.setLastModified(when);
		}
		return f;
	}

	/** The files in a LOG_FILE_RESPONSE zip, by name. */
	private static Map<String, String> unzip(Msg m) throws Exception {
		// The MIME decoder accepts Base64 broken across lines.
		byte[] zip = Base64.getMimeDecoder().decode(m.json().getString("FileData"));
		Map<String, String> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Each entry is read to its end and stored under its name, so a repeated name keeps
			// the last content.
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
				files.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return files;
	}
}
