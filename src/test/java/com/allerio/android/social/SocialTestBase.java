package com.allerio.android.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.net.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** What the news, social, inbox and find-people tests share: the content of a tab, and the texts a screen shows. */
public abstract class SocialTestBase extends AppTestBase {

	/**
	 * Starts the content of a tab as TabHost does on a phone. Robolectric's TabHost only keeps the
	 * tab's intent (no LocalActivityManager), so the child is built here, with the host as its parent.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
		ShadowTabHost tabs = shadowOf(host.getTabHost());
		Intent intent = shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
		host.getTabHost().setCurrentTabByTag(tag);
		ActivityController<? extends Activity> child = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(child.get()).setParent(host);
		((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(child.get());
		return (T) child.setup().get();
	}

	/** Signs Alice in as the app's login screen leaves her: its own LoginManager keeps her credentials. */
	protected static void signInAsAlice() {
		LoginManager.setVisitorCredentials(app(), new LoginManager.LoginCredentials("alice@example.com", "alice", 501, "Alice Smith", "V501",
				"alice@example.com", "Delegate"));
	}

	/**
	 * Waits until Find People shows its search form for good: each profile load started on the way in
	 * (the login result, the login broadcast, onLoginSuccess) builds the form anew.
	 */
	protected static <T extends Activity> T searchFormShown(T findPeople) throws Exception {
		View[] form = {null};
		int[] same = {0};
		if (!waitFor(() -> {
			View now = findPeople.findViewById(R.id.search_keyword);
			same[0] = now != null && now == form[0] ? same[0] + 1 : 0;
			form[0] = now;
			return same[0] >= 10;
		})) {
			throw new AssertionError("no search form: " + texts(findPeople));
		}
		return findPeople;
	}

	/** The texts a view shows, one a line, lists included. */
	protected static String texts(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void texts(View v, StringBuilder out) {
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

	/** The first shown view with this text (e.g. a button the layout gives no id), or null. */
	protected static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static View withText(Activity a, int text) {
		return withText(a.getWindow().getDecorView(), a.getString(text));
	}

	/** The position of the first row of a list that shows this text, or -1. */
	protected static int row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (("\n" + texts(list.getAdapter().getView(i, null, list))).contains("\n" + text + "\n")) {
				return i;
			}
		}
		return -1;
	}

	/** The text of the latest toast, plain or in the app's own toast layout; null when none was shown. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
		return text != null ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Taps a row of a list as the user does. */
	protected static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
