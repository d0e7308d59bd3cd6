/*
 * Turns text into a short hex tag.
 */
package com.dh.bluelock.util;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public final class HashUtil {

	/**
	 * CRC32 of the text's UTF-8 bytes, kept to 31 bits so that it reads back as a non-negative int,
	 * in hex.
	 */
	public static String hash(String text) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		// Example: a CRC of 0x89ABCDEF masks to 0x09ABCDEF and prints as "9abcdef", lowercase and
		// unpadded.
		return Long.toHexString(crc.getValue() & Integer.MAX_VALUE);
	}
}
