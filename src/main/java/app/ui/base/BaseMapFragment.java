package app.ui.base;

import android.preference.PreferenceManager;

import com.dorrabex.lamborghinieye.R;

import config.ConfigHolder;

import org.osmdroid.views.MapView;

public abstract class BaseMapFragment extends BaseFragment {
    protected MapView mapView;

    private void initMapConfig() {
        ConfigHolder.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Override
    public void P0() {
        super.P0();
        mapView.B();
    }

    @Override
    public void U0() {
        super.U0();
        mapView.C();
    }

    protected abstract void initMap();

    @Override
    protected void initViews() {
        initMap();
    }

    @Override
    protected void bindViews() {
        // The map config is loaded while binding, before initViews calls initMap, and it uses the
        // context field.
        mapView = rootView.findViewById(R.id.map);
        initMapConfig();
    }
}
