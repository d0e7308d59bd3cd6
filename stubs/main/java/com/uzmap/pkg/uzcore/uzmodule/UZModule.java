/*
 * Stand-in for the APICloud app engine's SDK, which no registry serves: the base of a module
 * class, whose jsmethod_<name>(UZModuleContext) methods the engine calls by name.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {

	public UZModule(UZWebView webView) {
	}
}
