package com.ralrarex.background_workers;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.ralrarex.logisticsapi.LogisticsAPI5;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Parses a stored route, [{"latitude":..,"longitude":..}, ...], off the UI thread. Null, empty or
 * invalid text is delivered as a null route.
 */
public class StopRouteAsyncTask extends AsyncTask<String, Void, List<LatLng>> {

	public interface OnRouteParsedListener {
		void onRouteParsed(List<LatLng> route);
	}

	private static final Type ROUTE_TYPE = new TypeToken<List<LatLng>>() {}.getType();

	private final OnRouteParsedListener mListener;

	public StopRouteAsyncTask(OnRouteParsedListener listener) {
		mListener = listener;
	}

	@Override
	protected List<LatLng> doInBackground(String... params) {
		try {
			return LogisticsAPI5.GSON.fromJson(params[0], ROUTE_TYPE);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<LatLng> route) {
		mListener.onRouteParsed(route);
	}
}
