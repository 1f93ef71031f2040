/*
 * Plays the camera's live RTSP video for one of four channels (0–3) and keeps a text line updated
 * with speed, voltage and position read from the device. setupVideoPlayer schedules the first
 * checkLiveStream, which releases the player, may poll the RTSP state, and then calls
 * startPlayback with a URL built from the shared channel field. When the first frame renders,
 * onInfo starts a one-second speed poll and a 240000 ms reload that re-runs changeChannel. onStop
 * sets isDestroyed, which halts the speed and reload loops, and onResume restarts the stream.
 * onDestroy hands the player release to waitRunnable, which waits until loading has finished.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickDebouncer;
import app.blackbox.BlackboxManager;
import app.device.ClickThrottle;
import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.calverel.HttpRequester;
import app.log.AppLogger;
import app.settings2.WifiConnector;
import app.ui.ResultViewHolder;
import app.ui.base.BaseFragment;

import app.api.ApiClient;

import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.media.IjkVideoView;
import com.dorrabex.lamborghinieye.model.UserData;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.text.DecimalFormat;

import kr.co.ma.view.SSLiveViewer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Of the listener callbacks, only onInfo and onDisconnected change state; the others log or do
 * nothing.
 */
public class LiveFragmentV2 extends BaseFragment implements SSLiveViewer.LiveViewListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener {
    private final String TAG = "LiveFragment";
    /**
     * Channel index placed in the URL's V parameter. The switchToChannel methods and changeChannel
     * set it, and updateControlsUi forces it to 0 when channelLevel is 0.
     */
    private byte channel = 0;
    public boolean isFullScreen = false;
    /**
     * screenWidth and screenHeight are read only in onConfigurationChanged, where a zero value
     * means the full-screen params have not been built yet.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    @BindView(R.id.ln_parent)
    LinearLayout mLnParent;
    @BindView(R.id.txt_error)
    LamborghiniTextView mTxtError;
    @BindView(R.id.ln_hide)
    LinearLayout mLnHide;
    @BindView(R.id.tv_long)
    LamborghiniTextView mTvLong;
    @BindView(R.id.txt_title)
    LamborghiniTextView mTxtTitle;
    @BindView(R.id.v_divider)
    View v_divider;
    @BindView(R.id.ln_status)
    LinearLayout mLnStatus;
    @BindView(R.id.ln_menu)
    LinearLayout mLnMenu;
    @BindView(R.id.ln_info)
    LinearLayout mLnInfo;
    @BindView(R.id.ln_visible)
    LinearLayout mLnVisible;
    @BindView(R.id.ln_high_speed)
    View mLnHighSpeed;
    @BindView(R.id.image_high_speed)
    ImageView mImageHighSpeed;
    @BindView(R.id.re_preview)
    View mRePreview;
    @BindView(R.id.video)
    IjkVideoView mVideo;
    /**
     * Created in bindViews; initViews, changeChannel and updateControlsUi dereference it without a
     * null check.
     */
    private ResultViewHolder controlButtons;
    /**
     * Highest channel index the user may pick; updateControlsUi makes controls clickable up to
     * this index. It starts at 1 and initListeners overwrites it from the data store.
     */
    private int channelLevel = 1;
    /**
     * Captured once in initViews from the preview container and restored on portrait;
     * fullScreenLayoutParams is built lazily on the first landscape change.
     */
    private ViewGroup.LayoutParams previewLayoutParams;
    private ViewGroup.LayoutParams fullScreenLayoutParams;
    /**
     * When true, onInfo does not re-arm speedRunnable. Each speed tick sets it, and onResume
     * clears it.
     */
    private boolean retryDisabled = false;

    boolean isHighSpeed = false;
    /**
     * Gates the switchToChannel methods. checkLiveStream clears it at the start of every
     * reconnect, and the first rendered frame sets it, so taps during a reconnect are ignored.
     */
    boolean isStreamLive = false;
    /**
     * Set in onStop rather than on destroy, and cleared by onResume when connected. It stops the
     * speed and reload loops, blocks startPlayback, and blocks the UDP fallback in the error path.
     */
    private boolean isDestroyed = false;
    private final Handler speedHandler = new Handler();
    private final Runnable speedRunnable = new Runnable() {
        // Sets retryDisabled before each request, so after the first tick a later rendering start
        // no longer re-arms the poll. Exceptions thrown while starting the request are printed,
        // and the loop keeps running.
        private void refreshInBackground() {
            try {
                retryDisabled = true;
                refreshSpeedInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            if (!isDestroyed) {
                // Each tick starts the HTTP request on a new thread. Removing pending copies
                // before re-posting keeps a single tick queued even when onInfo has also posted
                // one.
                new Thread(() -> refreshInBackground()).start();
                speedHandler.removeCallbacks(speedRunnable);
                speedHandler.postDelayed(this, 1000);
            }
        }
    };

    private final Handler reloadHandler = new Handler();
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Every 240000 ms (4 minutes) reconnects the current channel through changeChannel,
            // which tears down and restarts playback via checkLiveStream.
            if (!isDestroyed) {
                AppLogger.debug("RTSP reload");
                changeChannel(channel);
                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(this, 240000);
            }
        }
    };
    int maxRetries = 10;  // Số lần thử tối đa
    int retryDelayMs = 1000; // Thời gian đợi giữa các lần thử (ms)
    /**
     * retryCount counts RTSP-state answers other than a start signal. With maxRetries 10 and
     * retryDelayMs 1000, the switch to UDPLiveFragment comes after at least ten seconds of
     * retries. A start resets the count to 0.
     */
    int retryCount = 0;
    private final Handler liveCheckHandler = new Handler();
    /**
     * Does not re-post itself; only the retry branches of checkLiveStream's callbacks and
     * setupVideoPlayer schedule it.
     */
    private final Runnable liveCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkLiveStream();
        }
    };

    private int waitCount = 0;
    /**
     * True from startPlayback until onInfo sees the first rendered frame; waitRunnable holds off
     * the release while it is set.
     */
    boolean isLoading = false;
    private final Handler waitHandler = new Handler();
    /**
     * Polls every 300 ms while isLoading is true, at most 30 times (about 9 seconds). Once loading
     * is done it releases the player and nulls mVideo. After 30 waits it stops and releases anyway.
     */
    private final Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            // Wait for loading to finish (at most 30 times) before releasing the player
            if (waitCount < 30) {
                if (isLoading) {
                    waitCount++;
                    AppLogger.debug("liveCheck : Waiting for loading to complete");
                    waitHandler.removeCallbacks(waitRunnable);
                    waitHandler.postDelayed(waitRunnable, 300);
                } else {
                    waitCount = 0;
                    if (mVideo != null) {
                        AppLogger.debug("liveCheck : CALL RELEASE DESTROY");
                        mVideo.release(true);
                        mVideo = null;
                    }
                }
            } else {
                waitHandler.removeCallbacks(waitRunnable);
                waitCount = 0;
                if (mVideo != null) {
                    mVideo.release(true);
                    mVideo = null;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ve_live_view;
    }

    @Override
    protected void initViews() {
        // Depends on bindViews having created controlButtons. channelLevel is read in
        // initListeners, so its value here is whatever that call left.
        controlButtons.setPanelState(channelLevel + 1);

        // Saved so that portrait orientation can restore the original preview size after full
        // screen.
        previewLayoutParams = mRePreview.getLayoutParams();

        // Check connection state
        applyConnectionState(BlackboxManager.getInstance().getConnectionState() == 1);

        // Does nothing when disconnected, so in that case only the error text from
        // applyConnectionState is shown.
        setupVideoPlayer();
    }

    @Override
    protected void initListeners() {
        channelLevel = getDataStore().getModeChannel();
    }

    @Override
    protected void bindViews() {
        // Fills the @BindView fields; the view fields below must be bound before use.
        ButterKnife.bind(this, rootView);

        controlButtons = new ResultViewHolder(rootView);
        controlButtons.getLabelTop().setClickable(false);
        controlButtons.getLabelBottom().setClickable(false);
        controlButtons.getValueTop().setClickable(false);
        controlButtons.getValueBottom().setClickable(false);

        mTxtTitle.setText(context.getString(R.string.LIVE_TITLE));
    }

    /**
     * Disables all four channel controls until the next rendering start, when updateControlsUi
     * re-enables them up to channelLevel. The channel is stored and the stream restarted only
     * while connected.
     */
    private void changeChannel(byte channelIndex) {
        AppLogger.debugIf("changeChannel : " + channelIndex, true);
        controlButtons.getLabelTop().setClickable(false);
        controlButtons.getLabelBottom().setClickable(false);
        controlButtons.getValueTop().setClickable(false);
        controlButtons.getValueBottom().setClickable(false);
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            channel = channelIndex;
            checkLiveStream();
        }
    }


    /**
     * Requests the device's user data and, on success, rebuilds the info text and the high-speed
     * badge. Errors are ignored, so the text keeps its last value until the next tick.
     */
    private void refreshSpeedInfo() {
        ApiClient.getInstance(getMainActivity()).getApi().requestUserdata(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                // Update display
                UserData userData = new UserData(result, context);
                // Values above 1 select mph for the badge icon, the unit label and the speed
                // scaling alike.
                int currentUnit = getDataStore().getOverlaySpeed();
                // Longitude
                if (!TextUtils.isEmpty(userData.getLongitude())) {
                    userData.setLongitude(userData.getLongitude());
                } else {
                    userData.setLongitude("0.000000");
                }

                // Latitude
                if (!TextUtils.isEmpty(userData.getLatitude())) {
                    userData.setLatitude(userData.getLatitude());
                } else {
                    userData.setLatitude("0.000000");
                }
                int speed = userData.getIntSpeed();
                // The badge changes only when the speed crosses 5, tracked by isHighSpeed: going
                // from 7 to 4 hides it and refreshes the controls, while staying at 4 on later
                // ticks does nothing.
                if (speed < 5 && isHighSpeed) {
                    updateControlsUi();
                    isHighSpeed = false;
                    mLnHighSpeed.setVisibility(View.GONE);
                } else if (speed >= 5 && !isHighSpeed) {
                    isHighSpeed = true;
                    mLnHighSpeed.setVisibility(View.VISIBLE);
                    mImageHighSpeed.setImageDrawable(ContextCompat.getDrawable(getMainActivity(), currentUnit > 1 ? R.drawable.ic_live_high_speed_mph : R.drawable.ic_live_high_speed_kmh));
                }
                String unit = (currentUnit > 1) ? getMainActivity().getString(R.string.speed_unit_mph) : getMainActivity().getString(R.string.speed_unit_kmh);
                double speedValue = speed;
                // Example: a reading of 80 with mph selected becomes 50.0; with km/h it stays
                // 80.0.
                if (currentUnit > 1) {
                    speedValue *= 0.625;
                }
                String formattedSpeed = "0.0";
                // Zero keeps the literal "0.0"; any other value is formatted to one decimal place,
                // so 37 becomes "37.0" and 31.25 becomes "31.2".
                if (speedValue != 0) {
                    formattedSpeed = new DecimalFormat("0.0").format(speedValue);
                }
                String speedInfo = getMainActivity().getString(R.string.speed) + ": " + formattedSpeed + " " + unit;
                String voltageInfo = getMainActivity().getString(R.string.voltage_title) + ": " + userData.getVoltage() + " V";
                mTvLong.setText(userData.getUserInfo(speedInfo, voltageInfo, getDataStore().getOverlayLocation() == 0));
                if (mVideo != null) {
                    AppLogger.debug(mVideo.getDuration() + "duration");
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    /**
     * When connected, attaches the full-screen toggle and the channel handlers. Otherwise it
     * paints the four controls in the lock colour and swaps the video for the error text,
     * attaching no listeners.
     */
    private void applyConnectionState(boolean connected) {
        if (connected) {
            bindPreviewClick();
            bindChannelButtons();
        } else {
            controlButtons.getLabelTop().setTextColor(context.getColor(R.color.lock_icon));
            controlButtons.getLabelBottom().setTextColor(context.getColor(R.color.lock_icon));
            controlButtons.getValueTop().setTextColor(context.getColor(R.color.lock_icon));
            controlButtons.getValueBottom().setTextColor(context.getColor(R.color.lock_icon));

            mTxtError.setVisibility(View.VISIBLE);
            mVideo.setVisibility(View.GONE);
        }
    }

    private void bindChannelButtons() {
        // One listener is shared by the four controls, and the view id picks the channel:
        // label_top gives 0, label_bottom 1, value_top 2 and value_bottom 3.
        View.OnClickListener channelClickListener = new ClickThrottle(200) {
            @Override
            public void onThrottledClick(View v) {
                int id = v.getId();
                if (id == R.id.value_top) {
                    switchToChannel2();
                } else if (id == R.id.value_bottom) {
                    switchToChannel3();
                } else if (id == R.id.label_top) {
                    switchToChannel0();
                } else if (id == R.id.label_bottom) {
                    switchToChannel1();
                }
            }
        };

        controlButtons.getLabelTop().setOnClickListener(channelClickListener);
        controlButtons.getLabelBottom().setOnClickListener(channelClickListener);
        controlButtons.getValueTop().setOnClickListener(channelClickListener);
        controlButtons.getValueBottom().setOnClickListener(channelClickListener);
    }

    /**
     * Ignored when channel 0 is already selected or no stream is rendering, so a tap during a
     * reconnect cannot start another one. switchToChannel1 through 3 apply the same guard to their
     * own index.
     */
    private void switchToChannel0() {
        if (channel == 0 || !isStreamLive) return;
        channel = 0;
        changeChannel(channel);
    }

    private void switchToChannel1() {
        if (channel == 1 || !isStreamLive) return;
        channel = 1;
        changeChannel(channel);
    }

    private void switchToChannel2() {
        if (channel == 2 || !isStreamLive) return;
        channel = 2;
        changeChannel(channel);
    }

    private void switchToChannel3() {
        if (channel == 3 || !isStreamLive) return;
        channel = 3;
        changeChannel(channel);
    }

    /**
     * Runs only while connected. It keeps the screen on (onDestroy clears this), registers this
     * fragment as the prepared and info listener, and shows the loading panel while the first
     * checkLiveStream waits 2000 ms.
     */
    private void setupVideoPlayer() {
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            mVideo.setRender(1);
            mVideo.setLiveMode(true);

            mVideo.setOnPreparedListener(this);
            mVideo.setOnInfoListener(this);

            // Errors are only logged and returned as not handled.
            mVideo.setOnErrorListener((mp, what, extra) -> {
                AppLogger.debug("Live MediaPlayer error : " + what + " // " + extra);
                return false;
            });

            mLnHide.setVisibility(View.VISIBLE);
            liveCheckHandler.postDelayed(liveCheckRunnable, 2000);
        }
    }

    /**
     * Each call first tears down the current playback: it shows the loading panel, marks the
     * stream as not live, and releases the player without nulling mVideo, so startPlayback reuses
     * the same view.
     */
    private void checkLiveStream() {
        mLnHide.setVisibility(View.VISIBLE);
        isStreamLive = false;
        if (mVideo != null) {
            AppLogger.debug("liveCheck : CALL RELEASE 3");
            mVideo.release(true);
        }
        // When DeviceUtils.isVersionHigher reports the stored version as not higher than "1.06B",
        // the RTSP-state request is skipped and playback starts at once.
        if (!DeviceUtils.isVersionHigher(getDataStore().getUTRVersion(), "1.06B")) {
            retryCount = 0;
            startPlayback();
            return;
        }

        ApiClient.getInstance(getMainActivity()).getApi().requestRtspState(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                AppLogger.debug("liveCheck : " + result + " -> " + ("0".equals(result) ? "RTSP CLOSED" : "RTSP_OPEND"));
                // "0" starts playback with a reset retry count. Any other result re-posts the
                // check after retryDelayMs, but only while retryCount is below maxRetries; then the
                // camera's UDP live view is shown instead.
                if ("0".equals(result)) {
                    retryCount = 0;
                    startPlayback();
                } else {
                    if (retryCount < maxRetries) {
                        retryCount++;
                        if (liveCheckHandler != null) {
                            liveCheckHandler.removeCallbacks(liveCheckRunnable);
                        }
                        liveCheckHandler.postDelayed(liveCheckRunnable, retryDelayMs);
                    } else {
                        fragmentStack.pushFragment(new UDPLiveFragment());
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // An error message of exactly "Failed" is treated like a start signal. Any other
                // error retries like a non-"0" result and, after maxRetries, switches to
                // UDPLiveFragment unless the fragment has been stopped.
                if ("Failed".equals(errorMessage)) {
                    // No API supported version, start immediately
                    AppLogger.debug("LiveFragmentliveCheck : No API supported Version. Passed");
                    retryCount = 0;
                    startPlayback();
                } else {
                    if (retryCount < maxRetries) {
                        retryCount++;
                        if (liveCheckHandler != null) {
                            liveCheckHandler.removeCallbacks(liveCheckRunnable);
                        }
                        liveCheckHandler.postDelayed(liveCheckRunnable, retryDelayMs);
                    } else if (!isDestroyed) {
                        fragmentStack.pushFragment(new UDPLiveFragment());
                    }
                }
            }
        });
    }

    /**
     * Does nothing after onStop. isLoading stays true until onInfo sees the first frame, and
     * waitRunnable waits on it.
     */
    private void startPlayback() {
        if (!isDestroyed) {
            isLoading = true;
            mVideo.setVideoPath(buildRtspUrl());
            mVideo.start();
        }
    }

    private String buildRtspUrl() {
        return String.format("rtsp://%1$s/%2$s?W=%3$s&H=%4$s&FPS=%5$s&BR=%6$s&V=%7$s",
                WifiConnector.getInstance(context).getDefaultIp(),
                "H264",
                "640",
                "360",
                "30",
                "1000000",
                String.valueOf(channel));
    }

    /**
     * Clickability follows channelLevel: at level 2, label top, label bottom and value top are
     * clickable, and value bottom is not. The selected channel gets the main colour, other allowed
     * channels the sub colour, and channels above the level the lock colour. A level outside 0–3
     * leaves the colours unchanged.
     */
    private void updateControlsUi() {
        controlButtons.getLabelTop().setClickable(channelLevel > 0);
        controlButtons.getLabelBottom().setClickable(channelLevel >= 1);
        controlButtons.getValueTop().setClickable(channelLevel >= 2);
        controlButtons.getValueBottom().setClickable(channelLevel >= 3);

        AppLogger.debugIf("update ui : " + channelLevel, true);
        switch (channelLevel) {
            case 0:
                controlButtons.getLabelTop().setTextColor(getColor(R.color.icon_color_main));
                controlButtons.getLabelBottom().setTextColor(getColor(R.color.lock_icon));
                controlButtons.getValueTop().setTextColor(getColor(R.color.lock_icon));
                controlButtons.getValueBottom().setTextColor(getColor(R.color.lock_icon));
                // At level 0 only channel 0 is allowed, so the selection is reset to it.
                channel = 0;
                break;
            case 1:
                controlButtons.getLabelTop().setTextColor(getColor(channel == 0 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getLabelBottom().setTextColor(getColor(channel == 1 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getValueTop().setTextColor(getColor(R.color.lock_icon));
                controlButtons.getValueBottom().setTextColor(getColor(R.color.lock_icon));
                break;
            case 2:
                controlButtons.getLabelTop().setTextColor(getColor(channel == 0 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getLabelBottom().setTextColor(getColor(channel == 1 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getValueTop().setTextColor(getColor(channel == 2 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getValueBottom().setTextColor(getColor(R.color.lock_icon));
                break;
            case 3:
                controlButtons.getLabelTop().setTextColor(getColor(channel == 0 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getLabelBottom().setTextColor(getColor(channel == 1 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getValueTop().setTextColor(getColor(channel == 2 ? R.color.icon_color_main : R.color.icon_color_sub));
                controlButtons.getValueBottom().setTextColor(getColor(channel == 3 ? R.color.icon_color_main : R.color.icon_color_sub));
                break;
        }
    }

    /**
     * A tap on the preview asks the activity to toggle full screen from isFullScreen. That flag is
     * updated only in onConfigurationChanged, so it reflects the orientation last seen there.
     */
    private void bindPreviewClick() {
        ClickDebouncer previewClickListener = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                int id = v.getId();
                if (id == R.id.re_preview) {
                    getMainActivity().setFullScreen(!isFullScreen);
                }
            }
        };

        mRePreview.setOnClickListener(previewClickListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The full-screen params are built once and reused; the cached screen size only
            // records that this has been done.
            if (screenWidth == 0 || screenHeight == 0 || fullScreenLayoutParams == null) {
                screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());
                fullScreenLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            setOverlayVisibility(View.GONE);
            mRePreview.setLayoutParams(fullScreenLayoutParams);
            // Re-measures the video after its container's params change.
            mVideo.requestLayout();
            isFullScreen = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOverlayVisibility(View.VISIBLE);
            mRePreview.setLayoutParams(previewLayoutParams);
            isFullScreen = false;
            mVideo.requestLayout();
        }
    }

    // === Các phương thức tiện ích === //

    private void setOverlayVisibility(int visibility) {
        mTxtTitle.setVisibility(visibility);
        mLnStatus.setVisibility(visibility);
        mLnMenu.setVisibility(visibility);
        mLnInfo.setVisibility(visibility);
        mLnVisible.setVisibility(visibility);
        v_divider.setVisibility(visibility);
        if (visibility == View.GONE) {
            mLnParent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent));
        } else {
            mLnParent.setBackgroundResource(R.drawable.rounded_border);
        }
    }

    public void exitFullScreen() {
        getMainActivity().setFullScreen(false);
    }

    /**
     * The loading panel and the video are never visible together; one is always shown and the
     * other gone.
     */
    private void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            mLnHide.setVisibility(View.VISIBLE);
            mVideo.setVisibility(View.GONE);
        } else {
            mLnHide.setVisibility(View.GONE);
            mVideo.setVisibility(View.VISIBLE);
        }
    }

    // === Vòng đời fragment === //

    @Override
    public void onResume() {
        super.onResume();
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            mTxtError.setVisibility(View.GONE);
            // Back from the background: onStop ended the stream's polls, so the stream restarts.
            if (isDestroyed) {
                isDestroyed = false;
                retryDisabled = false;
                changeChannel(channel);
            }
        } else {
            // When disconnected, the error text replaces the video, and the stopped stream is not
            // restarted.
            mTxtError.setVisibility(View.VISIBLE);
            mVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the live-check, speed and reload loops. The player itself is released only by the
        // next checkLiveStream or by waitRunnable after onDestroy.
        isDestroyed = true;
        if (liveCheckHandler != null) {
            liveCheckHandler.removeCallbacks(liveCheckRunnable);
        }
        if (speedHandler != null) {
            speedHandler.removeCallbacks(speedRunnable);
        }
        if (reloadHandler != null) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debugWithTagIf(TAG, "LiveFragment onPause", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release is deferred to waitRunnable, which waits out isLoading before releasing and
        // nulling mVideo. Removing the loop callbacks below repeats onStop for the case where it
        // did not run.
        waitHandler.post(waitRunnable);
        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLogger.debugWithTagIf(TAG, "playLiveView Fragment destroy", true);
        if (speedHandler != null) {
            speedHandler.removeCallbacks(speedRunnable);
        }
        if (reloadHandler != null) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }
        getMainActivity().setFullScreen(false);
    }

    // === Stream events === //

    @Override
    public void onStreamEnded() {
    }

    @Override
    public void onConnectionError() {
        AppLogger.debugIf("onConnectionError : " + channelLevel, true);
    }

    @Override
    public void onDisconnected() {
        AppLogger.debug("onDisconnected");
        // Marks the stream live, which lets the switchToChannel methods proceed.
        isStreamLive = true;
    }

    @Override
    public void onConnected() {
        AppLogger.debugIf("playLiveView onConnected : " + channelLevel, true);
    }

    @Override
    public void onStreamStarted() {
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        AppLogger.debug("onPrepared : ");
        // Preparation only logs through onConnected; the UI switch waits for the rendering-start
        // info in onInfo.
        onConnected();
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int arg2) {
        AppLogger.debug("playLiveView LiveView Info Log : " + what);
        if (what == 10005) {
            setLoadingVisible(true);
        }
        // On the first rendered frame, and only while connected, it arms the speed poll after 500
        // ms (unless retryDisabled) and the 240000 ms reload. It then stretches the video to fill
        // its frame, refreshes the controls, marks the stream live and ends loading, which also
        // unblocks waitRunnable.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (BlackboxManager.getInstance().getConnectionState() == 1) {
                if (!retryDisabled) {
                    speedHandler.removeCallbacks(speedRunnable);
                    speedHandler.postDelayed(speedRunnable, 500);
                }
                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(reloadRunnable, 240000);
            }
            mVideo.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            updateControlsUi();
            isStreamLive = true;
            isLoading = false;
            waitCount = 0;
            setLoadingVisible(false);
        }
        return false;
    }
}
