/*
 * Turns a widget-type string into a deferred badge counter. getBadgeForWidget only chooses an
 * anonymous BadgeCount; no database query runs until its perform() is called. Favourites widgets
 * count saved rows of one named kind within the given namespace, while "myinbox" and "myevent"
 * both count unread messages through the Context. Any other type, including null, gets a counter
 * that returns -1.
 */
package com.allerio.android.db.config;

import android.content.Context;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;

public class BadgeCounter {
    // Local variables:
    final AlleRioDatabase db = DataStoreSingleton.getInstance(null).getDB();

    /**
     * Only context and namespace are captured by the returned counter; widgetType is used once,
     * here, to pick the branch. Matching is exact and case-sensitive, so "MyAgenda" falls through
     * to the -1 counter.
     */
    public BadgeCount getBadgeForWidget(final Context context, final String widgetType, final long namespace){
        BadgeCount bc;
        if ("myfavouriteexhibitors".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    // For example, a module for "myfavouriteexhibitors" in namespace 7 calls
                    // getNumberOfFav("exhibitors", 7) each time perform() runs.
                    int count = db.getNumberOfFav("exhibitors", namespace);
                    return count;
                }
            };
        }else if ("myfavouritespeakers".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    int count = db.getNumberOfFav("speakers", namespace);
                    return count;
                }
            };
        }else if ("myagenda".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    int count = db.getNumberOfFav("sessions", namespace);
                    return count;
                }
            };
        }else if ("myqrcodes".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    int count = db.getNumberOfFav("QRCodes", namespace);
                    return count;
                }
            };
        }else if ("myfavouriteproducts".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    int count = db.getNumberOfFav("products", namespace);
                    return count;
                }
            };
        }else if ("mydownloads".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    int count = db.getNumberOfFav("downloadables", namespace);
                    return count;
                }
            };
        }else if ("myinbox".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    // Unlike the favourites branches, this count takes the Context and ignores
                    // namespace.
                    int count = db.getUnreadMessageCount(context);
                    return count;
                }
            };
        }
        else if ("myfavouritepoi".equals(widgetType)) {
            bc = new BadgeCount(){
                public int perform() {
                    int count = db.getNumberOfFav("poi", namespace);
                    return count;
                }
            };
        }

        else if ("myevent".equals(widgetType)) {
            // Gives the same unread-message count as "myinbox".
            bc = new BadgeCount(){
                public int perform() {
                    int count = db.getUnreadMessageCount(context);
                    return count;
                }
            };
        } else {
            // -1 marks an unrecognised widget type, so callers can tell it apart from a real count
            // of 0.
            bc = new BadgeCount(){
                public int perform() {
                    return -1;
                }
            };
        }

        return bc;
    }
    /**
     * Non-static inner class, so each counter keeps a reference to its BadgeCounter and reads db
     * through it.
     */
    public abstract class BadgeCount{
        abstract int perform();
     }
}
