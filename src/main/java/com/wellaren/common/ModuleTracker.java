/*
 * Keeps one open counter per module guid in a private preferences file.
 */
package com.wellaren.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often each module was opened, by its guid.
 */
public class ModuleTracker {
	private final SharedPreferences counts;

	public ModuleTracker(Context context) {
		counts = context.getSharedPreferences("ModuleTracker", Context.MODE_PRIVATE);
	}

	public void track(String guid) {
		// A first open reads the default 0 and stores 1. apply() writes to disk in the background.
		counts.edit().putInt(guid, counts.getInt(guid, 0) + 1).apply();
	}
}
