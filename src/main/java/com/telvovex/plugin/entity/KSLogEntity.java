/*
 * Extends KSBaseEntity, so toString() produces this record's JSON, including the inherited sign.
 * Through Gson, any field left null is omitted from that JSON. Only version and message have
 * getters; the other fields are write-only from outside.
 */
package com.telvovex.plugin.entity;

/**
 * One log point record posted to the log server.
 */
public class KSLogEntity extends KSBaseEntity {
	private String module;
	private String lanip;
	private String mac;
	private String uid;
	private String tfile;
	private String version;
	private String status;
	private String action;
	/**
	 * Free text that the tests search with contains(), for example "sdk <archive path> load pass".
	 */
	private String message;
	/**
	 * Identifies the log point, and the tests match records on it. For example, a crash kept from
	 * an earlier run is expected under "83".
	 */
	private String bcode;

	public void setModule(String module) {
		this.module = module;
	}

	public void setLanip(String lanip) {
		this.lanip = lanip;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTfile(String tfile) {
		this.tfile = tfile;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setBcode(String bcode) {
		this.bcode = bcode;
	}
}
