/*
 * Stand-in for the APICloud app engine's SDK, which no registry serves: the web view that the
 * engine hands to each module it makes. It holds nothing.
 */
package com.uzmap.pkg.uzcore;

public class UZWebView {
}
