/*
 * Example JSON shape: locks, each with address, name, id and password, and calls, each with method
 * and params; params reach the module unchanged, and every event is printed to standard output.
 */
package com.dorrobex.syncInterface;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dh.bluelock.standin.LockStandIn;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Plays the app engine and the phone for the module: reads the JSON file named by -Dexample, puts
 * up a lock stand-in for each of its locks, calls the module's jsmethod_ for each of its calls and
 * prints each JSON that the module answers with, a line each.
 */
@RunWith(RobolectricTestRunner.class)
public class DHLockModuleExample {

	@Test
	public void run() throws Exception {
		// Read in the default charset; without -Dexample, Paths.get receives null and throws.
		JSONObject example = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("example")))));
		// Bluetooth must be on before any LockStandIn is made.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		JSONArray locks = example.getJSONArray("locks");
		for (int i = 0; i < locks.length(); i++) {
			JSONObject lock = locks.getJSONObject(i);
			new LockStandIn(lock.getString("address"), lock.getString("name"), lock.getString("id"),
					lock.getString("password"));
		}
		DHLockModule module = new DHLockModule(new UZWebView());
		JSONArray calls = example.getJSONArray("calls");
		for (int i = 0; i < calls.length(); i++) {
			JSONObject call = calls.getJSONObject(i);
			JSONObject params = call.getJSONObject("params");
			// A call named "scanDevice" reaches jsmethod_scanDevice; an unknown method name throws
			// NoSuchMethodException.
			DHLockModule.class.getMethod("jsmethod_" + call.getString("method"), UZModuleContext.class)
					.invoke(module, new UZModuleContext(params, RuntimeEnvironment.getApplication(),
							System.out::println));
			// Advances the main looper by the call's scanTime, or 0 when absent, so a scan's timed
			// stop runs before the next call.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(params.optInt(DHLockInstance.scanTimeTag)));
		}
	}
}
