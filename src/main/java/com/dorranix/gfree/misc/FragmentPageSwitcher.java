package com.dorranix.gfree.misc;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l;
import androidx.fragment.app.s;

/**
 * Shows one page at a time in a single container. Each fragment is tagged with its page title, and
 * every later lookup finds it again by that tag.
 */
public class FragmentPageSwitcher {

    private FragmentPageSource adapter;
    private l fragmentManager;

    private int containerId;
    private int initialPosition;
    private int currentPosition;

    public FragmentPageSwitcher(l fragmentManager, FragmentPageSource adapter, int containerId) {
        // -1 means no page is selected yet; initialPosition is not assigned in this class, so it
        // stays 0.
        this.currentPosition = -1;

        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerId = containerId;
    }

    /**
     * The page title doubles as the fragment tag, so titles must be unique across positions.
     */
    private void addFragment(int pos, s transaction) {
        Fragment fragment = adapter.getItem(pos);
        String tag = adapter.getPageTitle(pos);

        transaction.c(containerId, fragment, tag);
    }

    private void detachIfExists(int pos, s transaction) {
        String tag = adapter.getPageTitle(pos);

        Fragment fragment = fragmentManager.Y(tag);

        if (fragment != null) {
            transaction.m(fragment);
        }
    }

    private void attachIfExists(int pos, s transaction) {
        String tag = adapter.getPageTitle(pos);

        Fragment fragment = fragmentManager.Y(tag);

        if (fragment != null) {
            transaction.n(fragment);
        }
    }

    private void showOrAddFragment(int pos, s transaction) {
        String tag = adapter.getPageTitle(pos);
        Fragment fragment = fragmentManager.Y(tag);

        if (fragment == null) {
            addFragment(pos, transaction);
        } else {
            transaction.t(fragment);
        }
    }

    public Fragment getCurrentFragment() {
        return getFragment(this.currentPosition);
    }

    public Fragment getFragment(int position) {
        String tag = adapter.getPageTitle(position);

        Fragment fragment = fragmentManager.Y(tag);

        return fragment;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A null bundle leaves currentPosition unchanged; a bundle without the key falls back
            // to initialPosition.
            this.currentPosition = savedInstanceState.getInt("extra_current_position", this.initialPosition);
        }
    }

    /**
     * Uses the same key that restoreState reads.
     */
    public void saveState(Bundle state) {
        state.putInt("extra_current_position", this.currentPosition);
    }

    public void setCurrentItem(int pos) {
        this.setCurrentItem(pos, false);
    }

    public void setCurrentItem(int pos, boolean reload) {
        this.applyCurrentItem(pos, reload, false);
    }

    /**
     * Builds one transaction over every position. The selected page is shown, or added if absent,
     * and every other page that exists goes through detachIfExists. commitNow chooses between the
     * two commit calls.
     */
    public void applyCurrentItem(int pos, boolean reload, boolean commitNow) {
        this.currentPosition = pos;

        s trans = fragmentManager.j();

        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            if (pos == i) {
                // With reload, a new fragment from getItem is added under the same tag after the
                // existing one is passed to attachIfExists.
                if (reload) {
                    attachIfExists(pos, trans);
                    addFragment(pos, trans);
                } else {
                    showOrAddFragment(i, trans);
                }
            } else {
                detachIfExists(i, trans);
            }
        }

        if (commitNow) {
            trans.i();
        } else {
            trans.h();
        }
    }
}
