package com.ralrarex.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Address and position of a stop. Serializable so a Stop can carry it in a Parcel.
 */
public class Location implements Serializable {

	@SerializedName("Streetaddr")
	private String mStreetAddress;

	@SerializedName("PostCode")
	private String mPostCode;

	@SerializedName("City")
	private String mCity;

	@SerializedName("Lat")
	private Double mLat;

	@SerializedName("Lng")
	private Double mLng;

	public String getStreetAddress() {
		return mStreetAddress;
	}

	public String getPostCode() {
		return mPostCode;
	}

	public String getCity() {
		return mCity;
	}

	/**
	 * Null when the position is unknown.
	 */
	public LatLng getLatLng() {
		return mLat != null && mLng != null ? new LatLng(mLat, mLng) : null;
	}

	/**
	 * e.g. "Main St 1, 8000 Zurich"; empty parts are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (mStreetAddress != null)
			sb.append(mStreetAddress.trim());
		String place = ((mPostCode != null ? mPostCode : "") + " " + (mCity != null ? mCity : "")).trim();
		if (place.length() > 0) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(place);
		}
		return sb.toString();
	}
}
