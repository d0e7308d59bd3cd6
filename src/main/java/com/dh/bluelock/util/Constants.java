/*
 * A global flag read on each logDebug call; tests set it and then restore it.
 */
package com.dh.bluelock.util;

public final class Constants {
	/** Turns PacketEncoder.logDebug on. */
	public static boolean DEBUGGABLE = false;
}
