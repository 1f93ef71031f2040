/*
 * Activity base that creates a new LocationHelper for this activity on every start.
 */
package app.ui.base;

import app.locale.LocationHelper;

public abstract class BaseActivity extends LocaleActivity{

    protected LocationHelper presenter;

    @Override
    protected void onStart() {
        super.onStart();
        presenter = new LocationHelper(this);
    }
}
