/*
 * Shows the camera's recorded videos in a list grouped by day and filtered by tab, and lets the
 * user play, download or delete the checked ones. A ListenerThread polls BlackboxManager until the
 * connection state is 1, then enables the controls, which asks for the file list. Results arrive
 * in onFileListLoaded, go into allFiles, lose any entry whose name already exists in the local
 * media store, and are filtered into visibleFiles, grouped by date and handed to a new UTRAdapter.
 * The connection state moves between 0, 1 and 9, and that state decides what each lifecycle step
 * and tab call does.
 */
package com.dorrabex.lamborghinieye.fragment;

import app.api.ApiClient;
import app.blackbox.BlackboxManager;
import app.calverel.HttpRequester;
import app.device.DeviceUtils;
import app.device.FileNameComparator;
import app.device.LogUtil;
import app.device.MediaFileManager;
import app.locale.DateUtils;
import app.log.AppLogger;
import app.ui.base.BaseFragment;
import callback.FileListCallback;
import app.listener.CameraEventListener;
import app.widget.CustomToast;
import app.model.RemoteFileItem;
import utr.UtrManager;
import wifi.setup.WifiSetupListener;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.adapter.gallery.utr.UTRAdapter;
import com.dorrabex.lamborghinieye.adapter.gallery.utr.UTRSection;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GalleryFragment extends BaseFragment implements WifiSetupListener, FileListCallback {
    @BindView(R.id.ln_main)
    LinearLayout mLnMain;
    @BindView(R.id.btn_all)
    LamborghiniTextView mBtnAll;
    @BindView(R.id.btn_driving)
    LamborghiniTextView mBtnDriving;
    @BindView(R.id.btn_parking)
    LamborghiniTextView mBtnParking;
    @BindView(R.id.btn_event)
    LamborghiniTextView mBtnEvent;
    @BindView(R.id.txt_title)
    LamborghiniTextView mTitle;
    @BindView(R.id.listVideos)
    RecyclerView mLvVideos;
    @BindView(R.id.txt_error)
    LamborghiniTextView mTxtError;
    @BindView(R.id.ln_menu_status)
    LinearLayout mLnMenuStatus;
    @BindView(R.id.btn_delete)
    LinearLayout mBtnDelete;
    @BindView(R.id.btn_download)
    LinearLayout mBtnDownload;
    @BindView(R.id.txt_download)
    LamborghiniTextView mTxtDownload;
    @BindView(R.id.btn_play)
    LinearLayout mBtnPlay;
    @BindView(R.id.txt_play)
    LamborghiniTextView mTxtPlay;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.divider_delete)
    View mDividerDelete;
    @BindView(R.id.line_tab_parking)
    View mLineTabParking;

    /**
     * Camera file objects queued for the next download; setBtnDownload clears and refills it from
     * the checked visible files, and initLists replaces it with a new list.
     */
    private LinkedList<ICatchFile> downloadList;
    /**
     * Scratch map from a yyyy/MM/dd key to that day's visible files; filterFilesByTab clears it
     * before groupFilesByDate refills it, otherwise files from an earlier pass would appear twice
     * in their sections.
     */
    private Map<String, List<RemoteFileItem>> filesByDate;
    /**
     * Every file reported by the camera, minus those already present locally; the tab filters draw
     * from it, and removeFileByName and refreshFolderFiles shrink it.
     */
    private List<RemoteFileItem> allFiles;
    /**
     * Subset of allFiles for the selected tab, sorted by file name; the button handlers read the
     * checked state from these entries only.
     */
    private List<RemoteFileItem> visibleFiles;

    /**
     * Tab to reopen after a list load: 0 is all, 1 driving, 2 parking, 3 event. The show*Tab
     * methods and resetFileLists update it, the tab click handlers do not.
     */
    private int currentTab = 0;
    /**
     * Set by stopListenerThread and by the thread itself once connected; startListenerThread
     * clears it before starting a new thread.
     */
    private boolean stopRequested = false;
    private ListenerThread listenerThread;
    /**
     * Callback counters for the two deletion passes; each is reset to 0 when its pass starts and
     * compared with that pass's total so the next step fires when the last callback lands.
     */
    int drivingCount = 0;
    int parkingCount = 0;

    private UtrManager utrManager;

    /**
     * Raw list taken from the adapter before a rebuild so buildAdapter can pass it to expandAll;
     * buildAdapter resets it to null afterwards.
     */
    List collapsedGroups;
    private UTRAdapter utrAdapter;
    /**
     * Set once the first file load has been triggered, so a repeated camera event or delayed
     * callback does not load and re-filter again.
     */
    private boolean loaded;

    /**
     * Starts the initial load once connected. Flavor A registers a CameraEventHandler with the
     * data store and waits for its event; flavor B first sends setRecording(false) and, whether
     * that succeeds or fails, waits one second before loading. Any other flavor only shows the
     * status message.
     */
    private void requestFileList() {
        showStatusMessage(getString(R.string.get_list_file_one_by_one), true);
        if (isFlavorA()) {
            CameraEventHandler cameraEventHandler = new CameraEventHandler();
            getDataStore().setGalleryEventStartDone(cameraEventHandler);
        } else if (isFlavorB()) {
            ApiClient.getInstance(getMainActivity()).getApi().setRecording(false, new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String s) {
                    // Success and error take the same path, so a failed recording stop still leads
                    // to a load; new Handler() binds to the looper of whichever thread runs this
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (!loaded) {
                                utrManager.loadFiles();
                                refreshFolderFiles();
                                loaded = true;
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onError(String s) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (!loaded) {
                                utrManager.loadFiles();
                                refreshFolderFiles();
                                loaded = true;
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Receives the event registered in requestFileList; only the first event loads files, later
     * ones just dismiss the progress dialog.
     */
    public class CameraEventHandler implements CameraEventListener {
        @Override
        public void eventNotify(ICatchEvent event) {
            dismissProgressDialog();
            if (!loaded) {
                utrManager.loadFiles();
                refreshFolderFiles();
                loaded = true;
            }
        }
    }

    /**
     * Reads the SD card percentage off the main thread; a NullPointerException while reading
     * counts as no storage.
     */
    private void checkStorageAsync() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return getDataStore().getSDcardStoragePercent() > 0;
                } catch (NullPointerException e) {
                    return false;
                }
            }
        }.execute();
    }

    /**
     * Runs once every Driving deleteFile callback has arrived: sends updateDeleteFile for the
     * Driving folder, then starts the non-Driving pass or, when there is none, reloads. Error
     * continues the same way as success, so one failed request does not stall the chain.
     */
    private void loadDrivingFolder(List list, int totalParkingFiles) {
        ApiClient.getInstance(getMainActivity()).getApi().updateDeleteFile("Driving", new HttpRequester.ResponseListener() {

            @Override
            public void onSuccess(String s) {
                if (totalParkingFiles > 0) {
                    downloadParkingFiles(list, totalParkingFiles);
                } else {
                    resetFileLists();
                }
            }

            @Override
            public void onError(String s) {
                if (totalParkingFiles > 0) {
                    downloadParkingFiles(list, totalParkingFiles);
                } else {
                    resetFileLists();
                }
            }
        });
    }

    /**
     * Final request of the chain, for the parking folder path; its outcome is ignored and the list
     * is reloaded either way.
     */
    private void loadParkingFolder() {
        ApiClient.getInstance(getMainActivity()).getApi().updateDeleteFile("D:/Parking", new HttpRequester.ResponseListener() {

            @Override
            public void onSuccess(String s) {
                resetFileLists();
            }

            @Override
            public void onError(String s) {
                resetFileLists();
            }
        });
    }

    /**
     * Empties the current lists, then initLists replaces them, and downloadList, with new
     * instances before utrManager.loadFiles runs. currentTab takes the tab the user had selected
     * so onFileListLoaded reopens it.
     */
    private void resetFileLists() {
        allFiles.clear();
        visibleFiles.clear();
        filesByDate.clear();
        initLists();
        currentTab = selectedTab;
        utrManager.loadFiles();
        dismissProgressDialog();
    }


    /**
     * Issues one deleteFile request per Driving file in list; each callback, success or error,
     * bumps drivingCount. Example: with totalDrivingFiles 3, only the third callback makes the
     * count 3 and calls loadDrivingFolder, so the next step runs once. totalParkingFiles is passed
     * through for that step.
     */
    private void downloadDrivingFiles(List list, int totalDrivingFiles, int totalParkingFiles) {
        drivingCount = 0;
        for (Object item : list) {
            RemoteFileItem file = (RemoteFileItem) item;

            if ("Driving".equals(file.getFolder())) {
                ApiClient.getInstance(getMainActivity()).getApi().deleteFile(file.getiCatchFile().getFileName(), new HttpRequester.ResponseListener() {
                    @Override
                    public void onSuccess(String s) {
                        drivingCount++;
                        if (drivingCount == totalDrivingFiles) {
                            loadDrivingFolder(list, totalParkingFiles);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        drivingCount++;
                        if (drivingCount == totalDrivingFiles) {
                            loadDrivingFolder(list, totalParkingFiles);
                        }
                    }
                });
            }
        }
    }

    /**
     * Entry point of the deletion chain, run on the UI thread by FileListRunnable. A file counts
     * as Driving only by exact folder name; every other folder counts toward the second pass.
     * Example: 2 Driving and 1 Parking file give two deleteFile calls, then loadDrivingFolder, one
     * more deleteFile, loadParkingFolder and finally resetFileLists. An empty list starts no
     * request at all.
     */
    private void processFileList(List list) {
        showStatusMessage(getString(R.string.gettting_list_file_from_server), false);
        int totalDrivingFiles = 0;
        int totalParkingFiles = 0;
        for (Object item : list) {
            RemoteFileItem file = (RemoteFileItem) item;
            if ("Driving".equals(file.getFolder())) {
                totalDrivingFiles++;
            } else {
                totalParkingFiles++;
            }
        }
        // Driving files go first; the second pass is started here directly only when no Driving
        // file was selected.
        if (totalDrivingFiles > 0) {
            downloadDrivingFiles(list, totalDrivingFiles, totalParkingFiles);
        } else if (totalParkingFiles > 0) {
            downloadParkingFiles(list, totalParkingFiles);
        }
    }

    /**
     * Same counting scheme as downloadDrivingFiles for every file outside the Driving folder; the
     * callback that makes parkingCount equal totalParkingFiles calls loadParkingFolder.
     */
    private void downloadParkingFiles(List list, int totalParkingFiles) {
        parkingCount = 0;
        for (Object item : list) {
            RemoteFileItem file = (RemoteFileItem) item;

            if (!"Driving".equals(file.getFolder())) {
                ApiClient.getInstance(getMainActivity()).getApi().deleteFile(file.getiCatchFile().getFileName(), new HttpRequester.ResponseListener() {
                    @Override
                    public void onSuccess(String s) {
                        parkingCount++;
                        if (parkingCount == totalParkingFiles) {
                            loadParkingFolder();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        parkingCount++;
                        if (parkingCount == totalParkingFiles) {
                            loadParkingFolder();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads only the current tab's entries, so a file hidden by the filter is never included,
     * whatever its checked state.
     */
    private ArrayList<RemoteFileItem> getSelectedFiles() {
        ArrayList<RemoteFileItem> selectedItems = new ArrayList<>();
        for (RemoteFileItem file : visibleFiles) {
            if (file.isChecked()) {
                selectedItems.add(file);
            }
        }
        return selectedItems;
    }

    // Returns null as soon as a selected file is not downloaded yet.
    private ArrayList<String> getSelectedFileNames(List<RemoteFileItem> files) {
        // Otherwise yields the names of all checked files, or an empty list when nothing is
        // checked; the play and delete handlers branch on these three outcomes.
        ArrayList<String> selectedFileNames = new ArrayList<>();
        for (RemoteFileItem file : files) {
            if (file.isChecked()) {
                if (file.isDownloaded()) {
                    selectedFileNames.add(file.getiCatchFile().getFileName());
                } else {
                    return null;
                }
            }
        }
        return selectedFileNames;
    }

    /**
     * Free bytes on the filesystem holding the app's internal files directory, as block size times
     * available blocks; for example 4096-byte blocks with 250,000 free give 1,024,000,000 bytes.
     */
    private long getAvailableStorage() {
        File dataDirectory = context.getFilesDir();
        StatFs internalStorageStats = new StatFs(dataDirectory.getPath());
        return internalStorageStats.getBlockSizeLong() * internalStorageStats.getAvailableBlocksLong();
    }

    /**
     * Appends each visible file under a day key taken from the yyyyMMdd_HHmmss timestamp in its
     * name and rewritten as yyyy/MM/dd. The returned TreeMap is a sorted copy sharing the same
     * lists; because the key is zero-padded, its text order is date order. filesByDate must be
     * empty on entry or earlier files stay in their sections.
     */
    private Map<String, List<RemoteFileItem>> groupFilesByDate() {
        for (RemoteFileItem file : visibleFiles) {
            String dateKey = DateUtils.convertDate(file.getiCatchFile().getFileName(), "yyyyMMdd_HHmmss", "yyyy/MM/dd");
            if (filesByDate.containsKey(dateKey)) {
                filesByDate.get(dateKey).add(file);
            } else {
                List<RemoteFileItem> dateFiles = new ArrayList<>();
                dateFiles.add(file);
                filesByDate.put(dateKey, dateFiles);
            }
        }
        return new TreeMap<>(filesByDate);
    }

    private void initLists() {
        downloadList = new LinkedList<>();
        filesByDate = new HashMap<>();
        allFiles = new ArrayList<>();
        visibleFiles = new ArrayList<>();
    }

    /**
     * Rebuilds the whole list from visibleFiles: one section per day, files inside a section
     * sorted by name, sections sorted by title. A new adapter replaces the old one each time, and
     * the list is then scrolled to its last item.
     */
    private void buildAdapter() {
        List<UTRSection> sections = new ArrayList<>();
        Map<String, List<RemoteFileItem>> groupedFiles = groupFilesByDate();

        Set<String> dateKeySet = groupedFiles.keySet();
        for (String dateKey : dateKeySet) {
            List<RemoteFileItem> sectionFiles = groupedFiles.get(dateKey);
            Collections.sort(sectionFiles, (t0, t1) -> t0.getiCatchFile().getFileName().compareTo(t1.getiCatchFile().getFileName()));
            UTRSection section = new UTRSection(dateKey, sectionFiles);
            sections.add(section);
        }
        Collections.sort(sections, (t0, t1) -> t0.getTitle().compareTo(t1.getTitle()));
        utrAdapter = new UTRAdapter(sections);
        mLvVideos.setLayoutManager(new LinearLayoutManager(context));
        mLvVideos.setAdapter(utrAdapter);
        // Hands the groups saved before the rebuild to the new adapter, then clears the field so a
        // later rebuild that saved nothing passes null.
        utrAdapter.expandAll(collapsedGroups);
        mLvVideos.scrollToPosition(utrAdapter.getItemCount() - 1);
        collapsedGroups = null;
    }

    /**
     * Removes the first visible file with this name from both lists; breaking right after remove
     * keeps the for-each loop from throwing ConcurrentModificationException. A name present only
     * in allFiles, outside the current tab, is left in place.
     */
    private void removeFileByName(String fileName) {
        for (RemoteFileItem file : visibleFiles) {
            if (file.getiCatchFile().getFileName().equals(fileName)) {
                AppLogger.debugIf(file.getiCatchFile().getFileName() + " : equals : " + fileName, true);
                visibleFiles.remove(file);
                allFiles.remove(file);
                break;
            }
        }
        // With an adapter present, the view is rebuilt keeping the checks, after saving which
        // groups were collapsed.
        if (utrAdapter !=  null){
            collapsedGroups = utrAdapter.getCollapsedGroup();
            filterFilesByTab(true);
        }
    }

    // Drops remote files that already exist in the local folder.
    private void refreshFolderFiles() {
        // Matches are gathered first and removed afterwards, since removing from allFiles inside
        // its own for-each would throw ConcurrentModificationException.
        ArrayList<RemoteFileItem> filesToRemove = new ArrayList<>();
        MediaFileManager mediaFileManager = new MediaFileManager();
        // Flavor A queries with the avi filter, others with MP4; the name comparison below is
        // exact and case-sensitive.
        String fileNameFilter = isFlavorA() ? "avi" : "MP4";
        List<RemoteFileItem> remoteFiles = mediaFileManager.queryVideos(getMainActivity(), fileNameFilter);
        for (RemoteFileItem remoteFile : remoteFiles) {
            for (RemoteFileItem localFile : allFiles) {
                if (localFile.getiCatchFile().getFileName().equals(remoteFile.getName())) {
                    filesToRemove.add(localFile);
                }
            }
        }
        // Only allFiles shrinks here; visibleFiles and the adapter's sections keep removed entries
        // until filterFilesByTab rebuilds them, which is why onConnected and
        // refreshAfterPlaybackDownload run it next.
        for (RemoteFileItem file : filesToRemove) {
            AppLogger.debugIf("folder file : " + file.getiCatchFile().getFileName(), true);
            allFiles.remove(file);
        }
        // notifyDataSetChanged is posted to the UI thread so this method works from whichever
        // thread calls it.
        if (utrAdapter != null) {
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utrAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Carries the confirmed file list into the dialog; run posts processFileList to the UI thread,
     * so it does not matter which thread invokes it.
     */
    class FileListRunnable implements Runnable {
        final List list;
        final GalleryFragment fragment;

        FileListRunnable(GalleryFragment fragment, List list) {

            this.fragment = fragment;
            this.list = list;
        }

        public void run() {
            fragment.getMainActivity().runOnUiThread(new Runnable() {

                public void run() {
                    fragment.processFileList(list);
                }
            });
        }
    }


    /**
     * The confirmation strings are looked up by raw resource id; FileListRunnable is wrapped in a
     * Thread and handed to the dialog manager with the other arguments as they stand.
     */
    private void showDownloadConfirm(List list) {
        getMainActivity().dialogManager.showAskDialog(
                getString(2131624044),
                getString(2131624001), null,
                new Thread(new FileListRunnable(this, list)), null, 8);
    }

    private void showInsufficientStorageDialog() {
        getMainActivity().dialogManager.showInfoDialog(getString(R.string.dialog_no_enough_space_message),
                getString(R.string.button_ok), null, false);
    }

    private void showNoSelectionDialog() {
        getMainActivity().dialogManager.showInfoDialog(getString(R.string.dialog_no_other_item_selected_message),
                getString(R.string.button_ok), null, true);
    }

    /**
     * Starts at most one poller: a non-null listenerThread means one is running or was never
     * released. Clearing stopRequested first matters because a finished thread leaves it true,
     * which would make the new loop exit at once.
     */
    private void startListenerThread() {
        if (listenerThread == null) {
            stopRequested = false;
            listenerThread = new ListenerThread();
            listenerThread.start();
        }
    }

    private void startDownload() {
        // The same window flag is cleared in onDestroy, onConnected and refreshAfterPlaybackDownload.
        getMainActivity().getWindow().addFlags(128);
        // onPause and onConnected both check this state: onPause resets it to 0 and cancels the
        // download, onConnected moves it to 1.
        BlackboxManager.getInstance().setConnectionState(9);

        getUserStore().startDownload(getMainActivity(), downloadList, this);

    }

    /**
     * stopRequested is set before the interrupt so the poller, which catches InterruptedException
     * and loops again, sees the flag and leaves. The reference is cleared on both paths so
     * startListenerThread can create a fresh thread; the old one is not joined.
     */
    private void stopListenerThread() {
        if (listenerThread != null) {
            stopRequested = true;
            try {
                listenerThread.interrupt();
                listenerThread = null;
            } catch (Exception e) {
                e.printStackTrace();
                listenerThread = null;
            }
        }
    }

    // Polls until the camera is connected, then enables the controls once.
    private class ListenerThread extends Thread {
        /**
         * Runs on the UI thread and re-reads the state instead of assuming 1, since it may have
         * changed during the 2-second wait; setting stopRequested records that polling has ended.
         */
        private void applyConnectedState() {
            setControlsEnabled(BlackboxManager.getInstance().getConnectionState() == 1);
            stopRequested = true;
        }

        @Override

        public void run() {
            // Checks every 500 ms; once connected it waits 2 more seconds, posts
            // applyConnectedState and leaves. An interrupt during either sleep is logged and the
            // loop condition is tested again.
            while (!stopRequested) {
                try {
                    LogUtil.logTagged("GalleryFragment", "Connect UTR listener in Galerry running !");
                    Thread.sleep(500L);
                    if (BlackboxManager.getInstance().getConnectionState() == 1) {
                        Thread.sleep(2000L);
                        getMainActivity().runOnUiThread(() -> applyConnectedState());
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Enabling also requests the file list (and, for flavor A, checks storage), so every call with
     * true, from bindViews or the poller, starts a load attempt guarded only by the loaded flag in
     * the callbacks. Disabling shows the error text and dims the menu and three buttons to half
     * opacity.
     */
    private void setControlsEnabled(boolean enabled) {
        mBtnAll.setClickable(enabled);
        mBtnParking.setClickable(enabled);
        mBtnEvent.setClickable(enabled);
        mBtnDriving.setClickable(enabled);
        mBtnDownload.setClickable(enabled);
        mBtnPlay.setClickable(enabled);
        mBtnDelete.setClickable(enabled);
        mLnMain.setClickable(enabled);
        if (enabled) {
            mTxtError.setVisibility(View.GONE);
            mLnMenuStatus.setAlpha(1.0f);
            mBtnPlay.setAlpha(1.0f);
            mBtnDelete.setAlpha(1.0f);
            mBtnDownload.setAlpha(1.0f);
            requestFileList();
            if (isFlavorA()) {
                checkStorageAsync();
            }
            return;
        }
        mTxtError.setVisibility(View.VISIBLE);
        mLnMenuStatus.setAlpha(0.5f);
        mBtnPlay.setAlpha(0.5f);
        mBtnDelete.setAlpha(0.5f);
        mBtnDownload.setAlpha(0.5f);
    }

    private void refreshFilters() {
        filterFilesByTab(false);
    }

    /**
     * Refills visibleFiles from allFiles for selectedTab and rebuilds the adapter. With
     * keepSelection false, every file entering the list is unchecked; files left out keep their
     * state. Tab 1 keeps folder Driving, tab 2 folder Parking, tab 3 names containing E., and the
     * all tab keeps everything except, under the es language tag, names containing M..
     */
    private void filterFilesByTab(boolean keepSelection) {
        visibleFiles.clear();
        filesByDate.clear();

        switch (selectedTab) {
            case 1:
                for (RemoteFileItem file : allFiles) {
                    // Each Driving-tab candidate is logged as JSON through Gson before the folder
                    // test.
                    AppLogger.debug(new Gson().toJson(file));
                    if (file.getFolder().equals("Driving")) {
                        if (!keepSelection) {
                            file.setChecked(false);
                        }
                        visibleFiles.add(file);
                    }
                }
                Collections.sort(visibleFiles, new FileNameComparator());
                // This scroll targets the old adapter; buildAdapter scrolls again after swapping
                // in the new one.
                mLvVideos.scrollToPosition(visibleFiles.size() - 1);
                break;
            case 2:
                for (RemoteFileItem file : allFiles) {
                    if (file.getFolder().equals("Parking")) {
                        if (!keepSelection) {
                            file.setChecked(false);
                        }
                        visibleFiles.add(file);
                    }
                }
                Collections.sort(visibleFiles, new FileNameComparator());
                mLvVideos.scrollToPosition(visibleFiles.size() - 1);
                break;
            case 3:
                for (RemoteFileItem file : allFiles) {
                    if (file.getiCatchFile().getFileName().contains("E.")) {
                        if (!keepSelection) {
                            file.setChecked(false);
                        }
                        visibleFiles.add(file);
                    }
                }
                Collections.sort(visibleFiles, new FileNameComparator());
                mLvVideos.scrollToPosition(visibleFiles.size() - 1);
                break;
            default:
                if (getLanguageTag().equals("es")) {
                    for (RemoteFileItem file : allFiles) {
                        if (!file.getiCatchFile().getFileName().contains("M.")) {
                            if (!keepSelection) {
                                file.setChecked(false);
                            }
                            visibleFiles.add(file);
                        }
                    }
                } else {
                    for (RemoteFileItem file : allFiles) {
                        if (!keepSelection) {
                            file.setChecked(false);
                        }
                        visibleFiles.add(file);
                    }
                }
                Collections.sort(visibleFiles, new FileNameComparator());
                mLvVideos.scrollToPosition(visibleFiles.size() - 1);
                break;
        }
        buildAdapter();
    }

    /**
     * Highlights the given tab in white and greys the other three; any value other than 1 to 3
     * highlights All.
     */
    private void updateTabColors(int tab) {
        switch (tab) {
            case 1:
                mBtnDriving.setTextColor(getColor(R.color.colorWhite));
                mBtnParking.setTextColor(getColor(R.color.colorGrey));
                mBtnEvent.setTextColor(getColor(R.color.colorGrey));
                mBtnAll.setTextColor(getColor(R.color.colorGrey));
                return;
            case 2:
                mBtnDriving.setTextColor(getColor(R.color.colorGrey));
                mBtnParking.setTextColor(getColor(R.color.colorWhite));
                mBtnEvent.setTextColor(getColor(R.color.colorGrey));
                mBtnAll.setTextColor(getColor(R.color.colorGrey));
                return;
            case 3:
                mBtnDriving.setTextColor(getColor(R.color.colorGrey));
                mBtnParking.setTextColor(getColor(R.color.colorGrey));
                mBtnEvent.setTextColor(getColor(R.color.colorWhite));
                mBtnAll.setTextColor(getColor(R.color.colorGrey));
                return;
            default:
                mBtnAll.setTextColor(getColor(R.color.colorWhite));
                mBtnDriving.setTextColor(getColor(R.color.colorGrey));
                mBtnParking.setTextColor(getColor(R.color.colorGrey));
                mBtnEvent.setTextColor(getColor(R.color.colorGrey));
                return;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the window flag startDownload added, so leaving mid-download does not leave it on
        // the activity window.
        getMainActivity().getWindow().clearFlags(128);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListenerThread();
        if (BlackboxManager.getInstance().getConnectionState() == 9){
            BlackboxManager.getInstance().setConnectionState(0);
            getUserStore().cancelDownload();
        }
    }

    @Override
    public void onResume() {
        // Polling restarts only from state 0; any other state leaves the poller off.
        super.onResume();
        if (BlackboxManager.getInstance().getConnectionState() == 0) {
            startListenerThread();
        }
    }

    /**
     * Sets both currentTab and selectedTab, unlike the click handlers, so the tab survives a
     * reload; when not connected it only hides the progress bar.
     */
    public void showDrivingTab() {
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            currentTab = 1;
            updateTabColors(1);
            selectedTab = 1;
            refreshFilters();
            return;
        }
        mPbLoading.setVisibility(View.GONE);
    }

    /**
     * Same as showDrivingTab, for the event tab, 3.
     */
    public void showEventTab() {
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            currentTab = 3;
            updateTabColors(3);
            selectedTab = 3;
            refreshFilters();
            return;
        }
        mPbLoading.setVisibility(View.GONE);
    }

    /**
     * Same as showDrivingTab, for the parking tab, 2.
     */
    public void showParkingTab() {
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            currentTab = 2;
            updateTabColors(2);
            selectedTab = 2;
            refreshFilters();
            return;
        }
        mPbLoading.setVisibility(View.GONE);
    }

    /**
     * Tab whose filter filterFilesByTab applies; set by every tab button and show*Tab method, and
     * copied into currentTab by resetFileLists.
     */
    private int selectedTab = 0;


    public void initViews2() {
    }

    /**
     * allFiles is appended to, not cleared; resetFileLists clears it before each reload. The tab
     * in currentTab is then shown again, which rebuilds the view only while connected, except the
     * All tab, whose handler always rebuilds.
     */
    @Override
    public void onFileListLoaded(List list) {
        mPbLoading.setVisibility(View.GONE);

        if (list != null && list.size() > 0) {
            allFiles.addAll(list);
            refreshFolderFiles();
        }

        switch (currentTab) {
            case 1:
                showDrivingTab();
                break;
            case 2:
                showParkingTab();
                break;
            case 3:
                showEventTab();
                break;
            default:
                setBtnAll();
                break;
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * Flavor A removes the reported file from the lists on the UI thread; other flavors go
     * straight to onConnected, whatever the string.
     */
    @Override
    public void onStatus(String material) {
        AppLogger.debugIf("downloadCompleteOneFile : " + material, true);
        if (isFlavorA()) {
            getMainActivity().runOnUiThread(() -> removeFileByName(material));
            return;
        }
        onConnected();
    }

    /**
     * Hides the Parking tab and its divider under the es language tag and shrinks two tab labels
     * when the device language is fi. initLists creates the lists the other methods use without
     * null checks.
     */
    @Override
    protected void initListeners() {

        if ("es".equals(getLanguageTag())) {
            mBtnParking.setVisibility(View.GONE);
            mLineTabParking.setVisibility(View.GONE);
        }

        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language) && language.toLowerCase().equals("fi")) {
            mBtnParking.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._9sp_));
            mBtnEvent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._9sp_));
        }

        initLists();
    }

    /**
     * Moves state 9 to 1, then runs the media file task with MediaFileManager.pendingCount. On
     * completion it saves the collapsed groups, clears the window flag and, only while this
     * fragment is on top of the stack, drops local duplicates and rebuilds keeping the checks.
     */
    @Override
    public void onConnected() {
        if (BlackboxManager.getInstance().getConnectionState() == 9) {
            BlackboxManager.getInstance().setConnectionState(1);
        }
        new MediaFileManager().startTask(context, MediaFileManager.pendingCount, new MediaFileManager.Callback() {
            @Override
            public void onComplete() {
                collapsedGroups = utrAdapter.getCollapsedGroup();
                getMainActivity().getWindow().clearFlags(128);
                if (getMainActivity().getFragmentStack().getTopFragment() instanceof GalleryFragment) {
                    refreshFolderFiles();
                    filterFilesByTab(true);
                }
            }
        });
    }

    @Override
    protected void bindViews() {
        // Views must be bound before setControlsEnabled touches them.
        ButterKnife.bind(this, rootView);

        setControlsEnabled(BlackboxManager.getInstance().getConnectionState() == 1);
        utrManager = new UtrManager(this);
        mTitle.setText(getString(R.string.txt_title_checkbox_all_drive) + " - " + getString(R.string.txt_title_gallery));
        initViews2();
        if (BlackboxManager.getInstance().getConnectionState() == 1) {
            updateTabColors(0);
        } else {
            mPbLoading.setVisibility(View.GONE);
        }
        // Delete is offered only when not flavor A, the state is not 0, and
        // DeviceUtils.isVersionHigher finds the data store's version above the given one.
        if (isFlavorA() || BlackboxManager.getInstance().getConnectionState() == 0 || !DeviceUtils.isVersionHigher(getDataStore().getUTRVersion(), "1.049")) {
            mBtnDelete.setVisibility(View.GONE);
            mDividerDelete.setVisibility(View.GONE);
            return;
        }
        mBtnDelete.setVisibility(View.VISIBLE);
        mDividerDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Finding devices is handled the same way as a completed connection.
     */
    @Override
    public void onDevicesFound(List list) {
        onConnected();
    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery_layout;
    }

    /**
     * Same refresh as onConnected's completion step; it reads utrAdapter at once, so the list must
     * have been built before this is called.
     */
    public void refreshAfterPlaybackDownload() {
        AppLogger.debug("updateAfterPlaybackDownload");
        collapsedGroups = utrAdapter.getCollapsedGroup();
        getMainActivity().getWindow().clearFlags(128);
        if (getMainActivity().getFragmentStack().getTopFragment() instanceof GalleryFragment) {
            refreshFolderFiles();
            filterFilesByTab(true);
        }
    }

    /**
     * The tab click handlers change selectedTab but not currentTab, so a later reload returns to
     * the tab last set through show*Tab or resetFileLists.
     */
    @OnClick(R.id.btn_all)
    void setBtnAll() {
        updateTabColors(0);
        selectedTab = 0;
        refreshFilters();
    }

    /**
     * A null name list means at least one checked file is not on the phone; up to 20 checked files
     * then go to the confirmation that starts the deletion chain, and more give a toast. An empty
     * list shows the no-selection dialog.
     */
    @OnClick(R.id.btn_delete)
    void setBtnDelete() {
        ArrayList<String> arrayListSelectedRemoteFileNames = getSelectedFileNames(visibleFiles);
        if (arrayListSelectedRemoteFileNames == null) {
            ArrayList<RemoteFileItem> arrayListSelectedRemoteFiles = getSelectedFiles();
            if (arrayListSelectedRemoteFiles.size() > 20) {
                CustomToast.make((Activity) context, getString(R.string.max_select_item)).show();
            } else {
                showDownloadConfirm(arrayListSelectedRemoteFiles);
            }
        } else if (arrayListSelectedRemoteFileNames.size() == 0) {
            showNoSelectionDialog();
        }
    }

    /**
     * Counts checked visible files: none shows the dialog, more than 20 a toast. Otherwise the
     * camera files are queued and their sizes summed; for files of 300, 200 and 100 bytes the
     * total is 600, and with exactly 600 bytes free the insufficient-space dialog still shows,
     * since only strictly more space passes.
     */
    @OnClick(R.id.btn_download)
    void setBtnDownload() {
        int totalSelectedItemCount = 0;
        for (int i = 0; i < visibleFiles.size(); i++) {
            if (visibleFiles.get(i).isChecked()) {
                totalSelectedItemCount++;
            }
        }
        if (totalSelectedItemCount <= 0) {
            showNoSelectionDialog();
        } else if (totalSelectedItemCount > 20) {
            CustomToast.make((Activity) context, getString(R.string.max_select_item)).show();
        } else {

            downloadList.clear();
            for (int i = 0; i < visibleFiles.size(); i++) {
                if (visibleFiles.get(i).isChecked()) {
                    downloadList.add(visibleFiles.get(i).getiCatchFile());
                }
            }
            long totalSelectedItemSize = 0;
            for (int i = 0; i < downloadList.size(); i++) {
                totalSelectedItemSize += downloadList.get(i).getFileSize();
            }
            long mAvailableStorage = getAvailableStorage();
            if (mAvailableStorage <= totalSelectedItemSize) {
                showInsufficientStorageDialog();
            } else {
                startDownload();
            }
        }
    }

    @OnClick(R.id.btn_driving)
    void setBtnDriving() {
        updateTabColors(1);
        selectedTab = 1;
        refreshFilters();
    }

    @OnClick(R.id.btn_event)
    void setBtnEvent() {
        updateTabColors(3);
        selectedTab = 3;
        refreshFilters();
    }

    @OnClick(R.id.btn_parking)
    void setBtnParking() {
        updateTabColors(2);
        selectedTab = 2;
        refreshFilters();
    }

    /**
     * Three outcomes of getSelectedFileNames: null streams up to 20 checked remote files, empty
     * shows the no-selection dialog, and a full list plays the local copies by name through
     * PlayGalleryFragment.
     */
    @OnClick(R.id.btn_play)
    void setBtnPlay() {
        Fragment obj;
        Bundle bundle = new Bundle();

        ArrayList<String> arrayListSelectedRemoteFileNames = getSelectedFileNames(visibleFiles);
        if (arrayListSelectedRemoteFileNames == null) {
            ArrayList<RemoteFileItem> arrayListSelectedRemoteFiles = getSelectedFiles();

            if (arrayListSelectedRemoteFiles.size() > 20) {
                CustomToast.make((Activity) context, getString(R.string.max_select_item)).show();
                return;
            }

            // The device type picks which playback screen streams the remote files.
            int deviceType = BlackboxManager.getModelId();
            // A model id matching neither value opens nothing; the top-fragment checks keep a
            // second tap from stacking the same screen.
            if (deviceType == 1279412529) {
                if (!(fragmentStack.getTopFragment() instanceof PlayBackStreamFragment)) {
                    obj = new PlayBackStreamFragment().setFileList(arrayListSelectedRemoteFiles);
                    fragmentStack.pushFragment(obj);
                }
            } else if (deviceType == 1094863412) {
                if (!(fragmentStack.getTopFragment() instanceof PlayBackFragmentV4)) {
                    obj = new PlayBackFragmentV4().withLocalFiles(arrayListSelectedRemoteFiles);
                    fragmentStack.pushFragment(obj);
                }
            }
        } else if (arrayListSelectedRemoteFileNames.size() == 0) {
            showNoSelectionDialog();
        } else {
            // The file names travel under the LIST_PLAY_VIDEO key in the new fragment's arguments
            // bundle.
            bundle.putStringArrayList("LIST_PLAY_VIDEO", arrayListSelectedRemoteFileNames);
            obj = new PlayGalleryFragment();
            obj.setArguments(bundle);
            fragmentStack.pushFragment(obj);
        }
    }

}
