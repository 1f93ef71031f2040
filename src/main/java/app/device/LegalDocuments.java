/*
 * Picks a localized legal HTML file name from the current language code and reads asset files as
 * text. All four name getters use the same language table, so a new language needs a case in each
 * of them. Codes a getter does not list fall back to its EN file. readAssetText then loads the
 * chosen name from the app's assets.
 */
package app.device;

import android.content.Context;

import app.locale.LocaleUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class LegalDocuments {

    /**
     * fr_FR, nl_NL and pt_PT share files with their bare codes, #Hans selects the ZH file, and
     * #Hant falls to EN like every other unlisted code.
     */
    static public String getImprintFileName() {
        switch (LocaleUtils.getLanguageCode()) {
            case "de":
                return "Imprint_DE.htm";
            case "es":
                return "Imprint_ES.htm";
            case "fr":
            case "fr_FR":
                return "Imprint_FR.htm";
            case "it":
                return "Imprint_IT.htm";
            case "ja":
                return "Imprint_JA.htm";
            case "ko":
                return "Imprint_KO.htm";
            case "nl":
            case "nl_NL":
                return "Imprint_NL.htm";
            case "pl":
                return "Imprint_PL.htm";
            case "pt":
            case "pt_PT":
                return "Imprint_PT.htm";
            case "ru":
                return "Imprint_RU.htm";
            case "#Hans":
                return "Imprint_ZH.htm";
            default:
                return "Imprint_EN.htm";
        }
    }

    /**
     * Same language table as getImprintFileName, with the License prefix.
     */
    static public String getLicenseFileName() {
        switch (LocaleUtils.getLanguageCode()) {
            case "de":
                return "License_DE.htm";
            case "es":
                return "License_ES.htm";
            case "fr":
            case "fr_FR":
                return "License_FR.htm";
            case "it":
                return "License_IT.htm";
            case "ja":
                return "License_JA.htm";
            case "ko":
                return "License_KO.htm";
            case "nl":
            case "nl_NL":
                return "License_NL.htm";
            case "pl":
                return "License_PL.htm";
            case "pt":
            case "pt_PT":
                return "License_PT.htm";
            case "ru":
                return "License_RU.htm";
            case "#Hans":
                return "License_ZH.htm";
            default:
                return "License_EN.htm";
        }
    }

    /**
     * Same language table as getImprintFileName, with the DataSecurity prefix.
     */
    static public String getDataSecurityFileName() {
        switch (LocaleUtils.getLanguageCode()) {
            case "de":
                return "DataSecurity_DE.htm";
            case "es":
                return "DataSecurity_ES.htm";
            case "fr":
            case "fr_FR":
                return "DataSecurity_FR.htm";
            case "it":
                return "DataSecurity_IT.htm";
            case "ja":
                return "DataSecurity_JA.htm";
            case "ko":
                return "DataSecurity_KO.htm";
            case "nl":
            case "nl_NL":
                return "DataSecurity_NL.htm";
            case "pl":
                return "DataSecurity_PL.htm";
            case "pt":
            case "pt_PT":
                return "DataSecurity_PT.htm";
            case "ru":
                return "DataSecurity_RU.htm";
            case "#Hans":
                return "DataSecurity_ZH.htm";
            default:
                return "DataSecurity_EN.htm";
        }
    }

    /**
     * Same language table as getImprintFileName, with the TermsAndCondition prefix.
     */
    static public String getTermsFileName() {
        switch (LocaleUtils.getLanguageCode()) {
            case "de":
                return "TermsAndCondition_DE.htm";
            case "es":
                return "TermsAndCondition_ES.htm";
            case "fr":
            case "fr_FR":
                return "TermsAndCondition_FR.htm";
            case "it":
                return "TermsAndCondition_IT.htm";
            case "ja":
                return "TermsAndCondition_JA.htm";
            case "ko":
                return "TermsAndCondition_KO.htm";
            case "nl":
            case "nl_NL":
                return "TermsAndCondition_NL.htm";
            case "pl":
                return "TermsAndCondition_PL.htm";
            case "pt":
            case "pt_PT":
                return "TermsAndCondition_PT.htm";
            case "ru":
                return "TermsAndCondition_RU.htm";
            case "#Hans":
                return "TermsAndCondition_ZH.htm";
            default:
                return "TermsAndCondition_EN.htm";
        }
    }

    /**
     * Joins lines without separators, so the returned HTML loses its line breaks. An IOException,
     * such as from a missing file, is printed and whatever was read so far is returned, possibly
     * an empty string. Bytes are decoded with the platform default charset.
     */
    static public String readAssetText(Context context, String fileName) {
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        String str;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
}
