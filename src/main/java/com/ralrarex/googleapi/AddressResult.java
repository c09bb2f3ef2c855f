package com.ralrarex.googleapi;

import com.google.android.gms.maps.model.LatLng;

/**
 * First answer of a geocode or reverse-geocode request. Without a match only the status is set.
 */
public class AddressResult {

	private final String mStatus;
	private String mFormattedAddress;
	private LatLng mLatLng;
	private String mStreet;
	private String mHouseNumber;
	private String mPostCode;
	private String mCity;
	private String mCountry;

	public AddressResult(String status) {
		mStatus = status;
	}

	public boolean isOk() {
		return "OK".equals(mStatus);
	}

	void setComponent(String type, String value) {
		if ("route".equals(type))
			mStreet = value;
		else if ("street_number".equals(type))
			mHouseNumber = value;
		else if ("postal_code".equals(type))
			mPostCode = value;
		else if ("locality".equals(type))
			mCity = value;
		else if ("country".equals(type))
			mCountry = value;
	}

	void setFormattedAddress(String formattedAddress) {
		mFormattedAddress = formattedAddress;
	}

	void setLatLng(LatLng latLng) {
		mLatLng = latLng;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getFormattedAddress() {
		return mFormattedAddress;
	}

	public LatLng getLatLng() {
		return mLatLng;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getHouseNumber() {
		return mHouseNumber;
	}

	public String getPostCode() {
		return mPostCode;
	}

	public String getCity() {
		return mCity;
	}

	public String getCountry() {
		return mCountry;
	}

	@Override
	public String toString() {
		return mFormattedAddress != null ? mFormattedAddress : "";
	}
}
