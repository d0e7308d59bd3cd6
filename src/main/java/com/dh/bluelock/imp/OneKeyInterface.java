/*
 * Opens a lock in one call from its scanned device, id and password.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public interface OneKeyInterface {

	void oneKeyOpenDevice(LEDevice device, String deviceId, String devicePsw);
}
