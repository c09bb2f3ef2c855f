/*
 * Holds one snapshot of cooling readings: open and lock flags, a fuel value, set points, current
 * temperatures, up to six temperature histories, operation modes, a status object and a logo URL,
 * all filled by Gson from the JSON keys in the annotations. The object can cross Android Parcels,
 * and the Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * updateWithData merges a newer, possibly partial snapshot into this one and clears the cached
 * statistics. The min, max and average of each history are computed lazily from in-range readings
 * and cached in fields until the next merge. getString turns set points, statistics and history
 * rows into a plain-text report.
 */
package com.ralrarex.logistics.dashboard.model.cooling;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralrarex.logistics.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags and numbers are boxed types so that a key missing from the JSON stays null, which lets
 * updateWithData tell an absent value from false or zero.
 */
public class CoolingData implements Parcelable {
    @SerializedName("Closed")
    private Boolean mClosed;
    @SerializedName("Fuel")
    private Float mFuel;
    /**
     * The history lists start empty, so a fresh object answers size and emptiness checks without a
     * null test; the hasTemp methods still check for null because the lists can be replaced.
     */
    @SerializedName("HistoryTemp1")
    private List<TempHistory> mHistoryTemp1 = new ArrayList<>();
    @SerializedName("HistoryTemp2")
    private List<TempHistory> mHistoryTemp2 = new ArrayList<>();
    @SerializedName("HistoryTemp3")
    private List<TempHistory> mHistoryTemp3 = new ArrayList<>();
    @SerializedName("HistoryTemp4")
    private List<TempHistory> mHistoryTemp4 = new ArrayList<>();
    @SerializedName("HistoryTemp5")
    private List<TempHistory> mHistoryTemp5 = new ArrayList<>();
    @SerializedName("HistoryTemp6")
    private List<TempHistory> mHistoryTemp6 = new ArrayList<>();
    @SerializedName("Locked")
    private Boolean mLocked;
    @SerializedName("NoCooling")
    private Boolean mNoCooling;
    @SerializedName("OperationModes")
    private List<OperationMode> mOperationModes = new ArrayList<>();
    /**
     * Elements may be null; getString skips null set points, and writeToParcel writes them as 0.
     */
    @SerializedName("SetPoints")
    private List<Float> mSetPoints = new ArrayList<>();
    @SerializedName("ShowWarning")
    private Boolean mShowWarning;
    @SerializedName("Status")
    private Status mStatus;
    @SerializedName("Temperatures")
    private List<Float> mTemperatures = new ArrayList<>();
    @SerializedName("ManufacturerLogo")
    private String mManufacturerLogoUrl;

    // Valid temperature range and cached statistics
    private static final float minTemp = 235;
    /**
     * The bounds are exclusive: statistics use only history readings strictly greater than 235 and
     * strictly less than 500.
     */
    private static final float maxTemp = 500;
    /**
     * Float.MIN_VALUE is the smallest positive float and marks a max not yet computed; any
     * accepted reading is above 235 and so exceeds it. If no reading is in range the field keeps
     * the marker and the next call scans again.
     */
    private float mMaxTemp1 = Float.MIN_VALUE;
    private float mMaxTemp2 = Float.MIN_VALUE;
    private float mMaxTemp3 = Float.MIN_VALUE;
    private float mMaxTemp5 = Float.MIN_VALUE;
    private float mMaxTemp6 = Float.MIN_VALUE;
    private float mMaxTemp4 = Float.MIN_VALUE;
    /**
     * Float.MAX_VALUE marks a min not yet computed; accepted readings are below 500, so any
     * computed min is smaller than the marker.
     */
    private float mMinTemp1 = Float.MAX_VALUE;
    private float mMinTemp2 = Float.MAX_VALUE;
    private float mMinTemp3 = Float.MAX_VALUE;
    private float mMinTemp4 = Float.MAX_VALUE;
    private float mMinTemp5 = Float.MAX_VALUE;
    private float mMinTemp6 = Float.MAX_VALUE;
    /**
     * 0 marks an average not yet computed; accepted readings all exceed 235, so a computed average
     * is never 0.
     */
    private float mAvgTemp1 = 0;
    private float mAvgTemp2 = 0;
    private float mAvgTemp3 = 0;
    private float mAvgTemp4 = 0;
    private float mAvgTemp5 = 0;
    private float mAvgTemp6 = 0;

    /**
     * Used by Gson; fields not present in the JSON keep their initial values, including the empty
     * lists.
     */
    public CoolingData() {
    }

    /**
     * The read order must match writeToParcel field for field; changing one side alone shifts
     * every later read onto the wrong data.
     */
    public CoolingData(Parcel in) {
        // readValue restores Boolean, Float and String from their type tags, so the null class
        // loader suffices and a written null comes back as null.
        mClosed = (Boolean) in.readValue(null);
        mFuel = (Float) in.readValue(null);
        // readTypedList fills the already created empty list in place.
        in.readTypedList(mHistoryTemp1, TempHistory.CREATOR);
        in.readTypedList(mHistoryTemp2, TempHistory.CREATOR);
        in.readTypedList(mHistoryTemp3, TempHistory.CREATOR);
        in.readTypedList(mHistoryTemp4, TempHistory.CREATOR);
        in.readTypedList(mHistoryTemp5, TempHistory.CREATOR);
        in.readTypedList(mHistoryTemp6, TempHistory.CREATOR);
        mLocked = (Boolean) in.readValue(null);
        mNoCooling = (Boolean) in.readValue(null);
        in.readTypedList(mOperationModes, OperationMode.CREATOR);
        mShowWarning = (Boolean) in.readValue(null);
        mStatus = in.readParcelable(Status.class.getClassLoader());
        // Both arrays are boxed element by element into the lists, so after unparceling these
        // lists never hold null.
        for (Float t : in.createFloatArray()) {
            mSetPoints.add(t);
        }
        for (Float t : in.createFloatArray()) {
            mTemperatures.add(t);
        }
        mManufacturerLogoUrl = (String) in.readValue(null);
    }

    /**
     * Nothing written here is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each value, which is what lets the constructor read
        // these fields back with readValue.
        dest.writeValue(mClosed);
        dest.writeValue(mFuel);
        dest.writeTypedList(mHistoryTemp1);
        dest.writeTypedList(mHistoryTemp2);
        dest.writeTypedList(mHistoryTemp3);
        dest.writeTypedList(mHistoryTemp4);
        dest.writeTypedList(mHistoryTemp5);
        dest.writeTypedList(mHistoryTemp6);
        dest.writeValue(mLocked);
        dest.writeValue(mNoCooling);
        dest.writeTypedList(mOperationModes);
        dest.writeValue(mShowWarning);
        // A null status is written as a null marker, and readParcelable in the constructor turns
        // it back into null.
        dest.writeParcelable(mStatus, flags);
        // A null set point or temperature is written as 0, so after a round trip through a Parcel
        // it reads back as 0 rather than null.
        float[] setPoints = new float[mSetPoints.size()];
        for (int i = 0; i < setPoints.length; i++) {
            if (mSetPoints.get(i) != null) {
                setPoints[i] = mSetPoints.get(i);
            }
        }
        dest.writeFloatArray(setPoints);
        float[] temps = new float[mTemperatures.size()];
        for (int i = 0; i < temps.length; i++) {
            if (mTemperatures.get(i) != null) {
                temps[i] = mTemperatures.get(i);
            }
        }
        dest.writeFloatArray(temps);
        dest.writeValue(mManufacturerLogoUrl);
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, for single objects and
     * arrays.
     */
    public static final Parcelable.Creator<CoolingData> CREATOR = new Parcelable.Creator<CoolingData>() {
        @Override
        public CoolingData[] newArray(int size) {
            return new CoolingData[size];
        }

        @Override
        public CoolingData createFromParcel(Parcel source) {
            return new CoolingData(source);
        }
    };

    /**
     * Updates this object with non-null and non-empty data from newData object
     *
     * @param newData
     */
    public void updateWithData(CoolingData newData) {
        // Flags, fuel and status are taken only when non-null, and the lists and logo URL only
        // when also non-empty, so a partial update leaves everything it lacks unchanged. Lists are
        // taken by reference, not copied, so afterwards both objects share the same list
        // instances.
        if (newData.mClosed != null)
            mClosed = newData.mClosed;
        if (newData.mFuel != null)
            mFuel = newData.mFuel;
        // Example: if newData has three entries in history 1 and an empty history 2, this object
        // ends up with those three entries and keeps its old history 2.
        if (newData.mHistoryTemp1 != null && !newData.mHistoryTemp1.isEmpty()) {
            mHistoryTemp1 = newData.mHistoryTemp1;
        }
        if (newData.mHistoryTemp2 != null && !newData.mHistoryTemp2.isEmpty()) {
            mHistoryTemp2 = newData.mHistoryTemp2;
        }
        if (newData.mHistoryTemp3 != null && !newData.mHistoryTemp3.isEmpty()) {
            mHistoryTemp3 = newData.mHistoryTemp3;
        }
        if (newData.mHistoryTemp4 != null && !newData.mHistoryTemp4.isEmpty()) {
            mHistoryTemp4 = newData.mHistoryTemp4;
        }
        if (newData.mHistoryTemp5 != null && !newData.mHistoryTemp5.isEmpty()) {
            mHistoryTemp5 = newData.mHistoryTemp5;
        }
        if (newData.mHistoryTemp6 != null && !newData.mHistoryTemp6.isEmpty()) {
            mHistoryTemp6 = newData.mHistoryTemp6;
        }
        if (newData.mLocked != null)
            mLocked = newData.mLocked;
        if (newData.mNoCooling != null)
            mNoCooling = newData.mNoCooling;
        if (newData.mOperationModes != null && !newData.mOperationModes.isEmpty()) {
            mOperationModes = newData.mOperationModes;
        }
        if (newData.mSetPoints != null && !newData.mSetPoints.isEmpty()) {
            mSetPoints = newData.mSetPoints;
        }
        if (newData.mShowWarning != null)
            mShowWarning = newData.mShowWarning;
        // An existing status is merged in place through its own updateWithData instead of being
        // replaced; without an existing one the incoming object is adopted as is.
        if (newData.mStatus != null) {
            if (mStatus == null)
                mStatus = newData.mStatus;
            else
                mStatus.updateWithData(newData.mStatus);
        }
        if (newData.mTemperatures != null && !newData.mTemperatures.isEmpty()) {
            mTemperatures = newData.mTemperatures;
        }
        if (newData.mManufacturerLogoUrl != null && !newData.mManufacturerLogoUrl.isEmpty()) {
            mManufacturerLogoUrl = newData.mManufacturerLogoUrl;
        }
        // The cached statistics are computed again from the histories on the next read.
        mMaxTemp1 = mMaxTemp2 = mMaxTemp3 = mMaxTemp4 = mMaxTemp5 = mMaxTemp6 = Float.MIN_VALUE;
        // The getters return any non-marker value without scanning, so without these resets they
        // would keep reporting statistics of histories that were just replaced.
        mMinTemp1 = mMinTemp2 = mMinTemp3 = mMinTemp4 = mMinTemp5 = mMinTemp6 = Float.MAX_VALUE;
        mAvgTemp1 = mAvgTemp2 = mAvgTemp3 = mAvgTemp4 = mAvgTemp5 = mAvgTemp6 = 0;
    }

    /**
     * Returns the cached max when one exists; otherwise scans history 1 once, skipping
     * out-of-range readings, and caches the result. Example: readings 240, 600, 250 give 250,
     * since 600 is not below 500.
     */
    public float getMaxTemp1() {
        if (mMaxTemp1 > Float.MIN_VALUE) return mMaxTemp1;
        for (TempHistory h : getHistoryTemp1()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMaxTemp1 = Math.max(h.getTemp(), mMaxTemp1);
            }
        }
        return mMaxTemp1;
    }

    /**
     * Works like getMaxTemp1, over history 2 and its own cache field.
     */
    public float getMaxTemp2() {
        if (mMaxTemp2 > Float.MIN_VALUE) return mMaxTemp2;
        for (TempHistory h : getHistoryTemp2()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMaxTemp2 = Math.max(h.getTemp(), mMaxTemp2);
            }
        }
        return mMaxTemp2;
    }

    /**
     * Works like getMaxTemp1, over history 3.
     */
    public float getMaxTemp3() {
        if (mMaxTemp3 > Float.MIN_VALUE) return mMaxTemp3;
        for (TempHistory h : getHistoryTemp3()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMaxTemp3 = Math.max(h.getTemp(), mMaxTemp3);
            }
        }
        return mMaxTemp3;
    }

    /**
     * Works like getMaxTemp1, over history 5.
     */
    public float getMaxTemp5() {
        if (mMaxTemp5 > Float.MIN_VALUE) return mMaxTemp5;
        for (TempHistory h : getHistoryTemp5()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMaxTemp5 = Math.max(h.getTemp(), mMaxTemp5);
            }
        }
        return mMaxTemp5;
    }

    /**
     * Works like getMaxTemp1, over history 6.
     */
    public float getMaxTemp6() {
        if (mMaxTemp6 > Float.MIN_VALUE) return mMaxTemp6;
        for (TempHistory h : getHistoryTemp6()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMaxTemp6 = Math.max(h.getTemp(), mMaxTemp6);
            }
        }
        return mMaxTemp6;
    }

    /**
     * Works like getMaxTemp1, over history 4.
     */
    public float getMaxTemp4() {
        if (mMaxTemp4 > Float.MIN_VALUE) return mMaxTemp4;
        for (TempHistory h : getHistoryTemp4()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMaxTemp4 = Math.max(h.getTemp(), mMaxTemp4);
            }
        }
        return mMaxTemp4;
    }

    /**
     * Returns the cached min when one exists; otherwise scans history 1 with the same range
     * filter. Example: readings 230, 240, 250 give 240, since 230 is not above 235.
     */
    public float getMinTemp1() {
        if (mMinTemp1 < Float.MAX_VALUE) return mMinTemp1;
        for (TempHistory h : getHistoryTemp1()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMinTemp1 = Math.min(h.getTemp(), mMinTemp1);
            }
        }
        return mMinTemp1;
    }

    /**
     * Works like getMinTemp1, over history 2.
     */
    public float getMinTemp2() {
        if (mMinTemp2 < Float.MAX_VALUE) return mMinTemp2;
        for (TempHistory h : getHistoryTemp2()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMinTemp2 = Math.min(h.getTemp(), mMinTemp2);
            }
        }
        return mMinTemp2;
    }

    /**
     * Works like getMinTemp1, over history 3.
     */
    public float getMinTemp3() {
        if (mMinTemp3 < Float.MAX_VALUE) return mMinTemp3;
        for (TempHistory h : getHistoryTemp3()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMinTemp3 = Math.min(h.getTemp(), mMinTemp3);
            }
        }
        return mMinTemp3;
    }

    /**
     * Works like getMinTemp1, over history 4.
     */
    public float getMinTemp4() {
        if (mMinTemp4 < Float.MAX_VALUE) return mMinTemp4;
        for (TempHistory h : getHistoryTemp4()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMinTemp4 = Math.min(h.getTemp(), mMinTemp4);
            }
        }
        return mMinTemp4;
    }

    /**
     * Works like getMinTemp1, over history 5.
     */
    public float getMinTemp5() {
        if (mMinTemp5 < Float.MAX_VALUE) return mMinTemp5;
        for (TempHistory h : getHistoryTemp5()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMinTemp5 = Math.min(h.getTemp(), mMinTemp5);
            }
        }
        return mMinTemp5;
    }

    /**
     * Works like getMinTemp1, over history 6.
     */
    public float getMinTemp6() {
        if (mMinTemp6 < Float.MAX_VALUE) return mMinTemp6;
        for (TempHistory h : getHistoryTemp6()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mMinTemp6 = Math.min(h.getTemp(), mMinTemp6);
            }
        }
        return mMinTemp6;
    }

    /**
     * Sums the in-range readings directly into the cache field, starting from its 0 marker, then
     * divides by their count. Example: readings 240, 600, 250 give (240 + 250) / 2 = 245.
     */
    public float getAvgTemp1() {
        if (mAvgTemp1 != 0) return mAvgTemp1;
        float c = 0;
        for (TempHistory h : getHistoryTemp1()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mAvgTemp1 += h.getTemp();
                c++;
            }
        }
        mAvgTemp1 /= c;
        return mAvgTemp1;
    }

    /**
     * Works like getAvgTemp1, over history 2.
     */
    public float getAvgTemp2() {
        if (mAvgTemp2 != 0) return mAvgTemp2;
        float c = 0;
        for (TempHistory h : getHistoryTemp2()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mAvgTemp2 += h.getTemp();
                c++;
            }
        }
        mAvgTemp2 /= c;
        return mAvgTemp2;
    }

    /**
     * Works like getAvgTemp1, over history 3.
     */
    public float getAvgTemp3() {
        if (mAvgTemp3 != 0) return mAvgTemp3;
        float c = 0;
        for (TempHistory h : getHistoryTemp3()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mAvgTemp3 += h.getTemp();
                c++;
            }
        }
        mAvgTemp3 /= c;
        return mAvgTemp3;
    }

    /**
     * Works like getAvgTemp1, over history 4.
     */
    public float getAvgTemp4() {
        if (mAvgTemp4 != 0) return mAvgTemp4;
        float c = 0;
        for (TempHistory h : getHistoryTemp4()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mAvgTemp4 += h.getTemp();
                c++;
            }
        }
        mAvgTemp4 /= c;
        return mAvgTemp4;
    }

    /**
     * Works like getAvgTemp1, over history 5.
     */
    public float getAvgTemp5() {
        if (mAvgTemp5 != 0) return mAvgTemp5;
        float c = 0;
        for (TempHistory h : getHistoryTemp5()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mAvgTemp5 += h.getTemp();
                c++;
            }
        }
        mAvgTemp5 /= c;
        return mAvgTemp5;
    }

    /**
     * Works like getAvgTemp1, over history 6.
     */
    public float getAvgTemp6() {
        if (mAvgTemp6 != 0) return mAvgTemp6;
        float c = 0;
        for (TempHistory h : getHistoryTemp6()) {
            if (h.getTemp() > minTemp && h.getTemp() < maxTemp) {
                mAvgTemp6 += h.getTemp();
                c++;
            }
        }
        mAvgTemp6 /= c;
        return mAvgTemp6;
    }

    /**
     * Returns the live list, not a copy; changes made by a caller are seen by this object.
     */
    public List<TempHistory> getHistoryTemp1() {
        return mHistoryTemp1;
    }

    /**
     * Replacing a history here does not reset its cached min, max or average; only updateWithData
     * clears those caches.
     */
    public void setHistoryTemp1(List<TempHistory> historyTemp1) {
        mHistoryTemp1 = historyTemp1;
    }

    public List<TempHistory> getHistoryTemp2() {
        return mHistoryTemp2;
    }

    public void setHistoryTemp2(List<TempHistory> historyTemp2) {
        mHistoryTemp2 = historyTemp2;
    }

    public List<OperationMode> getOperationModes() {
        return mOperationModes;
    }

    public void setOperationModes(List<OperationMode> operationModes) {
        mOperationModes = operationModes;
    }

    /**
     * May return null when the JSON carried no fuel value.
     */
    public Float getFuel() {
        return mFuel;
    }

    public void setFuel(Float fuel) {
        mFuel = fuel;
    }

    public Boolean getClosed() {
        return mClosed;
    }

    public void setClosed(Boolean closed) {
        mClosed = closed;
    }

    public Boolean getLocked() {
        return mLocked;
    }

    public void setLocked(Boolean locked) {
        mLocked = locked;
    }

    public List<Float> getSetPoints() {
        return mSetPoints;
    }

    public void setSetPoints(List<Float> setPoints) {
        mSetPoints = setPoints;
    }

    public Boolean getShowWarning() {
        return mShowWarning;
    }

    public void setShowWarning(Boolean showWarning) {
        mShowWarning = showWarning;
    }

    /**
     * May return null when no status was received.
     */
    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public List<Float> getTemperatures() {
        return mTemperatures;
    }

    public void setTemperatures(List<Float> temperatures) {
        mTemperatures = temperatures;
    }

    public List<TempHistory> getHistoryTemp3() {
        return mHistoryTemp3;
    }

    public void setHistoryTemp3(List<TempHistory> historyTemp3) {
        mHistoryTemp3 = historyTemp3;
    }

    public List<TempHistory> getHistoryTemp4() {
        return mHistoryTemp4;
    }

    public void setHistoryTemp4(List<TempHistory> historyTemp4) {
        mHistoryTemp4 = historyTemp4;
    }

    /**
     * True only for a non-null, non-empty list; getString uses it to decide whether to print
     * statistics for history 1.
     */
    public boolean hasTemp1() {
        return (getHistoryTemp1() != null && !getHistoryTemp1().isEmpty());
    }

    public boolean hasTemp2() {
        return (getHistoryTemp2() != null && !getHistoryTemp2().isEmpty());
    }

    public boolean hasTemp3() {
        return (getHistoryTemp3() != null && !getHistoryTemp3().isEmpty());
    }

    public boolean hasTemp4() {
        return (getHistoryTemp4() != null && !getHistoryTemp4().isEmpty());
    }

    public boolean hasTemp5() {
        return (getHistoryTemp5() != null && !getHistoryTemp5().isEmpty());
    }

    public boolean hasTemp6() {
        return (getHistoryTemp6() != null && !getHistoryTemp6().isEmpty());
    }

    /**
     * There is no setter; the value comes from Gson, from a Parcel, or from updateWithData when
     * non-empty.
     */
    public String getManufacturerLogoUrl() {
        return mManufacturerLogoUrl;
    }

    /**
     * Set point lines are labeled by list index, starting at 0, and a null entry is skipped but
     * still uses its index. Example: [null, 4.5] produces a single line labeled "Set point 1".
     * Only histories 1 to 4 appear in the statistics and the table.
     */
    public String getString(Context ctx) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getSetPoints().size(); i++) {
            if (getSetPoints().get(i) != null) {
                sb.append("Set point " + i + ": " + FormatUtils.getTemperature(ctx, getSetPoints().get(i)) + "\n");
            }
        }
        if (hasTemp1()) {
            sb.append("Min.Temp 1:\t" + FormatUtils.getTemperature(ctx, getMinTemp1()) + "\n");
            sb.append("Max.Temp 1:\t" + FormatUtils.getTemperature(ctx, getMaxTemp1()) + "\n");
            sb.append("Avg.Temp 1:\t" + FormatUtils.getTemperature(ctx, getAvgTemp1()) + "\n\n");
        }
        if (hasTemp2()) {
            sb.append("Min.Temp 2:\t" + FormatUtils.getTemperature(ctx, getMinTemp2()) + "\n");
            sb.append("Max.Temp 2:\t" + FormatUtils.getTemperature(ctx, getMaxTemp2()) + "\n");
            sb.append("Avg.Temp 2:\t" + FormatUtils.getTemperature(ctx, getAvgTemp2()) + "\n\n");
        }
        if (hasTemp3()) {
            sb.append("Min.Temp 3:\t" + FormatUtils.getTemperature(ctx, getMinTemp3()) + "\n");
            sb.append("Max.Temp 3:\t" + FormatUtils.getTemperature(ctx, getMaxTemp3()) + "\n");
            sb.append("Avg.Temp 3:\t" + FormatUtils.getTemperature(ctx, getAvgTemp3()) + "\n\n");
        }
        if (hasTemp4()) {
            sb.append("Min.Temp 4:\t" + FormatUtils.getTemperature(ctx, getMinTemp4()) + "\n");
            sb.append("Max.Temp 4:\t" + FormatUtils.getTemperature(ctx, getMaxTemp4()) + "\n");
            sb.append("Avg.Temp 4:\t" + FormatUtils.getTemperature(ctx, getAvgTemp4()) + "\n\n");
        }
        sb.append("Time    \tT1    \tT2    \tT3    \tT4\n");
        // The row count is the longer of histories 1 and 2. Histories 3 and 4 show N/A past their
        // own length and cannot add rows. Example: sizes 3, 5, 7 and 0 give 5 rows; entries 5 and
        // 6 of history 3 are not printed, and T4 is N/A throughout.
        for (int i = 0; i < Math.max(getHistoryTemp1().size(), getHistoryTemp2().size()); i++) {
            String t1 = "N/A";
            String t2 = "N/A";
            String t3 = "N/A";
            String t4 = "N/A";
            if (getHistoryTemp1().size() > i) {
                t1 = getHistoryTemp1().get(i).prettyPrint();
            }
            if (getHistoryTemp2().size() > i) {
                t2 = getHistoryTemp2().get(i).prettyPrint();
            }
            if (getHistoryTemp3().size() > i) {
                t3 = getHistoryTemp3().get(i).prettyPrint();
            }
            if (getHistoryTemp4().size() > i) {
                t4 = getHistoryTemp4().get(i).prettyPrint();
            }
            // The time column is taken from history 1, or from history 2 where history 1 has no
            // more entries.
            TempHistory dateSource = getHistoryTemp1().size() > i
                    ? getHistoryTemp1().get(i) : getHistoryTemp2().get(i);
            // The chosen entry's date is turned into the row's first column by
            // FormatUtils.formatTime.
            String date = FormatUtils.formatTime(dateSource.getDate());
            sb.append(date + "     \t" + t1 + "     \t" + t2 + "     \t" + t3 + "     \t" + t4 + "\n");
        }
        // The separator closes the report, so consecutive reports stay visually apart when joined.
        sb.append("-------------------\n\n");
        return sb.toString();
    }

    public List<TempHistory> getHistoryTemp5() {
        return mHistoryTemp5;
    }

    /**
     * The parameter has the same name as the field, so the assignment needs this to reach the
     * field.
     */
    public void setHistoryTemp5(List<TempHistory> mHistoryTemp5) {
        this.mHistoryTemp5 = mHistoryTemp5;
    }

    public List<TempHistory> getHistoryTemp6() {
        return mHistoryTemp6;
    }

    public void setHistoryTemp6(List<TempHistory> mHistoryTemp6) {
        this.mHistoryTemp6 = mHistoryTemp6;
    }

    /**
     * A missing value is reported as false, unlike the other Boolean getters, which return null in
     * that case.
     */
    public Boolean getNoCooling() {
        return mNoCooling != null ? mNoCooling : false;
    }

    public void setNoCooling(Boolean mNoCooling) {
        this.mNoCooling = mNoCooling;
    }
}
