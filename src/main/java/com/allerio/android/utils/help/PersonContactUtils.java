/*
 * Fills a contact-details table of TextViews from either a database Cursor row or a visitor
 * JSONObject, and builds display or lookup address strings from the same sources. Both
 * populateContactDetails variants write each cell through setText or setTextWithVisibilityCheck,
 * which trim values and write an empty string for missing or hidden data. A shared pass then hides
 * every TableRow whose second cell is empty and reports whether any row is left. The JSON path
 * also consults FindPeopleConfig through isFieldVisible, which maps a field name to a "show..."
 * flag via getVisibilityField.
 */
package com.allerio.android.utils.help;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.string.StringUtils;

import org.json.JSONObject;

public class PersonContactUtils {

    /**
     * JSON field names that getVisibilityField recognises, matched ignoring case, to find the
     * config flag for each field.
     */
    public static final String FIELD_TO_SHOW_MUGSHOT = "mugShotUrl";
    public static final String FIELD_TO_SHOW_CONTACT_LINKED_IN = "linkedIn";
    public static final String FIELD_TO_SHOW_CONTACT_TWITTER = "twitter";
    public static final String FIELD_TO_SHOW_CONTACT_YOUTUBE = "youtubeUrl";
    public static final String FIELD_TO_SHOW_CONTACT_FAX = "fax";
    public static final String FIELD_TO_SHOW_CONTACT_FACEBOOK = "facebook";
    public static final String FIELD_TO_SHOW_CONTACT_BLOG = "blogUrl";
    public static final String FIELD_TO_SHOW_CONTACT_TELEPHONE = "telephone";
    public static final String FIELD_TO_SHOW_CONTACT_TELEPHONE2 = "telephone2";
    public static final String FIELD_TO_SHOW_CONTACT_WWW = "www";
    public static final String FIELD_TO_SHOW_CONTACT_EMAIL = "email";
    public static final String FIELD_TO_SHOW_ADDRESS = "address";
    public static final String FIELD_TO_SHOW_REASON_FOR_ATTENDING = "reasonForAttending";
    public static final String FIELD_TO_SHOW_FULL_DESCRIPTION = "fullDescription";
    public static final String FIELD_TO_SHOW_ORGANISATION_COMPANY_NAME = "companyName";
    public static final String FIELD_TO_SHOW_ORGANISATION_JOB_TITLE = "jobTitle";
    public static final String FIELD_TO_SHOW_ORGANISATION_DEPARTMENT = "department";
    public static final String FIELD_TO_SHOW_INTERESTS = "interests";
    public static final String FIELD_TO_SHOW_NAME = "name";
    public static final String FIELD_TO_SHOW_VISITOR_TYPE = "visitorType";



    /**
     * Joins the Cursor's address columns in a fixed order and skips any column for which DbHelper
     * returns null. Each street line goes on its own line, and town, county and postcode are each
     * followed by a comma and newline. The country, if present, ends the string with no separator.
     */
    public static String buildAddressString(Cursor c) {
		String result = "";
		String bit = "";

		bit = DbHelper.getStringFromDb(c, "address_address1");
		if (bit != null)
			result += bit + "\n";

		bit = DbHelper.getStringFromDb(c, "address_address2");
		if (bit != null)
			result += bit + "\n";
		
		bit = DbHelper.getStringFromDb(c, "address_address3");
		if (bit != null)
			result += bit + "\n";

		bit =  DbHelper.getStringFromDb(c, "address_town");
		if (bit != null)
			result += bit + ",\n";

		bit = DbHelper.getStringFromDb(c, "address_county");
		if (bit != null)
			result += bit + ",\n";

		bit = DbHelper.getStringFromDb(c, "address_postCode");
		if (bit != null)
			result += bit + ",\n";

		bit = DbHelper.getStringFromDb(c, "address_country");
		if (bit != null)
			result += bit;

		// Trimming first drops the final newline, then a dangling comma is cut. For example, town
		// Leeds and postcode LS1 with no country give "Leeds,\nLS1,\n", which becomes
		// "Leeds,\nLS1". Strings of two characters or fewer skip this step and are only trimmed on
		// return.
		if (result.length() > 2) {
			result = result.trim();
			if (result.length() > 2) {
				if (result.endsWith(",")) {
					result = result.substring(0, result.length() -1);
				}
			}
		}

		return result.trim();
	}

    /**
     * Builds a single-line "address1, town, postCode" string from the Cursor, for example "1 High
     * St, Leeds, LS1". Only those three columns are used, and null columns are skipped.
     */
    public static String buildAddressStringForDecoding(Cursor c) {
		String result = "";
		String bit = "";

		bit = DbHelper.getStringFromDb(c, "address_address1");
		if (bit != null)
			result += bit + ", ";


		bit = DbHelper.getStringFromDb(c, "address_town");
		if (bit != null)
			result += bit + ", ";

		bit = DbHelper.getStringFromDb(c, "address_postCode");
		if (bit != null)
			result += bit + ", ";

		// The trailing ", " is removed in two steps: trim drops the space, then the comma is cut,
		// so "Leeds, LS1, " becomes "Leeds, LS1".
		if (result.length() > 2) {
			result = result.trim();
			if (result.length() > 2) {
				if (result.endsWith(",")) {
					result = result.substring(0, result.length() -1);
				}
			}
		}

		return result.trim();
	}

    /**
     * Uses the same layout as the Cursor version but reads a JSON address. There optString gives
     * an empty string for absent keys, so StringUtils.has decides which parts are kept. A null
     * address yields an empty string.
     */
    public static String buildAddressString(JSONObject address) {
    	String result = "";
    	String bit = "";

    	if (address != null) {
    		bit = address.optString("address1");
    		if (StringUtils.has(bit))
    			result += bit + "\n";

			bit = address.optString("address2");
    		if (StringUtils.has(bit))
    			result += bit + "\n";

			bit = address.optString("address3");
    		if (StringUtils.has(bit))
    			result += bit + "\n";

			bit =  address.optString("town");
    		if (StringUtils.has(bit))
    			result += bit + ",\n";

			bit = address.optString("county");
    		if (StringUtils.has(bit))
    			result += bit + ",\n";

			bit = address.optString("postCode");
    		if (StringUtils.has(bit))
    			result += bit + ",\n";

			// The country is a nested object whose name is used. bit is reset to null first so
			// that a missing country object does not reuse the postcode value.
			JSONObject countryJ = address.optJSONObject("country");
			bit = null;
			if (countryJ != null) {
				bit = countryJ.optString("name");
			}
			if (StringUtils.has(bit))
				result += bit;

			if (result.length() > 2) {
				result = result.trim();
				if (result.length() > 2) {
					if (result.endsWith(",")) {
						result = result.substring(0, result.length() -1);
					}
				}
			}
    	}

		return result.trim();
	}

    /**
     * Maps a field name, ignoring case, to the config key that holds its visibility flag, such as
     * "twitter" to "showTwitter". Any name not listed returns "unknown_field_requested", which
     * isFieldVisible then looks up like any other key.
     */
    private static String getVisibilityField(String field) {
    	if (FIELD_TO_SHOW_CONTACT_LINKED_IN.equalsIgnoreCase(field)) {
    		return "showLinkedIn";
    	} else if (FIELD_TO_SHOW_CONTACT_TWITTER.equalsIgnoreCase(field)) {
        		return "showTwitter";
    	} else if (FIELD_TO_SHOW_CONTACT_YOUTUBE.equalsIgnoreCase(field)) {
        		return "showYouTubeUrl";
    	} else if (FIELD_TO_SHOW_CONTACT_FAX.equalsIgnoreCase(field)) {
        		return "showFax";
    	} else if (FIELD_TO_SHOW_CONTACT_FACEBOOK.equalsIgnoreCase(field)) {
        		return "showFacebook";
    	} else if (FIELD_TO_SHOW_CONTACT_BLOG.equalsIgnoreCase(field)) {
        		return "showBlogUrl";
    	} else if (FIELD_TO_SHOW_CONTACT_TELEPHONE.equalsIgnoreCase(field)) {
        		return "showTelephone";
    	} else if (FIELD_TO_SHOW_CONTACT_TELEPHONE2.equalsIgnoreCase(field)) {
        		return "showTelephone2";
    	} else if (FIELD_TO_SHOW_CONTACT_WWW.equalsIgnoreCase(field)) {
        		return "showWww";
    	} else if (FIELD_TO_SHOW_CONTACT_EMAIL.equalsIgnoreCase(field)) {
        		return "showEmail";
    	} else if (FIELD_TO_SHOW_REASON_FOR_ATTENDING.equalsIgnoreCase(field)) {
    		return "showReasonForAttending";
    	} else if (FIELD_TO_SHOW_FULL_DESCRIPTION.equalsIgnoreCase(field)) {
    		return "showFullDescription";
    	} else if (FIELD_TO_SHOW_NAME.equalsIgnoreCase(field)) {
    		return "showName";
    	} else if (FIELD_TO_SHOW_ADDRESS.equalsIgnoreCase(field)) {
    		return "showAddress";
    	} else if (FIELD_TO_SHOW_MUGSHOT.equalsIgnoreCase(field)) {
    		return "showMugShot";
    	} else if (FIELD_TO_SHOW_ORGANISATION_DEPARTMENT.equalsIgnoreCase(field)) {
    		return "showDepartment";
    	} else if (FIELD_TO_SHOW_INTERESTS.equalsIgnoreCase(field)) {
    		return "showInterests";
    	} else if (FIELD_TO_SHOW_ORGANISATION_COMPANY_NAME.equalsIgnoreCase(field)) {
    		return "showCompanyName";
    	} else if (FIELD_TO_SHOW_ORGANISATION_JOB_TITLE.equalsIgnoreCase(field)) {
    		return "showJobTitle";
    	} else if (FIELD_TO_SHOW_VISITOR_TYPE.equalsIgnoreCase(field)) {
			return "showVisitorType";
		} else {
    		return "unknown_field_requested";
    	}
    }


    /**
     * The answer depends only on config, which must be non-null. Any nonzero flag value, not only
     * 1, counts as visible, so only an explicit 0 hides a field.
     */
    public static boolean isFieldVisible(String field, JSONObject visitor, FindPeopleConfig config) {
    	// Check flag in config object, defaulting to showing the field.
    	int visible = config.getJSONConfig().optInt(getVisibilityField(field), 1);
    	return (visible == 0 ? false : true);
    }

    /**
     * Writes the Cursor's contact_* columns and the built address into the matching TextViews
     * inside contactDetailsBlock, then hides empty rows. When no row remains, it hides both the
     * table and the contact header. Returns whether at least one row has text.
     */
    public static boolean populateContactDetails(Activity activity, View rootView, Cursor c, boolean isHoloTheme) {

    	if (isHoloTheme) {
    		SessionUtils.setHeaderText(rootView.findViewById(R.id.contact_header), R.string.exhibitor_contact, activity);
    	} else {
    		SessionUtils.setHeaderText(rootView.findViewById(R.id.contact_header), R.string.exhibitor_contact, activity);
    	}

    	// Every child of this table must be a TableRow whose child at index 1 is the value
    	// TextView, since the loop below casts both without checks.
    	TableLayout table = (TableLayout) rootView.findViewById(R.id.contactDetailsBlock);

		TextView tv = null;

		// LinkedIn
		tv = (TextView) table.findViewById(R.id.linkedin);
		setText(tv, DbHelper.getStringFromDb(c, "contact_linkedIn"));

		// Twitter
		tv = (TextView) table.findViewById(R.id.twitter);
		setText(tv, DbHelper.getStringFromDb(c, "contact_twitter"));

		// YouTube
		tv = (TextView) table.findViewById(R.id.youtube);
		setText(tv, DbHelper.getStringFromDb(c, "contact_youtubeUrl"));

		// Fax
		tv = (TextView) table.findViewById(R.id.fax);
		setText(tv, DbHelper.getStringFromDb(c, "contact_fax"));

		// Facebook
		tv = (TextView) table.findViewById(R.id.facebook);
		setText(tv, DbHelper.getStringFromDb(c, "contact_facebook"));

		// Blog
		tv = (TextView) table.findViewById(R.id.blog);
		setText(tv, DbHelper.getStringFromDb(c, "contact_blogUrl"));

		// Telephone
		tv = (TextView) table.findViewById(R.id.phone);
		setText(tv, DbHelper.getStringFromDb(c, "contact_telephone"));

		// Telephone 2
		tv = (TextView) table.findViewById(R.id.phone2);
		setText(tv, DbHelper.getStringFromDb(c, "contact_telephone2"));

		// Email
		tv = (TextView) table.findViewById(R.id.email);
		setText(tv, DbHelper.getStringFromDb(c, "contact_email"));

		// Web
		tv = (TextView) table.findViewById(R.id.web);
		setText(tv, DbHelper.getStringFromDb(c, "contact_www"));

		// Address
		tv = (TextView) table.findViewById(R.id.address);
		setText(tv, PersonContactUtils.buildAddressString(c));

		// This loop only hides rows and never makes a row visible again, so a row's earlier
		// visibility carries over between calls.
		int fieldsVisibleCount = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			TextView rowCell = (TextView) row.getChildAt(1);
			if (rowCell.getText() == null || rowCell.getText().length() == 0) {
				row.setVisibility(View.GONE);
			} else {
				fieldsVisibleCount++;
			}
		}

		// Hide details table if none of them are visible or have data.
		if (fieldsVisibleCount <= 0) {
			table.setVisibility(View.GONE);
			View header = rootView.findViewById(R.id.contact_header);
			header.setVisibility(View.GONE);
		}
		return fieldsVisibleCount > 0;
    }

    /**
     * In this JSON counterpart, rootView itself is the TableLayout. Each contact field is written
     * only if config marks it visible. The address cell is set only when the address object exists
     * and its field is visible. Unlike the Cursor variant, the whole rootView is shown or hidden,
     * and no header is touched.
     */
    public static boolean populateContactDetails(Activity activity, View rootView, JSONObject visitor,
    		FindPeopleConfig config) {
    	final String LOG_TAG = "MitaTia";

    	TableLayout table = (TableLayout) rootView;

    	JSONObject contactJ = visitor.optJSONObject("contact");
    	JSONObject addressJ = visitor.optJSONObject("address");

    	// When contact is absent, the contact cells keep whatever text they already hold, and the
    	// row pass below judges them on that text.
    	if (contactJ != null) {

    		TextView tv = null;

    		// LinkedIn
    		tv = (TextView) table.findViewById(R.id.linkedin);
    		setTextWithVisibilityCheck(tv, "linkedIn", visitor, contactJ, config);

    		// Twitter
    		tv = (TextView) table.findViewById(R.id.twitter);
    		setTextWithVisibilityCheck(tv, "twitter", visitor, contactJ, config);
    			
    		// YouTube
    		tv = (TextView) table.findViewById(R.id.youtube);
    		setTextWithVisibilityCheck(tv, "youtubeUrl", visitor, contactJ, config);

    		// Fax
    		tv = (TextView) table.findViewById(R.id.fax);
    		setTextWithVisibilityCheck(tv, "fax", visitor, contactJ, config);

    		// Facebook
    		tv = (TextView) table.findViewById(R.id.facebook);
    		setTextWithVisibilityCheck(tv, "facebook", visitor, contactJ, config);

    		// Blog
    		tv = (TextView) table.findViewById(R.id.blog);
    		setTextWithVisibilityCheck(tv, "blogUrl", visitor, contactJ, config);

    		// Telephone
    		tv = (TextView) table.findViewById(R.id.phone);
    		setTextWithVisibilityCheck(tv, "telephone", visitor, contactJ, config);

    		// Telephone 2
    		tv = (TextView) table.findViewById(R.id.phone2);
    		setTextWithVisibilityCheck(tv, "telephone2", visitor, contactJ, config);

    		// Web
    		tv = (TextView) table.findViewById(R.id.web);
    		setTextWithVisibilityCheck(tv, "www", visitor, contactJ, config);

    		// Email
    		tv = (TextView) table.findViewById(R.id.email);
    		setTextWithVisibilityCheck(tv, "email", visitor, contactJ, config);

    	} else {
    		Log.w(LOG_TAG, "^ populateContactDetails() " + "Contact JSON is null.");
    	}

    	if (addressJ != null) {

    		TextView tv = null;

    		// Address
    		if (isFieldVisible("address", visitor, config)) {
    			tv = (TextView) table.findViewById(R.id.address);
    			setText(tv, PersonContactUtils.buildAddressString(addressJ));
    		}

    	} else {
    		Log.w(LOG_TAG, "^ populateContactDetails() " + "Address JSON is null.");
    	}

    	// This is the same row pass as the Cursor variant. rootView is set VISIBLE when at least
    	// one row has text, so a view hidden on an earlier call can reappear.
    	boolean showTable = false;

    	int fieldsVisibleCount = 0;
    	for (int i = 0; i < table.getChildCount(); i++) {
    		TableRow row = (TableRow) table.getChildAt(i);
    		TextView rowCell = (TextView) row.getChildAt(1);
    		if (rowCell.getText() == null || rowCell.getText().length() == 0) {
    			row.setVisibility(View.GONE);
    		} else {
    			fieldsVisibleCount++;
    		}
    	}

    	// Hide details table if none of them are visible or have data.
    	if (fieldsVisibleCount > 0) {
    		rootView.setVisibility(View.VISIBLE);
    		showTable = true;
    	} else {
    		rootView.setVisibility(View.GONE);
    		Log.w(LOG_TAG, "^ populateContactDetails() " + "Hiding view as there are no visible contact details.");
    		showTable = false;
    	}

    	return showTable;
    }

    /**
     * Shows the text trimmed, or clears the view when StringUtils.has rejects it. Either way,
     * empty values reach the row-hiding loop as zero-length text.
     */
    public static void setText(TextView tv, String text) {
        if (StringUtils.has(text)) {
            tv.setText(text.trim());
        } else {
            tv.setText("");
        }
    }

    /**
     * Reads field from container with optString, which yields an empty string for an absent key,
     * and writes it trimmed. A field that config hides is written as empty, so its row is hidden
     * later. field serves both as the JSON key and as the name given to isFieldVisible, so it must
     * match a FIELD_TO_SHOW constant for its flag to apply.
     */
    public static void setTextWithVisibilityCheck(TextView tv, String field, JSONObject visitor,
    		JSONObject container, FindPeopleConfig config) {
    	String data = container.optString(field);
    	boolean visible = isFieldVisible(field, visitor, config);
    	
    	if (visible) {
    		if (StringUtils.has(data)) {
    			data = data.trim();
    		} else {
    			data = "";
    		}
    	} else {
    		data = "";
    	}

    	tv.setText(data);
    }



}
