package com.telvovex.plugin.common.task.entry;

import com.telvovex.plugin.common.NoxStatus;
import com.telvovex.plugin.entity.KSResponseResult;
import com.telvovex.plugin.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Pairs a task's raw response text with a state code; STATUS_OK means success, as isTaskOk checks.
 */
public class TaskResultEntry {

	private int state;
	private String responseContent;

	public TaskResultEntry(int state, String responseContent) {
		this.state = state;
		this.responseContent = responseContent;
	}

	public Object getResultObject(Class<?> clazz) {
		Object result = null;
		try {
			if (clazz == KSResponseResult.class) {
				result = JSONUtils.jsonToObject(responseContent, KSResponseResult.class);
			} else if (clazz == JSONObject.class) {
				result = new JSONObject(responseContent);
			} else {
				result = responseContent;
			}
		} catch (Exception e) {
			// A parse failure marks the entry failed (STATUS_ERROR) and returns the raw string, so
			// callers must check the returned object's type.
			state = NoxStatus.STATUS_ERROR;
			result = responseContent;
		}

		return result;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isTaskOk() {
		return state == NoxStatus.STATUS_OK;
	}

}
