/*
 * Keeps scanned QR codes in the qr_codes table: lists all rows, deletes one by id, and inserts a
 * code only when no row already holds the same code text. Each method works on a database the
 * caller opens, and the returned cursor sits on its first row for the caller to read and close.
 */
package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.allerio.android.utils.Log;

class DbQrCodes {

	protected static boolean deleteMyQRCode(SQLiteDatabase db, long qrCodeId){
		boolean isDone;
		try{
			// The id is a long joined straight into the SQL, so a missing id deletes nothing yet
			// still returns true; only an SQLException gives false.
			db.execSQL("DELETE "
						+ "FROM qr_codes WHERE id = " + qrCodeId ) ;
			
			Log.i("MitaTia", "QRcode deleted");
			isDone = true;
		}catch (SQLException e){
			Log.i("MitaTia", "QRcode not deleted");	
			isDone = false;
		}
		return isDone;
	}
	

	protected static Cursor getMyQRCodes(SQLiteDatabase db){
		
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String[] sqlSelect = { "q.id _id", "q.type type", "q.displayname displayname", "q.code code" };
        final String sqlTables = "qr_codes q";
		        
		String sqlWhere = null;
		String[] sqlWhereArgs = null;
			
		qb.setTables(sqlTables);
		// No where clause and no ordering, so every stored code comes back in table order.
		final Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null, null);

		c.moveToFirst();
		return c;	
	}
	
    protected static  boolean setMyQRCode(SQLiteDatabase db, String qrCode, String type, String displayLabel){
        
    	final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String sqlTables = "qr_codes q";
		final String[] sqlSelect = { "q.id _id"};
		
		qb.setTables(sqlTables);
		final String where = "q.code =?";
		final String[] sqlWhereArgs = { qrCode };
		final Cursor c = qb.query(db, sqlSelect, where, sqlWhereArgs, null, null, null);
    		
		boolean isDone;
		// A code already present counts as success with no write, so scanning the same code twice
		// returns true both times.
		final boolean isNew = c.getCount() < 1;
		c.close();
		if (isNew) {
		
    		try{
			// The three placeholders bind in order to type, displayLabel and qrCode, and time()
			// stores the current UTC time of day.
			db.execSQL("INSERT INTO qr_codes (id, type, time, displayname, code) " + "VALUES (null,"
					+ "?, time(),"
					+ "?,"
					+ "?"
					+ ")", new Object[] { type, displayLabel, qrCode } );
			
			Log.i("MitaTia", "QRcode inserted");
			isDone = true;
      		}catch (SQLException e){
			Log.i("MitaTia", "QRcode not inserted");
			isDone = false;			
		}
		}else{
    			isDone = true;
    		}
    		return isDone;
    }
    
    
}
