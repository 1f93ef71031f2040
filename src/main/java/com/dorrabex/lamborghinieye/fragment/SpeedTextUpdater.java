/*
 * Formats the latest status string and writes it into the fragment's long text view;
 * StreamListener.updateUI posts it to the main thread. It prefers the polled speed info and uses
 * the default info when that is empty.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.DeviceUtils;

import android.text.TextUtils;

import com.dorrabex.lamborghinieye.R;

class SpeedTextUpdater implements Runnable {
    final StreamListener streamListener;

    SpeedTextUpdater(StreamListener streamListener) {
        this.streamListener = streamListener;
    }

    /**
     * For stream type 2 the number between "speed:" and "km" loses its spaces and, unless it is
     * "0", goes through DeviceUtils.formatScaledValue before being spliced back. Example: "speed:
     * 80km" gives speedOld " 80" and replace "80".
     */
    private String formatSpeedText(String text) {
        String str = text;
        if (LiveFragment.getStreamType(streamListener.fragment) == 2) {
            String speedOld = str.substring(str.indexOf("speed:") +
                    "speed:".length(), str.indexOf("km"));
            String replace = speedOld.replaceAll(" ", "");

            String speedNew = replace;
            if (!replace.equals("0")) {
                speedNew = DeviceUtils.formatScaledValue(replace);
            }
            int speedStart = str.indexOf("speed:") + "speed:".length();
            // speedOld.length() counts the removed spaces, so the splice replaces the whole
            // original number.
            str = str.substring(0, speedStart) + speedNew + str.substring(speedStart + speedOld.length());
            str = str.replaceAll("km", streamListener.fragment.getMainActivity().getString(R.string.txt_mph) + ",");
        } else {
            str = str.replaceAll("km", streamListener.fragment.getMainActivity().getString(R.string.txt_kph) + ",");
        }
        // "speed" and "Volt" become the localized labels with their spaces removed.
        str = str.replaceAll("speed", streamListener.fragment.getMainActivity().getString(R.string.speed_str).replace(" ", ""));
        str = str.replaceAll("Volt", streamListener.fragment.getMainActivity().getString(R.string.volt_str).replace(" ", ""));
        return str;
    }

    @Override
    public void run() {
        try {
            String text = !TextUtils.isEmpty(LiveFragment.getSpeedInfo(streamListener.fragment)) ?
                    formatSpeedText(LiveFragment.getSpeedInfo(streamListener.fragment)) : formatSpeedText(LiveFragment.getDefaultInfo(streamListener.fragment));
            streamListener.fragment.mTvLong.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
