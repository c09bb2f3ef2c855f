/*
 * Models one feed item, deserialized by Gson from server JSON or created locally by the
 * three-argument constructor. The type constants pick the fallback title in getTitle(Context) and
 * the drawable in getIconResource. Codes not listed there fall to the generic message title and
 * news icon. Alert.fromFeed reads the package-private getTitle and the other getters to copy an
 * item into an Alert. getFromattedAge turns the timestamp and optional coordinates into a short
 * age and distance text.
 */
package com.ralrarex.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralrarex.ontkernel.R;

import java.util.Date;

/**
 * One item of the message feed: messages and alerts from the dispatcher, job requests, truck
 * data, and notes and messages the driver sent. Status 1 means read.
 */
public class Feed {

	/**
	 * Type codes as sent under the "Type" key; the values are not contiguous.
	 */
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_ALERT = 2;
	public static final int TYPE_JOB_REQUEST = 3;
	public static final int TYPE_TEMPERATURE_ALERT = 6;
	public static final int TYPE_TRUCK_DATA = 20;
	public static final int TYPE_NOTE = 40;
	public static final int TYPE_TEXT_MESSAGE = 41;
	public static final int TYPE_VOICE_MESSAGE = 42;

	@SerializedName("ID")
	private int mID;

	@SerializedName("Type")
	private int mType;

	@SerializedName("Title")
	private String mTitle;

	@SerializedName("Message")
	private String mMessage;

	@SerializedName("TimeStamp")
	private Date mTimeStamp;

	@SerializedName("Expiry")
	private Date mExpiry;

	@SerializedName("Status")
	private int mStatus;

	@SerializedName("RefID")
	private String mRefID;

	@SerializedName("IconURL")
	private String mIconURL;

	/**
	 * Boxed so a missing position stays null.
	 */
	@SerializedName("Lat")
	private Double mLat;

	@SerializedName("Lng")
	private Double mLng;

	public Feed() {
	}

	/**
	 * An item written on this device, stamped now.
	 */
	public Feed(int type, String refId, String message) {
		// mID and mStatus stay 0, so a locally made item starts unread.
		mType = type;
		mRefID = refId;
		mMessage = message;
		mTimeStamp = new Date();
	}

	public int getID() {
		return mID;
	}

	public int getType() {
		return mType;
	}

	/** The title as sent, may be null. */
	String getTitle() {
		return mTitle;
	}

	/**
	 * The title sent, or else a title for the type.
	 */
	public String getTitle(Context context) {
		// An empty title counts as missing, the same test Alert.toString uses.
		if (mTitle != null && mTitle.length() > 0)
			return mTitle;
		switch (mType) {
		case TYPE_ALERT:
			return context.getString(R.string.feed_title_alert);
		case TYPE_JOB_REQUEST:
			return context.getString(R.string.feed_title_job_request);
		case TYPE_TEMPERATURE_ALERT:
			return context.getString(R.string.temperaturalarm);
		case TYPE_TRUCK_DATA:
			return context.getString(R.string.refrigerated_trailer);
		case TYPE_NOTE:
			return context.getString(R.string.feed_title_note);
		case TYPE_TEXT_MESSAGE:
			return context.getString(R.string.feed_title_text_message);
		case TYPE_VOICE_MESSAGE:
			return context.getString(R.string.voice_message_title);
		default:
			return context.getString(R.string.feed_title_message);
		}
	}

	public String getMessage() {
		return mMessage != null ? mMessage : "";
	}

	public Date getTimeStamp() {
		return mTimeStamp;
	}

	public Date getExpiry() {
		return mExpiry;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public String getRefID() {
		return mRefID;
	}

	public String getIconURL() {
		return mIconURL;
	}

	public int getIconResource() {
		switch (mType) {
		case TYPE_ALERT:
		case TYPE_TEMPERATURE_ALERT:
			return R.drawable.error;
		case TYPE_JOB_REQUEST:
			return R.drawable.tour;
		case TYPE_TRUCK_DATA:
			return R.drawable.trailer;
		case TYPE_NOTE:
			return R.drawable.feed_note;
		case TYPE_VOICE_MESSAGE:
			return R.drawable.feed_voice;
		// TYPE_MESSAGE, TYPE_TEXT_MESSAGE and any unlisted code share the news icon.
		default:
			return R.drawable.news;
		}
	}

	/**
	 * A message from the dispatcher; it gets a read mark.
	 */
	public boolean isMessage() {
		return mType == TYPE_MESSAGE;
	}

	/**
	 * Age of the item, e.g. "5 min", and with both positions known the distance, e.g.
	 * "5 min, 1.2 km".
	 */
	public String getFromattedAge(Context context, android.location.Location location) {
		String text = "";
		if (mTimeStamp != null) {
			// Whole minutes, rounded down, and a future timestamp clamps to 0 and shows as now.
			// E.g. an item 3 h 10 min old gives 190 minutes, which is under 1440, so the hours
			// string receives 190 / 60 = 3.
			long minutes = Math.max(0, (System.currentTimeMillis() - mTimeStamp.getTime()) / 60000);
			if (minutes < 1)
				text = context.getString(R.string.feed_age_now);
			else if (minutes < 60)
				text = context.getString(R.string.feed_age_minutes, (int) minutes);
			else if (minutes < 24 * 60)
				text = context.getString(R.string.feed_age_hours, (int) (minutes / 60));
			else
				text = context.getString(R.string.feed_age_days, (int) (minutes / (24 * 60)));
		}
		// distanceBetween writes metres into distance[0]; e.g. 1234 m is passed to
		// feed_distance_km as 1.234.
		if (location != null && mLat != null && mLng != null) {
			float[] distance = new float[1];
			android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(), mLat, mLng, distance);
			String km = context.getString(R.string.feed_distance_km, distance[0] / 1000f);
			// Without a timestamp the text is the distance alone, with no leading comma.
			text = text.length() > 0 ? text + ", " + km : km;
		}
		return text;
	}
}
