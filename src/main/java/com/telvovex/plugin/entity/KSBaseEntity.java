package com.telvovex.plugin.entity;

import com.telvovex.plugin.utils.JSONUtils;

/**
 * Base of the entities sent to the server. toString() gives the entity's JSON, which BaseTask
 * signs before it sets the sign.
 */
public class KSBaseEntity {
	private String sign;

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		return JSONUtils.objectToJson(this);
	}
}
