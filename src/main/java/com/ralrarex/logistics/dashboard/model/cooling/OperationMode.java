/*
 * Holds a cooling unit's operation mode, read from JSON through Gson's field names and passed on
 * as a Parcelable. getDisplayText turns the two nullable flags into a short label. The parcel
 * constructor reads the four fields in the order writeToParcel writes them, and both sides use
 * writeValue and readValue so that null flags survive the round trip.
 */
package com.ralrarex.logistics.dashboard.model.cooling;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralrarex.logistics.R;

public class OperationMode implements Parcelable {

    public OperationMode() {
    }

    public OperationMode(Parcel in) {
        mContinuous = (Boolean) in.readValue(null);
        mPowerElectric = (Boolean) in.readValue(null);
        // writeToParcel boxes mMode through writeValue, so it comes back as an Integer and is
        // unboxed into the int field.
        mMode = (Integer) in.readValue(null);
        mModeName = (String) in.readValue(null);
    }

    public static final Parcelable.Creator<OperationMode> CREATOR
            = new Parcelable.Creator<OperationMode>() {

        @Override
        public OperationMode[] newArray(int size) {
            return new OperationMode[size];
        }

        @Override
        public OperationMode createFromParcel(Parcel source) {
            return new OperationMode(source);
        }
   };

    /**
     * Builds a two-part label joined by "-": first the cycle mode, then the power source, each
     * taken from a string resource. An unknown flag shows as "-". Example: continuous true and
     * powerElectric null gives the continuous text followed by "--". When both flags are null the
     * label is "---".
     */
    public String getDisplayText(Context context) {
        StringBuilder sb = new StringBuilder();

        if (mContinuous != null)
            sb.append(context.getString(mContinuous ? R.string.chamber_mode_continuous :
                    R.string.chamber_mode_onoff));
        else
            sb.append("-");
        sb.append("-");
        if (mPowerElectric != null)
            sb.append(context.getString(mPowerElectric ? R.string.chamber_power_electric :
                    R.string.chamber_power_diesel));
        else
            sb.append("-");

        return sb.toString();
    }

    @SerializedName("Continuous")
    private Boolean mContinuous;

    @SerializedName("PowerElectric")
    private Boolean mPowerElectric;

    /**
     * Being a primitive, this reads 0 when the JSON omits "Mode".
     */
    @SerializedName("Mode")
    private int mMode;

    @SerializedName("Name")
    private String mModeName;

    public Boolean getContinuous() {
        return mContinuous;
    }

    public void setContinuous(Boolean continuous) {
        mContinuous = continuous;
    }

    public Boolean getPowerElectric() {
        return mPowerElectric;
    }

    public void setPowerElectric(Boolean powerElectric) {
        mPowerElectric = powerElectric;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public String getModeName() {
        return mModeName;
    }

    public void setModeName(String mode) {
        mModeName = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mContinuous);
        dest.writeValue(mPowerElectric);
        dest.writeValue(mMode);
        dest.writeValue(mModeName);
    }
}
