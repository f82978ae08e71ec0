/*
 * Plays a local file from an activity; withSource returns a listener tagged with a source string.
 */
package com.zaltatro.android.mymusic.localmusic;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.filemanager.entity.KGFile;

public interface SongActionListener {
    SongActionListener withSource(String source);

    void play(AbsBaseActivity activity, KGFile file);
}
