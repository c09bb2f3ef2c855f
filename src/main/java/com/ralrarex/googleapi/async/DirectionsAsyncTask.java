/*
 * Runs a directions request off the UI thread: the two strings given to execute go to
 * GoogleAPI2.getDirections, and onPostExecute hands the result to the listener on the UI thread.
 */
package com.ralrarex.googleapi.async;

import android.os.AsyncTask;

import com.ralrarex.googleapi.DirectionResult;
import com.ralrarex.googleapi.GoogleAPI2;

public class DirectionsAsyncTask extends AsyncTask<String, Void, DirectionResult>
{

    private DirectionsListener mListener;

    public DirectionsAsyncTask(DirectionsListener listener)
    {
        this.mListener = listener;
    }

    @Override
    protected DirectionResult doInBackground(String... params)
    {
        GoogleAPI2 gapi = new GoogleAPI2();
        // Needs at least two parameters, and any after the second are ignored.
        return gapi.getDirections(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(DirectionResult result)
    {
        if (this.mListener != null)
        {
            this.mListener.onDirectionsFinished(result);
        }
    }

    public interface DirectionsListener
    {

        void onDirectionsFinished(DirectionResult result);
    }

}
