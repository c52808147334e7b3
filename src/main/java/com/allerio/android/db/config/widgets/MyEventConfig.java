/*
 * Reads the "myevent" widget settings: the shared base fields through fromJSONBase and two
 * email-related texts. A fixed list of widget types marks which widgets hold content fit for
 * email. getEmailMyEventWidgets checks the inherited widget list against that list to pick out the
 * widgets offered for emailing.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.WidgetLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MyEventConfig extends BaseConfig {

    private String emailMeMyEventConfirmation;
    private String emailMeMyEventDesc;

    public String getEmailMeMyEventConfirmation() {
        return emailMeMyEventConfirmation;
    }

    public void setEmailMeMyEventConfirmation(String emailMeMyEventConfirmation) {
        this.emailMeMyEventConfirmation = emailMeMyEventConfirmation;
    }

    public String getEmailMeMyEventDesc() {
        return emailMeMyEventDesc;
    }

    public void setEmailMeMyEventDesc(String emailMeMyEventDesc) {
        this.emailMeMyEventDesc = emailMeMyEventDesc;
    }

    public MyEventConfig(JSONObject jobj) {
        super("myevent", jobj);
        fromJSON(jobj);
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        // The shared base fields are parsed before the two strings of this widget.
        super.fromJSONBase(jobj);
        emailMeMyEventConfirmation = jobj.optString("emailMeMyEventConfirmation");
        emailMeMyEventDesc = jobj.optString("emailMeMyEventDesc");
    }

    /**
     * These are widgets that can contain information fit for email
     */
    private static final List<String> emailableWidget = Arrays.asList(
            "myfavouriteexhibitors",
            "myfavouriteproducts",
            "myfavouritespeakers",
            "myagenda",
            "mydownloads",
            "myinbox");

    /**
     * Builds a new list holding, in their original order, the widgets whose type exactly matches
     * an entry of emailableWidget. For example, widgets typed myagenda, news and myinbox yield
     * myagenda and myinbox. Duplicates in the source list are kept, and no match gives an empty
     * list.
     */
    public ArrayList<WidgetLink> getEmailMyEventWidgets(){
        ArrayList<WidgetLink> widgetList = new ArrayList<>();
        for(WidgetLink widgetLink: getWidgets()){
            if(emailableWidget.contains(widgetLink.getType())){
                widgetList.add(widgetLink);
            }
        }

        return widgetList;
    }
}
