/*
 * Shows the camera's live video preview with a start/pause control bar, a status text line and a
 * high-speed overlay, and resizes the preview between portrait and landscape. In initListeners,
 * StreamListener is set as the device store's callback. StreamListener and its helpers
 * StatusPoller and SpeedTextUpdater reach this fragment's private state through the static
 * accessors below. BlackboxManager connection state 1 decides whether initViews enables the
 * controls and starts the stream, and whether onResume shows video or the error text. Each start
 * or pause request runs one ToggleTask, which writes a camera property in the background and then
 * recolors the control bar.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickDebouncer;
import app.blackbox.BlackboxManager;
import app.device.ClickThrottle;
import app.device.DisplayUtils;
import app.device.LogUtil;

import app.ui.SummaryViewHolder;

import exceptions.SdkCallException;
import exceptions.SdkStateException;
import exceptions.SdkResponseException;
import exceptions.InvalidSessionException;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;
import com.dorrabex.lamborghinieye.view.Preview;

import app.ui.base.BaseFragment;

import app.settings2.LiveViewManager;
import app.preview.SdkSession;
import preview.MediaStreamer;


public class LiveFragment extends BaseFragment {
    /**
     * Reassigned to the same singleton in startStream; its stream is stopped in onPause and
     * onDestroy.
     */
    private MediaStreamer previewSession = MediaStreamer.getInstance();
    /**
     * Video frame that StreamListener saves and reloads once the speed level reaches 5; it is
     * shown behind the high-speed overlay.
     */
    private Bitmap speedSnapshot;
    /**
     * Set by onConfigurationChanged; StreamListener.setVideoClick reads it to request the opposite
     * full-screen state.
     */
    public boolean isLandscape = false;
    private final String logTag = "LiveFragment";
    /**
     * Fallback status text: it starts as a string resource in initViews and is overwritten by
     * every non-empty poll result, so an empty poll keeps showing the last real reading.
     */
    private String defaultInfo;
    /**
     * Latest raw status string, written by StatusPoller on its worker thread.
     */
    private String speedInfo;
    private SummaryViewHolder controlBar;
    /**
     * Current start/pause task; stopToggleTask cancels it and clears it.
     */
    private ToggleTask toggleTask;
    /**
     * Allows one snapshot per entry into the high-speed range; reset when the level drops below 5
     * and in initListeners.
     */
    private boolean isSnapshotTaken;
    private boolean isActive = true;
    /**
     * Set when a start task is launched and cleared when a pause task is launched, so starts and
     * pauses alternate.
     */
    private boolean isToggling = false;
    private boolean isFirstStart = true;
    /**
     * True once startStream gets through without throwing; cleared when onPause stops the stream,
     * so onDestroy only stops a stream that is still running.
     */
    private boolean isStreamStarted;
    private int resumeCount, pauseCount;
    /**
     * Speed setting read in initListeners; value 2 selects the converted speed unit in
     * SpeedTextUpdater and the alternate speedometer icon.
     */
    private int streamType;
    /**
     * Preview height in pixels, 9/16 of the preview width, kept so the portrait layout can be
     * restored.
     */
    private double previewHeight;
    public static boolean sIsLive = false;
    /**
     * Match-parent params built on the first landscape change and reused after that.
     */
    private ViewGroup.LayoutParams fullScreenParams;

    // region View Binding
    @BindView(R.id.lnHide)
    LinearLayout mLnHide;
    @BindView(R.id.lnVisible)
    LinearLayout mLnVisible;
    @BindView(R.id.lnParent)
    LinearLayout mLnParent;
    @BindView(R.id.video)
    Preview mVideo;
    @BindView(R.id.rePreview)
    View mRePreview;
    @BindView(R.id.txtError)
    LamborghiniTextView mTxtError;
    @BindView(R.id.txtLong)
    LamborghiniTextView mTvLong;
    @BindView(R.id.txtTitle)
    LamborghiniTextView mTxtTitle;
    @BindView(R.id.lnDetails)
    LinearLayout mLnInfo;
    @BindView(R.id.lnMenu)
    LinearLayout mLnMenu;
    @BindView(R.id.lnSatus)
    LinearLayout mLnStatus;
    @BindView(R.id.v_divider)
    View v_divider;
    @BindView(R.id.lnHighSpeed)
    RelativeLayout mLnHighSpeed;
    @BindView(R.id.lnHighSpeedBg)
    ImageView mLnHighSpeedBG;
    @BindView(R.id.icon_high_speed)
    ImageView mIconHighSpeed;
    // endregion

    private int screenWidth = 0, screenHeight = 0;
    // 当前摄像机的模式
    private int previewMode = 1;
    /**
     * The listener's Handler binds to the looper of the thread that constructs this fragment,
     * because this is a field initializer.
     */
    private LiveViewManager.LiveViewCallback streamListener = new StreamListener(this);

    /**
     * Static accessors that let the package-level StreamListener, StatusPoller and
     * SpeedTextUpdater read and write this fragment's private state.
     */
    static void setToggling(LiveFragment fragment, boolean toggling) {
        fragment.isToggling = toggling;
    }

    static void setSnapshotTaken(LiveFragment fragment, boolean taken) {
        fragment.isSnapshotTaken = taken;
    }

    static void setSpeedSnapshot(LiveFragment fragment, Bitmap bitmap) {
        fragment.speedSnapshot = bitmap;
    }

    static void setToggleTask(LiveFragment fragment, ToggleTask task) {
        fragment.toggleTask = task;
    }

    static void setDefaultInfo(LiveFragment fragment, String info) {
        fragment.defaultInfo = info;
    }

    static void setSpeedInfo(LiveFragment fragment, String info) {
        fragment.speedInfo = info;
    }

    static void triggerStopPlayback(LiveFragment fragment) {
        fragment.stopPlayback();
    }

    static int getPreviewMode(LiveFragment fragment) {
        return fragment.previewMode;
    }

    static boolean isToggling(LiveFragment fragment) {
        return fragment.isToggling;
    }

    static boolean isSnapshotTaken(LiveFragment fragment) {
        return fragment.isSnapshotTaken;
    }

    static Bitmap getSpeedSnapshot(LiveFragment fragment) {
        return fragment.speedSnapshot;
    }

    static ToggleTask getToggleTask(LiveFragment fragment) {
        return fragment.toggleTask;
    }

    static MediaStreamer getPreviewSession(LiveFragment fragment) {
        return fragment.previewSession;
    }

    static String getDefaultInfo(LiveFragment fragment) {
        return fragment.defaultInfo;
    }

    static int getStreamType(LiveFragment fragment) {
        return fragment.streamType;
    }

    static String getSpeedInfo(LiveFragment fragment) {
        return fragment.speedInfo;
    }

    static SummaryViewHolder getControlBar(LiveFragment fragment) {
        return fragment.controlBar;
    }

    static void setPreviewMode(LiveFragment fragment, int mode) {
        fragment.previewMode = mode;
    }

    /**
     * Shows or hides every control around the preview; hiding also swaps the glass background for
     * black, so landscape shows only video on black.
     */
    private void setControlsVisibility(int visibility) {
        mTxtTitle.setVisibility(visibility);
        mLnStatus.setVisibility(visibility);
        mLnMenu.setVisibility(visibility);
        mLnInfo.setVisibility(visibility);
        mLnVisible.setVisibility(visibility);
        this.v_divider.setVisibility(visibility);
        if (visibility == View.GONE) {
            mLnParent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            mLnParent.setBackgroundResource(R.drawable.bg_green_glass);
        }
    }

    private void registerLayoutListener() {
        mRePreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The width is known only after layout: 9/16 of it gives a 16:9 box, e.g. width
                // 1080 gives 607.5, cast to 607.
                previewHeight = mRePreview.getWidth() * 0.5625;
                updatePreviewLayout((int) previewHeight);
                // Removing the listener makes this sizing run once; later layout passes leave the
                // height alone.
                mRePreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Any failure here is printed and reported. The progress dialog is dismissed in either case.
     */
    private void startStream() {
        try {
            this.previewSession = MediaStreamer.getInstance();
            // The stream is requested through the device store before the view starts;
            // isStreamStarted is set only when neither call throws.
            getDeviceStore().changeCameraMode();
            this.mVideo.start();
            isStreamStarted = true;
            this.dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
            this.dismissProgressDialog();
            getMainActivity().showError();
        }
    }

    private void startPlayback() {
        // Sends the start request as the device store's setCameraFrontMode; pausePlayback sends
        // setCameraRearMode.
        getDeviceStore().setCameraFrontMode();
    }

    private void pausePlayback() {
        getDeviceStore().setCameraRearMode();
    }

    /**
     * Binds the start / pause buttons, throttled to 200 ms.
     */
    private void bindButtonListeners() {
        ClickThrottle throttle = new ClickThrottle(200L) {
            @Override
            public void onThrottledClick(View v) {
                // The label and the value share one throttle, so the interval applies across both
                // views; the view id picks start or pause.
                int id = v.getId();
                if (id == R.id.label_top) {
                    startPlayback();
                } else if (id == R.id.label_bottom) {
                    pausePlayback();
                }
            }
        };
        controlBar.getLabel().setOnClickListener(throttle);
        controlBar.getValue().setOnClickListener(throttle);
    }

    /**
     * 开启事件
     */
    private void bindPreviewClick() {
        ClickDebouncer debouncer = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                // A click on the video view goes through onPreviewClick to the device store's
                // setVideoClick.
                if (v.getId() == R.id.video) {
                    onPreviewClick();
                }
            }
        };
        mVideo.setOnClickListener(debouncer);
    }

    public void onPreviewClick() {
        getDeviceStore().setVideoClick();
    }

    private void updatePreviewLayout(int height) {
        // -1 is MATCH_PARENT, so only the height is fixed.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                height);
        // getDimension returns pixels; dividing by density yields the dp value, which is then used
        // as a pixel margin, e.g. 6 px at density 3 gives 2.
        int margint = (int) (getResources().getDimension(R.dimen._2sdp) / getResources().getDisplayMetrics().density);

        params.setMargins(margint, margint, margint, margint);
        mRePreview.setLayoutParams(params);
    }

    private void stopToggleTask() {
        // Cancels only a task that is not yet cancelled, interrupting its background sleeps; the
        // log line is written either way.
        if (toggleTask != null
                && toggleTask.isCancelled() != true) {
            toggleTask.cancel(true);
            toggleTask = null;
        }
        LogUtil.logTaggedEvent(logTag, "stopLiveAsyncTask success");
    }

    /**
     * Called from initViews. Enabling starts the stream and data polling and binds both click
     * handlers. Disabling greys the bar and shows the error text.
     */
    private void setControlsEnabled(boolean enable) {
        controlBar.getLabel().setClickable(enable);
        controlBar.getValue().setClickable(enable);
        mVideo.setClickable(enable);
        if (enable) {
            startStream();
            getDeviceStore().startGetData();
            bindPreviewClick();
            bindButtonListeners();
            controlBar.getLabel().setTextColor(getColor(R.color.yellow));
            controlBar.getValue().setTextColor(getColor(R.color.yellow));
            // In preview mode 0 the value label stays dimmed, matching onCameraModeChanged.
            if (previewMode == 0) {
                controlBar.getValue().setTextColor(getColor(R.color.white_opacity50));
            }
        } else {
            controlBar.getLabel().setTextColor(getColor(R.color.white_opacity50));
            controlBar.getValue().setTextColor(getColor(R.color.white_opacity50));
            mTxtError.setVisibility(View.VISIBLE);
        }
    }

    private void stopPlayback() {
        // StatusPoller calls this after each poll to have the device store refresh the text.
        getDeviceStore().updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the status poller first, so no refresh is posted while paused.
        if (streamListener != null)
            streamListener.restoreCameraState();
        // The stream is torn down here only in connection state 1; otherwise isStreamStarted keeps
        // its value for onDestroy.
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            mVideo.stop();
            previewSession.stopStream();
            isStreamStarted = false;
        }
        getSettings().setAppOperate(false);
        isActive = false;
        // Cancels any start/pause write that is still running.
        stopToggleTask();
    }

    /**
     * A stream started here and not torn down on pause, because the mode had changed, stops here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isStreamStarted) {
            mVideo.stop();
            previewSession.stopStream();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCount = 0;
        pauseCount = 0;
        // On a connected resume a start request is sent and the video is shown. Otherwise the
        // video becomes INVISIBLE, keeping its layout space, and the error text appears.
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            startPlayback();
            getDeviceStore().restoreCameraState();
            mTxtError.setVisibility(View.GONE);
            mVideo.setVisibility(View.VISIBLE);
        } else {
            mTxtError.setVisibility(View.VISIBLE);
            mVideo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // Sets the fallback text before polling can start, so SpeedTextUpdater has a string;
        // setControlsEnabled needs controlBar from bindViews.
        defaultInfo = getString(R.string.txt_default_info);
        setControlsEnabled(BlackboxManager.getInstance().getConnectionState() == 1);
    }

    @Override
    protected void initListeners() {
        // Registers streamListener so the device store's events reach it.
        getDeviceStore().setCallback(streamListener);
        isSnapshotTaken = false;
        // A value of 2 swaps the icon here and turns on speed conversion in SpeedTextUpdater.
        streamType = getSettings().getOverlayData().getSpeed();
        if (streamType == 2)
            mIconHighSpeed.setBackgroundResource(R.drawable.ic_speedometer_s_gary);
        registerLayoutListener();
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        // Wraps the label and value views found in rootView; every method that touches the control
        // bar relies on this.
        controlBar = new SummaryViewHolder(rootView);
        mTxtTitle.setText(context.getString(R.string.title_menu_playback));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_livefragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Screen size and full-screen params are computed once and cached; any zero or missing
            // value computes them again.
            if (screenWidth == 0 || screenHeight == 0 || fullScreenParams == null) {
                screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());
                fullScreenParams = new LinearLayout.LayoutParams(-1, -1);
            }
            setControlsVisibility(View.GONE);
            // Landscape lets the preview fill its parent; portrait brings back the controls and
            // the saved 16:9 height.
            mRePreview.setLayoutParams(fullScreenParams);
            isLandscape = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setControlsVisibility(View.VISIBLE);
            isLandscape = false;
            updatePreviewLayout((int) previewHeight);
        }
    }

    /**
     * Writes camera property 55072 in the background, 0 when enabled and 1 otherwise. onPreExecute
     * shows mLnHide and blocks clicks until onPostExecute restores the controls.
     */
    class ToggleTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean enabled;

        ToggleTask(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLnHide.setVisibility(View.VISIBLE);
            controlBar.getLabel().setClickable(false);
            controlBar.getValue().setClickable(false);
            mVideo.setClickable(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Sleeps 250 ms before and after the write; cancel(true) interrupts these sleeps,
                // and the task then returns null.
                Thread.sleep(250);
                boolean result = SdkSession.getInstance().getEventControl().setPropertyValue(55072, enabled ? 0 : 1);
                Thread.sleep(250);
                return result;
            } catch (NullPointerException | InvalidSessionException | SdkStateException | SdkResponseException | SdkCallException e) {
                e.printStackTrace();
                // Any SDK or null-pointer failure returns null, which onPostExecute treats the
                // same as false.
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mLnHide.setVisibility(View.GONE);
            controlBar.getLabel().setClickable(true);
            controlBar.getValue().setClickable(true);
            // Recomputes the 16:9 height from the current width, e.g. 720 gives 405.
            previewHeight = mRePreview.getWidth() * 0.5625;

            updatePreviewLayout((int) previewHeight);
            mVideo.setClickable(true);
            // Null is checked before unboxing, so a failed write shows an error instead of
            // throwing.
            if (result == null || !result) {
                getMainActivity().showError();
            } else if (enabled) {
                if (previewMode == 0) {
                    controlBar.getLabel().setTextColor(LiveFragment.this.getColor(R.color.white));
                    controlBar.getValue().setTextColor(LiveFragment.this.getColor(R.color.white_opacity50));
                } else {
                    controlBar.getLabel().setTextColor(LiveFragment.this.getColor(R.color.white));
                    controlBar.getValue().setTextColor(LiveFragment.this.getColor(R.color.yellow));
                }
            } else {
                controlBar.getLabel().setTextColor(LiveFragment.this.getColor(R.color.yellow));
                controlBar.getValue().setTextColor(LiveFragment.this.getColor(R.color.white));
            }
            try {
                // Waits 250 ms on the main thread, then hides the overlay on both paths.
                Thread.sleep(250);
                mLnHide.setVisibility(View.GONE);
                return;
            } catch (Exception e) {
                mLnHide.setVisibility(View.GONE);
                return;
            }
        }
    }
}
