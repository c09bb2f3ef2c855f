/*
 * One timestamped temperature sample, filled by Gson from "Date" and "Temp" and carried as a
 * Parcelable. The date is written as epoch milliseconds followed by the float temperature, and the
 * parcel constructor reads them back in that order.
 */
package com.ralrarex.logistics.dashboard.model.cooling;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralrarex.utils.FormatUtils;

import java.util.Date;

public class TempHistory implements Parcelable {

    public TempHistory(Parcel source) {
        mDate = new Date(source.readLong());
        mTemp = source.readFloat();
    }

    public static final Parcelable.Creator<TempHistory> CREATOR =
            new Parcelable.Creator<TempHistory>() {

        @Override
        public TempHistory createFromParcel(Parcel source) {
            return new TempHistory(source);
        }

        @Override
        public TempHistory[] newArray(int size) {
            return new TempHistory[size];
        }
    };

    @SerializedName("Date")
    private Date mDate;

    @SerializedName("Temp")
    private float mTemp;

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public float getTemp() {
        return mTemp;
    }

    public void setTemp(float temp) {
        this.mTemp = temp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Formatting is left entirely to FormatUtils.getTemperature, so the text follows whatever unit
     * and precision that method applies.
     */
    public String prettyPrint() {
        return FormatUtils.getTemperature(mTemp);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mDate must be set before parceling, because getTime() is called on it directly.
        dest.writeLong(mDate.getTime());
        dest.writeFloat(mTemp);
    }
}
