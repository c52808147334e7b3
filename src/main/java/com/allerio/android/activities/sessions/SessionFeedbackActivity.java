/*
 * Runs a three-page feedback wizard in a ViewFlipper, with rating and expectation single-choice
 * lists and a comments field. Previous and Next slide between pages with animations, and the radio
 * group jumps to a page without animation. Every path ends in updateUI, which reads the page back
 * from the flipper and syncs the buttons and radio selection. On the last page Next acts as
 * Submit: it builds an email body from only the answered questions, records an analytics event and
 * opens an email chooser addressed to the configured feedback address.
 */
package com.allerio.android.activities.sessions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.net.analytics.mitatia.Analytics;

/**
 * Multi-page screen (simple wizard) for feedback on Sessions
 *
 */
public class SessionFeedbackActivity extends AlleRioActivity {

	public static final String SESSION_TITLE_EXTRA = "session_title";
	
	/**
	 * Index of the last page, since pages run 0 to 2; on it Next reads Submit and sends the email.
	 */
	private final static int MAX_PAGE = 2;
	/**
	 * Direction codes used only by animateInFrom and animateOutTo.
	 */
	private final static int LEFT = 0;
	private final static int RIGHT = 1;

	private String sessionTitle;
	private String[] ratingValues;
	private String[] yesNo;
	private ViewFlipper flipper;
	private EditText comments;
	private RadioGroup pageSelector;
	private ListView ratings, expectations;
	private Button previous, next;
	private int currentPage;
	private long mItemId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback);

		String noun = getConfig().getNoun("sessions", 0);
		
		getActionbar().setTitle(getString(R.string.feedback_session_title_format, noun));
		
		TextView prompt = (TextView) findViewById(R.id.feedback_prompt);
		TextView rate = (TextView) findViewById(R.id.feedback_rate);
		
		TextView expected = (TextView) findViewById(R.id.feedback_expected);
		
		prompt.setText(getString(R.string.feedback_prompt_format, noun));
		rate.setText(getString(R.string.feedback_rate_format, noun));
		expected.setText(getString(R.string.feedback_expected_format, noun));
		
		Bundle b = getIntent().getExtras();
		
		// The title is used only in the email subject; the intent must carry extras.
		sessionTitle = b.getString(SESSION_TITLE_EXTRA);
		mItemId = b.getLong("entity_id");
		
		ratingValues = getResources().getStringArray(R.array.feeback_ratings);
		yesNo = getResources().getStringArray(R.array.yes_no);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		pageSelector = (RadioGroup) findViewById(R.id.page_selector);
		
		previous = (Button) findViewById(R.id.prev);
		next = (Button) findViewById(R.id.next);
		
		comments = (EditText) findViewById(R.id.comments);
		
		currentPage = 0;
		
		pageSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				
				RadioButton rb = (RadioButton) findViewById(id);
				
				// Each radio button's tag holds its page index as a string, so a tag of "1" shows
				// the second page.
				int tag = Integer.parseInt((String)rb.getTag());
				
				// Clears any slide animation left over from Previous or Next, so a direct jump
				// switches pages instantly.
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				flipper.setDisplayedChild(tag);
				updateUI();
			}
		});
		
		populateQuestions();
		
		updateUI();
	}

	public void previousOnClick(View v) {

		flipper.setInAnimation(animateInFrom(LEFT));
		flipper.setOutAnimation(animateOutTo(RIGHT));
		
		// updateUI disables Previous on page 0, so showPrevious never wraps around to the last
		// page.
		flipper.showPrevious();
		
		updateUI();
	}
	
	public void nextOnClick(View v) {

		// Below the last page this advances; on the last page it submits instead.
		if (currentPage != MAX_PAGE) {
			flipper.setInAnimation(animateInFrom(RIGHT));
			flipper.setOutAnimation(animateOutTo(LEFT));
			
			flipper.showNext();
			
			updateUI();
		} else {

			String noun = getConfig().getNoun("sessions", 0);
			
			String body = getString(R.string.feedback_session_title_format, noun) + "\n\n";

			String comment = comments.getText().toString();
			
			// Only answered questions are included; the checked position indexes the same array
			// that feeds the list, so position 2 gives ratingValues[2].
			if (ratings.getCheckedItemPosition() != ListView.INVALID_POSITION) {
				body += getString(R.string.feedback_rate_format, noun) + "\n\n" + ratingValues[ratings.getCheckedItemPosition()] + "\n\n";
			}
			
			if (expectations.getCheckedItemPosition() != ListView.INVALID_POSITION) {
				body += getString(R.string.feedback_expected_format, noun) + "\n\n" + yesNo[expectations.getCheckedItemPosition()] + "\n\n";
			}
			
			// Empty comments are left out of the body.
			if (comment != null && !comment.equals("")) {
				body += getString(R.string.feedback_comments) + "\n\n" + comments.getText().toString() + "\n\n";	
			}
			
			// For example, namespace "abc" and event id "42" give the suffix " (App: abc42)".
			String appSuffix = " (App: " + getConfig().getNamespace() + getConfig().getEventNameId() + ")";

			// Recorded before the chooser opens, so it counts even if the user then cancels the
			// email.
			Analytics.notifyFeedbackSent(this, "sessions", mItemId);
			
			// submit
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			// The message/rfc822 type steers the chooser toward email apps.
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getConfig().getFeedbackEmail()});
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback_session_subject_format, noun) + " " + sessionTitle + appSuffix);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			startActivity(Intent.createChooser(intent, getString(R.string.share_send_via)));
		}
	}
	
	private void populateQuestions() {

		ratings = (ListView) findViewById(R.id.rating_list);
		
		// rating
		ArrayAdapter<String> aa = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_single_choice,
				ratingValues
		);
			
		ratings.setAdapter(aa);
		// With focusable children disabled, a tap on a row sets the single choice.
		ratings.setItemsCanFocus(false);
		ratings.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		expectations = (ListView) findViewById(R.id.expected_list);
		
		// expectations
		aa = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_single_choice,
				yesNo
		);
		
		expectations.setAdapter(aa);
		expectations.setItemsCanFocus(false);
		expectations.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	private void updateUI() {
		
		// currentPage is always read back from the flipper, so it stays correct whichever control
		// changed the page.
		currentPage = flipper.getDisplayedChild();
		
		// update prev button
		if (currentPage == 0) {
			previous.setEnabled(false);
		} else {
			previous.setEnabled(true);
		}
		
		if (currentPage == MAX_PAGE) {
			next.setText(R.string.feedback_submit);
		} else {
			next.setText(R.string.feedback_next);
		}
		
		// Assumes the radio group's children are in the same order as the flipper pages.
		RadioButton rb = (RadioButton) pageSelector.getChildAt(currentPage);
		rb.setChecked(true);
	}
	
	private Animation animateInFrom(int fromDirection) {
		
		Animation inFrom = null;
		
		switch(fromDirection) {
			case LEFT:
				// Slides in from one full parent width to the left (-1.0) to its resting place
				// (0.0); RIGHT starts at +1.0 instead.
				inFrom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
						0.0f);
				break;
			case RIGHT:
				inFrom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
						0.0f);
				break;
		}
		
		// Each slide lasts 250 ms and speeds up as it goes.
		inFrom.setDuration(250);
		inFrom.setInterpolator(new AccelerateInterpolator());
		return inFrom;
	}
	
	/**
	 * Mirrors animateInFrom: the page moves from 0.0 to one parent width off toward the given
	 * side, -1.0 for LEFT and +1.0 for RIGHT.
	 */
	private Animation animateOutTo(int toDirection) {
		
		Animation outTo = null;
		
		switch(toDirection) {
			case LEFT:
				outTo = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
						Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
						0.0f);
				break;
			case RIGHT:
				outTo = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
						Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
						0.0f);
				break;
		}
		
		outTo.setDuration(250);
		outTo.setInterpolator(new AccelerateInterpolator());
		return outTo;
	}
	
	@Override
	public String getCurrentWidget() {
		// Reports the schedule widget, the same one as the session details screen.
		return SessionDetailsActivity.ENTITY_WIDGET;
	}

}
