package callback;

import java.util.List;

/**
 * Receives the camera's file list, as RemoteFileItem entries.
 */
public interface FileListCallback {
    void onFileListLoaded(List list);
}
