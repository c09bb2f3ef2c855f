/*
 * Holds one truck's latest snapshot: alerts, identifiers, tyre-pressure data, cooling data and a
 * timestamp, read from JSON through Gson's field names and passed between components as a
 * Parcelable. updateFromData merges a newer snapshot into this object, so references that screens
 * hold to this object and its sub-objects stay valid. setTourStart stores a tour start time and
 * trims each of the four cooling temperature histories in place.
 */
package com.ralrarex.logistics.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralrarex.logistics.dashboard.model.cooling.CoolingData;
import com.ralrarex.logistics.dashboard.model.cooling.TempHistory;
import com.ralrarex.logistics.dashboard.model.trailer.TpmsData;
import com.ralrarex.model.Alert;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public class TruckInfo implements Parcelable {

    @SerializedName("Alerts")
    private List<Alert> mAlerts = new ArrayList<Alert>();

    @SerializedName("AssetID")
    private String mAssetId;

    @SerializedName("BoxSerialNumber")
    private String mBoxSerialNo;

    @SerializedName("CustomerID")
    private String mCustomerId;

    @SerializedName("Repushed")
    private boolean mRepushed;

    @SerializedName("Tpms")
    private TpmsData mTpmsData;

    @SerializedName("Cooling")
    private CoolingData mCoolingData;

    @SerializedName("Date")
    private Date mTimestamp;

    /**
     * Set only through setTourStart and not written to the parcel, so a copy rebuilt from a parcel
     * has no tour start.
     */
    private DateTime mTourStart=null;

    public TruckInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Alerts appear twice in the stream. The
     * typed list is read first, then the list is replaced and refilled from the trailing generic
     * list, so the alerts come from that last list.
     */
    public TruckInfo(Parcel source) {
        source.readTypedList(mAlerts, Alert.CREATOR);
        mAssetId = source.readString();
        mBoxSerialNo = source.readString();
        mCoolingData = source.readParcelable(CoolingData.class.getClassLoader());
        mCustomerId = source.readString();
        mRepushed = source.readInt() == 1;
        mTpmsData = source.readParcelable(TpmsData.class.getClassLoader());
        mTimestamp = new Date(source.readLong());
        mAlerts = new ArrayList<Alert>();
        source.readList(mAlerts, getClass().getClassLoader());
    }

    /**
     * This order must match the parcel constructor field for field. mTimestamp must be non-null
     * here, because getTime() is called on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mAlerts);
        dest.writeString(mAssetId);
        dest.writeString(mBoxSerialNo);
        dest.writeParcelable(mCoolingData, flags);
        dest.writeString(mCustomerId);
        dest.writeInt(mRepushed ? 1 : 0);
        dest.writeParcelable(mTpmsData, flags);
        dest.writeLong(mTimestamp.getTime());
        dest.writeList(mAlerts);
    }

    /**
     * Incoming null strings and a null timestamp keep the old values, while mRepushed is always
     * overwritten because a primitive cannot mark "absent".
     */
    public void updateFromData(TruckInfo newData) {
        mAlerts = new ArrayList<Alert>();
        if (newData.mAssetId != null)
            mAssetId = newData.mAssetId;
        if (newData.mBoxSerialNo != null)
            mBoxSerialNo = newData.mBoxSerialNo;
        if (newData.mCustomerId != null)
            mCustomerId = newData.mCustomerId;
        mRepushed = newData.mRepushed;
        // Tpms and cooling data are merged into the existing objects instead of being replaced,
        // which requires this object's copies to be non-null whenever the incoming ones are.
        if (newData.mTpmsData != null)
            mTpmsData.updateWithData(newData.mTpmsData);
        if (newData.mCoolingData != null) mCoolingData.updateWithData(newData.mCoolingData);
        if (newData.mTimestamp != null)
            mTimestamp = newData.mTimestamp;
        // The alerts are replaced outright. The list was reset at the start of the method and now
        // holds only the incoming alerts, copied into a list this object owns.
        mAlerts.addAll(newData.getAlerts());
    }

    public String getAssetId() {
        return mAssetId;
    }

    public void setAssetId(String assetId) {
        mAssetId = assetId;
    }

    /**
     * Returns the live list, so callers that change it change this object.
     */
    public List<Alert> getAlerts() {
        return mAlerts;
    }

    public void setAlerts(List<Alert> alerts) {
        mAlerts = alerts;
    }

    public String getBoxSerialNo() {
        return mBoxSerialNo;
    }

    public void setBoxSerialNo(String boxSerialNo) {
        mBoxSerialNo = boxSerialNo;
    }

    public TpmsData getTpmsData() {
        return mTpmsData;
    }

    public void setTpmsData(TpmsData tpmsData) {
        mTpmsData = tpmsData;
    }

    public CoolingData getCoolingData() {
        return mCoolingData;
    }

    public void setCoolingData(CoolingData coolingData) {
        mCoolingData = coolingData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator <TruckInfo> CREATOR = new Creator<TruckInfo>() {

        @Override
        public TruckInfo[] newArray(int size) {
            return new TruckInfo[size];
        }

        @Override
        public TruckInfo createFromParcel(Parcel source) {
            return new TruckInfo(source);
        }
    };

    public DateTime getTourStart() {
        return mTourStart;
    }

    /**
     * A null start only stores null and trims nothing. A non-null start requires mCoolingData to
     * be non-null.
     */
    public void setTourStart(DateTime dateTime) {
        mTourStart = dateTime;

        if (mTourStart!=null) {
            // drop the first entry older than the tour start from each temp-history
            CoolingData cd = mCoolingData;

            if (cd.getHistoryTemp1()!=null) {
                Iterator<TempHistory> iter = cd.getHistoryTemp1().iterator();
                while (iter.hasNext()) {
                    TempHistory item = iter.next();
                    // The comparison is strict. Example: samples at 08:00, 09:00 and 10:00 with a
                    // 09:30 start lose only the 08:00 sample and keep 09:00. A sample stamped
                    // exactly 09:30 is never removed.
                    if (item.getDate().before(mTourStart.toDate())) {
                        iter.remove();
                        break;
                    }
                }
            }

            if (cd.getHistoryTemp2()!=null) {
                Iterator<TempHistory> iter = cd.getHistoryTemp2().iterator();
                while (iter.hasNext()) {
                    TempHistory item = iter.next();
                    if (item.getDate().before(mTourStart.toDate())) {
                        iter.remove();
                        break;
                    }
                }
            }

            if (cd.getHistoryTemp3()!=null) {
                Iterator<TempHistory> iter = cd.getHistoryTemp3().iterator();
                while (iter.hasNext()) {
                    TempHistory item = iter.next();
                    if (item.getDate().before(mTourStart.toDate())) {
                        iter.remove();
                        break;
                    }
                }
            }

            if (cd.getHistoryTemp4()!=null) {
                Iterator<TempHistory> iter = cd.getHistoryTemp4().iterator();
                while (iter.hasNext()) {
                    TempHistory item = iter.next();
                    if (item.getDate().before(mTourStart.toDate())) {
                        iter.remove();
                        break;
                    }
                }
            }
        }
    }

    public Date getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(Date date) {
        mTimestamp = date;
    }
}
