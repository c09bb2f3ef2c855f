/*
 * Stores a map file's country name, URL, size and download date in get/set fields; equals lets it
 * match an OfflineMap by country name.
 */
package com.ralrarex.logisticsapi.maps;

import java.util.Date;

public class DownloadedMap implements IMapFile{

	private String mCountryName;
	private String mUrl;
	private long mSize;
	private Date mDownloadDate;
	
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
	 * Integer division by 1024 truncates, e.g. a size of 5000 gives 4.
	 */
	public int getSizeInMB() {
		return (int)(mSize/1024);
	}
	@Override
	public boolean equals(Object o) {
		// Only an OfflineMap is matched by name; any other object, another DownloadedMap included,
		// falls back to identity.
		if(o instanceof OfflineMap && ((OfflineMap)o).getCountryName().equals(mCountryName))
			return true;
		return super.equals(o);
	}
	public Date getDownloadDate() {
		return mDownloadDate;
	}
	public void setDownloadDate(Date downloadDate) {
		this.mDownloadDate = downloadDate;
	}
	@Override
	public String toString() {
		return mCountryName + "("+getSizeInMB()+" MB)";
	}
}
