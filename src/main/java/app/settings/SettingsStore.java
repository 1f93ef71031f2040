/*
 * Keeps the app's settings in one SQLite database, in two styles. Five fixed tables hold columns
 * named by the public selector strings. open() must run before countRows, readInt, readString,
 * putValue or update, since they use the helper and database fields it sets. Reads and writes
 * share lastInt and lastString, so a read of an empty table can return an earlier value. A
 * separate KEYVALUE table stores every value as text under a unique key and opens the database
 * itself on first use.
 */
package app.settings;

import app.device.LogUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database store class. Uses string keys to access tables and columns.
 */
public class SettingsStore {

	/* Database Helper */
	class SettingsDbHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes onUpgrade drop and recreate the five settings tables, losing
		 * their rows; KEYVALUE is not dropped there.
		 */
		private static final int SETTINGS_VERSION = 2;
		private static final String SETTINGS_DB = "AUDIUTR";
		
		/**
		 * The helper is an inner class, so it reads the outer store's table names and create
		 * statements; open() builds it.
		 */
		SettingsDbHelper(Context context){
			super(context, SETTINGS_DB, null, SETTINGS_VERSION);
    }
		
		//return number of rows of a table
   	int countRowsIn(String tblname) {
        // Counts by fetching every row and asking the cursor for its size; the table name is
        // joined into the SQL as given.
        String countQuery = "SELECT  * FROM " + tblname;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
		//create all tables when the database is first created
    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
    	// create tables
      db.execSQL(createWifi);
      db.execSQL(createMode);
      db.execSQL(createSystem);
      db.execSQL(createOverlay);
      db.execSQL(createCarfinder);
    }

		//if the db version # increases, drop and recreate all tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	LogUtil.logTagged("GO TO UPGRADE DATABASEz", "TRUE");
      // Only the five settings tables are dropped here; KEYVALUE keeps its rows and is ensured
      // again by onOpen.
      db.execSQL("DROP TABLE IF EXISTS " + tableWifi);
      db.execSQL("DROP TABLE IF EXISTS " + tableMode);
      db.execSQL("DROP TABLE IF EXISTS " + tableSystem);
      db.execSQL("DROP TABLE IF EXISTS " + tableOverlay);
      db.execSQL("DROP TABLE IF EXISTS " + tableCarfinder);
    	db.execSQL(createWifi);
    	db.execSQL(createMode);
      db.execSQL(createSystem);
      db.execSQL(createOverlay);
      db.execSQL(createCarfinder);
      db.setVersion(newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      // Runs on every open, so KEYVALUE exists whether the database came from onCreate or
      // onUpgrade; IF NOT EXISTS makes the repeat harmless.
      db.execSQL(createKeyValue);
    }
  }
	
	/**
	 * Kept so open() can build a fresh helper after a failure and keyValueDatabase can reopen
	 * later.
	 */
	private final Context context;
	private SQLiteDatabase database;
	private SettingsDbHelper dbHelper;
	/**
	 * Each read stores what it found here and each write stores what it wrote, and the reads
	 * return these fields.
	 */
	private String lastString = null;
	private int lastInt;
	
	//return the number of rows of a table
	public int countRows(String tblname){
		// dbHelper is null until open() has run.
		return dbHelper.countRowsIn(tblname);
	}
	
	//close the database helper and its open database
	public void close(){
		// Closing the helper also closes the database it handed out, so keyValueDatabase sees it
		// as not open and reopens on its next call.
		if(dbHelper != null)
			dbHelper.close();
	}
	
	/* Row Access */
	public int readInt(String table, String entry) {
			Cursor cursor = null;
			try {
				// Distinct query over one column with no filter or order, so equal values collapse
				// into one row and row order is whatever SQLite yields.
				cursor = database.query(true, table, new String[]{entry},
                null, null, null, null, null, null);
				if (cursor != null ) {
					if ( cursor.moveToFirst()) {
						// MODE_CHANNEL keeps the first row's value; every other column ends with
						// the last row's, e.g. distinct values 1 then 3 give 3.
						if(entry.equals("MODE_CHANNEL")) {
              lastInt = cursor.getInt(0);
            } else {
              do {
                lastInt = cursor.getInt(0);
              } while (cursor.moveToNext());
            }
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// The exception still reaches the caller after printing; finally closes the cursor
				// either way.
				throw e;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// On an empty table this returns whatever lastInt held before. That
			// value may come from another table or from a write.
			return lastInt;
	}
	
	public String readString(String table, String entry) {
			Cursor cursor = null;
			try {
				cursor = database.query(true, table, new String[]{entry},
                    null, null, null, null, null, null);
				if (cursor != null ) {
					if ( cursor.moveToFirst()) {
						// Keeps the last row's value; an empty table leaves lastString as it was,
						// possibly set by putValue or update.
						do {
							lastString = cursor.getString(0);
					    } while (cursor.moveToNext());
					}
				}
			} 
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}	
			return lastString;
	}	
	
	/* Settings selectors */
	// W
	public final String colWifiUtr = "WIFI_UTR";
	/**
	 * Each selector string is both an SQL column name and the entry argument callers pass to the
	 * read and write methods.
	 */
	public final String colWifiApSecurity = "WIFI_AP_SECURITY";
	public final String colWifiApSsid = "WIFI_AP_SSID";
	public final String colWifiApPass = "WIFI_AP_PASS";
	public final String colWifiStSecurity = "WIFI_ST_SECURITY";
	public final String colWifiStSsid = "WIFI_ST_SSID";
	public final String colWifiStPass = "WIFI_ST_PASS";
	// M
	public final String colModeDriving = "MODE_DRIVING";
	public final String colModeParking = "MODE_PARKING";
	public final String colModeChannel = "MODE_CHANNEL";
	public final String colModeDrivingGSensor = "MODE_DRIVING_G_SENSOR";
	public final String colModeParkingGSensor = "MODE_PARKING_G_SENSOR";
	public final String colModeRadar = "MODE_RADAR";
	// S
	public final String colSystemGps = "SYSTEM_GPS";
	public final String colSystemMic = "SYSTEM_MIC";
	public final String colSystemSpeaker = "SYSTEM_SPEAKER";
	public final String colSystemSecurityLed = "SYSTEM_SECURITY_LED";
	// O
	public final String colOverlayDate = "OVERLAY_DATE";
	public final String colOverlayTime = "OVERLAY_TIME";
	public final String colOverlaySpeed = "OVERLAY_SPEED";
	public final String colOverlayLocation = "OVERLAY_LOCATION";
	// CF
	public final String colCarfinderStatus = "CARFINDER_STATUS";
	
	/* Table selectors */
	public final String tableWifi = "WIFI";
	public final String tableMode = "MODE";
	public final String tableSystem = "SYSTEM";
	public final String tableOverlay = "OVERLAY";
	public final String tableCarfinder = "CARFINDER";
	
	/* Table initializers */
	private final String createWifi = "CREATE TABLE " + tableWifi
    	+ " ("
    	+ colWifiUtr
                + " int,"
    	+ colWifiApSecurity
                + " INT,"
    	+ colWifiApSsid
                + " TEXT,"
    	+ colWifiStSecurity
                + " INT,"
    	+ colWifiApPass
                + " TEXT,"
    	+ colWifiStSsid
                + " TEXT,"
    	+ colWifiStPass
		        + " TEXT);";
 
	/**
	 * Column order in a create statement need not match selector order (WIFI puts AP_PASS after
	 * ST_SECURITY), since all access goes by column name.
	 */
	private final String createMode = "CREATE TABLE " + tableMode
    	+ " ("
    	+ colModeDriving
                + " INT,"
    	+ colModeParking
                + " INT,"
			  + colModeChannel
                + " INT,"
         + colModeDrivingGSensor
                + " INT,"
         + colModeParkingGSensor
             + " INT,"
        + colModeRadar
             + " INT);";
	
	private final String createSystem = "CREATE TABLE " + tableSystem
    	+ " ("
    	+ colSystemGps
                + " INT,"
    	+ colSystemMic
                + " INT,"
    	+ colSystemSpeaker
                + " INT,"
    	+ colSystemSecurityLed
		        + " INT);";

		
	private final String createOverlay = "CREATE TABLE " + tableOverlay
    	+ " ("
			+ colOverlayDate
							+ " INT,"
			+ colOverlayTime
							+ " INT,"
			+ colOverlaySpeed
							+ " INT,"
    	+ colOverlayLocation
					  + " INT);";
	
	/**
	 * These tables have no key or constraint, so putValue adds a new row each time while update
	 * rewrites the column in every row.
	 */
	private final String createCarfinder = "CREATE TABLE " + tableCarfinder
			+ " ("
	    + colCarfinderStatus
	        + " INT);";

	/* Key/value table: the camera's settings as the HTTP camera reports them */
	private final String tableKeyValue = "KEYVALUE";
	/**
	 * Unlike the other tables this one has a primary key, which lets put replace an existing key's
	 * row instead of adding another.
	 */
	private final String createKeyValue = "CREATE TABLE IF NOT EXISTS " + tableKeyValue
			+ " (KEY TEXT PRIMARY KEY, VALUE TEXT);";

	public SettingsStore(Context context1){
		this.context = context1;
	}

	//open the database in read/write mode, reopening the helper if that fails
	public void open() {
		try {
			this.dbHelper = new SettingsDbHelper(context);
			this.database = dbHelper.getWritableDatabase();
		}
		catch (Exception ex) {
			// If no writable database can be got, a readable one is fetched, the helper closed,
			// and a fresh helper asked again; a second failure goes to the caller.
			this.database = dbHelper.getReadableDatabase();
			close();
			this.dbHelper = new SettingsDbHelper(context);
			this.database = dbHelper.getWritableDatabase();
		}
	}
	
	//insert a datatype for the setting into the database
	public void putValue(String tablename, String entry, Object object){
		ContentValues row = new ContentValues();
		// Anything not a String is cast to Integer, so a Boolean throws ClassCastException and
		// null throws on unboxing, both before the transaction starts.
		if (object instanceof String) {
			lastString = (String)object;
			row.put(entry, lastString);
		} else {
			lastInt = (Integer)object;
			row.put(entry, lastInt);
		}
		try {
			this.database.beginTransaction();
		} catch (Exception ex) {
		    this.database = dbHelper.getReadableDatabase();
		    // If the transaction cannot begin, the value is not written and the exception
		    // reaches the caller.
		    throw ex;
		}
		try {
			// Adds a row, since the settings tables have no constraint for the conflict argument
			// to act on.
			database.insertWithOnConflict(tablename, null, row, 4);
			this.database.setTransactionSuccessful();
		} catch (Exception ex) {
		    // An insert failure is swallowed: the transaction stays unmarked, so endTransaction
		    // rolls it back and the caller sees no error.
		    this.database = dbHelper.getReadableDatabase();
		} finally {
	    	this.database.endTransaction();
	      }
	}
	
	//update the value of the setting in the database
	public void update(String table, String entry, Object object){
		//acquire the database as soon as possible and modify it
		boolean updateSuccess = false;
		// Retries beginTransaction until it succeeds, fetching the database again after each
		// failure.
		while(updateSuccess == false){
			try {
				this.database.beginTransaction();
				updateSuccess = true;        	
			} 
			catch(Exception ex){
				this.database = dbHelper.getReadableDatabase();
			}
		}
		try {    	
			if (object instanceof String) {
				lastString = (String)object;
				ContentValues newEntry = new ContentValues();
				newEntry.put(entry, lastString);
				// A null where clause sets the column in every row; on an empty table nothing
				// changes and no row is added.
				database.update(table, newEntry, null, null);
			}
			else {
				lastInt = (Integer)object;
				ContentValues newEntry = new ContentValues();
				newEntry.put(entry, lastInt);
				database.update(table, newEntry, null, null);
			}
			this.database.setTransactionSuccessful();
			LogUtil.logTagged("Database", "Update success");
		}
		catch( Exception ex) {
			// As in putValue, the failure is only logged and the unmarked transaction is rolled
			// back in finally.
			this.database = dbHelper.getReadableDatabase();
			LogUtil.logTagged("Database", "Update fail");
		} finally {
			//if anything happens, make sure to end the transaction
	    	this.database.endTransaction();
	    }
	}

	private synchronized SQLiteDatabase keyValueDatabase() {
		// Opens lazily, so the key/value methods work without an earlier open(); synchronized, so
		// callers pass through this check and open one at a time.
		if (database == null || !database.isOpen())
			open();
		return database;
	}

	public String getStringOrDefault(String key, String defaultValue) {
		Cursor cursor = keyValueDatabase().query(tableKeyValue, new String[]{"VALUE"}, "KEY = ?",
				new String[]{key}, null, null, null);
		try {
			// A missing key and a stored NULL both give defaultValue.
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : defaultValue;
		} finally {
			cursor.close();
		}
	}

	public String getString(String key) {
		return getStringOrDefault(key, null);
	}

	public int getInt(String key, int defaultValue) {
		try {
			// The default goes through text and back: key absent with default 5 gives "5" then 5;
			// a stored "abc" fails parsing and also gives 5.
			return Integer.parseInt(getStringOrDefault(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		// parseBoolean is true only for "true" in any letter case, so a stored "1" reads as false
		// even when defaultValue is true.
		return Boolean.parseBoolean(getStringOrDefault(key, String.valueOf(defaultValue)));
	}

	public void put(String key, Object value) {
		ContentValues row = new ContentValues();
		row.put("KEY", key);
		// Values are stored as their String.valueOf text, e.g. 7 as "7" and true as "true", which
		// getInt and getBoolean parse back; null becomes SQL NULL, which reads as the default.
		row.put("VALUE", value == null ? null : String.valueOf(value));
		// CONFLICT_REPLACE swaps out the row holding the same KEY, so each key has at most one
		// row.
		keyValueDatabase().insertWithOnConflict(tableKeyValue, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}
}
