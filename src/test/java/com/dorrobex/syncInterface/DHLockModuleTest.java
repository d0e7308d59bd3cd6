package com.dorrobex.syncInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dh.bluelock.standin.LockStandIn;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DHLockModuleTest {
	private final DHLockModule module = new DHLockModule(new UZWebView());

	/**
	 * Each call gets its own event list, so a test can tell which context received which event.
	 */
	private UZModuleContext call(String params, List<JSONObject> events) throws Exception {
		return new UZModuleContext(new JSONObject(params), RuntimeEnvironment.getApplication(), events::add);
	}

	@Test
	public void scanReportsEachLockThenEnds() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		new LockStandIn("00:11:22:33:44:01", "front", "0A0B0C0D", "1234");
		new LockStandIn("00:11:22:33:44:02", "back", "1A1B1C1D", "5678");
		List<JSONObject> events = new ArrayList<>();

		module.jsmethod_scanDevice(call("{\"scanTime\":1500}", events));
		// At 1499 ms only the two scan results have arrived; the stop is due at 1500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
		assertEquals(2, events.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

		assertEquals(3, events.size());
		// Scan results may come in either order, so the two are sorted by address, arg02.
		events.subList(0, 2).sort(Comparator.comparing(event -> event.optString("arg02")));
		assertEquals("scanDeviceCallBack", events.get(0).getString("method"));
		assertEquals(1, events.get(0).getInt("result"));
		assertEquals(-60, events.get(0).getInt("arg01"));
		assertEquals("00:11:22:33:44:01", events.get(0).getString("arg02"));
		assertEquals("0A0B0C0D", events.get(0).getString("arg03"));
		assertEquals("front", events.get(0).getString("arg04"));
		assertEquals(BluetoothDevice.DEVICE_TYPE_LE, events.get(0).getInt("arg05"));
		assertEquals("1A1B1C1D", events.get(1).getString("arg03"));
		assertEquals("back", events.get(1).getString("arg04"));
		assertEquals("scanDeviceEndCallBack", events.get(2).getString("method"));
	}

	@Test
	public void openWithTheRightPasswordOpensAndDisconnects() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		new LockStandIn("00:11:22:33:44:01", "front", "0A0B0C0D", "1234");
		List<JSONObject> events = new ArrayList<>();

		module.jsmethod_openDHLock(call(
				"{\"arg01\":\"00:11:22:33:44:01\",\"arg02\":\"0A0B0C0D\",\"arg03\":\"1234\"}", events));
		shadowOf(Looper.getMainLooper()).idle();

		// Three events in order: connect, the lock's reply, disconnect.
		assertEquals(3, events.size());
		assertEquals("connectDeviceCallBack", events.get(0).getString("method"));
		assertEquals(0, events.get(0).getInt("result"));
		assertEquals("openCloseDeviceCallBack", events.get(1).getString("method"));
		assertEquals(0, events.get(1).getInt("result"));
		assertEquals(1, events.get(1).getInt("arg01"));
		assertEquals("0A0B0C0D", events.get(1).getString("arg02"));
		assertEquals("disconnectDeviceCallBack", events.get(2).getString("method"));
		// The disconnect repeats the ack kept from the reply.
		assertEquals(1, events.get(2).getInt("arg01"));

		// A reply event with no extra strings must still reach the host, with its ack as arg01.
		DHLockInstance.getDHLockInstance(call("{}", events)).new LockCallBack().openCloseDeviceCallBack(0, 1);
		assertEquals(4, events.size());
		assertEquals(1, events.get(3).getInt("arg01"));
	}

	@Test
	public void eventsGoToTheMostRecentCaller() throws Exception {
		List<JSONObject> first = new ArrayList<>();
		List<JSONObject> second = new ArrayList<>();
		List<JSONObject> moved = new ArrayList<>();
		// Bluetooth is off in this test, so each scan ends at once with one event.
		module.jsmethod_scanDevice(call("{}", first));
		module.jsmethod_scanDevice(call("{}", second));
		// Each end went to the context of its own call, not to the first.
		assertEquals(1, first.size());
		assertEquals(1, second.size());

		DHLockInstance instance = DHLockInstance.getDHLockInstance(call("{}", second));
		// After switching contexts, later events go to moved only.
		instance.setModuleContext(call("{}", moved));
		instance.scanDevice(0);
		assertEquals(1, second.size());
		assertEquals(1, moved.size());
	}
}
