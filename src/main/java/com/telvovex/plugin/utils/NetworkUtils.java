/*
 * Walks interfaces and their addresses in the order the platform lists them and returns the first
 * IPv4 address that isn't loopback. On a device with several networks, which address wins depends
 * on that order.
 */
package com.telvovex.plugin.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

	/** The device's first non-loopback IPv4 address, or null when it has none. */
	public static String getHostIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Failures are printed and fall through to null, the same result as having no address.
			e.printStackTrace();
		}
		return null;
	}
}
