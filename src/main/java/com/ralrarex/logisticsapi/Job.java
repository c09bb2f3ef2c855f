/*
 * Holds one job with two stop IDs, A and B, and tracks progress with a single status number.
 * isCompleted and the two-argument setStatus map that number to per-stop completion: stop A counts
 * as done from status 2 up, and stop B only at status 3.
 */
package com.ralrarex.logisticsapi;

public class Job {

	private int id;
	private boolean pickup = true;
	private String item = "";
	/**
	 * Quantities start at -1 until they are set.
	 */
	private int quantityInitial = -1;
	private int quantityFinal = -1;
	private String message = "";
	private String commentDriver = "";
	private int mStatus = 0;
	
	private int StopID_A = 0;
	private int StopID_B = 0;
	
	private String mTitle = "";
	private String mDescription = "";
	private String mTimePickup = "";
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isPickup() {
		return pickup;
	}

	public void setPickup(boolean pickup) {
		this.pickup = pickup;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public int getQuantityInitial() {
		return quantityInitial;
	}

	public void setQuantityInitial(int quantityInitial) {
		this.quantityInitial = quantityInitial;
	}

	public int getQuantityFinal() {
		return quantityFinal;
	}

	public void setQuantityFinal(int quantityFinal) {
		this.quantityFinal = quantityFinal;
	}

	public String getMessage() {
		// A null set through setMessage reads back as an empty string.
		return message==null ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public boolean isCompleted(int stopId) {
	    // Stop A is checked first, so if both IDs are equal, as with the defaults of 0, the A rule
	    // applies. An unknown stop gives false.
	    if (stopId == StopID_A)
	        return mStatus >= 2;
	    else if (stopId == StopID_B) 
	        return mStatus == 3;

	    return false;
	}

	public String getCommentDriver() {
		return commentDriver==null ? "":commentDriver;
	}

	public void setCommentDriver(String commentDriver) {
		this.commentDriver = commentDriver;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}
	
	public void setStatus(int stopId, boolean completed) {
	    // Example: at status 3, completing stop A sets the status to 2, so stop B no longer counts
	    // as done. Marking A not done only acts at exactly status 2.
	    if (completed) {
	        if (stopId == StopID_A)
	            mStatus = 2;
	        else if (stopId == StopID_B) 
	            mStatus = 3;	            
	    }
	    else {
	        // Undoing steps down one level, but only from the status that this stop sets; any
	        // other status is left unchanged.
	        if (stopId == StopID_A && mStatus == 2)
                mStatus = 1;
	        else if (stopId == StopID_B && mStatus == 3)
                mStatus = 2;	                    
	    }
	}
	
	public int getStopID_A() {
		return StopID_A;
	}

	public void setStopID_A(int mStopID_A) {
		this.StopID_A = mStopID_A;
	}

	public int getStopID_B() {
		return StopID_B;
	}

	public void setStopID_B(int mStopID_B) {
		this.StopID_B = mStopID_B;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getTimePickup() {
		return mTimePickup;
	}

	public void setTimePickup(String mTimePickup) {
		this.mTimePickup = mTimePickup;
	}
	
}
