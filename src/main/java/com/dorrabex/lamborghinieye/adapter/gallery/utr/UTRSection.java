/*
 * Defines a titled group of RemoteFileItem entries, and the constructor passes both the title and
 * the items straight to DefaultItemGroup.
 */
package com.dorrabex.lamborghinieye.adapter.gallery.utr;

import checkmodel.DefaultItemGroup;
import app.model.RemoteFileItem;

import java.util.List;

public class UTRSection extends DefaultItemGroup {
    public UTRSection(String name, List<RemoteFileItem> items) {
        super(name, items);
    }
}
