/*
 * Wraps one private SharedPreferences file, chosen by name in the constructor, with typed getters
 * that supply fixed defaults and a single putValue that writes and commits any supported type.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesHelper {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

	public PreferencesHelper(Context context, final String preferencesCategory){
		preferences = context.getSharedPreferences(preferencesCategory, Context.MODE_PRIVATE);
		// One editor is kept for the object's whole life and reused by every putValue call.
		editor = preferences.edit();
	}

	public boolean getBoolean(final String key) {
		return preferences.getBoolean(key, false);
	}

	public boolean getBooleanOrDefault(final String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public int getInt(final String key) {
		return preferences.getInt(key, -1);
	}

	public long getLong(final String key) {
		return preferences.getLong(key,0);
	}

	public String getString(final String key) {
		if (key.equals("WIFI_PREFERENCES_AP_PASSWORD")) {
			return preferences.getString(key, "1234567890");
		} else if (key.equals("WIFI_PREFERENCES_AP_SSID")) {
			return preferences.getString(key, "Sample Camera");
		} else {
			return preferences.getString(key, null);
		}
	}

	public void putValue(String key, Object value) {
		if (value instanceof String) editor.putString(key, (String) value);
		if (value instanceof Integer) editor.putInt(key, (Integer) value);
		if (value instanceof Float) editor.putFloat(key, (Float) value);
		// A Double is stored as its raw bits through putLong, so it must be read back with getLong
		// and Double.longBitsToDouble.
		if (value instanceof Double) editor.putLong(key, java.lang.Double.doubleToRawLongBits((Double) value));
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		if (value instanceof Long) editor.putLong(key, (Long) value);
		// commit writes synchronously; a value of any other type writes nothing, but commit still
		// runs.
		editor.commit();
	}
}
