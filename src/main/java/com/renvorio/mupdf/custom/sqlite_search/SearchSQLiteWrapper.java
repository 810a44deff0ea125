/*
 * Stores a document's text in SQLite so it can be searched by phrase, with one table per document.
 * The outer class only forwards calls to a private SQLiteOpenHelper, which holds the one open
 * database and the current table name. setTableName must come before addText or getTextContaining,
 * since both use the name it stores. The remove methods read table names from sqlite_master and
 * drop either every table or only those without the edc_ prefix.
 */
package com.renvorio.mupdf.custom.sqlite_search;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchSQLiteWrapper {

	private static final String	DATABASE_NAME		= "EDC_DATABASE";
	private static final int	DATABASE_VERSION	= 1;
	
    /**
     * This is the search framework's suggestion column name, and it must match the suggest_text_1
     * column written in the CREATE statements below.
     */
    public static final String EDC_TEXT = SearchManager.SUGGEST_COLUMN_TEXT_1;  
    public static final String EDC_PAGE_INDEX = "EDC_PAGE_INDEX";
    
	/**
	 * Tables whose names start with this prefix are kept by removeAllMetaData.
	 */
	private static final String EDC_TABLE_PREFIX= "edc_";
	
	SearchSQLiteOpenHelper helper;

	public SearchSQLiteWrapper(Context context) {
		helper = new SearchSQLiteOpenHelper(context);
		// The helper constructor has already opened the database, so this call returns that same
		// open instance.
		helper.getWritableDatabase();
	}
	
	/**
	 * Returns true when the table already existed and false when it had to be created, so a caller
	 * can tell whether the text still needs adding.
	 */
	public boolean setTableName(String tableName) {
		return helper.setTableName(tableName);
	}

	/**
	 * Drops every table that sqlite_master lists, whether or not it has the edc_ prefix.
	 */
	public void removeAllData() {
		Cursor c = helper.getAllTables();
		
		if(c != null) {
			while (c.moveToNext()) {
				int columnNameIndex = c.getColumnIndex("name"); 
				String name = c.getString(columnNameIndex);
				removeTable(name);
			}
			c.close();
		}
	}
	
	public void removeAllMetaData () {
		Cursor c = helper.getAllTables();
		
		if(c != null) {
			while (c.moveToNext()) {
				int columnNameIndex = c.getColumnIndex("name");
				String name = c.getString(columnNameIndex);
				// For example, a table named doc1 is dropped while edc_doc1 is kept.
				if(!name.startsWith(EDC_TABLE_PREFIX)) {
					removeTable(name);
				}
			}
			c.close();
		}
	}
	
	public void addText(String text, int pageIndex) {
		helper.addText(text, pageIndex);
	}
	
	public Cursor getAllTables() {
		return helper.getAllTables();
	}
	
	public Cursor getTextContaining(String phrase) {
		return helper.getTextContaining(phrase);
	}
	
	public Cursor getTextContaining(String phrase, int pageIndex) {
		return helper.getTextContaining(phrase, pageIndex);
	}
	
	public void closeDB() {
		helper.closeDB();
	}
	
	public void removeTable(String tableName) {
		helper.removeTable(tableName);
	}

	private static class SearchSQLiteOpenHelper extends SQLiteOpenHelper {

		static final String TAG = "SearchSQLiteOpenHelper";

		String tableName;
		/**
		 * Opened in the constructor and used by every method; closeDB closes it, and nothing here
		 * reopens it.
		 */
		SQLiteDatabase mDatabase;

		public SearchSQLiteOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mDatabase = getWritableDatabase();
		}
		
		public boolean setTableName(String tableName) {
			boolean tableExists;
			this.tableName = tableName;
			
			String sqlCheckIfTableExists = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
			Cursor c = mDatabase.rawQuery(sqlCheckIfTableExists, new String[]{String.valueOf(this.tableName)});
			int rows = c.getCount();
			if(c != null) {
				c.close();
			}
			
			// A count of zero means no table of that name exists, so one is created with the text
			// and page columns that addText fills.
			if (rows == 0) {
				tableExists = false;
				String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(this.tableName) + " (suggest_text_1 TEXT, EDC_PAGE_INDEX INTEGER);";
				mDatabase.execSQL(sql);
			} else {
				tableExists = true;
			}
			
			return tableExists;
		}
		
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created, inside the constructor's
            // getWritableDatabase call and so before any setTableName.
            mDatabase = db;

            final String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(EDC_TABLE_PREFIX + tableName) + " (suggest_text_1 TEXT);";
            mDatabase.execSQL(sql);
        }
        
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// nothing to do
			
		}
		
		public long addText(String text, int pageIndex) {
			ContentValues values = new ContentValues();
            values.put(EDC_TEXT, text);
            values.put(EDC_PAGE_INDEX, pageIndex);
            
            // Returns the new row id, or -1 if the insert fails, and writes to whatever table
            // setTableName last stored.
            long id = mDatabase.insert(quoteIdentifier(tableName), null, values);
            
            return id;
		}
		
		public Cursor getTextContaining(String phrase) {
			String sql = "SELECT * FROM " + quoteIdentifier(tableName) + " WHERE suggest_text_1 LIKE ? COLLATE NOCASE;"; //COLLATE NOCASE => Not case sensitive
			// The phrase is bound and wrapped in %, so "abc" becomes "%abc%" and, with NOCASE,
			// matches "xAbCy". A % or _ inside the phrase still acts as a LIKE wildcard.
			return mDatabase.rawQuery(sql, new String[]{"%" + phrase + "%"});
		}
		
		public Cursor getTextContaining(String phrase, int pageIndex) {
			// pageIndex is an int, so it is written into the SQL as a plain number while the
			// phrase stays bound.
			String sql = "SELECT * FROM " + quoteIdentifier(tableName) + " WHERE suggest_text_1 LIKE ? COLLATE NOCASE AND EDC_PAGE_INDEX = " + pageIndex + ";"; //COLLATE NOCASE => Not case sensitive
			return mDatabase.rawQuery(sql, new String[]{"%" + phrase + "%"});
		}
		
		public void removeTable(String tableName) {
			final String sql = "DROP TABLE IF EXISTS " + quoteIdentifier(tableName) + ";";
			mDatabase.execSQL(sql);
		}
		
		/**
		 * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b";
		 * a null name becomes "null" through String.valueOf.
		 */
		private static String quoteIdentifier(String name) {
			return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
		}
		
		public void closeDB() {
			mDatabase.close();
		}
		
		public Cursor getAllTables() {
			// The name column of each row holds a table name, which the remove methods read.
			return mDatabase.rawQuery("SELECT * FROM sqlite_master where type='table';", null);
		}
		
	}
}
