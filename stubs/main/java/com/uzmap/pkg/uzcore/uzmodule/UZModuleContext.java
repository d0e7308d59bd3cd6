/*
 * Stand-in for the APICloud app engine's SDK, which no registry serves: one JavaScript call to a
 * module, with its parameters, and the way back to the host that made it.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

import java.util.function.Consumer;

public class UZModuleContext {
	private final JSONObject params;
	private final Context context;
	private final Consumer<JSONObject> host;

	public UZModuleContext(JSONObject params, Context context, Consumer<JSONObject> host) {
		this.params = params;
		this.context = context;
		this.host = host;
	}

	public Context getContext() {
		return context;
	}

	public int optInt(String name) {
		return params.optInt(name);
	}

	public String optString(String name) {
		return params.optString(name);
	}

	/**
	 * Hands ret on to the host; the engine keeps the callback when delete is false.
	 */
	public void success(JSONObject ret, boolean delete) {
		// Ignores delete; the real engine drops the JavaScript callback after a success with
		// delete true.
		host.accept(ret);
	}
}
