/*
 * Parses one JSON reading of location, g-sensor x/y/z, speed and voltage into string fields, then
 * serves them to callers as raw strings, as a whole-number speed, or as a display text block.
 */
package com.dorrabex.lamborghinieye.model;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    private String latitude = "";
    private String longitude = "";
    private String X = "";
    private String Y = "";
    private String Z = "";
    private String speed = "";
    private Context context;
    private String voltage = "";

    public UserData(String json, Context context) {
        this.context = context;

        // Keys are read in this order, and getString throws on the first missing key, so fields
        // before it keep their parsed values while later ones keep their empty defaults.
        try {
            JSONObject object = new JSONObject(json);
            this.setLatitude(object.getString("latitude"));
            this.setLongitude(object.getString("longitude"));
            this.setX(object.getString("gsensor-x"));
            this.setY(object.getString("gsensor-y"));
            this.setZ(object.getString("gsensor-z"));
            this.setSpeed(object.getString("speed"));
            this.setVoltage(object.getString("voltage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-numeric speed such as "fast" is not caught here; parseDouble throws
     * NumberFormatException to the caller.
     */
    public int getIntSpeed() {
        // Speed is trimmed on set, so " 42 " gives 42; empty gives 0, and "12.5" gives 12.
        return TextUtils.isEmpty(this.speed) ? 0 : (int) Double.parseDouble(this.speed);
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    /**
     * With x "1", y "2", z "3", first "A", second "B" and no location, the result is "x: 1, y: 2,
     * z: 3\nA, B"; with location, "Lat: ..., Lng: ...\n" is put in front.
     */
    public String getUserInfo(String first, String second, boolean withLocation) {
        String location = "Lat: " + this.getLatitude() + ", Lng: " + this.getLongitude() + "\n";
        StringBuilder builder = new StringBuilder();
        if (!withLocation) {
            location = "";
        }

        return builder.append(location).append("x: ").append(this.getX()).append(", y: ").append(this.getY()).append(", z: ").append(this.getZ()).append("\n").append(first).append(", ").append(second).toString();
    }

    public String getVoltage() {
        return this.voltage;
    }

    public String getX() {
        return this.X;
    }

    public String getY() {
        return this.Y;
    }

    public String getZ() {
        return this.Z;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Needs a non-null argument because trim is called on it, which is why getIntSpeed can parse
     * padded input.
     */
    public void setSpeed(String speed) {
        this.speed = speed.trim();
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setX(String x) {
        this.X = x;
    }

    public void setY(String y) {
        this.Y = y;
    }

    public void setZ(String z) {
        this.Z = z;
    }
}
