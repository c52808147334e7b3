package com.allerio.android.db;

import android.database.Cursor;

import com.allerio.android.utils.Log;

/**
 * Cursor helpers that log a warning and return null for unknown column names instead of throwing.
 */
public class DbHelper {

    /**
     * Provides access to string data from the database.
     * 
     * @param c The currently open cursor
     * @param columnName The name of the column from which to get the data.
     * @return the string value within that column, or null if the column
     * does not exist
     */
    public static String getStringFromDb(Cursor c, String columnName) {
        String result = null;
        // getColumnIndex returns -1 for an unknown name. Reading column -1 would fail, hence the
        // check.
        int column_no = c.getColumnIndex(columnName);
        if (column_no == -1){
            Log.w("MitaTia","^ getStringFromDb(): Column '" + columnName +  "' does not exist.");
        } else {
            result = (c.getString(column_no));
        }
        return result;
    }
    
    /**
     * Provides access to long data from the database.
     * 
     * @param c The currently open cursor
     * @param columnName The name of the column from which to get the data.
     * @return the long value within that column, or null if the column
     * does not exist
     */
    public static Long getLongFromDb(Cursor c, String columnName) {
        Long result = null;
        int column_no = c.getColumnIndex(columnName);
        if (column_no == -1){
            Log.w("MitaTia","^ getLongFromDb(): Column '" + columnName +  "' does not exist.");
        } else {
            // A null result marks only a missing column. A NULL cell is not reported as null here.
            result = (c.getLong(column_no));
        }
        return result;
    }
    
    /**
     * Provides access to integer data from the database.
     * 
     * @param c The currently open cursor
     * @param columnName The name of the column from which to get the data.
     * @return the integer value within that column, or null if the column
     * does not exist
     */
    public static Integer getIntegerFromDb(Cursor c, String columnName) {
        Integer result = null;
        int column_no = c.getColumnIndex(columnName);
        if (column_no == -1){
            Log.w("MitaTia","^ getIntegerFromDb(): Column '" + columnName +  "' does not exist.");
        } else {
            // As with getLongFromDb, null means only that the column is missing, not that the cell
            // is NULL.
            result = (c.getInt(column_no));
        }
        return result;
    }
    
    /**
     * Provides access to boolean data from the database.
     * 
     * @param c The currently open cursor
     * @param columnName The name of the column from which to get the data.
     * @return the boolean value within that column, or null if the column
     * does not exist
     */
    public static Boolean getBooleanFromDb(Cursor c, String columnName) {
        Boolean result;
        int column_no = c.getColumnIndex(columnName);
        if (column_no == -1){
            Log.w("MitaTia","^ getBooleanFromDb(): Column '" + columnName +  "' does not exist.");
            result = null;
        } else {
            // Only a stored 1 reads as true. Values such as 0, 2 or -1 all read as false.
            result = (c.getInt(column_no) == 1);
        }
        return result;
    }
    
    /**
     * Safe closing of db cursor. Checks it is not null and is open before closing.
     * 
     * @param c SQLiteDatabase cursor
     */
    public static void close(Cursor c) {
        // Accepts null or already-closed cursors, so it can be called in finally blocks without
        // checks.
        if(c != null && ! c.isClosed()){
            c.close();
        }
    }
    
    // Describes the cursor's current row for debugging
    public static String logCursor(Cursor cursor) {
        String logDetails;
        if (cursor == null) {
            logDetails = "Cursor is NULL!";
        } else {
            // Tested before reading columns, because reading past the last row throws.
            if (cursor.isAfterLast()) {
                logDetails = "Cursor after last!";
            } else {
                StringBuilder sb = new StringBuilder();
                int columnsQty = cursor.getColumnCount();
                for (int idx = 0; idx < columnsQty; idx++) {
                    sb.append(cursor.getString(idx));
                    if (idx < columnsQty - 1) {
                        sb.append("; ");
                    }
                }
                // e.g. row 2 of 10 with columns a, b, c gives "Pos: 2/10 Data: a; b; c".
                logDetails = "Pos: " + cursor.getPosition() + "/" + cursor.getCount()
                             + " Data: " + sb.toString();
            }
        }
        return logDetails;
    }
    
    /**
     * Wraps each element in brackets: {"a","b"} gives "{[a][b]}", an empty array gives "{}", a
     * null element gives "[null]", and a null array throws NullPointerException.
     */
    public static String stringArrayToString(String[] arr) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (String s : arr) {
            sb.append("[").append(s).append("]");
        }
        sb.append("}");
        return sb.toString();
    }  
    
}
