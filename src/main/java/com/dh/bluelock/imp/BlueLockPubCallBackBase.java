/*
 * BlueLockPub calls these on every listener it was given, in the order they were added; some
 * parameters receive values other than their names suggest, as noted below.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

/**
 * The lock library's events. Each does nothing here: a caller overrides those it wants.
 */
public class BlueLockPubCallBackBase {

	public void openCloseDeviceCallBack(int resultCode, int ack, String... args) {
	}

	/**
	 * channel receives the scan's callbackType.
	 */
	public void scanDeviceCallBack(LEDevice ledevice, int channel, int rssi) {
	}

	public void scanDeviceEndCallBack(int resultCode) {
	}

	/**
	 * pinState receives the remote device's bond state.
	 */
	public void connectDeviceCallBack(int resultCode, int pinState) {
	}

	public void disconnectDeviceCallBack(int resultCode, int ack) {
	}
}
