package com.ralrarex.logisticsapi;

import java.util.HashMap;
import java.util.Map;

public class SubmitVoiceMsgRequest {
	private String mRecipientName;
	private String mFileName;
	private String mTitleMsg;
	private String mAccountGuid;

	/**
	 * The accountGUID argument is stored in mAccountGuid.
	 */
	public SubmitVoiceMsgRequest(String accountGUID, String recipientName,
			String fileName, String titleMsg) {
		this.mAccountGuid = accountGUID;
		this.mFileName = fileName;
		this.mRecipientName = recipientName;
		this.mTitleMsg = titleMsg;
	}

	/**
	 * Builds a new map on each call. mAccountGuid goes out under the key accountGUID, and a null
	 * field becomes a null map value.
	 */
	public Map<String, String> getRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountGUID", mAccountGuid);
		map.put("recipientName", mRecipientName);
		map.put("fileName", mFileName);
		map.put("title", mTitleMsg);
		return map;
	}

	public String getFileName() {
		return mFileName;
	}
}
