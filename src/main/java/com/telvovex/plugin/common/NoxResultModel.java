package com.telvovex.plugin.common;

import com.telvovex.plugin.utils.JSONUtils;

/**
 * The result that a task hands to its callback: an error number (0 on success), the server's
 * message and the returned data parsed into T.
 */
public class NoxResultModel<T> {

	private int errNum = NoxStatus.STATUS_OK;

	private String message;

	private T retData;

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getRetData() {
		return retData;
	}

	/** Parses the returned JSON into T; null text leaves the data null. */
	public void setRetData(String json, Class<T> type) {
		retData = json == null ? null : JSONUtils.jsonToObject(json, type);
	}
}
