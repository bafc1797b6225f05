/*
 * Shows one page at a time in a container view by using fragment transactions, with no pager.
 * Every lookup finds a page's fragment in the FragmentManager by the title the source gives for
 * that position, so two positions with the same title resolve to the same fragment.
 * applyCurrentItem hides each other existing page and shows, adds or replaces the selected one in
 * a single transaction. The selected position is held in a field and can be written to and read
 * back from a Bundle.
 */
package com.dorranix.gfree.misc;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentPageSwitcher {

    private FragmentPageSource adapter;
    private FragmentManager fragmentManager;

    private int containerId;
    /**
     * Fallback for restoreState when the bundle lacks the saved key; nothing shown assigns it, so
     * it holds 0.
     */
    private int initialPosition;
    private int currentPosition;

    public FragmentPageSwitcher(FragmentManager fragmentManager, FragmentPageSource adapter, int containerId) {
        // -1 marks that no page has been applied yet.
        this.currentPosition = -1;

        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerId = containerId;
    }

    /**
     * Always adds a fresh fragment from getItem under the page's title, so any existing fragment
     * with that tag must be removed first.
     */
    private void addFragment(int pos, FragmentTransaction transaction) {
        Fragment fragment = adapter.getItem(pos);
        String tag = adapter.getPageTitle(pos);

        transaction.add(containerId, fragment, tag);
    }

    /**
     * Does nothing when no fragment carries this page's tag, such as a page that was never shown.
     */
    private void hideIfExists(int pos, FragmentTransaction transaction) {
        String tag = adapter.getPageTitle(pos);

        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    private void removeIfExists(int pos, FragmentTransaction transaction) {
        String tag = adapter.getPageTitle(pos);

        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment != null) {
            transaction.remove(fragment);
        }
    }

    /**
     * Reuses the fragment already registered under the tag, so a page keeps its fragment instance
     * between switches.
     */
    private void showOrAddFragment(int pos, FragmentTransaction transaction) {
        String tag = adapter.getPageTitle(pos);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            addFragment(pos, transaction);
        } else {
            transaction.show(fragment);
        }
    }

    public Fragment getCurrentFragment() {
        return getFragment(this.currentPosition);
    }

    /**
     * Returns null for a page that has never been added.
     */
    public Fragment getFragment(int position) {
        String tag = adapter.getPageTitle(position);

        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Only the field changes; nothing is shown until setCurrentItem or applyCurrentItem runs. A
     * null bundle leaves the position as it was.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.currentPosition = savedInstanceState.getInt("extra_current_position", this.initialPosition);
        }
    }

    /**
     * The key must match the one restoreState reads.
     */
    public void saveState(Bundle state) {
        state.putInt("extra_current_position", this.currentPosition);
    }

    public void setCurrentItem(int pos) {
        // No reload and an asynchronous commit.
        this.setCurrentItem(pos, false);
    }

    public void setCurrentItem(int pos, boolean reload) {
        this.applyCurrentItem(pos, reload, false);
    }

    /**
     * Builds one transaction over every position. The selected page is shown, or added if absent,
     * and every other page that exists goes through hideIfExists. commitNow chooses between the
     * two commit calls.
     */
    public void applyCurrentItem(int pos, boolean reload, boolean commitNow) {
        this.currentPosition = pos;

        FragmentTransaction trans = fragmentManager.beginTransaction();

        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            if (pos == i) {
                // With reload, the existing fragment is removed and a new one from getItem is
                // added under the same tag.
                if (reload) {
                    // Remove and add go into the same transaction, so the old and new fragments
                    // never coexist under the tag once it commits.
                    removeIfExists(pos, trans);
                    addFragment(pos, trans);
                } else {
                    showOrAddFragment(i, trans);
                }
            } else {
                hideIfExists(i, trans);
            }
        }

        // commitNow executes the transaction before returning; commit only schedules it on the
        // main thread.
        if (commitNow) {
            trans.commitNow();
        } else {
            trans.commit();
        }
    }
}
