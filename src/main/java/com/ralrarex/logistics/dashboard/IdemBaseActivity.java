/*
 * Common base for the truck screens: it gathers truck data and alerts from poll results, shows
 * alerts in a list and in dialogs, and keeps the screen on while the device is charging. Data
 * comes from the launching intent's type-20 payload, the saved instance state or handlePollResult,
 * and parsed payloads go through getTruckInfo into mTruckData. Views are refreshed through
 * onDataLoaded, which subclasses override to update their own views after calling super.
 * Subclasses must set a layout with messagesListView in onCreate, because onPostCreate looks it
 * up. The battery receiver registered in onCreate is unregistered in onDestroy.
 */
package com.ralrarex.logistics.dashboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.adapter.AlertMessagesAdapter;
import com.ralrarex.logistics.dashboard.model.TruckInfo;
import com.ralrarex.logistics.dashboard.module.PollingModule;
import com.ralrarex.logistics.dashboard.print.FileCreator;
import com.ralrarex.logistics.dashboard.print.PdfFileCreator;
import com.ralrarex.logistics.util.AlertUtils;
import com.ralrarex.logistics.util.DateDeserializer;
import com.ralrarex.model.Alert;
import com.ralrarex.model.Feed;
import com.ralrarex.model.PollResult;
import com.ralrarex.modules.ActionbarLogoModule;
import com.ralrarex.modules.SoundPlayModule;
import com.ralrarex.modules.base.ActivityModule;
import com.ralrarex.modules.base.ModulesFragmentActivity;
import com.ralrarex.utils.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public abstract class IdemBaseActivity extends ModulesFragmentActivity implements PollingModule.PollResultHandler, AdapterView.OnItemClickListener {

	/**
	 * Intent extra with a JSON truck-data payload that is parsed when the screen starts.
	 */
	public static final String FEED_20 = "feed_20";


	public static final String LICENSE_PLATE = "license_plate";
	public static final String IDEM_LIGHT = "idemLight";
	/**
	 * Starts empty and is filled from the saved state or the intent extras in onCreate.
	 */
	protected String mLicensePlate = "";

	private static final String TRUCK_DATA_KEY = "TRUCK_DATA_KEY";

	/**
	 * Set by a poll that brought no feeds while no truck data exists, and cleared on each resume.
	 */
	private boolean mFirstPoll = false;

	private SoundPlayModule mSoundModule;
	private ActionbarLogoModule mActionbarModule;

	protected PollingModule mPollingModule;

	private ListView mAlertsList;
	protected AlertMessagesAdapter mAdapter;

	protected TruckInfo mTruckData;

	protected FileCreator mFileCreator;


	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Saved state takes priority: on re-creation the intent extras are not read again, so the
		// payload is not parsed a second time.
		if(savedInstance!=null) {
			if(savedInstance.containsKey(TRUCK_DATA_KEY)) {
				mTruckData = savedInstance.getParcelable(TRUCK_DATA_KEY);
			}
			if(savedInstance.containsKey(LICENSE_PLATE)) {
				mLicensePlate = savedInstance.getString(LICENSE_PLATE);
			}
		}else {
			//read the intent extras
			Bundle extras = this.getIntent().getExtras();
			if(extras == null) {
				mLicensePlate = "";
			}
			else {
				mLicensePlate = extras.getString(LICENSE_PLATE);
				String feed20 = extras.getString(FEED_20);
				// An absent or empty payload leaves mTruckData null until a poll delivers data.
				if(feed20!=null && !feed20.isEmpty()) {
					this.getTruckInfo(feed20);
				}
			}
		}

		// Masks out the size bits of screenLayout; large and extra-large screens are locked to
		// landscape that follows the sensor, and all other sizes to portrait.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The battery-changed broadcast is sticky, so the receiver gets the current charging state
		// right after registering and sets the screen flags at once.
		registerBateryChanged();

		mFileCreator = new PdfFileCreator(this);
	}


	/** {@inheritDoc} */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Each resume clears mFirstPoll and redraws from the current data, which also runs the
		// subclass overrides of onDataLoaded.
		mFirstPoll = false;
		onDataLoaded();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mPowerStatusReceiver);
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mTruckData!=null) {
			outState.putParcelable(TRUCK_DATA_KEY, mTruckData);
		}

		// An empty plate is not saved, and on restore mLicensePlate then keeps its empty default.
		if(mLicensePlate!=null && !mLicensePlate.isEmpty()) {
			outState.putString(LICENSE_PLATE, mLicensePlate);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass onCreate has set its layout; the list is shown only when the
		// data holds at least one alert.
		mAlertsList = (ListView)findViewById(R.id.messagesListView);
		mAlertsList.setOnItemClickListener(this);

		if(mTruckData!=null && mTruckData.getAlerts()!=null && mTruckData.getAlerts().size() > 0) {
			mAdapter = new AlertMessagesAdapter(this,mTruckData.getAlerts());
			mAlertsList.setAdapter(mAdapter);
			mAlertsList.setVisibility(View.VISIBLE);
		} else {
			mAlertsList.setVisibility(View.GONE);
		}

		setTitle("");
	}

	/** {@inheritDoc} */
	@Override
	protected Collection<ActivityModule> provideModules() {
		//initialize modules
		Collection<ActivityModule> modules = super.provideModules();

		mSoundModule = new SoundPlayModule();
		mActionbarModule = new ActionbarLogoModule();

		// The polling module gets this activity as its PollResultHandler, so poll results arrive
		// at handlePollResult.
		mPollingModule = new PollingModule(this);
		modules.add(mPollingModule);
		modules.add(mSoundModule);
		modules.add(mActionbarModule);

		return modules;
	}

	/** {@inheritDoc} */
	@Override
	public void handlePollResult(final PollResult result) {
		// Alerts are collected while the feeds are walked in order, and are attached to mTruckData
		// when a type-20 feed arrives or at the end.
		final List<Feed> feeds = result.getFeed();
		Log.d("handlePollResult","Received : " + feeds.size() + " messages");
		List<Alert> alerts = new ArrayList<>();
		for(Feed feed : feeds) {
			if (feed.getType() == Feed.TYPE_TEMPERATURE_ALERT) {
				//got temperature alert
				Log.d("handlePollResult","Got TYPE=6 Alarm");
				Alert alert = Alert.fromFeed(feed);
				alert.setTitle(getString(R.string.temperaturalarm));
				// An alert pops up and sounds only if its timestamp is at most fifteen minutes
				// old: sent at 10:00 and received at 10:10, the limit of 10:15 is not before now,
				// so it shows; received at 10:20, it is only listed.
				Date fifteenMinutesAfter = new Date(feed.getTimeStamp().getTime() + 1000*60*15);
				if(!fifteenMinutesAfter.before(new Date())) {
					//show the alertdialog
					onAlertReceived(alert);
					//also play sound
					mSoundModule.alertNewMessage();
				}
				// Apart from that, the alert stays in the list until its expiry has passed,
				// whether or not it popped up.
				if(!feed.getExpiry().before(new Date())) {
					alerts.add(alert);
				}
			} else if (feed.getType() == Feed.TYPE_TRUCK_DATA) {
				Log.d("handlePollResult","Got TYPE=20 Truck Data");
				getTruckInfo(feed.getMessage());
				if (mTruckData != null) {
					// Alerts seen before this truck-data feed join the merged data, and the buffer
					// is cleared so the final addAll below does not add them twice.
					mTruckData.getAlerts().addAll(alerts);
					alerts.clear();
				}
			}
		}
		// An empty poll with no data yet marks mFirstPoll.
		if (feeds.size() == 0 && mTruckData == null) {
			if (!mFirstPoll || mTruckData != null) {
				mFirstPoll = true;
			}
		}
		// With no truck data at all, the collected alerts are dropped and no refresh happens.
		if (mTruckData != null) {
			mTruckData.getAlerts().addAll(alerts);
			onDataLoaded();
		}
	}

	/**
	 * Parses a type-20 JSON payload with the custom Date deserializer. If parsing fails, response
	 * stays null and the data held so far is kept. Existing data is merged through updateFromData,
	 * and it is replaced only when there was none.
	 */
	private void getTruckInfo(final String message) {
		TruckInfo response = null;
		try {
			final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
			response = gson.fromJson(message, TruckInfo.class);
		} catch (Exception ex) {
			// Any parse error is only logged, and response stays null.
			Log.d("IdemBaseActivity getTruckInfo", ex.getMessage());
		}
		if (mTruckData != null) {
			if (response != null) {
				mTruckData.updateFromData(response);
			}
		} else {
			mTruckData = response;
		}
	}


	/**
	 * Inform the user about not receiving data
	 */
	@SuppressWarnings("unused")
	private void onNoData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.title_idem_no_data);
		builder.setMessage(R.string.msg_idem_no_data);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming closes this screen.
				finish();
			}
		});

		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The alert of the tapped row is shown again in its dialog, with the dismiss option for
		// temperature alerts.
		Alert clickedAlert = mAdapter.getItem(position);
		onAlertReceived(clickedAlert);
	}

	/** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Method to put overflow button in action bar
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return true;
    }

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		//Take appropriate action for each action item click
		if(item.getItemId()==R.id.menu_about_idem) {
			showAboutDialog();
		} else {
			//Return to super call if not found my items
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	//Logistics about dialog
	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.about_dialog, null);
		builder.setView(view)
				// Add action buttons
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					/** {@inheritDoc} */
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		ImageView img = (ImageView)view.findViewById(R.id.logo);
		img.setImageResource(R.drawable.idem_telematics_logo);

		TextView name = (TextView)view.findViewById(R.id.name);
		final PackageManager pm = getPackageManager();
		String name_text = "";

		try {
			final PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);

			final String appName = pm.getApplicationLabel(pInfo.applicationInfo).toString();
			String staging = "";
			//check for staging url
			if(Constants.API_URL.contains("staging")) {
				staging = " staging";
			}
			name_text = appName + " Gen. " + pInfo.versionName + " Build " + pInfo.versionCode + staging;
			name.setText(name_text);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		View website = view.findViewById(R.id.website);
		website.setVisibility(View.GONE);
		View copyright = view.findViewById(R.id.copyright);
		copyright.setVisibility(View.GONE);

		TextView website_customer = (TextView)view.findViewById(R.id.website_customer);

		img = (ImageView)view.findViewById(R.id.logo);
		img.setImageResource(R.drawable.idem_telematics_logo);
		website_customer.setText(R.string.idem_info_website);
		website_customer.setVisibility(View.VISIBLE);

		img = (ImageView)view.findViewById(R.id.powered_by);
		img.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc} */
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent();
			    intent.setAction(Intent.ACTION_VIEW);
				String url = getString(R.string.website);
			    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			    	url = "http://" + url;
			    }
			    intent.setData(Uri.parse(url));
			    IdemBaseActivity.this.startActivity(intent);
			}
		});

		TextView login = (TextView)view.findViewById(R.id.login);
		login.setVisibility(View.GONE);

		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Method called when an alert was received. Creates a new alertdialog
	 * @param alert The alert to display
	 */
	protected void onAlertReceived(final Alert alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View vTitle = inflater.inflate(R.layout.alert_title_bar, null);
		builder.setCustomTitle(vTitle);

		TextView tv = (TextView)vTitle.findViewById(R.id.title);
		tv.setText(alert.getTitle());

		String strImage = alert.getUrl();
		ImageView img = (ImageView)vTitle.findViewById(R.id.icon);

		// Without an icon URL the error drawable is shown; otherwise Picasso loads the URL and
		// uses the alert's default icon while loading and on failure.
		if(strImage==null || strImage.isEmpty()) {
			if(img!=null) {
				img.setImageResource(R.drawable.error);
			}
		} else if(img!=null && alert.getUrl()!=null && alert.getUrl().length()>0) {
			Picasso.with(this).load(alert.getUrl()).fit().placeholder(AlertUtils.getDefaultIconId(alert)).error(AlertUtils.getDefaultIconId(alert)).into(img);
		}

		builder.setMessage(alert.getMessage());
		// The dialog can't be cancelled, so the driver must press a button, and OK only closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, null);
		if(alert.getType()==Feed.TYPE_TEMPERATURE_ALERT) {
			// Only temperature alerts get the dismiss button, which removes this alert from the
			// truck data and rebuilds the list.
			builder.setNegativeButton(R.string.dismiss_alert, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mTruckData != null) {
						mTruckData.getAlerts().remove(alert);
					}
					onDataLoaded();
				}
			});
		}
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Is called when new data has been loaded. Should be overridden by derived classes
	 */
	protected void onDataLoaded() {
		//update alerts list
		if(mTruckData!=null && mAlertsList!=null) {
			// A new adapter is built on every call, and the list is hidden when there are no
			// alerts.
			mAdapter = new AlertMessagesAdapter(this,mTruckData.getAlerts());
			if (mTruckData.getAlerts().size() == 0) {
				mAlertsList.setVisibility(View.GONE);
			} else {
				mAlertsList.setVisibility(View.VISIBLE);
			}
			mAlertsList.setAdapter(mAdapter);
		}
	}

	private BroadcastReceiver mPowerStatusReceiver;
	private void registerBateryChanged() {
		mPowerStatusReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	// EXTRA_PLUGGED is 0 on battery, which lets the screen sleep; AC, USB, any other
		    	// non-zero value and -1, used when the extra is missing, keep the screen on.
		    	int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		    	if(plugged==BatteryManager.BATTERY_PLUGGED_AC) {
		    		setScreenAlwaysOn();
		    	} else if(plugged==BatteryManager.BATTERY_PLUGGED_USB) {
		    		setScreenAlwaysOn();
		    	} else if(plugged==0) {
		    		setScreenSleep();
		    	} else {
		    		setScreenAlwaysOn();
		    	}
		    }
		};
		IntentFilter battery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mPowerStatusReceiver, battery);
	}

	private void setScreenAlwaysOn() {
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	private void setScreenSleep() {
		// Only keep-screen-on is cleared, and the keyguard and turn-screen-on flags stay set.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
