/*
 * Holds one alert row, filled by Gson from JSON keys such as "Type" and "Title" or copied from a
 * Feed item by fromFeed, and passed between Android components as a Parcelable. The Parcel
 * constructor must read fields in the same order writeToParcel writes them: type, title, message,
 * url, timestamp, expiry. Dates travel as longs, with Long.MIN_VALUE standing for null.
 */
package com.ralrarex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An alert of the trailer dashboard, from the truck data or from a feed item.
 */
public class Alert implements Parcelable {

	@SerializedName("Type")
	private int mType;

	@SerializedName("Title")
	private String mTitle;

	@SerializedName("Message")
	private String mMessage;

	@SerializedName("Url")
	private String mUrl;

	@SerializedName("TimeStamp")
	private Date mTimeStamp;

	@SerializedName("Expiry")
	private Date mExpiry;

	public Alert() {
	}

	/**
	 * Reads must mirror writeToParcel step for step; reordering one read shifts every later field
	 * onto the wrong value.
	 */
	protected Alert(Parcel in) {
		mType = in.readInt();
		mTitle = in.readString();
		mMessage = in.readString();
		mUrl = in.readString();
		mTimeStamp = readDate(in);
		mExpiry = readDate(in);
	}

	public static Alert fromFeed(Feed feed) {
		Alert alert = new Alert();
		alert.mType = feed.getType();
		alert.mTitle = feed.getTitle();
		alert.mMessage = feed.getMessage();
		// The feed's icon URL becomes this alert's URL, which getUrl later returns.
		alert.mUrl = feed.getIconURL();
		alert.mTimeStamp = feed.getTimeStamp();
		alert.mExpiry = feed.getExpiry();
		return alert;
	}

	public int getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getMessage() {
		return mMessage;
	}

	/** Icon URL, may be null or empty. */
	public String getUrl() {
		return mUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Alert))
			return false;
		Alert a = (Alert) o;
		// URL and expiry are not compared, so two alerts that differ only there are equal.
		return mType == a.mType && same(mTitle, a.mTitle) && same(mMessage, a.mMessage) && same(mTimeStamp, a.mTimeStamp);
	}

	@Override
	public int hashCode() {
		// Uses only type and message, both also compared by equals, so equal alerts always hash
		// alike; e.g. type 2 with a null message hashes to 31 * 2 + 0 = 62.
		return 31 * mType + (mMessage != null ? mMessage.hashCode() : 0);
	}

	/** The text of the alert list row. */
	@Override
	public String toString() {
		return mTitle != null && mTitle.length() > 0 ? mTitle : (mMessage != null ? mMessage : "");
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static Date readDate(Parcel in) {
		long t = in.readLong();
		// Long.MIN_VALUE is the marker writeDate writes for a null date.
		return t != Long.MIN_VALUE ? new Date(t) : null;
	}

	private static void writeDate(Parcel dest, Date d) {
		dest.writeLong(d != null ? d.getTime() : Long.MIN_VALUE);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeString(mTitle);
		dest.writeString(mMessage);
		dest.writeString(mUrl);
		writeDate(dest, mTimeStamp);
		writeDate(dest, mExpiry);
	}

	public static final Creator<Alert> CREATOR = new Creator<Alert>() {
		@Override
		public Alert createFromParcel(Parcel source) {
			return new Alert(source);
		}

		@Override
		public Alert[] newArray(int size) {
			return new Alert[size];
		}
	};
}
