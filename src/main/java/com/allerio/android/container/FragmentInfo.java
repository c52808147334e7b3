package com.allerio.android.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Describes a page of a fragment pager: either a fragment instance, or the fragment class and
 * arguments to create it from.
 */
public class FragmentInfo {
    private final Fragment frag;
    private final Class<?> clss;
    private final Bundle args;

    public FragmentInfo(Fragment frag) {
        this.frag = frag;
        this.clss = frag == null ? null : frag.getClass();
        this.args = frag == null ? null : frag.getArguments();
    }

    public FragmentInfo(Class<?> clss, Bundle args) {
        this.frag = null;
        this.clss = clss;
        this.args = args;
    }

    public Fragment getFrag() {
        return frag;
    }

    public Class<?> getClss() {
        return clss;
    }

    public Bundle getArgs() {
        return args;
    }
}
