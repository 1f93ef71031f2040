package app.model;

import android.content.Context;

import com.dorrabex.lamborghinieye.R;

/**
 * One country of the grouped picker: its group (1 to 8), its flag and the code that is stored.
 */
public class CountryEntry {
    private final int group;
    private final int flagResId;
    private final String code;

    public CountryEntry(int group, int flagResId, String code) {
        this.group = group;
        this.flagResId = flagResId;
        this.code = code;
    }

    public int getGroup() {
        return group;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public String getCode() {
        return code;
    }

    public static String getGroupName(Context context, int group) {
        return context.getResources().getStringArray(R.array.country_groups)[group - 1];
    }
}
