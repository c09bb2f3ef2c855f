/*
 * Binds a list of Stop objects to list rows, inflating one stop layout per row and reusing rows
 * through a holder kept in each row's tag. getView picks one of two renderings. A first/last stop
 * row is labelled origin or destination and shows one time. A normal stop row is numbered, and its
 * time text, feed note, job summary and status icon follow AppSettings. Each row's navigation icon
 * calls startNavigationTo, which tries two known navigation app packages, then the
 * INTENT_ACTION_START_MN action, then a google.navigation URI, and shows a toast when none can be
 * started.
 */
package com.ralrarex.logistics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ralrarex.logistics.util.FormatUtils;
import com.ralrarex.model.Feed;
import com.ralrarex.model.Stop;
import com.ralrarex.model.Task;
import com.ralrarex.ontkernel.AppSettings;
import com.ralrarex.ontkernel.BaseActivity;

import java.util.List;

public class StopAdapter extends BaseAdapter {

	/**
	 * Kept as the caller's list, not a copy; getCount and getItem read it on every call, so its
	 * current size and order decide the rows.
	 */
	private List<Stop> mStopsList;
	/**
	 * Used for resources, the package manager and startActivity; getView casts it to BaseActivity
	 * to reach the feeds fragment, so it must be one.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Read on every bind: getShowTimesOnStop chooses the time text (0, 1 or 2) and
	 * getShowJobsInStopList value 1 turns on the job summary.
	 */
	private AppSettings mSettings;
	final private static String INTENT_ACTION_START_MN = "android.intent.action.navigon.START_PUBLIC";
	/**
	 * Holds the row's child views, found once at inflation, so a recycled row skips findViewById
	 * on later binds.
	 */
	static class ViewHolder {
		TextView txtName;
		TextView txtCity;
		TextView txtTime;
		TextView txtFrom;
		TextView txtTo;
		ImageView imgNewIcon;
		ImageView imgCheckBox;
		TextView txtJobOverview;
		ImageView imgNavigation;
		TextView txtNote;
	}

	public StopAdapter(Context context, List<Stop> stops, AppSettings settings) {
		mStopsList = stops;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSettings = settings;
	}

	@Override
	public int getCount() {
		return mStopsList.size();
	}

	@Override
	public Stop getItem(int position) {
		return mStopsList.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the row slot, not the stop.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when the list gives no recycled view; the holder goes into the
        // tag so the else branch can read it back.
        if(convertView == null) {
        	convertView = mInflater.inflate(R.layout.stop, null);
        	holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.name);
            holder.txtNote = (TextView) convertView.findViewById(R.id.note);
            holder.txtCity = (TextView) convertView.findViewById(R.id.city);
            holder.txtFrom = (TextView) convertView.findViewById(R.id.arrival); 
            holder.txtJobOverview = (TextView) convertView.findViewById(R.id.joboverview);
            holder.imgNewIcon = (ImageView) convertView.findViewById(R.id.new_icon);
            holder.imgCheckBox = (ImageView) convertView.findViewById(R.id.confirmstop);
            holder.imgNavigation = (ImageView) convertView.findViewById(R.id.navigation);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Keeps the job text from taking focus, so the list row itself can still receive item
        // clicks.
        holder.txtJobOverview.setFocusable(false);
        final Stop currentStop = getItem(position);
        if(getItem(0).hasTasks()) {
        }
        
        // A non-null changes value marks the stop as new; both branches set visibility because a
        // recycled row may still show the icon.
        if(currentStop.getChanges() != null){
        	holder.imgNewIcon.setVisibility(View.VISIBLE);
        }else{
        	holder.imgNewIcon.setVisibility(View.GONE);
        }
        
        // Only position 0 and the last position set a name and time here; a first/last stop at any
        // other position sets neither text.
        if(currentStop.isFirstLastStop()) {
        	if(position == 0) {
            	holder.txtName.setText(convertView.getContext().getString(R.string.origin));
            	holder.txtFrom.setText(convertView.getContext().getString(R.string.departure) + " " + FormatUtils.formatTime(currentStop.getScheduledDeparture()));
            	holder.txtJobOverview.setVisibility(View.GONE);
            } else if(position == getCount()-1) {
            	holder.txtName.setText(convertView.getContext().getString(R.string.destination));
            	holder.txtFrom.setText(convertView.getContext().getString(R.string.arrival) + " " + FormatUtils.formatTime(currentStop.getScheduledArrival()));
            	holder.txtJobOverview.setVisibility(View.GONE);
        	}
        	// Color, note and status icon are reset so a recycled normal row does not carry them
        	// into this row.
        	holder.txtName.setTextColor(mContext.getResources().getColor(R.color.text_normal));
        	holder.txtNote.setVisibility(View.GONE);
        	holder.imgCheckBox.setImageResource(R.drawable.empty_status);
        } else { // not first/last stop -> normal stop
        	// The three checks run in order and each later match replaces sb, so the last match
        	// wins. With setting 2 at position 3 of 6 only the first matches, giving arrival -
        	// departure. With setting 2 at position 0 the second check replaces it with the
        	// departure label and time.
        	StringBuilder sb = new StringBuilder();
        	// 2: arrival and departure
        	if(mSettings.getShowTimesOnStop() == 2) {
        		sb.append(FormatUtils.formatTime(currentStop.getScheduledArrival()));
        		sb.append(" - ");
        		sb.append(FormatUtils.formatTime(currentStop.getScheduledDeparture()));
        	}
        	
        	// 1: departure only
        	if(mSettings.getShowTimesOnStop() == 1 || position == 0)  {
        		sb = new StringBuilder(convertView.getContext().getString(R.string.departure));
        			sb.append(" ");
        			sb.append(FormatUtils.formatTime(currentStop.getScheduledDeparture()));
        	}
        	
        	// 0: arrival only
        	if((mSettings.getShowTimesOnStop() == 0 && position != 0) 
            	|| position == getCount()-1) {
            	sb = new StringBuilder(convertView.getContext().getString(R.string.arrival));
            	sb.append(" ");
            	sb.append(FormatUtils.formatTime(currentStop.getScheduledArrival()));
            }
        	holder.txtFrom.setText(sb.toString());
        	// These overrides set position 0 and the last position again after sb is applied; in a
        	// one-stop list both run and the arrival text, set last, remains.
        	if(position == 0) holder.txtFrom.setText(convertView.getContext().getString(R.string.departure) + " " + FormatUtils.formatTime(currentStop.getScheduledDeparture()));
        	if(position == getCount()-1) holder.txtFrom.setText(convertView.getContext().getString(R.string.arrival) + " " + FormatUtils.formatTime(currentStop.getScheduledArrival()));

        	// Sort order and name joined with a dot: order 3 and name Depot give 3. Depot.
        	holder.txtName.setText(currentStop.getSortOrder() + ". " + currentStop.getName());
        	holder.txtName.setTextColor(currentStop.isNotified() ? 
        	mContext.getResources().getColor(R.color.alarm_text_green) : mContext.getResources().getColor(R.color.text_normal));
        	
            // The note is looked up by the stop id as a string; only a message that is non-blank
            // after trimming is shown, and any other case hides the view.
            final Feed feed  = ((BaseActivity)mContext).getmFeedsFragment().getStopNote(Integer.toString(currentStop.getID()));
        	if (feed != null && feed.getMessage() != null && feed.getMessage().trim().length() > 0) {
        		holder.txtNote.setVisibility(View.VISIBLE);
        		holder.txtNote.setText(feed.getMessage());         		
        	}
        	else
        		holder.txtNote.setVisibility(View.GONE);

            // Hidden first so that only the setting check below can make the summary visible.
            holder.txtJobOverview.setVisibility(View.GONE);
            if(mSettings.getShowJobsInStopList() == 1) {
            	holder.txtJobOverview.setVisibility(View.VISIBLE);
            	// Each task adds the pickup label for type 1, else the delivery label, then ': ',
            	// the quantity, a space and the description; a non-empty driver comment adds its
            	// own line, and tasks are joined by newlines with none after the last.
            	String jobs = "";
            	List<Task> currentTasks = currentStop.getTasks();
            	int styleCode = 0;
            	for (int i = 0; i<currentTasks.size();i++) {
            		Task task = currentTasks.get(i);
            		jobs += task.getType() == 1 ? convertView.getContext().getString(R.string.pickup) : convertView.getContext().getString(R.string.delivery);
            		jobs += ": " + Integer.toString(task.getQuantityRequired()) + " ";
            		jobs += task.getDescription();
            		
            		// Only the last task's color is kept. A color of 0 clears the background.
            		styleCode = task.getColor();
            		if(task.getDriverComment() != null && !task.getDriverComment().equals("")) {
            			jobs += "\n" + task.getDriverComment(); 
            		}
            		if(i < currentTasks.size()-1) jobs += "\n";
            	}
            	holder.txtJobOverview.setText(jobs);
            	// The color is applied as an int directly; 0 clears the background resource, which
            	// also removes a color left by a recycled row.
            	if(styleCode != 0) {
            		try {
            			holder.txtJobOverview.setBackgroundColor(styleCode);
            		}catch (Exception e) {
            			e.printStackTrace();
            		}		

            	} else {
            		holder.txtJobOverview.setBackgroundResource(0);
            	}
            	// With no tasks the string stays empty, so the view shown above is hidden again.
            	if(jobs == null || jobs.isEmpty()) {
            		holder.txtJobOverview.setVisibility(View.GONE);
            	}
            }
            // Status icon for normal stops only; first/last rows use the empty icon set earlier.
            holder.imgCheckBox.setImageResource(getDrawableResource(currentStop));
        }
        // The street is prepended only when non-empty and not equal, ignoring case, to the stop
        // name: street Main St 1 and city Bonn give Main St 1, Bonn, while a stop named Main St 1
        // shows only Bonn.
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(currentStop.getLocation().getStreetAddress()) && !currentStop.getLocation().getStreetAddress().equalsIgnoreCase(currentStop.getName())) {
        	sb.append(currentStop.getLocation().getStreetAddress());
        	sb.append(", ");
        }
        sb.append(currentStop.getLocation().getCity());
        holder.txtCity.setText(sb.toString());

        // A new listener is set on every bind, so a recycled icon navigates to the stop of its
        // current position; currentStop is final so the anonymous class can capture it.
        holder.imgNavigation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startNavigationTo(currentStop);
			}
		});
		return convertView;
    }
   
    /*
     * Starting Navi Screen from PTV, Navigon or Google Maps
     */
    private void startNavigationTo(Stop stop) {
    	
	    // Free-text address for the second launch path: a space and the street if non-null, then a
	    // comma and the city if non-null, giving ' Main St 1, Bonn'.
	    StringBuilder qb = new StringBuilder("");
	    if(stop.getLocation().getStreetAddress()!= null){
	    	qb.append(" ");
	    	qb.append(stop.getLocation().getStreetAddress());
	    }
	    if(stop.getLocation().getCity() != null){
	    	qb.append(", ");
	    	qb.append(stop.getLocation().getCity());
	    }

	    // The coordinates feed the first two launch paths; the last fallback uses only address
	    // text.
	    final LatLng location = stop.getLocation().getLatLng();
	    
	  	//START NAVI AND PASS SOME PARAMETERS 
        PackageManager pm = mContext.getPackageManager();
        // Scans every installed app for either of two fixed package names; the first match gets
        // its launch intent with coordinates and name as extras, and the loop stops there.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean ptvFound=false;
       for(ApplicationInfo pack:packages) {
         if(pack.packageName.equals("com.ptvag.navigation.app") || pack.packageName.equals("com.xplanis.navigation.app")) {
        	 ptvFound=true;
            	Intent ptvIntent =null;
            	if(pack.packageName.equals("com.xplanis.navigation.app"))
                { ptvIntent = pm.getLaunchIntentForPackage("com.xplanis.navigation.app");}
            	if(pack.packageName.equals("com.ptvag.navigation.app")){
               	       ptvIntent = pm.getLaunchIntentForPackage("com.ptvag.navigation.app");
            	}
    			// CLEAR_TOP makes the launch bring an existing instance of that activity forward
    			// instead of stacking another.
    			ptvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			ptvIntent.putExtra("action", "startNavigation");
    			ptvIntent.putExtra("longitude", location.longitude);
    			ptvIntent.putExtra("latitude", location.latitude);
    			ptvIntent.putExtra("name", stop.getName());
    			mContext.startActivity(ptvIntent);
               break;
    		}
    	}
    	
    	
    	   // Reached only when neither package was found in the scan.
    	   if(!ptvFound) {    	
	    //NAVIGON
	    //start navigon navigation, fall back to google maps if not available
    	 String INTENT_EXTRA_KEY_LATITUDE = "latitude";
	    String INTENT_EXTRA_KEY_LONGITUDE = "longitude";
	    String INTENT_EXTRA_KEY_FREE_TEXT_ADDRESS = "free_text_address";
	    Intent intent = new Intent(INTENT_ACTION_START_MN);
	    intent.putExtra(INTENT_EXTRA_KEY_LATITUDE, location.latitude);
	    intent.putExtra(INTENT_EXTRA_KEY_LONGITUDE, location.longitude);
	    intent.putExtra(INTENT_EXTRA_KEY_FREE_TEXT_ADDRESS, qb.toString());
	    // The action is started only if some activity resolves it, because startActivity with no
	    // matching activity throws ActivityNotFoundException.
	    List<ResolveInfo> queryResults = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

	      if(queryResults != null && queryResults.size() > 0) { 
	    	mContext.startActivity(intent);
	
	    } else {    
	        //GOOGLE 
	    	String destination = "";
	    	if(stop.getLocation().getStreetAddress()!= null){
	    		destination += " " + stop.getLocation().getStreetAddress();
	    	}
	    	if(stop.getLocation().getCity() != null){
	    		destination += ", " + stop.getLocation().getCity();
	    	}

	    	// This fallback passes address text, not coordinates, encoded so a '#' or '?' stays in it.
	    	Intent i = new Intent(Intent.ACTION_VIEW, 
	    			Uri.parse("google.navigation:q=" + Uri.encode(destination)));
	    	// The resolve check and the try block both end in the same missing-app toast, so the
	    	// driver gets feedback whichever way the start fails.
	    	if(mContext.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
	    		try {
	    			mContext.startActivity(i);
	    		} catch(Exception e) {
	    			Toast.makeText(mContext, mContext.getString(R.string.msg_application_missing), Toast.LENGTH_LONG).show();
	    		}
	    	} else {
	    		// Warning Message
	    		Toast.makeText(mContext, mContext.getString(R.string.msg_application_missing), Toast.LENGTH_LONG).show();
	    	}
	    }
    }
    	}
    
    /**
     * Maps status to a check icon: 1 green, 2 red, 0 and any other value purple; a true getChanged
     * picks the _new variant of that color.
     */
    private int getDrawableResource(Stop currentStop) {
    	int drawableResource;
    	switch(currentStop.getStatus()) {
    	case 1:
    		drawableResource = (currentStop.getChanged()) ? R.drawable.check_status_green_new : R.drawable.check_status_green;
    		break;
    	case 0:
    		drawableResource = (currentStop.getChanged()) ? R.drawable.check_status_purple_new : R.drawable.check_status_purple;
    		break;
    	case 2:
    		drawableResource = (currentStop.getChanged()) ? R.drawable.check_status_red_new : R.drawable.check_status_red;
    		break;
		default:
			drawableResource = (currentStop.getChanged()) ? R.drawable.check_status_purple_new : R.drawable.check_status_purple;    		
    	}
    	return drawableResource;
    }
    
}
