/*
 * Runs the driver's main screen: it draws the current tour's stops and routes on the map, opens a
 * dialog for the chosen stop and sends the driver's input to the server. Stops are always looked
 * up through getActualStops, which reads the HIDE_COMPLETED_STOPS preference on each call, and
 * stopPosition is an index into that list. Marker and tap handlers set stopPosition, and
 * showStopDialog, storeStop, the scan, note, navigation and photo handlers read it. Each tour
 * change, visibility event or route result ends in refreshTourOverlay, which clears the map and
 * rebuilds the marker and route lookups. Scanner, photo and dashboard results come back through
 * onActivityResult, keyed by the request codes below.
 */
package com.ralrarex.logistics.ui.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralrarex.fragment.NoteFragment;
import com.ralrarex.logistics.DynamicContentSettings;
import com.ralrarex.logistics.ONTPollingService;
import com.ralrarex.logistics.OnTimeDriverNavDrawerPopulator;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.StopDialogFragment;
import com.ralrarex.logistics.TouchInterceptor;
import com.ralrarex.logistics.dashboard.DashboardActivity;
import com.ralrarex.logistics.fragment.AvailableToursDialog;
import com.ralrarex.logistics.fragment.TourFragment;
import com.ralrarex.logistics.scan.IntentIntegrator;
import com.ralrarex.logistics.scan.IntentResult;
import com.ralrarex.logistics.util.PhotoIntentUtils;
import com.ralrarex.logistics.view.SignatureView;
import com.ralrarex.logisticsapi.CheckList;
import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.logisticsapi.SubmitStopPictureRequest;
import com.ralrarex.logisticsapi.Utilities;
import com.ralrarex.map.UpdateCamera;
import com.ralrarex.map.adapter.OSMapAdapter;
import com.ralrarex.map.marker.IMarker;
import com.ralrarex.map.marker.IMarkerListener;
import com.ralrarex.map.marker.MarkerBuilder;
import com.ralrarex.map.polyline.IPolyline;
import com.ralrarex.map.polyline.PolylineBuilder;
import com.ralrarex.model.Feed;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.Shipment;
import com.ralrarex.model.Stop;
import com.ralrarex.model.Task;
import com.ralrarex.model.Tour;
import com.ralrarex.model.Vehicle;
import com.ralrarex.ontkernel.AppSettings;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.DriverDataRequest;
import com.ralrarex.ontkernel.PollingService;
import com.ralrarex.ontkernel.StopsVisibilityChangedEvent;
import com.ralrarex.ontkernel.navdrawer.NavigationDrawerHelper;
import com.ralrarex.ontkernel.util.DeviceUtils;
import com.ralrarex.utils.Constants;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The main activity for On Time Driver application:
 * - manages application components and their interaction
 * - communicates with Service for OnTime API operations
 * - handles bound service connection
 */
public class OnTimeDriver extends BaseActivity {

    /**
     * Log tag used by the debug and error lines in this class.
     */
    public static final String DEBUG_TAG = "OnTimeDriver";
    /**
     * Intent action tried by onNavigation when the first navigation app is not installed.
     */
    private static final String INTENT_ACTION_START_MN = "android.intent.action.navigon.START_PUBLIC";
    /**
     * Request codes that onActivityResult uses to route results: photo pick, dashboard return, and
     * a check list code exposed for other classes.
     */
    private static final int REQUEST_CODE_GET_PHOTO     = 101;
    private static final int REQUEST_CODE_IDEM_LIGHT    = 200;
    public static final int REQUEST_CODE_CHECK_LIST     = 301;

    /**
     * Intent action for the device scanner. isMotorolaIntentAvailable checks that something
     * handles it, and onScanClick starts it.
     */
    private static String DW_DEMO_ACTION = "com.motorolasolutions.emdk.datawedge.DWDEMO";
    
    /**
     * Fragment manager tag that lets showStopDialog find and reuse a stop dialog that is already
     * attached.
     */
    public static final String STOP_DIALOG_FRAGMENT_TAG = "stop_dialog";
    
    /**
     * Index into the list returned by getActualStops, not into the tour's full stop list. When the
     * hide preference changes, the same index can point to a different stop.
     */
    private int stopPosition = 0;
    /**
     * The Stops and Routes in the map
     */
    private HashMap<IMarker, Stop> mMarkerToStopMap = new LinkedHashMap<IMarker, Stop>();
    /**
     * Polyline-to-stop lookup, filled by addTourRoutes and emptied with the marker map in
     * refreshTourOverlay.
     */
    private HashMap<IPolyline, Stop> mRouteToStopMap = new LinkedHashMap<IPolyline, Stop>();
    
    /**
     * Last stop dialog shown. storeStop, useScanResult and onStopNoteClick read it, so they expect
     * showStopDialog to have run first.
     */
    private StopDialogFragment mStopDialog;

    /**
     * The driver's own marker. Each location change replaces it, and it is checked first on marker
     * clicks.
     */
    private IMarker mMyLocationMarker;
    /**
     * The Click Listener for customised market info windows
     */
    private IMarkerListener mMarkerClickListener = new IMarkerListener() {

        @Override
		public boolean onMarkerClick(IMarker marker) {
            // A tap on the driver's own marker opens the work-hours action. Any other marker is
            // mapped back to its stop, and that stop's index in the current list opens the stop
            // dialog.
            if (marker.equals(mMyLocationMarker)) {
                onWorkhoursButtonClick(null);
            } else {
                // A marker missing from the map, or whose stop is no longer in the current list,
                // gives -1 and only shows the marker's info window.
                int markerIndex = getActualStops().indexOf(mMarkerToStopMap.get(marker));
                if (markerIndex != -1) {
                    setStopPosition(markerIndex);
                    showStopDialog();
                } else {
                    marker.showInfoWindow();
                 }
            }
			// Returning true consumes the click, so the map does not run its own default handling
			// for the marker.
			return true;
		}
    };

    /**
     * Handler on the main thread, used only to delay the camera move for the OSM map.
     */
    private Handler mHandler = new Handler();
    /**
     * One fragment instance reused for every tour view, so updateTourInfo calls always reach the
     * fragment that is on screen.
     */
    private TourFragment mTourFragment = new TourFragment();
 
    // track cooling state
    private boolean mCoolingState = false;

    /**
     * Kept in a field so onDestroy can unregister the same listener object.
     */
    private PhoneStateListener mCallStateListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The call state listener has an empty body, so registering it has no effect beyond
        // keeping the subscription open until onDestroy.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        mCallStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
            }
            
        };
        telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Registration lets onEvent(StopsVisibilityChangedEvent) receive events. onDestroy
        // unregisters it, so the bus does not hold a destroyed activity.
        EventBus.getDefault().register(this);

        AppSettings.setApiModeFromSharedPref(this);
        // mInstallUpdates is inherited; while it is set, the map listener and tour fragment are
        // not set up at creation.
        if (!mInstallUpdates)
            initializeComponents();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate. LISTEN_NONE stops telephony callbacks for this
        // listener.
        EventBus.getDefault().unregister(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * Configure View components on creation
     */
    private void initializeComponents() {
        // Sets the work-hour status on the login result only when one exists. Without a login
        // result this step is skipped.
        if (getLoginResult() != null)
            getLoginResult().setLastWorkhourStatus(1);

        // set a click listener on markers
        getMap().setOnMarkerClickListener(mMarkerClickListener);

        showTourFragment();
    }

    private void showTourFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Puts the tour fragment in the expander container, replacing whatever fragment was there.
        fragmentManager.beginTransaction().replace(R.id.expander_fragment, mTourFragment).commit();
    }
 
    @Override
    protected void doBindService() {
        // Starts service and then binds to it.
        Intent intent = new Intent(this, ONTPollingService.class);
        // The service is started before it is bound, so it keeps running after unbinding. onLogout
        // stops it explicitly when no re-login follows.
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    public List<Stop> getActualStops() {
        // fetch current preference about showing recent or all stops
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Default false means all stops are shown. The same key is read in onPrepareOptionsMenu
        // and addTourOverlay, and onLogin gives it a first value.
        boolean hideCompleted = sp.getBoolean("HIDE_COMPLETED_STOPS", false);
        return hideCompleted ? mTour.getActualStops() : mTour.getStops();
    }

    public Stop getCurrentStop(int position) {
        // Throws the list's index exception when position is outside the current stop list, e.g.
        // position 5 on a list of 5 stops.
        return getActualStops().get(position);
    }

    public void storeStop(final Stop stop,final SignatureView signatureview) {
        // Posts the stop's data on a new background thread and refreshes the tour view and map on
        // the calling thread right away, without waiting for the sends.
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "storeStop ontimedriver stop " + stop.getName() );

        // Sending runs on a background thread. The signature is sent only when the signature view
        // was changed; the pad is read here, before the dialog redraws and clears it. Task data is
        // sent only for tasks flagged as changed, and a task's flag is cleared before its data is
        // read, so a change made meanwhile is sent with the next store.
        final Bitmap bmp = signatureview.hasChanged() ? signatureview.getBitmap() : null;
        // The thread checks mTour and mStopDialog when it runs, not when it is created. If either
        // is null or the tour has no stops by then, nothing is sent.
        Thread t = new Thread() {
			public void run() {
			    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				
	            if (mTour != null && mTour.getStops() != null
	                    && mStopDialog != null) {
	                // Add stop sign
	                if( bmp != null ){
	                    // Save bitmap here
	                    // The encoded signature is stored on the stop first, because the request
	                    // reads it back from the stop.
	                    stop.setSignature(Utilities.BitMapToString( bmp ));
	                    submitDriverDataRequest(stop.getID(), 70, stop.getSignature());
	                }

	                // The local data store is updated before the stop's status, signature time and
	                // comment are submitted. The numeric codes pick the field on the server side.
	                mTDS.updateStop(stop);
	                submitDriverDataRequest(stop.getID(), 172, Integer.toString(stop.getStatus()));
	                submitDriverDataRequest(stop.getID(), 71, stop.getSignatureTimestamp());
	                submitDriverDataRequest(stop.getID(), 74, stop.getDriverComment());
	                // Only tasks marked changed, for example by a matching scan in useScanResult,
	                // are sent and passed to prepareDropoff.
	                for (int i = 0; i < stop.getTasks().size(); i++) {
	                    Task driverTask = stop.getTasks().get(i);
	                    if (driverTask.isChanged()) {
	                        driverTask.setChanged(false);
	                        submitDriverDataRequest(driverTask.getId(), 122, Integer.toString(driverTask.getQuantityActual()));
	                        submitDriverDataRequest(driverTask.getId(), 120, Integer.toString(driverTask.getStatus()));
	                        submitDriverDataRequest(driverTask.getId(), 121, driverTask.getDriverComment());
	                        prepareDropoff(driverTask,stop.getID());
	                    }
	                }
	            }
			}
        };
		// The UI refresh below is outside the try around the sends, so a refresh failure cannot
		// stop the thread, and a send failure cannot skip the refresh.
		t.start();

		// An exception in updating the fragment or redrawing the map is logged as a warning and
		// not passed on to the caller.
		try{
	        mTourFragment.updateTourInfo(false);
	        refreshTourOverlay();
		} catch (Exception e){
			Log.w("store stop",e.getMessage());
		}
    }

    private void prepareDropoff(Task driverTask, int stopID) {
        // Only tasks of type 1 are copied onward. The search runs over mTour.getActualStops()
        // directly, whatever the hide preference says.
        if (driverTask.getType() == 1) {
            boolean dropOffFound = false;
            for (Stop s : mTour.getActualStops()) {
                if( s.getID()!=stopID ){
                    for (Task t : s.getTasks()) {
                        // The first task with the same shipment id on another stop gets the
                        // pickup's actual quantity as both required and actual quantity; e.g.
                        // picking up 7 sets 7 and 7 on that task.
                        if (t.getShipmentId() == driverTask.getShipmentId()) {
                            t.setQuantityRequired(driverTask.getQuantityActual());
                            t.setQuantityActual(driverTask.getQuantityActual());

                            // checklist of the pickup task applies to the drop-off task too
                            if (t.getCheckList() != null && t.getCheckList().getSameAsPickup()) {
                                // Writing the pickup check list to a Parcel and reading it back
                                // gives the drop-off task its own copy, so later edits to one list
                                // do not change the other.
                                Parcel parcel = Parcel.obtain();
                                parcel.writeParcelable(driverTask.getCheckList(), 0);
                                parcel.setDataPosition(0);

                                try {
                                    // Reading needs the check list class's own class loader to
                                    // rebuild the parcelable. A failure is logged, and the
                                    // drop-off keeps its old list.
                                    CheckList clonedItem = parcel.readParcelable(driverTask.getCheckList().getClass().getClassLoader());
                                    clonedItem.setSameAsPickup(true);
                                    t.setCheckList(clonedItem);
                                } catch (Exception ex) {
                                    Log.d("asdf", "asdf", ex);
                                }

                                // The Parcel returns to the pool whether or not the read
                                // succeeded.
                                parcel.recycle();
                            }

                            dropOffFound = true;
                            break;
                        }
                    }
                }
                // Stops the outer loop too, so at most one drop-off task is updated per pickup
                // task.
                if (dropOffFound) break;
            }
        }
    }
    
      private Bitmap getStopBitmap(Stop stop) {
            Bitmap bmp;
      // Counts stops in the current list at exactly the same coordinates, the stop itself
      // included. sameLocationIndex is the number of those with a lower sort order; e.g. sort
      // orders 4, 5 and 7 at one point give stop 5 an index of 1.
      int nrStopsAtSameLocation = 0;
      int sameLocationIndex = 0;
      for (int i = 0; i < getActualStops().size(); i++) {
          Stop s = getActualStops().get(i);
          if (s.getLocation().getLatLng().equals(stop.getLocation().getLatLng())) {
              nrStopsAtSameLocation++;
              if( s.getSortOrder()<stop.getSortOrder() )
                  sameLocationIndex++;
          }
      }
      
      // A stop alone at its point gets a single pin coloured by status: 1 green, 2 red, any other
      // value purple.
      if (nrStopsAtSameLocation==1){

          int resId = R.drawable.pin_purple;
          switch( stop.getStatus() ){
              case 1 : resId = R.drawable.pin_green; break;
              case 2 : resId = R.drawable.pin_red; break;
          }
        
          bmp = BitmapFactory.decodeResource( getResources(), resId );
          
          // Decoded resources are copied to a mutable ARGB_8888 bitmap because a Canvas can only
          // draw on a mutable bitmap.
          bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
          Canvas c = new Canvas(bmp);
  
          Paint paint = new Paint();
          paint.setTextAlign(Paint.Align.CENTER);
          // Text height is a fifth of the pin height, e.g. 20 px on a 100 px pin.
          paint.setTextSize(c.getHeight()/5);

          paint.setAntiAlias(true);
          paint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
          paint.setColor(Color.WHITE);
          // Sort orders 1 to 98 are drawn as the number. 0, negative values and 99 or more are
          // drawn as "S".
          c.drawText((stop.getSortOrder()<99 && stop.getSortOrder()>=1) ? Integer.toString(stop.getSortOrder()) : "S",(int)(bmp.getWidth()*0.5),  (float)(bmp.getHeight()*0.32), paint);
          
      }
      else{
          // At a shared point, the stop with the lowest sort order gets the first multi-pin image
          // uncut; the others get the multi-pin image cut to a height that grows with their index.
          if (sameLocationIndex==0) {
              // read drawable multi1 here ...
              int resId = stop.getCompleted() ? R.drawable.multipin1_green : R.drawable.multipin1_purple;
              bmp = BitmapFactory.decodeResource( getResources(), resId );
          } else { 
              // read drawable multi here ...
              int resId = stop.getCompleted() ? R.drawable.multipin_green : R.drawable.multipin_purple;
              bmp = BitmapFactory.decodeResource( getResources(), resId );
    
              // cut the bitmap here ...
              int height = (int)Math.floor( bmp.getWidth() * 1.5227) + (sameLocationIndex+1 ) * (bmp.getWidth()-2);
              // Example: width 44 gives floor(44 × 1.5227) = 66, plus (index + 1) × 42; index 1
              // gives 150 px, which is then capped at the image's own height.
              if( height>bmp.getHeight() )
                  height = bmp.getHeight();
              // Keeps the top part of the image at full width, so a stop with a higher index shows
              // more of the stacked image.
              bmp = Bitmap.createBitmap( bmp, 0, 0, bmp.getWidth(), height );
    
          }
          
          bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
          Canvas c = new Canvas(bmp);
  
          Paint paint = new Paint();
          paint.setTextAlign(Paint.Align.CENTER);
          // Text size comes from the width here, e.g. a 30 px wide pin gets 16 px text, and the
          // same 1 to 98 or "S" rule applies.
          paint.setTextSize((float)(c.getWidth()/1.875));
          paint.setAntiAlias(true);
          paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
          paint.setColor(Color.WHITE);
          c.drawText((stop.getSortOrder() <99 && stop.getSortOrder()>=1) ? Integer.toString(stop.getSortOrder()) : "S",(int)(bmp.getWidth()*0.47),(float)(bmp.getWidth()* 0.67), paint);
      }
      return bmp;
    }

    private void addTourOverlay() {
        // Does nothing when the tour has no stop list.
        if (mTour.getStops() != null) {
            //Marker
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean hide = sp.getBoolean("HIDE_COMPLETED_STOPS", false);
            // Markers and routes get the same hide flag. The zoom afterwards leaves out the
            // driver's position.
            addTourMarkers(hide);
            addTourRoutes(hide);
            zoomToTourMarkers(false);
        }
    }

    private void addTourMarkers(boolean hide) {
        for (Stop stop : getActualStops()) {
            // Completed stops are skipped when hiding is on, whatever getActualStops returned.
            if (hide && stop.getCompleted())
                continue;
            LatLng stopPoint = new LatLng(stop.getLocation().getLatLng().latitude, stop.getLocation().getLatLng().longitude);

            Bitmap bmp = getStopBitmap( stop );

            IMarker marker = getMap().addMarker(new MarkerBuilder()
                    .position(stopPoint)
                    .icon(bmp));
            // The mapping is what the marker click listener uses to find the tapped stop.
            mMarkerToStopMap.put(marker, stop);
        }
    }
    
    private void addTourRoutes(boolean hide) {
        // The do-while loop needs the emptiness check because its body runs once before the size
        // test. getActualStops is read again on each pass.
        if (!getActualStops().isEmpty()) {
            int i = 0;
            do {
                Stop stop = getActualStops().get(i);
                
                if (!hide || !stop.getCompleted()) {
                    int color = stop.getColorForStopStatus();
                    List<LatLng> route = stop.getRouteTo();
                    
                    // A stop without a route only adds a marker. Its line is 5 units wide,
                    // coloured by the stop's status.
                    if (route != null) {
                        PolylineBuilder polylineBuilder = new PolylineBuilder()
                                                            .width(5)
                                                            .color(color);
                        polylineBuilder.addPoints(route);
                        
                        IPolyline line = getMap().addPolyline(polylineBuilder);
                                
                        mRouteToStopMap.put(line, stop);
                    }
                }
                i++;
            } while (i < getActualStops().size());
        }
    }
    
    private void zoomToTourMarkers(boolean includeMyLocation) {
        // An empty list leaves the camera as it is.
        int stops = getActualStops().size(); 
        if (stops == 1) {
            Stop stop = getActualStops().get(0);
            LatLng center = new LatLng(stop.getLocation().getLatLng().latitude, stop.getLocation().getLatLng().longitude);
            
            // On tablets the center longitude is scaled by 0.98, e.g. 10.0 becomes 9.8, moving the
            // stop right of center.
            if (DeviceUtils.isTablet(this))
                center = new LatLng(center.latitude, center.longitude * 0.98);// show center of map shifted to be visable left of expander
            
            // A single stop is shown at zoom 11 instead of fitting bounds to one point.
            getMap().animateCamera(UpdateCamera.newZoom().zoom(11).point(center));

        } else if (stops > 1) {
            // Bounds cover every stop in the current list, including completed ones when those are
            // in the list.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (Stop stop : getActualStops()) {
                LatLng stopPoint = new LatLng(stop.getLocation().getLatLng().latitude, stop.getLocation().getLatLng().longitude);
                boundsBuilder.include(stopPoint);
            }
            
            // The driver's position is added only when asked and when a location marker exists.
            if (includeMyLocation && mMyLocationMarker != null)
                boundsBuilder.include(mMyLocationMarker.getPosition());
            
            LatLngBounds bounds = boundsBuilder.build();
            
            // The southwest corner moves west by twice the longitude span; e.g. 10 to 12 becomes 6
            // to 12, so the stops fill the right third of the view.
            if (DeviceUtils.isTablet(this)) {
                // Shift bounds to show center of map shifted to be visable left of expander
                double swLongitude = bounds.southwest.longitude  - 2.0 * (bounds.northeast.longitude - bounds.southwest.longitude);
                bounds = new LatLngBounds(new LatLng(bounds.southwest.latitude, swLongitude), bounds.northeast);
            }
            
            animateMapToBounds(bounds);
        }
    }

    /**
     * Make map animation to given bounds. As workaround in case Map showed as grid (happen for OSM map) delay animation
     * @param bounds of map to be shown
     */
    protected void animateMapToBounds(LatLngBounds bounds) {
        // wait some time otherwise it shows GridView for OSM
        final UpdateCamera updateCamera = UpdateCamera.newBounds().bounds(bounds).boundToScreenSize(this);

        // For the OSM map, the move waits 2500 ms. The camera update is built before the delay, so
        // it uses the bounds passed in here.
        if (getMap() instanceof OSMapAdapter) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMap().animateCamera(updateCamera);
                }
            }, 2500);
        } else {
            getMap().animateCamera(updateCamera);
        }
    }

//===================================================================================
// Options Menu
//===================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs the base menu setup first so the voice item exists before its visibility is set
        // from the dynamic content settings.
        super.onCreateOptionsMenu(menu);
        
        // The following code enable/disable "Voice msg" menu item (depending on Dynamic content) 
        menu.findItem(R.id.menu_voice_record).setVisible(DynamicContentSettings.showVoiceMessageMenu(mSettings.getDriverAppDynamicContent()));
         
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // set menu state according to last settings
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The check mark mirrors the stored preference each time the menu is prepared.
        final MenuItem showOnlyRecentStops = menu.findItem(R.id.menu_recent_stops);
        showOnlyRecentStops.setChecked(sp.getBoolean("HIDE_COMPLETED_STOPS", false));
     
        return true;
    }

    public void setStopPosition(int stopPosition) {
        // Callers must pass an index into getActualStops, since showStopDialog and the stop
        // handlers look it up there.
        this.stopPosition = stopPosition;
    }

    @Override
    protected void onLocationChanged() {
        super.onLocationChanged();

        // The base class handles the location change first, then the driver marker is redrawn at
        // mCurrentLocation.
        addMyLocationMarker();
    }

    private void addMyLocationMarker() {
        if (mCurrentLocation != null) {
            // The old marker is removed before a new one is added, so only one driver marker stays
            // on the map.
            if (mMyLocationMarker != null) {
                mMyLocationMarker.remove();
            }

            mMyLocationMarker = getMap().addMarker(new MarkerBuilder()
                    .position(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude())
                    .icon(R.drawable.truck));
        }
    }

    @Override
    protected void onTourChanged() {
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "onTourChanged ontimedriver");
        // Tour ID 0 only updates the fragment. Any other ID also closes the stop dialog, switches
        // to the tour view and redraws the map.
        mTourFragment.updateTourInfo(false);
           
        if (mTour.getID() != 0) {
            dismissStopDialog();
            onNavMenuItemClicked(OnTimeDriverNavDrawerPopulator.TOUR); // go to overview

            addMyLocationMarker();
            refreshTourOverlay();
        }
        super.onTourChanged();
    }

    /** Called by EventBus when the visibility of stops changes */
    public void onEvent(StopsVisibilityChangedEvent event) {
        mTourFragment.updateStopList();
        refreshTourOverlay();
    }

    private void refreshTourOverlay() {
        // Both lookup maps are cleared along with the map, so clicks on old markers cannot resolve
        // to stops.
        getMap().clear();
        mMarkerToStopMap.clear();
        mRouteToStopMap.clear();
        addTourOverlay();
        refreshPOIs();
    }
    
    public void onEditTourClick(View v) {
    	// Needs at least 4 stops; with fewer, tapping does nothing.
    	if (this.mTour.getStops() != null && this.mTour.getStops().size() >= 4){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		final View editTourDialogView = getLayoutInflater().inflate(R.layout.edit_tour_dialog, null);
    		View titleView = getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
    		// The dialog cannot be cancelled by back or outside taps; only the title's close
    		// button and the change button dismiss it.
    		builder.setView(editTourDialogView).setCancelable(false).setCustomTitle(titleView);
    		final AlertDialog editTourDialog = builder.create();
    		
    		TextView title_txt = (TextView) titleView.findViewById(R.id.title);
    		title_txt.setText(R.string.edit_tour);
    		titleView.findViewById(R.id.warning).setVisibility(View.GONE);
    		titleView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				editTourDialog.dismiss();
    			}
    		});
    		
    		final TouchInterceptor stops = (TouchInterceptor) editTourDialogView.findViewById(R.id.stoplist);
    		// The adapter works on the full stop list and is told whether the first and last stops
    		// have tasks.
    		final EditTourBaseAdapter tbAdapter = new EditTourBaseAdapter(this, mTour.getStops(),
            		mTour.getStops().get(0).hasTasks(),
            		mTour.getStops().get(mTour.getStops().size() - 1).hasTasks());
			stops.setAdapter(tbAdapter);
			stops.setDropListener(tbAdapter.mDropListener);
			
			registerForContextMenu(stops);
			
			Button changeTourBtn = ((Button) editTourDialogView.findViewById(R.id.btn_change_tour));
			changeTourBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new order is sent under the tour ID only when it differs, and the
					// progress dialog then waits for the reply. Either way the dialog closes.
					if (tbAdapter.orderChanged()) {
						submitDriverDataRequest(mTour.getID(), 73, tbAdapter.getNewOrder());
						mProgressDialog.show();
					}
					editTourDialog.dismiss();
				}
			});
			
    		editTourDialog.show();
    	}
    }
    
    /**
     * Shows a dialog containing more options about the selected stop.
     */
    protected void showStopDialog() {
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "showStopDialog");
        // A first or last stop without tasks gets a toast instead of the dialog.
        if( (stopPosition == 0 ||stopPosition==(getActualStops().size() - 1)) 
            && !getActualStops().get(stopPosition).hasTasks()) {
            Toast.makeText(this, getString(R.string.msg_stop_without_tasks), Toast.LENGTH_LONG).show();
        }
        else{          
            // An attached dialog is dismissed and shown again with the same tag instead of adding
            // a second one.
            mStopDialog = (StopDialogFragment) getSupportFragmentManager().findFragmentByTag(STOP_DIALOG_FRAGMENT_TAG);
            if (mStopDialog == null) {
                mStopDialog = StopDialogFragment.newInstance(R.style.AppBaseTheme, stopPosition);
            } else {
	            mStopDialog.dismiss();
	        }

            try{
                // If the fragment is already added, the exception is swallowed and the earlier
                // dialog stays as it is.
                mStopDialog.show(getSupportFragmentManager(), STOP_DIALOG_FRAGMENT_TAG);
            }catch (IllegalStateException e){
                // DialogFragment can not be attached, already in backstack.
            }
        }
    }
    public void dismissStopDialog() {
        // getShowsDialog keeps dismiss from running on a fragment that is not being used as a
        // dialog.
        if (mStopDialog != null && mStopDialog.getShowsDialog()) {
            mStopDialog.dismiss();
        }
    }
    public StopDialogFragment getStopDialog(){
        return mStopDialog;
    }

    public void onCloseStopClick(MenuItem menuItem) {
        dismissStopDialog();
    }

    public void onStopNoteClick(MenuItem menuItem) {
        // The note fragment gets the stop's existing feed, looked up by the stop ID as text, and
        // the phone menu from the open stop dialog.
        Stop stop = getActualStops().get(stopPosition);
        final Feed feed = mFeedsFragment.getStopNote(Integer.toString(stop.getID()));
        final NoteFragment frag = NoteFragment.newInstance(stop,mFeedsFragment,feed,mStopDialog.getStopDialog().getPhoneMenu());
        frag.show(getSupportFragmentManager(), "stopNote");
    }

    public void onNavigation(MenuItem menuItem) {
        Stop stop = getActualStops().get(stopPosition);

        StringBuilder qb = new StringBuilder( stop.getLocation().toString() );

        LatLng location = stop.getLocation().getLatLng();
        PackageManager pm = getPackageManager();
        
        // Navigation apps are tried in turn: an app found by its package's launch intent, then the
        // START_PUBLIC action, then a google.navigation URI.
        Intent ptvIntent = pm.getLaunchIntentForPackage("com.ptvag.navigation.app");
        if(ptvIntent!=null){
            ptvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ptvIntent.putExtra("action", "startNavigation");
            ptvIntent.putExtra("longitude", location.longitude);
            ptvIntent.putExtra("latitude", location.latitude);
            ptvIntent.putExtra("name", stop.getName());
            startActivity(ptvIntent);
        }
        else{

            String INTENT_EXTRA_KEY_LATITUDE = "latitude";
            String INTENT_EXTRA_KEY_LONGITUDE = "longitude";
            String INTENT_EXTRA_KEY_FREE_TEXT_ADDRESS = "free_text_address";
      
            // The action gets coordinates and, when the location text is not empty, a free-text
            // address.
            Intent intent = new Intent(INTENT_ACTION_START_MN);
            intent.putExtra(INTENT_EXTRA_KEY_LATITUDE, location.latitude);
            intent.putExtra(INTENT_EXTRA_KEY_LONGITUDE, location.longitude);
            if( qb.length()>0 )
                intent.putExtra(INTENT_EXTRA_KEY_FREE_TEXT_ADDRESS, qb.toString());

            List<ResolveInfo> queryResults = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // is Navigon installed on the device? if not go to Google Navi
            if(queryResults != null && queryResults.size() > 0) {
                startActivity(intent);
            } else {
                String query;
                // A stop with a street address is searched by its full location text. Otherwise
                // coordinates are used in US format so the decimal separator is a point, e.g.
                // ll=52.520000,13.405000.
                if (stop.getLocation().getStreetAddress() != null
                        && stop.getLocation().getStreetAddress().length() > 0) {
                    query = "q=" + Uri.encode(stop.getLocation().toString());
                } else {
                    query = String.format(Locale.US, "ll=%f,%f", location.latitude, location.longitude);
                }
                Uri uri = Uri.parse("google.navigation:" + query);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
    
                List<ResolveInfo> intentInfo = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                // The toast shows both when no activity matches and when starting the match
                // throws.
                if (intentInfo.size() > 0) {
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.msg_application_missing), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.msg_application_missing), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void showSelectVehicleDialog(LoginResult loginResult) {
        // The stop-polling message goes to the service before the tour is reset; if sending fails,
        // this is only logged.
        try {
            // Without a bound service the message is skipped.
            if (mService != null)
                mService.send(Message.obtain(null, PollingService.MSG_STOP_POLLING, 0, 0));
        } catch (RemoteException e) {
            Log.w("Driver onChangeTour()", "Stop polling message failed");
        }
        
        // reset tour
        mTour = new Tour();
        // The empty Tour is stored locally before the map is cleared and the fragment is refreshed
        // with true.
        mTDS.updateTour(mTour);

        getMap().clear();
        mTourFragment.updateTourInfo(true);
        onNavMenuItemClicked(OnTimeDriverNavDrawerPopulator.TOUR);
        
        // The base dialog opens only after the tour reset above.
        super.showSelectVehicleDialog(loginResult);
    }

    /**
     * On Tour Change: menu option
     */
    public boolean onChangeTour(MenuItem menuItem){
        // Switches to the tour view first so the tour list is shown behind the tours dialog.
        // Requires a login result for the account GUID.
        onNavMenuItemClicked(OnTimeDriverNavDrawerPopulator.TOUR);
        mTourFragment.updateTourInfo(false);
        DialogFragment frag = AvailableToursDialog.newInstance(getLoginResult().getAccountGuid());
        frag.show(getSupportFragmentManager(), "availableTours");
        return true;
    }

    /**
     * Method to reset tour ID. To be triggered from: activites or fragments
     */
    public void resetTourID() {
        // Same reset as in showSelectVehicleDialog, without stopping polling or changing the
        // drawer selection.
        mTour = new Tour();
        mTDS.updateTour(mTour);

        getMap().clear();
        mTourFragment.updateTourInfo(true);
    }

    @Override
    public void onRouteTaskFinished() {
        refreshTourOverlay();
    }

    @Override
    protected void onLogout(boolean reLogin) {
        // The base logout runs first. The fragment and feeds are then reset.
        super.onLogout(reLogin);

        mTourFragment.updateTourInfo(false);
        if (mFeedsFragment != null) mFeedsFragment.resetFeeds();

        // Without a re-login, the service started in doBindService is stopped.
        if (reLogin == false) {
            // Stop the service
            Intent intent = new Intent(this, ONTPollingService.class);
            stopService(intent);
        }
    }

    @Override
    protected void onLogin() {
        // With the light settings, the dashboard opens first, and its result brings back the login
        // dialog.
        if(mSettings.isIdemLight()) {
            // active Dashboard tab by default
            onNavMenuItemClicked(OnTimeDriverNavDrawerPopulator.IDEM);
        }

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Only set a default if the preference doesn't exist yet
        if (!sp.contains("HIDE_COMPLETED_STOPS")) {
            // The stored flag is the opposite of the show default; a stored value from an earlier
            // run is kept. commit writes it before super.onLogin continues.
            boolean showCompletedStopsDefault = DynamicContentSettings.showCompletedStops(mSettings.getDriverAppDynamicContent());
            sp.edit().putBoolean("HIDE_COMPLETED_STOPS", !showCompletedStopsDefault).commit();
        }
        
        super.onLogin();
    }

    /**
     * Opens the customer website in a browser
     * @return always true
     */
    public boolean onCustomerLogo(MenuItem menuItem) {
        // Opens a fixed web address in whatever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.customer-portal.example/home/"));
        startActivity(intent);
        return true;
    }

    /**
     * Cooling display
     */
    public boolean onCooling(MenuItem menuItem){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View coolingView = getLayoutInflater().inflate(R.layout.cooling_dialog, null);
        final Button btn1 = (Button) coolingView.findViewById(R.id.btn_camera1);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mCoolingState is a field, so its value carries over between openings of the
                // dialog. Each tap switches the background and the button label.
                mCoolingState = !mCoolingState;
                if (mCoolingState) {
                    coolingView.setBackgroundResource(com.ralrarex.logistics.R.drawable.temperaturverlauf);
                    btn1.setText(R.string.temp_trend_back);
                } else {
                    coolingView.setBackgroundResource(com.ralrarex.logistics.R.drawable.cooler_page);
                    btn1.setText(R.string.temp_trend);
                }
            }
        });

        builder.setView(coolingView).setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The OK listener is set after show; it only dismisses this dialog.
        Button btn = (Button) coolingView.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return true;
    }

    protected void onAlertReceived() {
        if (mAlertMessage != null) {
            // Needs content of at least three characters whose third is a digit; e.g. "XY3…" gives
            // 3.
            final String code = mAlertMessage.getContent().substring(2, 3);
            int c = Integer.parseInt(code);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(android.R.string.ok, null);

            LinearLayout img = new LinearLayout(this);
            img.setBackgroundColor(Color.TRANSPARENT);
            // Digits 1 to 4 pick an image; any other digit leaves the layout transparent with no
            // image.
            switch (c) {
            case 1:
                img.setBackgroundResource(R.drawable.a1);
                break;
            case 2:
                img.setBackgroundResource(R.drawable.a2);
                break;
            case 3:
                img.setBackgroundResource(R.drawable.a3);
                break;
            case 4:
                img.setBackgroundResource(R.drawable.a4);
                break;
            }
            builder.setView(img);
            builder.create().show();

            // mAlertMessage is cleared after the sound, so a later call without a new alert shows
            // nothing.
            playSound(mNewMessageSoundId);

            // do this to avoid display of dialog multiple times
            mAlertMessage = null;
        }
    }

    @Override
    protected void onTourUpdate(boolean isSameTour, Tour updateTour) {
        if(Constants.DEBUG) Log.d(DEBUG_TAG, "onTourUpdate:" + isSameTour + updateTour.getName());
        // Only status 99 refreshes the fragment at once; other updates wait for the change
        // listeners.
        if (updateTour.getStatus() == 99)
            mTourFragment.updateTourInfo(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The check uses the current mTour at tap time, not updateTour, so status 99 sends
                // no download confirmation.
                if (mTour.getStatus() != 99)
                    submitDriverDataRequest(mTour.getID(), DriverDataRequest.TOUR_DOWNLOADED, "ok");
            }
        }).setCancelable(false);
        
        TextView textView = new TextView(this);
        String title;
        // Same-tour updates use the deleted message for status 99 and the updated message
        // otherwise. A different tour gets the changed message.
        if (isSameTour) {
            if (updateTour.getStatus() == 99)
                title = String.format(getString(R.string.msg_tour_deleted), updateTour != null ? updateTour.getName() : "");
            else
                title = String.format(getString(R.string.msg_tour_updated), updateTour != null ? updateTour.getName() : "");
        } else {
            title = getString(R.string.msg_tour_changed);
        }
        textView.setText(title);
        builder.setCustomTitle(textView);

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        playSound(mNewMessageSoundId);
    }

    /**
     * Invokes the device's scanner
     */
    public void onScanClick(MenuItem menuItem){

        // check if Motorola DataWedge intent is available
        if (isMotorolaIntentAvailable()) {
            Toast.makeText(this, "Motorola scanner found!! ", Toast.LENGTH_LONG).show();
            // The scanner activity is started with the integrator's request code, so
            // onActivityResult treats its result the same as the default scanner's.
            Intent i = new Intent();
            i.setAction(DW_DEMO_ACTION);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            startActivityForResult(i, IntentIntegrator.REQUEST_CODE);
        }
        else { // default scanner
            // Without that action, the integrator's own scan flow is used.
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        }
    }

    public boolean isMotorolaIntentAvailable() {
        final PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(DW_DEMO_ACTION);
        // True when at least one activity handles the scanner action with the default category.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scan results are used only when RESULT_OK is returned.
        if ((requestCode == IntentIntegrator.REQUEST_CODE) && (resultCode == RESULT_OK)) {
            //retrieve scan result
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                useScanResult( scanResult.getContents() );
            }
        }
        else if (requestCode == REQUEST_CODE_GET_PHOTO) {
            if (resultCode == RESULT_OK) {
                // No data or no URI falls back to the default photo URI.
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    uri = PhotoIntentUtils.getDefaultUri(this);
                } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    // A content uri is no file path; the file's path is its "_data" column.
                    Cursor c = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    // Assumes the query returns a row with a non-null path; the first row's path
                    // becomes a file URI.
                    c.moveToFirst();
                    uri = Uri.fromFile(new File(c.getString(0)));
                    c.close();
                }
                // Only the path is passed on, so the chosen file is compressed and sent in place.
                submitPhoto( uri.getPath() );
            }
        }
        else if (requestCode == REQUEST_CODE_IDEM_LIGHT) {
            // show login dialog
            showLoginDialog();
        }
    }

    public void submitPhoto(final String imagePath) {
        // The stop ID is read on the main thread before the task starts, so a later change of
        // stopPosition does not affect the upload.
        Stop currentStop = getActualStops().get(stopPosition);
        final int stopID = currentStop.getID();

        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The image file is compressed before the request is built, and the upload's
                // result is not checked.
                Utilities.compressImageFile( imagePath );

                LogisticsAPI5 api = new LogisticsAPI5();
                SubmitStopPictureRequest request = new SubmitStopPictureRequest(getLoginResult().getAccountID(), stopID, imagePath);
                api.submitStopPicture(request);

                return null;
            }
        }.execute();
    }

    /**
     * Called with the result of a scan: the contents of the code
     */
    private void useScanResult(final String contents) {
        // Null or empty contents are ignored without a message.
        if ((contents != null) && (contents.length() != 0)) {
            boolean codeFound = false;
            // Fields are split on "|". Field 0 is the code, 1 the product and 3 the quantity; with
            // nine or more fields, 5 to 8 form the destination.
            String[] strs = contents.split("\\|");
            if (strs.length >= 5) {
                String qty = strs[3];
                String code = strs[0];
                String product = strs[1];
                String destination = "";
                // E.g. fields 5 to 8 of "Street", "City", "12345", "DE" give "Street, 12345 City,
                // DE".
                if (strs.length >= 9) {
                    destination = String.format(Locale.US, "%s, %s %s, %s", strs[5], strs[7], strs[6], strs[8]);
                }
                // -1 marks a quantity that could not be parsed, so the actual quantity is left as
                // it is. Parsed values are cut to int, e.g. 2.7 becomes 2.
                double quantity = -1;
                try {
                    quantity = Double.parseDouble(qty);
                } catch (NumberFormatException e){ }

                List<Task> tasks = getActualStops().get(stopPosition).getTasks();
                for (Task driverTask : tasks) {
                    // Every task whose reference matches, ignoring case, gets status 1 and is
                    // marked changed, so the next storeStop sends it. mStopDialog must be open for
                    // the list refresh.
                    if (code.equalsIgnoreCase(driverTask.getReference())) {
                        codeFound = true;
                        driverTask.setStatus(1);
                        driverTask.setChanged(true);
                        if (quantity != -1) {
                            driverTask.setQuantityActual((int) quantity);
                        }
                        mStopDialog.updateTasksList();
                    }
                }

                // With no match, the user is asked whether to report the scan anyway.
                if (!codeFound) {
                    // Wrong code
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.title_code_not_found)
                            .setMessage(String.format(Locale.US, getString(R.string.msg_code_not_found), product, qty, destination))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Send scan result for the shipment of the stop's only task
                                    Stop stop = getActualStops().get(stopPosition);
                                    // The stop is looked up again at tap time, and contents go to
                                    // the shipment only when the stop has exactly one task.
                                    if (stop.getTasks().size() == 1) {
                                        final Task driverTask = stop.getTasks().get(0);
                                        submitDriverDataRequest(driverTask.getShipmentId(), 125, contents);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.title_code_not_found)
                        .setMessage(R.string.msg_code_wrong_format)
                        .setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
        }
    }

    /**
     * Show photo picker
     */
    public void onPickPhotoClick(MenuItem menuItem) {
        // The result comes back in onActivityResult under REQUEST_CODE_GET_PHOTO.
        startActivityForResult(PhotoIntentUtils.buildPickPhotoIntent(this), REQUEST_CODE_GET_PHOTO);
    }

    public Tour getFullTour() {
        // Returns the whole tour object, not the list filtered by the hide preference.
        return mTour;
    }

    public void onStopsItemClick(int position) {
        // position must index getActualStops, the list showStopDialog reads.
        stopPosition = position;
        showStopDialog();
    }

    public AppSettings getSettings() {
        return mSettings;
    }

//===================================================================================
//  Navigation drawer
//===================================================================================
    @Override
    @TargetApi(14)
    protected void initializeDrawerNavigation(Bundle savedInstanceState) {
        super.initializeDrawerNavigation(savedInstanceState);
        // The drawer is filled before updateNavDrawer, which looks items up by code.
        NavigationDrawerHelper.populate(new OnTimeDriverNavDrawerPopulator());

        updateNavDrawer();
    }

    @Override
    protected void updateNavDrawer() {
        super.updateNavDrawer();
        
        // Each drawer item's visibility follows one dynamic content setting, applied every time
        // the drawer is updated.
        if (DynamicContentSettings.showLoginBtn(mSettings.getDriverAppDynamicContent())) {
            NavigationDrawerHelper.getNavDrawerItem(9).setVisible(true);
        } else {
            NavigationDrawerHelper.getNavDrawerItem(9).setVisible(false);
        }

        if (DynamicContentSettings.showWorkhourActionBtn(mSettings.getDriverAppDynamicContent())) {
            NavigationDrawerHelper.getNavDrawerItem(6).setVisible(true);
        } else {
            NavigationDrawerHelper.getNavDrawerItem(6).setVisible(false);
        }
        
        if (DynamicContentSettings.showOsmBtn(mSettings.getDriverAppDynamicContent())) {
            NavigationDrawerHelper.getNavDrawerItem(5).setVisible(true);
        } else {
            NavigationDrawerHelper.getNavDrawerItem(5).setVisible(false);
        }
        
        if (DynamicContentSettings.showIdemBtn(mSettings.getDriverAppDynamicContent())) {
            NavigationDrawerHelper.getNavDrawerItem(OnTimeDriverNavDrawerPopulator.IDEM).setVisible(true);
        } else {
            NavigationDrawerHelper.getNavDrawerItem(OnTimeDriverNavDrawerPopulator.IDEM).setVisible(false);
        }
        
        if (DynamicContentSettings.showTourChangeMenu(mSettings.getDriverAppDynamicContent())) {
            NavigationDrawerHelper.getNavDrawerItem(OnTimeDriverNavDrawerPopulator.CHANGE_TOUR).setVisible(true);
        } else {
            NavigationDrawerHelper.getNavDrawerItem(OnTimeDriverNavDrawerPopulator.CHANGE_TOUR).setVisible(false);
        }
        
        if (DynamicContentSettings.showVehicleChangeMenu(mSettings.getDriverAppDynamicContent())) {
            NavigationDrawerHelper.getNavDrawerItem(4).setVisible(true);
        } else {
            NavigationDrawerHelper.getNavDrawerItem(4).setVisible(false);
        }
        
        // Item 2 is always hidden here.
        NavigationDrawerHelper.getNavDrawerItem(2).setVisible(false);
    }

    @Override
    protected void onNavMenuItemClicked(int code) {
        super.onNavMenuItemClicked(code);

        Fragment fragment = null;
        // Only the TOUR code selects a fragment; every other code logs the error line below.
        if (code == OnTimeDriverNavDrawerPopulator.TOUR) {
            // The tour view also expands the expander and takes the drawer item's title.
            fragment = mTourFragment;
            expandExpander();
            setTitle(NavigationDrawerHelper.getNavDrawerItem(code).getTitle());
        } else if (code == OnTimeDriverNavDrawerPopulator.CHANGE_TOUR){
            onChangeTour(null);
        }
        
        // Just for debugging
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "onNavMenuItemClicked: position=" + code +". fragment=" + fragment);

        // update the main content by replacing fragments
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.expander_fragment, fragment).commit();
        } else {
            Log.e(DEBUG_TAG, "Error in creating fragment");
        }

        // The dashboard code also opens a separate activity, after the fragment step above.
        if (code == OnTimeDriverNavDrawerPopulator.IDEM) { // dashboard
            Intent i = new Intent(this, DashboardActivity.class);
            String licensePlate = getLicensePlate();
            // Without a vehicle on the tour, a new vehicle with the stored plate is attached to
            // the tour before the plate is passed on.
            if (mTour.getVehicle() != null) {
                licensePlate = mTour.getVehicle().getLicensePlate();
            } else {
                Vehicle v = new Vehicle();
                v.setLicensePlate(licensePlate);
                mTour.setVehicle(v);
            }
            i.putExtra(DashboardActivity.LICENSE_PLATE, licensePlate);
            i.putExtra(DashboardActivity.FEED_20, mFeedsFragment.getLastCustomFeed());
            // With the light settings, the result returns to onActivityResult, which then shows
            // the login dialog.
            if (mSettings.isIdemLight()) {
                startActivityForResult(i, REQUEST_CODE_IDEM_LIGHT);
            } else {
                startActivity(i);
            }
        }
    }

    @Override
    public void onShipmentsItemClick(Shipment shipment, boolean update) {
        // currently not implemented     
    }

    public boolean getNightMode() {
        return mNightMode;
    }

    public float getBrightnessLevel() {
        return mBrightnessLevel;
    }

    /**
     * Refreshes StopDialog
     */
    public void refreshStopDialog() {
        // Only an open stop dialog with a live Dialog has its options menu rebuilt, which prepares
        // the menu again with current data.
        if (mStopDialog != null && mStopDialog.getShowsDialog() && mStopDialog.getDialog() != null) {
            mStopDialog.getDialog().invalidateOptionsMenu();
        }
    }
}
