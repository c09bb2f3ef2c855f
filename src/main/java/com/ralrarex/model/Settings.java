/*
 * Holds one name/value pair, built by Gson or by the two-argument constructor. getName substitutes
 * "" for a missing name, while getValue may return null.
 */
package com.ralrarex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One [name, value] setting of the login result.
 */
public class Settings {

	@SerializedName("Name")
	private String mName;

	@SerializedName("Value")
	private String mValue;

	public Settings() {
	}

	public Settings(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName != null ? mName : "";
	}

	public String getValue() {
		return mValue;
	}
}
