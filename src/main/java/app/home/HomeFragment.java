/*
 * Drives the home screen. It binds the menu rows and labels, loads two event counts and a
 * date-time string from the data store in the background, then shows the counts in the summary bar
 * and caches them in settings. loadHomeData and loadPartialHomeData run on an AsyncTask, write the
 * shared fields firstValue, secondValue and region off the main thread, and hand off to
 * updateValues in onPostExecute. A single throttled listener routes taps to new fragments on
 * fragmentStack. applyLayoutForLanguage picks one of three summary-bar layouts from the language
 * tag, and updateSummary reuses its weight rule when only the bar is showing.
 */
package app.home;

import app.device.ClickThrottle;
import app.blackbox.BlackboxManager;
import app.device.DeviceUtils;
import app.device.LogUtil;
import app.device.PermissionHelper;

import app.log.AppLogger;

import app.ui.ItemViewHolder;

import android.Manifest;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.fragment.CarFinderFragment;
import com.dorrabex.lamborghinieye.fragment.CarFinderOSMFragment;
import com.dorrabex.lamborghinieye.fragment.GalleryFragment;
import com.dorrabex.lamborghinieye.fragment.GalleryTotalFragment;
import com.dorrabex.lamborghinieye.fragment.ImprintFragment;
import com.dorrabex.lamborghinieye.fragment.LegalFragment;
import com.dorrabex.lamborghinieye.fragment.LiveFragment;
import com.dorrabex.lamborghinieye.fragment.LiveFragmentV2;
import com.dorrabex.lamborghinieye.fragment.SettingFragment;
import com.dorrabex.lamborghinieye.fragment.SoftwareFragment;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.ui.base.BaseFragment;

import wifi.setup.Refreshable;

import java.util.Locale;

public class HomeFragment extends BaseFragment implements Refreshable {

    /**
     * secondValue holds the radar count shown on the right and firstValue the Gshock count shown
     * on the left; the async loaders write both and updateValues caches them in settings.
     */
    private int secondValue = 0;
    private int firstValue = 0;
    /**
     * Date-time string that updateValues passes to DeviceUtils.parseTimestamp; it starts null and
     * only loadHomeData assigns it.
     */
    private String region;

    private LamborghiniTextView rightValueView, leftValueView;
    private LamborghiniTextView rightUnitView, leftUnitView;
    private LamborghiniTextView titleView, galleryLabel, liveLabel,softwareLabel;
    private LinearLayout bottomBar;
    /**
     * galleryButtonView (R.id.galleryButton) is only shown or hidden, while galleryButton
     * (R.id.gallery) is the view that receives clicks.
     */
    private View liveButton, galleryButtonView, galleryButton;
    private ItemViewHolder liveItem, galleryItem, carFinderItem, settingItem;

    /**
     * If either count is negative, both are reset rather than just the bad one: first=5 and
     * second=-1 end as 0 and 0.
     */
    private void clampValues() {
        if (secondValue < 0 || firstValue < 0) {
            firstValue = 0;
            secondValue = 0;
        }
    }

    /**
     * Full reload: reads both counts and the date-time string and stores the device language
     * index; for the "de" tag it also sets country set 1.
     */
    private void loadHomeData() {
        new AsyncTask<Void, Void, Boolean>() {
            int languageIndex;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // These fields are written on the worker thread and read in onPostExecute,
                    // which AsyncTask runs after doInBackground returns.
                    secondValue = getDataStore().getEventRadarCount();
                    firstValue = getDataStore().getEventGshockCount();
                    region = getDataStore().getDateTime();
                    getDataStore().setLanguage(languageIndex);
                    if ("de".equals(getLanguageTag())) {
                        getDataStore().setCountrySet(1);
                    }
                    return true;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String locale = Locale.getDefault().getLanguage();
                languageIndex = DeviceUtils.languageToShortIndex(locale);
                LogUtil.logTagged("HomeFragment", "Language code: " + locale + " -> " + languageIndex);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (!success) {
                    firstValue = secondValue = 0;
                } else {
                    LogUtil.logTagged("Home", "Get data success");
                }
                // updateValues runs on both paths, so the views and cached settings are refreshed
                // even after a failed read.
                updateValues();
            }
        }.execute();
    }
    /**
     * A label gets two lines only when its string resource contains an embedded newline; otherwise
     * it is limited to one.
     */
    private void limitTitleLines() {

        String liveTitleLabelText = getMainActivity().getString(R.string.live_drawer_label);
        if (liveTitleLabelText.contains("\n")) {
            liveLabel.setMaxLines(2); // Set maxLines to 2 for multiline
        } else {
            liveLabel.setMaxLines(1); // Set maxLines to 1 for single line
        }

        String galleryTitleLabelText = getMainActivity().getString(R.string.gallery_drawer_label);
        if (galleryTitleLabelText.contains("\n")) {
            galleryLabel.setMaxLines(2); // Set maxLines to 2 for multiline
        } else {
            galleryLabel.setMaxLines(1); // Set maxLines to 1 for single line
        }

        String softwareLabelText = getMainActivity().getString(R.string.software_drawer_label);
        if (softwareLabelText.contains("\n")) {
            softwareLabel.setMaxLines(2); // Set maxLines to 2 for multiline
        } else {
            softwareLabel.setMaxLines(1); // Set maxLines to 1 for single line
        }


    }
    /**
     * Lighter reload used by reloadData: only firstValue is read again, secondValue and region
     * keep their last values, and a failure still zeroes both counts before updateValues.
     */
    private void loadPartialHomeData() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    firstValue = getDataStore().getEventGshockCount();
                    return true;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (!success) {
                    firstValue = secondValue = 0;
                } else {
                    LogUtil.logTagged("Home", "Get data success");
                }
                updateValues();
            }
        }.execute();
    }

    private void bindClickListeners() {
        // One listener instance, built with 1000L, is shared by all nine views wired below;
        // onThrottledClick dispatches on the clicked view's id.
        ClickThrottle throttleListener = new ClickThrottle(1000L) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case R.id.softwareText:
                        fragmentStack.pushFragment(new SoftwareFragment());
                        break;

                    case R.id.liveLayout:
                        // The live row always selects drawer item 0 first; the app-running flag is
                        // set only when the connection state is 1.
                        getMainActivity().selectDrawerItem(0);
                        if (BlackboxManager.getInstance().getConnectionState() == 1) {
                            getSettings().setAppRunning(true);
                        }

                        // device type that uses the V2 live view
                        if (getSettings().getLastConnectedModel() == 1094863412) {
                            // Only the model matching this constant goes through the navigation
                            // block check; every other model pushes LiveFragment without it.
                            if (getMainActivity().shouldBlockNavigation()) {
                                getMainActivity().onNavigationBlocked(R.id.liveLayout);
                            } else {
                                fragmentStack.pushFragment(new LiveFragmentV2());
                            }
                        } else {
                            fragmentStack.pushFragment(new LiveFragment());
                        }
                        break;

                    case R.id.carFinderLayout:
                        // checkLocationPermission runs before the static permissionGranted flag is
                        // read; when the flag is false, a fine-location request is raised instead
                        // of opening a finder.
                        getMainActivity().checkLocationPermission();
                        if (PermissionHelper.permissionGranted) {
                            AppLogger.debug("isChina() " + isChineseLocale());
                            fragmentStack.pushFragment(isChineseLocale()? new CarFinderOSMFragment() : new CarFinderFragment());
                        } else {
                            getMainActivity().requestPermission(getString(R.string.permission_notice_title_2),  Manifest.permission.ACCESS_FINE_LOCATION, 0, false);
                        }
                        break;

                    case R.id.galleryLayout:
                        fragmentStack.pushFragment(new GalleryTotalFragment());
                        break;

                    case R.id.gallery:
                        // The top fragment is cast to GalleryFragment, so this relies on
                        // pushFragment making the new fragment the top one; the parking tab is
                        // then selected on it.
                        fragmentStack.pushFragment(new GalleryFragment());
                        ((GalleryFragment) fragmentStack.getTopFragment()).showParkingTab();
                        break;

                    case R.id.liveButton:
                        fragmentStack.pushFragment(new GalleryFragment());
                        ((GalleryFragment) fragmentStack.getTopFragment()).showEventTab();
                        break;

                    case R.id.settingLayout:
                        // When navigation is blocked, the handler returns without pushing
                        // anything.
                        if (getMainActivity().shouldBlockNavigation()) {
                            getMainActivity().onNavigationBlocked(R.id.settingLayout);
                            return;
                        }
                        fragmentStack.pushFragment(new SettingFragment());
                        break;
                    case R.id.imprintText:
                        fragmentStack.pushFragment(new ImprintFragment());
                        break;
                    case R.id.legalText:
                        fragmentStack.pushFragment(new LegalFragment());
                        break;
                }
            }
        };

        // bindViews binds galleryLabel to the legalText view and liveLabel to the imprintText
        // view, so their taps land in the legalText and imprintText cases.
        galleryLabel.setOnClickListener(throttleListener);
        softwareLabel.setOnClickListener(throttleListener);
        settingItem.getRow().setOnClickListener(throttleListener);
        liveLabel.setOnClickListener(throttleListener);
        carFinderItem.getRow().setOnClickListener(throttleListener);
        galleryItem.getRow().setOnClickListener(throttleListener);
        liveItem.getRow().setOnClickListener(throttleListener);

        liveButton.setOnClickListener(throttleListener);
        galleryButton.setOnClickListener(throttleListener);

    }

    /**
     * Text size is reset to 21 on every call, so a view shrunk earlier grows back once both counts
     * are below 100.
     */
    private void updateValues() {
        clampValues();

        rightValueView.setText(String.valueOf(secondValue));
        leftValueView.setText(String.valueOf(firstValue));
        rightValueView.setTextSize(21);
        leftValueView.setTextSize(21);
        // One count of 100 or more shrinks both views: first=120 and second=3 shows both at size
        // 15.
        if (secondValue >= 100 || firstValue >= 100) {
            rightValueView.setTextSize(15);
            leftValueView.setTextSize(15);
        }

        // These cached values are what updateSummary shows when isFlavorB() is false.
        getSettings().setGShockEvent(firstValue);
        getSettings().setRadarEvent(secondValue);
        getSettings().setLatestConnectTime(DeviceUtils.parseTimestamp(region));
    }

    public String getLocaleCode() {
        return getLanguageTag();
    }

    /**
     * Shows stored counts at once, then starts a full async reload when connected or blanks both
     * values when not. When isFlavorB() is true the counts come straight from the data store;
     * otherwise they come from what updateValues last saved.
     */
    public void updateSummary() {
        int left = isFlavorB()   ? getDataStore().getEventGshockCount() : getSettings().getGShockEvent();
        int right = isFlavorB()  ? getDataStore().getEventRadarCount() : getSettings().getRadarEvent();

        // -1 means no value, so the view keeps its current text.
        if (left != -1) leftValueView.setText(String.valueOf(left));
        if (right != -1) rightValueView.setText(String.valueOf(right));

        // With connection state 1, the text set above stays until onPostExecute in loadHomeData
        // overwrites it.
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            loadHomeData();
        } else {
            leftValueView.setText("");
            rightValueView.setText("");
        }

        // The weights are recomputed from the new text only in the layout applyLayoutForLanguage
        // sets for zh_HK and de, where both buttons are gone.
        if (bottomBar.getVisibility() == View.VISIBLE && liveButton.getVisibility() == View.GONE && galleryButtonView.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams leftParams;
            LinearLayout.LayoutParams rightParams;

            // An empty left value narrows it: when disconnected the text is "" and the split is
            // 0.1/0.9, and a shown count gives 0.2/0.8. The larger weight goes to leftUnitView.
            if (leftValueView.getText().equals("")) {
                leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,  0.9f);
            } else {
                leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
                rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
            }

            leftParams.setMargins(6, 0, 6, 0);
            leftParams.gravity = Gravity.CENTER;
            leftValueView.setLayoutParams(leftParams);

            rightParams.setMargins(6, 0, 6, 0);
            rightParams.gravity = Gravity.CENTER;
            leftUnitView.setLayoutParams(rightParams);
        }
    }

    /**
     * Click wiring uses the holders and views assigned in bindViews.
     */
    @Override
    protected void initViews() {
        bindClickListeners();
    }

    /**
     * applyLayoutForLanguage must run before updateSummary, whose weight block tests the
     * visibility it sets.
     */
    @Override
    protected void initListeners() {
        titleView.setText(getString(R.string.title_home));
        limitTitleLines();
        applyLayoutForLanguage();
        updateSummary();
    }



    /**
     * The four menu rows are wrapped in ItemViewHolder by layout id and given their label and icon
     * here; the click code later reaches them through getRow.
     */
    @Override
    protected void bindViews() {
        liveItem = new ItemViewHolder(rootView, R.id.liveLayout);
        galleryItem = new ItemViewHolder(rootView, R.id.galleryLayout);
        carFinderItem = new ItemViewHolder(rootView, R.id.carFinderLayout);
        settingItem = new ItemViewHolder(rootView, R.id.settingLayout);

        liveItem.getText().setText(getString(R.string.title_live));
        liveItem.getIcon().setImageResource(R.drawable.ic_liveicon);

        galleryItem.getText().setText(getString(R.string.title_medias));
        galleryItem.getIcon().setImageResource(R.drawable.ic_galleryicon);

        carFinderItem.getText().setText(getString(R.string.title_find_car));
        carFinderItem.getIcon().setImageResource(R.drawable.ic_locationicon);

        settingItem.getText().setText(getString(R.string.title_settings));
        settingItem.getIcon().setImageResource(R.drawable.ic_settingicon);

        rightValueView = rootView.findViewById(R.id.rightValueText);
        leftValueView = rootView.findViewById(R.id.leftValueText);
        rightUnitView = rootView.findViewById(R.id.rightUnitText);
        leftUnitView = rootView.findViewById(R.id.leftUnitText);
        titleView = rootView.findViewById(R.id.title);
        galleryLabel = rootView.findViewById(R.id.legalText);
        liveLabel = rootView.findViewById(R.id.imprintText);
        softwareLabel = rootView.findViewById(R.id.softwareText);
        bottomBar = rootView.findViewById(R.id.summaryLayout);
        liveButton = rootView.findViewById(R.id.liveButton);
        galleryButtonView = rootView.findViewById(R.id.galleryButton);
        galleryButton = rootView.findViewById(R.id.gallery);




    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * zh_HK and de show only the summary bar, sized to half the screen minus 44dp and centred; es
     * hides the bar; any other tag shows the bar and both buttons at full width with a fixed
     * 0.2/0.8 split.
     */
    public void applyLayoutForLanguage() {
        switch (getLanguageTag()) {
            case "zh_HK":
            case "de":
                bottomBar.setVisibility(View.VISIBLE);
                liveButton.setVisibility(View.GONE);
                galleryButtonView.setVisibility(View.GONE);

                DisplayMetrics m = getResources().getDisplayMetrics();
                // 44dp is converted to pixels: on a 1080 px wide screen at density 3 the margin is
                // 132 px and the width is (1080-132)/2 = 474 px.
                int margin_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, m);
                int width = (m.widthPixels-margin_right)/2;
                LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomBarParams.setMargins(6, 6, 6, 12);
                bottomBarParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                bottomBar.setLayoutParams(bottomBarParams);

                LinearLayout.LayoutParams leftParams;
                LinearLayout.LayoutParams rightParams;

                // Same weight rule as in updateSummary, applied to whatever text the left value
                // holds at this moment.
                if (leftValueView.getText().equals("")) {
                    leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
                    rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,  0.9f);
                } else {
                    leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
                    rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
                }

                leftParams.setMargins(6, 0, 6, 0);
                leftParams.gravity = Gravity.CENTER;
                leftValueView.setLayoutParams(leftParams);

                rightParams.setMargins(6, 0, 6, 0);
                rightParams.gravity = Gravity.CENTER;
                leftUnitView.setLayoutParams(rightParams);
                break;

            // The bar is hidden but still gets full-width FrameLayout params with bottom gravity.
            case "es":
                bottomBar.setVisibility(View.GONE);
                FrameLayout.LayoutParams bottomBarParamsOne = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                bottomBarParamsOne.setMargins(6, 6, 6, 12);
                bottomBarParamsOne.gravity = Gravity.BOTTOM;
                bottomBar.setLayoutParams(bottomBarParamsOne);
                break;

            // This case ignores the left text and always uses 0.2/0.8.
            default:
                bottomBar.setVisibility(View.VISIBLE);
                liveButton.setVisibility(View.VISIBLE);
                galleryButtonView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams bottombarPrams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottombarPrams.setMargins(6, 6, 6, 12);
                bottombarPrams.gravity = Gravity.BOTTOM;
                bottomBar.setLayoutParams(bottombarPrams);

                LinearLayout.LayoutParams leftParamsOne = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
                leftParamsOne.setMargins(6, 0, 6, 0);
                leftParamsOne.gravity = Gravity.CENTER;
                leftValueView.setLayoutParams(leftParamsOne);

                LinearLayout.LayoutParams rightParamsOne = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
                rightParamsOne.setMargins(6, 0, 6, 0);
                rightParamsOne.gravity = Gravity.CENTER;
                leftUnitView.setLayoutParams(rightParamsOne);
                break;
        }
    }

    public void reloadData() {
        loadPartialHomeData();
    }

    /**
     * Refreshable entry point: runs the full reload of both counts and the date-time string.
     */
    @Override
    public void refresh() {
        loadHomeData();
    }
}
