/*
 * Checks PacketEncoder's hex conversion, frame layout, record offsets, code widths and debug
 * logging on fixed inputs, with local-time dates built by at.
 */
package com.dh.bluelock.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PacketEncoderTest {

	/**
	 * month is 1-based here and 0-based in Calendar; seconds are zeroed, but milliseconds keep the
	 * current clock's value.
	 */
	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, hour, minute, 0);
		return calendar.getTime();
	}

	/**
	 * A frame's first byte counts the bytes after it, and all its bytes XOR to 0: for 02 AB the
	 * last byte is A9.
	 */
	private static void assertFrameChecksOut(String frame) {
		byte[] bytes = PacketEncoder.hexToBytes(frame);
		assertEquals(bytes.length - 1, bytes[0]);
		int checksum = 0;
		for (byte b : bytes) {
			checksum ^= b;
		}
		assertEquals(0, checksum);
	}

	@Test
	public void hexLettersGoBothWays() {
		// hexToBytes takes either letter case; bytesToHex writes uppercase.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, (byte) 0xc3 }, PacketEncoder.hexToBytes("0aFFc3"));
		assertEquals("0AFFC3", PacketEncoder.bytesToHex(PacketEncoder.hexToBytes("0aFfC3")));
	}

	@Test
	public void framesCountTheirBytesAndCheckOut() {
		assertFrameChecksOut(PacketEncoder.buildBroadcastFrame());
		String frame = PacketEncoder.buildFrame("A1B2", "0A0B0C0D");
		assertFrameChecksOut(frame);
		// Between the length byte and the checksum, the body is the password hex followed by the
		// id hex.
		assertEquals("A1B20A0B0C0D", frame.substring(2, frame.length() - 2));
		frame = PacketEncoder.buildFrame("A1B2", "0A0B0C");
		assertFrameChecksOut(frame);
		// With a six-digit id, the password is not in the body.
		assertEquals("0A0B0C", frame.substring(2, frame.length() - 2));
	}

	@Test
	public void recordsAreReadAtTheirOffsets() {
		// Fields spaced for reading: 0C, 00, status 05, 000000, id 0A0B0C0D, ack 01, then 7E and
		// 00.
		String record = "0C 00 05 000000 0A0B0C0D 01 7E 00";
		assertEquals(5, PacketEncoder.parseStatusCode(record));
		assertEquals(Arrays.asList("0A0B0C0D", "01", "7E"), PacketEncoder.parseRecordA(new ArrayList(), record));
		// An entry after the header; parseRecordBb splits it as 03, 0102030405060708, 09, then an
		// empty field.
		String entry = "03" + "0102030405060708" + "09" + "0A0B0C0D";
		assertEquals(Arrays.asList("0A0B0C0D", "01", "0002", "0003", "03", "0102030405060708", "09", ""),
				PacketEncoder.parseRecordBb(new ArrayList(), "0C00050000000A0B0C0D01" + "0002" + "0003" + entry));
	}

	@Test
	public void codesAreZeroPaddedToTheirLength() {
		Date midnight = at(2016, 1, 1, 0, 0);
		// Each pattern requires a leading 0, so these inputs must give values under 100000, or
		// under 10000000 for the eight-digit code.
		String code = PacketEncoder.buildTimeSlotCode(1, 2, midnight, midnight, midnight);
		assertTrue(code, code.matches("0\\d{5}"));
		code = PacketEncoder.buildTimeCode("A1B2C3D4", "0A0B0C0D", midnight, 0);
		assertTrue(code, code.matches("0\\d{5}"));
		code = PacketEncoder.buildDeviceCode(midnight, 1, 2, 0, 0);
		assertTrue(code, code.matches("0\\d{5}"));
		code = PacketEncoder.buildCheckedCode("0A0B0C0D", "A1B2", midnight, 0, false);
		assertTrue(code, code.matches("0\\d{7}"));
		Calendar now = Calendar.getInstance();
		// Minutes since local midnight now; its negative and 1440 are the two offsets whose codes
		// have fixed digits checked.
		int sinceMidnight = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		code = PacketEncoder.buildScrambledCode("A1B2C3D4", "0A0B0C0D", -sinceMidnight);
		assertTrue(code, code.matches("\\d0\\d\\d0\\d"));
		code = PacketEncoder.buildScrambledCode("A1B2C3D4", "0A0B0C0D", 1440);
		assertTrue(code, code.matches("\\d9\\d\\d6\\d"));
	}

	@Test
	public void datesAndDurationsKeepTheirValues() {
		String frame = PacketEncoder.buildFrame("A1B2", "0A0B0C0D", 1, Arrays.asList("AB"),
				Arrays.asList(at(2016, 12, 5, 10, 20)));
		assertEquals("430AA500", frame.substring(frame.length() - 10, frame.length() - 2));
		Date lateEvening = at(2016, 1, 1, 23, 0);
		// From 23:00, both 60 minutes and 1440 minutes reach midnight, and they must give the same
		// code.
		assertEquals(PacketEncoder.buildTimeCode("A1B2C3D4", "0A0B0C0D", lateEvening, 60),
				PacketEncoder.buildTimeCode("A1B2C3D4", "0A0B0C0D", lateEvening, 1440));
	}

	@Test
	public void theDefaultValueIsZero() {
		assertEquals(0, PacketEncoder.getDefaultValue());
	}

	@Test
	public void logDebugLogsOnlyWhenDebuggable() {
		// Logged while DEBUGGABLE is false, so it must not appear in ShadowLog.
		PacketEncoder.logDebug("quiet");
		Constants.DEBUGGABLE = true;
		try {
			PacketEncoder.logDebug("loud");
		} finally {
			Constants.DEBUGGABLE = false;
		}
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("quiet")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("loud")));
	}
}
