/*
 * Lists Bluetooth devices, lets the user pick one, and starts a connection to it. bindViews sets
 * the title and starts Apply disabled at half alpha. initListeners builds the adapter, and a row
 * click enables Apply. Apply reads the adapter's selection and posts the connect call to a
 * Handler. setConnecting switches both buttons between a busy state (disabled, 0.5 alpha) and an
 * idle state (enabled, full alpha). setDevices fills the list from outside.
 */
package com.dorrabex.lamborghinieye.fragment;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLogger;
import app.settings2.BluetoothController;
import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import adapter.DeviceAdapter;

import java.io.IOException;
import java.util.List;

import model.DeviceItem;

public class BluetoothConnectionFragment extends BaseFragment {
    @BindView(R.id.btnApply)
    View mBtnApply;
    @BindView(R.id.btnMoreOption)
    View mBtnMoreOption;
    @BindView(R.id.lvBluetooth)
    RecyclerView mLvBluetooth;
    @BindView(R.id.title)
    LamborghiniTextView mTitle;
    /**
     * Null until initListeners runs setupRecyclerView. setDevices checks for that, but setBtnApply
     * does not.
     */
    DeviceAdapter adapter;

    private boolean pending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bluetooth_connection;
    }

    @Override
    protected void initViews() {
    }

    private void prepare() {
    }

    private void setupRecyclerView() {
        this.adapter = new DeviceAdapter();
        this.mLvBluetooth.setLayoutManager(new LinearLayoutManager(this.context));
        this.mLvBluetooth.setAdapter(this.adapter);
        // Any row click enables Apply. The chosen item is read again from the adapter when Apply
        // is pressed.
        this.adapter.setOnItemClickListener((deviceItem) -> {
            enableApply(deviceItem);
        });
    }

    private void enableApply(DeviceItem deviceItem) {
        this.mBtnApply.setEnabled(true);
        this.mBtnApply.setAlpha(1.0f);
    }

    private void showNoDeviceDialog() {
        getMainActivity().dialogManager.showInfoDialog(getString(R.string.no_device), getString(R.string.Ok), null, true);
    }

    @Override
    protected void initListeners() {
        prepare();
        setupRecyclerView();
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, this.rootView);
        // Apply stays disabled until a row is clicked. The 0.5 alpha is the visual cue for
        // disabled, and setConnecting uses the same pair.
        this.mBtnApply.setEnabled(false);
        this.mBtnApply.setAlpha(0.5f);
        this.mTitle.setText(getString(R.string.free_cable));
    }

    @OnClick({R.id.btnApply})
    public void setBtnApply() {
        // A null selection skips the connect and shows the no-device dialog instead.
        final DeviceItem selected = this.adapter.getSelectedItem();
        if (selected != null) {
            // The Handler is created on the click thread, so the Runnable runs on that looper
            // after the click handler has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both buttons are disabled before connecting. On IOException a debug line
                        // is logged and setConnecting(false) restores the buttons.
                        setConnecting(true);
                        BluetoothController.getInstance(getMainActivity(), null).connect(selected.getDevice());
                    } catch (IOException e) {
                        AppLogger.debug("bluetooth connect error : " + e.getMessage());
                        setConnecting(false);
                    }
                }
            });
            return;
        }
        showNoDeviceDialog();
    }

    @OnClick({R.id.btnMoreOption})
    void setBtnMoreOption() {
        // The activity's back handling runs first, then the more-options screen is shown.
        getMainActivity().onBackPressed();
        getMainActivity().showMoreOptions();
    }

    /**
     * Lists passed in before initListeners has created the adapter are dropped, not queued.
     */
    public void setDevices(List list) {
        DeviceAdapter adapter2 = this.adapter;
        if (adapter2 != null) {
            adapter2.setItems(list);
        }
    }

    /**
     * true shows the connecting message and disables both buttons. false dismisses the progress
     * dialog and re-enables both buttons, Apply included, even if no row is selected.
     */
    public void setConnecting(boolean z) {
        if (z) {
            showStatusMessage(getMainActivity().getConnectingMessage(), false);
            this.mBtnApply.setEnabled(false);
            this.mBtnApply.setAlpha(0.5f);
            this.mBtnMoreOption.setEnabled(false);
            this.mBtnMoreOption.setAlpha(0.5f);
            return;
        }
        dismissProgressDialog();
        this.mBtnApply.setEnabled(true);
        this.mBtnApply.setAlpha(1.0f);
        this.mBtnMoreOption.setEnabled(true);
        this.mBtnMoreOption.setAlpha(1.0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's Bluetooth-active flag whenever this view is torn down.
        getMainActivity().setBluetoothActive(false);
        AppLogger.debug("onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The string names the caller for the dialog manager's dismiss call.
        getMainActivity().dialogManager.dismissProgress("[BluetoothConnectionFragment] onPause");
    }
}
