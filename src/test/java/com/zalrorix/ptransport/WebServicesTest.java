/*
 * Drives the app through a Stage and checks what its web-service calls leave behind. A rejected
 * installation key is cleared and asked for again, while an accepted one stores the server address
 * and leads to a dispatch connection. The update check either saves the offered package and opens
 * the update prompt, or reports that none is available. Each test builds its own Stage in setUp
 * and stops it in tearDown.
 */
package com.zalrorix.ptransport;

import standin.host.FreshProcess;
import static com.zalrorix.ptransport.StartUpTest.splashUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.ui.SignInActivity;
import com.zalrorix.ptransport.ui.SoftwareUpdatePrompt;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.host.Stage;

@RunWith(FreshProcess.class)
public class WebServicesTest {

	private Stage stage;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void wrongKeyIsForgottenAndAskedAgainThenKnownKeyStoresServerAndConnects() throws Exception {
		stage.provision(Stage.DEVICE_ID).host.launch();

		// The assertion message is the screen text, so a timeout shows what the app displayed. The
		// key "999999" is one the test expects to be turned down.
		assertTrue(stage.host.screenText(), splashUntil(stage, "999999", () -> stage.host.screenText().contains("The installation key is not valid.")));
		assertTrue(stage.host.screenText().contains("Invalid installation key."));
		assertNull(ConfigManager.getInstance().getInstallationKey(stage.host.app));
		stage.host.click(R.id.display_msg_ok_btn);
		stage.host.click(R.id.ssa_retry_btn);

		assertTrue(stage.host.screenText(), splashUntil(stage, Stage.INSTALLATION_KEY, () -> !stage.dispatch.received().isEmpty()));
		assertEquals("127.0.0.1", ConfigManager.getInstance().getServerIp(stage.host.app));
		// The stored port must equal the port the dispatch listener actually bound, so the
		// configuration reply has to carry that port rather than a fixed one.
		assertEquals(Integer.valueOf(stage.dispatch.port()), ConfigManager.getInstance().getServerPort(stage.host.app));
	}

	@Test
	public void updateCheckDownloadsNewerVersionAndOpensUpdatePrompt() throws Exception {
		// MediaInfo(500, 0) gives every media source a 500 ms duration and no preparation delay,
		// so Robolectric's player can open the sounds the app plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		checkForUpdateFromSignIn();

		assertNotNull(stage.host.screenText(), stage.host.waitForActivity(SoftwareUpdatePrompt.class, 30000));
		assertTrue(stage.host.screenText().contains("New version: 1.0.1"));
		// The saved name uses underscores for the dots of 1.0.1, while the content names the
		// fetched path /files/PTS_1.0.1.apk with dots.
		File apk = new File(Environment.getExternalStorageDirectory(), "PTransport/PTS_1_0_1.apk");
		assertEquals("Stand-in update file /files/PTS_1.0.1.apk\n", new String(Files.readAllBytes(apk.toPath())));
		stage.host.click(R.id.sup_install_btn);
		Intent install = stage.host.outsideIntents.get(stage.host.outsideIntents.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString(), install.getData().toString().endsWith("/PTS_1_0_1.apk"));
	}

	@Test
	public void updateCheckTakesANewerVersionWithFewerDigits() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// "1.1" has fewer parts than the running "1.0.0" but is newer. The first parts are both 1,
		// then 1 beats 0, so the prompt must still open.
		stage.soap.setUpdateVersion("1.1");
		checkForUpdateFromSignIn();

		assertNotNull(stage.host.screenText(), stage.host.waitForActivity(SoftwareUpdatePrompt.class, 30000));
		assertTrue(stage.host.screenText().contains("New version: 1.1"));
	}

	@Test
	public void updateCheckWithoutNewerVersionSaysNoUpdate() throws Exception {
		stage.soap.setUpdateVersion("1.0.0");
		checkForUpdateFromSignIn();

		assertTrue(stage.host.screenText(), stage.host.waitFor(() -> stage.host.screenText().contains("[toast] No update available."), 20000));
		assertTrue(stage.host.top() instanceof SignInActivity);
	}

	/**
	 * startToSignIn gets the known key and a callback that does nothing, and must return non-null.
	 * Then the bottom-bar menu is opened, followed by its update-check entry.
	 */
	private void checkForUpdateFromSignIn() throws Exception {
		assertNotNull(stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { }));
		stage.host.click(R.id.bottom_bar_fb_menu_button);
		stage.host.click(R.id.bs_sign_in_update_check);
	}
}
