/*
 * Pairs a Bundle with a Fragment class. Both are set once in the constructor and read back through
 * getters.
 */
package com.zaltatro.android.share.countersign.event;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentRoute {
    private Bundle args;
    private Class<Fragment> fragmentClass;

    public FragmentRoute(Bundle bundle, Class cls) {
        this.args = bundle;
        this.fragmentClass = cls;
    }

    public Bundle getArgs() {
        return this.args;
    }

    public Class getFragmentClass() {
        return this.fragmentClass;
    }
}
