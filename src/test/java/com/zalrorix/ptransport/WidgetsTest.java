/*
 * Places app widgets in a bare themed Activity, drives them with clicks and synthetic touch
 * strokes, and checks their state and the bitmaps they render. Covered are the tick/cross box's
 * state cycle and stored ids, the signature panel's ink and clearing, and the damage diagram's
 * marks, validation and read-only mode. The last test instead runs the app through a Stage up to
 * the update prompt and checks the install intent it sends.
 */
package com.zalrorix.ptransport;

import standin.host.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.enums.DamageImageType;
import com.zalrorix.ptransport.ui.SoftwareUpdatePrompt;
import com.zalrorix.ptransport.ui.controls.VehicleInspectionDamage;
import com.zalrorix.ptransport.ui.widgets.HedgehogDiagramPanel;
import com.zalrorix.ptransport.ui.widgets.SignaturePanel;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox.TickCrossCheckBoxState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.host.Stage;

/**
 * NATIVE graphics mode makes Robolectric really draw into bitmaps, so the pixel checks below see
 * the drawn ink and marks.
 */
@RunWith(FreshProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private Activity activity;

	@Before
	public void setUp() {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class);
		// The theme is set before setup() runs onCreate, so views later built with this activity
		// resolve the app's style attributes.
		c.get().setTheme(R.style.AppTheme);
		activity = c.setup().get();
	}

	/**
	 * Every shown view gets a fixed 300 by 200 box, which is why images come out 300 by 200 and
	 * (150, 100) is their centre. Idling the main looper lets layout and posted work finish before
	 * the test reads or draws.
	 */
	private <V extends View> V show(V view) {
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, 300, 200);
		activity.setContentView(frame);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * Draws a horizontal line at height y: a DOWN at x 20, seven MOVEs at x 40, 80 and so on up to
	 * 280, then an UP at 280, timed t to t+300. Only the DOWN's result is returned, which tells
	 * whether the view took the gesture.
	 */
	private static boolean stroke(View v, float y) {
		long t = SystemClock.uptimeMillis();
		boolean handled = v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int x = 40; x <= 280; x += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 280, y, 0));
		return handled;
	}

	/**
	 * A null from the decoder means the bytes are not an image, and the assertion fails there.
	 */
	private static Bitmap image(byte[] bytes) {
		Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(b);
		return b;
	}

	@Test
	public void tickCrossBoxMovesThroughItsStatesAndReportsThem() {
		List<TickCrossCheckBoxState> reported = new ArrayList<>();
		TickCrossCheckBox box = show(new TickCrossCheckBox(activity, 7, "Oxygen", false,
				v -> reported.add(((TickCrossCheckBox) v).getCheckStatus())));
		assertFalse(box.hasItemDealtWith());
		box.performClick();
		assertTrue(box.hasItemTicked());
		box.performClick();
		box.performClick();
		// By default the box never returns to UNPRESSED: the third click goes from CROSSED back to
		// TICKED.
		assertEquals(List.of(TickCrossCheckBoxState.TICKED, TickCrossCheckBoxState.CROSSED, TickCrossCheckBoxState.TICKED), reported);

		box.setAllowToGoBackToBeUnpressedState(true);
		// From TICKED, once going back is allowed, one click gives CROSSED and the next gives
		// UNPRESSED.
		box.performClick();
		box.performClick();
		assertEquals(TickCrossCheckBoxState.UNPRESSED, box.getCheckStatus());
		assertFalse(box.hasItemDealtWith());
		box.setEnabled(false);
		box.performClick();
		assertEquals(TickCrossCheckBoxState.UNPRESSED, box.getCheckStatus());

		// The stored outcome ids come back as the same states; new inventory items store -1
		for (TickCrossCheckBoxState s : TickCrossCheckBoxState.values()) {
			assertEquals(s, TickCrossCheckBoxState.parse(s.getTickCrossCheckBoxStateId()));
		}
		assertEquals(TickCrossCheckBoxState.UNPRESSED, TickCrossCheckBoxState.parse(-1));

		// Built from XML on the DNR check screen
		View dnr = LayoutInflater.from(activity).inflate(R.layout.dnr_check_activity, null);
		TickCrossCheckBox fromXml = dnr.findViewById(R.id.dca_dnr_chk);
		fromXml.performClick();
		assertTrue(fromXml.hasItemTicked());
	}

	@Test
	public void signatureDrawnByTouchGivesImageBytesAndClearingEmptiesIt() {
		SignaturePanel panel = show(new SignaturePanel(activity, null));
		assertTrue(panel.isEmpty());
		assertTrue(stroke(panel, 100));
		assertFalse(panel.isEmpty());
		Bitmap signed = image(panel.getImageData());
		assertEquals(300, signed.getWidth());
		assertEquals(200, signed.getHeight());
		// The stroke at y 100 runs from x 20 to 280 and so crosses (150, 100). A low red value
		// there means dark ink.
		assertTrue(Color.red(signed.getPixel(150, 100)) < 100);

		// A screen keeps the drawn path and puts it back into a new panel
		SignaturePanel again = show(new SignaturePanel(activity, null));
		// The copy constructor gives the new panel its own Path, so clearing the first panel below
		// leaves the second one's path alone.
		again.setSignaturePath(new Path(panel.getSignaturePath()));
		assertFalse(again.isEmpty());

		panel.clear();
		assertTrue(panel.isEmpty());
		// After clear() the image is still produced, and its blank background reads as white.
		assertEquals(Color.WHITE, image(panel.getImageData()).getPixel(150, 100));
	}

	@Test
	public void marksOnTheDamageDiagramGiveImageBytesAndReadOnlyIgnoresTouches() {
		VehicleInspectionEntity inspection = new VehicleInspectionEntity((short) 1, "Daily check", 5, 11, DamageImageType.Ambulance, false, (short) 0);
		VehicleInspectionDamage damage = show(new VehicleInspectionDamage(activity));
		damage.PopulateInspectionDamage(inspection, false);
		HedgehogDiagramPanel panel = damage.findViewById(R.id.hedgehogDiagramPanel1);
		shadowOf(Looper.getMainLooper()).idle();
		// With no mark yet, validation gives a non-empty message. It only becomes "" once a mark
		// is drawn.
		assertNotEquals("", damage.ValidateInspectionDamage(inspection));
		int outline = image(panel.getImageData()).getPixel(150, 100);

		// The broken-label handler is invoked with no view before the stroke, and the mark it
		// leaves reads strongly red.
		damage.vid_broken_label_click(null);
		stroke(panel, 100);
		assertEquals("", damage.ValidateInspectionDamage(inspection));
		byte[] marked = damage.RetrieveInspectionDamage(inspection).getVehInsDamageImage();
		int mark = image(marked).getPixel(150, 100);
		assertNotEquals(outline, mark);
		assertTrue(Color.red(mark) > 200 && Color.green(mark) < 80);

		// Shown again read-only: the stored marks, and touches leave it as it was
		VehicleInspectionDamage shown = show(new VehicleInspectionDamage(activity));
		shown.PopulateInspectionDamage(inspection, true);
		HedgehogDiagramPanel readOnly = shown.findViewById(R.id.hedgehogDiagramPanel1);
		// Enabling the panel and choosing pen 3 rule out a disabled view or a missing pen as the
		// reason the stroke is ignored.
		readOnly.setEnabled(true);
		readOnly.setCurrentPen(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The stroke at y 160 uses a row the stored image can be compared on. The panel must
		// refuse its DOWN event and leave both rows as stored.
		assertFalse(stroke(readOnly, 160));
		Bitmap after = image(readOnly.getImageData());
		assertEquals(mark, after.getPixel(150, 100));
		assertEquals(image(marked).getPixel(150, 160), after.getPixel(150, 160));
	}

	@Test
	public void updatePromptHandsTheDownloadedFileToTheInstaller() throws Exception {
		// The update notification plays a sound: Robolectric's player needs media info to open one
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// This test builds its own Stage, and the finally block stops it even when an assertion
		// fails.
		Stage stage = new Stage();
		try {
			stage.provision(Stage.DEVICE_ID);
			assertNotNull(stage.startToSignIn(Stage.INSTALLATION_KEY, s -> { }));
			stage.host.click(R.id.bottom_bar_fb_menu_button);
			stage.host.click(R.id.bs_sign_in_update_check);
			assertNotNull(stage.host.screenText(), stage.host.waitForActivity(SoftwareUpdatePrompt.class, 30000));
			assertTrue(stage.host.screenText().contains("Current version: 1.0.0\nNew version: 1.0.1"));

			stage.host.click(R.id.sup_install_btn);
			Intent install = stage.host.outsideIntents.get(stage.host.outsideIntents.size() - 1);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("content://com.zalrorix.ptransport.fileProvider/ptransport/PTS_1_0_1.apk", install.getData().toString());
			// The installer reads the package through a content URI, so it needs the
			// read-permission grant carried on the intent.
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			assertEquals("Stand-in update file /files/PTS_1.0.1.apk\n", new String(Files.readAllBytes(PdaApp.getInstallerFile("1.0.1").toPath())));
		} finally {
			stage.stop();
		}
	}
}
