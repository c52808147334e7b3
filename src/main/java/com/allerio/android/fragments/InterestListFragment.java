package com.allerio.android.fragments;

import com.allerio.android.fragments.base.AlleRioListFragment;

/**
 * Adds nothing, so it behaves exactly like AlleRioListFragment.
 */
public class InterestListFragment extends AlleRioListFragment {

}
