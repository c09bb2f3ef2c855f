/*
 * Holds a map entry's id, country name, URL, size and last-update date, filled by Gson from the
 * JSON keys given in SerializedName; equality is by country name against either an OfflineMap or a
 * DownloadedMap.
 */
package com.ralrarex.logisticsapi.maps;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OfflineMap implements IMapFile{
	
	@SerializedName("ID")
	private long mId;
	@SerializedName("countryName")
	private String mCountryName;
	@SerializedName("URL")
	private String mUrl;
	@SerializedName("Size")
	private long mSize;
	@SerializedName("LastUpdate")
	private Date mLastUpdated;
	
	public long getId() {
		return mId;
	}
	public void setId(long id) {
		this.mId = id;
	}
	public String getCountryName() {
		return mCountryName;
	}
	public void setCountryName(String countryName) {
		this.mCountryName = countryName;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public long getSize() {
		return mSize;
	}
	public void setSize(long size) {
		this.mSize = size;
	}
	/**
	 * Same truncating division as DownloadedMap, so 2047 gives 1.
	 */
	public int getSizeInMB() {
		return (int)(mSize/1024);
	}
	@Override
	public boolean equals(Object o) {
		// The other map's country name is the receiver of equals, so it must be non-null;
		// unmatched types fall back to identity.
		if(o instanceof OfflineMap && ((OfflineMap)o).getCountryName().equals(mCountryName))
			return true;
		else if (o instanceof DownloadedMap && ((DownloadedMap)o).getCountryName().equals(mCountryName))
			return true;
		return super.equals(o);
	}
	@Override
	public String toString() {
		return mCountryName + "("+getSizeInMB()+" MB)";
	}
	public Date getLastUpdated() {
		return mLastUpdated;
	}
	public void setLastUpdated(Date lastUpdated) {
		this.mLastUpdated = lastUpdated;
	}
}
