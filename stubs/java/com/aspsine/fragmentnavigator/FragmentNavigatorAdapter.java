package com.aspsine.fragmentnavigator;

import android.support.v4.app.Fragment;

/** Stand-in for FragmentNavigator: makes and names the fragment of each position. */
public interface FragmentNavigatorAdapter {
    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
