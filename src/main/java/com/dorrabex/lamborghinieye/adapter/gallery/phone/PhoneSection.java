/*
 * Defines a titled group of RemoteFileItem entries, and the constructor passes both the title and
 * the items straight to DefaultItemGroup.
 */
package com.dorrabex.lamborghinieye.adapter.gallery.phone;

import checkmodel.DefaultItemGroup;
import app.model.RemoteFileItem;

import java.util.List;

public class PhoneSection extends DefaultItemGroup {
    public PhoneSection(String name, List<RemoteFileItem> items) {
        super(name, items);
    }
}
