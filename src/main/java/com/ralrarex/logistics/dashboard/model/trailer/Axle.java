/*
 * Models one trailer axle as a list of tires that Gson fills from the "Tires" key and that moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor carry the
 * list as a typed list of Tire, so both sides rely on Tire.CREATOR reading back exactly what
 * Tire.writeToParcel wrote.
 */
package com.ralrarex.logistics.dashboard.model.trailer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Axle implements Parcelable {
    @SerializedName("Tires")
    private List<Tire> mTires = new ArrayList<>();

    public Axle() {
    }

    public Axle(Parcel in) {
        in.readTypedList(mTires, Tire.CREATOR);
    }

    /**
     * True for zero, one or two tires, and false from three tires up.
     */
    public boolean has2Tires() {
        return getTires().size() <= 2;
    }

    public List<Tire> getTires() {
        return mTires;
    }

    public void setTires(List<Tire> tires) {
        mTires = tires;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mTires);
    }

    public static final Parcelable.Creator<Axle> CREATOR = new Parcelable.Creator<Axle>() {
        @Override
        public Axle createFromParcel(Parcel in) {
            return new Axle(in);
        }

        @Override
        public Axle[] newArray(int size) {
            return new Axle[size];
        }
    };
}
