package com.ralrarex.googleapi;

import com.google.android.gms.maps.model.LatLng;

/**
 * First answer of a geocode or reverse-geocode request. Without a match only the status is set.
 */
public class AddressResult {

	private final String mStatus;
	private String mFormattedAddress;
	private LatLng mLatLng;

	public AddressResult(String status) {
		mStatus = status;
	}

	public boolean isOk() {
		return "OK".equals(mStatus);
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

	@Override
	public String toString() {
		return mFormattedAddress != null ? mFormattedAddress : "";
	}
}
