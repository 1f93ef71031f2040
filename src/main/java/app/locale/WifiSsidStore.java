/*
 * Keeps saved Wi-Fi networks as JSON in SettingsManager, newest first, adding at most five
 * entries. init must be called before saveWifiInfo, because it creates the list and stores the
 * context used to reach the settings. init then saves once with no entry, which seeds a
 * placeholder list if nothing is stored yet. Each save reloads the stored JSON and either removes
 * an older entry of the same name or evicts one from a full list. It then inserts the new entry at
 * the front and writes the whole list back.
 */
package app.locale;

import android.content.Context;

import app.log.AppLogger;
import app.settings2.SettingsManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WifiSsidStore {
    private Context context;
    private static WifiSsidStore instance;
    /**
     * Raw list of SsidEntry objects, replaced by the parsed list on every save that finds stored
     * JSON.
     */
    private List ssids;

    private SettingsManager getSettings() { return SettingsManager.getInstance(context); }

    private WifiSsidStore() {}

    public static WifiSsidStore getInstance() {
        if (instance == null) instance = new WifiSsidStore();
        return instance;
    }

    public void init(Context context) {
        ssids = new ArrayList<>();
        this.context = context;
        // Saving with nulls adds no entry. It only loads or seeds the stored list and writes it
        // back.
        saveWifiInfo(null, null);
    }

    public void saveWifiInfo(String ssid, String passwd) {
        AppLogger.errorWithTag("SSIDHelper", "--- SAVE WIFI INFO ---");
        String jsonSSIDs = getSettings().getSsidListJson();
        AppLogger.debugWithTag("SSIDHelper","SSID saved JSON present: " + (jsonSSIDs != null));
        SsidList ssidList;
        // No saved JSON yet, so the list starts with the "Example Calverel" placeholder.
        if (jsonSSIDs == null) {
            ssids.add(new SsidEntry("Example Calverel", "1234567890"));
            ssidList = new SsidList();
            ssidList.setList(ssids);
        } else {
            // Gson rebuilds SsidList and its entries from the stored JSON, using the short keys
            // "a" and "b" declared below.
            ssidList = new Gson().fromJson(jsonSSIDs, SsidList.class);
            ssids = ssidList.getList();
        }
        if (ssid != null && passwd != null) {
            SsidEntry newSSID = new SsidEntry(ssid, passwd);
            String jsonSsid = new Gson().toJson(newSSID);

            // List is full and this entry is new: drop one to make room
            boolean known = false;
            // known becomes true when any saved entry has exactly this SSID, compared
            // case-sensitively.
            for (Object o : ssids) if (((SsidEntry) o).getSsid().equals(ssid)) known = true;
            // Eviction applies only to a new name on a list of five or more that came from stored
            // JSON. A known name goes to the else branch, where its old entry is removed so it can
            // be re-added at the front.
            if(ssids.size() >= 5 && jsonSSIDs != null && !known) {
                // A placeholder in the last slot is kept. For [E,D,C,B,placeholder] plus a new F,
                // index 3 (B) is removed, and the insert below yields [F,E,D,C,placeholder].
                if(((SsidEntry) ssids.get(ssids.size() - 1)).getSsid().equals("Example Calverel")){
                    ssids.remove(3);
                }else {
                    ssids.remove(ssids.size()-1);
                }
            } else {
                for (int i = 0; i < ssids.size(); i++)
                {
                    SsidEntry entry = (SsidEntry) ssids.get(i);
                    if(entry.getSsid().equals(ssid))
                    {
                        ssids.remove(entry);
                    }
                }
            }

            // The new entry is inserted at index 0, so the list stays newest first. If five or
            // more entries remain after removal, the new entry is not added.
            if(ssids.size() < 5) ssids.add(0, new SsidEntry(ssid, passwd));
        }
        ssidList.setList(ssids);
        String json = new Gson().toJson(ssidList);
        AppLogger.debugWithTag("SSIDHelper","New SSID list saved");
        getSettings().setSsidListJson(json);
    }

    /**
     * JSON wrapper whose entry list is stored under the key "a".
     */
    class SsidList {
        @SerializedName("a")
        private List<SsidEntry> list;

        SsidList() {
            list = new ArrayList();
        }

        List getList() {
            return list;
        }

        void setList(List list) {
            this.list = list;
        }
    }

    /**
     * One saved network. The SSID is stored under "a" and the password under "b", and only the
     * SSID has a getter.
     */
    public class SsidEntry {
        @SerializedName("a")
        private final String ssid;
        @SuppressWarnings({"FieldCanBeLocal", "unused"})
        @SerializedName("b")
        private final String password;

        SsidEntry(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        public String getSsid() {
            return this.ssid;
        }
    }
}
