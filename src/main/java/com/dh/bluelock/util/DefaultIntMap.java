/*
 * Only get is changed: a key stored with a null value still reads as null.
 */
package com.dh.bluelock.util;

import java.util.HashMap;

/**
 * Answers 0 for a key that it doesn't hold.
 */
public class DefaultIntMap extends HashMap<Object, Integer> {

	@Override
	public Integer get(Object key) {
		return getOrDefault(key, 0);
	}
}
