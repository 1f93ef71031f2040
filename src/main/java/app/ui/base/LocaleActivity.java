/*
 * Activity base giving lazy access to three app-wide managers, plus a check on the stored
 * country-of-use value. Each getter builds its manager on the first call with the application
 * context and returns the cached instance after that. onCreate only calls through to the
 * superclass.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.settings2.DeviceSettings;
import app.settings2.SettingsManager;
import app.settings2.WifiConnector;

public abstract class LocaleActivity extends FragmentActivity {

     private SettingsManager settingsStore;
     private DeviceSettings dataStore;
     private WifiConnector sessionStore;

     protected DeviceSettings getDataStore() {
          if (dataStore == null) {
               dataStore = DeviceSettings.getInstance(getApplicationContext());
          }
          return dataStore;
     }

     protected WifiConnector getSessionStore() {
          if (sessionStore == null) {
               sessionStore = WifiConnector.getInstance(getApplicationContext());
          }
          return sessionStore;
     }

     protected SettingsManager getSettings() {
          if (settingsStore == null) {
               settingsStore = SettingsManager.getInstance(getApplicationContext());
          }

          return settingsStore;
     }

     /**
      * True only when the stored country-of-use value equals "#Hans" exactly; this matches the
      * check in BaseFragment.
      */
     protected boolean isChineseLocale() {
          return getSettings().getCountryOfUse().equals("#Hans");
     }

     @Override
     protected void onCreate(Bundle bundle) {
          super.onCreate(bundle);
     }
}
