package app.region;

import java.util.List;

import app.model.CountryEntry;

public class CountryGroup {
    private final String title;
    private final List<CountryEntry> entries;

    public CountryGroup(String title, List<CountryEntry> entries) {
        this.title = title;
        this.entries = entries;
    }

    public String getTitle() {
        return title;
    }

    public List<CountryEntry> getEntries() {
        return entries;
    }
}
