/*
 * Base for the app's screens: it inflates the subclass layout, runs the subclass setup hooks, and
 * gives lazy access to singleton managers through the host MainActivity. onAttach must store the
 * activity before anything else uses it. onCreate reads the fragment stack from that activity, and
 * each getter passes the activity to getInstance on its first call and caches the result.
 * onCreateView calls bindViews, then initListeners, then initViews, so the later two hooks can use
 * views bound by the first.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorrabex.lamborghinieye.activity.MainActivity;

import java.util.Locale;

import app.blackbox.BlackboxManager;
import app.settings2.CarFinderManager;
import app.settings2.DeviceSettings;
import app.settings2.DownloadController;
import app.settings2.LiveViewManager;
import app.settings2.PlayerManager;
import app.settings2.SettingsManager;
import app.settings2.StorageManager;
import app.settings2.WifiConnector;

public abstract class BaseFragment extends Fragment {

     /**
      * Each manager field starts null and is set by its getter on first use; the field names do
      * not match the types they hold.
      */
     private CarFinderManager configStore;
     private DownloadController userStore;
     private PlayerManager accountStore;
     private SettingsManager settingsStore;
     private LiveViewManager deviceStore;
     private StorageManager cacheStore;
     private DeviceSettings dataStore;
     private WifiConnector sessionStore;
     private MainActivity activity;
     /**
      * Set in onCreate from getContext(), so it is null before onCreate.
      */
     public Context context;
     protected Locale locale;
     protected FragmentStack fragmentStack;
     protected View rootView;

     /**
      * The locale is captured when onCreate runs, so later changes to the default are not seen here.
      */
     private void updateLocale() {
          locale = Locale.getDefault();
     }


     protected abstract void initViews();

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
          // Inflated with attachToRoot false; the fragment manager attaches the returned view to
          // the container itself.
          rootView = inflater.inflate(getLayoutId(), parent, false);
          // Consume touches so they do not reach the fragments underneath
          rootView.setOnTouchListener((v, event) -> true);
          bindViews();
          initListeners();
          initViews();
          return rootView;
     }

     public void dismissProgressDialog() {
          getMainActivity()
                  .dialogManager.dismissProgress("[BaseFragment] dismissProgressDialog");
     }

     public DeviceSettings getDataStore() {
          // The activity is the argument here, so this must not be called before onAttach has run.
          if (dataStore == null) {
               dataStore = DeviceSettings.getInstance(getMainActivity());
          }

          return dataStore;
     }

     protected abstract void initListeners();

     protected CarFinderManager getConfigStore() {
          if (configStore == null) {
               configStore = CarFinderManager.getInstance(getMainActivity());
          }

          return configStore;
     }

     /**
      * Returns 0 (fully transparent as an ARGB colour) when no activity is attached, rather than
      * calling ContextCompat with null.
      */
     public int getColor(int resource) {
          if (getMainActivity() != null) {
               return ContextCompat.getColor(getMainActivity(), resource);
          }
          return 0;
     }

     protected WifiConnector getSessionStore() {
          if (sessionStore == null) {
               sessionStore = WifiConnector.getInstance(getMainActivity());
          }

          return sessionStore;
     }

     /**
      * Returns the stored country-of-use value from SettingsManager unchanged.
      */
     protected String getLanguageTag() {
          return getSettings().getCountryOfUse();
     }

     public SettingsManager getSettings() {
          if (settingsStore == null) {
               settingsStore = SettingsManager.getInstance(getMainActivity());
          }
          return settingsStore;
     }

     protected abstract void bindViews();

     protected DownloadController getUserStore() {
          if (userStore == null) {
               userStore = DownloadController.getInstance(getMainActivity());
          }
          return userStore;
     }

     @Override
     public void onAttach(Context context) {
          super.onAttach(context);
          // Throws ClassCastException if the host is not MainActivity; every getter here relies on
          // this reference.
          this.activity = (MainActivity) context;
     }

     protected StorageManager getCacheStore() {
          if (cacheStore == null) {
               cacheStore = StorageManager.getInstance(getMainActivity());
          }
          return cacheStore;
     }

     public LiveViewManager getDeviceStore() {
          if (deviceStore == null) {
               deviceStore = LiveViewManager.getInstance(getMainActivity());
          }
          return deviceStore;
     }

     public MainActivity getMainActivity() {
          return activity;
     }

     @Override
     public void onCreate(Bundle bundle) {
          super.onCreate(bundle);
          context = getContext();
          // Depends on onAttach having set the activity; without it this call would throw a
          // NullPointerException.
          fragmentStack = getMainActivity().getFragmentStack();
          updateLocale();
     }

     protected PlayerManager getAccountStore() {
          if (accountStore == null) {
               accountStore = PlayerManager.getInstance(getMainActivity());
          }
          return accountStore;
     }

     protected boolean isChineseLocale() {
          // Exact, case-sensitive match of the stored country-of-use value.
          return getSettings().getCountryOfUse().equals("#Hans");
     }

     /**
      * Compares the model id from BlackboxManager with a fixed constant; isFlavorB uses a
      * different constant.
      */
     protected boolean isFlavorA() {
          return BlackboxManager.getModelId() == 1279412529;
     }

     protected boolean isFlavorB() {
          return BlackboxManager.getModelId() == 1094863412;
     }

     /**
      * Passes the message and the isError flag straight to the activity's dialog manager.
      */
     protected void showStatusMessage(String message, boolean isError) {
          getMainActivity().dialogManager.showProgressDialog(message, isError);
     }

     protected abstract int getLayoutId();
}
