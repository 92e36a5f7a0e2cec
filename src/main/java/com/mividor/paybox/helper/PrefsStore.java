package com.mividor.paybox.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in a named SharedPreferences file: (file, context, key[, value]). */
public class PrefsStore {

	private static PrefsStore instance = new PrefsStore();

	public static PrefsStore getInstance() {
		return instance;
	}

	private SharedPreferences prefs(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public void putString(String file, Context context, String key, String value) {
		prefs(file, context).edit().putString(key, value).commit();
	}

	public void saveString(String file, Context context, String key, String value) {
		putString(file, context, key, value);
	}

	public void save(String file, Context context, String key, String value) {
		putString(file, context, key, value);
	}

	public String getString(String file, Context context, String key) {
		return prefs(file, context).getString(key, "");
	}

	public void putBoolean(String file, Context context, String key, boolean value) {
		prefs(file, context).edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String file, Context context, String key) {
		return prefs(file, context).getBoolean(key, false);
	}
}
