package com.telvovex.plugin.utils;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class CertificateUtils {

	/**
	 * Compares, ignoring case, the MD5 of the archive's signing certificate (its DER bytes, from the
	 * v1 jar signature) with certificateMd5. An unsigned or unreadable archive gives false.
	 */
	public static boolean check(String path, String certificateMd5) {
		try (JarFile jar = new JarFile(path, true)) {
			byte[] buffer = new byte[8192];
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// The certificates are known only once the entry has been read through.
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buffer) != -1) {
					}
				}
				Certificate[] certs = entry.getCertificates();
				if (certs != null && certs.length > 0) {
					String md5 = MD5Tools.toHex(MD5Tools.digest().digest(certs[0].getEncoded()));
					return md5.equalsIgnoreCase(certificateMd5);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
