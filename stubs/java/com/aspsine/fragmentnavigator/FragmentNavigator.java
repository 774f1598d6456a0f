package com.aspsine.fragmentnavigator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Stand-in for FragmentNavigator (com.aspsine): shows one of the adapter's fragments in a
 * container, adding it under its tag the first time and hiding the others.
 */
public class FragmentNavigator {
    private static final String KEY_POSITION = "FragmentNavigator.currentPosition";

    private final FragmentManager fragmentManager;
    private final FragmentNavigatorAdapter adapter;
    private final int containerViewId;
    private int currentPosition = -1;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerViewId = containerViewId;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(KEY_POSITION, -1);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_POSITION, currentPosition);
    }

    /** The position shown when none was restored. */
    public void setDefaultPosition(int position) {
        if (currentPosition == -1) {
            currentPosition = position;
        }
    }

    public void showFragment(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            String tag = adapter.getTag(i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (i == position) {
                if (fragment == null) {
                    transaction.add(containerViewId, adapter.onCreateFragment(i), tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
