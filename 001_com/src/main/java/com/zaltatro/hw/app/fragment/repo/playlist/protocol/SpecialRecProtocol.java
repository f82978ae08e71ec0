/*
 * Holds the ModulePage integer constants, nine values from 1 to 9, on a subclass of
 * BaseRequestParams that declares nothing else.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import com.zaltatro.android.netmusic.bills.special.superior.protocol.BaseRequestParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpecialRecProtocol extends BaseRequestParams {

    /**
     * SOURCE retention keeps the annotation out of runtime reflection; only the int constants
     * remain usable at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModulePage {
        int PAGE_SPECIAL = 1;
        int PAGE_MAIN_MINE = 2;
        int PAGE_COLLECT_MINE = 3;
        int TING_MAIN_SPECIAL_LIST = 4;
        int PAGE_KUGOU_X = 5;
        int PAGE_RECENT = 6;
        int NON_USE = 7;
        int PAGE_MAIN_ALL = 8;
        int MSG_PUSH = 9;
    }
}
