/*
 * Registers the data binding mapper for this module. It declares no layouts of its own, so the
 * lookup table is empty, and it hands all work to the base adapters mapper as its single
 * dependency.
 */
package com.dorrabex.lamborghinieye;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

   private static final SparseIntArray layoutIdLookup;

   @Override
   public List collectDependencies() {
      ArrayList mappers = new ArrayList(1);
      mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return mappers;
   }

   static {
      layoutIdLookup = new SparseIntArray(0);
   }
}
