/*
 * Holds one tire's temperature, pressure and error flag, which Gson reads from "Temperature",
 * "Pressure" and "ShowErr", and copies them through a Parcel.
 */
package com.ralrarex.logistics.dashboard.model.trailer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tire implements Parcelable {
    @SerializedName("Temperature")
    private float mTemperature;

    @SerializedName("Pressure")
    private float mPressure;

    @SerializedName("ShowErr")
    private boolean mShowError;

    public Tire() {
    }

    /**
     * Reads in the same order writeToParcel writes: pressure, then temperature, then the flag as
     * an int. Swapping the two float reads would silently exchange pressure and temperature,
     * because both are plain floats.
     */
    public Tire(Parcel in) {
        mPressure = in.readFloat();
        mTemperature = in.readFloat();
        setShowError(in.readInt() == 1);
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    public float getPressure() {
        return mPressure;
    }

    public void setPressure(float pressure) {
        mPressure = pressure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mPressure);
        dest.writeFloat(mTemperature);
        // The boolean travels as 1 or 0, and the Parcel constructor treats only 1 as true.
        dest.writeInt(isShowError() ? 1 : 0);
    }

    public boolean isShowError() {
        return mShowError;
    }

    public void setShowError(boolean showError) {
        mShowError = showError;
    }

    public static final Parcelable.Creator<Tire> CREATOR = new Parcelable.Creator<Tire>() {
        @Override
        public Tire createFromParcel(Parcel in) {
            return new Tire(in);
        }

        @Override
        public Tire[] newArray(int size) {
            return new Tire[size];
        }
    };
}
