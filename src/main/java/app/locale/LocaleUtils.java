/*
 * Maps the default locale to a language code. Traditional and Simplified Chinese return a script
 * tag, a few English regions keep the full locale string, and every other locale keeps only its
 * language part.
 */
package app.locale;

import java.util.Locale;

public abstract class LocaleUtils {
    public static String getLanguageCode(){
        String language = Locale.getDefault().toString();
        String[] splitted = language.split("_");
        // The Traditional check runs first, so a locale such as "zh_TW" or one containing both
        // "zh" and "Hant" maps to "#Hant".
        if(language.equals("zh_TW") || (language.contains("zh") && language.contains("Hant"))){
            return "#Hant";
        } else  if(language.equals("zh_CN") || (language.contains("zh") && language.contains("Hans"))){
            return "#Hans";
        }else {
            // For example, "de_DE" gives "de", while "en_GB" is returned whole.
            return splitted.length == 0 || language.equals("en_GB") || language.equals("en_AU") || language.equals("en_SG") || language.equals("en_IE") || language.equals("en_NZ") ? language : splitted[0];

        }
    }
}
