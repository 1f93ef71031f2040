/*
 * Shows a settings menu of four rows and opens a sub-screen for whichever row is tapped. bindViews
 * wraps four rows of the root view in ItemViewHolder objects and sets their labels and icons.
 * initViews then gives those rows one shared click listener, so it relies on bindViews having run
 * first. initListeners shows a progress dialog when the BlackboxManager connection state equals 1.
 * Navigation goes from the listener through openFragment and replaceFragment to fragmentStack, and
 * each tap builds a new fragment instance.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickThrottle;
import app.blackbox.BlackboxManager;
import app.events.ProgressDialogHelper;
import app.ui.ItemViewHolder;
import app.ui.base.BaseFragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class SettingFragment extends BaseFragment {
    private ItemViewHolder wifiItem;
    private ItemViewHolder modeItem;
    private ItemViewHolder systemItem;
    private ItemViewHolder overlayItem;

    /**
     * Static, so these values are shared by every SettingFragment instance and outlive any single
     * instance.
     */
    public static int lastSelectedPosition = -1;
    public static int defaultSelection = -1;
    public static boolean flagEnabled =  false;

    @BindView(R.id.txt_title)
    LamborghiniTextView mTitle;

    /** ---------------- Lifecycle ---------------- */
    @Override protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override protected void initViews() {
        // Reads wifiItem and the other holders, which only bindViews creates. If this ran before
        // bindViews, they would still be null and setting the listeners would throw a
        // NullPointerException.
        bindMenuClickListeners();
    }

    @Override protected void initListeners() {
        startDeviceCheck();
    }

    @Override protected void bindViews() {
        // ButterKnife.bind fills mTitle, so it must run before the setText call at the end of this
        // method.
        ButterKnife.bind(this, rootView);

        wifiItem     = new ItemViewHolder(rootView, R.id.row_setting_wifi);
        modeItem     = new ItemViewHolder(rootView, R.id.row_setting_mode);
        systemItem   = new ItemViewHolder(rootView, R.id.row_setting_system);
        overlayItem  = new ItemViewHolder(rootView, R.id.row_setting_overlay);

        wifiItem.getText().setText(getString(R.string.str_wifi));
        wifiItem.getIcon().setImageResource(R.drawable.ic_wifi_menu);

        modeItem.getText().setText(getString(R.string.str_mode));
        modeItem.getIcon().setImageResource(R.drawable.mode_menu);

        systemItem.getText().setText(getString(R.string.str_system));
        systemItem.getIcon().setImageResource(R.drawable.ic_system_menu);

        overlayItem.getText().setText(getString(R.string.str_overlay));
        overlayItem.getIcon().setImageResource(R.drawable.ic_overlay_menu);

        mTitle.setText(getString(R.string.str_setting));
    }

    /** ---------------- Logic ---------------- */
    private void startDeviceCheck(){
        // Only a state of exactly 1 shows the dialog; any other value leaves the screen as it is.
        // A new ProgressDialogHelper is built on every call, and any exception from building or
        // showing it is printed and then swallowed.
        int devtype = BlackboxManager.getInstance().getConnectionState();
        if (devtype == 1){
            try {
                new ProgressDialogHelper(getContext()).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void replaceFragment(Fragment fragment){
        fragmentStack.replaceFragment(fragment);
    }

    /** ---------------- Listeners ---------------- */
    private void bindMenuClickListeners() {
        // One listener serves all four rows and picks the destination screen from the clicked
        // view's id. An id that matches none of the four rows falls to default and does nothing.
        ClickThrottle clickListener = new ClickThrottle(1000) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    // Every tap creates a new fragment, so the sub-screen starts fresh on each
                    // visit.
                    case R.id.row_setting_wifi:     openFragment(SettingFragment.this, new WifiFragment()); break;
                    case R.id.row_setting_mode:     openFragment(SettingFragment.this, new ModeFragment()); break;
                    case R.id.row_setting_system:   openFragment(SettingFragment.this, new SystemFragment()); break;
                    case R.id.row_setting_overlay:  openFragment(SettingFragment.this, new OverLayFragment()); break;
                    default:break;
                }
            }
        };
        wifiItem.getRow().setOnClickListener(clickListener);
        modeItem.getRow().setOnClickListener(clickListener);
        overlayItem.getRow().setOnClickListener(clickListener);
        systemItem.getRow().setOnClickListener(clickListener);
    }

    /**
     * Sends the new fragment through f's replaceFragment, and from there to f's fragmentStack.
     */
    static void openFragment(SettingFragment f, Fragment h) { f.replaceFragment(h); }
}
