/*
 * Checks BlueLockPub's outcomes on the simulated Bluetooth stack, partly through DHLockInstance,
 * whose events arrive as JSON in a list, in order.
 */
package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.standin.LockStandIn;
import com.dorrobex.syncInterface.DHLockInstance;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlueLockPubTest {
	private final List<JSONObject> events = new ArrayList<>();
	private final DHLockInstance lock = DHLockInstance.getDHLockInstance(new UZModuleContext(
			new JSONObject(), RuntimeEnvironment.getApplication(), events::add));

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		new LockStandIn("00:11:22:33:44:01", "front", "0A0B0C0D", "1234");

		lock.openDHLock("00:11:22:33:44:01", "0A0B0C0D", "4321");
		// Runs what the open queued on the main looper before the events are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// Event 0 is the connect; event 1 carries the lock's reply.
		assertEquals("openCloseDeviceCallBack", events.get(1).getString("method"));
		assertNotEquals(0, events.get(1).getInt("result"));
		assertEquals(0, events.get(1).getInt("arg01"));
	}

	@Test
	public void withBluetoothOffTheScanEndsAtOnceAndTheOpenFailsToConnect() throws Exception {
		List<Integer> scanEnds = new ArrayList<>();
		BlueLockPub pub = BlueLockPub.bleLockInit(RuntimeEnvironment.getApplication());
		pub.addResultCallBack(new BlueLockPubCallBackBase() {
			@Override
			public void scanDeviceEndCallBack(int resultCode) {
				scanEnds.add(resultCode);
			}
		});
		// Bluetooth was never enabled in this test, so both scans take the not-enabled path.
		pub.scanDevice(1500);
		lock.scanDevice(1500);
		lock.openDHLock("00:11:22:33:44:01", "0A0B0C0D", "1234");

		// Checked without idling the looper: the not-enabled path reports its end before
		// returning.
		assertEquals(1, scanEnds.size());
		assertNotEquals(0, (int) scanEnds.get(0));
		assertEquals("scanDeviceEndCallBack", events.get(0).getString("method"));
		assertEquals("connectDeviceCallBack", events.get(1).getString("method"));
		assertNotEquals(0, events.get(1).getInt("result"));
	}
}
