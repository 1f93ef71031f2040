/*
 * Callbacks that UtrEventManager uses for UTR and SDK camera events and for uncaught errors.
 */
package app.events;

public interface UtrEventCallback {
    void onSdCardRemoved();
    void onUtrOff();
    void onPowerOff();
    void onUtrEvent();
    void onFirmwareUpdate();
    void onSdFormat();
    void showError(String msg);
}
