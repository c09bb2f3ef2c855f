/*
 * Reverse-geocodes a LatLng off the UI thread through GoogleAPI2 and passes the AddressResult to
 * the listener from onPostExecute, which runs on the UI thread.
 */
package com.ralrarex.googleapi.async;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.ralrarex.googleapi.AddressResult;
import com.ralrarex.googleapi.GoogleAPI2;

public class ReverseGeocodeAsyncTask extends AsyncTask<LatLng, Void, AddressResult>
{
    private ReverseGeocodeListener mListener;

    public ReverseGeocodeAsyncTask(ReverseGeocodeListener listener)
    {
        this.mListener = listener;
    }

    @Override
    protected AddressResult doInBackground(LatLng... params)
    {
        GoogleAPI2 gapi = new GoogleAPI2();
        // Only the first coordinate is used, and each run creates its own GoogleAPI2.
        return gapi.reverseGeocode(params[0]);
    }

    @Override
    protected void onPostExecute(AddressResult result)
    {
        // With no listener the result is dropped without notice.
        if (this.mListener != null)
        {
            this.mListener.onReverseGeocodeFinished(result);
        }
    }

    public interface ReverseGeocodeListener
    {


        void onReverseGeocodeFinished(AddressResult result);
    }
}
