/*
 * Hashes text to MD5 bytes and writes bytes as hex through PacketEncoder, in its uppercase form.
 */
package com.dh.bluelock.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

	/**
	 * MD5 digest of the text's UTF-8 bytes.
	 */
	public static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		return PacketEncoder.bytesToHex(bytes);
	}
}
