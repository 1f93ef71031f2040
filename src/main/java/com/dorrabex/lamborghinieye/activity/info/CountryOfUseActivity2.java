/*
 * Lets the user pick a country of use from a single-column list of flags grouped by region, then
 * stores it and continues setup. onCreate registers a local parking-off receiver, fills a fixed
 * table of entries, and only then builds the views, because the groups are made from that table.
 * The confirm view starts at half opacity and turns fully opaque once the adapter reports a
 * selection. confirmCountry stores the code and either opens DisclaimerActivity for en_US or moves
 * on through navigateNext, which acts at most once per instance. The containerCenter view goes
 * back instead, showing a toast first when no country had been stored.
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
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blackbox.BlackboxManager;
import app.dialog.TimeoutListener;
import app.log.AppLogger;
import app.widget.CustomToast;
import app.model.CountryEntry;
import app.region.CountryGroup;
import app.region.GroupedCountryAdapter;
import app.ui.base.LocaleActivity;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CountryOfUseActivity2 extends LocaleActivity implements View.OnClickListener, TimeoutListener {
    /**
     * Set once navigateNext has acted, so later calls do nothing; reset in onCreate.
     */
    private boolean navigated;
    /**
     * Grouped list adapter; its selected code is null until the user picks a country.
     */
    private GroupedCountryAdapter countryAdapter;
    /**
     * The view with the confirm-button id, held as a LinearLayout; its alpha shows whether a
     * country has been picked.
     */
    private LinearLayout contentLayout;
    private BroadcastReceiver parkingReceiver;
    /**
     * True when no country of use was stored as the screen opened; the back view then shows a
     * toast before leaving.
     */
    private boolean showWarning = false;
    /**
     * Flat entry table filled by populateCountries and split up by buildCountryGroups; it is empty
     * until populateCountries runs.
     */
    private final List<CountryEntry> countries = new ArrayList<>();
    /**
     * Starts Info2, Info3 or the main screen, whichever flag is unset first; for a change from the
     * software settings it only sets the country-changed flag and finishes.
     */
    private void navigateNext() {
        boolean info2Accepted = getSettings().isDisableInfo2();
        boolean info3Accepted = getSettings().isDisableInfo3();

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_of_use2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            DisplayUtils.applyInsetsPadding(findViewById(R.id.container_main));
        }
        registerParkingReceiver();
        // Must come before setupViews, which builds the adapter from this table; the other order
        // would show an empty list.
        populateCountries();
        setupViews();
        navigated = false;
    }

    /**
     * Walks group numbers 1 to 8 and collects, for each, the entries with that number in table
     * order, making one pass over the table per group. Groups with no entries are skipped, so with
     * the table below group 5 never appears and seven groups result.
     */
    private List<CountryGroup> buildCountryGroups() {
        List<CountryGroup> result = new ArrayList<>();
        // The bound 9 is exclusive, so an entry numbered 0 or above 8 would never be shown.
        for (int g = 1; g < 9; g++) {
            List<CountryEntry> items = new ArrayList<>();
            for (CountryEntry entry : countries) {
                if (g == entry.getGroup()) {
                    items.add(entry);
                }
            }
            if (!items.isEmpty()) {
                // Each group's title comes from CountryEntry.getGroupName for its number.
                result.add(new CountryGroup(CountryEntry.getGroupName(this, g), items));
            }
        }
        return result;
    }

    /**
     * Each entry holds a group number, a flag drawable and the code that confirmCountry stores.
     * Codes are stored verbatim, so their mixed forms (bare languages, underscore and hyphen tags,
     * "#Hans", "#Hant" and "etc") reach the settings as written here.
     */
    private void populateCountries() {
        countries.add(new CountryEntry(1, R.drawable.set__ic_flag_af, "af"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_cn, "#Hans"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_hk, "zh_HK"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_in, "hi-IN"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_jp, "ja"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_mo, "zh_MO"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_my, "ms"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_sg, "en_SG"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_kr, "ko"));
        countries.add(new CountryEntry(2, R.drawable.set__ic_flag_tw, "#Hant"));
        countries.add(new CountryEntry(3, R.drawable.set__ic_flag_au,"en_AU"));
        countries.add(new CountryEntry(3, R.drawable.set__ic_flag_nz, "en_NZ"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_at, "de_AT"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_be, "de_BE"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_bg, "bg"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_hr, "hr_HR"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_cy, "el_CY"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_cz, "cs"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_dk, "da_DK"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_ee, "et"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_fi, "fi_FI"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_fr, "fr"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_de, "de"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_gr, "el_GR"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_hu, "hu_HU"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_ie, "en_IE"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_it, "it"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_lv, "lv_LV"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_lt, "lt_LT"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_lu, "de_LU"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_mt, "mt_MT"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_nl, "nl"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_no, "no"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_pl, "pl"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_pt, "pt_PT"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_ro, "ro_RO"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_sk, "sk_SK"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_si, "sl_SI"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_es, "es"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_se, "sv_SE"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_tr, "tr_TR"));
        countries.add(new CountryEntry(4, R.drawable.set__ic_flag_gb, "en_GB"));
        countries.add(new CountryEntry(6, R.drawable.set__ic_flag_bh, "ar_BH"));
        countries.add(new CountryEntry(6, R.drawable.set__ic_flag_kw, "ar_KW"));
        countries.add(new CountryEntry(6, R.drawable.set__ic_flag_om, "ar_OM"));
        countries.add(new CountryEntry(6, R.drawable.set__ic_flag_qa, "ar_QA"));
        countries.add(new CountryEntry(6, R.drawable.set__ic_flag_sa, "ar_SA"));
        countries.add(new CountryEntry(6, R.drawable.set__ic_flag_ae, "ar_AE"));
        countries.add(new CountryEntry(7, R.drawable.set__ic_flag_ca, "en_CA"));
        // en_US is the one code confirmCountry treats specially, routing it through the
        // disclaimer.
        countries.add(new CountryEntry(7, R.drawable.set__ic_flag_us, "en_US"));
        DeviceUtils.setAppContext(getBaseContext());
        countries.add(new CountryEntry(8, R.drawable.set__ic_flag_others, "etc"));
    }

    /**
     * Static accessor for contentLayout, used by the selection listener in setupViews.
     */
    static LinearLayout getContentLayout(CountryOfUseActivity2 activity) {
        return activity.contentLayout;
    }

    private void setupViews() {
        // Looked up by the confirm-button id, so the confirm button and contentLayout are the same
        // view.
        contentLayout = findViewById(R.id.country_confirm_button);
        findViewById(R.id.containerCenter).setOnClickListener(this);
        // A stored country, null or empty counting as none, decides whether the back view warns.
        if (!TextUtils.isEmpty(getSettings().getCountryOfUse())) {
            showWarning = false;
            getSettings().getCountryOfUse();
        } else {
            showWarning = true;
        }
        RecyclerView rv = findViewById(R.id.country_list);
        // One column, unlike a grid, with the group titles supplied by the adapter.
        rv.setLayoutManager(new LinearLayoutManager(this));
        countryAdapter = new GroupedCountryAdapter(buildCountryGroups());
        // isChecked is not read, so any selection callback brings the button to full opacity.
        countryAdapter.setOnSelectedListener(new GroupedCountryAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(boolean isChecked) {
                getContentLayout(CountryOfUseActivity2.this).setAlpha(1.0f);
            }
        });
        rv.setAdapter(countryAdapter);

        // The confirm view gets this listener; onClick tells it apart from containerCenter by id.
        contentLayout.setOnClickListener(this);

        ImageView imageView = findViewById(R.id.common__product_logo);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.setup__ic_logo);
        // The logo is a tenth of the screen width, e.g. 108 pixels on a 1080-pixel-wide screen.
        Bitmap logo = BitmapScaler.scaleToWidth(src, DisplayUtils.getScreenWidth(getWindowManager()) / 10f);
        imageView.setImageBitmap(logo);
        // The dimming only signals state; the view still takes clicks, and confirmCountry returns
        // early while nothing is selected.
        contentLayout.setAlpha(0.5f);
    }

    private void registerParkingReceiver()
    {
        // Dropping an earlier receiver first keeps at most one registered.
        unregisterParkingReceiver();

        parkingReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent)
            {
                if (intent != null && intent.getAction() != null &&
                        "com.dorrabex.lamborghinieye.ACTION_PARKING_OFF".equals(intent.getAction())) {
                    AppLogger.debug("country of use : action receiver : " + intent.getAction());

                    // For the one model id below, closing waits on the data-store check; any other
                    // id closes at once.
                    int state = BlackboxManager.getModelId();
                    // in this blackbox state, close only when the data store check passes
                    if (state == 1094863412) {
                        if (DeviceUtils.hasNoError(getDataStore())) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF");
        // Registered with LocalBroadcastManager, so only in-process broadcasts sent through it
        // arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(parkingReceiver, filter);
    }

    private void confirmCountry()
    {
        // With no selection nothing is stored or opened, and the equals calls below never see
        // null.
        if (countryAdapter.getSelectedCode() == null) return;
        // For a change from the software settings, en_US only switches audio off here; the country
        // itself is stored by DisclaimerActivity on acceptance, or a few lines down when the
        // disclaimer was accepted before.
        if (getSettings().isCountryChangeFromSoftware() && countryAdapter.getSelectedCode().equals("en_US")) {
            getSettings().setAudioEnabled(false);
        } else {
            getSettings().setCountryOfUse(countryAdapter.getSelectedCode());
        }

        boolean disclaimerAccepted = getSettings().isDisableDisclaimer();
        // en_US needs the disclaimer unless it was accepted earlier; every other code moves
        // straight on.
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
        // Every path past the null check ends here, closing this screen after whatever was
        // started.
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
        if (v.getId() == R.id.country_confirm_button) {
            confirmCountry();
        } else if(v.getId() == R.id.containerCenter){
            // The toast shows only when no country had been stored; either way the screen then
            // goes back.
            if(showWarning){
                CustomToast.make(this, getString(R.string.common_agree_privacy_policy)).show();
            }
            onBackPressed();

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterParkingReceiver();
    }

    @Override
    public void onTimeout()
    {

    }
}
