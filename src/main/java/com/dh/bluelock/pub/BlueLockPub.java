/*
 * Drives locks over Bluetooth LE for a list of listeners that every operation shares and that is
 * read afresh at each event. A scan posts a timed stop on the main looper, reports each result as
 * an LEDevice, then reports the end. An open connects over GATT, discovers services, enables
 * notification, writes the frame, reports the reply and disconnects.
 */
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.imp.OneKeyInterface;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.PacketEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock library: scans for locks over Bluetooth LE and opens one with a frame built by
 * PacketEncoder. Every event goes to each callback added.
 */
public class BlueLockPub implements OneKeyInterface {

	private final Context context;
	/**
	 * Adding one listener twice makes it receive each event twice.
	 */
	private final List<BlueLockPubCallBackBase> callBacks = new ArrayList<BlueLockPubCallBackBase>();

	private BlueLockPub(Context context) {
		this.context = context;
	}

	public static BlueLockPub bleLockInit(Context context) {
		return new BlueLockPub(context);
	}

	public void addResultCallBack(BlueLockPubCallBackBase callBack) {
		callBacks.add(callBack);
	}

	/**
	 * Looked up on each call, as Bluetooth can be switched off: null when it is.
	 */
	private BluetoothAdapter enabledAdapter() {
		BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		return adapter != null && adapter.isEnabled() ? adapter : null;
	}

	private void scanEnd(int resultCode) {
		for (BlueLockPubCallBackBase callBack : callBacks) {
			callBack.scanDeviceEndCallBack(resultCode);
		}
	}

	/**
	 * Scans for time milliseconds, then ends with BluetoothStatusCodes.SUCCESS.
	 */
	public void scanDevice(int time) {
		BluetoothAdapter adapter = enabledAdapter();
		if (adapter == null) {
			// Ends at once with no stop posted, so listeners still get their end event, carrying
			// this code instead of SUCCESS.
			scanEnd(BluetoothStatusCodes.ERROR_BLUETOOTH_NOT_ENABLED);
			return;
		}
		final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		// A time of 0 or less makes the stop run on the main looper's next turn.
		final Handler handler = new Handler(Looper.getMainLooper());
		final ScanCallback scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				BluetoothDevice device = result.getDevice();
				ScanRecord record = result.getScanRecord();
				SparseArray<byte[]> data = record == null ? null : record
						.getManufacturerSpecificData();
				LEDevice leDevice = new LEDevice();
				leDevice.setDeviceAddr(device.getAddress());
				leDevice.setDeviceName(device.getName());
				leDevice.setDeviceType(device.getType());
				// For an advertisement whose manufacturer data is company FFFF followed by bytes
				// 0A 0B 0C 0D, the id becomes "0A0B0C0D".
				leDevice.setDeviceId(data == null || data.size() == 0 ? ""
						: PacketEncoder.bytesToHex(data.valueAt(0)));
				for (BlueLockPubCallBackBase callBack : callBacks) {
					callBack.scanDeviceCallBack(leDevice, callbackType, result.getRssi());
				}
			}

			@Override
			public void onScanFailed(int errorCode) {
				// The pending stop carries this callback as its token, so removing it keeps the
				// end from being reported twice.
				handler.removeCallbacksAndMessages(this);
				scanEnd(errorCode);
			}
		};
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scanner.stopScan(scanCallback);
				scanEnd(BluetoothStatusCodes.SUCCESS);
			}
		}, scanCallback, time);
		// Starting only after the post means a failure finds the stop to cancel; otherwise the end
		// could be reported twice.
		scanner.startScan(scanCallback);
	}

	/**
	 * Connects to the lock, writes the open frame and reports the lock's reply, then disconnects.
	 */
	@Override
	public void oneKeyOpenDevice(LEDevice device, String deviceId, String devicePsw) {
		BluetoothAdapter adapter = enabledAdapter();
		// An invalid address is refused here with GATT_FAILURE and BOND_NONE, since
		// getRemoteDevice would throw on it.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(device.getDeviceAddr())) {
			for (BlueLockPubCallBackBase callBack : callBacks) {
				callBack.connectDeviceCallBack(BluetoothGatt.GATT_FAILURE,
						BluetoothDevice.BOND_NONE);
			}
			return;
		}
		final BluetoothDevice remote = adapter.getRemoteDevice(device.getDeviceAddr());
		// buildFrame takes the password, then the id; A1B2 and 0A0B0C0D give A1B20A0B0C0D between
		// the length byte and the checksum.
		final byte[] frame = PacketEncoder.hexToBytes(PacketEncoder.buildFrame(devicePsw, deviceId));
		remote.connectGatt(context, false, new BluetoothGattCallback() {
			// The last reply's ack, sent with the disconnect event; it stays 0 if the link drops
			// before any reply.
			private int ack;

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					for (BlueLockPubCallBackBase callBack : callBacks) {
						callBack.connectDeviceCallBack(status, remote.getBondState());
					}
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					for (BlueLockPubCallBackBase callBack : callBacks) {
						callBack.disconnectDeviceCallBack(status, ack);
					}
					// Closed on every disconnect, with or without a reply.
					gatt.close();
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				BluetoothGattCharacteristic notify = null;
				BluetoothGattCharacteristic write = null;
				// The first notify characteristic and the first writable one across all services
				// are taken, in discovery order; one characteristic may fill both roles.
				for (BluetoothGattService service : gatt.getServices()) {
					for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
						int properties = c.getProperties();
						if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
							notify = c;
						}
						if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
								| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
							write = c;
						}
					}
				}
				gatt.setCharacteristicNotification(notify, true);
				// Uses the characteristic's own write type, so a write-without-response
				// characteristic is written without a response.
				gatt.writeCharacteristic(write, frame, write.getWriteType());
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, byte[] value) {
				String reply = PacketEncoder.bytesToHex(value);
				// Fields: 0 is the lock id, 1 the ack, 2 the byte after it; "0C 00 05 000000
				// 0A0B0C0D 01 7E 00" gives 0A0B0C0D, 01 and 7E, with status 5.
				List record = PacketEncoder.parseRecordA(new ArrayList(), reply);
				ack = PacketEncoder.parseHex((String) record.get(1));
				for (BlueLockPubCallBackBase callBack : callBacks) {
					callBack.openCloseDeviceCallBack(PacketEncoder.parseStatusCode(reply), ack,
							(String) record.get(0), (String) record.get(2));
				}
				// The first reply ends the exchange; the disconnect it causes then fires the
				// disconnect event and closes the client.
				gatt.disconnect();
			}
		});
	}
}
