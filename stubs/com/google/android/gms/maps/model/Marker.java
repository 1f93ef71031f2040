package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Stand-in for Google Play services' maps (play-services-maps, whose renderer needs Play services on
 * the phone): a marker on the map, drawn with its picture's bottom centre on its position (the
 * default anchor of Play services).
 */
public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Draws the picture with its bottom centre at x, y of the map's view. */
    public void draw(Canvas canvas, Resources resources, float x, float y) {
        Bitmap picture = BitmapFactory.decodeResource(resources, icon.resourceId);
        canvas.drawBitmap(picture, x - picture.getWidth() / 2f, y - picture.getHeight(), null);
    }
}
