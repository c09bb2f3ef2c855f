/*
 * Chooses between Google Maps and osmdroid from a string kept in default shared preferences, then
 * builds the matching layout and IMapAdapter. inflateMapLayout must run before createAdapter on
 * the same activity, because the adapters look up R.id.map or R.id.map_parent in the inflated
 * layout. Both methods read the preference afresh, so changing it between the two calls pairs a
 * layout with the wrong adapter.
 */
package com.ralrarex.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralrarex.map.adapter.GoogleMapAdapter;
import com.ralrarex.map.adapter.IMapAdapter;
import com.ralrarex.map.adapter.OSMapAdapter;
import com.ralrarex.map.provider.SmartTileProvider;
import com.ralrarex.ontkernel.R;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

/**
 * Handles preferred map type[Open Street Map, Google Map, ...]
 */

public class MapFactory {

    private static final String TAG = MapFactory.class.getSimpleName();
    
    public interface MapType {
        public static final String GOOGLE = "google-map";
        public static final String OSM = "open-street-map";
    }

    /**
     * Preference key for the map type; when it is unset, getPreferredMapType returns the Google
     * value.
     */
    private static final String MAP_TYPE_KEY = "map_type_sp_key";
    private Context mContext;
    
    public MapFactory(Context context) {
        this.mContext = context;
    }

    public static String getPreferredMapType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MAP_TYPE_KEY, MapType.GOOGLE);
    }

    public static void setPreferredMapType(String type, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes to storage before returning.
        prefs.edit().putString(MAP_TYPE_KEY, type).commit();
    }
    
    /**
     * Inflates a layout which contains a map fragment, depending on map implementation
     * @param activity Use a base activity reference.
     */
    public void inflateMapLayout(Activity activity) {
        Log.d(TAG, " inflating map layout for : " + getPreferredMapType(this.mContext));
        // Any value other than the Google string, including an unknown one, selects the osmdroid
        // layout.
        if (MapType.GOOGLE.equals(getPreferredMapType(this.mContext))) {
            activity.setContentView(R.layout.activity_base);
        } else {
            activity.setContentView(R.layout.activity_base_osm);
        }
    }
    
    /**
     * Creates a Map adapter for this Activity
     */
    public IMapAdapter createAdapter(FragmentActivity activity) {
        if (MapType.GOOGLE.equals(getPreferredMapType(this.mContext))) {
            return createGoogleAdapter(activity);
        } else {
            // The osmdroid path casts the activity to IRegisterReceiver, so an activity lacking
            // that interface throws ClassCastException here.
            return createOSMAdapter(activity, (IRegisterReceiver) activity);
        }
    }

    private IMapAdapter createOSMAdapter(Activity activity, IRegisterReceiver receiver) {
        DefaultResourceProxyImpl resProxy = new DefaultResourceProxyImpl(activity.getApplicationContext());
        
        SmartTileProvider provider = new SmartTileProvider(receiver, activity);
        // The MapView takes its tile size from the provider's tile source so the view and the
        // tiles agree on pixel size.
        MapView map = new MapView(activity, provider.getTileSource().getTileSizePixels(), resProxy,  provider);
        
        map.setBuiltInZoomControls(true);
        map.setUseSafeCanvas(true);
        map.setMultiTouchControls(true);

        MapController mapController = map.getController();
        mapController.setZoom(12);
        mapController.animateTo(46.772137,23.597155); // Centru Cluj/Piata Unirii.
        ViewGroup mapParent = (ViewGroup) activity.findViewById(R.id.map_parent);
        // Attaching to map_parent requires the osmdroid layout from inflateMapLayout; without it
        // findViewById returns null and addView fails.
        mapParent.addView(map);
        
        return new OSMapAdapter(map, activity);
    }

    private IMapAdapter createGoogleAdapter(FragmentActivity activity) {
        // Finds the fragment declared in the Google layout, so that layout must already be set on
        // the activity.
        SupportMapFragment mapFrag = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap gMap = mapFrag.getMap();

        return new GoogleMapAdapter(gMap);
    }
}
