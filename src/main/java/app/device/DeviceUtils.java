/*
 * Static helpers that turn raw device strings and byte packets into display values and decide
 * device capabilities. Comma-separated records feed the speed, distance and coordinate formatters,
 * byte arrays feed the sensor readers and splitByPattern, and version strings from DeviceSettings
 * feed the firmware checks. Those checks compare text character by character, not as numbers.
 * Language codes are mapped to countries, list indexes, flag resources and display names through
 * parallel switch tables that must be kept in step by hand. Two static fields hold shared state:
 * appContext, set through setAppContext and read only by languageToCountry, and network, stored
 * and returned unchanged.
 */
package app.device;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.dialog.StyledTypefaceSpan;
import app.log.AppLogger;
import app.settings2.DeviceSettings;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class DeviceUtils {
    /**
     * Model strings for which is5GHzWifiSupported returns false without asking WifiManager;
     * matching against Build.MODEL is exact and case-sensitive.
     */
    private static String[] wide4Models = {
            "SM-A205FN/DS",
            "SM-A205U",
            "SM-A205GN/DS",
            "SM-A205YN",
            "SM-A205W",
            "SM-A205F",
            "SM-A205FN",
            "SM-A205GN",
            "SM-A205G",
            "SM-A205S",
            "SM-S205DL",
            "SM-A205U1"
    };

    /**
     * Set by setAppContext; while it is still null, languageToCountry returns the literal Others
     * for the etc key instead of a resource string.
     */
    private static Context appContext;
    /**
     * Shared through setNetwork and getNetwork, which store and return it unchanged; no other
     * method here reads it.
     */
    private static Network network;

    /**
     * Reads the eighth comma field of a record when it is present and non-empty, otherwise treats
     * the whole string as a number; any parse failure becomes 0. The value is multiplied by 1.852,
     * and also by 0.625 when kiloMeters is true, then printed with one decimal.
     */
    static public String formatSpeed(String value, boolean kiloMeters) {
        double val = 0;
        DecimalFormat f = new DecimalFormat("0.0");
        String[] astr = value.split(",");

        if (astr.length > 7 && !TextUtils.isEmpty(astr[7])) {
            try {
                val = Double.parseDouble(astr[7]);
            } catch (Exception e) {
                val = Double.parseDouble("0.0");
            }
        } else {
            try {
                val = Double.parseDouble(value);
            } catch (Exception e) {
                val = Double.parseDouble("0.0");
            }
        }
        // Example: an eighth field of 10 gives 10 × 1.852 = 18.52, shown as 18.5; a field of 8
        // with kiloMeters true gives 8 × 1.852 × 0.625 = 9.26, shown as 9.3.
        return f.format(val * 1.852 * (kiloMeters ? 0.625 : 1));
    }

    /**
     * Drops the first character, reads the rest as an integer and prints it divided by 1000 with
     * at most two decimals; for example V12500 becomes 12.5. Null, empty or non-numeric input is
     * logged and returns 0.
     */
    static public String formatVoltage(String value) {
        try {
            value = value.substring(1);
            int mv = Integer.parseInt(value);
            DecimalFormat f = new DecimalFormat("##.##");
            return f.format(mv / 1000.0);
        } catch (Exception e) {
            AppLogger.errorWithTag("Get volt fail", e.toString());
            return "0";
        }
    }

    /**
     * A manufacturer match plus a model listed in wide4Models gives false up front. Every other
     * device defers to WifiManager.is5GHzBandSupported, and a missing WIFI_SERVICE also gives
     * false. The context must be non-null.
     */
    static public boolean is5GHzWifiSupported(Context context) {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        AppLogger.debug("check device info : " + manufacturer + ", " + model);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (manufacturer.equalsIgnoreCase("samsung")) {
            if (Arrays.asList(wide4Models).contains(model)) {
                AppLogger.error("Galaxy wide4 series does not support Wifi 5GHz");
                return false;
            }
        }

        if (wifiManager != null) {
            return wifiManager.is5GHzBandSupported();
        } else {
            return false;
        }
    }

    /**
     * True only when every byte of search equals data from offset onward; the length check comes
     * first so a pattern that would run past the end returns false instead of throwing.
     */
    private static boolean matchesAt(byte[] search, byte[] data, int offset) {
        if (offset + search.length > data.length) {
            return false;
        }
        for (int i = 0; i < search.length; i++) {
            if (search[i] != data[offset + i]) {
                return false;
            }
        }
        return true;
    }

    public static void setNetwork(Network network) {
        DeviceUtils.network = network;
    }

    /**
     * Split data by pattern. The pattern will be lost.
     */
    public static List splitByPattern(byte[] pattern, byte[] data) {
        List result = new LinkedList<byte[]>();
        int pos = 0;
        int i = 0;

        // Scans each offset; on a match the bytes since the previous cut become one group, and i
        // jumps past the pattern (the loop's own i++ adds the last step), so matches never
        // overlap.
        for (i = 0; i < data.length; i++) {
            if (matchesAt(pattern, data, i)) {
                byte[] group = Arrays.copyOfRange(data, pos, i);
                result.add(group);
                pos = i + pattern.length;
                i += pattern.length - 1;
            }
        }
        // The tail after the last match is always added, so the result holds one more group than
        // there were matches and can end with an empty array. Example: pattern 9,9 over
        // 1,9,9,2,9,9 yields [1], [2] and []; empty data yields one empty array.
        result.add(Arrays.copyOfRange(data, pos, data.length));
        return result;
    }

    /**
     * A car finder status of exactly 0 counts as no error; any other value, negatives included,
     * counts as an error.
     */
    static public boolean hasNoError(DeviceSettings deviceSettings) {
        return deviceSettings.getCarFinderStatus() == 0;
    }

    // Converts degrees and minutes (DDMM.MMMM scaled by 10000) to decimal degrees.
    static public double toDecimalDegrees(Double value) {
        double result = 0;
        // Example: 3730.1234 scaled to 37301234 gives deg 37 and rem 301234, so min is 30.1234 /
        // 60 ≈ 0.502057 and the result is ≈ 37.502057. Only the degree part is truncated by the
        // int cast; the remainder keeps its fraction.
        double deg = (int) (value / 1000000);
        double rem = value % 1000000;
        double min = rem / 10000 / 60;
        result = deg + min;
        return result;
    }

    /**
     * Compares the device version with the fixed base 1.58 as text, one character position at a
     * time, not as a number. A four-character version must sort strictly below the base. A longer
     * one is cut to four characters and counts when that prefix is at or below the base. A shorter
     * one is compared with the base cut to the same length.
     */
    private static boolean isBelowBaseFirmware(String firmwareVersion) {
        String fwFromUpdateApi = "1.58";
        boolean available = true;

        // Example: 1.57 gives true and 1.58 gives false. 1.580 is cut to 1.58 and gives true. 1.5
        // is compared with 1.5 and gives false.
        if (4 == firmwareVersion.length()) {
            available = fwFromUpdateApi.compareTo(firmwareVersion) > 0;
        } else if (4 < firmwareVersion.length()) {
            available = fwFromUpdateApi
                    .compareTo(firmwareVersion.substring(0, 4)) >= 0;
        } else {
            available = fwFromUpdateApi.substring(0, firmwareVersion.length())
                    .compareTo(firmwareVersion) > 0;
        }
        return available;
    }

    /**
     * Returns true as soon as one part is below its fixed target, after commas are turned into
     * dots. Main firmware goes through isBelowBaseFirmware, then micom is checked against 1.51,
     * then front and rear radar against 6.20. Empty or null versions skip their check. A
     * NullPointerException, such as from a null deviceSettings, is printed and yields false.
     */
    static public boolean hasFirmwareUpdate(DeviceSettings deviceSettings) {
        try {
            String fwFromUpdateApi = "1.58";
            String fwOfBB = deviceSettings.getUTRVersion();

            String ucomFromUpdateApi = "1.51";
            String fwOfUcom = deviceSettings.getMicomVersion();
            String radarFWFromUpdateApi = "6.20";
            String fwOfRadar = deviceSettings.getRadarVersion();
            String fwOfRearRadar = deviceSettings.getRearRadarVersion();

            AppLogger.debug("phone fw : " + fwFromUpdateApi.replaceAll(",", "."));
            // This logs before the emptiness check. A null BB version skips these lines, and the
            // other parts are still checked.
            if (fwOfBB != null) {
                AppLogger.debug("bb fw : " + fwOfBB.replaceAll(",", "."));

                AppLogger.debug("new fw : "
                        + (fwFromUpdateApi.replaceAll(",", ".").compareTo(
                        fwOfBB.replaceAll(",", ".")) > 0));
            }
            if (!TextUtils.isEmpty(fwOfBB) && isBelowBaseFirmware(fwOfBB.replaceAll(",", "."))) {
                AppLogger.debug("new firmware available");
                return true;
            }

            // These three checks use plain string order, so a micom version of 1.6 sorts above
            // 1.51 and does not trigger an update.
            if (!TextUtils.isEmpty(fwOfUcom) && ucomFromUpdateApi.replaceAll(",", ".")
                    .compareTo(fwOfUcom.replaceAll(",", ".")) > 0) {
                AppLogger.debug("new ucom available");
                return true;
            }

            if (!TextUtils.isEmpty(fwOfRadar) && radarFWFromUpdateApi.replaceAll(",", ".")
                    .compareTo(fwOfRadar.replaceAll(",", ".")) > 0) {
                AppLogger.debug("new front radar available");
                return true;
            }

            if (!TextUtils.isEmpty(fwOfRearRadar) && radarFWFromUpdateApi.replaceAll(",", ".")
                    .compareTo(fwOfRearRadar.replaceAll(",", ".")) > 0) {
                AppLogger.debug("new rear radar available");
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing version on either side counts as lower; otherwise plain string order decides, so
     * 1.5 against 1.58 is lower because it is a prefix.
     */
    static public boolean isVersionLower(String nowVer, String verToUpdate) {
        if (TextUtils.isEmpty(nowVer) || TextUtils.isEmpty(verToUpdate)) {
            return true;
        }

        return nowVer.compareTo(verToUpdate) < 0;
    }

    /**
     * Missing versions count as not higher. Equal lengths use plain string order; otherwise the
     * longer string is first cut to the shorter one's length.
     */
    static public boolean isVersionHigher(String nowVer, String verToUpdate) {
        if (TextUtils.isEmpty(nowVer) || TextUtils.isEmpty(verToUpdate)) {
            return false;
        }

        if (nowVer.length() == verToUpdate.length()) {
            return nowVer.compareTo(verToUpdate) > 0;
        } else if (nowVer.length() < verToUpdate.length()) {
            // A shorter current version also wins when the prefixes tie: 1.6 against 1.58 compares
            // 1.6 with 1.5 and returns true, and 1.5 against 1.58 returns true as well.
            return nowVer.compareTo(verToUpdate.substring(0, nowVer.length())) >= 0;
        } else if (nowVer.substring(0, verToUpdate.length()).compareTo(verToUpdate) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Multiplies by 10/16 and prints one decimal, so 8 becomes 5.0. Empty or null input is
     * returned unchanged, while non-numeric text throws NumberFormatException to the caller.
     */
    static public String formatScaledValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            double val = Double.valueOf(value) * 10 / 16;
            DecimalFormat f = new DecimalFormat("0.0");
            return f.format(val);
        }
        return value;
    }

    public static Network getNetwork() {
        return network;
    }

    /**
     * Reads the single character right after the first CH: marker, so CH:6 gives 6 and CH:12 gives
     * 1. Any failure is logged and the default channel 1 is returned.
     */
    static public int parseChannel(String value) {
        int channelNum = 1;
        try {
            AppLogger.error("channel : getChannel : " + value);
            String substring = value.substring(
                    value.indexOf("CH:") + 3, value.indexOf("CH:") + 4);
            channelNum = Integer.parseInt(substring);
        } catch (Exception ex) {
            AppLogger.errorWithTag("Get channel fail", ex.toString());
        }
        return channelNum;
    }

    /**
     * Must be called before languageToCountry can resolve the etc key to a resource string.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Upper-cases, removes every N, turns every S into a dash and removes spaces, so n 12 s 34
     * becomes 12-34.
     */
    static public String normalizeDeviceCodeN(String code) {
        return code.toUpperCase().replace("N", "").replace("S", "-").replaceAll(" ", "");
    }

    /**
     * Same steps with E removed and W turned into a dash, so e 5 w 7 becomes 5-7.
     */
    static public String normalizeDeviceCodeE(String code) {
        return code.toUpperCase().replace("E", "").replace("W", "-").replaceAll(" ", "");
    }

    /**
     * Maps a language key to a two-letter country code. Bare language codes map to one fixed
     * country, and keys with an underscore or hyphen map to their own suffix. Unlisted keys,
     * including en_GB, el_CY, ar_KW and mt_MT, fall back to GB.
     */
    static public String languageToCountry(String language) {
        switch (language) {
            case "af":
                return "ZA";
            case "bg":
                return "BG";
            case "cs":
                return "CZ";
            case "de":
                return "DE";
            case "es":
                return "ES";
            case "et":
                return "EE";
            case "fr":
                return "FR";
            case "it":
                return "IT";
            case "ja":
                return "JP";
            case "ko":
                return "KR";
            case "ms":
                return "MY";
            case "nl":
                return "NL";
            case "no":
                return "NO";
            case "pl":
                return "PL";
            case "pt":
                return "BR";
            case "ru":
                return "RU";
            case "th":
                return "TH";
            case "etc":
                // The etc key returns a resource string when appContext is set, and the literal
                // Others before that.
                Context context = appContext;
                if (context == null) {
                    return "Others";
                } else {
                    return context.getString(2131624205);
                }
            case "#Hans":
                return "CN";
            case "#Hant":
                return "TW";
            case "ar_AE":
                return "AE";
            case "ar_BH":
                return "BH";
            case "ar_OM":
                return "OM";
            case "ar_QA":
                return "QA";
            case "ar_SA":
                return "SA";
            case "da_DK":
                return "DK";
            case "de_AT":
                return "AT";
            case "de_BE":
                return "BE";
            case "de_LU":
                return "LU";
            case "el_GR":
                return "GR";
            case "en_AU":
                return "AU";
            case "en_CA":
                return "CA";
            case "en_IE":
                return "IE";
            case "en_NZ":
                return "NZ";
            case "en_SG":
                return "SG";
            case "en_US":
                return "US";
            case "es_AR":
                return "AR";
            case "es_MX":
                return "MX";
            case "fi_FI":
                return "FI";
            case "hi-IN":
                return "IN";
            case "hr_HR":
                return "HR";
            case "hu_HU":
                return "HU";
            case "lt_LT":
                return "LT";
            case "lv_LV":
                return "LV";
            case "pt_PT":
                return "PT";
            case "ro_RO":
                return "RO";
            case "sk_SK":
                return "SK";
            case "sl_SI":
                return "SI";
            case "sv_SE":
                return "SE";
            case "tr_TR":
                return "TR";
            case "zh_HK":
                return "HK";
            case "zh_MO":
                return "MO";
            default:
                return "GB";
        }
    }

    /**
     * Maps a list index back to a language key for languageToIndex. Index 19 and every unlisted
     * index, such as 52 to 59, fall to the default en_US, which languageToIndex maps back to 19.
     * Index 2 gives en_GB, the key behind languageToIndex's default.
     */
    static public String indexToLanguage(int index) {
        switch (index) {
            case 0:
                return "etc";
            case 1:
                return "de";
            case 2:
                return "en_GB";
            case 3:
                return "en_AU";
            case 4:
                return "ru";
            case 5:
                return "pl";
            case 6:
                return "af";
            case 7:
                return "en_CA";
            case 8:
                return "en_SG";
            case 9:
                return "#Hant";
            case 10:
                return "en_IE";
            case 11:
                return "ja";
            case 12:
                return "th";
            case 13:
                return "ko";
            case 14:
                return "ms";
            case 15:
                return "et";
            case 16:
                return "ar_QA";
            case 17:
                return "zh_MO";
            case 18:
                return "tr_TR";
            case 20:
                return "es";
            case 21:
                return "cs";
            case 22:
                return "zh_HK";
            case 23:
                return "de_BE";
            case 24:
                return "bg";
            case 25:
                return "hr_HR";
            case 26:
                return "el_CY";
            case 27:
                return "da_DK";
            case 28:
                return "fi_FI";
            case 29:
                return "fr";
            case 30:
                return "el_GR";
            case 31:
                return "hu_HU";
            case 32:
                return "it";
            case 33:
                return "lv_LV";
            case 34:
                return "lt_LT";
            case 35:
                return "de_LU";
            case 36:
                return "mt_MT";
            case 37:
                return "nl";
            case 38:
                return "pt_PT";
            case 39:
                return "ro_RO";
            case 40:
                return "sk_SK";
            case 41:
                return "sl_SI";
            case 42:
                return "sv_SE";
            case 43:
                return "ar_SA";
            case 44:
                return "ar_KW";
            case 45:
                return "ar_AE";
            case 46:
                return "ar_OM";
            case 47:
                return "de_AT";
            case 48:
                return "no";
            case 49:
                return "ar_BH";
            case 50:
                return "en_NZ";
            case 51:
                return "#Hans";
            case 60:
                return "hi-IN";

            default:
                return "en_US";
        }
    }

    /**
     * Returns the list index for a language key; any unknown key returns 2, the en_GB slot.
     * Several keys share an index, such as fr and fr_FR at 29. A round trip through
     * indexToLanguage therefore returns one fixed form, for example 38 gives pt_PT even when pt
     * was stored.
     */
    static public int languageToIndex(String language) {
        switch (language) {
            case "af":
                return 6;
            case "bg":
                return 24;
            case "cs":
                return 21;
            case "de":
                return 1;
            case "es":
                return 20;
            case "et":
                return 15;
            case "fr":
            case "fr_FR":
                return 29;
            case "it":
                return 32;
            case "ja":
                return 11;
            case "ko":
                return 13;
            case "ms":
                return 14;
            case "nl":
            case "nl_NL":
                return 37;
            case "no":
                return 48;
            case "pl":
                return 5;
            case "pt":
            case "pt_PT":
                return 38;
            case "ru":
                return 4;
            case "th":
                return 12;
            case "etc":
                return 0;
            case "#Hans":
                return 51;
            case "#Hant":
                return 9;
            case "ar_AE":
                return 45;
            case "ar_BH":
                return 49;
            case "ar_KW":
                return 44;
            case "ar_OM":
                return 46;
            case "ar_QA":
                return 16;
            case "ar_SA":
                return 43;
            case "da_DK":
                return 27;
            case "de_AT":
                return 47;
            case "de_BE":
                return 23;
            case "de_LU":
                return 35;
            case "el_CY":
                return 26;
            case "el_GR":
                return 30;
            case "en_AU":
                return 3;
            case "en_CA":
                return 7;
            case "en_IE":
                return 10;
            case "en_NZ":
                return 50;
            case "en_SG":
                return 8;
            case "en_US":
                return 19;
            case "fi_FI":
                return 28;
            case "hi-IN":
                return 60;
            case "hr_HR":
                return 25;
            case "hu_HU":
                return 31;
            case "lt_LT":
                return 34;
            case "lv_LV":
                return 33;
            case "mt_MT":
                return 36;
            case "ro_RO":
                return 39;
            case "sk_SK":
                return 40;
            case "sl_SI":
                return 41;
            case "sv_SE":
                return 42;
            case "tr_TR":
                return 18;
            case "zh_HK":
                return 22;
            case "zh_MO":
                return 17;
            default:
                return 2;
        }
    }

    /**
     * Returns the flag drawable resource id for a language key, or -1 for an unlisted key, which
     * must be tested before it is used as a resource id. pt and pt_PT share one flag.
     */
    static public int languageToFlagResId(String language) {
        switch (language) {
            case "af":
                return 2131230956;
            case "bg":
                return 2131230913;
            case "cs":
                return 2131230918;
            case "de":
                return 2131230924;
            case "es":
                return 2131230957;
            case "et":
                return 2131230920;
            case "fr":
                return 2131230923;
            case "it":
                return 2131230930;
            case "ja":
                return 2131230931;
            case "ko":
                return 2131230932;
            case "ms":
                return 2131230938;
            case "nl":
                return 2131230941;
            case "no":
                return 2131230943;
            case "pl":
                return 2131230947;
            case "pt":
            case "pt_PT":
                return 2131230948;
            case "ru":
                return 2131230951;
            case "etc":
                return 2131230945;
            case "#Hans":
                return 2131230915;
            case "#Hant":
                return 2131230961;
            case "ar_AE":
                return 2131230962;
            case "ar_BH":
                return 2131230908;
            case "ar_KW":
                return 2131230933;
            case "ar_OM":
                return 2131230944;
            case "ar_QA":
                return 2131230949;
            case "ar_SA":
                return 2131230952;
            case "da_DK":
                return 2131230919;
            case "de_AT":
                return 2131230907;
            case "de_BE":
                return 2131230909;
            case "de_LU":
                return 2131230936;
            case "el_CY":
                return 2131230917;
            case "el_GR":
                return 2131230925;
            case "en_AU":
                return 2131230906;
            case "en_CA":
                return 2131230914;
            case "en_GB":
                return 2131230911;
            case "en_IE":
                return 2131230928;
            case "en_NZ":
                return 2131230942;
            case "en_SG":
                return 2131230953;
            case "en_US":
                return 2131230963;
            case "fi_FI":
                return 2131230922;
            case "hi-IN":
                return 2131230929;
            case "hr_HR":
                return 2131230916;
            case "hu_HU":
                return 2131230927;
            case "lt_LT":
                return 2131230935;
            case "lv_LV":
                return 2131230934;
            case "mt_MT":
                return 2131230939;
            case "ro_RO":
                return 2131230950;
            case "sk_SK":
                return 2131230954;
            case "sl_SI":
                return 2131230955;
            case "sv_SE":
                return 2131230958;
            case "tr_TR":
                return 2131230960;
            case "zh_HK":
                return 2131230926;
            case "zh_MO":
                return 2131230937;
            default:
                return -1;
        }
    }

    /**
     * Splits an underscore key into language and country parts; any other key gets its country
     * from languageToCountry. The etc key returns that country value directly, which is the
     * resource string or Others. Otherwise the country name is shown in the device's default
     * locale. The original key is returned when the Locale has no display name.
     */
    static public String getCountryDisplayName(String language) {
        String languageUpper;
        String countryUpper;

        // Example: de_AT gives language de and country AT; a bare pt gives pt with BR.
        if (language.contains("_")) {
            languageUpper = language.split("_")[0];
            countryUpper = language.split("_")[1];
        } else {
            languageUpper = language;
            countryUpper = languageToCountry(language);
        }

        AppLogger.debug("language : " + languageUpper + " // country : " + countryUpper);
        Locale locale = new Locale(languageUpper, countryUpper);
        if ("etc".equalsIgnoreCase(languageUpper)) {
            return countryUpper;
        }

        if (TextUtils.isEmpty(locale.getDisplayCountry())) {
            return language;
        }
        return locale.getDisplayCountry();
    }

    /**
     * Locale.US fixes month and day names and digits whatever the device locale is. A new
     * formatter is built on each call, so no SimpleDateFormat instance, which is not thread-safe,
     * is shared.
     */
    static public String formatDate(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        return f.format(millis);
    }

    /**
     * Loads the font from the app's assets on every call and spans it over the whole text. The
     * exclusive-exclusive flag keeps text inserted at either end outside the span.
     */
    static public SpannableStringBuilder applyInterstateFont(Context context, String srcText) {
        String interstateFontPath = "fonts/Interstate-regular.ttf";
        Typeface tf = Typeface.createFromAsset(context.getAssets(), interstateFontPath);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(srcText);
        spannableString.setSpan(new StyledTypefaceSpan(interstateFontPath, tf), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A separate, shorter numbering keyed by bare language codes. It does not match
     * languageToIndex's values, and any unlisted code returns 2.
     */
    static public int languageToShortIndex(String language) {
        switch (language) {
            case "cs":
                return 14;
            case "de":
                return 1;
            case "es":
                return 3;
            case "fr":
                return 4;
            case "it":
                return 5;
            case "ja":
                return 11;
            case "ko":
                return 13;
            case "nb":
                return 16;
            case "nl":
                return 7;
            case "pl":
                return 8;
            case "pt":
                return 6;
            case "ru":
                return 12;
            case "sk":
                return 15;
            case "sv":
                return 17;
            case "za":
                return 9;
            case "zh":
                return 10;
            case "etc":
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to at least two digits; hours
     * are not capped at 24. Example: 3725 gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3600 − 120
     * = 5 seconds, printed as 01:02:05.
     */
    static public String formatDuration(int time) {
        int hours, minutes, secs;

        hours = time / 3600;
        minutes = (time / 60) - (hours * 60);
        secs = time - (hours * 3600) - (minutes * 60);

        String strHours = hours < 10 ? "0" + hours : String.valueOf(hours);
        String strMinutes = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String strSecs = secs < 10 ? "0" + secs : String.valueOf(secs);
        return strHours + ":" + strMinutes + ":" + strSecs;
    }

    /**
     * Parses a compact stamp of date digits, a literal T, time digits and milliseconds after a
     * dot, read in the device's default time zone. Null or unparseable input returns 0, and parse
     * failures are only printed.
     */
    static public long parseTimestamp(String timestamp) {
        long timestampInMillis = 0L;

        if (timestamp == null) {
            return timestampInMillis;
        }

        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss.S", Locale.ENGLISH);
            Date date = f.parse(timestamp);
            timestampInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestampInMillis;
    }

    /**
     * Expects at least seven comma fields: latitude in field 3 with its hemisphere letter in field
     * 4, and longitude in field 5 with its letter in field 6. Fields 4 and 6 are read outside the
     * try blocks, so a shorter record throws to the caller, while an unparseable number prints
     * 0.000000.
     */
    static public String formatCoordinates(String value) {
        StringBuilder sb = new StringBuilder();
        String coord[] = value.split(",");

        // S and W add a minus sign and N and E a plus; any other letter leaves the number
        // unsigned.
        if (coord[4].replaceAll(" ", "").equals("S")) {
            sb.append("-");
        }
        if (coord[4].replaceAll(" ", "").equals("N")) {
            sb.append("+");
        }

        try {
            // The DDMM.MMMM text is scaled by 10000 to fit toDecimalDegrees; for example 3730.1234
            // prints as 37.502057.
            Double latitude = toDecimalDegrees(Double.valueOf(coord[3]) * 10000D);
            sb.append(new DecimalFormat("###.######").format(latitude));
        } catch (Exception e) {
            sb.append("0.000000");
        }

        sb.append(" ");

        if (coord[6].replaceAll(" ", "").equals("W")) {
            sb.append("-");
        }
        if (coord[6].replaceAll(" ", "").equals("E")) {
            sb.append("+");
        }

        try {
            Double longitude = toDecimalDegrees(Double.valueOf(coord[5]) * 10000D);
            sb.append(new DecimalFormat("###.######").format(longitude));
        } catch (Exception e) {
            sb.append("0.000000");
        }
        return sb.toString();
    }

    /**
     * Reads byte 4 as unsigned 0 to 255, centres it on 128 and scales it by 0.032. Example: byte
     * value -96 becomes 160, then 32, giving 1.024. A null or too-short array is logged and gives
     * 0.
     */
    static public Float getSensorX(byte[] sData) {
        float sensorX = 0;
        try {
            int data = sData[4];
            if (data < 0) {
                data = data + 256;
            } else if (data > 256) {
                data = data - 256;
            }
            data = data - 128;
            sensorX = Float.valueOf("" + data * 0.032);
        } catch (Exception e) {
            AppLogger.errorWithTag("Get sensorX fail", e.toString());
            return (float) 0.0;
        }
        return sensorX;
    }

    /**
     * Same conversion as getSensorX, applied to byte 5.
     */
    static public Float getSensorY(byte[] sData) {
        float sensorY = 0;
        try {
            int data = sData[5];
            if (data < 0) {
                data = data + 256;
            } else if (data > 256) {
                data = data - 256;
            }
            data = data - 128;
            sensorY = Float.valueOf("" + data * 0.032);
        } catch (Exception e) {
            AppLogger.errorWithTag("Get sensorY fail", e.toString());
            return (float) 0.0;
        }
        return sensorY;
    }

    /**
     * Same conversion as getSensorX, applied to byte 6.
     */
    static public Float getSensorZ(byte[] sData) {
        float sensorZ = 0;
        try {
            int data = sData[6];
            if (data < 0) {
                data = data + 256;
            } else if (data > 256) {
                data = data - 256;
            }
            data = data - 128;
            sensorZ = Float.valueOf("" + data * 0.032);
        } catch (Exception e) {
            AppLogger.errorWithTag("Get sensorZ fail", e.toString());
            return (float) 0.0;
        }
        return sensorZ;
    }

    /**
     * Converts the eighth comma field by multiplying it by 1.852 and printing one decimal, so 10
     * gives 18.5. A record without that field gives 0.0, while an unparseable field gives an empty
     * string.
     */
    static public String formatDistanceKm(String value) {
        double val = 0;
        DecimalFormat f = new DecimalFormat("0.0");
        String[] astr = value.split(",");

        if (astr.length > 7 && !TextUtils.isEmpty(astr[7])) {
            try {
                val = Double.parseDouble(astr[7]);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "0.0";
        }
        return f.format(val * 1.852);
    }
}
