package checkmodel;

import model.ExpandableGroup;

import java.util.List;

/**
 * Stand-in for the expandable check-list adapter library (no registry serves it): a group whose
 * children carry a check mark.
 */
public abstract class ItemGroup extends ExpandableGroup {
    protected ItemGroup(String title, List items) {
        super(title, items);
    }
}
