/*
 * Mutable holder for one driver task. It stores IDs that link it to a job, a stop and a shipment,
 * along with text fields, type and status codes, actual and required quantities, and a color code.
 * Setters store values as given without validation, so unset numbers read as 0 and unset strings
 * as null.
 */
package com.ralrarex.logisticsapi;

/**
 * Stores task information
 */
public class DriverTask {

	private int mId;
	private int mJobId;
	private String mDescription;
	private String mDriverComment;
	private String mRefStr;
	private int mType;
	private int mStatus;
	private int mStopId;
	/**
	 * Nothing ties the actual quantity to the required one; either can be any int, including a
	 * negative value.
	 */
	private int mQuantityActual;
	private int mQuantityRequired;
	private int mShipmentId;
	
	private int mColor = 0;
	

	/**
	 * ID of the task
	 */
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		this.mId = id;
	}
	
	/**
	 * ID of the Job
	 */
	public int getJobId() {
		return mJobId;
	}
	
	public void setJobId(int jobId) {
		this.mJobId = jobId;
	}

	/**
	 * Description of the task
	 */
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	public String getDriverComment() {
		return mDriverComment;
	}

	public void setDriverComment(String driverComment) {
		this.mDriverComment = driverComment;
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}
	
	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	/**
	 * ID of the Stop
	 */
	public int getStopId() {
		return mStopId;
	}

	public void setStopId(int stopId) {
		this.mStopId = stopId;
	}
	
	public int getQuantityActual() {
		return mQuantityActual;
	}

	public void setQuantityActual(int quantityActual) {
		this.mQuantityActual = quantityActual;
	}
	
	public int getQuantityRequired() {
		return mQuantityRequired;
	}

	public void setQuantityRequired(int quantityRequired) {
		this.mQuantityRequired = quantityRequired;
	}
	
	public int getColor() {
		return mColor;
	}

	public void setColor(int colorCode) {
		this.mColor = colorCode;
	}

	public String getRefStr() {
		return mRefStr;
	}

	public void setRefStr(String refStr) {
		this.mRefStr = refStr;
	}

	/**
	 * ID of the Shipment 
	 */
	public int getShipmentId() {
		return mShipmentId;
	}

	/**
	 * The parameter name shadows the field, so this.mShipmentId is what gets written.
	 */
	public void setShipmentId(int mShipmentId) {
		this.mShipmentId = mShipmentId;
	}

}
