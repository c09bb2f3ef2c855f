/*
 * Creates and versions the SQLite file ont_tour.db from the names in DBContract and offers
 * bulk-clear operations for groups of its nine tables. One shared helper comes from getInstance.
 * The framework calls onCreate when the file has no schema yet and onUpgrade when the stored
 * version is below DATABASE_VERSION. An upgrade drops every table and rebuilds the full schema, so
 * stored tours, settings, user data, requests and stats do not survive a version change. The erase
 * methods keep the tables but delete their rows, working on a database handle the caller has
 * already opened.
 */
package com.ralrarex.ontkernel.tour_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Package-private, so only classes in the tour_db package reach the database through it.
 */
class OntSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Tour ids use AUTOINCREMENT, so SQLite never reuses an id after its row is deleted. The
     * stops, tasks, settings, user and shipments tables use a plain integer primary key, where a
     * row inserted without an id can take a freed maximum value.
     */
    private static final String DATABASE_CREATE_TOUR = "create table " + DBContract.TourEntry.TABLE_TOUR
            + "(" + DBContract.TourEntry._ID + " integer primary key autoincrement, "
            + DBContract.TourEntry.COLUMN_TOUR_NAME + " text,"
            + DBContract.TourEntry.COLUMN_TOUR_DATE + " integer,"
            + DBContract.TourEntry.COLUMN_LICENSE_PLATE + " text, "
            + DBContract.TourEntry.COLUMN_STATUS + " integer );";
    /**
     * The column order in this statement differs from StopEntry.STOP_COLUMNS. That has no effect,
     * because projections name their columns rather than rely on table order.
     */
    private static final String DATABASE_CREATE_STOPS = "create table " + DBContract.StopEntry.TABLE_STOPS
            + " (" + DBContract.StopEntry._ID + " integer primary key, "
            + DBContract.StopEntry.COLUMN_NUMBER + " text, "
            + DBContract.StopEntry.COLUMN_NAME + " text, "
            + DBContract.StopEntry.COLUMN_STREET + " text, "
            + DBContract.StopEntry.COLUMN_CITY + " text, "
            + DBContract.StopEntry.COLUMN_LAT + " real, "
            + DBContract.StopEntry.COLUMN_LNG + " real, "
            + DBContract.StopEntry.COLUMN_TIME_FROM + " integer, "
            + DBContract.StopEntry.COLUMN_TIME_TO + " integer, "
            + DBContract.StopEntry.COLUMN_MESSAGE + " text, "
            + DBContract.StopEntry.COLUMN_DRIVER_COMMENT + " text, "
            + DBContract.StopEntry.COLUMN_SIGNATURE + " text, "
            + DBContract.StopEntry.COLUMN_SIGNATURE_COMPULSORY + " integer, "
            + DBContract.StopEntry.COLUMN_SIGNATURE_TIMESTAMP + " text, "
            + DBContract.StopEntry.COLUMN_COMPLETED + " integer, "
            + DBContract.StopEntry.COLUMN_PHONE_NUMBERS + " text, "
            + DBContract.StopEntry.COLUMN_ROUTE + " text, "
            + DBContract.StopEntry.COLUMN_SORT_ORDER + " integer, "
            + DBContract.StopEntry.COLUMN_ASK_FOR_SIGNATURE + " integer, "
            + DBContract.StopEntry.COLUMN_REF_TIME + " integer, "
            + DBContract.StopEntry.COLUMN_STATUS + " integer, "
            + DBContract.StopEntry.COLUMN_NOTIFIED + " integer );";
    /**
     * stopId and shipmentId carry no REFERENCES clause, so deleting a stop or a shipment leaves
     * its tasks in place. This is also why the create order in onCreate does not matter.
     */
    private static final String DATABASE_CREATE_TASK = "create table " + DBContract.DriverTaskEntry.TABLE_TASKS
            + "(" + DBContract.DriverTaskEntry._ID + " integer primary key, "
            + DBContract.DriverTaskEntry.COLUMN_STOP_ID + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_SHIPMENT_ID + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_TYPE + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_STATUS + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_DESCRIPTION + " text, "
            + DBContract.DriverTaskEntry.COLUMN_DRIVER_COMMENT + " text, "
            + DBContract.DriverTaskEntry.COLUMN_Q_ACTUAL + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_Q_REQUIRED + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_COLOR_CODE + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_REF_STR + " text, "
            + DBContract.DriverTaskEntry.COLUMN_NOTE + " text, "
            + DBContract.DriverTaskEntry.COLUMN_CHECKLIST + " text);";
    /**
     * Unlike SettingsEntry.SETTINGS_COLUMNS, the table has an _id key. The name column has no
     * UNIQUE constraint, so inserting the same name twice yields two rows.
     */
    private static final String DATABASE_CREATE_SETTINGS = "create table " + DBContract.SettingsEntry.TABLE_SETTINGS
            + "(" + DBContract.SettingsEntry._ID + " integer primary key, "
            + DBContract.SettingsEntry.COLUMN_NAME + " text, "
            + DBContract.SettingsEntry.COLUMN_VALUE + " text);";
    private static final String DATABASE_CREATE_POI = "create table " + DBContract.PoiEntry.TABLE_POI
            + "("+ DBContract.PoiEntry._ID + " integer primary key autoincrement, "
            + DBContract.PoiEntry.COLUMN_NAME + " text, "
            + DBContract.PoiEntry.COLUMN_TYPE + " integer, "
            + DBContract.PoiEntry.COLUMN_LAT + " real, "
            + DBContract.PoiEntry.COLUMN_LNG + " real, "
            + DBContract.PoiEntry.COLUMN_STREET + " text, "
            + DBContract.PoiEntry.COLUMN_POSTCODE + " text, "
            + DBContract.PoiEntry.COLUMN_CITY + " text);";
    private static final String DATABASE_CREATE_USER = "create table " + DBContract.UserEntry.TABLE_USER
            + "("+ DBContract.UserEntry._ID + " integer primary key, "
            + DBContract.UserEntry.COLUMN_GUID + " text,"
            + DBContract.UserEntry.COLUMN_WORKHOUR_STATUS + " integer,"
            + DBContract.UserEntry.COLUMN_WORKHOUR_TIMESTAMP + " text, "
            + DBContract.UserEntry.COLUMN_WORKHOUR_TOTAL + " integer,"
            + DBContract.UserEntry.COLUMN_PAUSE_TOTAL + " integer,"
            + DBContract.UserEntry.COLUMN_PROFILE_IMAGE + " text,"
            + DBContract.UserEntry.COLUMN_PROFILE_ORGANISATION + " text);";
    /**
     * Request ids autoincrement, so after eraseDriverDataRequestData empties the table, new
     * requests continue above the highest id ever used rather than restarting at 1.
     */
    private static final String DATABASE_CREATE_DRIVER_REQUEST = "create table "
            + DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST
            + "(" + DBContract.DriverRequestEntry._ID + " integer primary key autoincrement, "
            + DBContract.DriverRequestEntry.COLUMN_ACCOUNT_ID + " integer, "
            + DBContract.DriverRequestEntry.COLUMN_ACCOUNT_GUID + " text, "
            + DBContract.DriverRequestEntry.COLUMN_REFID + " integer, "
            + DBContract.DriverRequestEntry.COLUMN_TYPE + " integer, "
            + DBContract.DriverRequestEntry.COLUMN_CONTENT + " text, "
            + DBContract.DriverRequestEntry.COLUMN_LAT + " real, "
            + DBContract.DriverRequestEntry.COLUMN_LNG + " real,"
            + DBContract.DriverRequestEntry.COLUMN_TIMESTAMP + " text);";
    /**
     * The message date is stored as an integer and direction as text; ids autoincrement, as in the
     * request table.
     */
    private static final String DATABASE_CREATE_PHONE_STATS = "create table "
            + DBContract.PhoneStatsEntry.TABLE_PHONE_STATS
            + "(" + DBContract.PhoneStatsEntry._ID + " integer primary key autoincrement, "
            + DBContract.PhoneStatsEntry.COLUMN_TYPE + " integer, "
            + DBContract.PhoneStatsEntry.COLUMN_DIRECTION + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_DATE + " integer, "
            + DBContract.PhoneStatsEntry.COLUMN_PHONE_NUMBER + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_CARRIER + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_COUNTRY + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_ROAMING_STATE + " integer,"
            + DBContract.PhoneStatsEntry.COLUMN_DATA_VALUE + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_DATA_APP + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_DURATION + " integer, "
            + DBContract.PhoneStatsEntry.COLUMN_SENT + " integer );";
    /**
     * Time-window bounds and payment type are integers, fee and addresses are text, and pickup and
     * dropoff each have their own real latitude and longitude.
     */
    private static final String DATABASE_CREATE_SHIPMENTS = "create table "
            + DBContract.ShipmentEntry.TABLE_SHIPMENTS +
            "(" + DBContract.ShipmentEntry._ID + " integer primary key, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_START_A + " integer, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_END_A + " integer, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_START_B + " integer, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_END_B + " integer, "
            + DBContract.ShipmentEntry.COLUMN_NOTES_A + " text, "
            + DBContract.ShipmentEntry.COLUMN_NOTES_B + " text, "
            + DBContract.ShipmentEntry.COLUMN_STATUS + " integer, "
            + DBContract.ShipmentEntry.COLUMN_STATUS_NAME + " text, "
            + DBContract.ShipmentEntry.COLUMN_CUSTOMER_CONTACT + " text, "
            + DBContract.ShipmentEntry.COLUMN_CUSTOMER_ORG + " text, "
            + DBContract.ShipmentEntry.COLUMN_ALLOCATED + " integer, "
            + DBContract.ShipmentEntry.COLUMN_PRODUCT_LIST + " text, "
            + DBContract.ShipmentEntry.COLUMN_PICKUP_ADDRESS + " text, "
            + DBContract.ShipmentEntry.COLUMN_DROPOFF_ADDRESS + " text, "
            + DBContract.ShipmentEntry.COLUMN_PICKUP_LAT + " real, "
            + DBContract.ShipmentEntry.COLUMN_PICKUP_LNG + " real, "
            + DBContract.ShipmentEntry.COLUMN_DROPOFF_LAT + " real, "
            + DBContract.ShipmentEntry.COLUMN_DROPOFF_LNG + " real,"
            + DBContract.ShipmentEntry.COLUMN_EXT_REF_STR + " text, "
            + DBContract.ShipmentEntry.COLUMN_FEE + " text,"
            + DBContract.ShipmentEntry.COLUMN_PAYMENT_TYPE + " integer);";
    /**
     * IF EXISTS lets onUpgrade run without failing on a file where any of these tables is missing.
     */
    private static final String SQL_DELETE_TOUR = "DROP TABLE IF EXISTS " + DBContract.TourEntry.TABLE_TOUR;
    private static final String SQL_DELETE_STOPS = "DROP TABLE IF EXISTS " + DBContract.StopEntry.TABLE_STOPS;
    private static final String SQL_DELETE_TASKS = "DROP TABLE IF EXISTS " + DBContract.DriverTaskEntry.TABLE_TASKS;
    private static final String SQL_DELETE_SETTINGS = "DROP TABLE IF EXISTS " + DBContract.SettingsEntry.TABLE_SETTINGS;
    private static final String SQL_DELETE_POIS = "DROP TABLE IF EXISTS " + DBContract.PoiEntry.TABLE_POI;
    private static final String SQL_DELETE_USER = "DROP TABLE IF EXISTS " + DBContract.UserEntry.TABLE_USER;
    private static final String SQL_DELETE_DRIVER_REQUEST = "DROP TABLE IF EXISTS " + DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST;
    private static final String SQL_DELETE_PHONE_STATS = "DROP TABLE IF EXISTS " + DBContract.PhoneStatsEntry.TABLE_PHONE_STATS;
    private static final String SQL_DELETE_SHIPMENTS = "DROP TABLE IF EXISTS " + DBContract.ShipmentEntry.TABLE_SHIPMENTS;

    /**
     * DELETE FROM with no WHERE removes every row but keeps the table, and for autoincrement
     * tables it keeps the counter in sqlite_sequence. Example: with tour ids up to 7, after an
     * erase the next inserted tour still gets id 8.
     */
    private static final String SQL_ERASE_TOUR = "DELETE FROM " + DBContract.TourEntry.TABLE_TOUR;
    private static final String SQL_ERASE_STOPS = "DELETE FROM " + DBContract.StopEntry.TABLE_STOPS;
    private static final String SQL_ERASE_SETTINGS = "DELETE FROM " + DBContract.SettingsEntry.TABLE_SETTINGS;
    private static final String SQL_ERASE_POIS = "DELETE FROM " + DBContract.PoiEntry.TABLE_POI;
    private static final String SQL_ERASE_USER = "DELETE FROM " + DBContract.UserEntry.TABLE_USER;
    private static final String SQL_ERASE_DRIVER_REQUEST = "DELETE FROM " + DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST;
    private static final String SQL_ERASE_TASKS = "DELETE FROM " + DBContract.DriverTaskEntry.TABLE_TASKS;
    private static final String SQL_ERASE_SHIPMENTS = "DELETE FROM " + DBContract.ShipmentEntry.TABLE_SHIPMENTS;
    private static final String SQL_ERASE_PHONE_STATS = "DELETE FROM " + DBContract.PhoneStatsEntry.TABLE_PHONE_STATS;

    /**
     * File name in the app's database directory. Changing it makes the helper open a new, empty
     * file and leaves the old one where it is.
     */
    public static final String DATABASE_NAME = "ont_tour.db";
    /**
     * Stored in the file's user version. Raising it, say from 30 to 31, makes the next open run
     * onUpgrade and so wipe every table. Lowering it below the stored value goes to onDowngrade,
     * which this class leaves at the framework default that fails the open.
     */
    public static final int DATABASE_VERSION = 30;
    /**
     * Process-wide instance, created by the first getInstance call and returned by every later
     * one.
     */
    private static OntSQLiteHelper sHelper = null;

    /**
     * Passes a null cursor factory, so the default cursors are used. The file is not opened here;
     * that happens on the first getReadableDatabase or getWritableDatabase call.
     */
    protected OntSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The context passed on the first call is the one used to build the helper. Later calls return
     * that same helper and ignore their argument.
     */
    public static OntSQLiteHelper getInstance(Context ctx) {
        if (sHelper == null) {
            sHelper = new OntSQLiteHelper(ctx);
        }
        return sHelper;
    }

    /**
     * Runs once, when the file has no schema yet, and builds all nine tables. No statement refers
     * to another table, so the order of these calls has no effect.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_STOPS);
        db.execSQL(DATABASE_CREATE_TOUR);
        db.execSQL(DATABASE_CREATE_TASK);
        db.execSQL(DATABASE_CREATE_SETTINGS);
        db.execSQL(DATABASE_CREATE_POI);
        db.execSQL(DATABASE_CREATE_USER);
        db.execSQL(DATABASE_CREATE_DRIVER_REQUEST);
        db.execSQL(DATABASE_CREATE_PHONE_STATS);
        db.execSQL(DATABASE_CREATE_SHIPMENTS);
    }

    /**
     * Ignores both version numbers: whatever the jump, it drops all nine tables and rebuilds them,
     * losing every row. The framework runs this inside a transaction, so a failing statement rolls
     * back the drops.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_TOUR);
        db.execSQL(SQL_DELETE_STOPS);
        db.execSQL(SQL_DELETE_TASKS);
        db.execSQL(SQL_DELETE_SETTINGS);
        db.execSQL(SQL_DELETE_POIS);
        db.execSQL(SQL_DELETE_USER);
        db.execSQL(SQL_DELETE_DRIVER_REQUEST);
        db.execSQL(SQL_DELETE_PHONE_STATS);
        db.execSQL(SQL_DELETE_SHIPMENTS);
        // Rebuilding through onCreate keeps an upgraded schema identical to a freshly created one.
        onCreate(db);
    }

    /**
     * Clears tour, stops, tasks and shipments and leaves settings, user, points of interest,
     * requests and phone stats intact. The caller supplies a writable db. Each DELETE runs on its
     * own unless the caller wraps the call in a transaction, so a failure partway leaves the
     * earlier tables already empty.
     */
    public void eraseTourDB(SQLiteDatabase db) {
        db.execSQL(SQL_ERASE_TOUR);
        db.execSQL(SQL_ERASE_STOPS);
        db.execSQL(SQL_ERASE_TASKS);
        db.execSQL(SQL_ERASE_SHIPMENTS);
    }

    /**
     * Clears settings, points of interest and user rows; tour data, queued requests and phone
     * stats stay.
     */
    public void eraseLoginData(SQLiteDatabase db) {
        db.execSQL(SQL_ERASE_SETTINGS);
        db.execSQL(SQL_ERASE_POIS);
        db.execSQL(SQL_ERASE_USER);
    }

    /**
     * Empties only the driver request table; the other eight keep their rows.
     */
    public void eraseDriverDataRequestData(SQLiteDatabase db) {
        db.execSQL(SQL_ERASE_DRIVER_REQUEST);
    }

    /**
     * Empties only phone_stats. Its id autoincrements, so rows added later continue the old
     * numbering.
     */
    public void erasePhoneStatsData(SQLiteDatabase db) {
        db.execSQL(SQL_ERASE_PHONE_STATS);
    }

}
