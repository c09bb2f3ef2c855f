/*
 * Wraps one poll answer deserialized by Gson. Each getter stores an empty list when its key was
 * absent, so callers can iterate without null checks.
 */
package com.ralrarex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a poll: {"Tours":[..],"Feed":[..]}. Both lists are never null.
 */
public class PollResult {

	@SerializedName("Tours")
	private List<Tour> mTours;

	@SerializedName("Feed")
	private List<Feed> mFeed;

	public List<Tour> getTours() {
		if (mTours == null)
			mTours = new ArrayList<Tour>();
		return mTours;
	}

	public List<Feed> getFeed() {
		if (mFeed == null)
			mFeed = new ArrayList<Feed>();
		return mFeed;
	}
}
