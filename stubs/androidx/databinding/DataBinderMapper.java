package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for androidx.databinding's runtime (no registry reached here serves it): maps layouts
 * to their generated bindings, and names the mappers of the libraries it depends on.
 */
public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
