package com.zaltatro.ktv.android.song.entity;

/**
 * An opus (a user's karaoke recording) as the ktv play list needs it, whatever list it came from.
 */
public interface KtvOpusProvider {

    long getKtvOpusId();

    String getKtvOpusName();

    String getKtvOpusHash();

    long getKtvOpusAuthorId();

    String getKtvOpusAuthorName();

    String getKtvOpusAuthorHeadUrl();
}
