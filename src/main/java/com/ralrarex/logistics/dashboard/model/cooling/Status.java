/*
 * Holds a cooling unit's status, filled by Gson and carried as a Parcelable. updateWithData merges
 * a newer snapshot into this object in place. The parcel constructor reads mode, on flag, overall
 * state and name in exactly the order writeToParcel writes them.
 */
package com.ralrarex.logistics.dashboard.model.cooling;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Status implements Parcelable{

    public Status(Parcel source) {
        mMode = source.readInt();
        mOn = (Boolean) source.readValue(null);
        mOverallState = source.readInt();
        mStatusName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode);
        // writeValue keeps a null mOn distinct from false, and readValue restores the null.
        dest.writeValue(mOn);
        dest.writeInt(mOverallState);
        dest.writeString(mStatusName);
    }

    /**
     * The two int fields are always overwritten, because a primitive cannot mark a missing value.
     * mOn and mStatusName keep their old values when the incoming ones are null. Example: on=true,
     * mode 1, then an update with on=null, mode 2 gives on=true, mode 2.
     */
    public void updateWithData(Status newData) {
        mMode = newData.mMode;
        if (newData.mOn != null)
            mOn = newData.mOn;
        mOverallState = newData.mOverallState;
        if (newData.mStatusName != null)
            mStatusName = newData.mStatusName;
    }

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {

        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @SerializedName("Mode")
    private int mMode;

    @SerializedName("On")
    private Boolean mOn;

    @SerializedName("OverallState")
    private int mOverallState;

    @SerializedName("StatusName")
    private String mStatusName;

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public Boolean getOn() {
        return mOn;
    }

    public void setOn(Boolean on) {
        mOn = on;
    }

    public int getOverallState() {
        return mOverallState;
    }

    public void setOverallState(int state) {
        mOverallState = state;
    }

    public String getStatusName() {
        return mStatusName;
    }

    public void setStatusName(String statusName) {
        mStatusName = statusName;
    }
}
