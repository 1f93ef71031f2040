/*
 * Lets the user pick a country of use from a three-column flag grid, stores the choice in the
 * settings and moves setup on to the next screen. onCreate first registers a local receiver for
 * the parking-off action, then builds the grid and the logo. A tap on the confirm button reaches
 * confirmCountry, which writes the code and either opens DisclaimerActivity for en_US or calls
 * navigateNext. navigateNext picks the next setup screen from the settings flags, or, for a change
 * started from the software settings, only flags the country as changed. The receiver is removed
 * again in onDestroy.
 */
package com.dorrabex.lamborghinieye.activity.info;

import app.device.BitmapScaler;
import app.device.DeviceUtils;
import app.device.DisplayUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blackbox.BlackboxManager;
import app.country.CountryAdapter;
import app.dialog.TimeoutListener;
import app.log.AppLogger;
import app.ui.base.LocaleActivity;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.MainActivity;

public class CountryOfUseActivity extends LocaleActivity implements View.OnClickListener, TimeoutListener 
{
    /**
     * Grid adapter that holds the current selection; created in setupCountryList and read by
     * confirmCountry.
     */
    private CountryAdapter countryAdapter;
    /**
     * Receiver for the parking-off action; null until registerParkingReceiver runs, and kept so it
     * can be unregistered later.
     */
    private BroadcastReceiver parkingReceiver;

    /**
     * Starts the first setup screen whose flag is still unset: Info2 first, then Info3, otherwise
     * the main screen. For example, with info 2 accepted and info 3 not, Info3Activity starts. For
     * a change made from the software settings it starts nothing; it sets the country-changed flag
     * and finishes.
     */
    private void navigateNext() {
        boolean info2Accepted = getSettings().isDisableInfo2();
        boolean info3Accepted = getSettings().isDisableInfo3();

        // The guard turns repeated calls into no-ops, so a second confirm cannot start a second
        // screen.
        if (!navigated) {
            if (!getSettings().isCountryChangeFromSoftware()) {
                if (!info2Accepted) {
                    startActivity(new Intent(this, Info2Activity.class));
                } else if (!info3Accepted) {
                    startActivity(new Intent(this, Info3Activity.class));
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
            } else {
                getSettings().setCountryChanged(true);
                finish();
            }

            navigated = true;
        }
    }

    /**
     * Set once navigateNext has acted; onCreate resets it to false.
     */
    private boolean navigated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_of_use);
        // registerParkingReceiver also drops any receiver this instance already holds, so there is
        // at most one.
        registerParkingReceiver();
        setupCountryList();
        navigated = false;

        // Inset padding is added only from API level 35 on, where apps targeting that level are
        // drawn edge to edge behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            DisplayUtils.applyInsetsPadding(findViewById(R.id.container_main));
        }
    }

    private void setupCountryList() {
        // The stored country becomes the initial selection, and "de" is used when none is stored;
        // TextUtils.isEmpty treats null and "" alike.
        String countryCode = !TextUtils.isEmpty(getSettings().getCountryOfUse()) ? getSettings().getCountryOfUse() : "de";
        RecyclerView rv = findViewById(R.id.country_list);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        countryAdapter = new CountryAdapter(getApplicationContext(), countryCode);
        rv.setAdapter(countryAdapter);

        findViewById(R.id.country_confirm_button).setOnClickListener(this);

        ImageView imageView = findViewById(R.id.common__product_logo);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.setup__ic_logo);
        // The logo is scaled to a tenth of the screen width, so a 1080-pixel-wide screen gives a
        // 108-pixel-wide logo.
        Bitmap logo = BitmapScaler.scaleToWidth(src, DisplayUtils.getScreenWidth(getWindowManager()) / 10f);
        imageView.setImageBitmap(logo);
    }

    private void registerParkingReceiver()
    {
        // Unregistering first keeps a second call from leaving two receivers registered.
        unregisterParkingReceiver();

        parkingReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent)
            {
                if (intent != null && intent.getAction() != null &&
                        "com.dorrabex.lamborghinieye.ACTION_PARKING_OFF".equals(intent.getAction())) {
                    AppLogger.debug("country of use : action receiver : " + intent.getAction());

                    // The model id alone decides whether the data-store check gates closing.
                    int state = BlackboxManager.getModelId();
                    // in this blackbox state, close only when the data store check passes
                    if (state == 1094863412) {
                        if (DeviceUtils.hasNoError(getDataStore())) {
                            finish();
                        }
                    } else {
                        // Any other model id closes the screen at once, with no check.
                        finish();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF");
        // LocalBroadcastManager delivers only broadcasts sent in-process through the same manager,
        // not system or cross-app broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(parkingReceiver, filter);
    }

    private void confirmCountry()
    {
        // Assumes the adapter always returns a selected code, because equals is called on it.
        // During onboarding, choosing en_US turns audio off and leaves the stored country
        // unchanged. The disclaimer screen stores en_US once it is accepted; when it was accepted
        // before, en_US is stored here.
        if (getSettings().isCountryChangeFromSoftware() && countryAdapter.getSelectedCode().equals("en_US")) {
            getSettings().setAudioEnabled(false);
        } else {
            getSettings().setCountryOfUse(countryAdapter.getSelectedCode());
        }

        boolean disclaimerAccepted = getSettings().isDisableDisclaimer();
        if (countryAdapter.getSelectedCode().equals("en_US")) {
            if (!disclaimerAccepted) {
                startActivity(new Intent(this, DisclaimerActivity.class));
            } else {
                getSettings().setCountryOfUse("en_US");
                navigateNext();
            }
        } else {
            navigateNext();
        }
        // finish runs on every path, so this screen closes whether it started a disclaimer, an
        // info screen or nothing.
        finish();
    }

    private void unregisterParkingReceiver()
    {
        // An IllegalArgumentException is printed and swallowed so teardown carries on.
        try {
            if (parkingReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(parkingReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is given this listener, so any other id falls through the
        // switch.
        switch (v.getId()) {
            case R.id.country_confirm_button:
                confirmCountry();
                break;
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterParkingReceiver();
    }

    @Override public void onTimeout()
    {

    }
}
