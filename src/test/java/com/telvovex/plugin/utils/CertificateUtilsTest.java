/*
 * Tests CertificateUtils.check and MD5Tools on plain JUnit, without Robolectric. The expected
 * certificate digest is computed from the test keystore. check must accept the signed archive
 * under that digest and refuse a different digest, an unsigned archive and a missing file.
 */
package com.telvovex.plugin.utils;

import static org.junit.Assert.*;

import com.telvovex.plugin.core.NoxPluginDescriptor;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;

public class CertificateUtilsTest {

	/**
	 * Read once at class load; if nox.plugin.dir is not set, new File(null) throws
	 * NullPointerException and no test runs.
	 */
	private static final File PLUGINS = new File(System.getProperty("nox.plugin.dir"));

	@Test
	public void onlyAnArchiveSignedWithTheGivenCertificatePasses() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(PLUGINS, "test.keystore"))) {
			keys.load(in, "nox-test".toCharArray());
		}
		byte[] certificate = keys.getCertificate("nox").getEncoded();
		// HexFormat gives lowercase hex, and the signed archive is checked with this digest
		// upper-cased.
		String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(certificate));
		String signed = new File(PLUGINS, "signed-plugin.jar").getPath();

		assertTrue(CertificateUtils.check(signed, md5.toUpperCase()));
		assertFalse(CertificateUtils.check(signed, NoxPluginDescriptor.DEFAULT_CERTIFICATE_MD5));
		assertFalse(CertificateUtils.check(new File(PLUGINS, "nox-plugin.jar").getPath(), md5));
		assertFalse(CertificateUtils.check(new File(PLUGINS, "missing.jar").getPath(), md5));
	}

	@Test
	public void md5GivesThirtyTwoHexDigitsForTextAndFiles() throws Exception {
		// This is the well-known MD5 of "abc", and a file holding the same three bytes must give
		// the same digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Tools.generateMD5("abc"));
		File file = File.createTempFile("md5", ".txt");
		Files.writeString(file.toPath(), "abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Tools.getFileMD5(file));
		file.delete();
		// Once the file is gone, getFileMD5 returns null instead of throwing.
		assertNull(MD5Tools.getFileMD5(file));
	}
}
