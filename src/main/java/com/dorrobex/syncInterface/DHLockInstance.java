/*
 * Bridges a script-facing module context to a Bluetooth lock library. A lazily created singleton
 * starts the library once and registers one LockCallBack. Each library event becomes a JSON object
 * sent to the module context supplied most recently. Callers get the instance through
 * getDHLockInstance, then call scanDevice or openDHLock, and the results arrive later through the
 * callbacks. In each JSON object, "method" names the event, "result" holds its main code, and
 * arg01 to arg05 hold any further values.
 */
package com.dorrobex.syncInterface;

import android.content.Context;
import android.util.Log;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.imp.OneKeyInterface;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class DHLockInstance {

	private final String TAG = "DHLockInstance";
	private static DHLockInstance dhLockInstance = null;
	private OneKeyInterface blueLockPub;
	private LockCallBack lockCallback;
	/**
	 * Receives every event. Each getDHLockInstance call replaces it, so events from earlier
	 * requests also go to the newest caller.
	 */
	private UZModuleContext uzModuleContext;

	public static final String arg01Tag = "arg01";
	public static final String arg02Tag = "arg02";
	public static final String arg03Tag = "arg03";
	public static final String arg04Tag = "arg04";
	public static final String arg05Tag = "arg05";
	public static final String arg06Tag = "arg06";
	public static final String arg07Tag = "arg07";
	public static final String arg08Tag = "arg08";
	public static final String scanTimeTag = "scanTime";
	public static final String methodTag = "method";
	public static final String resultTag = "result";

	/**
	 * Reaches the module context through the static dhLockInstance rather than the enclosing
	 * instance. Because there is only one instance, both refer to the same object.
	 */
	class LockCallBack extends BlueLockPubCallBackBase {

		@Override
		public void openCloseDeviceCallBack(int resultCode, int ack, String... args) {
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put(methodTag, "openCloseDeviceCallBack");
				jsonObject.put(resultTag,resultCode);
				jsonObject.put(arg01Tag,ack);
				// The ack code goes in arg01. The first extra string, if any, goes in arg02, and
				// it is null when the library passes none, so no index exception is thrown.
				jsonObject.put(arg02Tag,args.length > 0 ? args[0] : null);
				if (dhLockInstance.uzModuleContext != null) {
					// Passing false as the second argument keeps the context registered, so the
					// same caller can receive later events.
					dhLockInstance.uzModuleContext.success(jsonObject, false);
				}
			} catch(Exception e){

			}
		}

		@Override
		public void scanDeviceCallBack(LEDevice ledevice, int channel,
									   int rssi) {
			super.scanDeviceCallBack(ledevice, channel, rssi);
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put(methodTag, "scanDeviceCallBack");
				// For scan hits, "result" carries the channel rather than a status code, and arg01
				// carries the signal strength.
				jsonObject.put(resultTag,channel);
				jsonObject.put(arg01Tag,rssi);
				// Address, id, name and type fill arg02 to arg05 in that order.
				jsonObject.put(arg02Tag,ledevice.getDeviceAddr());
				jsonObject.put(arg03Tag,ledevice.getDeviceId());

				jsonObject.put(arg04Tag,ledevice.getDeviceName());
				jsonObject.put(arg05Tag,ledevice.getDeviceType());
				dhLockInstance.uzModuleContext.success(jsonObject, false);
			} catch(Exception e){

			}
		}

		@Override
		public void scanDeviceEndCallBack(int resultCode) {
			super.scanDeviceEndCallBack(resultCode);
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put(methodTag, "scanDeviceEndCallBack");
				jsonObject.put(resultTag,resultCode);
				if (dhLockInstance.uzModuleContext != null) {
					dhLockInstance.uzModuleContext.success(jsonObject, false);
				}
			} catch(Exception e){

			}
		}

		@Override
		public void connectDeviceCallBack(int resultCode, int pinState) {
			Log.e(TAG, " ======connectDeviceCallBack =======");
			super.connectDeviceCallBack(resultCode, pinState);
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put(methodTag, "connectDeviceCallBack");
				jsonObject.put(resultTag,resultCode);
				jsonObject.put(arg01Tag,pinState);
				if (dhLockInstance.uzModuleContext != null) {
					dhLockInstance.uzModuleContext.success(jsonObject, false);
				}
			} catch(Exception e){

			}
		}

		@Override
		public void disconnectDeviceCallBack(int resultCode, int ack) {
			super.disconnectDeviceCallBack(resultCode, ack);
			Log.e(TAG,
					"===================disconnectDeviceCallBack result: "
							+ resultCode + "==================");
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put(methodTag, "disconnectDeviceCallBack");
				jsonObject.put(resultTag,resultCode);
				jsonObject.put(arg01Tag,ack);
				if (dhLockInstance.uzModuleContext != null) {
					dhLockInstance.uzModuleContext.success(jsonObject, false);
				}
			} catch(Exception e){

			}
		}
	}

	private void initData(Context context) {
		// The library must be started before the callback is added. The cast expects bleLockInit
		// to return a BlueLockPub.
		blueLockPub = BlueLockPub.bleLockInit(context);
		lockCallback = new LockCallBack();
		((BlueLockPub) blueLockPub).addResultCallBack(lockCallback);
	}

	public void setModuleContext(UZModuleContext uzModuleContext){
		this.uzModuleContext = uzModuleContext;
	}

	private DHLockInstance() {

	}

	public static DHLockInstance getDHLockInstance(UZModuleContext moduleContext) {

		// Only the first call starts the library. Later calls reuse it even when their Android
		// Context differs, and they only swap the module context.
		if (dhLockInstance == null) {
			dhLockInstance = new DHLockInstance();
			dhLockInstance.initData(moduleContext.getContext());
		}
		dhLockInstance.uzModuleContext = moduleContext;
		return dhLockInstance;
	}

	/**
	 * The time goes unchanged to the library. The end of the scan is reported through
	 * scanDeviceEndCallBack.
	 */
	public void scanDevice(int time) {
		((BlueLockPub) blueLockPub).scanDevice(time);
	}

	/**
	 * Builds a device object from the address, id and password. The id and password are also
	 * passed separately to the one-key open call, and the outcome arrives through
	 * openCloseDeviceCallBack.
	 */
	public void openDHLock(String deviceAddr, String device_id, String device_password) {
		LEDevice leDevice = new LEDevice();
		leDevice.setDeviceAddr(deviceAddr);
		leDevice.setDeviceId(device_id);
		leDevice.setDevicePsw(device_password);
		blueLockPub.oneKeyOpenDevice(leDevice, device_id,device_password);
	}

}
