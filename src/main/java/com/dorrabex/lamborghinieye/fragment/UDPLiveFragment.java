/*
 * Shows a live view stream from the device, lets the user switch among four channels, writes speed
 * and voltage text into an overlay, and adapts the layout to rotation. Lifecycle hooks and
 * connection callbacks drive startLiveView, which rebinds the viewer through the controller and
 * applies the selected channel and the definition flag. changeChannel first asks the API to
 * disconnect the socket and retries on error. While the BlackboxManager connection state equals 1,
 * a handler loop polls user data once a second and fetchUserInfo renders it. The fields paused,
 * destroyed and retryCount are shared by every retry path, so onPause and onDestroy can cut
 * retries short.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickDebouncer;
import app.blackbox.BlackboxManager;
import app.device.ClickThrottle;
import app.device.DisplayUtils;

import app.ui.ResultViewHolder;

import app.api.ApiClient;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.calverel.HttpRequester;
import app.calverel.LiveViewerController;

import app.locale.NetworkHelper;

import app.log.AppLogger;

import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.model.UserData;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.settings2.WifiConnector;

import java.text.DecimalFormat;

import kr.co.ma.view.SSLiveViewer;

/**
 * Receives SSLiveViewer connection events once startLiveView registers it through
 * liveController.setCallback.
 */
public class UDPLiveFragment extends BaseFragment implements SSLiveViewer.ConnectionListener {

    // ====== 뷰 ======
    @BindView(R.id.txt_error)
    LamborghiniTextView mTxtError;

    @BindView(R.id.tv_long)
    LamborghiniTextView mTvLong;

    @BindView(R.id.txt_title)
    LamborghiniTextView mTxtTitle;

    @BindView(R.id.ln_status)
    LinearLayout mLnStatus;

    @BindView(R.id.ln_info)
    LinearLayout mLnInfo;

    @BindView(R.id.ln_visible)
    LinearLayout mLnVisible;

    @BindView(R.id.ln_parent)
    LinearLayout mLnParent;

    @BindView(R.id.ln_hide)
    LinearLayout mLnHide;

    @BindView(R.id.ln_high_speed)
    View mLnHighSpeed;

    @BindView(R.id.image_high_speed)
    ImageView mImageHighSpeed;

    @BindView(R.id.re_preview)
    View mRePreview;

    @BindView(R.id.live_view)
    SSLiveViewer mLiveView;

    // ====== 상태/컨트롤러 ======
    private ResultViewHolder buttons;
    /**
     * Taken from ApiClient in bindViews; every viewer binding, keep-alive, channel and release
     * call in this fragment goes through it.
     */
    private LiveViewerController liveController;

    /**
     * Captured from mRePreview in initViews and restored on return to portrait;
     * landscapeLayoutParams is built lazily on the first landscape change.
     */
    private ViewGroup.LayoutParams portraitLayoutParams;
    private ViewGroup.LayoutParams landscapeLayoutParams;

    /**
     * Selected channel 0–3, changed by the selectChannel handlers and forced to 0 when signalLevel
     * is 0; startLiveView passes it to the controller.
     */
    private byte channel = 0;
    /**
     * Set by onConfigurationChanged (true in landscape, false in portrait), read by the viewer
     * click to pick the full-screen toggle and by startLiveView as the high-definition flag.
     */
    public boolean fullScreen = false;

    private final String logTag = "LiveFragment";
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Decides how many channel buttons updateSignalUi enables; loaded from the data store's mode
     * channel in initListeners.
     */
    private int signalLevel = 1;
    /**
     * True between onPause and onResume; blocks reconnect retries and the posted changeChannel
     * fallback.
     */
    private boolean paused = false;
    private boolean destroyed = false;
    /**
     * Reconnect attempts shared by onConnectionError and changeChannel's error path, capped at 10;
     * reset to 0 on connect or on a successful disconnect, and set to 10 in onDestroy so no new
     * retry starts.
     */
    private int retryCount = 0;
    /**
     * True while a userInfoPoller chain is pending, so onConnected does not start a second
     * overlapping chain.
     */
    private boolean startScheduled = false;

    /**
     * Whether the high-speed banner is showing; lets fetchUserInfo act only when speed crosses the
     * threshold of 5.
     */
    boolean highSpeed = false;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment.
     */
    private Handler handler = new Handler();

    // 1초마다 사용자 정보 폴링
    private Runnable userInfoPoller = new Runnable() {
        @Override
        public void run() {
            // Marked before deciding whether to reschedule, so onConnected sees the chain as
            // running.
            startScheduled = true;
            // The request is started on a new thread; any exception is only printed.
            new Thread(() -> {
                try {
                    fetchUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

            // Re-arms itself every 1000 ms while the connection state equals 1; otherwise the
            // chain ends and startScheduled is cleared so the next onConnected can restart it.
            if (BlackboxManager.getInstance().getConnectionState() == 1) {
                handler.postDelayed(this, 1000);
            } else {
                startScheduled = false;
            }
        }
    };

    @Override
    public void onConnectionError() {
        AppLogger.debugIf("onConnectionError : " + signalLevel, true);
        // Reconnects by calling startLiveView again, at most 10 times in a row and never while
        // paused; onConnected resets the count.
        if (retryCount < 10 && !paused) {
            retryCount++;
            startLiveView();
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onConnected() {
        // A successful connection ends the retry streak, so later errors get a fresh set of 10
        // attempts.
        retryCount = 0;
        AppLogger.debugIf("onConnected : " + signalLevel, true);

        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            // The first poll waits 500 ms; it is skipped when a chain is already scheduled.
            if (!startScheduled) {
                // 연결 직후 잠시 대기 후 폴링 시작
                handler.postDelayed(userInfoPoller, 500);
            }
            // Wi-Fi request and keep-alive start only with connection state 1; the signal UI
            // refresh that follows also re-enables the buttons changeChannel locked.
            NetworkHelper.getInstance().requestWifi(getMainActivity(), null);
            liveController.startKeepAlive();
        }

        updateSignalUi();
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onReceiveStarted() {
    }


    @Override
    protected void bindViews() {
        // ButterKnife fills the @BindView fields from rootView, so any method touching those
        // fields must run after this.
        ButterKnife.bind(this, rootView);
        buttons = new ResultViewHolder(rootView);
        liveController = ApiClient.getInstance(getMainActivity()).getLiveViewerController();

        mTxtTitle.setText(context.getString(R.string.title_res));
    }

    /**
     * Sets the panel state from signalLevel plus one, using its value at this moment (1 unless
     * initListeners has already run), binds the viewer and enables controls only with connection
     * state 1.
     */
    @Override
    protected void initViews() {
        // 신호 강도에 따라 패널 상태 갱신
        buttons.setPanelState(signalLevel + 1);
        liveController.bindViewer(mLiveView, WifiConnector.getInstance(context).getDefaultIp());

        // Kept so onConfigurationChanged can restore the portrait size after landscape.
        portraitLayoutParams = mRePreview.getLayoutParams();
        setControlsEnabled(BlackboxManager.getInstance().getConnectionState() == 1);
    }

    @Override
    protected void initListeners() {
        // The stored mode channel becomes the level updateSignalUi uses.
        signalLevel = getDataStore().getModeChannel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_view;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debugWithTagIf(logTag, "UDPLiveFragment onPause", true);
        // Setting paused first stops onConnectionError and the changeChannel fallback from
        // restarting the stream; start2 receives whether the connection state equals 1.
        paused = true;
        liveController.start2(BlackboxManager.getInstance().getConnectionState() == 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        mLiveView.setVisibility(View.VISIBLE);
        paused = false;

        // With connection state 1 the stream is rebound and the error text hidden; otherwise the
        // viewer is stopped and the error text shown.
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            startLiveView();
            mTxtError.setVisibility(View.GONE);
        } else {
            liveController.stopViewer();
            mTxtError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops startLiveView from configuring the controller and the posted changeChannel
        // fallback from running.
        destroyed = true;
        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppLogger.debugWithTagIf(logTag, "LiveView Fragment destroy", true);
        retryCount = 10; // 재시도 금지

        // Removing the poller ends the one-second loop before the controller is released.
        if (handler != null) {
            handler.removeCallbacks(userInfoPoller);
        }
        liveController.release();
        // With mLiveView null, any later startLiveView call skips both rebinding and
        // configuration.
        mLiveView = null;
        getMainActivity().setFullScreen(false);
    }

    /**
     * 라이브 뷰 재생/바인딩
     */
    private void startLiveView() {
        // Each start releases the controller, looks the viewer up again from rootView and rebinds
        // it, so every retry begins from a fresh binding with this fragment registered as
        // listener.
        if (mLiveView != null) {
            liveController.release();
            mLiveView = rootView.findViewById(R.id.live_view);
            liveController.bindViewer(mLiveView, WifiConnector.getInstance(context).getDefaultIp());
            liveController.setCallback(this);
        }

        // Channel and high-definition flag are applied only with connection state 1, not
        // destroyed, and a viewer present.
        if (BlackboxManager.getInstance().getConnectionState() == 1
                && !destroyed
                && mLiveView != null) {
            liveController.setChannel(channel);
            liveController.setHighDefinition(fullScreen);
        }
    }

    /**
     * Only leaves full-screen mode; the stream is not stopped here.
     */
    public void stopLiveView() {
        getMainActivity().setFullScreen(false);
    }

    /**
     * 채널 전환 요청
     */
    private void changeChannel(byte newChannel) {
        AppLogger.debugIf("changeChannel : " + newChannel, true);
        // All four channel buttons stay locked until updateSignalUi runs again, from onConnected
        // or the retry fallback, so no second switch can be tapped mid-change.
        buttons.getLabelTop().setClickable(false);
        buttons.getLabelBottom().setClickable(false);
        buttons.getValueTop().setClickable(false);
        buttons.getValueBottom().setClickable(false);

        // Keep-alive stops before the socket is dropped; onConnected starts it again.
        liveController.stopKeepAlive();

        // When the connection state is not 1 nothing further happens and the buttons stay locked.
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            ApiClient.getInstance(context).getApi()
                    .disconnectSocket(new HttpRequester.ResponseListener() {
                        @Override
                        public void onSuccess(String data) {
                            // The channel field was already updated by the caller, so
                            // startLiveView applies the new channel.
                            retryCount = 0;
                            startLiveView();
                        }

                        @Override
                        public void onError(String err) {
                            try {
                                // Blocks the callback's thread for 500 ms, then repeats the whole
                                // switch; after 10 failures it posts one plain restart to the
                                // handler instead, skipped if paused or destroyed.
                                Thread.sleep(500);
                                if (retryCount < 10) {
                                    retryCount++;
                                    changeChannel(newChannel);
                                } else {
                                    handler.post(() -> {
                                        if (paused || destroyed) return;
                                        startLiveView();
                                        updateSignalUi();
                                    });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 사용자/차량 정보 조회
     */
    private void fetchUserInfo() {
        ApiClient.getInstance(getMainActivity()).getApi()
                .requestUserdata(new HttpRequester.ResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        // Empty longitude or latitude becomes "0.000000"; non-empty values are
                        // written back unchanged.
                        UserData info = new UserData(data, context);

                        if (!TextUtils.isEmpty(info.getLongitude())) {
                            info.setLongitude(info.getLongitude());
                        } else {
                            info.setLongitude("0.000000");
                        }
                        if (!TextUtils.isEmpty(info.getLatitude())) {
                            info.setLatitude(info.getLatitude());
                        } else {
                            info.setLatitude("0.000000");
                        }

                        int speed = info.getIntSpeed();
                        // A unit above 1 selects the alternate icon, the mph label and the 0.625
                        // scaling below.
                        int unit  = getDataStore().getOverlaySpeed();

                        // 속도 UI 토글
                        if (speed < 5 && highSpeed) {
                            // Reached when speed drops below 5 after being at or above it.
                            // Example: readings 3, 7, 8, 2 show the banner at 7 and hide it at 2,
                            // refreshing the channel buttons then.
                            updateSignalUi();
                            highSpeed = false;
                            mLnHighSpeed.setVisibility(View.GONE);
                        } else if (speed >= 5 && !highSpeed) {
                            // Speed reaching 5 or more while hidden shows the banner with the icon
                            // chosen by unit.
                            highSpeed = true;
                            mLnHighSpeed.setVisibility(View.VISIBLE);
                            mImageHighSpeed.setImageDrawable(
                                    ContextCompat.getDrawable(getMainActivity(),
                                            unit > 1 ? R.drawable.speed2 : R.drawable.speed_icon)
                            );
                        }

                        String speedType = (unit > 1) ? getMainActivity().getString(R.string.t_mph)
                                : getMainActivity().getString(R.string.t_kmh);

                        double rawSpeed = speed;
                        // Example: speed 80 with unit 2 gives 80 × 0.625 = 50.0, shown as "50.000"
                        // with the mph label; with unit 1 it stays "80.000" with km/h.
                        if (unit > 1) {
                            rawSpeed = rawSpeed * 0.625;
                        }

                        String strSpeed = "0.000";
                        // Zero skips formatting and keeps "0.000"; otherwise three fixed decimals
                        // are used.
                        if (rawSpeed != 0) {
                            DecimalFormat df = new DecimalFormat("0.000");
                            strSpeed = df.format(rawSpeed);
                        }

                        String speedLine =
                                getMainActivity().getString(R.string.t_speed) + ": " + strSpeed + " " + speedType;

                        String voltageLine =
                                getMainActivity().getString(R.string.t_car) + ": " + info.getVoltage()
                                        + " " + getMainActivity().getString(R.string.t_vol);

                        // UserData.getUserInfo composes the final text, given whether the overlay
                        // location setting equals 0.
                        mTvLong.setText(
                                info.getUserInfo(
                                        speedLine,
                                        voltageLine,
                                        getDataStore().getOverlayLocation() == 0
                                )
                        );
                    }

                    @Override
                    public void onError(String err) { /* no-op */ }
                });
    }

    /**
     * GONE hides title, status, info and visible panels and paints the parent black; any other
     * value shows them and restores the bg drawable.
     */
    private void setUiVisibility(int visibility) {
        mTxtTitle.setVisibility(visibility);
        mLnStatus.setVisibility(visibility);
        mLnInfo.setVisibility(visibility);
        mLnVisible.setVisibility(visibility);

        if (visibility == View.GONE) {
            mLnParent.setBackgroundColor(Color.BLACK);
        } else {
            mLnParent.setBackgroundResource(R.drawable.bg);
        }
    }

    // ===== 버튼 핸들러 =====
    private void selectChannel2() {
        // Each handler updates channel before calling changeChannel and ignores a tap on the
        // channel already selected.
        if (channel != 2) {
            channel = 2;
            changeChannel((byte) 2);
        }
    }

    private void selectChannel3() {
        if (channel != 3) {
            channel = 3;
            changeChannel((byte) 3);
        }
    }

    private void selectChannel0() {
        if (channel != 0) {
            channel = 0;
            changeChannel((byte) 0);
        }
    }

    private void selectChannel1() {
        if (channel != 1) {
            channel = 1;
            changeChannel((byte) 1);
        }
    }

    // ===== 클릭 바인딩 =====
    private void bindButtonListeners() {
        // One listener with a 200 ms throttle serves all four buttons, mapping label_top,
        // label_bottom, value_top and value_bottom to channels 0, 1, 2 and 3.
        ClickThrottle throttledClickListener = new ClickThrottle(200) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case R.id.value_top:
                        selectChannel2();
                        break;
                    case R.id.value_bottom:
                        selectChannel3();
                        break;
                    case R.id.label_top:
                        selectChannel0();
                        break;
                    case R.id.label_bottom:
                        selectChannel1();
                        break;
                }
            }
        };

        buttons.getLabelTop().setOnClickListener(throttledClickListener);    // 채널 0
        buttons.getLabelBottom().setOnClickListener(throttledClickListener); // 채널 1
        buttons.getValueTop().setOnClickListener(throttledClickListener);    // 채널 2
        buttons.getValueBottom().setOnClickListener(throttledClickListener); // 채널 3
    }

    private void bindViewerClick() {
        // Tapping the viewer asks the activity for the opposite of fullScreen; the flag itself
        // changes only in onConfigurationChanged.
        ClickDebouncer viewerClickListener = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.live_view) {
                    if (fullScreen) {
                        getMainActivity().setFullScreen(false);
                    } else {
                        getMainActivity().setFullScreen(true);
                    }
                }
            }
        };
        mLiveView.setOnClickListener(viewerClickListener);
    }

    // ===== 상태 갱신/활성화/화면회전 =====
    private void setControlsEnabled(boolean enabled) {
        // Keep-screen-on is added on either branch and cleared only in onDestroy.
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        buttons.getLabelTop().setClickable(enabled);
        buttons.getLabelBottom().setClickable(enabled);
        buttons.getValueTop().setClickable(enabled);
        buttons.getValueBottom().setClickable(enabled);
        mLiveView.setClickable(enabled);

        // Listeners are attached only when enabled; when disabled the buttons turn gray and the
        // error text shows.
        if (enabled) {
            bindViewerClick();
            bindButtonListeners();
        } else {
            buttons.getLabelTop().setTextColor(getColor(R.color.gray));
            buttons.getLabelBottom().setTextColor(getColor(R.color.gray));
            buttons.getValueTop().setTextColor(getColor(R.color.gray));
            buttons.getValueBottom().setTextColor(getColor(R.color.gray));
            mTxtError.setVisibility(View.VISIBLE);
        }
    }

    private void updateSignalUi() {
        // Label top and bottom need a level of at least 1, value top at least 2, value bottom at
        // least 3; level 0 leaves all four unclickable.
        buttons.getLabelTop().setClickable(signalLevel > 0);
        buttons.getLabelBottom().setClickable(signalLevel >= 1);
        buttons.getValueTop().setClickable(signalLevel >= 2);
        buttons.getValueBottom().setClickable(signalLevel >= 3);

        AppLogger.debugIf("update ui : " + signalLevel, true);

        // The selected channel gets mainColor, other usable ones white, unusable ones gray.
        // Example: level 2 with channel 1 gives white, mainColor, white, gray. Levels outside 0–3
        // leave colors unchanged.
        switch (signalLevel) {
            case 0:
                buttons.getLabelTop().setTextColor(getColor(R.color.mainColor));
                buttons.getLabelBottom().setTextColor(getColor(R.color.gray));
                buttons.getValueTop().setTextColor(getColor(R.color.gray));
                buttons.getValueBottom().setTextColor(getColor(R.color.gray));
                channel = 0;
                break;

            case 1:
                buttons.getLabelTop().setTextColor(getColor(channel == 0 ? R.color.mainColor : R.color.white));
                buttons.getLabelBottom().setTextColor(getColor(channel == 1 ? R.color.mainColor : R.color.white));
                buttons.getValueTop().setTextColor(getColor(R.color.gray));
                buttons.getValueBottom().setTextColor(getColor(R.color.gray));
                break;

            case 2:
                buttons.getLabelTop().setTextColor(getColor(channel == 0 ? R.color.mainColor : R.color.white));
                buttons.getLabelBottom().setTextColor(getColor(channel == 1 ? R.color.mainColor : R.color.white));
                buttons.getValueTop().setTextColor(getColor(channel == 2 ? R.color.mainColor : R.color.white));
                buttons.getValueBottom().setTextColor(getColor(R.color.gray));
                break;

            case 3:
                buttons.getLabelTop().setTextColor(getColor(channel == 0 ? R.color.mainColor : R.color.white));
                buttons.getLabelBottom().setTextColor(getColor(channel == 1 ? R.color.mainColor : R.color.white));
                buttons.getValueTop().setTextColor(getColor(channel == 2 ? R.color.mainColor : R.color.white));
                buttons.getValueBottom().setTextColor(getColor(channel == 3 ? R.color.mainColor : R.color.white));
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The first landscape change measures the screen and builds MATCH_PARENT params once;
        // later ones reuse them, hide the chrome and set fullScreen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenWidth == 0 || screenHeight == 0 || landscapeLayoutParams == null) {
                screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());
                landscapeLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
            }
            setUiVisibility(View.GONE);
            mRePreview.setLayoutParams(landscapeLayoutParams);
            fullScreen = true;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait restores the chrome and the params saved in initViews and clears
            // fullScreen; other orientations change nothing.
            setUiVisibility(View.VISIBLE);
            mRePreview.setLayoutParams(portraitLayoutParams);
            fullScreen = false;
        }
    }
}
