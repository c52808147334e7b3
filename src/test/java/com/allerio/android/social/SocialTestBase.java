package com.allerio.android.social;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.networking.MeetingComposeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the news, social, inbox, meeting and find-people tests share: Find People's search form, messages on the server, meeting times. */
public abstract class SocialTestBase extends AppTestBase {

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

	/** The latest message on the server with this subject, or null. */
	protected static JSONObject messageOnServer(String subject) throws Exception {
		JSONObject found = null;
		JSONArray messages = server.items("4403024", "messages");
		for (int i = 0; i < messages.length(); i++) {
			found = messages.getJSONObject(i).optString("subject").equals(subject) ? messages.getJSONObject(i) : found;
		}
		return found;
	}

	/** Picks a date and a time in the meeting compose screen's dialogs. */
	protected static void pickDateAndTime(MeetingComposeActivity compose, int year, int month, int day, int hour, int minute) {
		tap(compose.findViewById(R.id.btn_date));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
		tap(compose.findViewById(R.id.btn_time));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
	}
}
