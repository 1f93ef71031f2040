package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps (play-services-maps, whose renderer needs Play services on
 * the phone): what is told when a map fragment's map is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
