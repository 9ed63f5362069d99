/*
 * A mutable holder whose setters store values unchecked. The example host and the tests fill id,
 * name, package and channel, and leave packageSign and sign null.
 */
package com.telvovex.sdk.export.entity;

/**
 * The host app's identity, sent with every request and log record.
 */
public class KSAppEntity {
	private String appId;
	private String appName;
	private String packageName;
	private String packageSign;
	private String sign;
	/**
	 * The example host takes this value from AppUtils.getMergeChannel, while the tests use "C1".
	 */
	private String channelNum;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageSign() {
		return packageSign;
	}

	public void setPackageSign(String packageSign) {
		this.packageSign = packageSign;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}
}
