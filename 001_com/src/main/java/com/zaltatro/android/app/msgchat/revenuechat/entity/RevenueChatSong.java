/*
 * Builds a KGSong from a revenue chat message, taking the name and artist from the first two
 * descriptions and the hash and file name from the jump params JSON.
 */
package com.zaltatro.android.app.msgchat.revenuechat.entity;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营运聊天消息关联的，歌曲
 */
public class RevenueChatSong {
    public String name;
    public String artist;
    public String hash;
    public String fileName;

    private KGSong song;

    public RevenueChatSong(RevenueChatMsgEntity entity) {
        name = entity.getFirstDesc();
        artist = entity.getSecondDesc();

        // Requires entity.jump to be non-null. A params string without hash throws before filename
        // is read, leaving both hash and fileName null.
        String params = entity.jump.params;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject paramsJson = new JSONObject(params);
                hash = paramsJson.getString("hash");
                fileName = paramsJson.optString("filename");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        song = new KGSong("revenuechat");
        song.setHash(hash);
        song.setSongName(name);
        song.setSingerName(artist);
        // Without a file name the display name is "artist - name", for example "A - B"; a missing
        // description appears as the text null.
        if (!TextUtils.isEmpty(fileName)) {
            song.setDisplayName(fileName);
        } else {
            song.setDisplayName(song.getSingerName() + " - " + song.getSongName());
        }

    }

    public KGSong getSong() {
        return song;
    }
}
