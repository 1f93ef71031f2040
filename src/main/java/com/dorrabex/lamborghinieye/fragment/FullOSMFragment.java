/*
 * Shows an osmdroid map centred on coordinates from the arguments, with a marker there. initMap
 * reads LATITUDE and LONGITUDE (0 when absent). setupMap then sets the tile source, zoom, centre,
 * marker and attribution overlay on the base class's mapView. onDestroy asks NetworkHelper for
 * Wi-Fi.
 */
package com.dorrabex.lamborghinieye.fragment;

import org.osmdroid.api.IMapController;

import android.os.BaseBundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import org.osmdroid.util.GeoPoint;

import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;

import app.locale.NetworkHelper;

import app.ui.base.BaseMapFragment;

public class FullOSMFragment extends BaseMapFragment {
    @BindView(R.id.title)
    LamborghiniTextView title;

    private void setupMap(double latitude, double longitude) {
        // MAPNIK tiles are fetched over the network because data connection use is turned on two
        // lines below.
        this.mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);
        this.mapView.setMultiTouchControls(true);
        this.mapView.setUseDataConnection(true);
        GeoPoint geoPoint = new GeoPoint(latitude, longitude);
        IMapController controller = this.mapView.getController();
        // Zoom 16 is one step closer than the Google map screen's 15.
        controller.setZoom(16.0d);
        controller.setCenter(geoPoint);
        controller.animateTo(geoPoint);
        Marker marker = new Marker(this.mapView);
        marker.setPosition(geoPoint);
        marker.setIcon(getResources().getDrawable(R.drawable.icon_marker_on));
        // An anchor of 0.5, 1.0 puts the icon's bottom centre on the point, so the pin's tip marks
        // the location.
        marker.setAnchor(0.5f, 1.0f);
        // With no info window, tapping the marker opens no popup.
        marker.setInfoWindow(null);
        this.mapView.getOverlays().add(marker);
        CopyrightOverlay compassOverlay = new CopyrightOverlay(this.context);
        compassOverlay.setAlignRight(true);
        this.mapView.getOverlays().add(compassOverlay);
        // Forces a redraw so the new overlays appear.
        this.mapView.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkHelper.getInstance().requestWifi(this.context, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_full_osm;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void bindViews() {
        // The base bindings run before this class binds its own title.
        super.bindViews();
        ButterKnife.bind(this, this.rootView);
        this.title.setText(getString(R.string.full_map));
    }

    @Override
    protected void initMap() {
        double latitude = 0.0d;
        double longitude = 0.0d;
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            latitude = arguments.getDouble("LATITUDE", 0.0d);
            longitude = arguments.getDouble("LONGITUDE", 0.0d);
        }
        setupMap(latitude, longitude);
    }
}
