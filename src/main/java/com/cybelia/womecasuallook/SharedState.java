/*
 * Keeps one lazily created, process-wide instance whose listener field lets different classes
 * reach the same ImageCache.
 */
package com.cybelia.womecasuallook;

public final class SharedState {
	private static SharedState instance;
	public ImageCache listener;

	public static SharedState getInstance() {
		if (instance == null) {
			instance = new SharedState();
		}
		return instance;
	}
}
