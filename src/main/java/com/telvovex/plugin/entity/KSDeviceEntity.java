/*
 * Every value is held as a String, including dpi. DeviceUtils.getDensityDpi returns an int, so
 * that value must be converted before it can go to setDpi. Fields never set stay null.
 */
package com.telvovex.plugin.entity;

/**
 * Device details gathered by NoxPluginContext; LogAgent reads each private field through its getter.
 */
public class KSDeviceEntity {
	private String mac;
	private String model;
	private String deviceVersion;
	private String imei;
	private String imsi;
	private String dpi;
	/**
	 * Setters store values exactly as given with no checks. A null address, such as
	 * NetworkUtils.getHostIp gives on a device without IPv4, is kept as null.
	 */
	private String ip;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
