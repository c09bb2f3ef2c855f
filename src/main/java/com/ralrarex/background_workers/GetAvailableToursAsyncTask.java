package com.ralrarex.background_workers;

import android.os.AsyncTask;

import com.ralrarex.logisticsapi.AvailableTour;
import com.ralrarex.logisticsapi.LogisticsAPI5;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the tours the account (GUID as the only parameter) may switch to and hands them to the
 * listener on the UI thread: an empty list when the backend cannot be reached, nothing once cancelled.
 */
public class GetAvailableToursAsyncTask extends AsyncTask<String, Void, List<AvailableTour>> {

	private final OnAvailableToursListener mListener;

	public GetAvailableToursAsyncTask(OnAvailableToursListener listener) {
		mListener = listener;
	}

	@Override
	protected List<AvailableTour> doInBackground(String... params) {
		List<AvailableTour> tours = new LogisticsAPI5().getAvailableTours(params[0]);
		return tours != null ? tours : new ArrayList<AvailableTour>();
	}

	@Override
	protected void onPostExecute(List<AvailableTour> result) {
		if (mListener != null && !isCancelled())
			mListener.onAvailableToursReceived(result);
	}

	public interface OnAvailableToursListener {
		void onAvailableToursReceived(List<AvailableTour> result);
	}
}
