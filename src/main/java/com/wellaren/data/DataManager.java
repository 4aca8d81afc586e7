/*
 * Loads the whole module list into memory once and answers lookups by index, building small Module
 * and Web values from each entry's fields.
 */
package com.wellaren.data;

import android.content.Context;

import com.learn.cooking.oomo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the modules from res/raw/modules.json. A module's id is its position in that file.
 */
public class DataManager {
	private final JSONArray modules;

	public DataManager(Context context) {
		try (InputStream in = context.getResources().openRawResource(R.raw.modules)) {
			// The "\A" delimiter matches only the start of input, so a single next() returns the
			// entire file as one string.
			modules = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (IOException | JSONException ex) {
			throw new IllegalStateException("Cannot read the modules", ex);
		}
	}

	public Module getModule(long moduleId) {
		return new Module(get(moduleId).optString("guid"));
	}

	public Web getWeb(long moduleId) {
		JSONObject module = get(moduleId);
		// optString gives an empty string, not null, for a missing field.
		return new Web(module.optString("type"), module.optString("data"));
	}

	private JSONObject get(long moduleId) {
		return modules.optJSONObject((int) moduleId);
	}
}
