/*
 * A plain HashMap under another name; it adds no behaviour.
 */
package com.dh.bluelock.util;

import java.util.HashMap;

public class FallbackMap<K, V> extends HashMap<K, V> {
}
