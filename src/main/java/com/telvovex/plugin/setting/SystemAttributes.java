package com.telvovex.plugin.setting;

public class SystemAttributes {
	/** The log server, ending in "/"; the system property nox.kserver.host points it elsewhere. */
	public static final String KSERVER_HOST=System.getProperty("nox.kserver.host", "https://pay.vendor.example/");
	
	/**
	 * Sent as the version field and as the last part of tfile in every log record.
	 */
	public static final String SDK_VERSION="3.2";
	
	public static final int SDK_VERSION_CODE=320;
	
	public static final boolean DEBUG_SWITCH=false;
}
