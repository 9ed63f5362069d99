/*
 * generateMD5 hashes UTF-8 text, and getFileMD5 streams a file in 8 KB chunks. Both format the
 * digest through toHex.
 */
package com.telvovex.plugin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Tools {

	public static String generateMD5(String text) {
		return toHex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The MD5 of the file's bytes, or null when it can't be read. */
	public static String getFileMD5(File file) {
		MessageDigest md = digest();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
		} catch (Exception e) {
			// Any read failure, including a missing file, gives null instead of a digest of the
			// part read so far.
			return null;
		}
		return toHex(md.digest());
	}

	static String toHex(byte[] digest) {
		// Signum 1 makes BigInteger read the 16 bytes as a positive number. %032x pads with
		// leading zeros, so a digest starting with byte 0x0f still gives 32 digits beginning "0f".
		return String.format("%032x", new BigInteger(1, digest));
	}

	static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			// Java requires every platform to provide MD5. Rethrowing unchecked spares callers a
			// try block.
			throw new IllegalStateException(e);
		}
	}
}
