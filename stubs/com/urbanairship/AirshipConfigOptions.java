/*
 * Stand-in for the Urban Airship push library's AirshipConfigOptions: the options handed to
 * UAirship.takeOff. Push is not rebuilt, so the options are only held.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public boolean inProduction;
	public boolean iapEnabled;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;
	public String transport;
	public String gcmSender;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
