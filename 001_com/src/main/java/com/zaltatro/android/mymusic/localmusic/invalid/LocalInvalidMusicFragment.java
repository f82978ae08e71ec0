/*
 * Invalid-song screen for local music: source type 14, encrypt-bar type 4, and deletion that
 * passes the LocalMusic itself to deleteAudio with action 1 and the "title_key" argument as title.
 */
package com.zaltatro.android.mymusic.localmusic.invalid;

import android.content.Intent;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;

public class LocalInvalidMusicFragment extends AbsInvalidMusicFragment {

    @Override
    protected void deleteMusic(LocalMusic localMusic) {
        Intent intent = new Intent();
        intent.putExtra("mTitle", getArguments().getString("title_key"));
        KGSystemUtil.deleteAudio(getContext(), localMusic, 1, intent);
    }

    @Override
    protected int getSourceType() {
        return 14;
    }

    @Override
    protected int getEncryptBarType() {
        return 4;
    }
}
