/*
 * Stand-in for the Android system around the app while it runs in Robolectric (its host here):
 * it launches the manifest's launcher activity, keeps the activity stack (starts, finishes,
 * results, CLEAR_TOP / SINGLE_TOP), creates and binds the app's service, answers the system's
 * permission and settings prompts with "allow", plays the camera app (writes a photo to the
 * requested uri), records the intents meant for other apps, taps the app's notifications, and
 * pumps the main looper in step with real time so the app's own threads and delays run as on a
 * device. The app's System.exit ends its process here: the status is recorded and the JVM that
 * runs the tests goes on.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrorix.ptransport.services.MessageManagerService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.SandboxClassLoader;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class Host {

	private static final long STEP_MS = 20;

	/** A small JPEG the camera app "takes" (one that decodes, as the app's gallery shows it). */
	public static final byte[] PHOTO = jpeg();

	private static byte[] jpeg() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode = -1;
	}

	public final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<Entry> stack = new ArrayList<>();
	/** Intents the app sent to other apps (browser, dialer, maps, camera, settings, installer). */
	public final List<Intent> outsideIntents = new ArrayList<>();
	private ServiceController<MessageManagerService> service;
	private int startId;
	/** Whether the system's permission prompts are answered "allow". */
	public boolean allowPermissions = true;
	/** The status the app's process ended with, null while it runs. */
	public volatile Integer exitStatus;

	public Host() {
		System.setSecurityManager(new ProcessEnd());
		shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
		ShadowEnvironment.addExternalDir("sdcard");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Threads of an app started before this one, also those its timers started after it was
		// stopped, must not reach this app's crash handler either.
		silence(t -> t.getContextClassLoader() instanceof SandboxClassLoader && t.getContextClassLoader() != Host.class.getClassLoader());
	}

	/** Refuses the app's exits (from any thread, also a former test's), lets the test runner's own through. */
	private class ProcessEnd extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement f : Thread.currentThread().getStackTrace()) {
				if (f.getClassName().startsWith("com.zalrorix.ptransport.")) {
					exitStatus = status;
					System.out.println("app process ended with " + status + " on thread " + Thread.currentThread().getName());
					throw new SecurityException("the app's process ends here with " + status);
				}
			}
		}
	}

	/** Starts the app as the launcher does: the activity the manifest marks MAIN/LAUNCHER. */
	public Activity launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity launch(Intent intent) {
		if (service == null) {
			Intent bind = new Intent(app, MessageManagerService.class);
			service = Robolectric.buildService(MessageManagerService.class, bind).create();
			startId = 0;
			shadowApp.setComponentNameAndServiceForBindService(
					new ComponentName(app, MessageManagerService.class), service.get().onBind(bind));
		}
		startActivity(intent, null, -1);
		step();
		return top();
	}

	public MessageManagerService service() {
		return service == null ? null : service.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (Entry e : stack) list.add(e.controller.get());
		return list;
	}

	/** Runs the app for the given real time. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) step();
	}

	/** Runs the app until the condition holds; false when it did not within the timeout. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitForActivity(Class<T> cls, long timeoutMs) {
		waitFor(() -> cls.isInstance(top()), timeoutMs);
		return cls.isInstance(top()) ? (T) top() : null;
	}

	/** One pass of the system: the looper for one step of real time, then whatever the app asked of the system. */
	public void step() {
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		Intent started;
		while ((started = shadowApp.getNextStartedService()) != null) {
			if (service != null && MessageManagerService.class.getName().equals(started.getComponent().getClassName())) {
				service.startCommand(0, ++startId);
			}
		}
		Map<Intent, ShadowActivity.IntentForResult> forResult = new IdentityHashMap<>();
		Map<Intent, Activity> callers = new IdentityHashMap<>();
		ShadowActivity.IntentForResult r;
		while (top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			forResult.put(r.intent, r);
			callers.put(r.intent, top());
		}
		while ((started = shadowApp.getNextStartedActivity()) != null) {
			Intent key = null;
			for (Intent i : forResult.keySet()) {
				if (key == null && (i == started || i.filterEquals(started))) key = i;
			}
			ShadowActivity.IntentForResult found = forResult.remove(key);
			startActivity(started, callers.get(key), found == null ? -1 : found.requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).controller.get().isFinishing()) finish(i);
		}
		if (service != null && stack.isEmpty() && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
	}

	private void startActivity(Intent intent, Activity caller, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			cn = intent.resolveActivity(app.getPackageManager());
		}
		if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
			outsideIntents.add(intent);
			answerOutside(intent, caller, requestCode);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| launchMode(cn) == ActivityInfo.LAUNCH_SINGLE_TOP;
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			int found = -1;
			for (int i = stack.size() - 1; i >= 0 && found < 0; i--) {
				if (stack.get(i).controller.get().getClass() == cls) found = i;
			}
			if (found >= 0) {
				while (stack.size() > found + 1) destroy(stack.size() - 1);
				if (!singleTop) destroy(found);
			}
		}
		if (singleTop && !stack.isEmpty() && top().getClass() == cls) {
			Entry e = stack.get(stack.size() - 1);
			e.controller.pause().newIntent(intent).resume();
			return;
		}
		Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) previous.controller.pause();
		Entry e = new Entry();
		e.caller = caller;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		e.controller.setup();
		forgetBind();
		if (previous != null && !previous.controller.get().isFinishing()) previous.controller.stop();
	}

	/** Robolectric records each bind as a service start; binding starts nothing on a device. */
	private void forgetBind() {
		shadowApp.getNextStartedService();
	}

	private int launchMode(ComponentName cn) {
		try {
			return app.getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	/** What the other apps do when the user says yes: settings grant, the camera takes a photo. */
	private void answerOutside(Intent intent, Activity caller, int requestCode) {
		String action = intent.getAction();
		int result = Activity.RESULT_CANCELED;
		Intent data = null;
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
			String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
			int[] results = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			if (allowPermissions) shadowApp.grantPermissions(names);
			data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
			Activity requester = top();
			shadowOf(requester).internalCallDispatchActivityResult("@android:requestPermissions:",
					shadowOf(requester).getLastRequestedPermission().requestCode, Activity.RESULT_OK, data);
			return;
		} else if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(action) && allowPermissions) {
			shadowOf((PowerManager) app.getSystemService(PowerManager.class))
					.setIgnoringBatteryOptimizations(app.getPackageName(), true);
			result = Activity.RESULT_OK;
		} else if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(action) && allowPermissions) {
			shadowApp.grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
			result = Activity.RESULT_OK;
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
				os.write(PHOTO);
				result = Activity.RESULT_OK;
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
		if (caller != null) {
			shadowOf(caller).internalCallDispatchActivityResult(null, requestCode, result, data);
		}
	}

	private void finish(int index) {
		Entry e = stack.get(index);
		boolean wasTop = index == stack.size() - 1;
		ShadowActivity shadow = shadowOf(e.controller.get());
		destroy(index);
		if (e.caller != null && e.requestCode >= 0 && activities().contains(e.caller)) {
			shadowOf(e.caller).internalCallDispatchActivityResult(null, e.requestCode, shadow.getResultCode(), shadow.getResultIntent());
		}
		if (wasTop && !stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.restart().resume();
			forgetBind();
		}
	}

	private void destroy(int index) {
		Entry e = stack.remove(index);
		ActivityController<? extends Activity> c = e.controller;
		try {
			c.pause().stop();
		} catch (RuntimeException alreadyStopped) {
			// an activity below the top is already stopped
		}
		c.destroy();
	}

	/** Stops the app: every activity destroyed, the service stopped and destroyed. */
	public void shutdown() {
		for (Dialog d : dialogs()) d.dismiss();
		while (!stack.isEmpty()) destroy(stack.size() - 1);
		if (service != null) {
			service.get().stop(false);
			service.destroy();
			service = null;
		}
		// The process ends, but its threads (timers left running) go on in this JVM: a crash of
		// one of them must not reach the crash handler of the app started next.
		silence(t -> t != Thread.currentThread() && t.getContextClassLoader() == Host.class.getClassLoader());
	}

	/** Gives the threads chosen a crash handler that does nothing. */
	private static void silence(Predicate<Thread> chosen) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (chosen.test(t)) t.setUncaughtExceptionHandler((thread, e) -> { });
		}
	}

	/** The dialogs now showing, the newest last. */
	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) shown.add(d);
		}
		return shown;
	}

	/** A view by id: in the newest showing dialog that has it, else in the top activity. */
	@SuppressWarnings("unchecked")
	public <V extends View> V view(int id) {
		List<Dialog> shown = dialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shown.get(i).findViewById(id);
			if (v != null) return (V) v;
		}
		return top() == null ? null : (V) top().findViewById(id);
	}

	/** Clicks the view with this id as a user's tap does, then lets the app run a moment. */
	public void click(int id) {
		View v = view(id);
		if (v == null) throw new IllegalStateException("no view " + app.getResources().getResourceName(id));
		v.performClick();
		run(300);
	}

	/**
	 * Clicks the shown view whose text is exactly this, or the nearest clickable view around it, in
	 * the newest dialog first, then the top activity.
	 */
	public void clickText(String text) {
		List<View> roots = new ArrayList<>();
		for (Dialog d : dialogs()) roots.add(0, d.getWindow().getDecorView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			View v = find(root, text);
			if (v != null) {
				while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
				v.performClick();
				run(300);
				return;
			}
		}
		throw new IllegalStateException("no view shows \"" + text + "\"");
	}

	/** Taps the app's notification with this id, as in the system's notification shade, once it shows there. */
	public void tapNotification(int id) throws PendingIntent.CanceledException {
		ShadowNotificationManager shade = shadowOf(app.getSystemService(NotificationManager.class));
		waitFor(() -> shade.getNotification(id) != null, 10000);
		shade.getNotification(id).contentIntent.send();
		run(300);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public void type(int id, String text) {
		TextView v = view(id);
		v.setText(text);
		step();
	}

	/** The text a user sees: the top activity, the dialogs over it and the latest toast. */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) {
			sb.append("[").append(top().getClass().getSimpleName()).append("]\n");
			collect(top().getWindow().getDecorView(), sb);
		}
		for (Dialog d : dialogs()) {
			sb.append("[dialog]\n");
			collect(d.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
