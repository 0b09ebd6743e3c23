/*
 * Keeps one process-wide holder of the app database: getInstance creates it on the first call,
 * openDatabase opens or reopens the writable connection, and getDatabase returns whatever
 * connection was last opened. Call openDatabase first, because getDatabase returns null until
 * then.
 */
package net.renretix.olddatatrans.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

	private static DatabaseManager instance;
	
	private DatabaseHelper dbHelper = null;
	
	private SQLiteDatabase database = null;
	
	private DatabaseManager(Context context, String dbName, int dbVersion){
		
		dbHelper = new DatabaseHelper(context, dbName, null, dbVersion);
		
	}
	
	public static synchronized DatabaseManager getInstance(Context context){
		
		if(instance == null){
			
			// The context is used only on the first call; later calls get the same instance
			// whatever context they pass.
			instance = new DatabaseManager(context, "ezdo", 1);
		}
		
		return instance;	
	}
	
	public void close(){
		
		if(database != null && database.isOpen()){				
			database.close();			
		}		
	}
	
	public SQLiteDatabase getDatabase(){
		
        return database;		
	}
	
	public SQLiteDatabase openDatabase(){
		
		if(database == null || !database.isOpen()){			
			database = dbHelper.getWritableDatabase();			
		}
		
		return database;
	}
	
	
}
