/*
 * Wraps a FragmentManager and one container so screens can be set as root, pushed, popped and
 * cleared. The root is placed with replace and no back-stack entry, and its tag is kept in
 * fragmentTag. Pushed fragments are added on top with a back-stack entry named by their tag. Every
 * back-stack change calls the listener with the fragment chosen by getTopFragment.
 */
package app.ui.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentStack {
     private final FragmentManager manager;
     private final int containerId;
     private String fragmentTag;

     public FragmentStack(FragmentManager fragmentManager, int containerId) {
          this.manager = fragmentManager;
          this.containerId = containerId;
          this.manager.addOnBackStackChangedListener(() -> notifyTopFragment());
     }

     /**
      * popBackStackImmediate returns false once nothing was popped, which ends the loop with an
      * empty back stack.
      */
     private void popAllImmediate() {
          while (this.manager.popBackStackImmediate());
     }

     /**
      * The tag is the class simple name, so two instances of one class share a tag and only one of
      * them is found by it.
      */
     private String getFragmentTag(Fragment fragment) {
          return fragment.getClass().getSimpleName();
     }

     private void notifyTopFragment() {
          if (this.listener != null) {
               this.listener.onTopFragmentChanged(getTopFragment());
          }
     }

     private void addFragmentToStack(Fragment fragment) {
          this.manager.beginTransaction().replace(this.containerId, fragment, getFragmentTag(fragment)).commit();
          // Executes the commit now, so the root exists before setRootFragment returns.
          this.manager.executePendingTransactions();
     }

     /**
      * Same steps as pushFragment but without executing pending transactions, so the fragment is
      * added later.
      */
     public void replaceFragment(Fragment fragment){
          FragmentTransaction transaction = this.manager.beginTransaction();
          transaction.addToBackStack(getFragmentTag(fragment));
          transaction.add(this.containerId, fragment, getFragmentTag(fragment));
          transaction.commit();
     }


     public Fragment getTopFragment() {
          int backStackEntryCount = this.manager.getBackStackEntryCount();
          String name;
          // With no entries the root's tag is used. For example, after a root of class
          // HomeFragment and one push of DetailFragment, the last entry is named DetailFragment
          // and that fragment is returned.
          if (backStackEntryCount == 0) {
               name = this.fragmentTag;
          } else {
               name = (this.manager.getBackStackEntryAt(this.manager.getBackStackEntryCount() - 1)).getName();
          }
          return this.manager.findFragmentByTag(name);
     }

     public Fragment peekFragment() {
          return (Fragment) this.manager.getFragments().get(this.manager.getBackStackEntryCount());
     }

     public int size() {
          return this.manager.getBackStackEntryCount();
     }

     public void popBackStack() {
          this.manager.popBackStackImmediate();
     }

     public void pushFragment(Fragment fragment) {
          FragmentTransaction transaction = this.manager.beginTransaction();
          transaction.addToBackStack(getFragmentTag(fragment));
          transaction.add(this.containerId, fragment, getFragmentTag(fragment));
          transaction.commit();
          this.manager.executePendingTransactions();
     }

     /**
      * Pops one entry at a time until size() is 0. An exception ends the loop and is only printed.
      */
     public void clearStack() {
          try {
               while (size() >= 1) {
                    popBackStack();
               }
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     private FragmentStack.TopFragmentListener listener;

     public void setListener(FragmentStack.TopFragmentListener listener) {
          this.listener = listener;
     }

     public void setRootFragment(Fragment fragment) {
          // Empties the back stack first, so the new root replaces everything in the container.
          if (size() > 0) {
               popAllImmediate();
          }
          this.fragmentTag = getFragmentTag(fragment);
          addFragmentToStack(fragment);
     }

     public interface TopFragmentListener {
          void onTopFragmentChanged(Fragment fragment);
     }
}
