package com.allerio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allerio.android.activities.others.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start, as a phone does it: Robolectric creates the manifest's Application,
 * this starts the LAUNCHER activity, lets it route, then prints what the next screen shows: the
 * sign-in screen that the home screen opens (where a guest goes on), then the home screen.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

	/** Starts the launcher activity and returns the screen it routes to. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/**
	 * Where the home screen asks the visitor to sign in (the event lets guests in), goes on as a guest
	 * as the user does, and returns that sign-in screen; null when the home screen did not ask.
	 */
	public static Activity goOnAsGuest(Activity home) {
		Application app = RuntimeEnvironment.getApplication();
		Intent asked = shadowOf(app).peekNextStartedActivity();
		if (asked == null || !asked.getComponent().getClassName().equals(LoginActivity.class.getName())) {
			return null;
		}
		shadowOf(app).getNextStartedActivity();
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		ViewGroup guest = login.findViewById(R.id.section_continoueAsGuest);
		if (guest.getVisibility() != View.VISIBLE) {
			throw new AssertionError("the sign-in screen offers no guest entry");
		}
		guest.getChildAt(1).performClick();
		shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	/** The texts a screen shows, in view order, lists included. */
	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), out);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		Activity home = launch();
		Activity login = goOnAsGuest(home);
		if (login != null) {
			System.out.println("== " + login.getClass().getSimpleName() + " (a guest goes on) ==\n" + texts(login));
		}
		System.out.println("== " + home.getClass().getSimpleName() + " ==\n" + texts(home));
	}
}
