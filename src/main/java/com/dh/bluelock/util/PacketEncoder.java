/*
 * Builds outgoing hex-text frames for a lock device and splits incoming hex records into field
 * lists. Every frame builder joins uppercase hex fields made by fill. It then puts a one-byte
 * length in front, equal to the body byte count plus one, and appends a one-byte XOR checksum that
 * computeXorChecksum takes over the length byte and body. Every parseRecord method removes spaces,
 * appends fixed substrings to the caller's List starting with positions 12–20 and 20–22, and
 * returns that same List. A shared 32-bit timestamp packing links packDateTime and
 * buildTimestampPayload to decodeDateTime: 6 bits of year offset from 2000, then 4 for month, 5
 * day, 5 hour, 6 minute and 6 second. The numeric code builders digest date fields with DigestUtil
 * and pack nibbles of the result into fixed-width decimal strings.
 */
package com.dh.bluelock.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PacketEncoder {
	public final static byte[] EMPTY_BYTES = {};
	/**
	 * Static fields initialize in textual order, so each pattern field must stay above the
	 * formatter built from it; if it were moved below, the formatter would receive null.
	 */
	private static String datePattern = "";
	/**
	 * Single shared formatter that decodeDateTime uses for every decoded entry timestamp in
	 * parseRecordBb.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			datePattern, Locale.CHINA);
	private static String DateTimePattern = "";
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			DateTimePattern, Locale.CHINA);

	/**
	 * Turns each pair of hex characters into one byte. Each character is read alone with
	 * Byte.valueOf in radix 16, giving 0–15; the first is shifted into the high nibble and the two
	 * are XORed, which equals OR because the nibbles do not overlap. For "A5", 10 becomes 0xA0, 5
	 * stays 0x05 and the byte is 0xA5 (-91). Either letter case is accepted, a non-hex character
	 * throws NumberFormatException, and with an odd length the last character is dropped.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		byte[] buf = hex.getBytes();
		for (int i = 0; i < buf.length / 2; i++) {
			byte src0 = buf[i * 2];
			byte src1 = buf[i * 2 + 1];
			// The shifted value can reach 240, which wraps to a negative byte; only the bit
			// pattern matters for the result.
			byte high = (byte) (Byte.valueOf("" + new String(new byte[] { src0 }), 16)
					.byteValue() << 4);
			byte low = (byte) (Byte.valueOf(""
					+ new String(new byte[] { src1 }), 16).byteValue());
			high = (byte) (high ^ low);
			bytes[i] = high;
		}
		return bytes;
	}

	/**
	 * After removing spaces, returns the first four hex characters (two bytes) only when at least
	 * eight characters remain, else the fallback literal.
	 */
	public static String extractHeaderPrefix(String record) {
		record = record.replace(" ", "");
		return 8 <= record.length() ? record.substring(0, 4) : "";
	}

	/**
	 * Requires at least eight characters and a match of the first four against the compared
	 * literal before returning the fourth byte, characters 6–8.
	 */
	public static String extractByteField(String record) {
		record = record.replace(" ", "");
		return 8 <= record.length() ? record.substring(0, 4).equals("") ? record
				.substring(6, 8) : "" : "";
	}

	/**
	 * Reads the third byte, characters 4–6, as an unsigned hex value, so "55AA0A00" gives 10;
	 * Integer.parseInt throws on text that is not hex.
	 */
	public static int parseStatusCode(String record) {
		record = record.replace(" ", "");
		record = 8 <= record.length() ? record.substring(4, 6) : "";
		return Integer.parseInt(record, 16);
	}

	/**
	 * All parsers count positions on this space-free text, so "AA BB CC" and "AABBCC" yield the
	 * same fields.
	 */
	private static String stripSpaces(String text) {
		return text.replace(" ", "");
	}

	/**
	 * Positions are in hex characters, two per byte, so 12–20 is the four bytes from byte 6 and
	 * 20–22 the byte after them. The list is filled in place and returned. A record that is too
	 * short throws StringIndexOutOfBoundsException, possibly after some fields were already added.
	 */
	public static List parseRecordAa(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	/**
	 * Reads four header fields ending at character 30, then a run of fixed-size entries. Each
	 * entry holds a one-byte field, an eight-byte field, a one-byte field and a packed four-byte
	 * timestamp.
	 */
	public static List parseRecordBb(List result, String content) {
		int pos = 30;
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core.substring(22, 26));
		result.add(core.substring(26, 30));
		// each entry takes 28 hex characters
		int count = (core.length() - 30) / 28;
		for (int index = 0; index < count; index++) {
			result.add(core.substring(pos, pos + 2));
			pos += 2;
			result.add(core.substring(pos, pos + 16));
			pos += 16;
			result.add(core.substring(pos, pos + 2));
			pos += 2;
			// Stores the timestamp as text decoded by decodeDateTime, not as the raw hex.
			result.add(decodeDateTime(core.substring(pos, pos + 8)));
			pos += 8;
		}
		return result;
	}

	public static List parseRecordCc(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	/**
	 * Byte 11 (characters 22–24) holds the byte length of a text field that follows it; the length
	 * itself is stored in the list as hex text.
	 */
	public static List parseRecordDd(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		String aa = core.substring(22, 24);
		result.add(aa);
		try {
			// A length of "05" selects ten hex characters, 24–34. Any exception while reading,
			// converting or decoding this field is swallowed, so the list then ends with the
			// length field and holds three entries instead of four.
			aa = core.substring(24, 24 + Integer.valueOf(aa, 16) * 2);
			result.add(new String(hexToBytes(aa), ""));
		} catch (Exception e) {

		}
		return result;
	}

	public static List parseRecordEe(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	/**
	 * Reverses the packing of packDateTime: "60DEA7AD" splits into year offset 24, month 3, day
	 * 15, hour 10, minute 30 and second 45 before formatting.
	 */
	private static String decodeDateTime(String time) {
		// A value with its top bit set, meaning a year offset of 32 or more, is beyond int range
		// for Integer.parseInt and throws here, outside the try below, so the exception reaches
		// the caller.
		int t = Integer.parseInt(time, 16);
		// Masking before each shift keeps a field to its width; for the non-negative int that
		// parseInt returns, >> brings in zeros.
		int year = ((t & 0xFC000000) >> 26) + 2000;
		int month = (t & 0x03C00000) >> 22;
		int day = (t & 0x003E0000) >> 17;
		int hour = (t & 0x0001F000) >> 12;
		int minute = (t & 0x00000FC0) >> 6;
		int second = t & 0x0000003F;

		try {
			Calendar ca = Calendar.getInstance();
			// Calendar months are zero-based, hence month - 1. A lenient Calendar, the default,
			// rolls invalid fields over, so month 0 becomes December of the previous year instead
			// of failing.
			ca.set(year, month - 1, day, hour, minute, second);
			Date date = ca.getTime();
			// Formats with the shared dateFormat; any exception here yields the fallback literal
			// instead of propagating.
			return dateFormat.format(date);
		} catch (Exception e) {
			return "";
		}
	}

	public static List parseRecordA(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core.substring(22, 24));
		return result;
	}

	public static List parseRecordB(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordC(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core
				.substring(22, 26));
		result.add(core.substring(26, 30));
		result.add(core.substring(30, 32));
		result.add(core.substring(32, 36));
		// The last byte, characters 36–38, is added only when at least four characters follow
		// position 36. A 38-character record stops at six fields, while one of 40 or more gets
		// seven.
		if (36 <= core.length() - 4) {
			String time = core.substring(36, 38);
			result.add(time);
		}
		return result;
	}

	public static List parseRecordD(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordE(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordF(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		// The third field is read only when more than 24 characters exist; a record of exactly 24
		// characters gets the fallback literal in its place, even though characters 22–24 exist.
		result.add(24 >= core.length() ? "" : core
				.substring(22, 24));
		return result;
	}

	public static List parseRecordG(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core
				.substring(22, 24));
		return result;
	}

	public static List parseRecordH(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core
				.substring(22, 24));
		return result;
	}

	public static List parseRecordI(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core
				.substring(22, 24));
		return result;
	}

	public static List parseRecordJ(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordK(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	/**
	 * Reads six single bytes from character 22. The first two stay as hex text, the other four are
	 * turned into decimal, and all six are joined with the separator literals into one list entry,
	 * so "0A" contributes 10. The byte at 34–36 follows as its own entry.
	 */
	public static List parseRecordL(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		String _aa = core.substring(22, 24);
		String _bb = core.substring(24, 26);
		String _cc = core.substring(26, 28);
		String _dd = core.substring(28, 30);
		String _ee = core.substring(30, 32);
		String _ff = core.substring(32, 34);
		_aa = "" + _aa + "" + _bb + "" + Integer.parseInt(_cc, 16)
				+ "" + Integer.parseInt(_dd, 16)
				+ "" + Integer.parseInt(_ee, 16)
				+ "" + Integer.parseInt(_ff, 16);
		result.add(_aa);
		result.add(core.substring(34, 36));
		return result;
	}

	/**
	 * Adds two single bytes, a four-byte field at 26–34 and a final byte at 34–36, so the record
	 * needs at least 36 characters.
	 */
	public static List parseRecordM(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core.substring(22, 24));
		result.add(core.substring(24, 26));
		result.add(core
				.substring(26, 34));
		result.add(core.substring(34, 36));
		return result;
	}

	/**
	 * Splits characters 22–34 into six separate one-byte entries after the common header fields.
	 */
	public static List parseRecordN(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core.substring(22, 24));
		result.add(core.substring(24, 26));
		result.add(core.substring(26, 28));
		result.add(core.substring(28, 30));
		result.add(core.substring(30, 32));
		result.add(core.substring(32, 34));
		return result;
	}

	public static List parseRecordO(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordP(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordQ(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordR(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordS(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	/**
	 * After two two-byte fields, five four-byte fields run from 30 to 70, so the record must hold
	 * at least 70 characters.
	 */
	public static List parseRecordT(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core
				.substring(22, 26));
		result.add(core
				.substring(26, 30));
		result.add(core.substring(30, 38));
		result.add(core.substring(38, 46));
		result.add(core.substring(46, 54));
		result.add(core.substring(54, 62));
		result.add(core.substring(62, 70));
		return result;
	}

	public static List parseRecordU(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordV(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	public static List parseRecordW(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		result.add(core
				.substring(22, 26));
		result.add(core.substring(26, 28));
		return result;
	}

	public static List parseRecordX(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	/**
	 * Byte 13 (characters 26–28) is a count n of single-byte entries starting at character 28. The
	 * list gets the count as hex text, then n entries; "03" reads 28–30, 30–32 and 32–34, giving n
	 * + 5 entries in all.
	 */
	public static List parseRecordY(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		String _aa = core.substring(22, 24);
		result.add(_aa);
		_aa = core.substring(24, 26);
		result.add(_aa);
		_aa = core.substring(26, 28);
		int n = Integer.parseInt(_aa, 16);
		result.add(_aa);
		int lastItem = 28;
		for (int index = 0; index < n; index++) {
			result.add(core.substring(lastItem, lastItem + 2));
			lastItem += 2;
		}
		return result;
	}

	public static List parseRecordZ(List result, String content) {
		String core = stripSpaces(content);
		result.add(core.substring(12, 20));
		result.add(core.substring(20, 22));
		return result;
	}

	/**
	 * Renders value as uppercase hex exactly length digits long: shorter text is left-padded with
	 * zeros and longer text keeps only its last length digits. fill(10, 4) gives "000A" and
	 * fill(0x12345, 4) gives "2345". Because toHexString uses the two's-complement bits, fill(-1,
	 * 2) gives "FF". This truncation keeps one-byte length and count fields to a single byte.
	 */
	public static String fill(int value, int length) {
		String hex = Integer.toHexString(value).toUpperCase();
		int currentLen = hex.length();
		if (currentLen > length)
			hex = hex.substring(currentLen - length, currentLen);
		else if (currentLen != length) {
			int offset = length - currentLen;
			StringBuffer s = new StringBuffer(hex);
			for (int i = 0; i < offset; i++) {
				s.insert(0, '0');
			}
			return s.toString();
		}

		return hex;
	}

	private static String packDateTime(int year, int month, int day, int hour,
			int minute, int second) {
		// Years above 2000 become an offset, so callers may pass a full year or an offset of 2000
		// or less. Each mask then trims its field to its bit width, so out-of-range values lose
		// their high bits.
		if (year > 2000)
			year -= 2000;

		int time = 0;
		// An offset of 32 or more sets the sign bit of time; fill still yields 8 hex digits from
		// the two's-complement bits.
		year <<= 26;
		year &= 0xFC000000;
		time += year;

		month <<= 22;
		month &= 0x03C00000;
		time += month;

		day <<= 17;
		day &= 0x003E0000;
		time += day;

		hour <<= 12;
		hour &= 0x0001F000;
		time += hour;

		minute <<= 6;
		minute &= 0x00000FC0;
		time += minute;

		second &= 0x0000003F;
		time += second;

		return fill(time, 8);
	}

	/**
	 * The cast and unboxing throw ClassCastException for a non-Integer entry and
	 * NullPointerException for a missing one.
	 */
	public static final int getDefaultValue() {
		return ((Integer) defaultIntMap.get(""));
	}

	/**
	 * @param slotNum
	 *            时隙号
	 * @param date
	 *            操作的日期
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return 码
	 */
	public static String buildTimeSlotCode(int slotNum, int pad, Date date,
			Date startTime, Date endTime) {
		// Derives a six-digit decimal code from a digest of the slot number, pad and date, plus
		// the half-hour slots of startTime and endTime.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// The digest input is 12 hex characters: slotNum as 4, pad as 2, then a two-digit year
		// offset, month and day.
		String key = "";
		key += fill(slotNum, 4);
		key += fill(pad, 2);
		key += fill(year, 2);
		key += fill(month, 2);
		key += fill(day, 2);

		key = DigestUtil.toHex(DigestUtil.digest(key));

		// When the digest text is 32 characters only its first half is kept, and only its first
		// byte is used afterwards.
		key = (key.length() == 32) ? key.substring(0, 16) : key;

		// keyByte may be negative; every later use masks it to a nibble, so the sign does not leak
		// into the code.
		byte keyByte = (byte) (hexToBytes(key)[0] & 0xff);

		calendar.setTime(startTime);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Half-hour index of the day: 09:45 is 585 minutes and slot 19. The largest, 23:59, is 47,
		// which fits the 6-bit mask.
		int minuteOfDay = hour * 60 + minute;
		int start = minuteOfDay / 30; // 起始时间半时隙（最多保留6位）
		start &= 0x3f; // 6位

		calendar.setTime(endTime);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		minuteOfDay = hour * 60 + minute;
		int end = minuteOfDay / 30;// 结束时间半时隙（最多保留6位）
		end &= 0x3f; // 6位

		int result = 0;
		// Packs five nibbles. Bits 16–19 hold start's upper four bits, 12–15 keyByte's low nibble,
		// 8–11 end's low four bits and 4–7 keyByte's high nibble. Bits 0–3 put end's top two bits
		// below start's low two bits. With start 19, end 35 and keyByte 0xA7 this gives 0x473AE,
		// which is 291758.
		result |= ((keyByte & 0xf0) >> 4 & 0xf) << 4;
		result |= (keyByte & 0xf) << 12;
		result |= ((start & 0xfc) >> 2 & 0xf) << 16;
		result |= (end & 0xf) << 8;
		result |= ((end & 0x30) >> 4 | (start & 3) << 2) & 0xf;

		String code = "" + result;
		while (code.length() < 6) {
			code = "0" + code;
		}

		// Five nibbles can exceed 999999, up to 1048575, and such a value is replaced by the
		// fallback literal instead of being truncated.
		code = code.length() > 6 ? "" : code;
		return code;
	}

	public static String buildFrame(String key, int code) {
		// Builds a frame from a literal chosen by whether code is 2, the second half of the digest
		// of key, and the current packed time from buildTimestampPayload.
		String frame = 2 == code ? "" : "";

		String k = "";

		key = DigestUtil.toHex(DigestUtil.digest(key));
		if (key.length() == 32) {
			// Takes characters 16–32 of a 32-character digest, the half that buildTimeSlotCode
			// discards.
			k = key.substring(16, 32);
		} else {
			k = key;
		}
		frame += "";
		frame += k;
		frame += buildTimestampPayload();

		// The length byte counts the body in bytes plus one, so a 24-character body of 12 bytes
		// gives "0D". Since fill keeps only the low byte, bodies of 255 bytes or more wrap.
		String lengthSection = fill(frame.length() / 2 + 1, 2);

		String frameFinal = "";

		frameFinal += lengthSection;
		frameFinal += frame;

		// The checksum covers the length byte and the body, not itself, and is appended last, so a
		// frame is two characters longer at each end than its body.
		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	/**
	 * 获取异或校验值
	 */
	public static String computeXorChecksum(String src) {
		// XORs all bytes of the hex text. Java bytes are signed, so 0x80 enters as -128 and can
		// make the running value negative: 0x80 and 0x01 give -127. fill then keeps the last two
		// hex digits of 0xFFFFFF81, "81", which equals the plain XOR of the unsigned bytes. An
		// odd-length input loses its last character in hexToBytes.
		byte bytes[] = hexToBytes(src);

		int checksum = 0;
		for (int i = 0; i < bytes.length; i++) {
			checksum ^= bytes[i];
		}

		return fill(checksum, 2);
	}

	public static String buildFrame(String workingKey, String lockId) {
		// getDeviceKey puts workingKey in the frame only when lockId is exactly 8 characters long;
		// for other lengths the literal alternative takes its place.
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;
		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int code) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		// Adds the current packed time, then code as two bytes.
		frame += buildTimestampPayload();
		frame += fill(code, 4);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;
		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId,
			int minuteNum, int halfHourNum) {

		// This overload places workingKey directly, without the lock-id-length check of
		// getDeviceKey, then a one-byte minute count and a two-byte half-hour count.
		String frame = "" + workingKey;
		frame += lockId;
		frame += fill(minuteNum, 2);
		frame += fill(halfHourNum, 4);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;
		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId,
			int randomNum, int minute, String payload) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		// The payload is inserted as given, so it must already be hex text of even length for the
		// length byte and checksum to agree with it.
		frame += payload;
		frame += fill(randomNum, 4);
		frame += fill(minute, 2);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;

		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int randomNum,
			int minute, int second, int code) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;

		// randomNum, minute and code each take two bytes and second one byte; larger values keep
		// only their low bits.
		frame += fill(randomNum, 4);
		frame += fill(minute, 4);
		frame += fill(second, 2);
		frame += fill(code, 4);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;

		frameFinal += computeXorChecksum(lengthSection + frame);

		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int randomNum,
			int minute, int second, int code2, int code) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;

		// Same layout as the previous overload, with code2 in the two-byte slot and code as a
		// final single byte.
		frame += fill(randomNum, 4);
		frame += fill(minute, 4);
		frame += fill(second, 2);
		frame += fill(code2, 4);
		frame += fill(code, 2);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;
		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int year, int month,
			int day, int hour, int minute, int second) {
		// A full year is cut to its offset, and seconds are reduced modulo 60 so 60 becomes 00;
		// the other fields are written as given, one byte each.
		if (year > 2000)
			year -= 2000;

		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += fill(year, 2);
		frame += fill(month, 2);
		frame += fill(day, 2);
		frame += fill(hour, 2);
		frame += fill(minute, 2);
		frame += fill(second % 60, 2);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;
		frameFinal += computeXorChecksum(lengthSection + frame);

		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int operator, String code,
			String userId, int year, int month, int day) {
		// The year is reduced here and packDateTime leaves an offset of 2000 or less unchanged, so
		// the packed time is 23:59:59 on the given day.
		if (year > 2000)
			year -= 2000;

		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += fill(operator, 2);
		frame += code;
		frame += userId;
		frame += packDateTime(year, month, day, 23, 59, 59);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;

		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int operator, String code,
			String userId, Date date) {
		// Same frame as the previous overload, but the full date and time of date are packed
		// instead of a fixed end of day; Calendar.MONTH is zero-based, hence the + 1.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += fill(operator, 2);
		frame += code;
		frame += userId;

		frame += packDateTime(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar
						.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;

		frameFinal += computeXorChecksum(lengthSection + frame);
		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int size,
			List subPayload, List dates) {
		// Each item contributes its subPayload hex text followed by the packed timestamp of the
		// matching entry in dates, which must have at least as many elements. The casts throw
		// ClassCastException on other element types.
		int itemSize = subPayload.size();

		String frame = "";
		for (int index = 0; index < itemSize; index++) {
			Date date = (Date) dates.get(index);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			String sub = packDateTime(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH) + 1, calendar
					.get(Calendar.DAY_OF_MONTH), calendar
					.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			frame += (String) subPayload.get(index);
			frame += sub;
		}

		// The header uses workingKey unconditionally and goes before the items: size as one byte,
		// then the item count as one byte, so 256 or more items wrap to the low byte.
		String s = "" + workingKey + lockId
				+ fill(size, 2)
				+ fill(itemSize, 2);
		frame = s + frame;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;

		frameFinal += computeXorChecksum(lengthSection + frame);

		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, int operator,
			String code) {
		String key = getDeviceKey(workingKey, lockId);
		String frame = "" + key;
		frame += lockId;
		frame += fill(operator, 2);
		frame += code;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;
		frameFinal += computeXorChecksum(lengthSection + frame);
		// The literal comparison chooses between frameFinal and a dated frame from the
		// six-argument overload, built with user id FFFFFFFF and the current time. That call
		// receives the already selected key as its workingKey and applies getDeviceKey to it
		// again.
		return "".equals("") ? buildFrame(key, lockId, operator, code,
				"FFFFFFFF", new Date()) : frameFinal;
	}

	/**
	 * 获取混淆码
	 */
	public static String buildScrambledCode(String workingKey, String lockId,
			int time) {
		// Produces a six-character code from a hash over the key, lock id, today's date and a
		// quarter-hour count, then reorders its characters. The first block may replace a short
		// lockId with a 16-character digest prefix when its literal test passes.
		if (lockId.length() <= 8 && "ffff".equals("")) {
			lockId = DigestUtil.toHex(DigestUtil.digest(workingKey + lockId))
					.substring(0, 16);
		}
		String key = getDeviceKey(workingKey, lockId);

		// 增加时间混淆
		Calendar calendar = Calendar.getInstance();
		int n = calendar.get(Calendar.YEAR) - 2000;
		int y = calendar.get(Calendar.MONTH) + 1;
		int r = calendar.get(Calendar.DATE);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// m is the minute of day shifted by time minutes and capped at 1440, then rounded to the
		// nearest quarter hour. At 10:00 with time 37, m is 637 and t is (637 + 7.5) / 15 = 42.96,
		// truncated to 42; the largest t, at the cap, is 96.
		int m = (minute + h * 60 + time);
		int t = (int) (((m > 1440 ? 1440 : m) + 7.5) / 15.0);

		String frame = "";
		frame += key;
		frame += lockId;
		frame += fill(n, 2);
		frame += fill(y, 2);
		frame += fill(r, 2);
		frame += fill(t, 2);

		// The hash text is read as hex, reduced modulo 10000 and left-padded to four digits.
		String ret = "" + Integer.parseInt(HashUtil.hash(frame), 16) % 10000;
		while (ret.length() < 4) {
			ret = "0" + ret;
		}

		String s = "" + t;
		// A single-digit t gets a leading zero, so 5 becomes 05 and the pre-code stays six
		// characters.
		s = 1 == s.length() ? "0" + t : s;

		// 6 位预码组成 ret+t
		char[] chars = (ret + s).toCharArray();
		char[] scrambled = new char[chars.length];
		if (chars.length >= 6) {
			scrambled[0] = chars[0];
			scrambled[1] = chars[4];
			scrambled[2] = chars[2];
			scrambled[3] = chars[3];
			scrambled[4] = chars[5];
			scrambled[5] = chars[1];
		}

		return String.valueOf(scrambled);
	}

	private static String getDeviceKey(String workingKey, String lockId) {
		// The lock id length alone decides whether the working key is sent; each frame builder
		// calling this inherits that rule.
		return lockId.length() != 8 ? "" : workingKey;
	}

	public static String buildDeviceCode(Date date, int pad, int size, int num,
			int freq) {
		// Like buildTimeSlotCode, but the digest covers pad, size and the date, and the packed
		// fields are num, limited to 10 bits, and a single freq bit.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		String key = "";
		key += fill(pad, 4);
		key += fill(size, 2);
		key += fill(year, 2);
		key += fill(month, 2);
		key += fill(day, 2);

		key = DigestUtil.toHex(DigestUtil.digest(key));

		key = (key.length() == 32) ? key.substring(0, 16) : key;

		byte keyByte = (byte) (hexToBytes(key)[0] & 0xff);

		// num is cut to its low 10 bits; the layout below uses bits 0–2 in nibble 1, bits 3–6 in
		// nibble 2 and bits 7–9 in nibble 4.
		num &= 0x03ff;

		int result = 0;
		// From low to high the nibbles are keyByte's low nibble, num's low three bits above freq,
		// num bits 3–6, keyByte's high nibble and num bits 7–9. With num 341 (0x155), freq 1 and
		// keyByte 0x3C the value is 0x23ABC, which is 146108.
		result |= keyByte & 0xf;
		result |= (((num & 7) << 1 | freq & 1) & 0xf) << 4;
		result |= ((num & 0x380) >> 7 & 0xf) << 16;
		result |= (keyByte & 0xf0) >> 4 << 12;
		result |= ((num & 0x78) >> 3 & 0xf) << 8;

		String code = "" + result;

		while (code.length() < 6) {
			code = "0" + code;
		}

		code = code.length() > 6 ? "" : code;
		return code;
	}

	public static String buildCheckedCode(String str, String seed, Date date,
			int value, boolean flag) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The year counts from 2016, and aa keeps only the low four bits of that offset.
		int y = calendar.get(Calendar.YEAR) - 2016;
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int flagBit = flag ? 1 : 0;

		Calendar c1 = Calendar.getInstance();
		// Uses the current month from a fresh Calendar, not the month of date, so the digest
		// changes with the month the code is built in; str needs at least two characters.
		int m1 = c1.get(Calendar.MONTH) + 1;
		String scode = fill(m1, 2)
				+ str.substring(2);

		String n1 = DigestUtil.toHex(DigestUtil.digest(scode + seed));
		if (n1.length() == 32)
			n1 = n1.substring(0, 16);

		byte bArr[] = hexToBytes(n1);

		byte b2 = (byte) (bArr[0] & 0xFF);
		// From the digest, b2 is the whole first byte and b1 only the lowest bit of the second
		// byte.
		byte b1 = (byte) (bArr[1] & 0x01);

		// value spreads across nibbles: its bits 1–4 form bb and its bit 0 tops cc. The day's
		// upper three bits fill the rest of cc and its low two bits top dd. The month's upper two
		// bits end dd, and its low two bits sit in ee above the flag bit and b1.
		int aa = y & 0x0000000F;
		int bb = (value >> 1) & 0x0000000F;
		int cc = ((value & 1) << 3 | d >> 2) & 0x0000000F;
		int dd = ((d & 3) << 2 | m >> 2) & 0x0000000F;
		int ee = ((flagBit & 1) << 1 | (m & 3) << 2 | b1 & 1) & 0x0000000F;
		int ff = (b2 & 0x000000F0) >> 4 & 0x0000000F;
		int gg = b2 & 0x0000000F;
		// Logged only when Constants.DEBUGGABLE is set.
		logDebug("" + aa + "" + bb + "" + cc + "" + dd + "" + ee + "" + ff + "" + gg);

		// From high to low the nibbles are aa, cc, gg, bb, dd, ff, ee. Seven nibbles can reach
		// 268435455, nine decimal digits, and such a result is replaced by the fallback literal
		// below instead of being truncated.
		int out = ee | (gg << 16 | (aa << 24 | cc << 20) | bb << 12 | dd << 8 | ff << 4);
		logDebug("" + out);
		String p = "" + out;
		while (p.length() < 8) {
			p = "0" + p;
		}

		p = p.length() > 8 ? "" : p;
		return p;
	}

	public static String buildTimeCode(String workingKey, String lockId,
			Date date, int minutes) {
		// Encodes a start time and a duration into a six-digit code, keyed by a digest of part of
		// workingKey, part of lockId, the date and the hour.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int tenMinutes = minute / 10;
		// quarters rounds minutes to the nearest quarter hour, remaining counts the quarter hours
		// left until midnight, and the smaller of the two is kept. At 22:40 with 90 minutes,
		// quarters is 6 and remaining is 80 / 15 = 5, so 5 is used.
		int quarters = (int) ((minutes + 7.5) / 15.0);
		int remaining = (1440 - (hour * 60 + minute)) / 15;
		if (quarters <= remaining) {
			remaining = quarters;
		}

		// workingKey and lockId must each have at least four characters; substring(4) drops the
		// first four of workingKey, while lockId contributes only its first four.
		String key = DigestUtil.toHex(DigestUtil.digest(workingKey.substring(4)
				+ lockId.substring(0, 4)
				+ fill(year, 2)
				+ fill(month, 2)
				+ fill(day, 2)
				+ fill(hour, 2)));
		key = key.length() == 32 ? key.substring(0, 16) : key;

		// From low to high the nibbles hold hour's low two bits above tenMinutes' bits 1–2, the
		// low nibble of remaining, tenMinutes' low bit above remaining's bits 4–6, the key byte's
		// low nibble, and hour's upper three bits. For 22:40, remaining 5 and key nibble 7 this
		// gives 0x5705A, which is 356442.
		int hourPart = (hour & 0x1f) >> 2;
		int hourMinutePart = (hour & 3) << 2 | (tenMinutes & 7) >> 1;
		int minuteDurationPart = (tenMinutes & 1) << 3 | (remaining & 0x7f) >> 4;
		int durationPart = remaining & 0xf;

		String code = "" + (durationPart << 4
				| ((hexToBytes(key)[0] & 0xf) << 12 | hourPart << 16 | minuteDurationPart << 8)
				| hourMinutePart);
		while (code.length() < 6) {
			code = "0" + code;
		}

		code = code.length() > 6 ? "" : code;
		return code;
	}

	public static String buildFrame10(String workingKey, String lockId) {
		// A frame of only the device key and lock id; the two-argument buildFrame, buildFrame2,
		// buildFrame5, buildFrame6 and buildFrame9 build the same layout.
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	private static String buildTimestampPayload() {
		// 获取当前时间
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int p = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);

		// Packs the current time the same way packDateTime does, except that 2000 is subtracted
		// from the year unconditionally.
		y = y - 2000;

		int time = 0;

		y <<= 26;
		y &= 0xFC000000;
		time += y;
		m <<= 22;
		m &= 0x03C00000;
		time += m;
		d <<= 17;
		d &= 0x003E0000;
		time += d;
		h <<= 12;
		h &= 0x0001F000;
		time += h;
		p <<= 6;
		p &= 0x00000FC0;
		time += p;
		s &= 0x0000003F;
		time += s;

		return fill(time, 8);
	}

	public static String buildFrame(String workingKey, String lockId,
			String payload) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += payload;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;

		frameFinal += computeXorChecksum(lengthSection + frame);

		return frameFinal;
	}

	public static String buildFrame(String workingKey, String lockId, String str, int code,
			String payload) {
		String key = getDeviceKey(workingKey, lockId);
		// The payload text becomes bytes in the platform default charset and then hex. The
		// one-byte length before it counts those bytes, so 256 or more wrap. Fields run key, lock
		// id, two-byte code, str, length, payload.
		byte bytes[] = payload.getBytes();
		payload = bytesToHex(bytes);
		String frame = "" + key;
		frame += lockId;
		frame += fill(code, 4);
		frame += str;
		frame += "" + fill(payload.length() / 2, 2);
		frame += payload;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String frameFinal = "" + lengthSection;
		frameFinal += frame;
		frameFinal += computeXorChecksum(lengthSection + frame);

		return frameFinal;
	}

	/**
	 * 字节数组转换成16进制
	 */
	public static String bytesToHex(byte[] bytes) {
		String strHex = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < bytes.length; n++) {
			// Masking with 0xFF removes sign extension, so byte -91 becomes 165 and is written as
			// "a5" before upper-casing.
			strHex = Integer.toHexString(bytes[n] & 0xFF);
			sb.append((strHex.length() == 1) ? "0" + strHex : strHex); // 每个字节由两个字符表示，位数不够，高位补0
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Reads exactly the first three bytes; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public static String firstThreeBytesToHex(byte[] bytes) {
		String strHex = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < 3; n++) {
			strHex = Integer.toHexString(bytes[n] & 0xFF);
			sb.append((strHex.length() == 1) ? "0" + strHex : strHex);
		}
		return sb.toString().toUpperCase();
	}

	public static String buildBroadcastFrame() {
		String payload = "";
		// The body is a fixed four-byte 0xFF pattern; hexToBytes reads the lowercase letters the
		// same as uppercase.
		payload += "ffffffff";

		String lengthSection = fill(payload.length() / 2 + 1, 2);
		String frame = "" + lengthSection;
		frame += payload;

		frame += computeXorChecksum(lengthSection + payload);

		return frame;
	}

	public static String buildFrame2(String workingKey, String lockId) {
		String packet = "" + getDeviceKey(workingKey, lockId);
		packet += lockId;
		String lengthSection = fill(packet.length() / 2 + 1, 2);
		String frame = "" + lengthSection;

		frame += packet;
		frame += computeXorChecksum(lengthSection + packet);

		return frame;
	}

	public static String buildFrame2(String workingKey, String lockId,
			int code) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += fill(code, 2);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame2(String workingKey, String lockId,
			int code, int value) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += fill(code, 2);
		frame += fill(value, 2);
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame2(String workingKey, String lockId,
			String payload) {
		String key = getDeviceKey(workingKey, lockId);
		// The length byte counts payload bytes in the default charset, and the same bytes are then
		// written as hex.
		byte bytes[] = payload.getBytes();
		String frame = "" + key;
		frame += lockId;
		frame += fill(bytes.length, 2);
		frame += bytesToHex(bytes);

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame2(String workingKey, String lockId,
			int code, String payload) {
		// This overload uses workingKey unconditionally, then code as one byte and payload as
		// given hex text.
		String frame = "" + workingKey;
		frame += lockId;
		frame += fill(code, 2);
		frame += payload;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame2(String workingKey, String lockId,
			int start, int size, int count, int step) {
		// workingKey is used unconditionally; start, count and step take two bytes each and size
		// one byte.
		String frame = "" + workingKey;
		frame += lockId;
		frame += fill(start, 4);
		frame += fill(size, 2);
		frame += fill(count, 4);
		frame += fill(step, 4);
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;

		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame3(String workingKey, String lockId) {
		String packet = "" + getDeviceKey(workingKey, lockId);
		packet += lockId;
		packet += buildTimestampPayload();
		String lengthSection = fill(packet.length() / 2 + 1, 2);
		String frame = "" + lengthSection;

		frame += packet;

		frame += computeXorChecksum(lengthSection + packet);

		return frame;
	}

	public static String buildFrame3(String workingKey, String lockId,
			String payload) {
		// A null payload is replaced by the fallback literal; this overload puts lockId before
		// workingKey, unlike the other builders.
		String tail = payload == null ? "" : payload;
		String frame = "" + lockId;
		frame += workingKey;
		frame += buildTimestampPayload();
		frame += tail;
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;

		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame4(String workingKey, String lockId) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += buildTimestampPayload();
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;

		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame4(String workingKey, String lockId,
			String payload) {
		// The field order here is key, payload, lock id, then the packed current time.
		String frame = "" + workingKey;
		frame += payload;
		frame += lockId;
		frame += buildTimestampPayload();
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;

		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame4(String workingKey, String lockId,
			int start) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		// start is written as one byte, so only its low eight bits are kept.
		frame += fill(start, 2);
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;

		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame5(String workingKey, String lockId,
			String payload) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		frame += payload;
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;

		packet += computeXorChecksum(lengthSection + frame);

		return packet;
	}

	public static String buildFrame5(String workingKey, String lockId,
			int start) {
		String frame = "" + workingKey;
		frame += lockId;
		// start is written as two bytes, unlike the one-byte start of buildFrame4.
		frame += fill(start, 4);
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame5(String workingKey, String lockId) {
		String packet = "" + getDeviceKey(workingKey, lockId);
		packet += lockId;
		String lengthSection = fill(packet.length() / 2 + 1, 2);
		String frame = "" + lengthSection;
		frame += packet;
		frame += computeXorChecksum(lengthSection + packet);
		return frame;
	}

	public static String buildFrame6(String workingKey, String lockId,
			String payload) {
		String key = getDeviceKey(workingKey, lockId);

		byte bytes[] = payload.getBytes();
		payload = bytesToHex(bytes);

		String frame = "" + key;
		frame += lockId;
		// A fixed two-byte zero field sits between the lock id and the text length byte.
		frame += "0000";
		frame += fill(payload.length() / 2, 2);
		frame += payload;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame6(String workingKey, String lockId) {
		String packet = "" + getDeviceKey(workingKey, lockId);
		packet += lockId;
		String lengthSection = fill(packet.length() / 2 + 1, 2);
		String frame = "" + lengthSection;
		frame += packet;
		frame += computeXorChecksum(lengthSection + packet);
		return frame;
	}

	public static String buildFrame6(String workingKey, String lockId, int code) {
		String frame = "" + workingKey;
		frame += lockId;
		frame += fill(code, 2);
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame7(String workingKey, String lockId) {
		String packet = "" + workingKey;
		packet += lockId;
		String lengthSection = fill(packet.length() / 2 + 1, 2);
		String frame = "" + lengthSection;
		frame += packet;
		frame += computeXorChecksum(lengthSection + packet);

		return frame;
	}

	public static String buildFrame7(String workingKey, String lockId,
			String payload) {
		String key = getDeviceKey(workingKey, lockId);

		byte bytes[] = payload.getBytes();
		payload = bytesToHex(bytes);

		String frame = "" + key;
		frame += lockId;
		frame += "";
		frame += fill(payload.length() / 2, 2);
		frame += payload;
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame8(String payload) {
		// Wraps an already assembled hex body with only the length byte and checksum.
		String frame = "" + payload;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame8(String workingKey, String lockId) {
		String frame = "" + workingKey;
		frame += lockId;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;

		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame8(String workingKey, String lockId,
			String payload) {
		String frame = "" + workingKey;
		frame += lockId;
		frame += payload;
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame9(String workingKey, String lockId) {
		String frame = "";
		frame += getDeviceKey(workingKey, lockId);
		frame += lockId;

		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	public static String buildFrame9(String workingKey, String lockId,
			String payload) {
		String frame = "" + getDeviceKey(workingKey, lockId);
		frame += lockId;
		// getBytes runs twice with the same default charset, so the byte count and the hex text
		// describe the same bytes.
		frame += fill(payload.getBytes().length, 2);
		frame += bytesToHex(payload.getBytes());
		String lengthSection = fill(frame.length() / 2 + 1, 2);
		String packet = "" + lengthSection;
		packet += frame;
		packet += computeXorChecksum(lengthSection + frame);
		return packet;
	}

	/**
	 * debug message
	 */
	public static void logDebug(String msg) {
		// Writes at error level under the literal tag, and only when Constants.DEBUGGABLE is true.
		if (Constants.DEBUGGABLE) {
			Log.e("", msg);
		}
	}

	public static String getCipherAlgorithm() {
		return "AES";
	}

	public static String getCipherMode() {
		return "ECB";
	}

	public static String getCipherPadding() {
		return "";
	}

	public static int parseHex(String hex) {
		// "FF" gives 255; text above 7FFFFFFF or with non-hex characters throws
		// NumberFormatException.
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Backs getDefaultValue; as a static field it is set during class initialization, before calls
	 * from outside the class can read it.
	 */
	private static final Map defaultIntMap = new DefaultIntMap();

	final static Map fallbackMap = new FallbackMap();

}
