/*
 * Stand-in for a Bluetooth LE door lock, for the tests and the example, on Robolectric's Bluetooth
 * shadows. It advertises its lock id and answers each frame written to it: opened when the frame's
 * length, checksum, lock id and password hold. Bluetooth must be on when it is made.
 */
package com.dh.bluelock.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.dh.bluelock.util.PacketEncoder;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

public class LockStandIn {
	private static final int RSSI = -60;
	private final String id;
	private final String password;

	/**
	 * @param id the lock id, 8 hex digits
	 * @param password hex digits
	 */
	public LockStandIn(String address, String name, String id, String password) {
		this.id = id;
		this.password = password;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setGattConnectionInterceptor(this::connect);
		// one advertising structure: its length, type FF (manufacturer data), company FFFF, lock id
		ScanRecord record = ScanRecord.parseFromBytes(PacketEncoder.hexToBytes(
				PacketEncoder.fill(id.length() / 2 + 3, 2) + "FFFFFF" + id));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
				new ScanResult(device, record, RSSI, SystemClock.elapsedRealtimeNanos()));
	}

	private void connect(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(notify);
		BluetoothGattCallback app = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				app.onCharacteristicChanged(g, notify, answer(c.getValue()));
			}
		});
		shadowGatt.notifyConnection(gatt.getDevice().getAddress());
	}

	/**
	 * The reply as PacketEncoder reads records: length, status at hex 4-6, lock id at 12-20, ack at
	 * 20-22, one more byte, checksum.
	 */
	private byte[] answer(byte[] written) {
		String frame = PacketEncoder.bytesToHex(written);
		int end = frame.length() - 2;
		boolean opened = end >= 10
				&& PacketEncoder.parseHex(frame.substring(0, 2)) == written.length - 1
				&& PacketEncoder.computeXorChecksum(frame.substring(0, end)).equals(frame.substring(end))
				&& frame.substring(end - 8, end).equalsIgnoreCase(id)
				&& frame.substring(2, end - 8).equalsIgnoreCase(password);
		return PacketEncoder.hexToBytes(PacketEncoder.buildFrame8("00" + (opened ? "00" : "01")
				+ "000000" + id + (opened ? "01" : "00") + "00"));
	}
}
