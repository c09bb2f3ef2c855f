/*
 * Models one stop of a tour: address, position, schedule, phone numbers, signature data, driver
 * tasks and a numeric status, plus a route that is decoded from an encoded string. Setters for
 * name, street and city turn null or the text "null" into an empty string, while the other setters
 * store what they get. lazyParseRoute hands the encoded route to a StopRouteAsyncTask with this
 * stop as its callback, and onRouteParsed stores the points and notifies the listener given to
 * lazyParseRoute.
 */
package com.ralrarex.logisticsapi;

import com.google.android.gms.maps.model.LatLng;
import com.ralrarex.background_workers.RouteToStopListener;
import com.ralrarex.background_workers.StopRouteAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Stop implements StopRouteAsyncTask.OnRouteParsedListener{
	
	private int number ;
	private int mLocationID;
	private int id = 0;
	private int sortOrder = 0;
	private String name = "";
	private String street = "";
	private String city = "";
	/**
	 * Starts at 0,0 so getLatLng returns a position even before one is set.
	 */
	private LatLng positionLatLng = new LatLng(0, 0);
	/**
	 * Null until setRouteTo or onRouteParsed fills it.
	 */
	private List<LatLng> routeTo;
	/**
	 * StopPickupTimeComparator sorts by this value and places stops where it is null after all
	 * timed ones.
	 */
	private DateTime mRefTime;
	

	private DateTime scheduledArrival;
	private DateTime scheduledDeparture;
	
	private boolean mAskForSignature;
	
	private boolean mIsFirstLastStop;

	private String mComment = "";
	private String mDriverComment;


	private String signature = "";
	private byte[] signatureB;
	private String signatureTimeStamp = "";
	private boolean signatureCompulsory = false;
	private List<String> phoneNumbers = new ArrayList<String>();
	private List<DriverTask> mDriverTasks;
	/**
	 * getCompleted is true only for 1 and getViewEnabled only for 2 or 9; a new stop starts at 0.
	 */
	private int mStatus;


	/**
	 * Set by lazyParseRoute and called from onRouteParsed; while null, parsing finishes without
	 * any notification.
	 */
	private RouteToStopListener mListener;
	
	/**
	 * Repeats the field defaults and also sets mDriverComment to "" and mStatus to 0;
	 * mDriverTasks, routeTo, signatureB and all times stay null.
	 */
	public Stop () {
		number = 0;
		id = 0;
		sortOrder = 0;
		name = "";
		street = "";
		city = "";
		positionLatLng = new LatLng(0, 0);
		phoneNumbers = new ArrayList<String>();
		mComment = "";
		signature = "";
		signatureTimeStamp = "";
		signatureCompulsory = false;
		mIsFirstLastStop = false;
		mDriverComment = "";
		mStatus=0;
	}

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number){
    	this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
    	// Example: null or "NULL" stores "", while "Depot" is kept as is, so getName never returns
    	// null after construction.
    	if(name != null && !name.equalsIgnoreCase("null"))
    		this.name = name;
    	else
    		this.name = "";
    }

    public String getStreet() {
        return street;
    }

    public void setStreet( String street ) {
    	// Same rule as setName: null or any case of "null" becomes "".
    	if(street != null && !street.equalsIgnoreCase("null"))
    		this.street = street;
    	else
    		this.street = "";
    }

    public String getCity() {
        return city;
    }

    public void setCity( String city ) {
    	if(city != null && !city.equalsIgnoreCase("null"))
    		this.city = city;
    	else
    		this.city = "";
    }

    public DateTime getScheduledArrival() {
        return scheduledArrival;
    }

    public void setScheduledArrival( DateTime timeFrom ) {
        this.scheduledArrival = timeFrom;
    }

    public String getArrivalAsString() {
    	// Prints only hour and minute in the DateTime's own zone, e.g. 14:05; an unset arrival
    	// gives "" rather than null.
    	DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
    	return scheduledArrival != null ? fmt.print(scheduledArrival) : "";
    }

    public DateTime getScheduledDeparture() {
        return scheduledDeparture;
    }

    public void setScheduledDeparture( DateTime timeTo ) {
        this.scheduledDeparture = timeTo;
    }

    public String getDepartureAsString() {
    	DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
    	return scheduledDeparture != null ? fmt.print(scheduledDeparture) : "";
    }

    /**
     * Any code other than 1, including the initial 0, counts as not completed.
     */
    public boolean getCompleted() {
        return mStatus==1;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment( String comment ) {
        this.mComment = comment;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers( List<String> phoneNumbers ) {
        // Keeps the caller's list itself, so removing the trailing entry below also changes the
        // caller's list.
        this.phoneNumbers = phoneNumbers;
        if(this.phoneNumbers != null){
        	try{
        		// Only the last entry is checked: ["123", "", ""] loses one "" and becomes ["123",
        		// ""]; an empty list is left alone.
        		int last = phoneNumbers.size()-1;
				// drop a trailing empty entry
				if(last>=0 && this.phoneNumbers.get(last).length() == 0)
					this.phoneNumbers.remove(last);
        	}catch(Exception e){
				//NullPointerException
			}
        }
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature( String signature ) {
        this.signature = signature;
    }
    
    public byte[] getSignatureB() {
        return signatureB;
    }

    public void setSignatureB( byte[] signatureB) {
        this.signatureB = signatureB;
    }

    public String getSignatureTimestamp() {
        return signatureTimeStamp;
    }

    public void setSignatureTimestamp( String timestamp ) {
        this.signatureTimeStamp = timestamp;
    }

    public LatLng getLatLng() {
        return positionLatLng;
    }

    public void setLatLng( LatLng position ) {
        this.positionLatLng = position;
    }

    /**
     * False both when no task list was set and when the list is empty.
     */
    public boolean hasTasks() {
		if (mDriverTasks != null) {
			return !mDriverTasks.isEmpty();
		} else {
			return false;
		}
    }

    public List<LatLng> getRouteTo() {
        return routeTo;
    }

    public void setRouteTo( List<LatLng> route) {
        this.routeTo = route;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int pos){
    	this.sortOrder = pos;
    }
    
    public boolean isSignatureCompulsory() {
        return signatureCompulsory;
    }

    public void setSignatureCompulsory(boolean compulsory){
    	this.signatureCompulsory = compulsory;
    }
    
    public boolean isFirstLastStop() {
        return mIsFirstLastStop;
    }

    public void setFirstLastStop(boolean mIsFirstLastStop) {
        this.mIsFirstLastStop = mIsFirstLastStop;
    }




	/**
     * Return phone numbers as string, sepereted by ::
     * @return string containing all phone numbers, sepereated by ::
     */
    public String getPhoneNumbersAsString() {
        // Every number is followed by "::", the last one too, so ["1","2"] gives "1::2::" and an
        // empty list gives "".
        StringBuilder resPhoneNumbers = new StringBuilder();
        for (String phoneNumber : phoneNumbers) {
            resPhoneNumbers.append(phoneNumber);
            resPhoneNumbers.append("::");
        }
        return resPhoneNumbers.toString();
    }

	public List<DriverTask> getDriverTasks() {
		return mDriverTasks;
	}

	public void setDriverTasks(List<DriverTask>driverTasks) {
		this.mDriverTasks = driverTasks;
	}

    public int getStatus() {
        return mStatus;
    }

    public void setStatus( int status)  {
        this.mStatus = status;
    }

    public boolean askForSignature() {
        return mAskForSignature;
    }



    public void setAskForSignature( boolean askForSignatureStatus)
    {
        this.mAskForSignature = askForSignatureStatus;
    }


	/**
	 * Only the most recent listener is kept; the task later calls onRouteParsed on this stop with
	 * the decoded points.
	 */
	public void lazyParseRoute(String encodedRoute, RouteToStopListener listener) {
		new StopRouteAsyncTask(this).execute(encodedRoute);

		mListener = listener;
	}

	@Override
	public void onRouteParsed(List<LatLng> result) {
		 // Replaces any route stored earlier through setRouteTo.
		 routeTo = result;

		if(mListener != null)
			mListener.onRouteTaskFinished();
	}

	public DateTime getRefTime()
	{
		return mRefTime;
	}

	public void setRefTime(DateTime refTime)
	{
		this.mRefTime = refTime;
	}

	public String getDriverComment() {
		return mDriverComment;
	}

	public void setDriverComment(String mDriverComment) {
		this.mDriverComment = mDriverComment;
	}

	public int getLocationID() {
		return mLocationID;
	}

	public void setLocationID(int mLocationID) {
		this.mLocationID = mLocationID;
	}

	/**
	 * True only for status 2 or 9, so a completed stop (status 1) is not view-enabled.
	 */
	public boolean getViewEnabled(){ return mStatus == 9 || mStatus == 2; }

}
