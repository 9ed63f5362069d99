/*
 * Builds endpoint descriptors as a method prefix, then the host, then a path. HOST must end in "/"
 * for the path to join correctly.
 */
package com.telvovex.plugin.setting;

public class NoxServerApis {
	public static final String METHOD_POST="POST:";
	public static final String METHOD_GET="GET:";
	
	public static class KServer {
		private static final String HOST=SystemAttributes.KSERVER_HOST;
		public static final String API_LOADER_LOG=METHOD_POST+HOST+"ws/log/point";
	}
}
