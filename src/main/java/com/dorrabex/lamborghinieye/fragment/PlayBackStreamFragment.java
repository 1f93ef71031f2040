/*
 * Plays back recorded clips from a connected camera one at a time, with a seek bar and sensor
 * readouts that follow the playing position. For each clip, LoadFileTask pulls the clip's user
 * data into three lists. Then either PrepareVideoTask starts playback directly, or SetModeTask
 * first switches the camera between front and rear and then chains into PrepareVideoTask.
 * PrepareVideoTask opens the file and runs FrameDecodeTask and AudioPlayThread on a two-thread
 * executor; decoded frames reach the UI through FrameHandler, whose progress updates drive the
 * readouts and the move to the next clip. Button presses reach controlListener, where playState
 * (buffering, playing, or 3 for paused) decides what a play press does; setFileList must be called
 * before initViews, which starts the first load.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickDebouncer;
import app.blackbox.BlackboxManager;
import app.device.ClickThrottle;
import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.device.LogUtil;

import exceptions.BufferException;
import exceptions.CameraException;
import exceptions.DecodeException;
import exceptions.FileException;
import exceptions.FrameException;
import exceptions.InvalidSessionException;
import exceptions.MediaException;
import exceptions.PlaybackException;
import exceptions.StorageException;
import exceptions.StreamException;

import app.log.AppLogger;

import sdk.MediaControl;

import app.model.RemoteFileItem;

import app.preview.SdkSession;
import app.preview.SignInClientProvider;

import app.settings2.PlayerManager;

import app.ui.MetricsViewHolder;
import app.ui.PlayerControlsViewHolder;
import app.ui.SensorChartHolder;
import app.ui.SummaryViewHolder;

import app.ui.base.BaseFragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PlayBackStreamFragment extends BaseFragment {
    /**
     * The clip being opened. startLoadingFile sets it from currentFileIndex, and the
     * single-channel rear branch of onLoadResult briefly points it at a neighbouring clip until
     * PrepareVideoTask's auto-play branch restores it.
     */
    private ICatchFile currentFile = null;
    /**
     * Raw list of ICatchFile built by setFileList. It is indexed by currentFileIndex throughout,
     * and its size bounds every next-clip step.
     */
    private List fileList;
    /**
     * Created along with the fragment, so the no-argument Handler delivers on the looper of the
     * thread that built the fragment; FrameDecodeTask posts to it from a pool thread.
     */
    private final FrameHandler frameHandler = new FrameHandler();
    /**
     * A 16:9 height computed on the first layout pass and reused whenever the view returns to
     * portrait.
     */
    private double videoHeight;
    private int screenWidth = 0;
    private int screenHeight = 0;
    public boolean isFullscreen = false;
    /**
     * Set to true only in onLoadResult's single-channel rear branch. It tells PrepareVideoTask to
     * reload the indexed clip instead of starting playback.
     */
    private boolean autoPlayEnabled;
    /**
     * Registered with the account store in initViews. The click handlers and the private
     * setBtnPlay call into the store rather than into this object directly.
     */
    private PlayerManager.PlayerCallback controlListener = new PlayerManager.PlayerCallback() {
        @Override
        public void setBtnRear() {
            // Acts only when front was selected. selectedMode is changed before SetModeTask starts
            // because setModeWithRetry reads it, and resetVideoState tears down any running
            // playback first.
            if (selectedMode == 0) {
                playControls.getLabel().setTextColor(getColor(R.color.itemUnSelectTextBrownStrong));
                playControls.getValue().setTextColor(getColor(R.color.colorWhite));
                selectedMode = 1;
                resetVideoState();
                startSetModeTask();
            }
        }

        @Override
        public void setBtnStop() {
            // Runs the same teardown as a real pause before navigating back, so the threads and
            // tasks are stopped before the fragment leaves.
            onPause();
            getMainActivity().onBackPressed();
        }

        @Override
        public void setBtnFront() {
            if (selectedMode == 1) {
                playControls.getLabel().setTextColor(getColor(R.color.colorWhite));
                playControls.getValue().setTextColor(getColor(R.color.itemUnSelectTextBrownStrong));
                selectedMode = 0;
                resetVideoState();
                startSetModeTask();
            }
        }

        @Override
        public void setBtnPlay() {
            // Three-way dispatch on playState: buffering loads the current index with the selected
            // mode, 3 resumes, and playing pauses. If the camera call fails, the icon and state
            // stay as they were and an error is shown; any other state does nothing.
            if (playState == stateBuffering) {
                startLoadingFile(selectedMode);
                return;
            }
            // 3 = paused
            if (playState == 3) {
                if (!fileController.resumePlayback()) {
                    getMainActivity().showError();
                    return;
                }
                seekViews.getButtonTwo().setImageResource(R.drawable.img_pause_2);
                playState = statePlaying;
                return;
            }
            if (playState == statePlaying) {
                if (!fileController.pausePlayback()) {
                    getMainActivity().showError();
                    return;
                }
                seekViews.getButtonTwo().setImageResource(R.drawable.img_start_2);
                playState = 3;
            }
        }

        @Override
        public void setBtnNext() {
            // resetVideoState leaves playState at buffering, so the setBtnPlay that follows takes
            // the load branch for the new index. That call is this callback's own method, which
            // shadows the fragment's private one. On the last clip nothing happens.
            if (currentFileIndex < fileList.size() - 1) {
                currentFileIndex++;
                resetVideoState();
                setBtnPlay();
            }
        }

        @Override
        public void setBtnPrevious() {
            // Mirror of setBtnNext. At index 0 nothing happens.
            if (currentFileIndex > 0) {
                currentFileIndex--;
                resetVideoState();
                setBtnPlay();
            }
        }

        @Override
        public void setResumePause() {
        }

        @Override
        public void setBtnRearEvent() {
        }

        @Override
        public void setVideoClick() {
            // isFullscreen is written only in onConfigurationChanged, so this toggle reads
            // whichever orientation was last delivered.
            if (isFullscreen) {
                getMainActivity().setFullScreen(false);
                return;
            }
            getMainActivity().setFullScreen(true);
        }

        @Override
        public void setBtnRearMode() {
        }
    };
    /**
     * When true, resetVideoState and the auto-play branch skip fileController.stopPlayback.
     * ignoreStopStreaming sets it and initListeners clears it.
     */
    private boolean ignoreStop = false;
    /**
     * Taken from the first channel record of a load. In onLoadResult, 0 forces front mode and
     * locks the rear control, 1 allows both modes, and any other value shows an error.
     */
    private int channelNumber = 1;
    /**
     * Mode the camera is currently in. initPlayback reads it from the data store, and only a
     * successful SetModeTask overwrites it.
     */
    private int playbackMode = 0; // 0 - front, 1 - rear
    /**
     * The user's choice. When it differs from playbackMode, SetModeTask must run before
     * PrepareVideoTask.
     */
    private int selectedMode = 0; // 0 - front, 1 - rear
    /**
     * Ensures that only the first channel record of a load is parsed. LoadFileTask.onPreExecute
     * resets it.
     */
    private boolean channelReceived = false;
    /**
     * Replaced by each getStreamingUserData call. The ints it holds are packed into
     * responseBuffer.
     */
    private List<Integer> frameIndexList;
    private ViewGroup.LayoutParams portraitLayoutParams;
    private ViewGroup.LayoutParams fullscreenLayoutParams;
    private String durationLabel;
    private String timeLabel;
    private String unitLabel;
    private String rowLabelOne;
    private String rowLabelTwo;
    private String rowLabelThree;
    private String modeLabel;
    private SensorChartHolder menuView;
    private MetricsViewHolder infoViews;
    private PlayerControlsViewHolder seekViews;
    private SummaryViewHolder playControls;
    /**
     * Written by the decode thread on every fetch and polled by waitForStream, where the first
     * true ends the wait. PrepareVideoTask clears it before starting the workers.
     */
    private boolean frameReady = false;
    /**
     * Speed unit from the overlay settings. The value 2 selects the mile label, the high-speed
     * icon and the scaled distance readout.
     */
    private int deviceMode;
    private final SignInClientProvider fileController = new SignInClientProvider();
    private int currentFileIndex = 0;
    private final MediaControl mediaSession = SdkSession.getInstance().getMediaControl();
    private LoadFileTask loadTask;
    private PrepareVideoTask prepareTask;
    private SetModeTask setModeTask;
    /**
     * Written by the decode thread and read by FrameHandler. It is -1 until the first frame
     * arrives.
     */
    private double presentationTime = -1;
    /**
     * Published by AudioPlayThread so that cancelAllPlayback can stop and release it from the main
     * thread.
     */
    private AudioTrack audioTrack;
    private Future frameFuture;
    private Future audioFuture;
    /**
     * initPlayback creates a single-thread executor, and PrepareVideoTask replaces it with a
     * two-thread pool. cancelAllPlayback shuts down whichever one is current.
     */
    private ExecutorService executor;
    /**
     * LoadFileTask fills these three lists for each clip from tagged records. The seek listener
     * indexes them by playback position, and the chart receives thumbnailList.
     */
    private final ArrayList<String> pathList = new ArrayList<>();
    private final ArrayList<byte[]> thumbnailList = new ArrayList<>();
    private final ArrayList<String> timeList = new ArrayList<>();
    private final byte[] commandBytes = new byte[]{0x24};
    /**
     * The acquisition loop writes 241 blocks of 128 bytes, which is 30,848 bytes, well inside this
     * buffer.
     */
    private final byte[] responseBuffer = new byte[50000];
    private final String logTag = "StreamFragmentLOG";
    /**
     * Holds stateStopped, statePlaying, stateBuffering, or the literal 3 that setBtnPlay uses for
     * paused.
     */
    private int playState;
    private final int stateStopped = 0;
    private final int statePlaying = 1;
    private final int statePaused = 1;
    private final int stateBuffering = 2;
    private Future pendingFuture;
    private int seekIndex;
    private Bitmap frameBitmap;
    @BindView(R.id.ll_menu)
    LinearLayout mLlMenu;
    @BindView(R.id.divider)
    View mDivider;
    @BindView(R.id.ln_hide)
    LinearLayout mLnHide;
    @BindView(R.id.pb_bar)
    ProgressBar mPbBar;
    @BindView(R.id.ln_menu_status)
    LinearLayout mLnMenuStatus;
    @BindView(R.id.rl_video)
    RelativeLayout mRlVideo;
    @BindView(R.id.ln_seek)
    LinearLayout mLnSeek;
    @BindView(R.id.ln_info)
    LinearLayout mLnInfo;
    @BindView(R.id.txt_title)
    LamborghiniTextView mTxtTitle;
    @BindView(R.id.video_view)
    ImageView mVideoView;
    @BindView(R.id.ln_high_speed)
    LinearLayout mLnHighSpeed;
    @BindView(R.id.icon_high_speed)
    ImageView mIconHighSpeed;
    @BindView(R.id.ln_parent)
    LinearLayout mLnParent;
    public PlayBackStreamFragment() {
    }

    /**
     * Cancels all three AsyncTasks and the playback threads and hides the loading overlay. It then
     * clears the app-operate flag that initViews sets when the camera is connected.
     */
    private void stopAllAndHide() {

        cancelPrepareTask();
        cancelLoadTask();
        resetVideoState();
        cancelSetModeTask();
        mLnHide.setVisibility(View.GONE);
        getSettings().setAppOperate(false);
    }

    /**
     * cancel(true) interrupts the worker threads, which both loops check. The AudioTrack is
     * stopped only if it is playing and is always released. The executor gets 500 ms to finish
     * before shutdownNow; if the wait is interrupted, the catch forces shutdown and restores the
     * interrupt flag.
     */
    private void cancelAllPlayback() {
        try {
            if (frameFuture != null && !frameFuture.isDone()) {
                frameFuture.cancel(true);
            }
            if (audioFuture != null && !audioFuture.isDone()) {
                audioFuture.cancel(true);
            }
            if (pendingFuture != null && !pendingFuture.isDone()) {
                pendingFuture.cancel(true);
            }

            if (audioTrack != null) {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.stop();
                }
                audioTrack.release();
            }

            executor.shutdown();
            if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (Exception e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private class FrameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message code is the value of stateBuffering, matching what FrameDecodeTask
            // posts. Frames that arrive while playback is paused or buffering are dropped.
            // Progress is presentationTime × 100 truncated, e.g. 12.345 gives 1234, in the same
            // units as the max taken from getDuration.
            if (msg.what == stateBuffering && playState == statePlaying) {
                checkHighSpeed();
                mVideoView.setImageBitmap(frameBitmap);

                int value = Double.valueOf(presentationTime * 100).intValue();

                seekViews.getSeekBar().setProgress(value);

                // Reaching the max ends the clip. The handler either moves to the next index and
                // loads it, because playState is buffering after resetVideoState, or on the last
                // clip leaves fullscreen and pops the fragment.
                if (value >= seekViews.getSeekBar().getMax() && playState == statePlaying) {

                    if (currentFileIndex < fileList.size() - 1) {
                        currentFileIndex++;
                        resetVideoState();
                        setBtnPlay();
                    } else {
                        getMainActivity().setFullScreen(false);
                        fragmentStack.popBackStack();
                    }
                }
            }
        }

        private void checkHighSpeed() {

            // The panel is hidden below speed level 5. For deviceMode 2 the "on" icon is set as
            // its background before it is shown.
            if (getMainActivity().getSpeedLevel() < 5) {
                mLnHighSpeed.setVisibility(View.GONE);
                return;
            }
            if (deviceMode == 2) {
                mIconHighSpeed.setBackgroundResource(R.drawable.img_icon_highspeed_on);
            }
            mLnHighSpeed.setVisibility(View.VISIBLE);

        }
    }

    private void initSeekBar() {
        // Disabled so that it only reflects playback. Its listener still fires on FrameHandler's
        // programmatic setProgress calls.
        seekViews.getSeekBar().setEnabled(false);
        seekViews.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Whole position units are progress / 100 with integer division. That value
                // indexes timeList and pathList directly and thumbnailList at 20 entries per unit,
                // e.g. progress 350 gives 3 and seekIndex 60. Each readout has its own try, so an
                // index past the end of one list leaves only that label unchanged.
                seekViews.getTitleText().setText(DeviceUtils.formatDuration(progress / 100));
                seekIndex = progress / 100 * 20;
                try {
                    infoViews.getMetricTwo().setText(rowLabelOne + DeviceUtils.getSensorX(thumbnailList.get(seekIndex)));
                } catch (IndexOutOfBoundsException e) {

                }

                try {
                    infoViews.getMetricThree().setText(rowLabelTwo + DeviceUtils.getSensorY(thumbnailList.get(seekIndex)));
                } catch (IndexOutOfBoundsException e) {

                }

                try {
                    infoViews.getMetricFour().setText(rowLabelThree + DeviceUtils.getSensorZ(thumbnailList.get(seekIndex)));
                } catch (IndexOutOfBoundsException e) {

                }

                try {
                    infoViews.getMetricSix().setText(durationLabel + DeviceUtils.formatVoltage(timeList.get(progress / 100)) + unitLabel);
                } catch (IndexOutOfBoundsException e) {

                }

                try {
                    // The local presentationTime shadows the field. For deviceMode 2 the km
                    // distance is also passed through formatScaledValue.
                    String presentationTime = deviceMode == 2 ? DeviceUtils.formatScaledValue(DeviceUtils.formatDistanceKm(pathList.get(progress / 100))) : DeviceUtils.formatDistanceKm(pathList.get(progress / 100));

                    infoViews.getMetricFive().setText(timeLabel + presentationTime + modeLabel);
                } catch (IndexOutOfBoundsException e) {

                }

                try {
                    infoViews.getMetricOne().setText(DeviceUtils.formatCoordinates(pathList.get(progress / 100)));
                } catch (IndexOutOfBoundsException e) {

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void parseChannel(String rawTail) {
        channelNumber = DeviceUtils.parseChannel(rawTail);
        LogUtil.logTagged(logTag, "Channel : " + channelNumber);
    }

    private void loadPlaybackMode() {
        playbackMode = getDataStore().getLiveFrontOrRear();
        LogUtil.logTagged(logTag, "Get mMode success : " + playbackMode);
    }

    /**
     * Landscape hides every control row. The background switches to a flat colour while hidden and
     * back to bg_main when shown.
     */
    private void setControlsVisibility(int visibility) {
        mTxtTitle.setVisibility(visibility);
        mLnMenuStatus.setVisibility(visibility);
        mLnSeek.setVisibility(visibility);
        mLnInfo.setVisibility(visibility);
        mLlMenu.setVisibility(visibility);
        mDivider.setVisibility(visibility);
        if (visibility == View.GONE) {
            mLnParent.setBackgroundColor(0xFFFFFFFF);
        } else {
            mLnParent.setBackgroundResource(R.drawable.bg_main);
        }
    }

    /**
     * Sets the seek max to 0 and playState to buffering so that the next play press loads a file.
     * It reloads the camera mode, creates a fresh executor for cancelAllPlayback to shut down, and
     * reattaches the seek listener.
     */
    private void initPlayback() {
        seekViews.getSeekBar().setMax(0);
        playState = stateBuffering;
        loadPlaybackMode();
        executor = Executors.newSingleThreadExecutor();
        initSeekBar();
    }

    private void watchVideoLayout() {
        mRlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 0.5625 is 9/16, so a width of 1080 gives 607.5, cast to 607 px. Removing the
                // listener afterwards makes this run only on the first layout.
                videoHeight = mRlVideo.getWidth() * 0.5625;
                resizeVideoLayout((int) videoHeight);
                mRlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void startLoadingFile(int mode) {
        // Any previous load is cancelled, so only one LoadFileTask is live and the cancelled one's
        // onPostExecute is skipped.
        currentFile = (ICatchFile) fileList.get(currentFileIndex);
        if (currentFile != null) {
            mTxtTitle.setText(((ICatchFile) fileList.get(currentFileIndex)).getFileName());
            cancelLoadTask();
            loadTask = new LoadFileTask(mode);
            loadTask.execute();
        }
    }

    private void setControlsClickable(boolean state) {
        // Called with false while the loading overlay shows, so no control can start a second task
        // in the meantime.
        playControls.getLabel().setClickable(state);
        playControls.getValue().setClickable(state);
        seekViews.getButtonThree().setClickable(state);
        seekViews.getButtonFour().setClickable(state);
        seekViews.getButtonTwo().setClickable(state);
        seekViews.getButtonOne().setClickable(state);
        mRlVideo.setClickable(state);
    }

    public void togglePlayback() {
        getAccountStore().setVideoClick();
    }

    private void bindClickListeners() {

        // The video view uses a ClickDebouncer, and the buttons below use a ClickThrottle built
        // with 500 ms.
        View.OnClickListener listener = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {

                switch (v.getId()) {
                    case R.id.video_view:

                        togglePlayback();

                        break;
                }
            }
        };
        mVideoView.setOnClickListener(listener);

        // Button control with click view
        View.OnClickListener controlListener = new ClickThrottle(500L) {
            @Override
            public void onThrottledClick(View view) {
                // blkbx_button_two calls the fragment's private setBtnPlay; the other ids call the
                // account store directly.
                switch (view.getId()) {
                    case R.id.label_top:
                        getAccountStore().setBtnFront();
                        break;
                    case R.id.label_bottom:
                        getAccountStore().setBtnRearMode();
                        break;
                    case R.id.blkbx_button_one:
                        getAccountStore().setBtnNext();
                        break;
                    case R.id.blkbx_button_two:
                        setBtnPlay();
                        break;
                    case R.id.blkbx_button_four:
                        getAccountStore().setBtnPrevious();
                        break;
                    case R.id.blkbx_button_three:
                        getAccountStore().setBtnStop();
                        break;
                }
            }
        };

        seekViews.getButtonThree().setOnClickListener(controlListener);
        seekViews.getButtonTwo().setOnClickListener(controlListener);
        seekViews.getButtonOne().setOnClickListener(controlListener);
        seekViews.getButtonFour().setOnClickListener(controlListener);

        playControls.getLabel().setOnClickListener(controlListener);
        playControls.getValue().setOnClickListener(controlListener);
    }

    private void resizeVideoLayout(int heightPx) {
        LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
        // getDimension returns pixels, and dividing by density turns the value back into a dp
        // count that is then used as pixels, e.g. 24 px at density 3 gives 8.
        int dp8 = (int) (getResources().getDimension(R.dimen.dp_8) / getResources().getDisplayMetrics().density);
        videoLayoutParams.setMargins(dp8, dp8, dp8, dp8);
        mRlVideo.setLayoutParams(videoLayoutParams);
    }

    private void startPrepareTask() {
        // The previous task is cancelled first so that only one instance runs and the stale one's
        // onPostExecute is skipped. startSetModeTask follows the same pattern.
        cancelPrepareTask();
        prepareTask = new PrepareVideoTask();
        prepareTask.execute();
    }

    private void startSetModeTask() {
        cancelSetModeTask();
        setModeTask = new SetModeTask();
        setModeTask.execute();
    }

    public void ignoreStopStreaming() {
        // Makes later teardowns leave the camera's playback running until initListeners clears the
        // flag.
        AppLogger.debug("ignoreStopStreaming");
        ignoreStop = true;
    }

    private void setBtnPlay() {
        // Goes through the account store, where controlListener was registered, instead of calling
        // the callback directly.
        getAccountStore().setBtnPlay();
    }

    private class LoadFileTask extends AsyncTask<Void, Void, Boolean> {
        int mode;

        private LoadFileTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the overlay and disables the controls for the whole load. channelReceived is
            // reset so this clip's channel record is read.
            mLnHide.setVisibility(View.VISIBLE);
            setControlsClickable(false);
            channelReceived = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadFileData(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLoadResult(success);
        }

        protected Boolean loadFileData(Void... params) {

            // The lists are cleared before loading, so a failed load leaves them empty rather than
            // holding the previous clip's data.
            thumbnailList.clear();
            timeList.clear();
            pathList.clear();


            try {
                // The path is prefixed with "D:". There is a 500 ms pause after the call and
                // before the result is checked.
                boolean pathResult = getDataStore().setPathForUserdata("D:" + currentFile.getFilePath());
                Thread.sleep(500);
                if (pathResult) {
                    LogUtil.logTagged(logTag, "Set path success");
//                  data acquisition
                    for (int i = 0; i < 241; i++) {
                        // Each of the 241 passes fetches one batch of ints and writes up to 32 of
                        // them into the 128-byte block at i × 128; any ints beyond 32 are ignored.
                        frameIndexList.clear();
                        frameIndexList = getDataStore().getStreamingUserData();
                        int blockWords = Math.min(frameIndexList.size(), 128 / 4);
                        for (int j = 0; j < blockWords; j++) {
                            int value = frameIndexList.get(j);
                            // The int is packed big-endian, e.g. 0x12345678 becomes 12 34 56 78.
                            // The byte cast keeps only the low eight bits, so sign extension from
                            // the shift doesn't matter.
                            responseBuffer[i * 128 + j * 4] = (byte) ((value & 0xff000000) >> 24);
                            responseBuffer[i * 128 + j * 4 + 1] = (byte) ((value & 0xff0000) >> 16);
                            responseBuffer[i * 128 + j * 4 + 2] = (byte) ((value & 0xff00) >> 8);
                            responseBuffer[i * 128 + j * 4 + 3] = (byte) (value & 0xff);
                        }
                    }
//                  data parse
                    List<byte[]> partitions = DeviceUtils.splitByPattern(commandBytes, responseBuffer);
                    LogUtil.logTagged(logTag, "" + partitions.size());

                    // The buffer is split on the single-byte pattern in commandBytes. The first
                    // and last partitions are skipped, as is any record whose first byte matches
                    // none of the four tags. A zero-length partition throws here, which the catch
                    // turns into a failed load.
                    for (int i = 1; i < partitions.size() - 1; i++) {
                        if (partitions.get(i)[0] == 0x4d) {
                            thumbnailList.add(partitions.get(i));
                        }
                        if (partitions.get(i)[0] == 0x56) {
                            // ISO-8859-1 maps each byte to exactly one char, so the string keeps
                            // the record's byte count and values.
                            String val = new String(partitions.get(i), StandardCharsets.ISO_8859_1);
                            timeList.add(val);
                        }
                        if (partitions.get(i)[0] == 0x47) {
                            String val = new String(partitions.get(i), StandardCharsets.ISO_8859_1);
                            pathList.add(val);
                        }
                        if (partitions.get(i)[0] == 0x49) {
                            String val = new String(partitions.get(i), StandardCharsets.ISO_8859_1);
                            if (!channelReceived) {
                                parseChannel(val);
                                channelReceived = true;
                            }
                        }
                    }
                    // Returns true even if no record matched a tag. The seek listener tolerates
                    // the resulting empty lists.
                    return true;
                } else {
                    LogUtil.logTagged(logTag, "Set path fail");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        protected void onLoadResult(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                menuView.showData(thumbnailList);
                autoPlayEnabled = false;
                LogUtil.logTagged(logTag, "Play mMode : " + mode);
                switch (channelNumber) {
                    case 0:
                        mode = 0;
                        playControls.getValue().setClickable(false);
                        playControls.getLabel().setTextColor(getColor(R.color.colorWhite));
                        playControls.getValue().setTextColor(getColor(R.color.itemUnSelectTextUnLevel));
                        selectedMode = 0;
                        // The camera is in rear mode but only front is available. currentFile is
                        // pointed at a neighbour (the next clip, else the previous, else the
                        // first) and the camera is switched to front. PrepareVideoTask then sees
                        // autoPlayEnabled, opens that neighbour, stops it, restores the indexed
                        // clip and reloads it.
                        if (playbackMode == 1) {
                            LogUtil.logTagged(logTag, "Trying to play previous mVideo. Then stop & set channel to FRONT");
                            if (currentFileIndex < fileList.size() - 1) {
                                currentFile = (ICatchFile) fileList.get(currentFileIndex + 1);
                            } else if (currentFileIndex > 0) {
                                currentFile = (ICatchFile) fileList.get(currentFileIndex - 1);
                            } else {
                                currentFile = (ICatchFile) fileList.get(0);
                            }
                            autoPlayEnabled = true;
                            startSetModeTask();
                        } else {
                            startPrepareTask();
                        }
                        break;
                    case 1:
                        playControls.getValue().setClickable(true);
                        // The wanted mode is compared with the camera's current mode.
                        // PrepareVideoTask starts directly when they match; otherwise SetModeTask
                        // switches the camera first and then chains into PrepareVideoTask.
                        if (mode == 0) {
                            playControls.getLabel().setTextColor(getColor(R.color.colorWhite));
                            playControls.getValue().setTextColor(getColor(R.color.itemUnSelectTextBrownStrong));

                            if (playbackMode == 0) {
                                startPrepareTask();
                            } else {
                                startSetModeTask();
                            }
                        } else {
                            playControls.getLabel().setTextColor(getColor(R.color.itemUnSelectTextBrownStrong));
                            playControls.getValue().setTextColor(getColor(R.color.colorWhite));

                            if (playbackMode == 1) {
                                startPrepareTask();
                            } else {
                                startSetModeTask();
                            }
                        }
                        break;
                    default:

                        getMainActivity().showError();
                        break;
                }
            } else {
                // A failed load moves on to the next clip, or from the last clip leaves fullscreen
                // and pops the fragment.
                LogUtil.logTagged(logTag, "Get data Fail");
                if (currentFileIndex < fileList.size() - 1) {
                    currentFileIndex++;
                    resetVideoState();
                    setBtnPlay();
                } else {
                    getMainActivity().setFullScreen(false);
                    fragmentStack.popBackStack();
                }
            }
        }
    }

    private void resetVideoState() {
        // Returns at once if already buffering, so repeated calls tear down only once. Otherwise
        // the state is set first, the workers are stopped, the UI is reset, and the camera's
        // playback is stopped unless ignoreStop is set.
        if (playState == stateBuffering) {
            return; // If already stopped return
        }

        playState = stateBuffering;

        cancelAllPlayback();
        mVideoView.setBackgroundColor(getColor(R.color.colorBlack));
        seekViews.getButtonTwo().setImageResource(R.drawable.img_start_2);
        seekViews.getSeekBar().setProgress(0);
        seekViews.getSeekBar().setSecondaryProgress(0);

        if (!ignoreStop) {
            fileController.stopPlayback();
        }
    }

    private void cancelLoadTask() {
        // cancel(true) interrupts doInBackground, and a cancelled AsyncTask skips onPostExecute.
        // Nulling the field lets the next start create a fresh task; the other two cancel methods
        // do the same.
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
    }

    private void cancelPrepareTask() {
        if (prepareTask != null) {
            if (!prepareTask.isCancelled()) {
                prepareTask.cancel(true);
            }
            prepareTask = null;
        }
    }

    private void cancelSetModeTask() {
        if (setModeTask != null) {
            if (!setModeTask.isCancelled()) {
                setModeTask.cancel(true);
            }
            setModeTask = null;
        }
    }

    private class PrepareVideoTask extends AsyncTask<Void, Void, Boolean> {
        boolean fileReady = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the file is opened and the workers are
            // started there, before waitForStream polls on a background thread.
            fileReady = fileController.openFile(currentFile);
            if (fileReady) {
                frameReady = false;
                int videoDuration = fileController.getDuration();
                LogUtil.logTagged(logTag, "Duration of mVideo : " + videoDuration);

                // Auto-play branch: stops the file just opened, restores the indexed clip, and
                // puts the fragment back into buffering so that setBtnPlay reloads it. fileReady
                // stays true, so waitForStream still polls frameReady.
                if (autoPlayEnabled) {
                    if (!ignoreStop) {
                        fileController.stopPlayback();
                    }
                    currentFile = (ICatchFile) fileList.get(currentFileIndex);
                    initPlayback();
                    setBtnPlay();
                    return;
                }

                // A duration below 50 counts as unplayable. Setting fileReady to false makes
                // waitForStream return false, and onWaitResult then moves to the next clip.
                if (videoDuration < 50) {
                    fileReady = false;
                    return;
                }

                seekViews.getButtonTwo().setImageResource(R.drawable.img_pause_2);
                // The max uses the same units as FrameHandler's presentationTime × 100 progress.
                // The time label shows the duration divided by 100.
                seekViews.getSeekBar().setMax(videoDuration);
                seekViews.getTimeText().setText(DeviceUtils.formatDuration(videoDuration / 100));
                resetVideoState();
                // The pool has two threads, one for the decode loop and one for the audio loop.
                executor = Executors.newFixedThreadPool(2);
                // frameFuture is set before the task runs, since the task's loop reads it.
                frameFuture = new FutureTask<>(new FrameDecodeTask(), null);
                executor.execute((FutureTask) frameFuture);
                // submit treats the Thread subclass as a plain Runnable, so its run executes on a
                // pool thread, and cancelling audioFuture interrupts that thread.
                audioFuture = executor.submit(new AudioPlayThread(), null);
                // Set only after both workers have started. FrameHandler ignores frames until
                // playState is statePlaying.
                playState = statePlaying;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return waitForStream(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onWaitResult(result);
        }

        /**
         * Polls frameReady every 250 ms for at most 150 sleeps, about 37.5 s. When the file did
         * not open, it returns false without waiting.
         */
        protected Boolean waitForStream(Void... params) {
            if (fileReady) {
                int maxRetries = 150;
                while (true) {
                    if (frameReady) {
                        return true;
                    }
                    try {
                        Thread.sleep(250);
                        LogUtil.logTagged(logTag, "Delay time : " + maxRetries);
                        if (--maxRetries == 0) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            return fileReady;
        }

        protected void onWaitResult(Boolean success) {
            super.onPostExecute(success);
            // On success the overlay is hidden and the controls are enabled, but the rear control
            // stays locked for channel 0. On failure the next clip is loaded, or on the last clip
            // only the progress bar is hidden and the overlay stays visible.
            if (success) {

                mLnHide.setVisibility(View.GONE);
                setControlsClickable(true);

                if (channelNumber == 0) {
                    playControls.getValue().setClickable(false);
                }
            } else {
                if (currentFileIndex < fileList.size() - 1) {
                    currentFileIndex++;
                    resetVideoState();
                    setBtnPlay();
                } else {
                    mPbBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private class SetModeTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mLnHide.setVisibility(View.VISIBLE);
            setControlsClickable(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return setModeWithRetry(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onSetModeResult(success);
        }

        /**
         * Exceptions are turned into false so the retry sequence continues instead of failing the
         * task.
         */
        private boolean trySetMode(int mMode) {
            try {
                return getDataStore().setLiveFrontOrRear(mMode);
            } catch (Exception e) {
                return false;
            }
        }

        private void sleepMillis(int ms) {
            try {
                Thread.sleep(ms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Waits 3 s, then makes up to three attempts 1 s apart. Success on the first or second
         * attempt adds a 1 s settle delay, while the third attempt's result is returned directly;
         * a first-try success takes about 4 s in total.
         */
        protected Boolean setModeWithRetry(Void... params) {
            sleepMillis(3000);

            if (!trySetMode(selectedMode)) {
                LogUtil.logTagged(logTag, "Retry set mMode 1");
                sleepMillis(1000);
                if (!trySetMode(selectedMode)) {
                    LogUtil.logTagged(logTag, "Retry set mMode 2");
                    sleepMillis(1000);
                    return trySetMode(selectedMode);
                }
            }

            sleepMillis(1000);
            return true;
        }

        protected void onSetModeResult(Boolean success) {
            super.onPostExecute(success);
            // The overlay stays visible on success because PrepareVideoTask follows. playbackMode
            // is updated only once the camera has accepted the mode.
            mLnHide.setVisibility(View.VISIBLE);
            if (success) {
                LogUtil.logTagged(logTag, "Set mMode success : " + selectedMode);
                playbackMode = selectedMode;
                startPrepareTask();
            } else {
                mLnHide.setVisibility(View.GONE);
                setControlsClickable(true);
                getMainActivity().showError();
            }
        }
    }

    /**
     * The constructor allocates the shared 640×360 ARGB_8888 frameBitmap before the task is
     * submitted, so FrameHandler always draws into a bitmap of that size.
     */
    private class FrameDecodeTask implements Runnable {
        /**
         * The SDK writes each frame into this array. copyPixelsFromBuffer reads 640 × 360 × 4 =
         * 921,600 bytes from position 0, which is half of it.
         */
        private final byte[] frameBytes = new byte[1843200];
        private final ByteBuffer frameBuffer = ByteBuffer.wrap(frameBytes);

        private FrameDecodeTask() {
            frameBitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void run() {
            ICatchFrameBuffer mBuffer = new ICatchFrameBuffer();
            mBuffer.setBuffer(frameBytes);

            // Reset so that progress is not computed from a previous clip before the first frame.
            presentationTime = -1;
            while (!frameFuture.isCancelled() && !Thread.currentThread().isInterrupted()) {

                try {
                    frameReady = mediaSession.getNextVideoFrame(mBuffer);
                } catch (CameraException e) {
                    e.printStackTrace();
                    return;
                } catch (StreamException e) {
                    e.printStackTrace();
                    return;
                } catch (InvalidSessionException e) {
                    e.printStackTrace();
                    return;

                } catch (FileException e) {
                    e.printStackTrace();
                    return;
                } catch (PlaybackException e) {
                    e.printStackTrace();
                    return;
                } catch (BufferException e) {
                    // A buffer error is retried after 3 s. The other listed SDK errors end the
                    // loop.
                    e.printStackTrace();
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    continue;
                } catch (
                        StorageException e) {
                    e.printStackTrace();
                    return;
                } catch (
                        DecodeException e) {
                    e.printStackTrace();
                    return;
                } catch (MediaException e) {
                    // MediaException and unexpected exceptions are only logged and fall through to
                    // the frameReady check.
                    e.printStackTrace();
                } catch (Exception unexpected) {
                    unexpected.printStackTrace();
                }

                // With no frame the loop waits 3 s. An interrupted sleep clears the interrupt
                // flag, so the exit then depends on frameFuture.isCancelled().
                if (!frameReady) {
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                presentationTime = mBuffer.getPresentationTime();

                // copyPixelsFromBuffer advances the buffer's position, so it must be rewound
                // before every frame.
                frameBuffer.rewind();
                frameBitmap.copyPixelsFromBuffer(frameBuffer);
                frameHandler.
                        obtainMessage(stateBuffering)
                        .
                        sendToTarget();

                // Called after each frame is posted. Every frame after the first repeats the call.
                dismissProgressDialog();

            }

        }

    }

    private class AudioPlayThread extends Thread {
        @Override
        public void run() {

            // Clips without audio end the task at once, so no AudioTrack is created.
            if (!fileController.hasAudio()) {
                return;
            }

            // The stream is 44.1 kHz, stereo, 16-bit PCM, using the smallest buffer the platform
            // allows for that format.
            int bufferSize = AudioTrack.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);

            final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STREAM);
            audioTrack = track;
            track.play();
            byte[] audioBytes = new byte[524288];
            ICatchFrameBuffer audioBuffer = new ICatchFrameBuffer();
            audioBuffer.setBuffer(audioBytes);

            // Cancelling audioFuture or interrupting the thread ends the loop.
            while (!Thread.currentThread().isInterrupted()) {

                // This local shadows the fragment's frameReady, so the audio loop never affects
                // waitForStream.
                boolean frameReady = false;
                try {
                    frameReady = mediaSession.getNextAudioFrame(audioBuffer);

                } catch (CameraException e) {
                    e.printStackTrace();
                    break;
                } catch (StreamException e) {
                    e.printStackTrace();
                    break;
                } catch (InvalidSessionException e) {
                    e.printStackTrace();
                    break;
                } catch (FileException e) {
                    e.printStackTrace();
                    break;
                } catch (PlaybackException e) {
                    e.printStackTrace();
                    break;
                } catch (BufferException e) {
                    e.printStackTrace();

                    try {
                        // Unlike the video loop, an interrupted sleep breaks out here. The
                        // interrupt flag is cleared by the exception, so the loop condition alone
                        // would not stop it.
                        Thread.sleep(3000);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        break;
                    }
                    continue;
                } catch (StorageException e) {
                    e.printStackTrace();
                    break;
                } catch (FrameException e) {
                    e.printStackTrace();
                } catch (MediaException e) {
                    e.printStackTrace();
                } catch (Exception unexpected) {
                    unexpected.printStackTrace();
                }

                if (!frameReady) {
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    continue;
                }

                // Writes only the bytes the SDK reported for this frame from the 512 KiB array.
                track.write(audioBuffer.getBuffer(), 0, audioBuffer.getFrameSize());
                dismissProgressDialog();
            }
        }
    }

    @Override
    public void onPause() {
        // Every pause tears everything down, including the pause that setBtnStop triggers.
        super.onPause();
        stopAllAndHide();
    }

    @Override
    protected void initViews() {

        // Registers the callbacks first because setBtnPlay at the end of this method goes through
        // the same store.
        getAccountStore().setCallback(controlListener);
        getMainActivity().setHeaderMode(0);
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            getSettings().setAppOperate(true);
        }
        deviceMode = getSettings().getOverlayData().getSpeed();
        // Speed unit 2 selects the mile label. FrameHandler and the seek bar use the same test.
        int modeResId = (deviceMode == 2) ? R.string.start_speed_m : R.string.start_speed_km;
        modeLabel = getString(modeResId);

        bindClickListeners();
        frameIndexList = new ArrayList<>();
        durationLabel = getString(R.string.video_length) + ":";
        timeLabel = getString(R.string.recording_time) + ":";
        rowLabelOne = getString(R.string.ggs_one);
        rowLabelTwo = getString(R.string.ggs_two);
        rowLabelThree = getString(R.string.ggs_three);
        unitLabel = getString(R.string.second);
        infoViews.getMetricFive().setText(timeLabel + "0.000" + modeLabel);
        infoViews.getMetricSix().setText(durationLabel + "0.0" + unitLabel);
        // Saved before any orientation change so that the portrait layout can be restored later.
        portraitLayoutParams = mRlVideo.getLayoutParams();

        // initPlayback leaves playState at buffering, so this setBtnPlay starts the first load.
        initPlayback();
        setBtnPlay();
        menuView.setupChart();
    }

    @Override
    protected void initListeners() {
        ignoreStop = false;
        // Clears ignoreStop for this view and arranges for the one-time 16:9 sizing on the first
        // layout.
        watchVideoLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pb_stream;
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        infoViews = new MetricsViewHolder(rootView);
        playControls = new SummaryViewHolder(rootView);
        seekViews = new PlayerControlsViewHolder(rootView);
        menuView = new SensorChartHolder(rootView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait restores the saved params and then reapplies the stored 16:9 height with
        // margins. Landscape hides the controls and lets the video fill its parent.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setControlsVisibility(View.VISIBLE);
                mRlVideo.setLayoutParams(portraitLayoutParams);
                isFullscreen = false;
                resizeVideoLayout((int) videoHeight);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Screen size and the fill-parent params are computed on the first landscape
                // change and reused afterwards.
                if (screenWidth == 0 || screenHeight == 0 || fullscreenLayoutParams == null) {
                    screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                    screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());
                    fullscreenLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                }
                setControlsVisibility(View.GONE);
                mRlVideo.setLayoutParams(fullscreenLayoutParams);
                isFullscreen = true;
                break;
        }
    }

    public Fragment setFileList(ArrayList mediaList) {
        // Unwraps each RemoteFileItem into its ICatchFile; the cast fails on any other element
        // type. It returns this so that a caller can chain it when creating the fragment.
        fileList = new ArrayList();
        for (Iterator iterator = mediaList.iterator(); iterator.hasNext(); ) {
            RemoteFileItem file = (RemoteFileItem) iterator.next();
            fileList.add(file.getiCatchFile());
        }
        return this;
    }

}
