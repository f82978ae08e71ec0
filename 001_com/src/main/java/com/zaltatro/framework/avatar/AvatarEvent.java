package com.zaltatro.framework.avatar;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;

import java.util.List;

/**
 * Posted on EventBus when a picture of a song arrived: an album cover, or the singer's full-screen
 * pictures. It names the kind (type; coverType is the same kind, under the name the lyric pages
 * read), the stored picture, the singer and authors, and one more picture path (extra) that came
 * with it.
 */
public class AvatarEvent {

    public final CoverTypeHelper.CoverType type;
    public final CoverTypeHelper.CoverType coverType;
    public final String imagePath;
    public final String singerName;
    public final List<AuthorBaseInfo> authors;
    public final String extra;

    public AvatarEvent(CoverTypeHelper.CoverType type, String imagePath, String singerName,
                       List<AuthorBaseInfo> authors, String extra) {
        this.type = type;
        this.coverType = type;
        this.imagePath = imagePath;
        this.singerName = singerName;
        this.authors = authors;
        this.extra = extra;
    }
}
