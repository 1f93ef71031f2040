/*
 * Reads the media player options from the app's default SharedPreferences. Each getter looks up
 * its key from a string resource on every call and returns a fixed fallback when nothing is
 * stored. The one setter writes the ignore-audio-focus flag through the same key that its getter
 * reads.
 */
package com.dorrabex.lamborghinieye.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrabex.lamborghinieye.R;

class PlayerSettings {

    private final SharedPreferences preferences;
    private final Context appContext;

    public PlayerSettings(Context context) {
        // Keeping the application context means the settings object never holds on to an activity.
        appContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean isAutoPlayEnabled() {
        String key = appContext.getString(R.string.pref_key_player__option_1);
        // Every boolean option reads false until it has been stored.
        return preferences.getBoolean(key, false);
    }

    public boolean isLoopEnabled() {
        String key = appContext.getString(R.string.pref_key_player__option_2);
        return preferences.getBoolean(key, false);
    }

    public boolean isHardwareAccelerationEnabled() {
        String key = appContext.getString(R.string.pref_key_player__option_3);
        return preferences.getBoolean(key, false);
    }

    public boolean isFastSeekEnabled() {
        String key = appContext.getString(R.string.pref_key_player__option_4);
        return preferences.getBoolean(key, false);
    }

    public String getOutputFormat() {
        String key = appContext.getString(R.string.pref_key_player__option_string);
        // Returns an empty string when no output format is stored.
        return preferences.getString(key, "");
    }

    public int getRenderType() {
        String key = appContext.getString(R.string.pref_key_player__option_int);
        String string = preferences.getString(key, "");
        try {
            // The value is stored as a string, so it is parsed; an empty or non-numeric value
            // throws and falls back to 2.
            return Integer.valueOf(string);
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    public boolean isHttpProxyEnabled() {
        String key = appContext.getString(R.string.pref_key_player__option_http_proxy);
        return preferences.getBoolean(key, false);
    }

    public boolean isMediaCodecEnabled() {
        String key = appContext.getString(R.string.pref_key_player__option_media_codec_enabled);
        return preferences.getBoolean(key, false);
    }

    public boolean isAudioChannelEnabled() {
        String key = appContext.getString(R.string.pref_key_player__option_audio_channel);
        return preferences.getBoolean(key, false);
    }

    public boolean isIgnoreAudioFocus() {
        String key = appContext.getString(R.string.pref_key_player__option_ignore_audio_focus);
        return preferences.getBoolean(key, false);
    }

    public void setIgnoreAudioFocus(boolean value) {
        String key = appContext.getString(R.string.pref_key_player__option_ignore_audio_focus);
        // commit writes to disk at once, before returning; its boolean result is not checked.
        preferences.edit().putBoolean(key, value).commit();
    }
}
