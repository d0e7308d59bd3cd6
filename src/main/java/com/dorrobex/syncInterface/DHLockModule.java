/*
 * Passes the app engine's JavaScript calls on to DHLockInstance, handing it each call's context,
 * to which that instance sends its events back.
 */
package com.dorrobex.syncInterface;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The module that the app engine loads: its JavaScript calls scanDevice and openDHLock land here.
 */
public class DHLockModule extends UZModule {

	public DHLockModule(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_scanDevice(UZModuleContext moduleContext) {
		// A missing scanTime reads as 0 through optInt.
		DHLockInstance.getDHLockInstance(moduleContext).scanDevice(
				moduleContext.optInt(DHLockInstance.scanTimeTag));
	}

	public void jsmethod_openDHLock(UZModuleContext moduleContext) {
		// Missing arguments read as empty strings; in order they are the address, the lock id and
		// the password.
		DHLockInstance.getDHLockInstance(moduleContext).openDHLock(
				moduleContext.optString(DHLockInstance.arg01Tag),
				moduleContext.optString(DHLockInstance.arg02Tag),
				moduleContext.optString(DHLockInstance.arg03Tag));
	}
}
