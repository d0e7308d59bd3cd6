/*
 * One lock as a scan reports it; BlueLockPub fills it from each scan result, and opening reads
 * back only its address.
 */
package com.dh.bluelock.object;

public class LEDevice {
	private String deviceAddr;
	/**
	 * Hex of the advertisement's first manufacturer data block, or empty when there is none.
	 */
	private String deviceId;
	private String devicePsw;
	private String deviceName;
	private int deviceType;

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDevicePsw(String devicePsw) {
		this.devicePsw = devicePsw;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
