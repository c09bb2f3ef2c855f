/*
 * Geocodes the first string given to execute on a background thread and delivers the AddressResult
 * to the listener on the UI thread.
 */
package com.ralrarex.googleapi.async;

import android.os.AsyncTask;

import com.ralrarex.googleapi.AddressResult;
import com.ralrarex.googleapi.GoogleAPI2;

public class GeocodeAsyncTask extends AsyncTask<String, Void, AddressResult>
{

    private GeocodeListener mListener;

    public GeocodeAsyncTask(GeocodeListener listener)
    {
        this.mListener = listener;
    }

    @Override
    protected AddressResult doInBackground(String... params)
    {
        GoogleAPI2 gapi = new GoogleAPI2();
        // Extra parameters are ignored, and a call with no parameters has no element 0 and throws.
        return gapi.geocode(params[0]);
    }

    @Override
    protected void onPostExecute(AddressResult result)
    {
        if (this.mListener != null)
        {
            this.mListener.onGeocodeFinished(result);
        }
    }

    public interface GeocodeListener
    {

        void onGeocodeFinished(AddressResult result);
    }
}
