/*
 * Gives CommentCountLoader the comment code that CommentTypeNames labels "音频" and media banners
 * use.
 */
package com.zaltatro.android.app.player.comment.protocol;

import com.zaltatro.android.app.common.comment.request.CommentCountLoader;

public class AudioCommentProtocol extends CommentCountLoader {
    @Override
    protected String getCode() {
        return "fc4be23b4e972707f36b8a828a93ba8a";
    }
}
