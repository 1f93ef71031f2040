package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/**
 * Stand-in for androidx.databinding's base adapters (no registry reached here serves them): their
 * mapper, which maps no layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
