/*
 * Keeps a history of searched words, each with the time it was last searched, and returns past
 * words matching typed text with the newest first. addWord and query both call lazyLoadDatabase
 * first, which opens the database and creates the table if it is missing. addWord keeps a repeated
 * word in its existing row by reusing that row's _id, so only its date changes.
 */
package com.renvorio.mupdf.custom.sqlite_search;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class SuggestPriorSearchesSQLHelper extends SQLiteOpenHelper {
	
	static final String	PRIOR_SEARCH_DATABASE_NAME	= "PRIOR_SEARCH_DATABASE_NAME";
	static final int	PRIOR_SEARCH_DATABASE_VERSION	= 1;
	static final String	PRIOR_SEARCH_TABLE			= "PRIOR_SEARCH_TABLE";
	
	static final String TAG = "SuggestPriorSearchesSQLHelper";

	SQLiteDatabase mDatabase;

	public static final String	PRIOR_SEARCH_TEXT			= SearchManager.SUGGEST_COLUMN_TEXT_1;
	static final String	PRIOR_SEARCH_DATE			= "PRIOR_SEARCH_DATE";
	
	public static final String	AUTHORITY	= "com.edc_plus_plus.searchbar.recentsuggestions.provider";
	public static final String	COLUMN_ID	= BaseColumns._ID;

	public SuggestPriorSearchesSQLHelper(Context context) {
		super(context, PRIOR_SEARCH_DATABASE_NAME, null, PRIOR_SEARCH_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mDatabase = db;
		// _id is an autoincrement primary key, and the replace in addWord relies on it to
		// overwrite an existing row.
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + PRIOR_SEARCH_TABLE + " (" + COLUMN_ID + " integer primary key autoincrement" + ", " + PRIOR_SEARCH_TEXT + " TEXT" + ", " + PRIOR_SEARCH_DATE + " integer" + ");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing to do
	}
	
	/**
	 * Makes sure the table exists on every use, even in a database file that already exists, since
	 * onCreate runs only when the file is first created.
	 */
	private void lazyLoadDatabase() {
		mDatabase = getWritableDatabase();
			
		String sqlCheckIfTableExists = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + PRIOR_SEARCH_TABLE +"';";
		Cursor c = mDatabase.rawQuery(sqlCheckIfTableExists, null);
		int rows = c.getCount();
		if(c != null) {
			c.close();
		}
			
		if (rows == 0) {
			mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + PRIOR_SEARCH_TABLE + " (" + COLUMN_ID + " integer primary key autoincrement" + ", " + PRIOR_SEARCH_TEXT + " TEXT" + ", " + PRIOR_SEARCH_DATE + " integer" + ");");
		}
	}
	
	public void addWord(String word) {
		lazyLoadDatabase();
		mDatabase = getWritableDatabase();
		
		long time = System.currentTimeMillis();

		String selection = PRIOR_SEARCH_TEXT + "=?";

		Cursor c = mDatabase.query(PRIOR_SEARCH_TABLE, new String[]{COLUMN_ID, PRIOR_SEARCH_TEXT}, selection, new String[]{String.valueOf(word)}, null, null, null);

		// A match means the word was searched before; only the first matching row is rewritten.
		if(c.moveToNext()) {

			ContentValues contentValues = new ContentValues();

			int columnIndex = c.getColumnIndex(COLUMN_ID);

			contentValues.put(COLUMN_ID, c.getInt(columnIndex));
			contentValues.put(PRIOR_SEARCH_TEXT, word);
			contentValues.put(PRIOR_SEARCH_DATE, time);
			
			// REPLACE with the same _id removes the old row and writes the new one, so the word
			// keeps its id while its date moves to now, which puts it first in query results. The
			// returned id is -1 on failure.
			long replacedId = mDatabase.replace(PRIOR_SEARCH_TABLE, null, contentValues);
			Log.v(TAG, "replacedId: " + replacedId);
		}
		else {
			ContentValues contentValues = new ContentValues();
			
			contentValues.put(PRIOR_SEARCH_TEXT, word);
			contentValues.put(PRIOR_SEARCH_DATE, time);
			// A new word gets the next autoincrement id and the current time.
			mDatabase.insert(PRIOR_SEARCH_TABLE, null, contentValues);
		}
		if(c != null) {
			c.close();
		}
	}	
	
	public Cursor query(String word) {
		lazyLoadDatabase();
		mDatabase = getReadableDatabase();
		
		// Newest searches come first, and the caller must close the returned cursor.
		String sql = "SELECT * FROM " + PRIOR_SEARCH_TABLE + " WHERE " + PRIOR_SEARCH_TEXT + " LIKE ? order by " + PRIOR_SEARCH_DATE + " DESC" + ";";
		// The word is bound as %word%, so "ap" matches both "apple" and "map". SQLite's default
		// LIKE ignores ASCII case.
		Cursor c = mDatabase.rawQuery(sql, new String[]{"%" + word + "%"});
		
		return c;
	}
}
