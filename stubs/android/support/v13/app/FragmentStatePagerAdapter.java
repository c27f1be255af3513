/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13 is not served at
 * any version): a PagerAdapter whose pages are android.app.Fragments. A page that leaves the
 * pager is removed and its saved state kept, so the fragment made again for it starts from that
 * state.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps each page's fragment and saved state in arrays indexed by position, and shares one
 * transaction across add and remove calls until finishUpdate commits it. Unlike the support
 * library, this stub never sets a page's menu visibility or user-visible hint, because it neither
 * does so in instantiateItem nor overrides setPrimaryItem. Its saveState also always returns a
 * Bundle, even when nothing is saved.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_PAGE = "page";

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment.SavedState[] savedStates = new Fragment.SavedState[0];
    private Fragment[] pages = new Fragment[0];

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Makes the fragment of a page.
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ensureSize(position);
        if (pages[position] == null) {
            Fragment page = getItem(position);
            if (savedStates[position] != null) {
                page.setInitialSavedState(savedStates[position]);
            }
            pages[position] = page;
            getTransaction().add(container.getId(), page);
        }
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment page = (Fragment) object;
        ensureSize(position);
        savedStates[position] = page.isAdded() ? fragmentManager.saveFragmentInstanceState(page) : null;
        pages[position] = null;
        getTransaction().remove(page);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putParcelableArray(KEY_STATES, savedStates);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null && pages[i].isAdded()) {
                fragmentManager.putFragment(state, KEY_PAGE + i, pages[i]);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        savedStates = new Fragment.SavedState[states == null ? 0 : states.length];
        pages = new Fragment[savedStates.length];
        for (int i = 0; i < savedStates.length; i++) {
            savedStates[i] = (Fragment.SavedState) states[i];
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith(KEY_PAGE)) {
                int position = Integer.parseInt(key.substring(KEY_PAGE.length()));
                ensureSize(position);
                pages[position] = fragmentManager.getFragment(bundle, key);
            }
        }
    }

    private FragmentTransaction getTransaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    private void ensureSize(int position) {
        if (position >= pages.length) {
            pages = java.util.Arrays.copyOf(pages, position + 1);
            savedStates = java.util.Arrays.copyOf(savedStates, position + 1);
        }
    }
}
