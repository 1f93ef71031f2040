/*
 * Base for osmdroid map screens: bindViews finds the MapView with id map and loads the osmdroid
 * configuration from the default shared preferences, then initViews hands over to the subclass's
 * initMap. onPause and onResume are forwarded to the MapView so it follows the fragment lifecycle.
 */
package app.ui.base;

import android.preference.PreferenceManager;

import com.dorrabex.lamborghinieye.R;

import org.osmdroid.config.Configuration;

import org.osmdroid.views.MapView;

public abstract class BaseMapFragment extends BaseFragment {
    protected MapView mapView;

    private void initMapConfig() {
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    protected abstract void initMap();

    @Override
    protected void initViews() {
        initMap();
    }

    @Override
    protected void bindViews() {
        mapView = rootView.findViewById(R.id.map);
        // Runs before initMap, so the configuration is loaded before the subclass sets up the map.
        initMapConfig();
    }
}
