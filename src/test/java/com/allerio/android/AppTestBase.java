package com.allerio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eventserver.EventServer;

/**
 * Base of the app's tests: the stand-in event server runs beside the app, screens are reached
 * from the start as the user reaches them, and background work is awaited on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static EventServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = EventServer.start(18093);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, and lets background threads work, until the condition holds (10 s at most). */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Starts the launcher activity and returns the home screen it routes to. */
	protected static Activity home() throws Exception {
		return StartApp.launch();
	}

	/** Builds, as Android would, the next activity that the app has started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Opens the home screen's module of that name as a tap on it does, and returns the screen it starts. */
	protected static <T extends Activity> T openModule(Activity home, String name) throws Exception {
		AdapterView<?> grid = find(home.getWindow().getDecorView(), name);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			StringBuilder texts = new StringBuilder();
			StartApp.texts(grid.getAdapter().getView(i, null, grid), texts);
			if (texts.toString().equals(name + "\n")) {
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
				return next();
			}
		}
		throw new AssertionError("no module " + name);
	}

	private static AdapterView<?> find(View v, String name) {
		if (v instanceof AdapterView) {
			StringBuilder texts = new StringBuilder();
			StartApp.texts(v, texts);
			return texts.indexOf(name + "\n") >= 0 ? (AdapterView<?>) v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> found = find(((ViewGroup) v).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a view as the user does. */
	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
