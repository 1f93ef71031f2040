/*
 * Fragment base holding a Google map handle and one view shared by all instances.
 */
package app.ui.base;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public abstract class BaseContentFragment extends BaseFragment {
    protected GoogleMap mapController;
    protected static View sharedView;
}
