package com.readystatesoftware.sqliteasset;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import com.allerio.android.utils.Log;

import java.io.File;

/**
 * The asset database helper with a check, made before the first open, of whether the on-device
 * database still has to be copied from the assets or upgraded. Subclasses name the tables that a
 * usable database must hold in {@link #tablesForValidation()}.
 */
public class SQLiteAssetHelperGenieMobile extends SQLiteAssetHelper {

	private final Context mContext;
	private final String mName;
	private final int mNewVersion;

	public SQLiteAssetHelperGenieMobile(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
		mName = name;
		mNewVersion = version;
	}

	/**
	 * Tables that a usable database holds. None by default.
	 */
	public String[] tablesForValidation() {
		return new String[0];
	}

	/**
	 * Tells, without creating or changing anything, whether the next open has to create the
	 * database or upgrade it: true when the file is missing, when its version is not the one
	 * this helper was built for, or when one of the {@link #tablesForValidation()} is missing.
	 */
	public boolean needsCreateOrUpgrade() {
		File file = new File(mContext.getApplicationInfo().dataDir + "/databases/" + mName);
		if (!file.exists()) {
			Log.d("MitaTia", "^ DB: " + mName + " does not exist yet");
			return true;
		}
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			if (db.getVersion() != mNewVersion) {
				Log.d("MitaTia", "^ DB: " + mName + " is version " + db.getVersion() + ", wanted " + mNewVersion);
				return true;
			}
			for (String table : tablesForValidation()) {
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
				boolean found = c.moveToFirst();
				c.close();
				if (!found) {
					Log.d("MitaTia", "^ DB: " + mName + " has no table " + table);
					return true;
				}
			}
			return false;
		} catch (SQLiteException e) {
			Log.e("MitaTia", "^ DB: cannot check " + mName + ": " + e.getMessage());
			return true;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
