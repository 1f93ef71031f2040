package com.dorrabex.lamborghinieye.fragment;

import Y2.b_2;

import android.os.BaseBundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import g3.d_2;

import h3.a_2;
import h3.c_2;

import app.locale.NetworkHelper;

import app.ui.base.BaseMapFragment;

public class FullOSMFragment extends BaseMapFragment {
    @BindView(R.id.title)
    LamborghiniTextView title;

    /**
     * d is latitude and d2 is longitude, in the order initMap passes them.
     */
    private void setupMap(double d, double d2) {
        this.mapView.setTileSource(e3.f_2.c);
        this.mapView.setMultiTouchControls(true);
        this.mapView.setUseDataConnection(true);
        d_2 geoPoint = new d_2(d, d2);
        b_2 controller = this.mapView.getController();
        controller.c(16.0d);
        controller.e(geoPoint);
        controller.g(geoPoint);
        c_2 marker = new c_2(this.mapView);
        marker.M(geoPoint);
        marker.K(W().getDrawable(R.drawable.icon_marker_on));
        marker.I(0.5f, 1.0f);
        marker.L(null);
        // The marker is added before the second overlay, so it comes first in the overlay list.
        this.mapView.getOverlays().add(marker);
        a_2 compassOverlay = new a_2(this.context);
        compassOverlay.u(true);
        this.mapView.getOverlays().add(compassOverlay);
        // Requests a redraw so that the overlays added above appear.
        this.mapView.invalidate();
    }

    @Override
    public void E0() {
        super.E0();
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
        // The superclass binding runs first. title stays null until ButterKnife.bind, so setText
        // must follow it.
        super.bindViews();
        ButterKnife.bind(this, this.rootView);
        this.title.setText(c0(R.string.full_map));
    }

    @Override
    protected void initMap() {
        double d = 0.0d;
        double d2 = 0.0d;
        BaseBundle arguments = B();
        if (arguments != null) {
            // Missing arguments leave both coordinates at 0.0, so the point becomes 0,0.
            d = arguments.getDouble("LATITUDE", 0.0d);
            d2 = arguments.getDouble("LONGITUDE", 0.0d);
        }
        setupMap(d, d2);
    }
}
