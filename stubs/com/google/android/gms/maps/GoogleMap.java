package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' maps (play-services-maps, whose renderer needs Play services on
 * the phone): a map without tiles. Its view is one plain colour with the markers drawn where they
 * stand from the camera's centre, in the Web Mercator projection at the camera's zoom (256 dp wide
 * at zoom 0), so a screenshot shows them.
 */
public final class GoogleMap {
    private static final int PLAIN = 0xFFE8E4DA;

    final View view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng centre = new LatLng(0, 0);
    private float zoom;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                paint(canvas);
            }
        };
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        centre = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** This map has no location layer to draw; as in Play services, turning it on needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    private void paint(Canvas canvas) {
        canvas.drawColor(PLAIN);
        double world = 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            float x = (float) (view.getWidth() / 2.0 + (x(position) - x(centre)) * world);
            float y = (float) (view.getHeight() / 2.0 + (y(position) - y(centre)) * world);
            marker.draw(canvas, view.getResources(), x, y);
        }
    }

    /** Mercator x and y as fractions of the world's width, from its west and north edges. */
    private static double x(LatLng position) {
        return (position.longitude + 180) / 360;
    }

    private static double y(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
