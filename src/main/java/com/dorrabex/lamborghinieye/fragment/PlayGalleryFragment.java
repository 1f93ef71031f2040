/*
 * Plays a list of local video files one after another and, during playback, shows sensor readings
 * stored in each file next to the picture. Click handlers send requests to the account store,
 * where controlListener is registered as callback; its setBtnPlay runs a VideoLoadTask that points
 * the IjkVideoView at the current item. onPrepared then reads the first 96000 bytes of the file
 * into per-second record lists and starts a background thread. That thread posts the play position
 * every 800 ms to ProgressHandler, which moves the seek bar, shows the matching readings and
 * advances to the next file near the end.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickDebouncer;
import app.blackbox.BlackboxManager;
import app.device.ClickThrottle;
import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.device.LogUtil;
import app.device.MediaFileManager;

import app.log.AppLogger;

import app.model.RemoteFileItem;

import app.settings2.PlayerManager;

import app.ui.MetricsViewHolder;
import app.ui.PlayerControlsViewHolder;
import app.ui.SensorChartHolder;
import app.ui.SummaryViewHolder;

import app.ui.base.BaseFragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.media.IjkVideoView;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 *
 * 비디오 재생 및 안내 화면, 재생중 센서데이터 표시
 */
public class PlayGalleryFragment extends BaseFragment implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    /**
     * Position of the playing item in videoItems and titleList; setBtnNext, setBtnPrevious and
     * playNext change it before a reload.
     */
    private int index;
    /**
     * Track number given to selectTrack when a video loads: 0 after setBtnFront or a mode-0 file,
     * 1 after setBtnRear.
     */
    private byte pendingSeek;

    private VideoLoadTask loadTask;
    private Thread progressThread;
    /**
     * Loop flag for the progress thread, written on the main thread and read by the worker;
     * clearing it ends the loop after the current sleep, and ProgressHandler ignores the end
     * sentinel while it is false.
     */
    private boolean progressRunning;

    /**
     * Holds the playable items; titleList holds their names at the same indexes, and both are
     * filled together by setVideos.
     */
    private ArrayList videoItems;
    private ArrayList titleList;

    // record separator ('$') inside the video file header
    private final byte[] markerBytes = new byte[]{36};

    /**
     * True while the screen is in landscape, set by onConfigurationChanged and read by
     * setVideoClick to choose whether to leave or enter full screen.
     */
    public boolean landscape = false;

    /**
     * Its no-argument Handler constructor binds it to the looper of the thread that builds the
     * fragment; handleMessage changes views, so that has to be the main thread.
     */
    private final ProgressHandler progressHandler = new ProgressHandler();

    /**
     * Records parsed from the file header by loadFrames: descriptionTexts and subtitleTexts are
     * read one entry per second of playback, frameData twenty entries per second.
     */
    private final ArrayList subtitleTexts = new ArrayList();
    private final ArrayList frameData = new ArrayList();
    private final ArrayList descriptionTexts = new ArrayList();

    /**
     * Value sent in msg.arg1 when playback is within 700 ms of the end; ProgressHandler checks for
     * the same literal -99.
     */
    private final int emptyPosition = -99;
    private String labelValue;
    private String suffixValue;
    /**
     * Height computed once from the layout width at 16:9, kept so portrait mode can restore it
     * after landscape.
     */
    private double videoHeight;

    /**
     * True while track 0 is selected; setBtnRear clears it and setBtnFront sets it again, and
     * updateModeButtons uses it to colour the two top labels.
     */
    private boolean enabled = true;

    private final String TAG = "PlayGalleryFragment";

    /**
     * Layout params of the video area captured before watchVideoLayout replaces them, put back
     * when returning to portrait.
     */
    private ViewGroup.LayoutParams originalLayoutParams;
    private ViewGroup.LayoutParams fullscreenLayoutParams;
    private MetricsViewHolder infoViews;
    private SummaryViewHolder topViews;
    private PlayerControlsViewHolder bottomViews;

    @BindView(R.id.lnSeek)
    LinearLayout mLnSeek;

    @BindView(R.id.lnInfo)
    LinearLayout mLnInfo;

    @BindView(R.id.txtDayHour)
    LamborghiniTextView mTxtTitle;

    @BindView(R.id.lllMenu)
    LinearLayout mllMenu;

    @BindView(R.id.mLnMenuStatus)
    LinearLayout mLnMenuStatus;

    @BindView(R.id.mLnParent)
    LinearLayout mLnParent;

    @BindView(R.id.mVideo)
    IjkVideoView mVideo;

    @BindView(R.id.mRlVideo)
    RelativeLayout mRlVideo;

    @BindView(R.id.mLnHighSpeed)
    LinearLayout mLnHighSpeed;

    @BindView(R.id.mIconHighSpeed)
    ImageView mIconHighSpeed;

    @BindView(R.id.mLnChart)
    LinearLayout mLnChart;

    @BindView(R.id.mDivider)
    View mDivider;

    @BindView(R.id.mLnHide)
    LinearLayout mLnHide;

    private SensorChartHolder miscViews;

    /**
     * Speed setting from the overlay data; value 2 picks a different unit suffix, scales the value
     * in ProgressHandler and swaps the high-speed icon.
     */
    private int playerMode;

    private int screenWidth = 0;
    /**
     * Channel mode parsed from the file header; 0 disables the second top label, 1 allows
     * switching to track 1.
     */
    private int sampleMode = 1;

    /**
     * Turns the top labels, the four player buttons and the video area on or off together, so
     * nothing can be tapped while VideoLoadTask swaps the video.
     */
    private void applyControlsClickable(boolean clickable) {
        topViews.getLabel().setClickable(clickable);
        topViews.getValue().setClickable(clickable);
        bottomViews.getButtonOne().setClickable(clickable);
        bottomViews.getButtonTwo().setClickable(clickable);
        bottomViews.getButtonThree().setClickable(clickable);
        bottomViews.getButtonFour().setClickable(clickable);
        // The seek bar is disabled on every call, whatever the argument.
        bottomViews.getSeekBar().setEnabled(false);
        mRlVideo.setClickable(clickable);
    }

    /**
     * Replaces the video area's params with full width, the given height and an equal margin on
     * all four sides.
     */
    private void applyVideoLayoutHeight(int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, height);

        // The dimension in pixels is divided by density, giving back a dp count that is then used
        // as pixels; if it resolves to 8 px at density 2.0, the margin is 4 px.
        int margin = (int) (getResources().getDimension(R.dimen.dp_4) / getResources().getDisplayMetrics().density);
        layoutParams.setMargins(margin, margin, margin, margin);
        mRlVideo.setLayoutParams(layoutParams);
    }

    /**
     * Starts a worker that samples the play position about every 800 ms and posts it to
     * progressHandler until the position reaches the duration or progressRunning is cleared;
     * callers set progressRunning to true first, or the loop ends at once.
     */
    private void startProgressThread() {
        // A one-element array, because the anonymous Runnable can only capture effectively final
        // locals but must update the position between passes.
        final int[] position = new int[1];
        progressThread = new Thread(new Runnable() {

            public void run() {

                // The position starts at 0, so a duration of 0 or less skips the loop and no
                // message is posted.
                while ((position[0] < mVideo.getDuration()) && progressRunning) {

                    try {
                        Thread.sleep(800L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    position[0] = mVideo.getCurrentPosition();

                    Message message = progressHandler.obtainMessage();

                    LogUtil.logTagged("PlayGalleryFragment", "Duration: " + mVideo.getDuration());
                    LogUtil.logTagged("PlayGalleryFragment", "Progress: " + (700 + position[0]));

                    // Within 700 ms of the end the sentinel is sent instead of the position; with
                    // a 10000 ms duration and position 9400, 9400 + 700 = 10100 is at least 10000,
                    // so arg1 becomes -99.
                    if (mVideo.getDuration() <= position[0] + 700) {
                        message.arg1 = emptyPosition;
                    } else {
                        message.arg1 = position[0];
                    }
                    progressHandler.sendMessage(message);

                }
            }

        });
        progressThread.start();
    }

    /**
     * Stops the worker only if it is still running; a thread that has already ended stays in the
     * field.
     */
    private void stopProgressThread() {

        if (progressThread != null) {

            if (progressThread.isAlive()) {

                progressRunning = false;
                // The interrupt breaks the sleep, but the catch only logs it, so one more message
                // can be posted before the loop sees the cleared flag.
                progressThread.interrupt();
                progressThread = null;

            }

        }

    }

    /**
     * Sets sampleMode from a header record and colours and enables the two top labels to match;
     * mode 0 also forces track 0, so a later load does not ask for a track the file lacks.
     */
    private void updateModeButtons(String data) {

        sampleMode = DeviceUtils.parseChannel(data);

        if (sampleMode == 0) {

            topViews.getLabel().setTextColor(getColor(R.color.video_play_menu_text_normal_color));
            topViews.getValue().setTextColor(getColor(R.color.video_play_menu_text_disable_color));
            topViews.getValue().setEnabled(false);
            topViews.getValue().setClickable(false);
            // With only one channel the selection resets to track 0 and the enabled state.
            pendingSeek = 0;
            enabled = true;

        } else {

            topViews.getValue().setEnabled(true);
            topViews.getValue().setClickable(true);

            // enabled true means track 0 is selected, so the second label gets the selected
            // colour; after setBtnRear the colours are swapped.
            if (enabled) {
                topViews.getLabel().setTextColor(getColor(R.color.video_play_menu_text_normal_color));
                topViews.getValue().setTextColor(getColor(R.color.video_play_menu_text_selected_color));
            } else {
                topViews.getLabel().setTextColor(getColor(R.color.video_play_menu_text_selected_color));
                topViews.getValue().setTextColor(getColor(R.color.video_play_menu_text_normal_color));
            }

        }

    }


    /**
     * Called from onPrepared after the header has been read: skips videos that are too short,
     * otherwise starts progress tracking and unlocks the top labels.
     */
    private void checkDurationAndStart() {

        LogUtil.logTagged("Video Durations", "" + mVideo.getDuration());

        // getDuration is divided as an integer before the cast, so any duration under 1000 ms
        // becomes 0 and counts as too short; 1500 ms gives 1.0 and plays.
        float durationSeconds = (float) (mVideo.getDuration() / 1000);

        if (durationSeconds < 0.5F) {
            // A too-short video moves on to the next item, or, on the last item, stops and
            // releases the player and clears the readouts.
            if (index < videoItems.size() - 1) {
                playNext();
            } else {
                mVideo.stopPlayback();
                mVideo.release(true);
                this.resetPlaybackUi();
            }
        } else {
            // The old thread is stopped before the flag is set and a new one started, so two
            // workers never post positions at the same time.
            this.stopProgressThread();
            this.progressRunning = true;
            this.startProgressThread();
            topViews.getLabel().setClickable(true);
            topViews.getValue().setClickable(true);
        }
    }

    /**
     * Moves to the next item and reloads it; after the last item it leaves full screen and pops
     * this fragment off the back stack.
     */
    private void playNext() {
        if (index < videoItems.size() - 1) {
            ++index;
            loadCurrentVideo();
        } else {
            getMainActivity().setFullScreen(false);
            fragmentStack.popBackStack();
        }
    }

    /**
     * From API 29 the item's content URI is used, since direct file paths are then read through
     * the content resolver; older versions use the plain path.
     */
    private Uri resolveUri(RemoteFileItem item) {
        String uriString =
                Build.VERSION.SDK_INT >= 29 ? item.getContentUri() : item.getFilePath();
        AppLogger.debug("URI : " + uriString);
        return Uri.parse(uriString);
    }

    /**
     * Reads the start of the current file, splits it at '$' markers and sorts the pieces by their
     * first byte into frameData, descriptionTexts and subtitleTexts, taking channel mode from the
     * first record whose first byte is 73; the lists are then fed to the chart.
     */
    private void loadFrames(int position) {

        Uri uri = resolveUri((RemoteFileItem) videoItems.get(index));

        // The lists are cleared before the try, so if opening or reading fails they stay empty
        // rather than keeping the previous video's data.
        frameData.clear();
        subtitleTexts.clear();
        descriptionTexts.clear();

        try {
            FileInputStream fis;
            // API 29 and above read through a descriptor from the content resolver, matching the
            // content URI from resolveUri; older versions open the path as a File.
            if (Build.VERSION.SDK_INT >= 29) {
                ParcelFileDescriptor descriptor = getMainActivity().getContentResolver().openFileDescriptor(uri, "r");
                if (descriptor != null) {
                    descriptor.getFileDescriptor();
                }

                fis = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
            } else {
                File videoFile = new File(uri.toString());
                fis = new FileInputStream(videoFile);
            }

            BufferedInputStream bis = new BufferedInputStream(fis);
            // Only the first 96000 bytes are examined; all records must lie inside this block, and
            // bytes past what read fills stay zero.
            byte buf[] = new byte[96000];
            try {
                bis.read(buf);
            } finally {
                bis.close();
                fis.close();
            }

            List buckets = DeviceUtils.splitByPattern(markerBytes, buf);
            boolean modeRead = false;

            // Runs from index 1 to size - 2, so the first and last pieces of the split are never
            // used.
            for (int i = 1; i < buckets.size() - 1; i++) {

                if (((byte[]) buckets.get(i))[0] == 77) {
                    frameData.add((byte[]) buckets.get(i));
                }
                if (((byte[]) buckets.get(i))[0] == 86) {
                    String description = new String((byte[]) buckets.get(i), StandardCharsets.ISO_8859_1);
                    descriptionTexts.add(description);
                }
                if (((byte[]) buckets.get(i))[0] == 71) {
                    String subtitle = new String((byte[]) buckets.get(i), StandardCharsets.ISO_8859_1);
                    subtitleTexts.add(subtitle);
                }
                // modeRead makes only the first such record count; later ones are ignored.
                if (((byte[]) buckets.get(i))[0] == 73 && !modeRead) {
                    String modeData = new String((byte[]) buckets.get(i), StandardCharsets.ISO_8859_1);
                    modeRead = true;
                    this.updateModeButtons(modeData);
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        miscViews.showData(frameData);

        // With no frame records the mode is set from "CH:0" instead of whatever the previous file
        // or a stray record left.
        if (frameData.isEmpty()) {
            this.updateModeButtons("CH:0");
        }

    }

    // 비디오 재생 화면이 full mode 인지 아닌지 판단 후 visible 설정
    private void setChromeVisibility(int mode) {

        mTxtTitle.setVisibility(mode);
        mLnMenuStatus.setVisibility(mode);
        mLnSeek.setVisibility(mode);
        mLnInfo.setVisibility(mode);
        mllMenu.setVisibility(mode);
        mDivider.setVisibility(mode);

        // Full-screen mode (GONE) uses a plain white parent background; normal mode uses the
        // portrait drawable.
        if (mode == View.GONE) {
            mLnParent.setBackgroundColor(Color.WHITE);
        } else {
            mLnParent.setBackgroundResource(R.drawable.bg_lnparent_portrait);
        }

    }

    // 비디오 화면 그려질 때의 크기와 위치값
    private void watchVideoLayout() {

        // Waits for the first layout pass, because the width is 0 before that.
        mRlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                // Height is width times 9/16; a width of 1080 px gives 607.5, cast down to 607.
                videoHeight = mRlVideo.getWidth() * (9.0 / 16.0);
                applyVideoLayoutHeight((int) videoHeight);
                // The listener removes itself, so the height is computed once and later layout
                // passes do not reset it.
                mRlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }

        });

    }

    /**
     * Swaps in the current video: onPreExecute covers the screen and locks the controls,
     * doInBackground only waits 200 ms, and onPostExecute configures and starts the player.
     */
    private class VideoLoadTask extends AsyncTask<Void, Integer, Boolean> {

        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(200L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the wait; listeners are set on every load, so onPrepared
         * runs for each new file and reads its header.
         */
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            mTxtTitle.setText((CharSequence) titleList.get(index));

            topViews.getLabel().setClickable(false);
            topViews.getValue().setClickable(false);
            mVideo.setRender(1);
            mVideo.setLooping(false);
            // Releases the previous player before setVideoPath, so the old stream does not keep
            // playing underneath.
            mVideo.release(true);
            mVideo.setOnCompletionListener(PlayGalleryFragment.this);
            mVideo.setOnPreparedListener(PlayGalleryFragment.this);

            Uri uri = resolveUri((RemoteFileItem) videoItems.get(index));

            mVideo.setVideoPath(uri.toString());
            // Applies the track chosen by setBtnFront or setBtnRear; onPrepared selects track 1
            // again when pendingSeek is 1.
            mVideo.selectTrack(pendingSeek);
            mVideo.start();

            bottomViews.getButtonTwo().setImageResource(R.drawable.video_pause_icon);
            mLnHide.setVisibility(View.GONE);
            applyControlsClickable(true);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Shows the mLnHide overlay and resets the readouts to zero text while the next file
            // loads.
            mLnHide.setVisibility(View.VISIBLE);
            applyControlsClickable(false);

            infoViews.getMetricTwo().setText(labelX + "0.0000");
            infoViews.getMetricThree().setText(labelY + "0.0000");
            infoViews.getMetricFour().setText(labelZ + "0.0000");

            infoViews.getMetricSix()
                    .setText(labelCategory + "0.0" + suffixCategory);
            infoViews.getMetricOne()
                    .setText("0.000000 0.000000");
            infoViews.getMetricFive()
                    .setText(labelValue + "0.000" + suffixValue);

        }

    }

    /**
     * Fills videoItems and titleList in the order given, replacing any earlier list; every element
     * must be a RemoteFileItem or the cast fails. Returns this so the call can be chained when the
     * fragment is built.
     */
    public Fragment setVideos(ArrayList items) {

        videoItems = new ArrayList();
        titleList = new ArrayList();

        for (Object o : items) {

            RemoteFileItem remoteItem = (RemoteFileItem) o;
            String title = remoteItem.getName();
            videoItems.add(remoteItem);
            titleList.add(title);

        }

        return this;
    }

    /**
     * Hands the tap to the account store, where controlListener.setVideoClick is the registered
     * handler.
     */
    public void onVideoTapped() {
        getAccountStore().setVideoClick();
    }

    /**
     * Leaves full screen, releases the player, ends the progress thread and calls the IJK native
     * profile end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getMainActivity().setFullScreen(false);
        mVideo.stopPlayback();
        mVideo.release(true);
        progressRunning = false;
        stopProgressThread();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Stopping the worker here keeps it from posting to views while the fragment is not visible;
     * the app-operate flag set in initListeners is cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.stopProgressThread();
        getSettings().setAppOperate(false);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Setup order matters: the callback is registered before any button can be used, labels are
     * built before VideoLoadTask.onPreExecute uses them, and videoItems must be filled before
     * loadCurrentVideo.
     */
    @Override
    protected void initListeners() {

        getAccountStore().setCallback(controlListener);
        getMainActivity().setHeaderMode(0);

        // App-operate is turned on only when the blackbox connection state is 1; onStop turns it
        // off.
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            getSettings().setAppOperate(true);
        }

        playerMode = getSettings().getOverlayData().getSpeed();
        // Picks one of two suffix strings by resource id, depending on whether playerMode is 2.
        suffixValue = getString(playerMode == 2 ? 2131624189 : 2131624167);
        bindClickListeners();
        labelCategory = getString(R.string.str_score_signal) + ":";
        labelValue = getString(R.string.obd_speed_title) + ":";
        labelX = getString(R.string.header_x);
        labelY = getString(R.string.header_y);
        labelZ = getString(R.string.header_z);
        suffixCategory = getString(R.string.volt_suffix);

        infoViews.getMetricFive()
                .setText(labelValue + "0.000" + suffixValue);
        infoViews.getMetricSix()
                .setText(labelCategory + "0.0" + suffixCategory);

        // Saved before watchVideoLayout installs the 16:9 params, so portrait can go back to the
        // original object.
        originalLayoutParams = mRlVideo.getLayoutParams();
        pendingSeek = 0;
        watchVideoLayout();
        // The camera gallery hands over the names of downloaded files; they play from the phone.
        if (getArguments() != null) {
            // Keeps the device videos whose names appear in the argument list; the order comes
            // from queryVideos, not from the list of names.
            List<String> names = getArguments().getStringArrayList("LIST_PLAY_VIDEO");
            ArrayList<RemoteFileItem> items = new ArrayList<>();
            for (Object item : new MediaFileManager().queryVideos(getMainActivity(), null)) {
                if (names.contains(((RemoteFileItem) item).getName())) {
                    items.add((RemoteFileItem) item);
                }
            }
            setVideos(items);
        }
        // Starts loading the item at index, which is 0 unless it was changed earlier.
        this.loadCurrentVideo();
        miscViews.setupChart();
    }

    /**
     * ButterKnife binds the annotated fields first; the holders then take their own views from the
     * same root.
     */
    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);
        infoViews = new MetricsViewHolder(rootView);
        topViews = new SummaryViewHolder(rootView);
        bottomViews = new PlayerControlsViewHolder(rootView);
        miscViews = new SensorChartHolder(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_player;
    }

    /**
     * Requests playback through the account store; the registered controlListener.setBtnPlay runs
     * a new VideoLoadTask.
     */
    private void loadCurrentVideo() {
        this.getAccountStore().setBtnPlay();
    }

    /**
     * Clears the parsed data and returns the time text, seek bar, chart and readouts to their
     * empty state, leaving only the labels without values.
     */
    private void resetPlaybackUi() {
        frameData.clear();
        descriptionTexts.clear();
        subtitleTexts.clear();
        bottomViews.getTitleText().setText("00:00:00");
        bottomViews.getSeekBar().setProgress(0);
        miscViews.hide();
        infoViews.getMetricTwo().setText(labelX);
        infoViews.getMetricThree().setText(labelY);
        infoViews.getMetricFour().setText(labelZ);
        infoViews.getMetricSix()
                .setText(labelCategory);
        infoViews.getMetricOne().setText("");
        infoViews.getMetricFive()
                .setText(labelValue);
        bottomViews.getButtonTwo()
                .setImageResource(R.drawable.video_play_icon);
    }

    /**
     * The video area uses a debounced listener; the top labels and four buttons share a listener
     * that drops clicks within 600 ms of the previous one, and each id maps to an account-store
     * request.
     */
    private void bindClickListeners() {

        ClickDebouncer videoClickListener = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View view) {
                if (view.getId() == R.id.mRlVideo) {
                    onVideoTapped();
                }
            }
        };

        mRlVideo.setOnClickListener(videoClickListener);
        ClickThrottle buttonClickListener = new ClickThrottle(600L) {
            @Override
            public void onThrottledClick(View view) {
                switch (view.getId()) {
                    case R.id.label_top:
                        getAccountStore().setBtnFront();
                        break;
                    case R.id.blkbx_button_one:
                        getAccountStore().setBtnNext();
                        break;
                    case R.id.blkbx_button_two:
                        setFinalTabState();
                        break;
                    case R.id.blkbx_button_four:
                        getAccountStore().setBtnPrevious();
                        break;
                    case R.id.label_bottom:
                        getAccountStore().setBtnRearMode();
                        break;
                    case R.id.blkbx_button_three:
                        getAccountStore().setBtnStop();
                }

            }
        };
        topViews.getLabel().setOnClickListener(buttonClickListener);
        topViews.getValue().setOnClickListener(buttonClickListener);
        bottomViews.getButtonTwo().setOnClickListener(buttonClickListener);
        bottomViews.getButtonThree().setOnClickListener(buttonClickListener);
        bottomViews.getButtonOne().setOnClickListener(buttonClickListener);
        bottomViews.getButtonFour().setOnClickListener(buttonClickListener);
    }

    /**
     * Sends the play/pause toggle through the account store to controlListener.setResumePause.
     */
    private void setFinalTabState() {
        this.getAccountStore().setResumePause();
    }

    /**
     * Receives the player requests from the account store and acts on this fragment's state.
     */
    private PlayerManager.PlayerCallback controlListener = new PlayerManager.PlayerCallback() {
        public void setBtnStop() {
            PlayGalleryFragment.this.getMainActivity().onBackPressed();
        }

        // Cancels a pending load before starting a new one, so quick button presses end in a
        // single current load.
        public void setBtnPlay() {
            if (PlayGalleryFragment.this.loadTask != null) {
                if (!PlayGalleryFragment.this.loadTask.isCancelled()) {
                    PlayGalleryFragment.this.loadTask.cancel(true);
                    PlayGalleryFragment.this.loadTask = null;
                }
            }

            PlayGalleryFragment.this.loadTask = new PlayGalleryFragment.VideoLoadTask();
            PlayGalleryFragment.this.loadTask.execute(new Void[0]);
        }

        // Runs only when track 1 is selected: colours the labels, selects track 0, stops progress
        // and reloads the same item.
        public void setBtnFront() {
            if (!PlayGalleryFragment.this.enabled) {
                PlayGalleryFragment.this.topViews.getLabel().setTextColor(PlayGalleryFragment.this.getColor(R.color.video_play_menu_text_normal_color));

                // In mode 1 the second label shows the selected colour; in mode 0 it shows the
                // disabled colour.
                if (PlayGalleryFragment.this.sampleMode == 1) {
                    PlayGalleryFragment.this.topViews.getValue().setTextColor(PlayGalleryFragment.this.getColor(R.color.video_play_menu_text_selected_color));
                } else {
                    PlayGalleryFragment.this.topViews.getValue().setTextColor(PlayGalleryFragment.this.getColor(R.color.video_play_menu_text_disable_color));
                }

                PlayGalleryFragment.this.pendingSeek = (byte) 0;
                PlayGalleryFragment.this.progressRunning = false;
                PlayGalleryFragment.this.loadCurrentVideo();
                PlayGalleryFragment.this.enabled = true;
            }

        }

        // Only when track 0 is selected and the file has mode 1: selects track 1 and reloads, so
        // onPrepared switches tracks.
        public void setBtnRear() {
            if ((PlayGalleryFragment.this.enabled) && (PlayGalleryFragment.this.sampleMode == 1)) {
                PlayGalleryFragment.this.topViews.getLabel().setTextColor(PlayGalleryFragment.this.getColor(R.color.video_play_menu_text_selected_color));
                PlayGalleryFragment.this.topViews.getValue().setTextColor(PlayGalleryFragment.this.getColor(R.color.video_play_menu_text_normal_color));
                PlayGalleryFragment.this.pendingSeek = (byte) 1;
                PlayGalleryFragment.this.progressRunning = false;
                PlayGalleryFragment.this.loadCurrentVideo();
                PlayGalleryFragment.this.enabled = false;
            }

        }

        // Does nothing on the last item; otherwise clears the readouts and plays the next one.
        public void setBtnNext() {
            if (PlayGalleryFragment.this.index < PlayGalleryFragment.this.videoItems.size() - 1) {
                PlayGalleryFragment.this.progressRunning = false;
                PlayGalleryFragment.this.resetPlaybackUi();
                PlayGalleryFragment.this.playNext();
            }

        }

        // Does nothing on the first item; otherwise steps back one and reloads.
        public void setBtnPrevious() {
            if (PlayGalleryFragment.this.index > 0) {
                PlayGalleryFragment fragment = PlayGalleryFragment.this;
                --fragment.index;
                PlayGalleryFragment.this.progressRunning = false;
                PlayGalleryFragment.this.resetPlaybackUi();
                PlayGalleryFragment.this.loadCurrentVideo();
            }
        }

        public void setBtnRearMode() {
        }

        public void setBtnRearEvent() {
        }

        // Pausing clears the flag so the worker exits on its own; resuming stops any old worker,
        // sets the flag and starts a new worker after the player.
        public void setResumePause() {
            if (PlayGalleryFragment.this.mVideo.isPlaying()) {
                PlayGalleryFragment.this.bottomViews.getButtonTwo().setImageResource(R.drawable.video_play_icon);
                PlayGalleryFragment.this.progressRunning = false;
                PlayGalleryFragment.this.mVideo.pause();
            } else {
                PlayGalleryFragment.this.bottomViews.getButtonTwo().setImageResource(R.drawable.video_pause_icon);
                PlayGalleryFragment.this.stopProgressThread();
                PlayGalleryFragment.this.progressRunning = true;
                PlayGalleryFragment.this.mVideo.start();
                PlayGalleryFragment.this.startProgressThread();
            }
        }

        // Toggles full screen from the current landscape flag; landscape itself changes only in
        // onConfigurationChanged.
        public void setVideoClick() {
            if (landscape) {
                getMainActivity().setFullScreen(false);
            } else {
                getMainActivity().setFullScreen(true);
            }

        }
    };

    private String labelX;
    private String labelY;
    private String labelZ;
    private int screenHeight = 0;
    private String suffixCategory;
    private String labelCategory;

    /**
     * Landscape hides the surrounding views and stretches the video to MATCH_PARENT both ways;
     * portrait shows them again and puts back the 16:9 height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Screen size and full-screen params are computed on the first landscape change only
            // and reused after that.
            if (screenWidth == 0 || screenHeight == 0 || fullscreenLayoutParams == null) {

                screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());
                fullscreenLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );

            }

            setChromeVisibility(View.GONE);
            mRlVideo.setLayoutParams(fullscreenLayoutParams);

            landscape = true;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            setChromeVisibility(View.VISIBLE);
            mRlVideo.setLayoutParams(originalLayoutParams);
            landscape = false;

            // Reapplies the saved height, because the restored params may not hold the height from
            // watchVideoLayout.
            applyVideoLayoutHeight((int) videoHeight);

        }

    }

    /**
     * Runs when a new file is ready: header first, so readouts and mode are set before the
     * progress thread starts in checkDurationAndStart.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {

        loadFrames(index);

        // Duration in whole seconds for the total-time label; 95400 ms shows as 95 seconds.
        int durationSeconds = (int) (mVideo.getDuration() / 1000);
        String timeText = DeviceUtils.formatDuration(durationSeconds);
        bottomViews.getTimeText().setText(timeText);

        // pendingSeek 1 means setBtnRear asked for track 1, so the track is selected again now
        // that the player is prepared.
        if (pendingSeek == 1) {
            this.seekTo(1);
        }

        this.checkDurationAndStart();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    /**
     * Despite the name, selects the given track on the player instead of moving the play position.
     */
    public void seekTo(int track) {
        mVideo.selectTrack(track);
    }

    /**
     * Runs on the main thread for each position posted by the worker, updates the seek bar, time
     * and readouts, and ends the item when it gets the sentinel.
     */
    private class ProgressHandler extends Handler {

        /**
         * Play position in whole seconds, used as the index into the per-second lists.
         */
        int lastSecond;

        /**
         * Shows the high-speed badge when the activity's speed level is 5 or more, with a
         * different icon when playerMode is 2.
         */
        private void updateSpeedVisibility() {
            if (PlayGalleryFragment.this.getMainActivity().getSpeedLevel() < 5) {
                PlayGalleryFragment.this.mLnHighSpeed.setVisibility(View.GONE);
            } else {

                if (playerMode == 2) {
                    mIconHighSpeed.setBackgroundResource(R.drawable.highspeed_icon_airnav);
                }

                PlayGalleryFragment.this.mLnHighSpeed.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void handleMessage(Message msg) {

            updateSpeedVisibility();

            long video_duration_millis = msg.arg1;

            // The end sentinel triggers the next item only while progressRunning is set;
            // stopProgressThread clears it, so the extra sentinels the worker may still post are
            // ignored.
            if (video_duration_millis == -99L) {

                if (progressRunning) {

                    stopProgressThread();
                    resetPlaybackUi();
                    playNext();

                }

            } else {

                // Whole seconds of the position; 3450 ms gives 3.
                lastSecond = (int) (video_duration_millis / 1000);

                long progress_val = (video_duration_millis * 100L);

                try {
                    // Percent of the duration, at least 1; 3450 ms of 60000 ms gives 345000 /
                    // 60000 = 5. A zero duration throws and is caught, so the bar keeps its last
                    // value.
                    int prog_percent = (int) (progress_val / (long) mVideo.getDuration());
                    int updated_percent;
                    if (prog_percent <= 0) {
                        updated_percent = 1;
                    } else {
                        updated_percent = prog_percent;
                    }

                    PlayGalleryFragment.this.bottomViews.getSeekBar().setProgress(updated_percent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                PlayGalleryFragment.this.bottomViews.getTitleText().setText(DeviceUtils.formatDuration(lastSecond));

                // Twenty frame records per second, so second 3 reads frameData index 60; when a
                // list is too short the caught IndexOutOfBoundsException leaves that readout's
                // previous text.
                int index_in_frame_data = lastSecond * 20;

                try {
                    PlayGalleryFragment.this.infoViews.getMetricTwo()
                            .setText(labelX + DeviceUtils.getSensorX((byte[]) PlayGalleryFragment.this.frameData
                                    .get(index_in_frame_data)));
                } catch (IndexOutOfBoundsException ex2) {
                }


                try {
                    PlayGalleryFragment.this.infoViews.getMetricThree()
                            .setText(labelY + DeviceUtils.getSensorY((byte[]) PlayGalleryFragment.this.frameData
                                    .get(index_in_frame_data)));
                } catch (IndexOutOfBoundsException ex2) {
                }


                try {
                    PlayGalleryFragment.this.infoViews.getMetricFour()
                            .setText(labelZ + DeviceUtils.getSensorZ((byte[]) PlayGalleryFragment.this.frameData
                                    .get(index_in_frame_data)));
                } catch (IndexOutOfBoundsException ex2) {
                }


                // The per-second description record for this second is formatted as a voltage for
                // the sixth readout.
                try {
                    PlayGalleryFragment.this.infoViews.getMetricSix()
                            .setText(labelCategory + DeviceUtils
                                    .formatVoltage((String) PlayGalleryFragment.this.descriptionTexts
                                            .get(lastSecond)) + suffixCategory);
                } catch (IndexOutOfBoundsException ex2) {
                }


                // The same per-second subtitle record supplies the value readout, rescaled when
                // playerMode is 2, and below it the coordinate readout.
                try {
                    String speed_str = DeviceUtils.formatDistanceKm((String) PlayGalleryFragment.this.subtitleTexts.get(lastSecond));

                    if (playerMode == 2) {

                        speed_str = DeviceUtils.formatScaledValue(speed_str);

                    }

                    PlayGalleryFragment.this.infoViews.getMetricFive()
                            .setText(labelValue + speed_str + suffixValue);

                } catch (IndexOutOfBoundsException ex2) {
                }

                // Coordinates come from the same subtitle record as the value readout; a missing
                // record leaves the previous text.
                try {
                    String gps_str = DeviceUtils.formatCoordinates((String) PlayGalleryFragment.this.subtitleTexts.get(lastSecond));

                    PlayGalleryFragment.this.infoViews.getMetricOne()
                            .setText(gps_str);

                } catch (IndexOutOfBoundsException ex2) {
                }

            }

        }

    }


}
