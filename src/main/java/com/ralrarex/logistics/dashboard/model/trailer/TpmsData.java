/*
 * Groups a trailer's tire readings by axle. Gson parses them from "TrailerAxels", and they are
 * parcelled as a typed list of Axle. updateWithData lets an instance already held take in fresh
 * data.
 */
package com.ralrarex.logistics.dashboard.model.trailer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TpmsData implements Parcelable {
    @SerializedName("TrailerAxels")
    private ArrayList<Axle> mAxles = new ArrayList<>();

    public TpmsData() {
    }

    public TpmsData(Parcel source) {
        source.readTypedList(mAxles, Axle.CREATOR);
    }

    /**
     * Adopts the new list object itself rather than copying it, and only when that list holds at
     * least one axle, so an update with a null or empty list keeps the last known axles.
     */
    public void updateWithData(TpmsData newData) {
        if (newData.mAxles != null && !newData.mAxles.isEmpty()) {
            mAxles = newData.mAxles;
        }
    }

    /**
     * Always 1, whatever the number of axles.
     */
    public int getCount() {
        return 1;
    }

    public ArrayList<Axle> getAxles() {
        return mAxles;
    }

    public void setAxles(ArrayList<Axle> axles) {
        mAxles = axles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mAxles);
    }

    public static final Parcelable.Creator<TpmsData> CREATOR = new Parcelable.Creator<TpmsData>() {
        @Override
        public TpmsData createFromParcel(Parcel source) {
            return new TpmsData(source);
        }

        @Override
        public TpmsData[] newArray(int size) {
            return new TpmsData[size];
        }
    };
}
