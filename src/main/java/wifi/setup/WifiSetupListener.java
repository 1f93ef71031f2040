/*
 * Declares four callbacks: connection, found devices, status text and integer progress.
 */
package wifi.setup;

import java.util.List;

public interface WifiSetupListener {
    void onConnected();
    void onDevicesFound(List devices);
    void onStatus(String error);
    void onProgress(int progress);
}
