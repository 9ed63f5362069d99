/*
 * Generic callback taking any number of K arguments, returning V.
 */
package com.telvovex.plugin.common.callback;

public interface IAspectCallback<K, V> {
	public V call(K... args);
}
