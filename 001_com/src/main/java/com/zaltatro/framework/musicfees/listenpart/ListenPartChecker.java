package com.zaltatro.framework.musicfees.listenpart;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Checks, before a song loads, whether its fee data lets it play: state 0 plays; state 1 is a
 * VIP-only song that a non-VIP may not try (error 1029); state 2 must be bought on its own (error
 * 1030). The rules are the trans param's own: a song without one, one that is bought or a red
 * song (isTransAccessible), or one with a listen part plays; otherwise the pay_block_tpl of the
 * VIP template blocks a non-VIP, and that of the other template blocks everyone.
 */
public class ListenPartChecker {

    public static class Result {
        public final int state;

        Result(int state) {
            this.state = state;
        }
    }

    public static Result check(KGMusicWrapper wrapper) {
        MusicTransParamEnenty param = wrapper != null ? wrapper.getTransParam() : null;
        if (param == null || MusicTransParamUtils.isTransAccessible(param)
                || MusicTransParamUtils.isListenPartAvailable(param)) {
            return new Result(0);
        }
        if (MusicTransParamUtils.isBlockedByPayTpl(param) && !UserVipHelper.isVipMember()) {
            return new Result(1);
        }
        if (MusicTransParamUtils.isBlockedByOtherTpl(param)) {
            return new Result(2);
        }
        return new Result(0);
    }
}
