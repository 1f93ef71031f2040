/*
 * Shows a Google map centred on coordinates passed in the arguments, with a marker there.
 * initViews, if no map is held yet, starts a thread that waits 300 ms and then asks the child
 * SupportMapFragment for its map on the UI thread. onMapReady stores the map, moves the camera,
 * adds the marker and turns on the my-location layer when a location permission is granted.
 * initListeners shows a dialog when location services are off, and its action opens the system
 * location settings.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.LocationUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import android.content.Intent;
import android.os.BaseBundle;

import androidx.core.content.ContextCompat;

import app.ui.base.BaseContentFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class FullMapFragment extends BaseContentFragment implements OnMapReadyCallback {

    @BindView(R.id.title)
    LamborghiniTextView mTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_full_map;
    }

    private void checkLocationEnabled() {
        if (!LocationUtil.isLocationEnabled(getMainActivity())) {
            // The Runnable is passed to the dialog manager wrapped in a Thread. Its run posts the
            // settings intent to the UI thread.
            getMainActivity().dialogManager.showInfoDialog(getString(R.string.enable_location_access), getString(R.string.message_location_required), new Thread(new Runnable() {

                public void run() {
                    openLocationSettingsOnUiThread();
                }
            }), false);
        }
    }

    private void openLocationSettings() {
        try {
            getMainActivity().startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLocationSettingsOnUiThread() {
        getMainActivity().runOnUiThread(new Runnable() {

            public void run() {
                openLocationSettings();
            }
        });
    }

    private void setupMapFragment() {
        try {
            // If no child fragment has the id map, or the lookup throws, getMapAsync is never
            // called and onMapReady never runs.
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (supportMapFragment != null) {
                supportMapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
        }
    }

    private void delayedSetupMap() {
        try {
            // The sleep runs on the background thread from initViews, not the UI thread. An
            // interrupt only cuts the wait short; the setup is still posted.
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getMainActivity().runOnUiThread(new Runnable() {

            public void run() {
                setupMapFragment();
            }
        });
    }

    @Override
    protected void initViews() {
        // mapController is set in onMapReady, so once a map has arrived no second setup thread is
        // started.
        if (this.mapController == null) {
            new Thread(new Runnable() {
                public void run() {
                    delayedSetupMap();
                }
            }).start();
        }
    }

    @Override
    protected void initListeners() {
        checkLocationEnabled();
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, this.rootView);
        this.mTitle.setText(getString(R.string.full_map));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapController = googleMap;
        // Both coordinates stay 0 when there are no arguments or a key is missing, placing the
        // camera and marker at 0,0.
        double latitude = 0.0d;
        double longitude = 0.0d;
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            longitude = arguments.getDouble("LONGITUDE", 0.0d);
            latitude = arguments.getDouble("LATITUDE", 0.0d);
        }
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom 15 is applied in the same step as the move, so the camera jumps directly to the
        // point.
        this.mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
        this.mapController.addMarker(new MarkerOptions().position(latLng).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_on)));
        // checkSelfPermission returns 0 for a granted permission. Either fine or coarse location
        // is enough to show the my-location layer.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            this.mapController.setMyLocationEnabled(true);
        } else {
            this.mapController.setMyLocationEnabled(false);
        }
    }
}
