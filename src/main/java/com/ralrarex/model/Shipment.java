package com.ralrarex.model;

import com.google.gson.annotations.SerializedName;
import com.ralrarex.ontkernel.R;

import java.io.Serializable;
import java.util.Date;

/**
 * A shipment of the tour as listed by ShipmentBaseAdapter. Serializable so a Tour can carry it in
 * a Parcel.
 */
public class Shipment implements Serializable {

	@SerializedName("ID")
	private int mID;

	@SerializedName("Status")
	private int mStatus;

	@SerializedName("PickupAddress")
	private String mPickupAddress;

	@SerializedName("WindowStartA")
	private Date mWindowStartA;

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * Status 1 (done) is green, 2 (problem) red, anything else purple, as for stops.
	 */
	public int getStatusResource() {
		switch (mStatus) {
		case 1:
			return R.drawable.check_status_green;
		case 2:
			return R.drawable.check_status_red;
		default:
			return R.drawable.check_status_purple;
		}
	}

	public String getPickupAddress() {
		return mPickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		mPickupAddress = pickupAddress;
	}

	/** Start of the pickup window. */
	public Date getWindowStartA() {
		return mWindowStartA;
	}

	public void setWindowStartA(Date windowStartA) {
		mWindowStartA = windowStartA;
	}
}
