/*
 * Runs as a foreground Android service that tracks the device's position, polls the logistics
 * server for tours and feed, and passes results to bound clients through Messengers. GPS and
 * network fixes go through the listener's plausibility filter and then onNewLocation's distance
 * and time gate before a PollingRunnable is queued on the polling pool. While polling is on,
 * MSG_START_POLLING reposts itself every 180 seconds. runPolling keeps the first tour, saves it,
 * updates the ongoing notification, sends cached locations and then pending driver-data requests;
 * when a poll returns nothing it caches the position and retries after 30 seconds. amIRestingCheck
 * switches location updates between 30-second and 180-second intervals based on how far the device
 * moved in the last 15 minutes, and subclasses must supply the intent the notification opens.
 */
package com.ralrarex.ontkernel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralrarex.background_workers.RouteToStopListener;
import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.logisticsapi.SubmitDriverDataResult;
import com.ralrarex.logisticsapi.Utilities;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.PollResult;
import com.ralrarex.model.Stop;
import com.ralrarex.model.StopSortOrderComparator;
import com.ralrarex.model.Tour;
import com.ralrarex.ontkernel.stat.PhoneStatsAlarmReceiver;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;
import com.ralrarex.utils.Constants;
import com.ralrarex.utils.FormatUtils;
import com.ralrarex.utils.GeoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class PollingService extends Service implements RouteToStopListener
{
	public static final String tag = PollingService.class.getSimpleName();	
	/**
	 * Message codes of the Messenger protocol: some are sent to mMessenger by clients, others are
	 * sent back to clients by notifyClients. onStartCommand also accepts MSG_UPDATE_DATA_FROM_GCM
	 * as an intent action written as its number, "11".
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_NEW_POLL_RESULT = 3;
	public static final int MSG_START_POLLING = 4;
	public static final int MSG_STOP_POLLING = 5;
	public static final int MSG_SUBMIT_REQUESTS = 6;
	public static final int MSG_RESEND_FEED = 7;
	public static final int MSG_ROUTES_FINISHED = 8;
	public static final int MSG_UPDATE_DATA = 9;
	public static final int MSG_LOCATION_CHAGED = 10;
	public static final int MSG_UPDATE_DATA_FROM_GCM = 11;
	public static final int MSG_MOVE_APP_TO_FOREGROUND = 12;
	/**
	 * Notification state read by getNotification: 0 shows the default text, 1 is set when a poll
	 * carried feed items, 2 when a poll carried a tour; within this class only runPolling changes
	 * it and nothing here lowers it back to 0.
	 */
	protected static int sStatus = 0;
	
	/**
	 * One id for the foreground notification and all later updates, so notify() replaces that
	 * notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1234;

	/**
	 * Static and shared by all instances. The loops over it run backwards so that removing a dead
	 * client does not skip the next one. The main thread and the pool threads both touch it, so
	 * every use holds its lock.
	 */
	static ArrayList<Messenger> sClients = new ArrayList<Messenger>();
	
	/**
	 * Two fixed pools, each with one thread per processor core and an unbounded queue, so extra
	 * tasks wait instead of being rejected. Both pools are static and shared by every instance,
	 * and polling and driver-data submission use separate pools.
	 */
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors(); 
	private static final BlockingQueue<Runnable> mSubmitDriverDataQueue = new LinkedBlockingQueue<Runnable>(); 
	private static final BlockingQueue<Runnable> mPollingQueue = new LinkedBlockingQueue<Runnable>();
	private static final ThreadPoolExecutor mSubmitDriverDataThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, 1, Constants.KEEP_ALIVE_TIME_UNIT, mSubmitDriverDataQueue);
	private static final ThreadPoolExecutor mPollingTreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, 1, Constants.KEEP_ALIVE_TIME_UNIT, mPollingQueue);	
	
	protected ONT_DataSource mTDS;
	protected final boolean mShouldUpdateTour = true;
	/**
	 * The Handler binds to the looper of the thread that builds the service, so messages from
	 * clients and the handler's own delayed posts are handled on that thread.
	 */
	final Handler mHandler = new IncomingHandler();
	final Messenger mMessenger = new Messenger(mHandler);
	private LocationManager mLocationManager;
	/**
	 * Flips between 0 and 1 on every built notification; with sStatus 0 it picks which of two
	 * icons is shown.
	 */
	private int mNotificationId = 0;
	/**
	 * Set by MSG_RESEND_FEED; the next runPolling passes it to Poll once and then clears it.
	 */
	private boolean mResendFeed = false;
	/**
	 * True while location updates are requested every 30 s and false at 180 s. It also picks the
	 * "..." or "." title suffix and, when false, sets onNewLocation's distance threshold to 90 m.
	 */
	private boolean mFastTracking = true;
	/**
	 * Every fix that reaches onNewLocation; amIRestingCheck trims it to the last 15 minutes.
	 */
	private List<Location> mLastNPolls = new ArrayList<Location>();
	private Tour mTour = null;
	/**
	 * Positions from polls that got no response; submitCachedLocations sends them together and
	 * they are cleared only when the server accepts them.
	 */
	private List<CachedLocation> mCachedLocations = new ArrayList<CachedLocation>();
	// the time when we last polled - prevent doing it more often than 
	// min time between polling method ...
	private long mLastPollingTime = 0;
	
	/**
	 * Last fix that triggered a poll: the listener's filter and onNewLocation's gate measure
	 * against it, and runPolling sends its coordinates.
	 */
	private Location mCurrentLocation;
	Handler handler;

	
    /**
     * Drops implausible fixes before onNewLocation: accuracy worse than 1000 m, a non-GPS fix
     * arriving under 180 s after a GPS one, or a fix implying more than 100 m/s from
     * mCurrentLocation.
     */
    private LocationListener mLocationListener = new LocationListener()
    {

		@Override
		public void onLocationChanged(Location location)
		{
			try
			{
			// The first fix has nothing to compare against and always passes.
			if(mCurrentLocation!=null)
			{
				double seconds = (location.getTime()-mCurrentLocation.getTime())/1000.0;
				// bad location: accuracy is over 1KM, or device switched from GPS to a non-GPS provider within 3 minutes
				if((location.getAccuracy()>1000 ||
					("gps".equalsIgnoreCase(location.getProvider())==false && 
					"gps".equalsIgnoreCase(mCurrentLocation.getProvider())==true && 
					seconds<180) ))
				{
					return;
				}
				else if(seconds!=0 && seconds<180)
				{
					// Only reached for a nonzero gap under 180 s, so the division below never
					// divides by zero; larger gaps skip the speed check.
					double distance = Utilities.getDistanceBetweenLocations(mCurrentLocation, location);
					// Example: 3000 m in 20 s gives 150 m/s and the fix is dropped; 1000 m in 20 s
					// gives 50 m/s and it passes.
					double speed = distance/seconds;
					// more than 360 KM per hour driving
					if(speed>100)
					{
						return;
					}
				}
			}
			onNewLocation(location);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			
		}
    	
    };
    
    /**
     * Records each fix that passes the filter and runs the resting check. It polls only when the
     * fix is farther than the distance threshold from mCurrentLocation and more time than the
     * threshold has passed since the last poll. GPS needs over 30 m and 10 s, network over 120 m
     * and 30 s; slow tracking sets the distance to 90 m for both. Example: a network fix 100 m
     * away 40 s later is ignored while fast tracking but triggers a poll when slow.
     */
    private void onNewLocation(Location location)
    {
    	try
    	{
    		if(location!=null)
    		{
    			long t = System.currentTimeMillis();
    			
    			long timePassedRequired = 10000;
    			float speedChangeRequired = 30;
    	
    			if("network".equalsIgnoreCase(location.getProvider()))
    			{
    				speedChangeRequired = 120;
    				timePassedRequired = 30000;
    			}
	    			
    			mLastNPolls.add(location);
    			
				// Runs before mFastTracking is read, so a mode switch made here already applies to
				// this fix.
				amIRestingCheck();
				if(!mFastTracking)
					speedChangeRequired = 90;

				// t is wall-clock time, so the time gate measures since the last poll this method
				// started, not between fix timestamps.
				if(mCurrentLocation==null || 
					(location.distanceTo(mCurrentLocation)>speedChangeRequired && t-mLastPollingTime>timePassedRequired))
				{
					mCurrentLocation = location;
					mLastPollingTime = t;
	
					if(Constants.DEBUG)
						Log.d(tag, "runPolling onNewLocation "+mCurrentLocation+":"+t);
					// The poll is queued on the pool and clients hear of the new location without
					// waiting for it.
					mPollingTreadPool.execute(new PollingRunnable());
					notifyNewLocation(location);
				}
				
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Position snapshot for the cached-locations request; toString gives one JSON object with
     * TimeDate formatted by FormatUtils and Lat and Lng as quoted strings, e.g. "Lat":"52.1".
     */
    public class CachedLocation
    {
    	public double lat;
    	public double lng;
    	public long time;
    	@Override
    	public String toString()
    	{
    	    return "{\"TimeDate\":\"" + FormatUtils.formatDate(time) + "\", \"Lat\":\"" + lat + "\", \"Lng\":\"" + lng + "\"}";
    	}
    }
	

	private PhoneStatsAlarmReceiver mAlarmReceiver;
	/**
	 * The receiver's alarm is set on each MSG_START_POLLING and cancelled on MSG_STOP_POLLING and
	 * in onDestroy.
	 */
	public PollingService()
	{
		mAlarmReceiver = new PhoneStatsAlarmReceiver();
	}

	/**
	 * Registers the listener on both GPS and network with a 30 s (fast) or 180 s (slow) minimum
	 * interval and 30 m minimum distance. Earlier registrations are removed first so only the new
	 * interval applies. It needs mLocationManager from onCreate, and callers catch its exceptions,
	 * such as a SecurityException when location permission is missing.
	 */
	private void RequestLocationUpdate(boolean useFastTracking)
	{
		long updateMilis = 180000;
		if(useFastTracking)
			updateMilis = 30000;

		try
		{
			if(mLocationManager != null)
		    	mLocationManager.removeUpdates(mLocationListener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateMilis, 30, mLocationListener);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateMilis, 30, mLocationListener);
	}

    @Override
	public void onCreate()
	{
    	handler = new Handler();
    	
		super.onCreate();
		// The data source and location manager must exist before RequestLocationUpdate runs.
		// Polling itself starts later, with the first passing fix or a MSG_START_POLLING.
		mTDS = ONT_DataSource.getInstance(this);
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try
		{
			RequestLocationUpdate(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		startForeground(NOTIFICATION_ID, getNotification(true));
	}

    /**
     * Builds the ongoing notification. When haveConnection is false, the no-internet icon and text
     * replace everything else; otherwise the text follows sStatus. Tapping it opens the subclass's
     * provideResumeAppIntent.
     */
    private Notification getNotification(boolean haveConnection)
    {	
    	int statusIcon = R.drawable.app_icon_new;
    	if(sStatus==0)
    	{
    		statusIcon =  mNotificationId==0 ? R.drawable.app_icon_new : R.drawable.app_icon_1;
    	}
    	else
    	{
    		statusIcon =  mNotificationId==0 ? R.drawable.icon_new_2 : R.drawable.icon_new_2;
    	}
    		
   		String text = getString(R.string.noti_service_text);
   		switch(sStatus)
        {
        case 0:
        	text = getString(R.string.noti_service_text);
        	break;
        case 1:
        	text = getString(R.string.noti_service_msg);
        	break;
        case 2:
        	text = getString(R.string.noti_service_tour);
        	break;
        }
		NotificationCompat.Builder builder =new NotificationCompat.Builder(this)
			.setSmallIcon(!haveConnection ? R.drawable.app_icon_no_internet : statusIcon)
			.setContentTitle(getString(R.string.noti_service_title)+(mFastTracking? "..." : "."))
			.setContentText(!haveConnection ? getString(R.string.noti_no_connection) : text)
			.setOngoing(true)
			.setWhen(System.currentTimeMillis());
		// Each build flips the value, so successive status-0 notifications alternate icons: 0, 1,
		// 0, and so on.
		mNotificationId = (mNotificationId + 1) % 2;
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, provideResumeAppIntent(), 0);
		builder.setContentIntent(pendingIntent);
		return builder.build();    	
    }
    
    /**
     * Intent started when the notification is tapped; each subclass chooses it.
     */
    public abstract Intent provideResumeAppIntent();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(Constants.DEBUG)
		Log.i("PollingService", "Received start id " + startId + ": " + intent);
		
		// START_STICKY restarts may deliver a null intent, which this check skips. Only the action
		// "11" does anything: it goes to mMessenger, whose handler queues a poll that also brings
		// the app forward.
		if(intent!=null && intent.getAction()!=null)
		{
			if(intent.getAction().equals(""+MSG_UPDATE_DATA_FROM_GCM))
			{
				try
				{
					mMessenger.send(Message.obtain(null, MSG_UPDATE_DATA_FROM_GCM,0,0));
				}
				catch(RemoteException e)
				{
					e.printStackTrace();
				}				
			}
			
		}
		
		// Restart the service if it gets killed
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Bound clients get this binder; to receive results they then send MSG_REGISTER_CLIENT
		// with their own Messenger in replyTo.
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mLocationManager != null)
			mLocationManager.removeUpdates(mLocationListener);
		// The self-reposting poll cycle and its alarm end with the service.
		mHandler.removeMessages(MSG_START_POLLING);
		mAlarmReceiver.cancelAlarm(getApplicationContext());
		stopSelf();
	}
	
	/**
	 * Pool task that lowers its thread priority and runs one poll. With isMoveAppToForeground set,
	 * it first posts MSG_MOVE_APP_TO_FOREGROUND, so the activity start runs on the handler's
	 * thread, not the pool thread.
	 */
	private class PollingRunnable implements Runnable 
	{
		public boolean isMoveAppToForeground = false;
		
		public PollingRunnable()
		{
			
		}
		
		public PollingRunnable(boolean isMoveToForeground)
		{
			isMoveAppToForeground = isMoveToForeground;
		}
		
		@Override
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);	
			if(isMoveAppToForeground)
			{
				mHandler.obtainMessage(MSG_MOVE_APP_TO_FOREGROUND).sendToTarget();
			}
			runPolling();
		}
	}
	
	/**
	 * Pool task for MSG_SUBMIT_REQUESTS: sends stored driver-data requests at background priority.
	 */
	private class SubmitDriverDataRunnable implements Runnable 
	{
		@Override
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);	
			submitDriverDataRequests();
		}
	}
	
	/**
	 * Synchronized on the service, like submitDriverDataRequests, so poll and submit tasks for one
	 * instance run one at a time. Without a stored login it skips the poll but still submits
	 * pending requests. A null PollResult counts as no connection: the position is cached, the
	 * notification shows offline, a retry is posted after 30 s, and pending requests wait.
	 */
	private synchronized void runPolling()
	{
		if(Constants.DEBUG)
			Log.d(tag, "runPolling");
		LoginResult result = mTDS.getLoginResult();
		int tourId = mTDS.getTourId();
		boolean isInternetConection = true;
		if(result != null)
		{
			LogisticsAPI5 api = new LogisticsAPI5();
			
			
			// Copied before the network call and cleared after any Poll attempt, including one
			// that returned null.
			boolean resendFeed = mResendFeed;
			PollResult pollResult= null;
			CachedLocation currentLocation = null;
			if(mCurrentLocation!=null)
			{
				currentLocation = new CachedLocation();
				currentLocation.lat = mCurrentLocation.getLatitude();
				currentLocation.lng = mCurrentLocation.getLongitude();
				// The timestamp is the poll time, not the fix time.
				currentLocation.time = System.currentTimeMillis();
				pollResult = api.Poll(result.getAccountID(), result.getAccountGuid(), currentLocation.lat, currentLocation.lng, tourId, resendFeed);
			}
			else
			{
				// With no fix yet, 0,0 is sent and currentLocation stays null, so nothing is
				// cached if this poll fails.
				pollResult = api.Poll(result.getAccountID(), result.getAccountGuid(), 0, 0, tourId, resendFeed);
			}
			if(resendFeed)
				mResendFeed = false;
			if(pollResult!=null)
			{
				if(pollResult.getTours()!=null && pollResult.getTours().size()>0)				
				{
					// Only the first tour is kept. Its stops are sorted before the ends are read,
					// so the first and last flags go on the ends of StopSortOrderComparator's
					// order.
					mTour = pollResult.getTours().get(0);
					Collections.sort(mTour.getStops(), new StopSortOrderComparator());
					if(mTour.getStops().size()>0)
					{
						Stop firstStop = mTour.getStops().get(0);
						// End stops without tasks are flagged; with a single stop that stop is
						// checked as both first and last.
						if(!firstStop.hasTasks())
						{
							firstStop.setFirstLastStop(true);
						}
						
						Stop lastStop = mTour.getStops().get(mTour.getStops().size()-1);
						if(!lastStop.hasTasks())
						{
							lastStop.setFirstLastStop(true);
						}
					}
					
					// Clients get the result before routing starts and before the tour is saved;
					// startDirectionsToStops reports back through onRouteTaskFinished.
					notifyNewPollResult(pollResult);
					mTour.startDirectionsToStops(this);
					mTDS.updateTour(mTour, true);
					sStatus = 2;
				}
				else
				{
					// might only have notifications
					notifyNewPollResult(pollResult);
				}
				
				// Checked after the tour, so a poll with both a tour and feed leaves sStatus at 1.
				if(pollResult.getFeed()!=null && pollResult.getFeed().size()>0)
				{
					sStatus = 1;
				}
		    	NotificationManager notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
		    	notificationManager.notify(NOTIFICATION_ID, getNotification(true));
		    	
		    	// cached locations are sent only if internet is available ...
		    	if(mCachedLocations!=null && mCachedLocations.size()>0)
				{
		    		submitCachedLocations(result);
				}
			}
			else
			{
				// This retry is separate from the 180 s cycle. When the handler processes it, it
				// removes other pending start messages and begins a fresh cycle.
				isInternetConection = false;
				// this will be sent in the next poll evt
				if(currentLocation!=null)
				mCachedLocations.add(currentLocation);
				try
				{
			    	NotificationManager notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
			    	notificationManager.notify(NOTIFICATION_ID, getNotification(false));
					// start the polling runnable again but also check to see what state we are in
					Message newMsg = mHandler.obtainMessage();
					newMsg.what = MSG_START_POLLING;
					// retry after 30 seconds
					mHandler.sendMessageDelayed(newMsg, 30000);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
					
		}
		// Pending requests are sent only after a poll got a response, or when no login is stored.
		if(isInternetConection)
			submitDriverDataRequests();
		
	}

	/**
	 * Joins all cached positions into one body such as {"CachedLocations":[a,b]}, with a comma
	 * after every item but the last, and sends it directly as request type 186 instead of through
	 * the stored request list. The cache is cleared only when the result is zero or less; a null
	 * or positive result keeps the positions for the next successful poll.
	 */
	private void submitCachedLocations(LoginResult result)
	{
		if(Constants.DEBUG)
			Log.d(tag, "submitCachedLocations ...");
		LogisticsAPI5 api = new LogisticsAPI5();		


		DriverDataRequest ddr = new DriverDataRequest();
		ddr.accountGUID = result.getAccountGuid();
		ddr.accountId = result.getAccountID();
		ddr.type = 186;
		StringBuilder sb = new StringBuilder("{\"CachedLocations\":[");
		
		for(int i=0 ; i < mCachedLocations.size() ; i++)
		{
			sb.append(mCachedLocations.get(i));
			if(i<mCachedLocations.size()-1)
				sb.append(",");
		}
		sb.append("]}");
		
		ddr.content = sb.toString();
		if(Constants.DEBUG)
			Log.d(tag, "submitCachedLocations content:"+ddr.content);
		SubmitDriverDataResult activityChangeResult = api.SubmitDriverData(ddr);
		
		if(activityChangeResult != null && activityChangeResult.getResult()<=0)
		{
			if(Constants.DEBUG)
				Log.d(tag, "submitCachedLocations result NOT null:"+activityChangeResult.getResult());
			mCachedLocations.clear();
		}
		else
		{
			if(Constants.DEBUG)
				Log.d(tag, "submitCachedLocations result is NULL.");
		}	
		
	}

	private void notifyNewPollResult(PollResult pollResult) 
	{
		notifyClients(MSG_NEW_POLL_RESULT, pollResult);
	}

	private void notifyNewLocation(Location location) 
	{
		notifyClients(MSG_LOCATION_CHAGED, location);
	}

	/** Sends each client a new message of this kind; a client that can't be reached is dropped. */
	private static void notifyClients(int what, Object obj)
	{
		synchronized(sClients)
		{
			for(int i = sClients.size()-1 ; i >= 0 ; i--)
			{
		    	try
		    	{
		    		Message msg = Message.obtain(null, what, 0,0);
		    		msg.obj = obj;
		    		sClients.get(i).send(msg);
		    	}
		    	catch (RemoteException e)
		        {
		    		sClients.remove(i);
		        }
			}
		}
	}
	
	/**
	 * Sends stored driver-data requests in list order. A request is removed only when the server
	 * returns zero or less, or when it has no account GUID. A null or positive result leaves it
	 * for a later pass, and an exception skips just that request. Each accepted SELECT_VEHICLE or
	 * CHANGE_TOUR request posts a poll 2 s later. Several of these collapse into one poll, because
	 * handling the first one removes the other pending start messages.
	 */
	private synchronized void submitDriverDataRequests() 
	{
        LogisticsAPI5 api = new LogisticsAPI5();
        List<DriverDataRequest> drDataList = mTDS.getDriverDataRequests();
        SubmitDriverDataResult activityChangeResult;

        for(int i=0; i < drDataList.size() ; i++)
        {
            try
            {
                DriverDataRequest ddr = drDataList.get(i);
                if(ddr.accountGUID != null && !ddr.accountGUID.isEmpty())
                {
	            	activityChangeResult = api.SubmitDriverData(ddr);
	
	                if(activityChangeResult != null && activityChangeResult.getResult()<= 0)
	                {
	                	if(ddr.type==DriverDataRequest.SELECT_VEHICLE || ddr.type==DriverDataRequest.CHANGE_TOUR)
	                	{
	                		Message newMsg = mHandler.obtainMessage();
	            	        newMsg.what = MSG_START_POLLING;
	        	            mHandler.sendMessageDelayed(newMsg, 2000);
	                	}
	                    mTDS.removeDDR(ddr.getDbID());
	                }
                }
                else
                {
                	mTDS.removeDDR(ddr.getDbID());
                    Log.w("Polling Service SDD", "Account GUID is null or empty in the DB");
                }
            }            
            catch(Exception e)
            {
                Log.w("PS: submitDrDataRequest", e.getMessage());
            }

        }
	}
	
	/**
	 * Callback from mTour.startDirectionsToStops: clients are told first, then the routes of every
	 * stop in mTour are saved.
	 */
	@Override
	public void onRouteTaskFinished() 
	{
		notifyRoutesFinished();
		List<Stop> stops = mTour.getStops();
		for(Stop s : stops)
		{
			mTDS.updateStopRoutes(s);			
		}
	}

	private void notifyRoutesFinished() 
	{
		notifyClients(MSG_ROUTES_FINISHED, null);
	}
	
	
	/**
	 * Drops to slow tracking when the last poll-triggering fix is over 15 min old. Otherwise it
	 * needs at least two fixes from the last 15 min spanning 7.5 min or more (any span once
	 * already slow). It then measures the diagonal of their bounding box and treats a value under
	 * 150 as resting. Resting while fast switches to slow, and moving while slow switches back to
	 * fast.
	 */
	private void amIRestingCheck()
	{
		try
		{
			if(mCurrentLocation!=null && System.currentTimeMillis()-mCurrentLocation.getTime() > 900000 && mFastTracking)
			{
				mFastTracking=false;
				RequestLocationUpdate(false);
			}
			else if(mLastNPolls!=null && mLastNPolls.size()>=2)
			{
				// Rebuilds the list and drops fixes 900000 ms (15 min) old or older.
				List<Location> mLastNPollsNew = new ArrayList<Location>();
				for(Location ll : mLastNPolls)
				{
					// keep polls only from the last 15 minutes...
					if(System.currentTimeMillis()-ll.getTime() < 900000 )
					{
						mLastNPollsNew.add(ll);
					}
				}
				mLastNPolls = mLastNPollsNew;
				// at least 2 polls left, spanning 7.5 minutes or more unless already tracking slowly
				if(mLastNPolls!=null && mLastNPolls.size()>=2 && 
						(!mFastTracking || mLastNPolls.get(mLastNPolls.size()-1).getTime() - mLastNPolls.get(0).getTime() >= 450000))
				{
					// The start values lie outside any real latitude or longitude, so the first
					// location sets all four bounds. Example: fixes at (10, 20) and (10.001,
					// 20.002) give N 10.001, S 10, E 20.002, W 20.
					double N = -99999.0f;
					double S = 99999.0f;
					double E = -99999.0f;
					double W = 99999.0f;

					for(Location l : mLastNPolls)
					{
						if(l.getLatitude()>N)
							N = l.getLatitude();
						if(l.getLatitude()<S)
							S = l.getLatitude();
						if(l.getLongitude()>E)
							E = l.getLongitude();
						if(l.getLongitude()<W)
							W = l.getLongitude();
						
					}
					// Distance from the north-west to the south-east corner, as GeoHelper computes
					// it, truncated to an int.
					int difference = (int) GeoHelper.EuclideanDistance(N, W, S, E);
					boolean isResting = difference < 150;
					
					if(isResting && mFastTracking)
					{
						mFastTracking=false;
						RequestLocationUpdate(false);
					}
					else if(!isResting && !mFastTracking)
					{
						mFastTracking = true;
						RequestLocationUpdate(true);
					}
				}
			}
		}	
		catch(Exception e)
		{
			Log.w("PS: amIResting failed. ", e.getMessage() );
		}
	}

	
	/**
	 * Handles client registration, the polling cycle, and manual poll or submit requests. A
	 * MSG_NEW_POLL_RESULT received here is sent on to all clients without a payload.
	 */
	class IncomingHandler extends Handler 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            	case MSG_NEW_POLL_RESULT:
            		notifyClients(MSG_NEW_POLL_RESULT, null);
            		break;
                case MSG_REGISTER_CLIENT:
                    synchronized(sClients)
                    {
                    	sClients.add(msg.replyTo);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    synchronized(sClients)
                    {
                    	sClients.remove(msg.replyTo);
                    }
                    break;
                // Arms the stats alarm and removes any queued start so only one cycle remains. It
                // then runs the resting check, queues a poll and posts itself again after 180 s.
                case MSG_START_POLLING:
                {
					mAlarmReceiver.setAlarm(getApplicationContext());

					removeMessages(MSG_START_POLLING);
    				Message newMsg = mHandler.obtainMessage();
					try
					{
						if(Constants.DEBUG)
							Log.d(tag, "runPolling message MSG_START_POLLING if no location "+mCurrentLocation+":"+System.currentTimeMillis());
							amIRestingCheck();
							mPollingTreadPool.execute(new PollingRunnable());
							newMsg.what = msg.what;
	            	}
	            	catch(Exception ex){}
                	// want the polling ABOUT every 3 minutes ...
                	sendMessageDelayed(newMsg, 180000);
                	break;
                }
                // Ends the cycle by cancelling the alarm and removing the pending self-post; a
                // poll already queued on the pool still runs.
                case MSG_STOP_POLLING:

					mAlarmReceiver.cancelAlarm(getApplicationContext());									

					removeMessages(MSG_START_POLLING);
                    break;
                case MSG_SUBMIT_REQUESTS:
                    mSubmitDriverDataThreadPool.execute(new SubmitDriverDataRunnable());
                    break;
                case MSG_RESEND_FEED:
                	mResendFeed = true;
                	// falls through to poll with the feed resent
                case MSG_UPDATE_DATA:
                	mPollingTreadPool.execute(new PollingRunnable());
                	break;
				case MSG_UPDATE_DATA_FROM_GCM:
					// outside app
					mPollingTreadPool.execute(new PollingRunnable(true));
					break;
				case MSG_MOVE_APP_TO_FOREGROUND:
					moveAppToForeground();
					break;
				default:
                    super.handleMessage(msg);
            }
        }
    }

	/**
	 * Starts this package's launch activity with FLAG_ACTIVITY_NEW_TASK, which Android requires
	 * when a Service starts an activity.
	 */
	private void moveAppToForeground()
	{
		if(Constants.DEBUG)
			Log.d(tag, "moveAppToForeground");
		String packageName = getPackageName();
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
