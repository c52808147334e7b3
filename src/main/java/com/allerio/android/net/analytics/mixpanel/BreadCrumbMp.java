/*
 * A three-level navigation position: a widget, an optional level2 and an optional id. MixPanel
 * keeps one as its current position and compares it with a new one to decide whether the user
 * moved. getJson and toString render only the levels that are set.
 */
package com.allerio.android.net.analytics.mixpanel;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadCrumbMp {
    String widget;
    String level2;
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevel2() {
        return level2;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public BreadCrumbMp(String widget) {
        this.widget = widget;
    }

    public BreadCrumbMp(String widget, String level2) {
        this(widget);
        this.level2 = level2;
    }

    public BreadCrumbMp(String widget, String level2, String id) {
        this(widget, level2);
        this.id = id;
    }


    /**
     * Null fields are left out rather than written as null. On JSONException this returns null
     * instead of a partial object, so callers must handle null.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            if (this.getWidget() != null)
                json.put("widget", this.getWidget());
            if (this.getLevel2() != null)
                json.put("level2", this.getLevel2());
            if (this.getId() != null)
                json.put("id", this.getId());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    public String toString() {
        // For example, "schedule", "details", "42" gives "schedule/details/42", while a null
        // level2 with id "42" reaches the last branch and gives "schedule/null/42".
        if (level2 == null && id == null)
            return this.widget;
        if (id == null)
            return this.widget + "/" + this.level2;
        return this.widget + "/" + this.level2 + "/" + this.id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BreadCrumbMp) {
            BreadCrumbMp that = (BreadCrumbMp) o;
            // The check is null-safe: two null widgets match, but one null and one set do not.
            if ((this.widget != null || that.widget != null)
                    && (this.widget == null || !this.widget.equals(that.widget)))
                return false;
            if ((this.level2 != null || that.level2 != null)
                    && (this.level2 == null || !this.level2.equals(that.level2)))
                return false;
            // Widget and level2 already match here, so two null ids make the positions equal.
            if (this.id == null && that.id == null)
                return true;
            if (this.id == null || !this.id.equals(that.id))
                return false;
            return true;
        }
        return false;
    }
}
