/*
 * Builds one request parameter per widget type describing what a user's emailed event summary
 * should contain. getToEmailWidget picks an anonymous Emailer, and its perform() does the work
 * later. When the user is not logged in, perform() reads the saved favourite rows from the
 * database and sends their first column joined by commas. When logged in, it sends a "TRUE" flag
 * under a widget-specific key instead. MitaTiaModule.toEmail is the caller that adds each result
 * to its parameter list.
 */
package com.allerio.android.db.config;

import android.database.Cursor;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EmailMyEvent {

	final AlleRioDatabase db = DataStoreSingleton.getInstance(null).getDB();
	/**
	 * Walks every row from the first, joining column 0 with commas and putting no comma after the
	 * last row; rows "12", "15" and "40" give "12,15,40". A null or empty cursor gives "". The
	 * cursor is left open, so callers close it themselves.
	 */
	public String cursorToString(Cursor c) {
		StringBuffer param = new StringBuffer();
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				param.append(c.getString(0));
				if (!c.isLast()) {
					param.append(",");
				}
				c.moveToNext();
			}
		}
		if (param.equals("null")) {
			param.append("");
		}
		return param.toString();
	}

	/**
	 * The long namespace picks which favourites are read. isLogged chooses between sending the ID
	 * list and sending only a flag.
	 */
	public Emailer getToEmailWidget(final String nameSpace, final String widgetType, final long namespace, final boolean isLogged){
		Emailer e;
		if ("myfavouriteexhibitors".equals(widgetType)) {
			e = new Emailer(){
				NameValuePair perform() {
					NameValuePair nvp;
					if (!isLogged) {
						// The cursor is closed only after cursorToString has consumed it.
						Cursor c = db.favouritesGet("exhibitors", namespace);
						nvp =  new BasicNameValuePair("exhibitors", cursorToString(c));
						if (c != null) c.close();
					} else {
						nvp = new BasicNameValuePair("favouriteexhibitors","TRUE");
					}
					return nvp;
				}
			};
		}else if ("myfavouritespeakers".equals(widgetType)) {
			e = new Emailer(){
				NameValuePair perform() {
					NameValuePair nvp;
					if (!isLogged) {
						Cursor c = db.favouritesGet("speakers", namespace);
						nvp = new BasicNameValuePair("speakers", cursorToString(c));
						if (c != null) c.close();
					} else {
						nvp = new BasicNameValuePair("favouritespeakers","TRUE");
					}
					return nvp;
				}
			};
		}else if ("myagenda".equals(widgetType)) {
			e = new Emailer(){
				NameValuePair perform() {
					NameValuePair nvp;
					if (!isLogged) {
						Cursor c = db.favouritesGet("sessions", namespace);
						nvp = new BasicNameValuePair("sessions", cursorToString(c));
						if (c != null) c.close();
					} else {
						// Logged-in agenda requests use the key "agendaitems", not "sessions".
						nvp = new BasicNameValuePair("agendaitems","TRUE");
					}
					return nvp;
				}
			};
			
		}  else if ("SubSessions".equals(widgetType)) {
			// Reached through toEmail's extra call after "myagenda". When the user is logged in
			// this returns null rather than a pair.
			e = new Emailer(){
				NameValuePair perform() {
					NameValuePair nvp = null;
					if (!isLogged) {
						Cursor c = db.favouritesGet("subsessions", namespace);
						nvp = new BasicNameValuePair("subsessions", cursorToString(c));
						if (c != null) c.close();
					}
					return nvp;
				}
			};
		}else if ("myfavouriteproducts".equals(widgetType)) {
			e = new Emailer(){
				NameValuePair perform() {
					NameValuePair nvp;
					if (!isLogged) {
						Cursor c = db.favouritesGet("products", namespace);
						// The key is "favouriteproducts" in both branches; only the value changes,
						// from the ID list to "TRUE".
						nvp = new BasicNameValuePair("favouriteproducts", cursorToString(c));
						if (c != null) c.close();
					} else {
						nvp = new BasicNameValuePair("favouriteproducts", "TRUE");
					}
					return nvp;
				}
			};
		}else if ("mydownloads".equals(widgetType)) {
			e = new Emailer(){
				NameValuePair perform() {
					NameValuePair nvp;
					if (!isLogged) {
						Cursor c = db.favouritesGet("downloadables", namespace);
						nvp = new BasicNameValuePair("downloadables", cursorToString(c));
						if (c != null) c.close();
					} else {
						nvp = new BasicNameValuePair("favouritedownloadables", "TRUE");
					}
					return nvp;
				}
			};
		} else if ("myinbox".equals(widgetType)) {
			// No database read here; login state only changes the key between "alerts" and
			// "myinbox".
			e = new Emailer(){
				NameValuePair perform() {
					NameValuePair nvp;
					if (!isLogged) {
						nvp = new BasicNameValuePair("alerts", "true");
					} else {
						nvp = new BasicNameValuePair("myinbox", "true");
					}
					return nvp;
				}
				
			};
		} else {
			// Unknown widget types still add a pair, with both name and value set to "Error".
			e = new Emailer(){
				NameValuePair perform() {
					return new BasicNameValuePair("Error","Error");
				}

			};
		} 
		return e;
		
	}

	public abstract class Emailer{
		abstract NameValuePair perform();
	}

}
