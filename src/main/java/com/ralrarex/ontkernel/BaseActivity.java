/*
 * Runs the shared screen logic of a map-based driver app. It tracks the device location, exchanges
 * Messenger messages with a bound polling service, and drives login, vehicle selection, work-hour
 * status, the navigation drawer and alert dialogs. onCreate first checks Google Play Services and,
 * only if they are available, builds the map, drawer, sounds, local data source and notification
 * hub, then calls doBindService. The first onResume with services available runs loginCheck once,
 * which restores the tour and login from the data source or shows the login dialog. Poll results
 * reach PollingHandler, then handlePollResult, which updates mTour and the feeds fragment and
 * calls the hooks subclasses override. mLoginResult, mTour, mCurrentLocation and mService are the
 * state most methods share.
 */
package com.ralrarex.ontkernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.ralrarex.background_workers.RouteToStopListener;
import com.ralrarex.fragment.FeedsFragment;
import com.ralrarex.fragment.LoginFragment;
import com.ralrarex.fragment.MessageFragment;
import com.ralrarex.fragment.NoteFragment;
import com.ralrarex.fragment.SelectVehicleFragment;
import com.ralrarex.fragment.ShipmentListFragment;
import com.ralrarex.fragment.VoiceMessageFragment;
import com.ralrarex.fragment.WorkhoursDialog;
import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.logisticsapi.SubmitVoiceMsgRequest;
import com.ralrarex.logisticsapi.Utilities;
import com.ralrarex.map.MapFactory;
import com.ralrarex.map.UpdateCamera;
import com.ralrarex.map.adapter.IMapAdapter;
import com.ralrarex.map.marker.MarkerBuilder;
import com.ralrarex.model.Feed;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.Poi;
import com.ralrarex.model.PollResult;
import com.ralrarex.model.Shipment;
import com.ralrarex.model.Stop;
import com.ralrarex.model.Tour;
import com.ralrarex.modules.ActionbarLogoModule;
import com.ralrarex.modules.base.ActivityModule;
import com.ralrarex.modules.base.ModulesActivity;
import com.ralrarex.ontkernel.navdrawer.BaseNavDrawerPopulator;
import com.ralrarex.ontkernel.navdrawer.NavigationDrawerHelper;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;
import com.ralrarex.utils.Constants;
import com.ralrarex.utils.FormatUtils;
import com.ralrarex.utils.SkypeUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.tileprovider.IRegisterReceiver;

/**
 * Subclasses must supply onShipmentsItemClick and doBindService. doUnbindService only unbinds when
 * mIsBound is true, and nothing in this class sets it to true, so the binding code in
 * doBindService decides whether onDestroy unbinds.
 */
public abstract class BaseActivity extends ModulesActivity
        implements RouteToStopListener, IRegisterReceiver {
    public static final String DEBUG_TAG = "BaseActivity";

    static final float DESIRED_ACCURACY = 5.0f;
    /**
     * Fixes whose reported accuracy radius is larger than this value are dropped by the location
     * listener.
     */
    public static final int LOCATION_ACCURACY = 1000;
    /**
     * Window in seconds. Inside it a non-GPS fix cannot replace a GPS fix, and the displacement
     * check in the listener applies.
     */
    public static final int MAX_GPS_LOCATION_AGE = 120;

    public static final String LOGIN_DIALOG_FRAGMENT_TAG = "login";
    public static final String SELECT_VEHICLE_DIALOG_FRAGMENT_TAG = "select_vehicle";

    protected BitmapDrawable mActionBarBackground;
    protected ProgressDialog mProgressDialog;

    //Polling messages
    protected final Messenger mMessenger = new Messenger(new PollingHandler());
    /**
     * Read and cleared by doUnbindService and never set to true here, so it reflects whatever
     * doBindService records.
     */
    protected boolean mIsBound;

    //Alert and messages
    protected ONT_DataSource mTDS;
    /**
     * Sample ids returned by SoundPool.load in onCreate. They stay 0 if creating the pool or
     * loading throws.
     */
    protected int mAlertSoundId, mNewMessageSoundId;
    protected com.ralrarex.logisticsapi.Message mAlertMessage;
    protected SoundPool mSoundPool;

    private IMapAdapter mMap;
    /**
     * Reset to 0 on logout together with the tour.
     */
    protected int mLastMessageId;
    /**
     * Points of interest from the last login result. refreshPOIs draws them as map markers.
     */
    protected List<Poi> mPois;

    /**
     * Request code for MapSettingsActivity. A RESULT_OK reply restarts this activity in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_MAP_SETTINGS = 555;

    public AppSettings mSettings;

    // Current location is updated by a Location/GPS listener.
    private LocationManager mLocationManager;

    /**
     * Request code passed to the Play Services error dialog. Its result comes back to
     * onActivityResult.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 551;

    protected Location mCurrentLocation;
    private LocationListener mLocationListener;
    private ActionbarLogoModule mActionbarModule;

    /**
     * Exposed through getMessages and emptied on logout.
     */
    protected List<com.ralrarex.logisticsapi.Message> mLumosMessages = new ArrayList<com.ralrarex.logisticsapi.Message>();

    /**
     * Never null. An ID of 0 means no tour is loaded: a fresh Tour, a reset after logout, or a
     * tour with status 99.
     */
    protected Tour mTour;
    protected String mLicensePlate = "";
    /**
     * Guards loginCheck so it runs only once per activity instance, on the first resume that finds
     * Play Services available.
     */
    protected boolean loginLogicExecuted = false;
    /**
     * Set in onCreate from the screen size class. On large screens the map menu items are always
     * kept visible.
     */
    protected boolean mScreenLarge = true;
    private MapFactory mMapFactory;
    /**
     * True when onCreate found Play Services unusable and skipped the whole setup. onStart,
     * onCreateOptionsMenu and onDestroy check it to avoid touching objects that were never
     * created.
     */
    protected boolean mInstallUpdates = false;

    /**
     * ================ DRAWER ================
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Hook for subclasses. mustAcknowlegde is true when the tour was cancelled (status 99), or
     * when a new tour keeps the same name as the previous one.
     */
    protected void onTourUpdate(boolean mustAcknowlegde, Tour tour) {
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "onTourUpdate base");
        // overridden by subclasses
    }


    protected IMapAdapter getMap() {
        return mMap;
    }

    /**
     * Night mode state and the brightness to restore when it is turned off.
     */
    protected boolean mNightMode = false;
    /**
     * Window brightness saved when night mode turns on, and restored when it turns off.
     */
    protected float mBrightnessLevel = 1.0f;

    protected LoginResult mLoginResult = new LoginResult();
    protected FeedsFragment mFeedsFragment = new FeedsFragment();
    protected ShipmentListFragment mShipmentsFragment = new ShipmentListFragment();
    /**
     * Toggles on each press of the locate-me item. Only presses made while it is true center the
     * map, so every second press moves the camera.
     */
    protected boolean mLocateMe = true;
    private MenuItem mMessagesMenuItem;
    protected MenuItem mPhoneMenuItem;
    /**
     * Built once on the first phone button press and reused afterwards.
     */
    private AlertDialog mPhoneDialog;

    /**
     * Creates the settings and an empty tour, so both are non-null before onCreate. Builds the
     * GPS/network listener that filters fixes before they replace mCurrentLocation.
     */
    public BaseActivity() {
        mSettings = new AppSettings();
        mTour = new Tour();

        mLocationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                try {
                    if (mCurrentLocation != null) {
                        // Elapsed time between the two fixes, in seconds. For example, a new fix
                        // at 130000 ms against an old one at 100000 ms gives dt = 30.
                        final double dt = (location.getTime() - mCurrentLocation.getTime()) / 1000.0; // in seconds
                        // Two kinds of fix are rejected here. One is a fix with too large an
                        // accuracy radius. The other is a non-GPS fix arriving less than 120 s
                        // after a GPS fix, so a coarse network fix cannot overwrite a recent GPS
                        // fix.
                        if (location.getAccuracy() > LOCATION_ACCURACY
                                || (!LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider())
                                && LocationManager.GPS_PROVIDER.equalsIgnoreCase(mCurrentLocation.getProvider())
                                && dt < MAX_GPS_LOCATION_AGE)) {
                            return;
                        }

                        // check for impossible displacements (bad gps signal):
                        if (dt != 0 && dt < MAX_GPS_LOCATION_AGE) {
                            final double relativeDisplacement = Utilities.getDistanceBetweenLocations(mCurrentLocation, location) / dt;
                            if (relativeDisplacement > 100.0) {
                                return;
                            }
                        }
                    }

                    // Accept location
                    mCurrentLocation = location;
                    BaseActivity.this.onLocationChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * Created while the activity is constructed, so its no-argument Handler binds to that thread's
     * Looper. Service replies are therefore handled on that thread.
     */
    class PollingHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PollingService.MSG_NEW_POLL_RESULT:
                    // Here obj is expected to be a PollResult. A bad cast or a failure in
                    // handling is logged, so one bad poll cannot break later messages.
                    try {
                        PollResult pollResult = (PollResult) msg.obj;
                        handlePollResult(pollResult);

                    } catch (Exception ex) {
                        String message = ex.getMessage() != null ? ex.getMessage() : "No message";
                        Log.w("BaseActivity. Error handling PollResult", message);
                    }

                    break;

                // A location sent by the service replaces mCurrentLocation directly, without the
                // accuracy and jump filters of the local listener.
                case PollingService.MSG_LOCATION_CHAGED:
                    mCurrentLocation = (Location) msg.obj;
                    onLocationChanged();
                    break;

                case PollingService.MSG_ROUTES_FINISHED:
                    onRouteTaskFinished();
                    break;
                // Unknown message codes go to the default Handler handling.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources go into one menu, so the items below may come from either one.
        getMenuInflater().inflate(R.menu.ont_menu, menu);
        getMenuInflater().inflate(R.menu.feed, menu);
        // The messages item opens the feeds panel through nav code 3, the same path the drawer
        // uses.
        mMessagesMenuItem = menu.findItem(R.id.menu_messages);
        mMessagesMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onNavMenuItemClicked(3);
                return true;
            }
        });

        mPhoneMenuItem = menu.findItem(R.id.menu_phone);

        // mMapMenuItemsVisible is changed by changeMapMenuItemsVisibility, which calls
        // invalidateOptionsMenu so this method runs again with the new value.
        menu.findItem(R.id.menu_locate_me).setVisible(mMapMenuItemsVisible);

        menu.findItem(R.id.menu_locate_me).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mLocateMe) {
                    LatLng ll;
                    if (mCurrentLocation != null) {
                        ll = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                        getMap().animateCamera(UpdateCamera.newZoom().point(ll).zoom(15).duration(1000));
                    }
                    mLocateMe = false;
                } else
                    mLocateMe = true;
                return true;
            }
        });
        menu.findItem(R.id.menu_night_mode).setVisible(mMapMenuItemsVisible);

        // The checked state comes from the same preference key that onOptionsItemSelected writes
        // when the item is toggled.
        MenuItem hideCompletedMenuItem = menu.findItem(R.id.menu_recent_stops);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        hideCompletedMenuItem.setChecked(sp.getBoolean("HIDE_COMPLETED_STOPS", false));


        // The drawer items these methods change are populated only in initializeDrawerNavigation,
        // which onCreate skips when an update is needed.
        if (!mInstallUpdates) {
            updateAppIcon();
            updateMessagesIcons();
        }

        return true;
    }

    /**
     * Builds the about dialog with the app name, version, build type and current user. Tapping the
     * name opens the admin password prompt, and the API button switches between the two API modes.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.about_dialog, null);

        View titleView = getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
        builder.setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCustomTitle(titleView);


        titleView.findViewById(R.id.warning).setVisibility(View.GONE);
        titleView.findViewById(R.id.close).setVisibility(View.GONE);
        titleView.findViewById(R.id.img_background).setVisibility(View.VISIBLE);
        ((ImageView) titleView.findViewById(R.id.img_background)).setImageResource(R.drawable.app_icon_36);


        TextView nameView = (TextView) view.findViewById(R.id.name);
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);

            String appName = pm.getApplicationLabel(pInfo.applicationInfo).toString();

            // The build label depends only on whether the API URL contains "staging".
            String s = " release";
            if (Constants.API_URL.contains("staging"))
                s = " staging";

            nameView.setText(appName + " Gen. " + pInfo.versionName + " Build "
                    + pInfo.versionCode + s);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final BaseActivity activity = this;
        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                BaseActivity.this.showAdminModeAlert(activity, view);

            }
        });

        TextView currentUser = (TextView) view.findViewById(R.id.login);
        Button apiButton = (Button) view.findViewById(R.id.apiButton);

        SharedPreferences appSettings = getSharedPreferences("ONTIME_PREF_FILE", MODE_PRIVATE);
        // The admin flag lives in its own preferences file, separate from the ONTIME_PREF_FILE
        // that holds the user.
        boolean isAdmin = getSharedPreferences("adminMode", MODE_PRIVATE).getBoolean("isAdmin", false);
        if (isAdmin) {
            apiButton.setVisibility(View.VISIBLE);
            if (Constants.DEBUG)
                apiButton.setText("Debug Api");
            else
                apiButton.setText("Release Api");
        }
        // After AppSettings.changeApi switches mode, the button text and the "release"/"staging"
        // word inside the name line are rewritten to match isDebugApiMode.
        apiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppSettings.changeApi(activity);
                // The name view is looked up through the button's parent, so both must share the
                // same direct parent in the about layout.
                TextView name = (TextView) ((View) v.getParent())
                        .findViewById(R.id.name);

                if(AppSettings.isDebugApiMode()) {
                    ((Button) v.findViewById(R.id.apiButton)).setText("Debug API");
                    name.setText(name.getText().toString().replaceAll("release", "staging"));
                } else {
                    ((Button) v.findViewById(R.id.apiButton)).setText("Release API");
                    name.setText(name.getText().toString().replaceAll("staging", "release"));
                }

            }
        });
        // Shows the stored user name, or an empty string when no user is saved.
        currentUser.setText(String.format(Locale.US, getString(R.string.current_user), appSettings.getString("USER", "")));
        builder.create().show();
    }

    /**
     * Asks for an admin password. If AppSettings.setAdminMode accepts it, the API button in the
     * already open about dialog (parentView) is made visible.
     */
    private void showAdminModeAlert(final Activity mActivity, final View parentView) {


        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.debug_password_alert, null);
        dialog.setView(view);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                EditText textView = (EditText) view.findViewById(R.id.debugPassword);

                String password = textView.getText().toString();

                if (AppSettings.setAdminMode(password, mActivity)) {
                    Log.v("myApp", parentView.getClass().getName().toString());

                    parentView.findViewById(R.id.apiButton).setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_note) {
            NoteFragment frag = NoteFragment.newInstance("0", mFeedsFragment);
            frag.show(getSupportFragmentManager(), "newNote");
        } else if (item.getItemId() == R.id.menu_text_message) {
            MessageFragment frag = MessageFragment.newInstance(mFeedsFragment);
            frag.show(getSupportFragmentManager(), "newMessage");
        } else if (item.getItemId() == R.id.menu_voice_record) {
            VoiceMessageFragment frag = VoiceMessageFragment.newInstance(mFeedsFragment);
            frag.show(getSupportFragmentManager(), "newVoiceMessage");
        } else if (item.getItemId() == R.id.menu_recent_stops) {
            // Flips the checkmark, saves it under HIDE_COMPLETED_STOPS for the next menu build,
            // and posts the new state on the EventBus so subscribers can show or hide completed
            // stops.
            if (item.isChecked())
                item.setChecked(false);
            else item.setChecked(true);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("HIDE_COMPLETED_STOPS", item.isChecked());
            editor.commit();

            EventBus.getDefault().post(new StopsVisibilityChangedEvent(item.isChecked()));
        } else if (mDrawerToggle.onOptionsItemSelected(item)) {
            // handled by the drawer toggle
        } else {
            // Reached only when none of the listed items matched and the drawer toggle did not
            // consume the event.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Constants.DEBUG) Log.d(DEBUG_TAG, "onActivityResult: " + requestCode + "-" + resultCode);
        // The map settings screen reports a change with RESULT_OK. The activity is then recreated
        // so the new settings take effect.
        if (requestCode == REQUEST_CODE_MAP_SETTINGS) {
            if (resultCode == RESULT_OK) {
                if (Constants.DEBUG) Log.d(DEBUG_TAG, "onActivityResult: 555");
                restartActivity();
            }
        } else if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            Log.w(DEBUG_TAG, "onActivityResult:REQUEST_GOOGLE_PLAY_SERVICES,resultCode=" + resultCode + ",data=" + data);
            // Only a cancelled Play Services dialog shows the toast. Other result codes are just
            // logged.
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Can not get/update Google Play Services. Sorry, try later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured.
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rest of onCreate runs only when Play Services are usable. Otherwise the activity
        // stays an empty shell until onResume finds them available and restarts it.
        mInstallUpdates = checkGooglePlayServicesUpdateNeeded();
        if (!mInstallUpdates) {
            mMapFactory = new MapFactory(this);

            registerBateryChanged();

            // Masking keeps only the size bits of screenLayout, so large and xlarge screens can be
            // told apart from the rest.
            int screenLayout = getResources().getConfiguration().screenLayout;
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

            // Large and xlarge screens are locked to sensor landscape. All other sizes are locked
            // to portrait.
            switch (screenLayout) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    mScreenLarge = true;
                    break;
                default:
                    mScreenLarge = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // initializeComponents creates mProgressDialog and the map adapter. The restore branch
            // below and the later login and poll handling both rely on them.
            mMapFactory.inflateMapLayout(this);
            initializeDrawerNavigation(savedInstanceState);
            initializeComponents();
            // After a recreation the progress dialog is shown again. It is dismissed later by
            // loginCheck, by onTourChanged for a loaded tour, by a poll that returns the same
            // tour, or by new messages.
            if(savedInstanceState != null)
                mProgressDialog.show();

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // The pool allows up to 10 streams on the ring stream. If this throws, mSoundPool
            // stays null and playSound catches the resulting failures.
            try {
                mSoundPool = new SoundPool(10, AudioManager.STREAM_RING, 0);
                mNewMessageSoundId = mSoundPool.load(this, R.raw.newmessage, 1);
                mAlertSoundId = mSoundPool.load(this, R.raw.alarm, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The shared data source reports finished route calculations back to this activity as
            // the RouteToStopListener, which calls onRouteTaskFinished.
            mTDS = ONT_DataSource.getInstance(this);
            mTDS.setRouteListener(this);

            getOverflowMenu();


            initNotificationsHubs();

            doBindService();
        }
    }

    private BroadcastReceiver mPowerStatusReceiver;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current plug state as
     * soon as it is registered. AC, USB and any other nonzero plug type keep the screen on, and so
     * does -1 when the extra is missing. Only 0 (on battery) lets it sleep.
     */
    private void registerBateryChanged() {
        mPowerStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if ((plugged == BatteryManager.BATTERY_PLUGGED_AC)) {
                    setScreenAlwaysOn();
                } else if ((plugged == BatteryManager.BATTERY_PLUGGED_USB)) {
                    setScreenAlwaysOn();
                } else if (plugged == 0) {
                    setScreenSleep();
                } else {
                    setScreenAlwaysOn();
                }

            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mPowerStatusReceiver, filter);
    }

    /**
     * Besides keeping the screen on, these flags also turn it on and dismiss the keyguard while
     * this window is shown.
     */
    private void setScreenAlwaysOn() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only the keep-on flag is cleared. The dismiss-keyguard and turn-screen-on flags stay set
     * once added.
     */
    private void setScreenSleep() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reuses a login dialog that is already attached under its tag, so repeated calls never stack
     * dialogs. show throws IllegalStateException after the state is saved, and that is logged. The
     * visibility flag is set even when showing failed.
     */
    public void showLoginDialog() {
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "showLoginDialog()");

        LoginFragment f = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_FRAGMENT_TAG);
        if (f == null) {
            f = new LoginFragment();
            try {
                f.show(getSupportFragmentManager(), LOGIN_DIALOG_FRAGMENT_TAG);
            } catch (IllegalStateException ex) {
                Log.e(DEBUG_TAG, "showLoginDialog error:" + ex.getMessage());
            }
        }
        isLoginDialogVisible = true;
    }

    /**
     * Set when the login or vehicle dialog is requested, and cleared by onLogin.
     */
    private boolean isLoginDialogVisible;

    private void showSelectVehicleDialog() {
        showSelectVehicleDialog(null);
    }

    /**
     * A non-null loginResult replaces mLoginResult before the dialog opens. The no-argument form
     * keeps the current one.
     */
    protected void showSelectVehicleDialog(final LoginResult loginResult) {
        if (loginResult != null)
            mLoginResult = loginResult;

        if (Constants.DEBUG) Log.d(DEBUG_TAG, "showSelectVehicleDialog()");

        SelectVehicleFragment f = (SelectVehicleFragment) getSupportFragmentManager().findFragmentByTag(SELECT_VEHICLE_DIALOG_FRAGMENT_TAG);
        if (f == null) {
            f = new SelectVehicleFragment();
            try {
                f.show(getSupportFragmentManager(), SELECT_VEHICLE_DIALOG_FRAGMENT_TAG);
            } catch (IllegalStateException ex) {
                Log.e(DEBUG_TAG, "showSelectVehicleDialog error:" + ex.getMessage());
            }
        }
        isLoginDialogVisible = true;
    }

    /**
     * Called when the activity is becoming visible to the user. Followed by
     * onResume() if the activity invoked by the user or onStop() if the activity
     * is invisible to the user. Once the onStart() method executed, the system
     * calls the onResume() callback method.
     */
    @Override
    protected void onStart() {
        // The network fix is read first and the GPS fix second, so a known GPS fix wins. Neither
        // goes through the listener's filters.
        super.onStart();
        if (!mInstallUpdates) {
            // Determine current location from GPS or wi-fi.
            final Location wifi_loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (wifi_loc != null) {
                mCurrentLocation = wifi_loc;
            }

            final Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc != null) {
                mCurrentLocation = loc;
            }
            if (mCurrentLocation != null) {
                onLocationChanged();
            }
        }
    }


    /**
     * Check login status for user through this method
     */
    private void loginCheck() {
        // An empty stored account GUID means nobody is logged in, so the login dialog is shown.
        // Otherwise the tour and login are restored from the local data source, and polling is
        // started.
        String accountGUID = getSharedPreferences("ONTIME_PREF_FILE", MODE_PRIVATE).getString("ONTIME_USER_GUID", "");
        if (accountGUID == null || accountGUID.isEmpty()) {
            showLoginDialog();
        } else {
            // onTourChanged dismisses the progress dialog when the restored tour has a nonzero ID,
            // and fills the shipment list.
            mTour = mTDS.getTour();
            onTourChanged();
            LoginResult loginResult = mTDS.getLoginResult();
            // Without a stored login result only a blank one is set. onLogin is skipped, so
            // notification hub registration and feed resend do not happen.
            if (loginResult != null) {
                mLoginResult = loginResult;
                mSettings.setSettings(loginResult.getSettings());
                mPois = loginResult.getPois();
                onLogin();
                resendFeed();
            } else {
                mLoginResult = new LoginResult();
            }
            // Runs on both branches. refreshPOIs does nothing when mPois is null or empty.
            refreshPOIs();

            mProgressDialog.dismiss();

            // If the service is not connected yet, onServiceConnected sends the same start-polling
            // message once the binding completes.
            if (mService != null) {
                try {
                    mService.send(Message.obtain(null, PollingService.MSG_START_POLLING, 0, 0));
                } catch (RemoteException e) {
                    Log.w("BaseActivity loginCheck()", "Start poll failed.");
                }
            }
        }
    }

    // resend all unsent feed messages
    private void resendFeed() {
        // Asks the service to resend queued feed messages. Nothing is sent while the service is
        // unbound.
        if (mService != null) {
            try {
                mService.send(Message.obtain(null, PollingService.MSG_RESEND_FEED, 0, 0));
            } catch (RemoteException e) {
                Log.w("PollingModule resetMessageId()", "Reset message id failed");
            }
        }
    }

    /**
     * Becomes true after the first resume that finds Play Services available. A later resume that
     * finds them missing then asks the user to close the app.
     */
    private boolean mFirstInstance = false;

    /**
     * Called after the users used another app or returns from the backstack
     */
    @Override
    public void onResume() {
        super.onResume();
        // mInstallUpdates keeps telling whether onCreate skipped the setup; this resume's answer
        // is kept apart from it.
        boolean updateNeeded = checkGooglePlayServicesUpdateNeeded();
        if (updateNeeded && mFirstInstance) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("OnTime needs to close. Please restart the application.");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            builder.create().show();
        }

        // Play Services came back after onCreate skipped the setup: a fresh instance runs it.
        if (!updateNeeded && mInstallUpdates) {
            restartActivity();
            return;
        }

        if (!updateNeeded) {
            mFirstInstance = true;
            // Ask the user to turn on GPS.
            if (mLocationManager != null && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                buildAlertMessageNoGps();

            // The login check runs at most once per instance, even across many resumes.
            if (!loginLogicExecuted) {
                loginLogicExecuted = true;
                loginCheck();

            }

            if (!mInstallUpdates) {
                updateWorkhoursButton();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the location listener from the manager. mLocationManager is null when onCreate
        // skipped setup.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
        doUnbindService();
        // The battery receiver was registered only when setup ran, so it is unregistered under the
        // same condition.
        if (!mInstallUpdates) {
            unregisterReceiver(mPowerStatusReceiver);
        }
    }

    /**
     * ================ Configure default modules for Map Activities ================
     */
    @Override
    protected Collection<ActivityModule> provideModules() {
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "provideModules()");
        // Adds the action-bar logo module to the parent's modules. Its reference is kept so login
        // and work-hour changes can call reloadImage.
        Collection<ActivityModule> modules = super.provideModules();
        mActionbarModule = new ActionbarLogoModule();
        modules.add(mActionbarModule);
        return modules;
    }

    /**
     * The progress dialog cannot be cancelled with back. The Close button, given a null listener,
     * just dismisses it as AlertDialog buttons do by default. The map adapter is then created and
     * moved to a start view.
     */
    private void initializeComponents() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.wait));
        mProgressDialog.setMessage(getString(R.string.vehiclewait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.close), (DialogInterface.OnClickListener) null);

        setUpMapIfNeeded();
        // Zurich
        getMap().animateCamera(UpdateCamera.newZoom().point(new LatLng(47.3898, 8.515)).zoom(9).duration(1000));
        getMap().setZoomControlsEnabled(true);
    }

    /**
     * Forces the overflow menu to be shown even on devices with a hardware menu key.
     */
    private void getOverflowMenu() {

        // Sets the private sHasPermanentMenuKey field of ViewConfiguration to false by reflection.
        // Any failure, such as the field not existing, is only printed and the menu keeps its
        // default behavior.
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes opens the system location settings. No finishes the activity, so the app does not run
     * without GPS enabled.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_need_gps)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back navigation is disabled; only a hint is shown.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_LONG).show();
    }

    /**
     * Null until onServiceConnected and again after a disconnect. Most senders check for null
     * first. submitDriverDataRequest instead catches the failure, and its request stays in the
     * database.
     */
    protected Messenger mService = null;

    /**
     * Registers this activity as a client of the service and starts polling once connected.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        // Registers this activity's Messenger as replyTo so service messages reach PollingHandler,
        // then starts polling. A failed start is logged. A failed registration is ignored.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain(null, PollingService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);

                try {
                    mService.send(Message.obtain(null, PollingService.MSG_START_POLLING, 0, 0));
                } catch (RemoteException e) {
                    Log.w("BaseActivity loginCheck()", "Start poll message failed.");
                }
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service
                // has crashed.
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Unregisters the client before unbinding, so the service stops sending to this Messenger. It
     * does nothing unless mIsBound is true.
     */
    void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message
                            .obtain(null, PollingService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;

                    mService.send(msg);

                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);

            mIsBound = false;
        }
    }

    /**
     * Hook called after mCurrentLocation changes, from the listener, the service or onStart.
     */
    protected void onLocationChanged() {
    }

    /**
     * Plays one sound per kind of news, so both sounds play when new messages and alerts arrive
     * together. If either arrived, the progress dialog is closed and a blocking dialog is shown.
     * Icons are refreshed on every call.
     */
    protected void onLumosMessagesChanged(boolean hasNewMessages, boolean hasNewAlerts, final Feed feed) {
        // Play sound notification for all new Lumos Messages
        if (hasNewMessages) {
            playSound(mNewMessageSoundId);
        }

        if (hasNewAlerts) {
            playSound(mAlertSoundId);
        }

        if (hasNewMessages || hasNewAlerts) {

            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            if (feed != null) {
                DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null ref ID is sent as 0. Confirming queues a driver-data request of
                        // type 51 for that feed and sets the feed's status to 1.
                        int refId = Integer.parseInt(feed.getRefID() != null ? feed.getRefID() : "0");
                        submitDriverDataRequest(refId, 51, "");
                        feed.setStatus(1);
                    }
                };
                showAlertDialog(feed.getMessage(), feed.getTitle(this), onOkClickListener);
            } else {
                // When no feed is provided, the generic notice opens the feeds panel (nav code 3)
                // on OK.
                DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNavMenuItemClicked(3);
                    }
                };
                showAlertDialog(R.string.noti_service_msg, onOkClickListener);
            }
        }
        updateAppIcon();
        updateMessagesIcons();
    }

    protected void onJobRequestReceived(List<Feed> jobRequests) {
    }

    /**
     * A tour ID of 0 keeps the progress dialog open. The shipment list is refreshed in every case,
     * with whatever shipments the current tour holds.
     */
    protected void onTourChanged() {
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "onTourChanged() base");
        if (mTour.getID() != 0) {
            mProgressDialog.dismiss();
        }
        mShipmentsFragment.updateShipmentsList(mTour.getShipments());
    }

    public abstract void onShipmentsItemClick(Shipment shipment, boolean isChecked);

    /**
     * Returns an empty string if the package info cannot be read.
     */
    public String getAppVersion() {
        String sVersion = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);

            sVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sVersion;
    }

    /**
     * Logs out without a relogin prompt, finishes the activity, asks the service to stop polling,
     * and then kills the whole process. Nothing after killProcess runs.
     */
    public void onExitClick(DialogInterface parent) {
        parent.dismiss();
        onLogout(false);
        finish();

        // stop polling, then kill the process
        try {
            if (mService != null)
                mService.send(Message.obtain(null, PollingService.MSG_STOP_POLLING, 0, 0));
        } catch (RemoteException e) {
            Log.w(DEBUG_TAG, "onExitClick() Stop polling message failed.");
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Uses the adapter's item id as the navigation code, so codes come from the drawer items
     * rather than their list positions.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            int code = (int) mDrawerList.getAdapter().getItemId(position);
            onNavMenuItemClicked(code);

            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Stores the login result in the data source and saves the account GUID and login time in
     * preferences, which loginCheck reads on the next start. It then applies settings and POIs and
     * opens vehicle selection. onLogin runs only after a vehicle is chosen.
     */
    public void onLoginDialogFinished(LoginResult loginResult) {
        mTDS.putLoginResult(loginResult);
        mLoginResult = loginResult;

        // Save user login details
        SharedPreferences appSettings = getSharedPreferences("ONTIME_PREF_FILE", MODE_PRIVATE);
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putString("ONTIME_USER_GUID", mLoginResult.getAccountGuid());
        // The time is formatted with fmt, for example "05.03.2014 14:07:09".
        editor.putString("ONTIME_LAST_LOGIN", fmt.print(DateTime.now()));
        editor.commit();

        mSettings.setSettings(loginResult.getSettings());
        mPois = loginResult.getPois();
        refreshPOIs();
        if (Constants.DEBUG) Log.d(DEBUG_TAG, "onLoginDialogFinished(). devices:" + loginResult.getVehicles());
        mActionbarModule.reloadImage();
        showSelectVehicleDialog(loginResult);
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }

    /**
     * Marks the login dialogs closed, refreshes the work-hour item, and registers for push
     * notifications under the account GUID.
     */
    protected void onLogin() {
        isLoginDialogVisible = false;
        updateWorkhoursButton();

        registerWithNotificationHubs(mLoginResult.getAccountGuid());
    }

    /**
     * Day.month.year with a 24-hour clock and seconds.
     */
    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");

    /**
     * Queues a logout driver-data request while mLoginResult still holds the account GUID, then
     * removes the stored GUID so loginCheck shows the login dialog next time. Polling, tour and
     * local data are cleared only when the result is logged in.
     */
    protected void onLogout(boolean relogin) {
        if (mFeedsFragment != null)
            mFeedsFragment.resetLastCustomFeed();
        int res;
        // The clock icon is red unless the last work-hour status is 1.
        if (mLoginResult.getLastWorkhourStatus() != 1) {
            res = R.drawable.clock_red;
        } else {
            res = R.drawable.clock;
        }
        NavigationDrawerHelper.getNavDrawerItem(6).setIcon(res);

        submitDriverDataRequest(-1, 130, "logout");
        // remove last logged in user id
        SharedPreferences appSettings = getSharedPreferences("ONTIME_PREF_FILE", MODE_PRIVATE);
        SharedPreferences.Editor editor = appSettings.edit();
        editor.remove("ONTIME_USER_GUID");
        editor.commit();

        // Stop active module polling
        if (mLoginResult.isLoggedIn()) {
            try {
                if (mService != null)
                    mService.send(Message.obtain(null, PollingService.MSG_STOP_POLLING, 0, 0));
            } catch (RemoteException e) {
                Log.w("BaseActivity onLogout()", "Stop polling message failed.");
            }


            // Empty states
            mLastMessageId = 0;
            mTour = new Tour();

            // Clear Current Tour Database
            try {
                mTDS.eraseTourDB();
                mTDS.eraseLoginInfo();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

            // Clear lumosMessages and Map
            if (mLumosMessages != null)
                mLumosMessages.clear();

            getMap().clear();

            // With relogin set, for example from the login button, the login dialog opens right
            // away. onExitClick passes false.
            if (relogin) {
                showLoginDialog();
            }
        }

        // Runs whether or not the user was logged in. It does nothing when no hub registration is
        // recorded.
        unRegisterWithNotificationHubs();
    }

    /**
     * Requests without an account GUID are dropped silently. An unknown location is sent as
     * 0.0/0.0. The request is saved to the data source first and the service is then asked to
     * submit all queued requests, so a failed send leaves it queued.
     */
    public void submitDriverDataRequest(int referenceId, int type,
                                        String content) {

        if (mLoginResult.getAccountGuid() == null || mLoginResult.getAccountGuid().isEmpty()) {
            return;
        }
        // Create object
        DriverDataRequest oneRequest = new DriverDataRequest();

        oneRequest.accountId = mLoginResult.getAccountID();
        oneRequest.accountGUID = mLoginResult.getAccountGuid();

        if (mCurrentLocation == null) {
            oneRequest.lat = 0.0;
            oneRequest.lng = 0.0;
        } else {
            oneRequest.lat = mCurrentLocation.getLatitude();
            oneRequest.lng = mCurrentLocation.getLongitude();
        }

        oneRequest.refId = referenceId;
        oneRequest.type = type;
        oneRequest.content = content;
        // The timestamp is taken when the request is created, not when it is sent.
        oneRequest.timeStamp = FormatUtils.formatDate(System.currentTimeMillis());

        // Save to DB
        try {
            mTDS.pushDriverDataRequest(oneRequest);

            // ask the service to submit the driver data
            mService.send(Message.obtain(null, PollingService.MSG_SUBMIT_REQUESTS, 0, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the map adapter only once. Later calls keep the existing one.
     */
    private void setUpMapIfNeeded() {
        if (Constants.DEBUG) Log.d("MAPSETUP", "Map :" + mMap);
        if (mMap == null) {
            mMap = mMapFactory.createAdapter(this);
        }
    }

    /**
     * With driver-data requests still queued, logging out needs confirmation, because onLogout
     * erases local data. Without queued requests it logs out at once. When logged out, the button
     * opens the login dialog.
     */
    public boolean onLoginButtonClick() {
        if (mLoginResult.isLoggedIn()) {
            if (mTDS.getDriverDataRequests().size() != 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_messages_not_send)
                        .setPositiveButton(R.string.logout,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        BaseActivity.this.onLogout(true);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                        // User cancelled the dialog
                                    }
                                });
                // Create the AlertDialog object and show it
                builder.create().show();
            } else {
                onLogout(true);
            }
        } else {
            showLoginDialog();
        }
        return true;
    }

    /**
     * Shows the fragment in the expander container. Map menu items are then hidden on small
     * screens. Nothing happens if no fragment is attached there.
     */
    protected void expandExpander() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.expander_fragment);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.show(fragment);
            ft.commit();
            changeMapMenuItemsVisibility(false);
        }
    }

    /**
     * Hides the expander fragment and makes the map menu items visible again.
     */
    protected void collapseExpander() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.expander_fragment);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.hide(fragment);
            ft.commit();
            changeMapMenuItemsVisibility(true);
        }
    }

    /**
     * Walks the view tree and enables or disables the leaf views. ListView subtrees are skipped
     * entirely. A Spinner is the only ViewGroup whose own enabled state changes. Other containers
     * keep theirs.
     */
    public void disableEnableControls(boolean enable, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if (vg instanceof ListView) {
                return;
            }
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableEnableControls(enable, vg.getChildAt(i));
            }
            if (vg instanceof Spinner) {
                vg.setEnabled(enable);
            }
        } else {
            view.setEnabled(enable);
        }
    }

    /**
     * The dialog is built on the first call only and cannot be cancelled with back. The close view
     * in its title dismisses it. Each later call just shows the same instance.
     */
    public void onPhoneButtonClick(MenuItem item) {

        if (mPhoneDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View phoneDialogView = getLayoutInflater().inflate(R.layout.phone_dialog, null);
            builder.setView(phoneDialogView).setCancelable(false);

            View titleView = getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
            builder.setCustomTitle(titleView);

            mPhoneDialog = builder.create();
            ((TextView) titleView.findViewById(R.id.title)).setText(R.string.phonetitle);
            titleView.findViewById(R.id.warning).setVisibility(View.GONE);

            titleView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhoneDialog.dismiss();
                }
            });

            phoneDialogView.findViewById(R.id.phonedispatcher).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A device without telephony (PHONE_TYPE_NONE) calls the dispatcher through a
                    // Skype URI. Otherwise it turns on the speakerphone and opens the dialer with
                    // the number prefilled. ACTION_DIAL does not place the call itself.
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        SkypeUtils.initiateSkypeUri(BaseActivity.this, "skype:" + mSettings.getDispatcherPhoneNumber() + "?call");
                    } else {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setSpeakerphoneOn(true);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + mSettings.getDispatcherPhoneNumber()));
                        v.getContext().startActivity(callIntent);
                    }
                }
            });

            phoneDialogView.findViewById(R.id.phonedial).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same choice as for the dispatcher, but with a fixed Skype URI or an empty
                    // dialer for the user to type a number.
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        SkypeUtils.initiateSkypeUri(BaseActivity.this, "skype:+41?call");
                    } else {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setSpeakerphoneOn(true);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(null);
                        v.getContext().startActivity(callIntent);
                    }
                }
            });
        }
        mPhoneDialog.show();

    }

    /**
     * Opens the work-hour dialog for the current tour ID and login result.
     */
    public void onWorkhoursButtonClick(MenuItem item) {
        WorkhoursDialog frag = WorkhoursDialog.newInstance(
                mTour.getID(), mLoginResult);

        frag.show(getSupportFragmentManager(), "Workhours");
    }

    /**
     * Refreshes the clock item and action-bar logo, then saves the activity's current mLoginResult
     * through the data source.
     */
    public void updateWorkhours(LoginResult loginResult) {
        updateWorkhoursButton();
        mActionbarModule.reloadImage();
        mTDS.putUserDetails(mLoginResult);
    }

    /**
     * The icon is red unless the status is 1. Titles map status 0 to stopped, 1 to working and 2
     * to pause, and any other value also to stopped.
     */
    private void updateWorkhoursButton() {
        int res;
        if (mLoginResult.getLastWorkhourStatus() != 1) {
            res = R.drawable.clock_red;
        } else {
            res = R.drawable.clock;
        }
        // Clock Icon
        NavigationDrawerHelper.getNavDrawerItem(6).setIcon(res);

        updateAppIcon();
        switch (mLoginResult.getLastWorkhourStatus()) {
            case 0:
                NavigationDrawerHelper.getNavDrawerItem(6).setTitle(R.string.menu_stopped);
                break;
            case 1:
                NavigationDrawerHelper.getNavDrawerItem(6).setTitle(R.string.menu_working);
                break;
            case 2:
                NavigationDrawerHelper.getNavDrawerItem(6).setTitle(R.string.menu_pause);
                break;
            default:
                NavigationDrawerHelper.getNavDrawerItem(6).setTitle(R.string.menu_stopped);
        }

        // The adapter is rebuilt so the changed icon and title are drawn.
        updateNavDrawer();
    }

    /**
     * The red app icon shows when the driver is not in status 1 or the feeds fragment reports a
     * red icon. It is applied only above API level 14.
     */
    private void updateAppIcon() {
        boolean alertMessages = mLoginResult.getLastWorkhourStatus() != 1 || mFeedsFragment.isRedIcon();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setIcon(alertMessages ? R.drawable.app_icon_red_new : R.drawable.app_icon_new);
    }

    /**
     * The messages menu item exists only after onCreateOptionsMenu, hence the null check. The
     * drawer item is always updated.
     */
    private void updateMessagesIcons() {
        if (mMessagesMenuItem != null) {
            mMessagesMenuItem.setIcon(mFeedsFragment.isRedIcon() ? R.drawable.menu_news_red : R.drawable.menu_news);
        }

        NavigationDrawerHelper.getNavDrawerItem(3).setIcon(mFeedsFragment.isRedIcon() ? R.drawable.news_red : R.drawable.news);
        updateNavDrawer();
    }

    /**
     * Turning night mode on saves the current window brightness and dims it to 0.1. Turning it off
     * restores the saved value. If it was -1, the system-default override, control goes back to
     * the system setting.
     */
    public boolean onNightMode(MenuItem item) {

        if (mNightMode) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = mBrightnessLevel;
            getWindow().setAttributes(lp);

            mNightMode = false;
            item.setTitle(R.string.night_mode);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            mBrightnessLevel = lp.screenBrightness;
            lp.screenBrightness = 0.1F;
            getWindow().setAttributes(lp);

            mNightMode = true;
            item.setTitle(R.string.day_mode);
        }

        return true;
    }

    /**
     * Delegates to playSound(int), which plays at full volume.
     */
    protected void playSound(int soundID, float gain) {
        try {
            playSound(soundID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays once at full left and right volume, priority 1, no loop and normal rate. A null pool
     * or bad id only prints the exception.
     */
    protected void playSound(int soundID) {
        try {
            mSoundPool.play(soundID, 1, 1, 1, 0, 1f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one marker per POI, with the description formatted as "street, postcode city". Existing
     * markers are not removed here. getMap().clear() in onLogout removes them.
     */
    protected void refreshPOIs() {

        if (mPois != null && mPois.size() > 0) {
            for (Poi poi : mPois) {
                getMap().addMarker(new MarkerBuilder().position(poi.getLat(), poi.getLng())
                                .title(poi.getName())
                                .icon(getPoiIcon(poi.getType()))
                                .anchor(0, 0.5f)
                                .description(String.format("%s, %s %s", poi.getStreetAddress(), poi.getPostCode(), poi.getCity()))
                );
            }
        }
    }

    /**
     * Maps the numeric POI type to an icon. Several types share a drawable, and any unlisted type,
     * such as 0 or 24, falls back to the generic POI icon.
     */
    private int getPoiIcon(int type) {

        int res;
        switch (type) {
            case 1:
                res = R.drawable.poi;
                break;
            case 2:
                res = R.drawable.poi_garage;
                break;
            case 3:
                res = R.drawable.poi_depot;
                break;
            case 4:
                res = R.drawable.poi_home;
                break;
            case 5:
                res = R.drawable.poi_customer;
                break;
            case 6:
                res = R.drawable.poi_taxi;
                break;
            case 7:
                res = R.drawable.poi_gas;
                break;
            case 8:
                res = R.drawable.poi_train;
                break;
            case 9:
                res = R.drawable.poi_depot;
                break;
            case 10:
                res = R.drawable.poi_recreation;
                break;
            case 11:
                res = R.drawable.poi_meeting;
                break;
            case 12:
                res = R.drawable.poi_parking;
                break;
            case 13:
                res = R.drawable.poi_parking;
                break;
            case 14:
                res = R.drawable.poi_wash;
                break;
            case 15:
                res = R.drawable.poi_construction;
                break;
            case 16:
                res = R.drawable.poi_first_aid;
                break;
            case 17:
                res = R.drawable.poi_police;
                break;
            case 18:
                res = R.drawable.poi_customs;
                break;
            case 19:
                res = R.drawable.poi_depot;
                break;
            case 20:
                res = R.drawable.poi_customs;
                break;
            case 21:
                res = R.drawable.poi_restaurant;
                break;
            case 22:
                res = R.drawable.poi_cafe;
                break;
            case 23:
                res = R.drawable.poi_scale;
                break;
            default:
                res = R.drawable.poi;
        }

        return res;
    }

    @Override
    public void onRouteTaskFinished() {
    }

    /**
     * Only the first tour of the poll is used. Status 99 erases the local tour data and keeps the
     * tour with ID 0 so the UI shows no active tour. A tour with a new ID replaces mTour. The same
     * ID only closes the progress dialog.
     */
    private void handlePollResult(PollResult pollResult) {
        List<Tour> tours = pollResult.getTours();
        if (tours.size() > 0) {
           Tour tour = tours.get(0);
            if(tour.getStatus() == 99) {
                mTDS.eraseTourDB();
                mTour = tour;
                mTour.setID(0);
                onTourUpdate(true, mTour);
            } else if(mTour.getID() != tour.getID()) {
                // It counts as the first tour when the current ID is 0. Only then is a
                // TOUR_DOWNLOADED request queued, with content "auto".
                boolean isFirstTour = true;
                if (mTour.getID() != 0) {
                    isFirstTour = false;
                }
                if (isFirstTour)
                    submitDriverDataRequest(tour.getID(), DriverDataRequest.TOUR_DOWNLOADED, "auto");
                String previousName = mTour.getName();
                mTour = tour;
                if (mTour.mustShowDriverAcknowlegdement()) {
                    if (Constants.DEBUG)
                        Log.d(DEBUG_TAG, "handlePollResult:" + isFirstTour + ". onTourUpdate()");
                    // The flag is true when the new tour keeps the previous name. For example,
                    // current tour "A" with ID 5 replaced by tour "A" with ID 6 passes true.
                    onTourUpdate(tour.getName().equalsIgnoreCase(previousName), mTour);
                } else {
                    if (Constants.DEBUG)
                        Log.d(DEBUG_TAG, "handlePollResult:" + isFirstTour);
                }
                onTourChanged();
            } else {
                mProgressDialog.dismiss();
            }
        }
        else {
            // An empty poll while no tour is loaded still calls onTourChanged, so the shipment
            // list is refreshed to empty.
            if (mTour.getID() == 0) {
                onTourChanged();

            }
        }


        // Each feed query takes the raw poll feed. The latest message for this driver is picked
        // before updateFeeds merges the feed with the current location and stops.
        Feed newMessageOrAlarm = mFeedsFragment.getLatestMessageForMe(pollResult.getFeed());
        mFeedsFragment.updateFeeds(pollResult.getFeed(), mCurrentLocation, mTour.getStops());
        onLumosMessagesChanged(mFeedsFragment.hasUnreadMessegesForMe(pollResult.getFeed()), mFeedsFragment.hasNewAlerts(pollResult.getFeed()), newMessageOrAlarm);

        List<Feed> jobRequestFeed = mFeedsFragment.getJobRequests(pollResult.getFeed());
        if (jobRequestFeed != null && jobRequestFeed.size() > 0)
            onJobRequestReceived(jobRequestFeed);
    }

    /**
     * Finishes this instance and starts a new one of the same concrete class. The new instance
     * runs onCreate from scratch.
     */
    private void restartActivity() {
        this.finish();
        if (Constants.DEBUG)
            Log.d(DEBUG_TAG, "restartActivity");

        Intent refresh = new Intent(this, this.getClass());
        startActivity(refresh);
    }

    /**
     * Every showAlertDialog variant builds a dialog that cannot be cancelled, with a single OK
     * button. A null listener just lets OK dismiss it.
     */
    public void showAlertDialog(String text) {
        showAlertDialog(text, null);
    }

    public void showAlertDialog(String text, final DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text).setCancelable(false).setPositiveButton(android.R.string.ok, onClickListener);
        builder.create().show();
    }

    public void showAlertDialog(int strResId) {
        showAlertDialog(getResources().getString(strResId));
    }

    public void showAlertDialog(String text, String title, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text).setCancelable(false).setTitle(title).setPositiveButton(android.R.string.ok, onClickListener);
        builder.create().show();
    }

    public void showAlertDialog(int strResId, final DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strResId).setCancelable(false).setPositiveButton(android.R.string.ok, onClickListener);
        builder.create().show();
    }


    public void showAlertDialog(int strResId, int titleResId, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strResId).setCancelable(false).setTitle(titleResId).setPositiveButton(android.R.string.ok, onClickListener);
        builder.create().show();
    }

    /**
     * Completes login after vehicle selection. The feeds fragment's last custom feed is reset and
     * the service is asked to fetch data for the new state.
     */
    public void onVehicleSelectDialogFinished(LoginResult loginResult) {
        mLoginResult = loginResult;
        onLogin();

        if (mFeedsFragment != null)
            mFeedsFragment.resetLastCustomFeed();

        try {

            if (mService != null)
                mService.send(Message.obtain(null, PollingService.MSG_UPDATE_DATA, 0, 0));

        } catch (RemoteException e) {
            Log.w("BaseActivity onVehicleSelectDialogFinished()", "onVehicleSelectDialogFinished failed");
        }
    }

    protected boolean isLoginDialogVisible() {
        return isLoginDialogVisible;
    }

    public String getLicensePlate() {
        return mLicensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        mLicensePlate = licensePlate;
    }

    public List<com.ralrarex.logisticsapi.Message> getMessages() {
        return mLumosMessages;
    }

    /**
     * Set up the drawer for application navigation.
     */
    protected void initializeDrawerNavigation(Bundle savedInstanceState) {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.baseview);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Populate drawer items.
        NavigationDrawerHelper.populate(new BaseNavDrawerPopulator());
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(
                getApplicationContext(), NavigationDrawerHelper.getItems());
        mDrawerList.setAdapter(adapter);

        // Event handlers:
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.menu, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                onNavDrawerOpened();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setHomeButtonEnabled(true);

        // On a fresh start nav code 0 is sent, which matches none of the branches in
        // onNavMenuItemClicked, so no fragment is placed.
        if (savedInstanceState == null) {
            onNavMenuItemClicked(0);
        }
    }

    /**
     * Codes 2 and 3 put the shipment or feeds fragment into the expander. 1 collapses it to show
     * the map. 4 selects a vehicle, 5 opens map settings for a result, 6 opens work hours, 9 logs
     * in or out and 10 shows the about dialog. Only codes 2 and 3 replace a fragment.
     */
    protected void onNavMenuItemClicked(int code) {
        Fragment fragment = null;
        if (code == 1) {
            collapseExpander();

            setTitle(NavigationDrawerHelper.getNavDrawerItem(code).getTitle());
        } else if (code == 3) {
            fragment = mFeedsFragment;
            expandExpander();
            setTitle(NavigationDrawerHelper.getNavDrawerItem(code).getTitle());
        } else if (code == 4) {
            showSelectVehicleDialog();
        } else if (code == 5) {
            Intent mapSettingsIntent = new Intent(this, MapSettingsActivity.class);
            mapSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivityForResult(mapSettingsIntent, REQUEST_CODE_MAP_SETTINGS);
        } else if (code == 6) {
            onWorkhoursButtonClick(null);
        } else if (code == 9) {
            onLoginButtonClick();
        } else if (code == 2) {
            fragment = mShipmentsFragment;
            expandExpander();
            setTitle(NavigationDrawerHelper.getNavDrawerItem(code).getTitle());
        }
        if (code == 10) {
            showAboutDialog();
        }
        if (Constants.DEBUG)
            Log.d(DEBUG_TAG,
                    "onNavMenuItemClicked: position=" + code
                            + ". fragment=" + fragment);

        // update the main content by replacing fragments
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.expander_fragment, fragment).commit();
        } else {
            Log.e("BaseActivity", "Error in creating fragment");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * A new adapter is created each time, so the list redraws from the current helper items.
     */
    protected void updateNavDrawer() {
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), NavigationDrawerHelper.getItems());
        mDrawerList.setAdapter(adapter);
    }

    protected void onNavDrawerOpened() {
        updateNavDrawer();
    }

    private boolean mMapMenuItemsVisible = true;

    /**
     * Small screens follow the given visibility. Large screens always keep the map items visible.
     * invalidateOptionsMenu rebuilds the menu, which applies the flag.
     */
    private void changeMapMenuItemsVisibility(boolean visible) {
        if (!mScreenLarge) {
            mMapMenuItemsVisible = visible;
        } else {
            mMapMenuItemsVisible = true;
        }

        invalidateOptionsMenu();
    }


    private NotificationHub hub;
    private GoogleCloudMessaging gcm;

    /**
     * Sets up push handling with GCMHandler and creates the GCM client and the notification hub
     * used by the register and unregister methods.
     */
    private void initNotificationsHubs() {
        // Initialize the Notification Hubs SDK.
        NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID",
                GCMHandler.class);
        gcm = GoogleCloudMessaging.getInstance(this);
        hub = new NotificationHub("YOUR_NOTIFICATION_HUB_NAME",
                "YOUR_NOTIFICATION_HUB_LISTEN_CONNECTION_STRING", this);
    }

    /**
     * Static, so the registration state is shared by all instances, including one recreated by
     * restartActivity. It is set to true only after a successful register.
     */
    protected static boolean isRegisteredHub = false;

    /**
     * Registers in the background: it gets a GCM registration id and registers it with the hub
     * under the user GUID as tag. Failures are logged and leave the flag false, so the next login
     * tries again.
     */
    private void registerWithNotificationHubs(final String userGuid) {
        if (!isRegisteredHub) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    if (Constants.DEBUG)
                        Log.d(DEBUG_TAG, "registerWithNotificationHubs: try register...");
                    try {
                        String regid = gcm.register("YOUR_GCM_SENDER_ID");
                        if (Constants.DEBUG)
                            Log.d(DEBUG_TAG, "registerWithNotificationHubs: regId=" + regid);

                        hub.register(regid, userGuid);
                        isRegisteredHub = true;
                        if (Constants.DEBUG) Log.d(DEBUG_TAG, "registerWithNotificationHubs: registration is finished");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(DEBUG_TAG, "registerWithNotificationHubs: error while register:" + e.getMessage());
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Unregisters from GCM and the hub in the background. The flag is cleared only when both calls
     * succeed.
     */
    private void unRegisterWithNotificationHubs() {
        if (isRegisteredHub) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    if (Constants.DEBUG)
                        Log.d(DEBUG_TAG, "unRegisterWithNotificationHubs: try unregister...");
                    try {

                        gcm.unregister();
                        hub.unregister();
                        isRegisteredHub = false;
                        if (Constants.DEBUG) Log.d(DEBUG_TAG, "unRegisterWithNotificationHubs: unregistration is finished");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(DEBUG_TAG, "unRegisterWithNotificationHubs: error while unregister:" + e.getMessage());
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }

    protected abstract void doBindService();

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Returns true for any status other than SUCCESS. A resolution dialog is shown only when Play
     * Services report the error as user-recoverable. onCreate and every onResume call this.
     */
    boolean checkGooglePlayServicesUpdateNeeded() {
        int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean updateNeeded;
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
                Log.w(DEBUG_TAG, "checkGooglePlayServicesAvailable, connectionStatusCode=" + connectionStatusCode);
                showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            }
            updateNeeded = true;
        } else {
            if (Constants.DEBUG) Log.d(DEBUG_TAG, "Google Play service available");
            updateNeeded = false;
        }
        return updateNeeded;
    }


    /**
     * The dialog's result comes back to onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES. A
     * cancel finishes the activity. When no dialog can be built, a toast is shown instead.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int errorCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_GOOGLE_PLAY_SERVICES);
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            Log.e(DEBUG_TAG, "couldn't get GooglePlayServicesUtil.getErrorDialog");
            Toast.makeText(this, "Incompatible version of Google Play Services", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the recorded file with the current account GUID, recipient and title from a background
     * task. The result is not reported back.
     */
    public void submitVoiceMsg(final String voiceMsgPath, final String recipientName, final String title) {
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LogisticsAPI5 api = new LogisticsAPI5();
                SubmitVoiceMsgRequest request = new SubmitVoiceMsgRequest(getLoginResult().getAccountGuid(),recipientName,voiceMsgPath,title);
                api.submitVoiceMsg(request);
                return null;
            }
        }.execute();

    }

    /**
     * The stop and the icon are updated only when the tour has a stop list and a menu item is
     * given. The stop is then saved through the data source. The green phone icon marks a notified
     * stop.
     */
    public void updateNotified(boolean notify, Stop stop, MenuItem phoneItem) {
        if(mTour != null) {
            List<Stop> stops = mTour.getStops();
            if(stops != null && phoneItem != null) {
                stop.setNotified(notify);
                phoneItem.setIcon(notify ? R.drawable.menu_phone_green : R.drawable.menu_phone);

                mTDS.updateStop(stop);
            }
        }
    }

    public FeedsFragment getmFeedsFragment() {
        return mFeedsFragment;
    }
}
