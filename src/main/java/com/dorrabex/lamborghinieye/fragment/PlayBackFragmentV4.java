/*
 * Plays a list of video files one at a time in an ExoPlayer view and overlays readings taken from
 * the first 96000 bytes of each file: sensor values, voltage and GPS text. Playback starts in
 * controlListener.setBtnPlay, which calls prepareAndPlay; that method builds the player once per
 * lifecycle, and the player's listeners then drive the loading state, the mode colours,
 * track-group selection and the move to the next file. MetadataLoadTask splits the file header on
 * '$' into the shared lists gpsStrings, vStrings and dataChunks, and a 300 ms timeUpdater indexes
 * those lists by the current playback second. The fragment also switches between portrait and
 * landscape layouts, downloads the current file after a free-space check, and polls the device
 * speed every 3000 ms while the connection state is 1. currentIndex, modeIndex, playerState and
 * metadataPending are shared by these callbacks, so a change to one usually needs matching changes
 * in the others.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.ClickDebouncer;
import app.device.ClickThrottle;
import app.device.DeviceUtils;
import app.device.DisplayUtils;
import app.device.MediaFileManager;

import app.ui.MetricsViewHolder;
import app.ui.PlayerControlsViewHolder;
import app.ui.ResultViewHolder;
import app.ui.SensorChartHolder;

import app.ui.base.BaseFragment;

import app.log.AppLogger;

import app.calverel.HttpRequester;

import app.settings2.PlayerManager;

import wifi.setup.WifiSetupListener;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import app.blackbox.BlackboxManager;

import com.google.android.exoplayer2.util.Util;

import app.api.ApiClient;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.model.RemoteFileItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayBackFragmentV4 extends BaseFragment implements PlaybackPreparer, WifiSetupListener {

    /**
     * ButterKnife.bind in bindViews injects these views by id, so they stay null until bindViews
     * has run and every method that touches them must run after it.
     */
    @BindView(2131296511)
    LamborghiniTextView mTxtTitle;
    @BindView(2131296429)
    LinearLayout mLnMenuStatus;
    @BindView(2131296620)
    RelativeLayout mRlVideo;
    @BindView(2131296498)
    LinearLayout mLnSeek;
    @BindView(2131296520)
    PlayerView mPlayerView;
    @BindView(2131296455)
    LinearLayout mLnInfo;
    @BindView(2131296361)
    LinearLayout mBtnDownload;
    @BindView(2131296353)
    View mDivider;
    @BindView(2131296465)
    LinearLayout mLnHide;
    @BindView(2131296462)
    LinearLayout mLnHighSpeed;
    @BindView(2131296403)
    ImageView mIconHighSpeed;
    @BindView(2131296457)
    LinearLayout mLnParent;
    @BindView(2131296469)
    LinearLayout mLinearLayout;

    public PlayBackFragmentV4() {

    }

    /**
     * Posts and cancels only timeUpdater; mainHandler and metadataHandler each keep their own
     * task, so removing callbacks here does not cancel the hide task or the speed poller.
     */
    private Handler handler = new Handler();

    /**
     * The four view holders are built from rootView in bindViews and are used by nearly every UI
     * method, so those methods also depend on bindViews having run first.
     */
    private MetricsViewHolder infoViews;

    private ResultViewHolder controlViews;
    private PlayerControlsViewHolder bottomViews;

    /**
     * Nothing in this class assigns startWindowIndex or startPositionMs, so both stay 0 and
     * prepareAndPlay seeks to window 0 at 0 ms before each prepare.
     */
    private int startWindowIndex;
    private long startPositionMs;
    @Nullable
    private MediaSource mediaSource;
    @Nullable
    private DefaultTrackSelector trackSelector;
    @Nullable
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Holds the last track-group array seen. onRenderedFirstFrame sets it to the player's current
     * groups, and onTracksChanged compares it by reference to decide whether to run its support
     * checks.
     */
    @Nullable
    private TrackGroupArray manifest;
    /**
     * Created in initListeners; downloadCurrentFile clears it and adds only the current file's
     * wrapped camera file, so each download request holds exactly one entry.
     */
    @Nullable
    private LinkedList pendingDownloadFiles;

    @Nullable
    private SimpleExoPlayer player;

    /**
     * Set by withLocalFiles or withRemoteFiles, and each element is cast to RemoteFileItem where
     * it is read. currentIndex must stay between 0 and size-1, which playNextOrFinish, setBtnNext
     * and setBtnPrevious enforce before they move it.
     */
    @Nullable
    private ArrayList fileList;
    /**
     * Decides where the play URI comes from, which name goes in the title, whether the download
     * button can appear, and which branch MetadataLoadTask uses to read the header bytes.
     */
    private boolean isLocal = false;
    /**
     * Loaded from the data store in initListeners. A value above 1 selects the alternate
     * speed-unit string and icon, and makes timeUpdater pass true to formatSpeed.
     */
    private int speedLevel = 0;
    private int currentIndex = 0;
    private SensorChartHolder metadataView;


    /**
     * The selected track-group index, 0 to 3. The mode buttons in controlListener set it,
     * selectTextTrack uses it as the group of the override, and updateModeButtonColors uses it to
     * pick which label is highlighted.
     */
    private byte modeIndex = 0;

    /**
     * setBtnPlay sets it to true. When true, the next onRenderedFirstFrame loads metadata and
     * re-applies modeIndex once, then clears it. Any mode button clears it first, so an explicit
     * choice is not overridden.
     */
    private boolean metadataPending = false;

    /**
     * Filled from string resources in initListeners. They serve as prefixes in timeUpdater and as
     * the placeholder text that resetPlaybackInfo restores.
     */
    private String timeLabel, durationLabel, sizeLabel, rightLabel, leftLabel;
    private String unitText, speedText;

    /**
     * Shared with timeUpdater: gpsStrings and vStrings hold one entry per second, and dataChunks
     * holds entries read at index second*20. MetadataLoadTask fills them in onPostExecute, and
     * both its onPreExecute and resetPlaybackInfo clear them.
     */
    private final ArrayList gpsStrings = new ArrayList();
    private final ArrayList dataChunks = new ArrayList();
    private final ArrayList vStrings = new ArrayList();
    /**
     * The one-byte '$' delimiter that DeviceUtils.splitByPattern uses to cut the header bytes into
     * records.
     */
    private final byte[] splitMarker = new byte[]{(byte) '$'};

    public boolean isLandscape = false;

    /**
     * Measured on the first change to landscape and then reused; 0 means the screen has not been
     * measured yet.
     */
    private int screenWidth = 0, screenHeight = 0;

    /**
     * The first two hold the portrait layout parameters captured in initListeners, so
     * onConfigurationChanged can restore them; bottomLayoutParams is a MATCH_PARENT layout created
     * on the first change to landscape.
     */
    private ViewGroup.LayoutParams linearLayoutParams, videoLayoutParams, bottomLayoutParams;


    /**
     * The number of track groups in the current item. Mode n needs at least n+2 groups, as the
     * guards in controlListener show: mode 1 needs 3, mode 2 needs 4 and mode 3 needs 5.
     */
    private int playerState = 0;


    private final String logTag = "PlayGalleryFragment";


    private Handler mainHandler = new Handler();
    /**
     * isResumed turns true in onPause and nothing in this class resets it. After that, onStart
     * restarts play and setLoading stops showing the loading message.
     */
    private boolean isLoading = false, isResumed = false;

    int renderedFrameCount = 0;

    /**
     * Decoder fallback lets the player try another decoder when the preferred one fails to
     * initialise, rather than failing playback at once.
     */
    private RenderersFactory buildRenderersFactory() {

        return new DefaultRenderersFactory(getMainActivity()).setExtensionRendererMode(1).setEnableDecoderFallback(true);
    }


    /**
     * Called from selectTextTrack after a group switch. It restarts the time ticks and makes the
     * four mode labels clickable again; setBtnPlay had disabled them.
     */
    private void onVideoReady() {
        AppLogger.debugWithTag("Video Durations", "" + player.getDuration());
        // Removing any pending tick before posting a new one keeps a single timeUpdater chain
        // running, so the 300 ms update rate is not doubled.
        stopTimeUpdates();

        startTimeUpdates();
        controlViews.getLabelTop().setClickable(true);
        controlViews.getLabelBottom().setClickable(true);
        controlViews.getValueTop().setClickable(true);
        controlViews.getValueBottom().setClickable(true);
    }

    /**
     * Builds a progressive (non-adaptive) source for a single file and stores it in mediaSource,
     * which prepareAndPlay hands to the player.
     */
    private void buildMediaSource(Uri uri) {
        mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getMainActivity(), Util.getUserAgent(getMainActivity(), getMainActivity().getString(2131623981)))).createMediaSource(uri);
    }

    private void initPlaceholder() {

    }


    /**
     * With 3 files and currentIndex 1, the index moves to 2 and hidePlaybackBar requests play of
     * that file. At index 2, which is the last, the method leaves full screen and sends a back
     * press, closing the screen.
     */
    private void playNextOrFinish() {
        if (currentIndex < fileList.size() - 1) {
            currentIndex++;

            hidePlaybackBar();
        } else {
            getMainActivity().setFullScreen(false);
            getMainActivity().onBackPressed();
        }
    }


    /**
     * On API 29 and above, remote items are opened through their content URI, which the
     * ContentResolver path in MetadataLoadTask needs; below 29 the raw file path is parsed as the
     * URI.
     */
    private Uri buildFileUri(RemoteFileItem fileItem) {
        String uriString = Build.VERSION.SDK_INT >= 29 && !isLocal ? fileItem.getContentUri() : fileItem.getFilePath();

        AppLogger.debug("URI : " + uriString);

        return Uri.parse(uriString);
    }


    /**
     * A non-numeric body leaves the previous speed as it was, because the parse exception is
     * ignored. An error response resets the speed to 0.
     */
    private void queryCurrentSpeed() {

        ApiClient.getInstance(getMainActivity()).getApi().speed(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String rspStr) {

                try {
                    getMainActivity().setCurrentSpeed(Integer.parseInt(rspStr));
                } catch (NumberFormatException ignored) {

                }

            }

            @Override
            public void onError(String rspStr) {
                getMainActivity().setCurrentSpeed(0);
            }
        });
    }

    /**
     * Landscape passes GONE to hide the title, status, seek, info and divider and to switch the
     * parent to a white background; any other value shows them and restores the drawable
     * background.
     */
    private void setControlsVisibility(int vis) {
        mTxtTitle.setVisibility(vis);
        mLnMenuStatus.setVisibility(vis);
        mLnSeek.setVisibility(vis);
        mLnInfo.setVisibility(vis);
        mDivider.setVisibility(vis);

        if (vis == View.GONE) {
            mLnParent.setBackgroundColor(Color.WHITE);
        } else {
            mLnParent.setBackgroundResource(2131230800);
        }
    }

    /**
     * Plays the file at currentIndex. Local items use the wrapped camera file's path and remote
     * items go through buildFileUri. The player, track selector and listeners are built only when
     * player is null, that is on first use or after releasePlayer; a later file reuses the same
     * player with a new source.
     */
    private void prepareAndPlay() {

        Uri playUri = isLocal ? Uri.parse(((RemoteFileItem) fileList.get(currentIndex)).getiCatchFile().getFilePath()) : buildFileUri((RemoteFileItem) fileList.get(currentIndex));

        buildMediaSource(playUri);

        if (mediaSource == null) {
            return;
        }


        if (player == null) {
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();


            RenderersFactory renderersFactory = buildRenderersFactory();

            trackSelector = new DefaultTrackSelector(getMainActivity(), videoTrackSelectionFactory);

            // Restores the parameters saved by releasePlayer, so a track override chosen before
            // onStop still applies when the player is rebuilt.
            if (trackSelectorParameters != null) {
                trackSelector.setParameters(trackSelectorParameters);
            }


            // Reset so that the first track-group callback after a rebuild differs from manifest
            // and runs the checks in onTracksChanged.
            manifest = null;

            player = new SimpleExoPlayer.Builder(getMainActivity(), renderersFactory)
                    .setTrackSelector(trackSelector).build();

            player.addListener(new PlayerEventListener());


            // Passing false leaves audio-focus handling off, so the player does not pause or duck
            // when another app takes audio focus.
            player.setAudioAttributes(com.google.android.exoplayer2.audio.AudioAttributes.DEFAULT, false);

            // Logs player events to logcat for debugging; it has no effect on playback.
            player.addAnalyticsListener(new com.google.android.exoplayer2.util.EventLogger(trackSelector));

            player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
                @Override
                public void onSurfaceSizeChanged(int width, int height) {
                    AppLogger.debugWithTag(logTag, "onSurfaceSizeChanged");
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    AppLogger.debugWithTag(logTag, "onVideoSizeChanged");
                }

                // Records the group count, sets the panel to count-1 (for example 4 groups gives
                // state 3), loads metadata if a play request is pending, resizes the view, shows
                // the total duration and then re-applies the pending mode.
                @Override
                public void onRenderedFirstFrame() {
                    renderedFrameCount = 0;

                    playerState = player.getCurrentTrackGroups().length;

                    controlViews.setPanelState(playerState - 1);
                    manifest = player.getCurrentTrackGroups();

                    if (metadataPending) {
                        new MetadataLoadTask((RemoteFileItem) fileList.get(currentIndex)).execute();
                    }

                    updatePlayerViewSize();

                    bottomViews.getTimeText().setText(DeviceUtils.formatDuration((int) (player.getDuration() / 1000)));

                    if (metadataPending) {
                        // The previous mode is kept only if the new file has enough groups. For
                        // example, modeIndex 2 with 3 groups fails playerState > 3, so the mode
                        // falls back to 0 and group 0 is selected.
                        if (modeIndex == 1 && playerState > 2) {
                            selectTextTrack((byte) 1);
                            metadataPending = false;
                        } else if (modeIndex == 2 && playerState > 3) {
                            selectTextTrack((byte) 2);
                            metadataPending = false;
                        } else if (modeIndex == 3 && playerState > 4) {
                            selectTextTrack((byte) 3);
                            metadataPending = false;
                        } else {
                            modeIndex = 0;
                            selectTextTrack((byte) 0);
                            metadataPending = false;
                        }
                    }

                    AppLogger.debugWithTag(logTag, "onRenderedFirstFrame");
                }
            });

            mPlayerView.setPlayer(player);
            mPlayerView.setPlaybackPreparer(this);

        }

        // Shows the same image setResumePause uses while playing, since play starts right away.
        bottomViews.getButtonTwo().setImageResource(2131231099);

        player.setPlayWhenReady(true);

        // A startWindowIndex of -1 means there is no stored position. The stored position is
        // applied before the source is handed to prepare, and whether one was applied decides its
        // second argument.
        boolean haveResumePosition = startWindowIndex != -1;
        if (haveResumePosition) {


            player.seekTo(startWindowIndex, startPositionMs);
        }
        player.prepare(mediaSource, !haveResumePosition, false);

    }

    /**
     * Turns player events into the loading state, the mode colours and the move to the next file;
     * prepareAndPlay attaches it once to each newly built player.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException e) {

            setLoading(false);
            AppLogger.debug("onPlayerError : " + e.getMessage());

            // An error with no message is only logged. Errors whose message matches one of the
            // listed stream or parsing failures show the generic error toast and skip to the next
            // file, or close the screen on the last one.
            if (TextUtils.isEmpty(e.getMessage())) {
                return;
            }


            if (e.getMessage().contains("Invalid NAL length") || e.getMessage().contains("java.io.EOFException") || e.getMessage().contains("Unexpected ArrayIndexOutOfBoundsException") || e.getMessage().contains("unexpected end of stream")) {

                showToast(getMainActivity().getString(android.R.string.VideoView_error_text_unknown));
                playNextOrFinish();
            }

        }

        @Override
        public void onIsPlayingChanged(boolean b) {
            AppLogger.debug("player event -> onIsPlayingChanged " + b);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            AppLogger.debug("player event -> onPlaybackParametersChanged ");
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int i) {
            AppLogger.debug("player event -> onPlaybackSuppressionReasonChanged " + i);
            // Reason 1 switches the play button to the image setResumePause shows while paused.
            if (i == 1) {
                bottomViews.getButtonTwo().setImageResource(2131231100);
            }

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {

            StringBuilder sb = new StringBuilder("changed state to $stateString playWhenReady " + state + ": ");

            switch (state) {
                case 1:
                    setLoading(true);
                    sb.append("ExoPlayer.STATE_IDLE : ");
                    break;
                case 2:
                    setLoading(true);
                    sb.append("ExoPlayer.STATE_BUFFERING : ");
                    break;
                case 3:
                    playerState = player.getCurrentTrackGroups().length;
                    updateModeButtonColors();
                    sb.append("ExoPlayer.STATE_READY : ");
                    setLoading(false);
                    break;
                case 4:
                    playNextOrFinish();
                    sb.append("ExoPlayer.STATE_ENDED  : ");

                    break;
                default:

                    sb.append("ExoPlayer.UNKNOWN_STATE  : ");
                    setLoading(false);
                    break;
            }
            AppLogger.debug(sb.toString());
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            // This is a reference comparison, so the checks run once per new group set rather than
            // on every selection change. Type support 1 for index 2 or index 1 shows the generic error
            // toast.
            if (trackGroups != manifest) {
                com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(2) == 1) {
                        showToast(getMainActivity().getString(android.R.string.VideoView_error_text_unknown));
                    }

                    if (mappedTrackInfo.getTypeSupport(1) == 1) {
                        showToast(getMainActivity().getString(android.R.string.VideoView_error_text_unknown));
                    }

                }
                manifest = trackGroups;

            }

        }

    }


    /**
     * Same effect as a tap on the video area: forwards to setVideoClick on the account store,
     * which toggles full screen.
     */
    public void onPlayButtonClicked() {

        getAccountStore().setVideoClick();
    }


    /**
     * Both builders keep the caller's list itself, not a copy, set isLocal, and return this so the
     * call can be chained when the fragment is created.
     */
    public Fragment withLocalFiles(ArrayList files) {

        isLocal = true;
        fileList = files;
        return this;
    }

    public Fragment withRemoteFiles(ArrayList files) {

        fileList = files;
        isLocal = false;
        return this;
    }

    /**
     * The mode header stays hidden until the player reports ready, where updateModeButtonColors
     * shows it again. The play request goes to the account store's setBtnPlay.
     */
    private void hidePlaybackBar() {
        controlViews.getHeader().setVisibility(View.INVISIBLE);

        getAccountStore().setBtnPlay();
        if (isLocal) {
            updateDownloadStatus();
        }
    }


    /**
     * Enables the button, lists local videos with extension "avi" or "MP4" depending on flavour,
     * and disables it when a local file has the same name as the current one. For example, a
     * current file whose name is already stored locally leaves the button at half alpha.
     */
    private void updateDownloadStatus() {
        MediaFileManager manager = new MediaFileManager();

        setDownloadButtonEnabled(true);

        List<RemoteFileItem> localList = (List<RemoteFileItem>) manager.queryVideos(getMainActivity(), isFlavorA() ? "avi" : "MP4");
        for (RemoteFileItem localItem : localList) {
            AppLogger.debugIf("setDownloadStatusWithButton current " + ((RemoteFileItem) fileList.get(currentIndex)).getiCatchFile().getFileName() + ", local " + localItem.getName(), true);
            if (((RemoteFileItem) fileList.get(currentIndex)).getiCatchFile().getFileName().equals(localItem.getName())) {
                setDownloadButtonEnabled(false);
                break;
            }
        }
    }

    /**
     * Enabled sets alpha 1 and disabled sets 0.5. Visibility depends only on isLocal, not on
     * enable: for remote lists the button is hidden even when it is enabled.
     */
    private void setDownloadButtonEnabled(boolean enable) {

        mBtnDownload.setEnabled(enable);

        if (enable) {
            mBtnDownload.setAlpha(1f);
        } else {
            mBtnDownload.setAlpha(0.5f);
        }


        mBtnDownload.setVisibility(View.GONE);
        if (isLocal) {
            mBtnDownload.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Cancels the delayed play request, saves the track parameters, then stops and releases the
     * player. Nulling player makes prepareAndPlay build a new one, and makes timeUpdater stop
     * itself on its next tick.
     */
    private void releasePlayer() {

        mainHandler.removeCallbacks(setHideTask);

        if (player != null) {
            saveTrackState();
            player.stop();
            player.release();

            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }


    /**
     * Toggles play and pause through the account store's setResumePause; ensurePlaybackRunning
     * calls it only when the player is not playing, so there it resumes.
     */
    private void notifyControllerUpdate() {

        getAccountStore().setResumePause();

    }

    /**
     * The number of labels that can be highlighted grows with playerState: with 2 groups the top
     * label is always highlighted; with 3 to 5, the label matching modeIndex gets the highlight
     * colour and the rest the normal one. Other counts leave the colours as they are and only show
     * the header.
     */
    private void updateModeButtonColors() {
        controlViews.getHeader().setVisibility(View.VISIBLE);


        switch (playerState) {
            case 2:

                controlViews.getLabelTop().setTextColor(getColor(2131099692));
                controlViews.getLabelBottom().setTextColor(getColor(2131099697));
                controlViews.getValueTop().setTextColor(getColor(2131099697));
                controlViews.getValueBottom().setTextColor(getColor(2131099697));
                break;
            case 3:
                controlViews.getLabelTop().setTextColor(modeIndex == 0 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getLabelBottom().setTextColor(modeIndex == 1 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getValueTop().setTextColor(getColor(2131099697));
                controlViews.getValueBottom().setTextColor(getColor(2131099697));
                break;
            case 4:
                controlViews.getLabelTop().setTextColor(modeIndex == 0 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getLabelBottom().setTextColor(modeIndex == 1 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getValueTop().setTextColor(modeIndex == 2 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getValueBottom().setTextColor(getColor(2131099697));
                break;
            case 5:
                controlViews.getLabelTop().setTextColor(modeIndex == 0 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getLabelBottom().setTextColor(modeIndex == 1 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getValueTop().setTextColor(modeIndex == 2 ? getColor(2131099692) : getColor(2131099697));
                controlViews.getValueBottom().setTextColor(modeIndex == 3 ? getColor(2131099692) : getColor(2131099697));
                break;
            default:
                break;
        }
    }

    /**
     * Overrides every video renderer to play track 0 of group index. For example, index 2 gives
     * SelectionOverride(2, [0]). checkNotNull throws when the selector has no mapped info yet, so
     * this must run only after tracks are known. Playback is paused while the override is applied,
     * then restarts from 100 ms.
     */
    private void selectTextTrack(byte index) {

        player.setPlayWhenReady(false);

        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = com.google.android.exoplayer2.util.Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());


        DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int type = mappedTrackInfo.getRendererType(i);
            AppLogger.debug("track : " + i + " // " + index + "//" + type);

            // renderer type 2 is the video renderer
            if (type == 2) {
                builder
                        .clearSelectionOverrides(i)
                        .setRendererDisabled(i, false);

                int[] tracks = new int[1];

                tracks[0] = 0;

                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(index, tracks);

                builder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), selectionOverride);


            }
        }

        player.seekTo(100L);

        onVideoReady();

        trackSelector.setParameters(builder);

        bottomViews.getButtonTwo().setImageResource(2131231099);


        player.setPlayWhenReady(true);
    }


    private void showToast(String msg) {
        Toast.makeText(getMainActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Pauses first so the download does not compete with playback, then totals the size of the one
     * queued file. The check uses <=, so with 500 MB free and a 500 MB file storage is reported as
     * insufficient.
     */
    private void downloadCurrentFile() {

        if (player.isPlaying()) {

            bottomViews.getButtonTwo().setImageResource(2131231100);

            player.setPlayWhenReady(false);

            stopTimeUpdates();
        }

        long totalSize = 0;

        pendingDownloadFiles.clear();
        pendingDownloadFiles.add(((RemoteFileItem) fileList.get(currentIndex)).getiCatchFile());


        for (int i = 0; i < pendingDownloadFiles.size(); i++) {
            totalSize += ((ICatchFile) pendingDownloadFiles.get(i)).getFileSize();
        }

        long freeSpace = getMainActivity().getFreeSpace();
        if (freeSpace <= totalSize) {
            getMainActivity().showInsufficientStorage();
            return;
        }
        // Keeps the screen on during the download, and sets the connection state to 9, the value
        // onPause checks before cancelling a download and onConnected resets to 1.
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        BlackboxManager.getInstance().setConnectionState(9);

        // This fragment is passed as the WifiSetupListener, so its onStatus, onConnected,
        // onDevicesFound and onProgress overrides are the callbacks the download can reach.
        getUserStore().startDownload(getMainActivity(), pendingDownloadFiles, PlayBackFragmentV4.this);
    }


    /**
     * Used after download and connection callbacks. If the player is paused it toggles play back
     * on and restarts the time ticks; if it is already playing it does nothing.
     */
    private void ensurePlaybackRunning() {
        if (!player.isPlaying()) {

            notifyControllerUpdate();

            stopTimeUpdates();
            startTimeUpdates();
        }
    }

    /**
     * Clears the previous file's readings and restores the placeholder labels before an index
     * change, so timeUpdater shows no stale values while the next file's metadata loads.
     */
    private void resetPlaybackInfo() {
        gpsStrings.clear();
        vStrings.clear();
        dataChunks.clear();
        bottomViews.getTitleText().setText("00:00:00");
        bottomViews.getSeekBar().setProgress(0);
        metadataView.hide();

        infoViews.getMetricTwo().setText(timeLabel);
        infoViews.getMetricThree().setText(durationLabel);
        infoViews.getMetricFour().setText(sizeLabel);
        infoViews.getMetricSix().setText(leftLabel);
        infoViews.getMetricOne().setText("");
        infoViews.getMetricFive().setText(rightLabel);
        bottomViews.getButtonTwo().setImageResource(2131231100);
    }


    /**
     * Removes the keep-screen-on flag that bindViews and downloadCurrentFile add, and leaves full
     * screen, so the activity does not keep either after this screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getMainActivity().setFullScreen(false);


    }

    @Override
    protected int getLayoutId() {
        return 2131492939;
    }


    /**
     * A pause during a download (state 9) resets the state to 0 and cancels the download. Setting
     * isResumed here lets onStart restart playback when the screen returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = true;

        if (BlackboxManager.getInstance().getConnectionState() == 9) {
            BlackboxManager.getInstance().setConnectionState(0);
            getUserStore().cancelDownload();
        }

    }

    /**
     * Releases the player and stops both repeating tasks, the speed poller and the time updater.
     * setAppOperate(false) matches the true set in initListeners.
     */
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
        if (metadataHandler != null) {
            metadataHandler.removeCallbacks(metadataPoller);
        }
        stopTimeUpdates();
        getSettings().setAppOperate(false);
    }

    /**
     * The player released in onStop is built again when the screen returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Requiring isResumed means this runs only after onPause has run at least once, so on the
        // first start playback comes from the delayed hide task in initListeners.
        if (player == null && isResumed) {
            getAccountStore().setBtnPlay();
        }
    }

    /**
     * On flavour B a status report also runs onConnected, which finishes moving the downloaded
     * files; in every case playback resumes if it was paused.
     */
    @Override
    public void onStatus(String status) {
        AppLogger.debugIf("downloadCompleteOneFile : " + status, true);

        if (isFlavorB()) {
            onConnected();
        }
        ensurePlaybackRunning();
    }


    /**
     * Starts the speed poller 100 ms after views are set up, but only when the connection state is
     * 1.
     */
    @Override
    protected void initViews() {

        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            metadataHandler.postDelayed(metadataPoller, 100L);
        }
    }

    /**
     * Registers controlListener with the account store, sets initial download and operate state
     * from the connection state, and creates the download queue before any click can use it. The
     * labels are built here before any use by resetPlaybackInfo or timeUpdater. Playback starts
     * 500 ms later through setHideTask.
     */
    @Override
    protected void initListeners() {
        getAccountStore().setCallback(controlListener);
        getMainActivity().setCurrentSpeed(0);
        setDownloadButtonEnabled(false);
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            getSettings().setAppOperate(true);
            setDownloadButtonEnabled(true);
        }
        pendingDownloadFiles = new LinkedList();


        bindClickListeners();
        leftLabel = getString(2131624303) + ":";
        rightLabel = getString(2131624273) + ":";

        timeLabel = getString(2131624317);
        durationLabel = getString(2131624318);
        sizeLabel = getString(2131624319);
        unitText = getString(2131624300);
        speedLevel = getDataStore().getOverlaySpeed();
        // For example, speedLevel 2 selects the alternate speed-unit string, and the initial
        // reading then shows rightLabel + "0.0 " + that unit.
        speedText = speedLevel > 1 ? getMainActivity().getString(2131624189) : getMainActivity().getString(2131624167);
        infoViews.getMetricFive().setText(String.format("%s0.0 %s", rightLabel, speedText));
        infoViews.getMetricSix().setText(String.format("%s0.0 %s", leftLabel, unitText));

        // Captures the portrait layout parameters before any change of orientation, so
        // onConfigurationChanged can restore them when it returns to portrait.
        videoLayoutParams = mRlVideo.getLayoutParams();


        linearLayoutParams = mLinearLayout.getLayoutParams();


        setLoading(true);
        initPlaceholder();
        getMainActivity().isBusy = false;

        mainHandler.postDelayed(setHideTask, 500);
    }

    /**
     * A video tap goes through the debouncer. Every other control goes through one 600 ms throttle
     * that maps each view id to an account-store action or to a local method; only the download
     * button is handled without the account store.
     */
    private void bindClickListeners() {

        ClickDebouncer clickDebouncer = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.mRlVideo:
                        onVideoAreaTapped();
                        break;
                }
            }
        };

        mRlVideo.setOnClickListener(clickDebouncer);

        ClickThrottle clickThrottle = new ClickThrottle(600L) {
            @Override
            public void onThrottledClick(View v) {
                switch (v.getId()) {
                    case R.id.value_top:
                        getAccountStore().setBtnRear();
                        break;
                    case R.id.value_bottom:
                        getAccountStore().setBtnRearEvent();
                        break;
                    case R.id.label_top:
                        getAccountStore().setBtnFront();
                        break;
                    case R.id.blkbx_button_one:
                        getAccountStore().setBtnNext();
                        break;

                    case R.id.blkbx_button_two:
                        notifyControllerUpdate();
                        break;
                    case R.id.blkbx_button_four:
                        getAccountStore().setBtnPrevious();
                        break;
                    case R.id.label_bottom:
                        getAccountStore().setBtnRearMode();
                        break;
                    case R.id.blkbx_button_three:
                        getAccountStore().setBtnStop();
                        break;
                    case R.id.mBtnDownload:
                        downloadCurrentFile();
                        break;
                }
            }
        };

        controlViews.getLabelTop().setOnClickListener(clickThrottle);
        controlViews.getLabelBottom().setOnClickListener(clickThrottle);
        controlViews.getValueTop().setOnClickListener(clickThrottle);
        controlViews.getValueBottom().setOnClickListener(clickThrottle);
        bottomViews.getButtonTwo().setOnClickListener(clickThrottle);
        bottomViews.getButtonFour().setOnClickListener(clickThrottle);
        bottomViews.getButtonOne().setOnClickListener(clickThrottle);
        bottomViews.getButtonThree().setOnClickListener(clickThrottle);
        mBtnDownload.setOnClickListener(clickThrottle);
    }

    public void onVideoAreaTapped() {

        getAccountStore().setVideoClick();

    }

    /**
     * Moves a connection state of 9 back to 1, then runs the file-move task for
     * MediaFileManager.pendingCount. When it completes, it drops keep-screen-on, rechecks whether
     * the file is now local, marks the activity busy and resumes playback.
     */
    @Override
    public void onConnected() {
        if (BlackboxManager.getInstance().getConnectionState() == 9) {
            BlackboxManager.getInstance().setConnectionState(1);
        }
        MediaFileManager mf = new MediaFileManager();
        mf.startTask(context, MediaFileManager.pendingCount, new MediaFileManager.Callback() {
            @Override
            public void onComplete() {
                AppLogger.debug("fileMoveCompleted");
                getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                updateDownloadStatus();
                getMainActivity().isBusy = true;

                ensurePlaybackRunning();
            }
        });
    }

    /**
     * Binds views and builds the holders before initListeners uses them. The mode header stays
     * hidden until the player is ready, and the built-in controller is turned off because this
     * fragment's own controls drive the player.
     */
    @Override
    protected void bindViews() {
        ButterKnife.bind(this, rootView);

        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        infoViews = new MetricsViewHolder(rootView);

        controlViews = new ResultViewHolder(rootView);

        bottomViews = new PlayerControlsViewHolder(rootView);

        metadataView = new SensorChartHolder(rootView);

        controlViews.getHeader().setVisibility(View.INVISIBLE);

        mPlayerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        mPlayerView.setUseController(false);
        mPlayerView.requestFocus();
    }

    /**
     * Reads up to 96000 header bytes of one file, splits them on '$' and sorts the records by
     * first byte: 'M' records are kept as raw bytes, 'V' and 'G' records become ISO-8859-1 strings
     * (one character per byte), and 'I' records are only logged or flagged.
     */
    public class MetadataLoadTask extends AsyncTask<Void, Void, Void> {


        private RemoteFileItem item;

        private final ArrayList loadedChunks = new ArrayList();
        private final ArrayList loadedGps = new ArrayList();
        private final ArrayList loadedV = new ArrayList();


        MetadataLoadTask(RemoteFileItem localUrl) {


            item = localUrl;

        }

        /**
         * Runs on the main thread before the background work, so clearing here makes timeUpdater
         * show placeholders until this file's data arrives.
         */
        @Override
        protected void onPreExecute() {
            dataChunks.clear();
            gpsStrings.clear();
            vStrings.clear();

            AppLogger.debugIf("metadata url : " + item, true);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... urlz) {
            // Filled here off the main thread and handed to the shared lists in onPostExecute.
            ArrayList dataChunks = loadedChunks, gpsStrings = loadedGps, vStrings = loadedV;


            // get the file
            if (isLocal) {
                // The loop keeps reading until the buffer holds 96000 bytes or the stream ends.
                // For example, reads of 40000 and then 56000 bytes fill it exactly; a shorter
                // stream leaves the remaining bytes at zero.
                byte[] localDataStore = new byte[96000];
                try {

                    int pos = 0;
                    int read;
                    URL url = new URL(item.getiCatchFile().getFilePath());

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();


                    InputStream is = null;
                    try {
                        is = con.getInputStream();
                        int maxSize = 96000;
                        while (pos < maxSize) {
                            read = is.read(localDataStore, pos, maxSize - pos);
                            if (read == -1) {
                                break;
                            } else {
                                pos += read;
                            }
                        }
                    } finally {
                        con.disconnect();
                        if (is != null) {
                            is.close();
                        }
                    }

                    List splitList = DeviceUtils.splitByPattern(splitMarker, localDataStore);

                    AppLogger.debugIf("metadata : splitList : " + splitList.size(), true);
                    // Starting at 1 and stopping at size-2 skips the first and last pieces of the
                    // split. Each test sits in its own try, so an empty piece, whose [0] throws,
                    // is skipped without stopping the loop.
                    for (int i = 1; i < splitList.size() - 1; i++) {
                        try {
                            if (((byte[]) splitList.get(i))[0] == 'M') {

                                dataChunks.add(splitList.get(i));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            if (((byte[]) splitList.get(i))[0] == 'V') {
                                String vString = new String((byte[]) splitList.get(i), StandardCharsets.ISO_8859_1);

                                vStrings.add(vString);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (((byte[]) splitList.get(i))[0] == 'G') {
                                String gpsString = new String((byte[]) splitList.get(i), StandardCharsets.ISO_8859_1);
                                gpsStrings.add(gpsString);
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            if (((byte[]) splitList.get(i))[0] == 'I') {
                                String infoString = new String((byte[]) splitList.get(i), StandardCharsets.ISO_8859_1);

                                AppLogger.debugIf("metadata : infoString : " + infoString, true);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {


                // The remote branch opens the play URI through the ContentResolver on API 29 and
                // above, or as a plain file below that.
                Uri playUri = buildFileUri((RemoteFileItem) fileList.get(currentIndex));

                dataChunks.clear();
                gpsStrings.clear();
                vStrings.clear();
                byte[] fileDataOd = new byte[96000];
                try {
                    FileInputStream readertst;
                    ParcelFileDescriptor parcelFileDescriptor = null;
                    if (Build.VERSION.SDK_INT >= 29) {
                        ContentResolver resolver = getMainActivity().getContentResolver();

                        parcelFileDescriptor = resolver.openFileDescriptor(playUri, "r");

                        FileDescriptor fileDescriptor = parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null;

                        readertst = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    } else {
                        File f = new File(playUri.toString());
                        readertst = new FileInputStream(f);
                    }


                    BufferedInputStream inTstOD = new BufferedInputStream(readertst);

                    try {
                        // A single read call fills the buffer as far as the stream returns, and
                        // any unfilled bytes stay zero. The finally block closes both streams and
                        // the descriptor even when the read fails.
                        inTstOD.read(fileDataOd);
                    } finally {
                        inTstOD.close();
                        readertst.close();
                        if (parcelFileDescriptor != null) {
                            parcelFileDescriptor.close();
                        }
                    }
                    boolean foundInfo = false;


                    // Separate on $ symbols
                    List splitList = DeviceUtils.splitByPattern(splitMarker, fileDataOd);

                    for (int i = 1; i < splitList.size() - 1; i++) {
                        try {
                            if (((byte[]) splitList.get(i))[0] == 'M') {

                                dataChunks.add(splitList.get(i));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            if (((byte[]) splitList.get(i))[0] == 'V') {
                                String vString = new String((byte[]) splitList.get(i), StandardCharsets.ISO_8859_1);
                                vStrings.add(vString);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (((byte[]) splitList.get(i))[0] == 'G') {


                                String gpsString = new String((byte[]) splitList.get(i), StandardCharsets.ISO_8859_1);
                                gpsStrings.add(gpsString);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (((byte[]) splitList.get(i))[0] == 'I' && !foundInfo) {

                                foundInfo = true;
                            }
                        } catch (Exception ignored) {
                        }
                    }// for loop ends

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }


            return null;
        }

        /**
         * Back on the main thread: appends this task's results to the shared lists, and shows the
         * chart only when at least one 'M' chunk was found.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dataChunks.addAll(loadedChunks);
            gpsStrings.addAll(loadedGps);
            vStrings.addAll(loadedV);
            if (metadataView != null && !dataChunks.isEmpty()) {
                metadataView.showData(dataChunks);
            }
        }
    }

    /**
     * Does nothing when the state is unchanged, so repeated buffering callbacks do not reopen the
     * message. The message is shown only before onPause has set isResumed.
     */
    private void setLoading(boolean b) {

        if (isLoading == b) {
            return;
        }

        isLoading = b;

        if (b) {
            // Controls are unclickable while loading and are made clickable again, with the dialog
            // dismissed, once loading ends.
            setControlsClickable(false);
            if (!isResumed) {
                showStatusMessage(getString(2131624171), false);
            }

        } else {
            setControlsClickable(true);
            dismissProgressDialog();
        }
    }

    /**
     * Keeps the selector parameters, including any group override, so the next player built in
     * prepareAndPlay starts with the same selection.
     */
    private void saveTrackState() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Sizes the view to a 16:9 box using the larger of the two units. For example, in portrait a
     * 1080 px wide view gives 1080 x 540, units 67 and 60, so the height becomes 67*9 = 603 and
     * the width stays 1080.
     */
    private void updatePlayerViewSize() {


        int maxWidth = isLandscape ? screenWidth : mPlayerView.getWidth();
        int maxHeight = isLandscape ? screenHeight : mPlayerView.getWidth() / 2;


        int wUnit = maxWidth / 16;
        int hUnit = maxHeight / 9;

        AppLogger.debug(wUnit + " // " + hUnit);


        if (wUnit >= hUnit) {
            maxHeight = wUnit * 9;

        } else {

            maxWidth = hUnit * 16;
        }

        // The portrait size is computed the first time it comes out non-zero and then reused. If
        // the view has no width yet, zHeight stays 0 and the next call computes it again.
        if (!isLandscape && zHeight == 0) {
            zHeight = maxHeight;
            zWidth = maxWidth;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
        layoutParams.height = isLandscape ? maxHeight : zHeight;

        layoutParams.width = isLandscape ? maxWidth : zWidth;
        mPlayerView.setLayoutParams(layoutParams);
    }


    /**
     * Resumes playback if it is paused when the Wi-Fi setup listener reports devices.
     */
    @Override
    public void onDevicesFound(List devices) {
        ensurePlaybackRunning();
    }

    @Override
    public void onProgress(int i) {


    }

    private final Handler metadataHandler = new Handler();

    /**
     * Runs only from timeUpdater while the connection state is 1. It hides the badge below speed
     * level 5; otherwise it shows the badge, with an icon chosen by the same speedLevel > 1 test
     * used for units.
     */
    private void updateHighSpeedIcon() {

        if (getMainActivity().getSpeedLevel() < 5) {
            mLnHighSpeed.setVisibility(View.GONE);
            return;
        }
        mLnHighSpeed.setVisibility(View.VISIBLE);

        mIconHighSpeed.setImageDrawable(ContextCompat.getDrawable(getMainActivity(), speedLevel > 1 ? 2131230900 : 2131230899));

    }

    /**
     * Asks for the current speed every 3000 ms on a new thread, so the request does not block the
     * main thread. It reposts regardless of the outcome until onStop removes it.
     */
    private final Runnable metadataPoller = new Runnable() {
        @Override
        public void run() {
            new Thread(() -> {

                try {
                    queryCurrentSpeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }).start();

            metadataHandler.postDelayed(this, 3000);
        }
    };


    /**
     * PlayerView calls this to prepare playback again. Here it only logs, and bindViews turns the
     * view's controller off.
     */
    @Override
    public void preparePlayback() {

        AppLogger.debug("preparePlayback");
    }

    /**
     * Posted 500 ms after initListeners to request play of the first file; releasePlayer removes
     * it if the screen stops before it runs.
     */
    private final Runnable setHideTask = () -> onHideTimeout();


    private void onHideTimeout() {
        hidePlaybackBar();
    }


    /**
     * Every 300 ms it maps the position to the seek bar and the readings. For example, 75000 ms of
     * 300000 gives 25 percent, second 75, sensor index 1500, and voltage and GPS entries 75. A
     * missing entry leaves that text as it was, except GPS, which falls back to zeros. Once the
     * player is null it stops itself.
     */
    private Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {


            if (player != null) {

                AppLogger.debugWithTagIf(logTag, player.getCurrentPosition() + " : TIME", false);


                float position = player.getCurrentPosition();


                float percentage = position / player.getDuration() * 100;


                int positionSecInt = (int) (position / (float) 1000);

                String time = DeviceUtils.formatDuration(positionSecInt);

                AppLogger.debugWithTagIf(logTag, time + " : current TIME", false);


                bottomViews.getSeekBar().setProgress((int) percentage);

                bottomViews.getTitleText().setText(time);

                // sensor records come 20 per second, GPS and voltage records one per second
                int currentTimeDataIndex = positionSecInt * 20;


                try {
                    infoViews.getMetricTwo().setText(String.format("%s %s", timeLabel, DeviceUtils.getSensorX((byte[]) (dataChunks.get(currentTimeDataIndex)))));
                } catch (IndexOutOfBoundsException ignored) {
                }


                try {
                    infoViews.getMetricThree().setText(String.format("%s %s", durationLabel, DeviceUtils.getSensorY((byte[]) (dataChunks.get(currentTimeDataIndex)))));
                } catch (IndexOutOfBoundsException ignored) {
                }

                try {
                    infoViews.getMetricFour().setText(String.format("%s %s", sizeLabel, DeviceUtils.getSensorZ((byte[]) (dataChunks.get(currentTimeDataIndex)))));
                } catch (IndexOutOfBoundsException ignored) {
                }


                try {
                    infoViews.getMetricSix().setText(String.format("%s%s %s", leftLabel, DeviceUtils.formatVoltage((String) vStrings.get(positionSecInt)), unitText));
                } catch (IndexOutOfBoundsException ignored) {
                }

                try {
                    infoViews.getMetricOne().setText(DeviceUtils.formatCoordinates((String) gpsStrings.get(positionSecInt)));
                } catch (IndexOutOfBoundsException ignored) {
                    infoViews.getMetricOne().setText("0.000000 0.000000");
                }

                try {
                    infoViews.getMetricFive().setText(String.format("%s%s %s", rightLabel, DeviceUtils.formatSpeed((String) gpsStrings.get(positionSecInt), speedLevel > 1), speedText));
                } catch (IndexOutOfBoundsException ignored) {
                    infoViews.getMetricFive().setText(String.format("%s0.0 %s", rightLabel, speedText));
                }
                if (BlackboxManager.getInstance().getConnectionState() == 1) {
                    updateHighSpeedIcon();
                }

                handler.postDelayed(this, 300);
            } else {
                AppLogger.debugWithTagIf(logTag, "media player is null", true);
                handler.removeCallbacks(this);
            }
        }
    };


    /**
     * The first tick comes 300 ms after this call. Callers run stopTimeUpdates first so that only
     * one chain is ever pending.
     */
    private void startTimeUpdates() {
        AppLogger.debugIf("start update time", true);
        handler.postDelayed(timeUpdater, 300);
    }

    private void stopTimeUpdates() {
        AppLogger.debugIf("stop update time", true);
        handler.removeCallbacks(timeUpdater);
    }


    /**
     * The actions behind the on-screen controls, delivered through the account store. Each mode
     * action returns early when that mode is already selected or the file has too few groups;
     * otherwise it clears the pending flag, recolours the labels and switches the group.
     */
    private PlayerManager.PlayerCallback controlListener = new PlayerManager.PlayerCallback() {
        @Override
        public void setBtnRear() {
            // For example, with playerState 2 this mode needs 3 groups, so the press is ignored.
            if (modeIndex == 1 || playerState < 3) {
                return;
            }
            metadataPending = false;
            modeIndex = 1;
            updateModeButtonColors();
            selectTextTrack(modeIndex);
        }

        @Override
        public void setBtnStop() {
            getMainActivity().onBackPressed();
        }

        @Override
        public void setBtnFront() {
            // Unlike the other modes, group 0 has no group-count guard here; the only early return
            // is when mode 0 is already selected.
            if (modeIndex == 0) {
                return;
            }
            metadataPending = false;
            modeIndex = 0;
            updateModeButtonColors();
            selectTextTrack(modeIndex);
        }

        @Override
        public void setBtnPlay() {

            metadataPending = true;

            setLoading(true);

            if (isLocal) {
                mTxtTitle.setText(((RemoteFileItem) fileList.get(currentIndex)).getiCatchFile().getFileName());
            } else {
                mTxtTitle.setText(((RemoteFileItem) fileList.get(currentIndex)).getName());
            }

            controlViews.getLabelTop().setClickable(false);
            controlViews.getLabelBottom().setClickable(false);
            controlViews.getValueTop().setClickable(false);
            controlViews.getValueBottom().setClickable(false);

            AppLogger.debug("video path : " + fileList.get(currentIndex));

            bottomViews.getButtonTwo().setImageResource(2131231099);

            prepareAndPlay();
        }

        @Override
        public void setBtnNext() {
            // Guarding here means next on the last file does nothing, instead of reaching the
            // close-screen branch of playNextOrFinish. With 3 files at index 1 it clears the
            // readings and plays index 2.
            if (currentIndex < fileList.size() - 1) {
                resetPlaybackInfo();
                playNextOrFinish();
            }
        }

        @Override
        public void setBtnPrevious() {
            // Moves back one file and requests play of it through hidePlaybackBar; at index 0 it
            // does nothing.
            if (currentIndex > 0) {

                currentIndex--;

                resetPlaybackInfo();

                hidePlaybackBar();
            }
        }

        @Override
        public void setBtnRearMode() {
            if (modeIndex == 2 || playerState < 4) {
                return;
            }
            metadataPending = false;
            modeIndex = 2;
            updateModeButtonColors();
            selectTextTrack(modeIndex);
        }

        @Override
        public void setBtnRearEvent() {
            if (modeIndex == 3 || playerState < 5) {
                return;
            }
            metadataPending = false;
            modeIndex = 3;
            updateModeButtonColors();
            selectTextTrack(modeIndex);
        }

        @Override
        public void setVideoClick() {

            if (isLandscape) {
                getMainActivity().setFullScreen(false);
                setDownloadButtonVisible(true);
            } else {
                getMainActivity().setFullScreen(true);
                setDownloadButtonVisible(false);
            }
        }

        @Override
        public void setResumePause() {

            if (player.isPlaying()) {

                bottomViews.getButtonTwo().setImageResource(2131231100);

                player.setPlayWhenReady(false);
            } else {
                bottomViews.getButtonTwo().setImageResource(2131231099);

                player.setPlayWhenReady(true);
            }
        }


    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {


            if (screenWidth == 0 || screenHeight == 0 || bottomLayoutParams == null) {
                screenWidth = (int) DisplayUtils.getScreenWidth(getMainActivity().getWindowManager());
                screenHeight = (int) DisplayUtils.getScreenHeight(getMainActivity().getWindowManager());

                bottomLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            setControlsVisibility(View.GONE);
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mLinearLayout.setLayoutParams(params);

            mRlVideo.setLayoutParams(bottomLayoutParams);

            isLandscape = true;


            updatePlayerViewSize();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            setControlsVisibility(View.VISIBLE);

            mRlVideo.setLayoutParams(videoLayoutParams);

            mLinearLayout.setLayoutParams(linearLayoutParams);

            isLandscape = false;

            updatePlayerViewSize();

        }
    }


    /**
     * The portrait player size cached by updatePlayerViewSize; 0 means it has not been computed
     * yet.
     */
    private int zHeight = 0, zWidth = 0;


    /**
     * The button can be visible only for local lists; for remote lists it is hidden whatever b is.
     */
    private void setDownloadButtonVisible(boolean b) {

        if (isLocal) {
            if (b) {
                mBtnDownload.setVisibility(View.VISIBLE);
            } else {
                mBtnDownload.setVisibility(View.GONE);
            }
        } else {
            mBtnDownload.setVisibility(View.GONE);
        }

    }

    /**
     * Changes the clickable state of every control together, and installs a fresh seek listener
     * each time. On release it seeks to duration/100*progress; for example, 123456 ms at progress
     * 40 gives 1234*40 = 49360 ms.
     */
    private void setControlsClickable(boolean b) {

        controlViews.getLabelTop().setClickable(b);
        controlViews.getLabelBottom().setClickable(b);
        controlViews.getValueTop().setClickable(b);
        controlViews.getValueBottom().setClickable(b);

        bottomViews.getButtonFour().setClickable(b);
        bottomViews.getButtonTwo().setClickable(b);
        bottomViews.getButtonOne().setClickable(b);
        bottomViews.getButtonThree().setClickable(b);
        mBtnDownload.setClickable(b);

        bottomViews.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    long progress = player.getDuration() / 100 * seekBar.getProgress();

                    AppLogger.debug("progress : " + progress);
                    player.seekTo(progress);
                }
            }
        });
        bottomViews.getSeekBar().setEnabled(b);
        mRlVideo.setClickable(b);
    }


    /**
     * A specific message is built only when type is 1 and the cause fails decoder init. Everything else
     * gives "Playback failed".
     */
    private static class PlaybackErrorMessageProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<com.google.android.exoplayer2.ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(com.google.android.exoplayer2.ExoPlaybackException throwable) {
            return createErrorMessage(throwable);
        }

        public Pair<Integer, String> createErrorMessage(com.google.android.exoplayer2.ExoPlaybackException playerException) {
            String template;
            // Only renderer errors caused by a failed decoder initialisation get a specific
            // message; every other error, whatever its type or cause, falls through to "Playback
            // failed".
            if (playerException.type == 1) {
                Exception cause = playerException.getRendererException();
                if (cause instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                    com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was chosen: the message then says whether
                    // querying the decoders failed, no secure decoder exists, or no decoder exists
                    // for the MIME type. Otherwise it names the codec that failed to start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                            template = "Unable to query device decoders";
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            template = "This device does not provide a secure decoder for " + decoderInitializationException.mimeType;
                        } else {
                            template = "This device does not provide a decoder for " + decoderInitializationException.mimeType;
                        }
                    } else {
                        template = "Unable to instantiate decoder " + decoderInitializationException.codecInfo.name;
                    }
                } else {
                    template = "Playback failed";
                }
            } else {
                template = "Playback failed";
            }
            AppLogger.debug(template);
            return Pair.create(0, template);
        }
    }
}
