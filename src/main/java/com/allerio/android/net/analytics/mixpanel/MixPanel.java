/*
 * Turns navigation and user actions into MixPanel events around one shared position.
 * breadCrumbUpdate compares a proposed position with breadCrumb and sends an "opened" event
 * carrying both the new and the previous position, then replaces it. action and favourite tag
 * their events with the current position without changing it. leave sends a background action and
 * then overwrites the position in place.
 */
package com.allerio.android.net.analytics.mixpanel;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.container.Param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends MixPanel events through AlleRioApplication, each tagged with the current breadCrumb.
 * breadCrumb must be assigned before any call, since every method reads it.
 */
public class MixPanel {

    /**
     * Not synchronized. breadCrumbUpdate replaces it with a new object, while leave mutates the
     * existing one.
     */
    public static BreadCrumbMp breadCrumb;

    public static void action(String action, Param... params) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(MixPanelFields.KEY_ACTION, action);
            // putOpt skips null values, so levels that are not set are simply absent from the
            // properties.
            properties.putOpt(MixPanelFields.KEY_WIDGET, breadCrumb.getWidget());
            properties.putOpt(MixPanelFields.KEY_LEVEL2, breadCrumb.getLevel2());
            properties.putOpt(MixPanelFields.KEY_ID, breadCrumb.getId());
            // mp_note stays null when no params are given; otherwise it starts with a header line
            // and each param is appended.
            String mp_note = null;
            if (params.length > 0)
                mp_note = "with parameters: \n";
            for (Param p : params) {
                if (p != null) {
                    properties.putOpt(p.getKey(), p.getValue());
                    // Each non-null param adds one "key = value" line, so the note matches the
                    // properties that were added.
                    mp_note += p.getKey() + " = " + p.getValue() + "\n";
                }
            }
            // Example: action "search" from widget "schedule" with param query=abc gives "search
            // from schedule with parameters: \nquery = abc\n".
            mp_note = action + " from " + breadCrumb.getWidget() + " " + (mp_note == null ? "" : mp_note);
            // Any exception, including one from the send, is only printed, and no event is
            // retried.
            AlleRioApplication.sendMixPanelEvent(breadCrumb.getWidget(), properties, mp_note);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    //TO BE USED ONLY IN FAVOURITABLE ACTIONS
    public static void favourite(Boolean value, String widget, String Level2, String id) {
        favourite(value, widget, Level2, id, null);
    }

    //TO BE USED ONLY IN FAVOURITABLE ACTIONS
    public static void favourite(Boolean value, String widget, String Level2, String id, Param p) {
        // The item_* keys describe the favourited item, while widget, level2 and id describe where
        // the user currently is.
        JSONObject properties = new JSONObject();
        try {
            properties.put(MixPanelFields.KEY_ACTION, MixPanelFields.ACT_FAVOURITE);
            properties.putOpt("item_widget", widget);
            properties.putOpt("item_level2", Level2);
            properties.putOpt("item_id", id);
            properties.putOpt(MixPanelFields.KEY_VALUE, value);
            properties.putOpt(MixPanelFields.KEY_WIDGET, breadCrumb.getWidget());
            properties.putOpt(MixPanelFields.KEY_LEVEL2, breadCrumb.getLevel2());
            properties.putOpt(MixPanelFields.KEY_ID, breadCrumb.getId());
            if (p != null) {
                properties.putOpt(p.getKey(), p.getValue());
            }
            String mp_note = null;
            // value is unboxed here, so a null value throws and ends in the catch block with no
            // event sent. Example: true, "speakers", "7" gives "Favourited speakers with id: 7".
            mp_note = (value ? "Favourited " : "Unfavourite ") + widget + " with id: " + id;
            AlleRioApplication.sendMixPanelEvent(breadCrumb.getWidget(), properties, mp_note);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Each overload funnels into the four-argument String version, filling the missing levels and
     * the param with null.
     */
    public static void breadCrumbUpdate(String widget) {
        breadCrumbUpdate(widget, null);
    }

    public static void breadCrumbUpdate(String widget, String level2) {
        breadCrumbUpdate(widget, level2, (String) null);
    }

    public static void breadCrumbUpdate(String widget, String level2, Long id) {
        // The id is converted by string concatenation: 42L becomes "42", and a null Long becomes
        // the text "null" rather than an absent id.
        breadCrumbUpdate(widget, level2, (id + ""));
    }

    public static void breadCrumbUpdate(String widget, String level2, String id) {
        breadCrumbUpdate(widget, level2, id, null);
    }

    public static void breadCrumbUpdate(String widget, String level2, Long id, Param p) {
        breadCrumbUpdate(widget, level2, (id + ""), p);
    }

    public static void breadCrumbUpdate(String widget, String level2, String id, Param p) {
        BreadCrumbMp newCrumb = new BreadCrumbMp(widget, level2, id);
        // An equal position sends nothing and keeps the old crumb, so reopening the same screen is
        // not counted twice.
        if (breadCrumb.equals(newCrumb)) return;
        JSONObject properties = new JSONObject();
        try {
            properties.putOpt(MixPanelFields.KEY_WIDGET, widget);
            properties.putOpt(MixPanelFields.KEY_LEVEL2, level2);
            properties.putOpt(MixPanelFields.KEY_ID, id);
            // The from_* keys record the position being left; they are read before finally
            // replaces breadCrumb.
            properties.putOpt(MixPanelFields.KEY_FROM_WIDGET, breadCrumb.getWidget());
            properties.putOpt(MixPanelFields.KEY_FROM_LEVEL2, breadCrumb.getLevel2());
            properties.putOpt(MixPanelFields.KEY_FROM_ID, breadCrumb.getId());
            properties.putOpt(MixPanelFields.KEY_ACTION, MixPanelFields.ACT_OPENED);
            if (p != null) {
                properties.putOpt(p.getKey(), p.getValue());
            }
            String mp_note = null;
            mp_note = "opened " + newCrumb.toString();
            // The event name is the new widget, whereas action and favourite use the current
            // widget.
            AlleRioApplication.sendMixPanelEvent(newCrumb.getWidget(), properties, mp_note);

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // This runs even if building the properties failed. An unchecked exception from the
            // send still reaches the caller, but only after this assignment.
            breadCrumb = newCrumb;
        }
    }

    /**
     * The event is sent first so it is tagged with the screen being left. The same object is then
     * rewritten to "background" with no level2 or id, so a later update from any screen counts as
     * a change.
     */
    public static void leave() {
        action("app_sent_to_background");
        breadCrumb.setWidget(MixPanelFields.WIDGET_BACKGROUND);
        breadCrumb.setLevel2(null);
        breadCrumb.setId(null);
    }

    public interface MixPanelFields {
        /*keys for jsonproperties */
        static final String KEY_ACTION = "action";
        static final String KEY_FROM_WIDGET = "from_widget";
        static final String KEY_FROM_LEVEL2 = "from_level2";
        static final String KEY_FROM_ID = "from_id";
        static final String KEY_WIDGET = "widget";
        static final String KEY_LEVEL2 = "level2";
        static final String KEY_ID = "id";
        static final String KEY_VALUE = "value";
        static final String KEY_MPNOTE = "mp_note";

        static final String KEY_PLATFORM = "platform";
        static final String KEY_APP_TYPE = "app_type";
        static final String KEY_MODEL = "model";
        static final String KEY_OS_VERSION = "os_version";
        static final String KEY_EVENT_NAMESPACE = "event_namespace";
        static final String KEY_APP_ID = "app_id";
        static final String KEY_USERNAME = "username";

        static final String KEY_USERID = "user_id";
        static final String KEY_STATUS = "status";
        static final String KEY_DATA_CONNECTION = "data_connection";
        static final String KEY_ENTITYNAME = "entity_name";
        static final String KEY_QUERY = "query";
        static final String KEY_TYPE = "type";

        /* possible values for action*/
        static final String ACT_FAVOURITE = "favourite";
        static final String ACT_OPENED = "opened";

        /* possible values for widget*/
        static final String WIDGET_BACKGROUND = "background";

        /* possible values for level2*/
        static final String L2_CATEGORY = "category";
        static final String L2_LIST = "list";
        static final String L2_DETAILS = "details";
    }

}
