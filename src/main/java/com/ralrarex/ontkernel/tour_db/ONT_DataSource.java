/*
 * Keeps the current tour, its stops, tasks and shipments, the login data (settings, POIs and a
 * single user row) and a queue of driver data requests in SQLite through OntSQLiteHelper. Readers
 * rebuild model objects by column index, so the indexes used here must match the column arrays in
 * DBContract. Writers that replace data erase and insert inside one transaction, so a failure
 * leaves the previous contents in place. setRouteListener must be called before getTour for
 * restored stops to report their routes.
 */
package com.ralrarex.ontkernel.tour_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralrarex.background_workers.RouteToStopListener;
import com.ralrarex.logisticsapi.CheckList;
import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.model.Location;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.Poi;
import com.ralrarex.model.Profile;
import com.ralrarex.model.Settings;
import com.ralrarex.model.Shipment;
import com.ralrarex.model.Stop;
import com.ralrarex.model.Task;
import com.ralrarex.model.Tour;
import com.ralrarex.model.Vehicle;
import com.ralrarex.ontkernel.DriverDataRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local store of the tour, the login and the driver data queue (ont_tour.db). One instance per
 * process, shared by the activity and the polling service; every method is synchronized.
 */
public class ONT_DataSource
{
	/**
	 * Created by the first getInstance call and reused from then on.
	 */
	private static ONT_DataSource sInstance;

	private final OntSQLiteHelper mHelper;
	private RouteToStopListener mRouteListener;

	/**
	 * Keeps only the application context, so the shared instance never holds on to an Activity.
	 */
	ONT_DataSource(Context context)
	{
		mHelper = OntSQLiteHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * Later calls ignore their context and return the existing instance.
	 */
	public static synchronized ONT_DataSource getInstance(Context context)
	{
		if(sInstance == null)
			sInstance = new ONT_DataSource(context);
		return sInstance;
	}

	/**
	 * Gets the routes of the stops that getTour restores.
	 */
	public synchronized void setRouteListener(RouteToStopListener listener)
	{
		// Passed to each stop's lazyParseRoute in getTour. A null listener is passed along as it
		// is.
		mRouteListener = listener;
	}

	/**
	 * The selection argument for the "_ID = ?" clauses used by the update and delete calls.
	 */
	private static String[] idArg(int id)
	{
		return new String[] { String.valueOf(id) };
	}

	/**
	 * Dates are stored as epoch milliseconds. A null date gives a null Long, which stores SQL
	 * NULL.
	 */
	private static Long millis(Date date)
	{
		return date != null ? date.getTime() : null;
	}

	/**
	 * The reverse of millis: a NULL column gives null, and any other value gives a Date from its
	 * milliseconds.
	 */
	private static Date date(Cursor c, int index)
	{
		return c.isNull(index) ? null : new Date(c.getLong(index));
	}

	// ---------- tour ----------

	public synchronized int getTourId()
	{
		// updateTour erases before it inserts, so the table holds at most one row. Column 0 is the
		// tour ID.
		Cursor c = mHelper.getReadableDatabase().query(DBContract.TourEntry.TABLE_TOUR, DBContract.TourEntry.TOUR_COLUMNS, null, null, null, null, null, "1");
		try
		{
			// 0 when no tour is stored, the same ID that getTour gives its empty tour.
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Never null: with nothing stored it is an empty tour with ID 0.
	 */
	public synchronized Tour getTour()
	{
		Tour tour = new Tour();
		// The same handle is used for the tour, stop, task and shipment queries below.
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.query(DBContract.TourEntry.TABLE_TOUR, DBContract.TourEntry.TOUR_COLUMNS, null, null, null, null, null, "1");
		try
		{
			// Stop rows are only written together with a tour row, so stopping here skips no
			// stored stops.
			if(!c.moveToFirst())
				return tour;
			tour.setID(c.getInt(0));
			tour.setName(c.getString(1));
			tour.setScheduledStart(date(c, 2));
			// Only the license plate is kept, so the restored Vehicle has just that field set.
			if(!c.isNull(3))
			{
				Vehicle vehicle = new Vehicle();
				vehicle.setLicensePlate(c.getString(3));
				tour.setVehicle(vehicle);
			}
			tour.setStatus(c.getInt(4));
		}
		finally
		{
			c.close();
		}

		// All tasks are loaded at once and grouped by stop ID, then attached to their stops in the
		// loop below.
		Map<Integer, List<Task>> tasks = getTasks(db);
		List<Stop> stops = new ArrayList<Stop>();
		// Stops come back ordered by their stored sort order, not by ID.
		c = db.query(DBContract.StopEntry.TABLE_STOPS, DBContract.StopEntry.STOP_COLUMNS, null, null, null, null, DBContract.StopEntry.COLUMN_SORT_ORDER);
		try
		{
			while(c.moveToNext())
			{
				Stop stop = new Stop();
				stop.setID(c.getInt(0));
				stop.setRefID(c.getString(1));
				stop.setSortOrder(c.getInt(2));
				stop.setName(c.getString(3));
				// The location is rebuilt as JSON and parsed with the API's Gson, so it is built
				// the same way as one that came from the server. Lat and Lng are added only when
				// both columns are non-NULL.
				JsonObject location = new JsonObject();
				location.addProperty("Streetaddr", c.getString(4));
				location.addProperty("City", c.getString(5));
				if(!c.isNull(6) && !c.isNull(7))
				{
					location.addProperty("Lat", c.getDouble(6));
					location.addProperty("Lng", c.getDouble(7));
				}
				stop.setLocation(LogisticsAPI5.GSON.fromJson(location, Location.class));
				stop.setScheduledArrival(date(c, 8));
				stop.setScheduledDeparture(date(c, 9));
				stop.setComment(c.getString(10));
				stop.setSignature(c.getString(11));
				stop.setSignatureTimestamp(c.getString(12));
				stop.setSignatureCompulsory(c.getInt(13) != 0);
				// column 14 (completed) follows from the status
				if(!c.isNull(15))
				{
					List<String> phones = new ArrayList<String>();
					// The limit of -1 keeps trailing empty parts, and each empty part becomes
					// null. For example, "a::::b" gives ["a", null, "b"] and "::b" gives [null,
					// "b"].
					for(String phone : c.getString(15).split("::", -1))
						phones.add(phone.isEmpty() ? null : phone);
					stop.setPhoneNumbers(phones);
				}
				// A NULL or empty route is skipped. Any other value is parsed lazily and reported
				// to mRouteListener.
				if(!c.isNull(16) && !c.getString(16).isEmpty())
					stop.lazyParseRoute(c.getString(16), mRouteListener);
				stop.setAskForSignature(c.getInt(17) != 0);
				stop.setRefTime(date(c, 18));
				stop.setDriverComment(c.getString(19));
				stop.setStatus(c.getInt(20));
				stop.setNotified(c.getInt(21) != 0);
				List<Task> stopTasks = tasks.get(stop.getID());
				// A stop without tasks gets an empty list, never null.
				stop.setTasks(stopTasks != null ? stopTasks : new ArrayList<Task>());
				stops.add(stop);
			}
		}
		finally
		{
			c.close();
		}
		tour.setStops(stops);
		tour.setShipments(getShipments(db));

		// The first/last flag is not stored; it is set as the polling service sets it.
		if(stops.size() > 0)
		{
			// With a single stop, both checks apply to the same stop.
			if(!stops.get(0).hasTasks())
				stops.get(0).setFirstLastStop(true);
			if(!stops.get(stops.size()-1).hasTasks())
				stops.get(stops.size()-1).setFirstLastStop(true);
		}
		return tour;
	}

	private Map<Integer, List<Task>> getTasks(SQLiteDatabase db)
	{
		Map<Integer, List<Task>> tasks = new HashMap<Integer, List<Task>>();
		// Ordered by _ID, so within each stop the tasks keep their ID order.
		Cursor c = db.query(DBContract.DriverTaskEntry.TABLE_TASKS, DBContract.DriverTaskEntry.TASK_COLUMNS, null, null, null, null, DBContract.DriverTaskEntry._ID);
		try
		{
			while(c.moveToNext())
			{
				Task task = new Task();
				task.setId(c.getInt(0));
				task.setShipmentId(c.getInt(1));
				task.setStopId(c.getInt(2));
				task.setType(c.getInt(3));
				task.setStatus(c.getInt(4));
				task.setDescription(c.getString(5));
				task.setDriverComment(c.getString(6));
				task.setQuantityActual(c.getInt(7));
				task.setQuantityRequired(c.getInt(8));
				task.setColor(c.getInt(9));
				task.setReference(c.getString(10));
				task.setNote(c.getString(11));
				if(!c.isNull(12))
					task.setCheckList(CheckList.fromJson(c.getString(12)));
				// Creates the list for a stop the first time one of its tasks appears.
				List<Task> stopTasks = tasks.get(task.getStopId());
				if(stopTasks == null)
				{
					stopTasks = new ArrayList<Task>();
					tasks.put(task.getStopId(), stopTasks);
				}
				stopTasks.add(task);
			}
		}
		finally
		{
			c.close();
		}
		return tasks;
	}

	private List<Shipment> getShipments(SQLiteDatabase db)
	{
		List<Shipment> shipments = new ArrayList<Shipment>();
		// Only the ID, window start, status and pickup address (columns 0, 1, 7 and 13) are
		// restored, matching the four fields that updateTour writes. All other shipment fields
		// keep their defaults.
		Cursor c = db.query(DBContract.ShipmentEntry.TABLE_SHIPMENTS, DBContract.ShipmentEntry.REQUEST_COLUMNS, null, null, null, null, DBContract.ShipmentEntry._ID);
		try
		{
			while(c.moveToNext())
			{
				Shipment shipment = new Shipment();
				shipment.setID(c.getInt(0));
				shipment.setWindowStartA(date(c, 1));
				shipment.setStatus(c.getInt(7));
				shipment.setPickupAddress(c.getString(13));
				shipments.add(shipment);
			}
		}
		finally
		{
			c.close();
		}
		return shipments;
	}

	/**
	 * Replaces the stored tour. With withStops its stops, tasks and shipments are written too.
	 */
	public synchronized void updateTour(Tour tour, boolean withStops)
	{
		// If anything throws before setTransactionSuccessful, endTransaction rolls back, so both
		// the erase and the inserts are undone and the old tour stays.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			mHelper.eraseTourDB(db);
			// A tour with ID 0, such as the empty one from getTour, only erases.
			if(tour.getID() != 0)
			{
				ContentValues values = new ContentValues();
				values.put(DBContract.TourEntry._ID, tour.getID());
				values.put(DBContract.TourEntry.COLUMN_TOUR_NAME, tour.getName());
				values.put(DBContract.TourEntry.COLUMN_TOUR_DATE, millis(tour.getScheduledStart()));
				values.put(DBContract.TourEntry.COLUMN_LICENSE_PLATE, tour.getVehicle() != null ? tour.getVehicle().getLicensePlate() : null);
				values.put(DBContract.TourEntry.COLUMN_STATUS, tour.getStatus());
				db.insert(DBContract.TourEntry.TABLE_TOUR, null, values);
			}
			// With withStops false, only the tour row is inserted after the erase.
			if(withStops && tour.getID() != 0)
			{
				for(Stop stop : tour.getStops())
				{
					ContentValues values = stopValues(stop);
					// The ID and the route are added only here, because stopValues leaves them
					// out. updateStop therefore never changes them.
					values.put(DBContract.StopEntry._ID, stop.getID());
					values.put(DBContract.StopEntry.COLUMN_ROUTE, stop.getRouteTo() != null ? LogisticsAPI5.GSON.toJson(stop.getRouteTo()) : null);
					db.insert(DBContract.StopEntry.TABLE_STOPS, null, values);
					if(stop.getTasks() != null)
					{
						for(Task task : stop.getTasks())
						{
							values = taskValues(task);
							values.put(DBContract.DriverTaskEntry._ID, task.getId());
							// The stop ID comes from the enclosing stop, not from the task's own
							// stopId.
							values.put(DBContract.DriverTaskEntry.COLUMN_STOP_ID, stop.getID());
							db.insert(DBContract.DriverTaskEntry.TABLE_TASKS, null, values);
						}
					}
				}
				if(tour.getShipments() != null)
				{
					for(Shipment shipment : tour.getShipments())
					{
						ContentValues values = new ContentValues();
						values.put(DBContract.ShipmentEntry._ID, shipment.getID());
						values.put(DBContract.ShipmentEntry.COLUMN_WINDOW_START_A, millis(shipment.getWindowStartA()));
						values.put(DBContract.ShipmentEntry.COLUMN_STATUS, shipment.getStatus());
						values.put(DBContract.ShipmentEntry.COLUMN_PICKUP_ADDRESS, shipment.getPickupAddress());
						db.insert(DBContract.ShipmentEntry.TABLE_SHIPMENTS, null, values);
					}
				}
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public synchronized void updateTour(Tour tour)
	{
		updateTour(tour, true);
	}

	/**
	 * Shared by the insert in updateTour and the update in updateStop. It leaves out _ID and the
	 * route column.
	 */
	private static ContentValues stopValues(Stop stop)
	{
		ContentValues values = new ContentValues();
		values.put(DBContract.StopEntry.COLUMN_NUMBER, stop.getRefID());
		values.put(DBContract.StopEntry.COLUMN_SORT_ORDER, stop.getSortOrder());
		values.put(DBContract.StopEntry.COLUMN_NAME, stop.getName());
		Location location = stop.getLocation();
		// When the location or its LatLng is null, those columns are left out. An insert then
		// stores NULL, while an update keeps the previous values.
		if(location != null)
		{
			values.put(DBContract.StopEntry.COLUMN_STREET, location.getStreetAddress());
			values.put(DBContract.StopEntry.COLUMN_CITY, location.getCity());
			if(location.getLatLng() != null)
			{
				values.put(DBContract.StopEntry.COLUMN_LAT, location.getLatLng().latitude);
				values.put(DBContract.StopEntry.COLUMN_LNG, location.getLatLng().longitude);
			}
		}
		values.put(DBContract.StopEntry.COLUMN_TIME_FROM, millis(stop.getScheduledArrival()));
		values.put(DBContract.StopEntry.COLUMN_TIME_TO, millis(stop.getScheduledDeparture()));
		values.put(DBContract.StopEntry.COLUMN_MESSAGE, stop.getComment());
		values.put(DBContract.StopEntry.COLUMN_SIGNATURE, stop.getSignature());
		values.put(DBContract.StopEntry.COLUMN_SIGNATURE_TIMESTAMP, stop.getSignatureTimestamp());
		values.put(DBContract.StopEntry.COLUMN_SIGNATURE_COMPULSORY, stop.isSignatureCompulsory() ? 1 : 0);
		// Written for every stop, but getTour ignores this column and relies on the status
		// instead.
		values.put(DBContract.StopEntry.COLUMN_COMPLETED, stop.getCompleted() ? 1 : 0);
		values.put(DBContract.StopEntry.COLUMN_PHONE_NUMBERS, stop.getPhoneNumbersAsString());
		values.put(DBContract.StopEntry.COLUMN_ASK_FOR_SIGNATURE, stop.askForSignature() ? 1 : 0);
		values.put(DBContract.StopEntry.COLUMN_REF_TIME, millis(stop.getRefTime()));
		values.put(DBContract.StopEntry.COLUMN_DRIVER_COMMENT, stop.getDriverComment());
		values.put(DBContract.StopEntry.COLUMN_STATUS, stop.getStatus());
		values.put(DBContract.StopEntry.COLUMN_NOTIFIED, stop.isNotified() ? 1 : 0);
		return values;
	}

	private static ContentValues taskValues(Task task)
	{
		ContentValues values = new ContentValues();
		values.put(DBContract.DriverTaskEntry.COLUMN_SHIPMENT_ID, task.getShipmentId());
		values.put(DBContract.DriverTaskEntry.COLUMN_TYPE, task.getType());
		values.put(DBContract.DriverTaskEntry.COLUMN_STATUS, task.getStatus());
		values.put(DBContract.DriverTaskEntry.COLUMN_DESCRIPTION, task.getDescription());
		values.put(DBContract.DriverTaskEntry.COLUMN_DRIVER_COMMENT, task.getDriverComment());
		values.put(DBContract.DriverTaskEntry.COLUMN_Q_ACTUAL, task.getQuantityActual());
		values.put(DBContract.DriverTaskEntry.COLUMN_Q_REQUIRED, task.getQuantityRequired());
		values.put(DBContract.DriverTaskEntry.COLUMN_COLOR_CODE, task.getColor());
		values.put(DBContract.DriverTaskEntry.COLUMN_REF_STR, task.getReference());
		values.put(DBContract.DriverTaskEntry.COLUMN_NOTE, task.getNote());
		// Stored as JSON text, or NULL when there is no checklist. getTasks reads it back with
		// CheckList.fromJson.
		values.put(DBContract.DriverTaskEntry.COLUMN_CHECKLIST, task.getCheckList() != null ? task.getCheckList().toJson() : null);
		return values;
	}

	/**
	 * Writes the stop's state and its tasks; the stored route stays.
	 */
	public synchronized void updateStop(Stop stop)
	{
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			// A stop with no matching row changes nothing; this method never inserts stops or
			// tasks.
			db.update(DBContract.StopEntry.TABLE_STOPS, stopValues(stop), DBContract.StopEntry._ID + " = ?", idArg(stop.getID()));
			if(stop.getTasks() != null)
			{
				for(Task task : stop.getTasks())
					db.update(DBContract.DriverTaskEntry.TABLE_TASKS, taskValues(task), DBContract.DriverTaskEntry._ID + " = ?", idArg(task.getId()));
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Stores the route to the stop as StopRouteAsyncTask reads it: [{"latitude":..,"longitude":..}].
	 */
	public synchronized void updateStopRoutes(Stop stop)
	{
		ContentValues values = new ContentValues();
		// A null route stores NULL, which getTour then skips.
		values.put(DBContract.StopEntry.COLUMN_ROUTE, stop.getRouteTo() != null ? LogisticsAPI5.GSON.toJson(stop.getRouteTo()) : null);
		mHelper.getWritableDatabase().update(DBContract.StopEntry.TABLE_STOPS, values, DBContract.StopEntry._ID + " = ?", idArg(stop.getID()));
	}

	public synchronized void eraseTourDB()
	{
		// Runs the helper's erase inside a transaction, so a failure leaves the stored tour as it
		// was.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			mHelper.eraseTourDB(db);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	// ---------- login ----------

	/**
	 * Stores the settings, the POIs and the user; vehicles are not kept.
	 */
	public synchronized void putLoginResult(LoginResult loginResult)
	{
		// The erase and all inserts share one transaction, so a failed login write leaves the
		// previous login data in place.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			mHelper.eraseLoginData(db);
			for(Settings setting : loginResult.getSettings())
			{
				ContentValues values = new ContentValues();
				values.put(DBContract.SettingsEntry.COLUMN_NAME, setting.getName());
				values.put(DBContract.SettingsEntry.COLUMN_VALUE, setting.getValue());
				db.insert(DBContract.SettingsEntry.TABLE_SETTINGS, null, values);
			}
			for(Poi poi : loginResult.getPois())
			{
				ContentValues values = new ContentValues();
				values.put(DBContract.PoiEntry.COLUMN_NAME, poi.getName());
				values.put(DBContract.PoiEntry.COLUMN_TYPE, poi.getType());
				values.put(DBContract.PoiEntry.COLUMN_LAT, poi.getLat());
				values.put(DBContract.PoiEntry.COLUMN_LNG, poi.getLng());
				values.put(DBContract.PoiEntry.COLUMN_STREET, poi.getStreetAddress());
				values.put(DBContract.PoiEntry.COLUMN_POSTCODE, poi.getPostCode());
				values.put(DBContract.PoiEntry.COLUMN_CITY, poi.getCity());
				db.insert(DBContract.PoiEntry.TABLE_POI, null, values);
			}
			// The user row is replaced in the same transaction.
			putUser(db, loginResult);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Replaces the single user row (work hour state and profile).
	 */
	public synchronized void putUserDetails(LoginResult loginResult)
	{
		// Settings and POIs stay as they are; only the user row is replaced.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			putUser(db, loginResult);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	private void putUser(SQLiteDatabase db, LoginResult loginResult)
	{
		ContentValues values = new ContentValues();
		// The account ID becomes the row's _id, which getLoginResult reads back from column 0.
		values.put(DBContract.UserEntry._ID, loginResult.getAccountID());
		values.put(DBContract.UserEntry.COLUMN_GUID, loginResult.getAccountGuid());
		values.put(DBContract.UserEntry.COLUMN_WORKHOUR_STATUS, loginResult.getLastWorkhourStatus());
		// The timestamp is stored as the string the API's Gson produces for a Date. getLoginResult
		// parses it with the same Gson, so the format matches in both directions.
		values.put(DBContract.UserEntry.COLUMN_WORKHOUR_TIMESTAMP, loginResult.getLastWorkhourTimeStamp() != null
				? LogisticsAPI5.GSON.toJsonTree(loginResult.getLastWorkhourTimeStamp()).getAsString() : null);
		values.put(DBContract.UserEntry.COLUMN_WORKHOUR_TOTAL, loginResult.getWorkHoursTot());
		values.put(DBContract.UserEntry.COLUMN_PAUSE_TOTAL, loginResult.getPauseTot());
		// Only the first profile is kept. With no profiles, the image and organisation columns are
		// left out and stay NULL in the new row.
		if(loginResult.getProfiles().size() > 0)
		{
			Profile profile = loginResult.getProfiles().get(0);
			// Picasso cannot load "", so a missing logo is kept as NULL.
			values.put(DBContract.UserEntry.COLUMN_PROFILE_IMAGE, profile.getLogo() != null && !profile.getLogo().isEmpty() ? profile.getLogo() : null);
			values.put(DBContract.UserEntry.COLUMN_PROFILE_ORGANISATION, profile.getOrganisation());
		}
		// Deleting every row before the insert keeps exactly one user row.
		db.delete(DBContract.UserEntry.TABLE_USER, null, null);
		db.insert(DBContract.UserEntry.TABLE_USER, null, values);
	}

	/**
	 * Null when nobody is logged in. The account ID is kept in the user row's _id.
	 */
	public synchronized LoginResult getLoginResult()
	{
		SQLiteDatabase db = mHelper.getReadableDatabase();
		LoginResult loginResult = new LoginResult();
		Cursor c = db.query(DBContract.UserEntry.TABLE_USER, DBContract.UserEntry.USER_COLUMNS, null, null, null, null, null, "1");
		try
		{
			// With no user row, settings and POIs are not read.
			if(!c.moveToFirst())
				return null;
			loginResult.setAccountID(c.getInt(0));
			loginResult.setAccountGuid(c.getString(1));
			loginResult.setLastWorkhourStatus(c.getInt(2));
			if(!c.isNull(3))
				loginResult.setLastWorkhourTimeStamp(LogisticsAPI5.GSON.fromJson(new JsonPrimitive(c.getString(3)), Date.class));
			loginResult.setWorkHoursTot(c.getInt(4));
			loginResult.setPauseTot(c.getInt(5));
			// A profile is rebuilt only if the logo or the organisation is set; otherwise the
			// LoginResult keeps its default profiles.
			if(!c.isNull(6) || !c.isNull(7))
			{
				Profile profile = new Profile();
				profile.setLogo(c.getString(6));
				profile.setOrganisation(c.getString(7));
				// Wrapped in an ArrayList so the profile list can be changed later.
				loginResult.setProfiles(new ArrayList<Profile>(Arrays.asList(profile)));
			}
		}
		finally
		{
			c.close();
		}

		List<Settings> settings = new ArrayList<Settings>();
		// Ordered by _ID, so settings come back in the order putLoginResult inserted them.
		c = db.query(DBContract.SettingsEntry.TABLE_SETTINGS, DBContract.SettingsEntry.SETTINGS_COLUMNS, null, null, null, null, DBContract.SettingsEntry._ID);
		try
		{
			while(c.moveToNext())
				settings.add(new Settings(c.getString(0), c.getString(1)));
		}
		finally
		{
			c.close();
		}
		loginResult.setSettings(settings);

		List<Poi> pois = new ArrayList<Poi>();
		c = db.query(DBContract.PoiEntry.TABLE_POI, DBContract.PoiEntry.POI_COLUMNS, null, null, null, null, DBContract.PoiEntry._ID);
		try
		{
			while(c.moveToNext())
			{
				Poi poi = new Poi();
				// POI fields are set directly, in the order of POI_COLUMNS.
				poi.Name = c.getString(0);
				poi.Type = c.getInt(1);
				poi.Lat = c.getDouble(2);
				poi.Lng = c.getDouble(3);
				poi.Streetaddr = c.getString(4);
				poi.PostCode = c.getString(5);
				poi.City = c.getString(6);
				pois.add(poi);
			}
		}
		finally
		{
			c.close();
		}
		loginResult.setPois(pois);
		return loginResult;
	}

	/**
	 * Clears settings, POIs and the user; the driver data queue stays.
	 */
	public synchronized void eraseLoginInfo()
	{
		// Erases inside a transaction, so a failure leaves the login data as it was.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			mHelper.eraseLoginData(db);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	// ---------- driver data queue ----------

	public synchronized void pushDriverDataRequest(DriverDataRequest request)
	{
		// No _ID is given, so SQLite assigns the row ID.
		ContentValues values = new ContentValues();
		values.put(DBContract.DriverRequestEntry.COLUMN_ACCOUNT_ID, request.accountId);
		values.put(DBContract.DriverRequestEntry.COLUMN_ACCOUNT_GUID, request.accountGUID);
		values.put(DBContract.DriverRequestEntry.COLUMN_TYPE, request.type);
		values.put(DBContract.DriverRequestEntry.COLUMN_REFID, request.refId);
		values.put(DBContract.DriverRequestEntry.COLUMN_CONTENT, request.content);
		values.put(DBContract.DriverRequestEntry.COLUMN_LAT, request.lat);
		values.put(DBContract.DriverRequestEntry.COLUMN_LNG, request.lng);
		values.put(DBContract.DriverRequestEntry.COLUMN_TIMESTAMP, request.timeStamp);
		// insert returns the new row ID, or -1 on failure. It is cast to int and stored on the
		// request so removeDDR can delete the row once it has been handled.
		request.setDbID((int) mHelper.getWritableDatabase().insert(DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST, null, values));
	}

	/**
	 * Never null; oldest first.
	 */
	public synchronized List<DriverDataRequest> getDriverDataRequests()
	{
		List<DriverDataRequest> requests = new ArrayList<DriverDataRequest>();
		// Rows are ordered by _ID ascending.
		Cursor c = mHelper.getReadableDatabase().query(DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST, DBContract.DriverRequestEntry.REQUEST_COLUMNS,
				null, null, null, null, DBContract.DriverRequestEntry._ID);
		try
		{
			while(c.moveToNext())
			{
				DriverDataRequest request = new DriverDataRequest();
				// The row ID is restored so the caller can pass it to removeDDR.
				request.setDbID(c.getInt(0));
				request.accountId = c.getInt(1);
				request.accountGUID = c.getString(2);
				request.type = c.getInt(3);
				request.refId = c.getInt(4);
				request.content = c.getString(5);
				request.lat = c.getDouble(6);
				request.lng = c.getDouble(7);
				request.timeStamp = c.getString(8);
				requests.add(request);
			}
		}
		finally
		{
			c.close();
		}
		return requests;
	}

	public synchronized void removeDDR(int dbId)
	{
		// An ID with no matching row deletes nothing.
		mHelper.getWritableDatabase().delete(DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST, DBContract.DriverRequestEntry._ID + " = ?", idArg(dbId));
	}
}
