package checkmodel;

import java.util.List;

/**
 * Stand-in for the expandable check-list adapter library (no registry serves it): a group of
 * checkable children in which any number may be checked.
 */
public class DefaultItemGroup extends ItemGroup {
    public DefaultItemGroup(String title, List items) {
        super(title, items);
    }
}
