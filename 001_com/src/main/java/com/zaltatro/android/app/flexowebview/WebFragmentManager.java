/*
 * Keeps a process-wide registry of flexo web fragments in the order they were added. It holds them
 * through weak references, so it does not keep them alive. Callers address fragments by position:
 * finishFragments closes the last N entries, while reloadFragment and dispatchToFragment take an
 * index counted from the oldest entry, which is 0. Entries whose fragment has been collected are
 * skipped when read, not pruned.
 */
package com.zaltatro.android.app.flexowebview;

import com.zaltatro.android.common.delegate.DelegateFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WebFragmentManager {

    private WebFragmentManager() {

    }

    public static volatile WebFragmentManager instance;

    /**
     * Uses double-checked locking; the volatile field makes the published instance visible to
     * other threads once it is built.
     */
    public static WebFragmentManager getInstance() {
        if (instance == null) {
            synchronized (WebFragmentManager.class) {
                if (instance == null) {
                    instance = new WebFragmentManager();
                }
            }
        }
        return instance;
    }

    List<WeakReference<AbsBaseFlexoWebFragment>> fragments = new ArrayList<>();

    public void addFragment(AbsBaseFlexoWebFragment fragment) {
        fragments.add(new WeakReference<>(fragment));
    }

    /**
     * Removes only the first entry pointing at this fragment. The break right after the removal is
     * required, since continuing a for-each over a changed ArrayList would throw
     * ConcurrentModificationException.
     */
    public void removeFragment(AbsBaseFlexoWebFragment fragment) {
        for (WeakReference<AbsBaseFlexoWebFragment> reference : fragments) {
            if (reference.get() == fragment) {
                fragments.remove(reference);
                break;
            }
        }
    }

    /**
     * Finishes the last pageNums entries; for example, with 5 entries and pageNums 2, indices 3
     * and then 4 are collected. A pageNums at or above the size finishes all entries, and zero or
     * a negative value finishes none. A fragment with a delegate finishes itself; otherwise its
     * host activity is finished.
     */
    public void finishFragments(int pageNums) {
        int size = fragments.size();
        if (size <= 0) {
            return;
        }
        List<WeakReference<AbsBaseFlexoWebFragment>> temp = new ArrayList<>();
        if (pageNums > size) {
            for (WeakReference<AbsBaseFlexoWebFragment> reference : fragments) {
                temp.add(reference);
            }
        } else {
            while (pageNums > 0) {
                int n = size - pageNums;
                if (n >= 0 && n < size) {
                    temp.add(fragments.get(n));
                }
                pageNums--;
            }
        }

        for (WeakReference<AbsBaseFlexoWebFragment> reference : temp) {
            AbsBaseFlexoWebFragment fragment = reference.get();
            if (fragment != null) {
                if (fragment.getDelegate() != null) {
                    fragment.finish();
                } else {
                    fragment.getActivity().finish();
                }
            }
        }
    }

    /**
     * The index counts from the oldest entry. Out-of-range indices and collected fragments are
     * ignored, and reload runs on the fragment's UI thread.
     */
    public void reloadFragment(int pageNums) {
        int size = fragments.size();
        if (size <= 0) {
            return;
        }
        if (pageNums < 0 || pageNums >= size) {
            return;
        }

        final AbsBaseFlexoWebFragment fragment = fragments.get(pageNums).get();
        if (fragment != null) {
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    fragment.reload();
                }
            });
        }
    }

    /**
     * Asks the calling fragment's delegate to switch to the entry at index pageNums, on the
     * caller's UI thread. An empty list, a bad index or a collected fragment does nothing.
     */
    public void dispatchToFragment(final DelegateFragment dispatchFragment, int pageNums, final boolean isCheckNet) {
        int size = fragments.size();
        if (size <= 0) {
            return;
        }

        if (pageNums < 0 || pageNums >= size) {
            return;
        }

        final AbsBaseFlexoWebFragment fragment = fragments.get(pageNums).get();
        if (fragment != null) {
            dispatchFragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    dispatchFragment.getDelegate().switchToFragment(fragment, isCheckNet);
                }
            });
        }

    }

}
