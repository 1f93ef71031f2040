/*
 * Shows the videos stored on the phone, grouped into one section per day, and runs share, play or
 * delete on whichever listed items are checked. Loading happens off the main thread: loadFiles
 * queries the phone's videos into mediaFiles, sorted newest first, and showSections then groups
 * them by day through groupByDate and gives the sections to the list adapter. The mediaFiles list
 * and the mediaByDate map are shared state, and initLists must create both before loadFiles clears
 * and refills them. After a delete finishes, the files are reloaded and the sections are rebuilt.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.device.MediaFileManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLogger;
import app.locale.DateUtils;
import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.adapter.gallery.phone.PhoneAdapter;
import com.dorrabex.lamborghinieye.adapter.gallery.phone.PhoneSection;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import app.model.RemoteFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.widget.CustomToast;

import androidx.core.app.ShareCompat;

/**
 * Lists the videos stored on the phone in date sections. Share, play and delete each act on every
 * checked item in the list, not on a single selection.
 */
public class GalleryDownloadedFragment extends BaseFragment {

    @BindView(R.id.lv_videos)
    RecyclerView mLvVideos;

    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    @BindView(R.id.btn_share)
    View mBtnShare;

    @BindView(R.id.bth_share_line)
    View mBthShareLine;

    /**
     * Videos found on the phone, sorted newest first by loadFiles; each entry is a RemoteFileItem
     * whose checked flag marks it for share, play or delete.
     */
    private List mediaFiles;
    /**
     * Day key in yyyy/MM/dd form mapped to the list of that day's files; groupByDate fills it and
     * loadFiles clears it.
     */
    private Map mediaByDate;

    @BindView(R.id.title)
    LamborghiniTextView mTitle;

    /**
     * Set to true when the share chooser is requested and reset to false 500 ms later by a posted
     * Runnable.
     */
    public boolean sharing = false;

    /**
     * On Android 10 (Q) and later this parses the item's content URI string; on older versions it
     * parses the raw file path, giving a path-only Uri that onFileExplorer turns back into a File.
     */
    private Uri toUri(RemoteFileItem mediaFile) {
        String uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = mediaFile.getContentUri() ;
        } else {
            uri = mediaFile.getFilePath();
        }
        AppLogger.debug("URI : " + uri);
        return Uri.parse(uri);
    }

    /**
     * Buckets every file in mediaFiles under its day by converting the yyyyMMdd_HHmmss date string
     * into a yyyy/MM/dd key. Files are appended to existing buckets and the map is not cleared
     * here, so callers rely on loadFiles having cleared it first.
     */
    private Map groupByDate() {
        for (RemoteFileItem file : (List<RemoteFileItem>) mediaFiles) {
            String date = DateUtils.convertDate(file.getDateString(), "yyyyMMdd_HHmmss", "yyyy/MM/dd");
            if (mediaByDate.containsKey(date)) {
                ((List)mediaByDate.get(date)).add(file);
            } else {
                List dateFiles = new ArrayList();
                dateFiles.add(file);
                mediaByDate.put(date, dateFiles);
            }
        }
        // Zero-padded yyyy/MM/dd keys sort chronologically as plain strings, so the TreeMap copy
        // gives days in ascending order while mediaByDate itself stays unordered.
        return new TreeMap(mediaByDate); // sorted by keys (dates)
    }

    /**
     * Creates the shared list and map; loadFiles and groupByDate call methods on both and assume
     * they exist.
     */
    private void initLists(){
        mediaByDate = new HashMap();
        mediaFiles = new ArrayList();
    }

    @Override
    protected void initViews() {
        // Starts the background load; the list stays empty, with the spinner showing, until the
        // load completes.
        loadFilesAsync();
    }

    @Override
    protected void initListeners() {
        // Only creates the empty containers, because the buttons are wired through the @OnClick
        // bindings rather than here.
        initLists();
    }

    @Override
    protected void bindViews() {
        // Binding has to come first so that mTitle and the share views are non-null for the lines
        // below.
        ButterKnife.bind(this, rootView);
        mTitle.setText(getString(R.string.R_string_gallery) + " - " + getString(R.string.R_string_utr));

        // When isFlavorA is true, both the share button and its divider line are hidden, so
        // onFileExplorer cannot be reached from this screen.
        if(isFlavorA()){
            mBtnShare.setVisibility(View.GONE);
            mBthShareLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery_downloaded;
    }

    @OnClick(R.id.btn_share)
    void onFileExplorer() {
        ArrayList<RemoteFileItem> listDownloaded = filterDownloaded(mediaFiles);
        if(listDownloaded.size() == 0) {
            showNoFilesDialog();
            return;
        }

        if (listDownloaded.size() > 20) {
            CustomToast.make((Activity) context, getString(R.string.gallery_selected_file_maximum)).show();
            return;
        }

        // The Handler is created on the thread handling the click, so the reset of sharing runs
        // back on that same thread.
        Handler handler = new Handler();
        sharing = true;

        // The authority is the package name plus .fileprovider. It has to match the declared
        // FileProvider authority, or getUriForFile throws IllegalArgumentException.
        String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
        ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(getMainActivity()).setType("video/*");
        for (RemoteFileItem file : listDownloaded) {
            Uri uri = toUri(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                shareBuilder.addStream(uri);
            } else {
                // uri.toString() gives back the plain path that toUri parsed, which becomes the
                // File handed to the FileProvider.
                File fileLega = new File(uri.toString());
                // before Q the file path is shared through the FileProvider
                shareBuilder.addStream(FileProvider.getUriForFile(getMainActivity(), authority, fileLega));
            }
        }

        Intent intent = shareBuilder.getIntent();
        // permission to read
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is started through context rather than for a result, so nothing comes back
        // to this fragment.
        context.startActivity(Intent.createChooser(intent, "Choose Application")); // show chooser
        // sharing goes back to false half a second after the chooser is requested, whatever the
        // user picks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sharing = false;
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any dialog still open, such as the delete confirmation, is dismissed when the fragment
        // pauses.
        getMainActivity().dialogManager.dismissAll("[GalleryDownloadedFragment] onPause");
    }

    /**
     * Deletes every checked file in the list once the user confirms.
     */
    @OnClick(R.id.btn_delete)
    void setBtnDelete() {
        // Uses the same checked-items filter as share and play, but delete applies no 20-item
        // limit.
        ArrayList<RemoteFileItem> listDownloaded = filterDownloaded(mediaFiles);
        if(listDownloaded.size() == 0) {
            showNoFilesDialog();
            return;
        }

        deleteFiles(listDownloaded);
    }

    /**
     * Shows a confirmation dialog whose confirm action is a Runnable wrapped in a Thread. That
     * action hops to the UI thread before starting the AsyncTask, because AsyncTask.execute must
     * be invoked on the main thread.
     */
    private void deleteFiles(final List files) {
        getMainActivity().dialogManager.showAskDialog(getString(R.string.video_dialog_down), getString(R.string.schedule_schedule_yes), null, new Thread(new Runnable() {
            @Override
            public void run() {
                getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

                            // Collects each file's content URI, on every Android version, and
                            // passes them all to MediaFileManager in a single call.
                            protected Void deleteInBackground(Void... params) {
                                List<String> fileUris = new ArrayList<>();
                                for (Object f : files) {
                                    RemoteFileItem file = (RemoteFileItem) f;
                                    fileUris.add(file.getContentUri());
                                }
                                new MediaFileManager().deleteFiles(getMainActivity(), fileUris);
                                return null;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Runs on the main thread before the background work; the status
                                // is dismissed again in onDeleteComplete.
                                showStatusMessage(getString(R.string.loading_deleting), false);
                            }

                            // Runs on the main thread through onPostExecute. The reload in
                            // loadFiles therefore happens on the main thread here, unlike the
                            // first load, and showSections then replaces the adapter.
                            protected void onDeleteComplete(Void response) {
                                super.onPostExecute(response);
                                dismissProgressDialog();
                                loadFiles();
                                showSections();
                            }

                            // deleteInBackground and onDeleteComplete are not AsyncTask overrides;
                            // they run only because doInBackground and onPostExecute forward to
                            // them.
                            @Override
                            protected Void doInBackground(Void... params) {
                                return deleteInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                onDeleteComplete(aVoid);
                            }

                        };

                        async.execute();
                    }
                });
            }
        }), null, 8);
    }

    /**
     * Opens a player for all checked files. Which player depends on the video format setting;
     * any other format value does nothing.
     */
    @OnClick(R.id.btn_play)
    void setBtnPlay() {
        Bundle bundle = new Bundle();
        ArrayList<RemoteFileItem> listDownloaded = filterDownloaded(mediaFiles);
        if(listDownloaded.size() == 0) {
            showNoFilesDialog();
            return;
        }

        if (listDownloaded.size() > 20) {
            CustomToast.make((Activity) context, getString(R.string.gallery_selected_file_maximum)).show();
            return;
        }

        // Returns without doing anything when a PlayGalleryFragment is already on top, so a
        // repeated tap cannot push a second player.
        if (fragmentStack.peekFragment() instanceof PlayGalleryFragment) {
            return;
        }

        // The last connected model picks the player: 1279412529 pushes PlayGalleryFragment with
        // the checked list, and 1094863412 pushes PlayBackFragmentV4 with the same list.
        int videoFormat = getSettings().getLastConnectedModel();
        // 1279412529: model that records .avi files
        if (videoFormat == 1279412529) {
            PlayGalleryFragment fragmentGallery = new PlayGalleryFragment();
            fragmentGallery.setVideos(listDownloaded);
            fragmentStack.pushFragment(fragmentGallery);
            return;
        }

        if(videoFormat == 1094863412){
            fragmentStack.pushFragment(new PlayBackFragmentV4().withRemoteFiles(listDownloaded));
            return;
        }

    }

    /**
     * Info dialog shown by share, play and delete when no item is checked.
     */
    private void showNoFilesDialog() {
        getMainActivity().dialogManager.showInfoDialog(getString(R.string.R_string_no_selected_files),
                getString(R.string.R_string_file_deleted),
                null,
                true);
    }

    /**
     * Walks the list from the last index down to the first, so the result is in reverse mediaFiles
     * order. For example, with mediaFiles [C, B, A] (newest to oldest) and A and B checked, the
     * result is [A, B]. An empty input gives an empty list.
     */
    private ArrayList<RemoteFileItem> filterDownloaded(List<RemoteFileItem> list) {
        ArrayList<RemoteFileItem> downloadedFilesList = new ArrayList<>();
        for (int i = list.size(); i > 0; i--) {
            if (list.get(i - 1).isChecked()) {
                downloadedFilesList.add(list.get(i - 1));
            }
        }

        return downloadedFilesList;
    }

    /**
     * Clears both containers, then replaces mediaFiles with a fresh query result, so the list
     * created by initLists is discarded while mediaByDate keeps its instance.
     */
    private void loadFiles(){
        mediaFiles.clear();
        mediaByDate.clear();

        MediaFileManager manager = new MediaFileManager();

        // 1279412529: model that records .avi files
        if(getSettings().getLastConnectedModel() == 1279412529){
            // Only model 1279412529 queries avi files; every other value queries MP4.
            mediaFiles = manager.queryVideos(context, "avi");
        }else {
            mediaFiles = manager.queryVideos(context, "MP4");
        }

        //{sort by date in descending order}
        if (mediaFiles.size() > 0) {
            // Comparing the fixed-width yyyyMMdd_HHmmss strings in reverse order sorts them newest
            // first, because their digits compare the same way as the numbers they form.
            Collections.sort(mediaFiles, (a, b) -> {
                RemoteFileItem itemA = (RemoteFileItem) a;
                RemoteFileItem itemB = (RemoteFileItem) b;
                return itemB.getDateString().compareTo(itemA.getDateString());
            });
        }
    }

    /**
     * Shows the spinner in onPreExecute on the main thread and runs loadFiles off it.
     * onPostExecute, back on the main thread, hides the spinner and draws the sections.
     */
    private void loadFilesAsync() {
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>(){

            protected Void loadInBackground(Void... aVoid){
                loadFiles();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mPbLoading.setVisibility(View.VISIBLE);
            }

            protected void onLoadComplete(Void aVoid){
                mPbLoading.setVisibility(View.GONE);
                showSections();
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... aVoid) {
                return loadInBackground(aVoid);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoadComplete(aVoid);
            }
        };

        async.execute();
    }

    /**
     * Builds one PhoneSection per day, with each day's files sorted by time ascending, sorts the
     * sections by title, sets a new adapter, expands every section and scrolls to the last row,
     * where the newest files end up.
     */
    private void showSections() {

        List<PhoneSection> sections = new ArrayList<>();
        Map map = groupByDate();

        for (Object o : map.keySet()) {
            String key = (String) o;
            List mediaItems = ((List) map.get(key));
            // {sort by date in ascending order}
            Collections.sort(mediaItems, (Comparator<RemoteFileItem>) (a, b) -> a.getDateString().compareTo(b.getDateString()));
            sections.add(new PhoneSection(key, mediaItems));
        }

        // {sort by day of date in ascending order}
        Collections.sort(sections, (a, b) -> a.getTitle().compareTo(b.getTitle()));

        PhoneAdapter gridVideo = new PhoneAdapter(sections);
        mLvVideos.setLayoutManager(new LinearLayoutManager(context));
        mLvVideos.setAdapter(gridVideo);

        // This scroll uses the file count before the sections are expanded; the later scroll to
        // getItemCount() - 1 after expandAll is the one that targets the final row.
        if (mediaFiles.size() > 0)
            mLvVideos.scrollToPosition(mediaFiles.size() - 1);

        gridVideo.expandAll();

        mLvVideos.scrollToPosition(gridVideo.getItemCount() - 1);
    }
}
