/*
 * Describes the vehicle of a tour as public fields whose getters and setters store and return
 * values unchanged, with no parsing or checks.
 */
package com.ralrarex.logisticsapi;

public class PollResultVehicle {

    /**
     * A Number rather than an int, so it is null until set and may hold any numeric box type.
     */
    public Number ID;

    public String LicensePlate;

    public String Name;

    public String RefID;

    public String Type;

    public Number getID() {
        return this.ID;
    }

    public void setID(final Number ID) {
        this.ID = ID;
    }

    public String getLicensePlate() {
        return this.LicensePlate;
    }

    public void setLicensePlate(final String LicensePlate) {
        this.LicensePlate = LicensePlate;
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

    public String getType() {
        return this.Type;
    }

    public void setType(final String Type) {
        this.Type = Type;
    }
}
