/*
 * Reports whether the fragment currently shown by FragmentLauncher is a KtvBaseFragment, and
 * returns false when there is no current fragment.
 */
package com.zaltatro.ktv.android.common.misc;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;

public class FragmentUtil {

    /**
     * 当前fragment是否是ktv分支内容
     */
    public static boolean isKtvFragmentActive(){
        AbsFrameworkFragment f = FragmentLauncher.getCurrentFragment();
        if(f  != null && f instanceof KtvBaseFragment){
            return true;
        }
        return false;

    }
}
