/*
 * Holds a job request with location, destination, extra info, shipment ID, a timestamp and a time
 * kept as text. getTime converts that text once through Utilities.UtcToGermany and caches the
 * resulting DateTime.
 */
package com.ralrarex.logisticsapi;

import org.joda.time.DateTime;

public class JobRequest {
    private String Location;
    private String ExtraInfo;
    private int ShipmentId;
    private String Destination;
    private String Time;
    private DateTime mTimeStamp;
    
    private DateTime mTime;
    
    public String getLocation() {
        return Location;
    }
    public void setLocation(String mLocation) {
        this.Location = mLocation;
    }
    public String getExtraInfo() {
        return ExtraInfo;
    }
    public void setExtraInfo(String mExtraInfo) {
        this.ExtraInfo = mExtraInfo;
    }
    public int getShipmentID() {
        return ShipmentId;
    }
    public void setShipmentID(int mShipmentID) {
        this.ShipmentId = mShipmentID;
    }
    public DateTime getTimeStamp() {
        return mTimeStamp;
    }
    public void setTimeStamp(DateTime mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }
    
    public DateTime getTime() {
       
        // The cached value is reused on later calls. A null result is not cached, so the
        // conversion is retried on the next call.
        if(mTime == null) {
            mTime = Utilities.UtcToGermany(Time);
        }
        
        return mTime;
    }
    public String getDestination() {
        return Destination;
    }
    public void setDestination(String destination) {
        this.Destination = destination;
    }
}
