package com.ralrarex.logisticsapi;

import com.google.gson.annotations.SerializedName;

/**
 * Older message holder; its content carries an alert code at index 2.
 */
public class Message {

	@SerializedName("Content")
	private String mContent;

	public String getContent() {
		return mContent;
	}
}
