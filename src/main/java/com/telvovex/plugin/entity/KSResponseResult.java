package com.telvovex.plugin.entity;

/**
 * The server's reply: an error number, a message and the returned data as JSON text.
 */
public class KSResponseResult {
	private int errNum;
	private String message;
	private String contentBody;

	public int getErrNum() {
		return errNum;
	}

	public String getMessage() {
		return message;
	}

	public String getContentBody() {
		return contentBody;
	}
}
