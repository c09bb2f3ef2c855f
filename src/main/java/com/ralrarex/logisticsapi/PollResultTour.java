/*
 * Holds one tour from a poll result as public fields mirrored by plain getters and setters, so
 * callers may use either and see the same values. A tour ties its identifiers and schedule to a
 * list of PollResultStop entries and one PollResultVehicle. Nothing here parses or checks values:
 * schedule and timestamp fields stay the raw strings they were given, and any field never set
 * stays null.
 */
package com.ralrarex.logisticsapi;

import java.util.ArrayList;

public class PollResultTour {

    /**
     * Typed as Number, like ID, so any numeric box may be stored; readers convert with intValue()
     * or doubleValue().
     */
    public Number Distance;

    public Number ID;

    public String Name;

    public String RefID;

    public String ScheduledEnd;

    public String ScheduledStart;

    /**
     * setStops keeps the given list itself, so later changes to that list show up here too.
     */
    public ArrayList<PollResultStop> Stops;

    public String TimeStamp;

    public PollResultVehicle Vehicle;

    public Number getDistance() {
        return this.Distance;
    }

    public void setDistance(final Number Distance) {
        this.Distance = Distance;
    }

    public Number getID() {
        return this.ID;
    }

    public void setID(final Number ID) {
        this.ID = ID;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(final String Name) {
        this.Name = Name;
    }

    public String getRefID() {
        return this.RefID;
    }

    public void setRefID(final String RefID) {
        this.RefID = RefID;
    }

    public String getScheduledEnd() {
        return this.ScheduledEnd;
    }

    public void setScheduledEnd(final String ScheduledEnd) {
        this.ScheduledEnd = ScheduledEnd;
    }

    public String getScheduledStart() {
        return this.ScheduledStart;
    }

    public void setScheduledStart(final String ScheduledStart) {
        this.ScheduledStart = ScheduledStart;
    }

    public ArrayList<PollResultStop> getStops() {
        return this.Stops;
    }

    public void setStops(final ArrayList<PollResultStop> Stops) {
        this.Stops = Stops;
    }

    public String getTimeStamp() {
        return this.TimeStamp;
    }

    public void setTimeStamp(final String TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public PollResultVehicle getVehicle() {
        return this.Vehicle;
    }

    public void setVehicle(final PollResultVehicle Vehicle) {
        this.Vehicle = Vehicle;
    }
}
