/*
 * Holds one tour as read from JSON through its Gson field names, and carries it between Android
 * components as a Parcelable. Its stops can be narrowed to the uncompleted ones.
 * startDirectionsToStops fills each stop's route on a background AsyncTask: it asks GoogleAPI2 for
 * routes over chunks of consecutive stop coordinates, then notifies a RouteToStopListener. Status
 * and scheduled start drive two checks: whether driver acknowledgement must be shown, and whether
 * the tour starts more than four hours from now.
 */
package com.ralrarex.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.ralrarex.background_workers.RouteToStopListener;
import com.ralrarex.googleapi.GoogleAPI2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tour implements Parcelable {

	@SerializedName("ID")
	private Integer mID;

	@SerializedName("TimeStamp")
	private Date mTimeStamp;

	@SerializedName("Name")
	private String mName;

	@SerializedName("ScheduledStart")
	private Date mScheduledStart;

	@SerializedName("ScheduledEnd")
	private Date mScheduledEnd;

	@SerializedName("Vehicle")
	private Vehicle mVehicle;

	/**
	 * Starts as an empty list so that getActualStops, the route chunking and the Parcel
	 * constructor can use it before anything is set; setStops can still replace it.
	 */
	@SerializedName("Stops")
	private List<Stop> mStops = new ArrayList<Stop>();

	@SerializedName("Status")
	private Integer mStatus;

	@SerializedName("Shipments")
	private List<Shipment> mShipments = new ArrayList<Shipment>();

	@SerializedName("Changes")
	private Integer mChanges;

	public Tour() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one side without
	 * the other shifts every later value. Stops and shipments are read into the lists created by
	 * the field initializers, which run before this body.
	 */
	public Tour(Parcel in) {
		mID = (Integer) in.readValue(null);
		mTimeStamp = (Date) in.readValue(null);
		mName = in.readString();
		mScheduledStart = (Date) in.readValue(null);
		mScheduledEnd = (Date) in.readValue(null);
		mVehicle = (Vehicle) in.readValue(null);
		in.readTypedList(mStops, Stop.CREATOR);
		mStatus = (Integer) in.readValue(null);
		in.readList(mShipments, Shipment.class.getClassLoader());
		mChanges = (Integer) in.readValue(null);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(mID);
		dest.writeValue(mTimeStamp);
		dest.writeString(mName);
		dest.writeValue(mScheduledStart);
		dest.writeValue(mScheduledEnd);
		dest.writeValue(mVehicle);
		// This typed list pairs with readTypedList and Stop.CREATOR in the Parcel constructor,
		// while shipments use the generic writeList and readList pair.
		dest.writeTypedList(mStops);
		dest.writeValue(mStatus);
		dest.writeList(mShipments);
		dest.writeValue(mChanges);
	}

	public static final Creator<Tour> CREATOR = new Creator<Tour>() {
		@Override
		public Tour createFromParcel(Parcel source) {
			return new Tour(source);
		}

		@Override
		public Tour[] newArray(int size) {
			return new Tour[size];
		}
	};

	/**
	 * Returns 0 when no ID was set or the JSON had none, so callers never unbox a null.
	 */
	public int getID() {
		if (mID != null)
			return mID.intValue();
		else
			return 0;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	public Date getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(Date mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public Date getScheduledStart() {
		return mScheduledStart;
	}

	public void setScheduledStart(Date mScheduledStart) {
		this.mScheduledStart = mScheduledStart;
	}

	public Date getScheduledEnd() {
		return mScheduledEnd;
	}

	public void setScheduledEnd(Date mScheduledEnd) {
		this.mScheduledEnd = mScheduledEnd;
	}

	public List<Stop> getStops() {
		return mStops;
	}

	public void setStops(List<Stop> mStops) {
		this.mStops = mStops;
	}

	public List<Stop> getActualStops() {

		List<Stop> actualStops = new ArrayList<Stop>();

		// vyfiltruju ukoncene stopy
		for (Stop stop : mStops) {
			if (!stop.getCompleted()) {
				actualStops.add(stop);
			}
		}

		return actualStops;
	}

	public Vehicle getVehicle() {
		return mVehicle;
	}

	public void setVehicle(Vehicle mVehicle) {
		this.mVehicle = mVehicle;
	}

	public List<Shipment> getShipments() {
		return mShipments;
	}

	public void setShipments(List<Shipment> mShipments) {
		this.mShipments = mShipments;
	}

	public Integer getChanges() {
		return mChanges;
	}

	public void setChanges(Integer mChanges) {
		this.mChanges = mChanges;
	}

	public void startDirectionsToStops(RouteToStopListener listener) {
		// Returns at once. The routes are set on the stops from a background thread, and
		// onPostExecute then calls the listener on the main thread.
		new RouteAsyncTask(listener).execute();
	}

	/**
	 * Trace for 23 stops: chunks cover indices 0..9, 9..18 and 18..22, then splitIndex is 22 =
	 * size - 1 and the loop ends. With 0 or 1 stops the loop never runs, so no route is requested.
	 */
	private void setDirectionsToStops() {

		GoogleAPI2 gapi = new GoogleAPI2();
		int splitIndex = 0;

		// routes are requested in chunks of up to 10 stops, each chunk starting at the last stop of the previous one
		while (splitIndex < mStops.size() - 1) {
			int endIndex = 9 + splitIndex;
			if (endIndex > mStops.size() - 1)
				endIndex = mStops.size() - 1;

			List<LatLng> partialStopList = new ArrayList<LatLng>(9);
			List<Stop> partialStops = new ArrayList<Stop>(9);

			for (int index = splitIndex; index <= endIndex; index++) {

				LatLng latLng = mStops.get(index).getLocation().getLatLng();

				// Stops without coordinates are left out of both lists, which keeps
				// partialStopList and partialStops index-aligned with each other.
				if (latLng != null) {
					partialStopList.add(latLng);
					partialStops.add(mStops.get(index));
				}
			}

			// The code treats element j as the leg ending at point j + 1. A null result leaves
			// this chunk's stops untouched.
			List<List<LatLng>> routeThroughPoints = gapi.routeThroughPoints(partialStopList);

			if (routeThroughPoints != null) {
				for (int j = 0; j < routeThroughPoints.size(); j++) {

					try {
						// The first stop of a chunk gets no leg here, because it was the last stop
						// of the previous chunk. Any exception from this assignment is swallowed
						// and the next leg is tried.
						partialStops.get(j + 1).setRouteTo(routeThroughPoints.get(j));
					} catch (Exception e) {

					}

				}
			}
			// The next chunk starts at this chunk's last index, so consecutive chunks share an
			// endpoint.
			splitIndex = endIndex;
		}
	}

	// za koliko casu sa zacne tura
	public boolean isClosed() {
		// Example: a start five hours ahead gives diff 18,000,000 ms, above 14,400,000, so the
		// result is true. A null start leaves diff at 0, and a start already past gives a negative
		// diff; both return false.
		Date current = new Date();
		long diff = 0;

		if (getScheduledStart() != null)
			diff = getScheduledStart().getTime() - current.getTime();

		// 4hod
		if (diff > 4 * 60 * 60 * 1000)
			return true;

		return false;
	}

	public void setDirectionsToShipments() {

		GoogleAPI2 gapi = new GoogleAPI2();
	}

	/**
	 * Inner rather than static, so doInBackground can call the enclosing tour's private
	 * setDirectionsToStops.
	 */
	class RouteAsyncTask extends AsyncTask<Void, Void, Void> {

		RouteToStopListener mListener;

		public RouteAsyncTask(RouteToStopListener listener) {
			mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {

			setDirectionsToStops();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns.
			mListener.onRouteTaskFinished();

		}

	}

	class ShipmentRouteAsyncTask extends AsyncTask<Void, Void, Void> {

		RouteToStopListener mListener;

		public ShipmentRouteAsyncTask(RouteToStopListener listener) {
			mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			setDirectionsToShipments();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListener.onRouteTaskFinished();
		}
	}

	public int getStatus() {
		if (mStatus != null) {
			return mStatus;
		}
		return 0;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public boolean mustShowDriverAcknowlegdement() {
		// With no status set this is 0 < 11, so it returns true.
		return getStatus() < 11;
	}
}
