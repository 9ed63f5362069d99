/*
 * Has setters and no getters, so its private fields can only be read by reflection-based
 * serialisation such as Gson, which uses the field names as JSON keys.
 */
package com.telvovex.plugin.entity;

import com.telvovex.sdk.export.entity.KSAppEntity;

/**
 * The request envelope that BaseTask posts; contentBody holds the signed parameter entity's JSON.
 */
public class KSBodyEntity {
	/**
	 * The kind of signature applied to contentBody; it stays 0 unless set.
	 */
	private int signMethod;
	private KSAppEntity app;
	private KSDeviceEntity device;
	private String version;
	private String contentBody;

	public void setSignMethod(int signMethod) {
		this.signMethod = signMethod;
	}

	public void setApp(KSAppEntity app) {
		this.app = app;
	}

	public void setDevice(KSDeviceEntity device) {
		this.device = device;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setContentBody(String contentBody) {
		this.contentBody = contentBody;
	}
}
