package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;

import java.util.ArrayList;

/**
 * The saved radio channels in kugou_channellists, one row per fmid: the channel itself, whether
 * it is in the listening history, and the server offset with the first song of its last fetch.
 * Empty texts are stored as null, since most text columns reject ''.
 */
public class ChannelDao {

    private static volatile ChannelDao instance;

    public static ChannelDao getInstance() {
        if (instance == null) {
            synchronized (ChannelDao.class) {
                if (instance == null) {
                    instance = new ChannelDao();
                }
            }
        }
        return instance;
    }

    private ChannelDao() {
    }

    /** Saves the channel with the history flag it carries. */
    public void saveChannel(Channel channel) {
        if (channel != null) {
            save(channel, channel.getHistory());
        }
    }

    /** Saves the channel and marks it as in (or out of) the listening history. */
    public void saveHistory(Channel channel, boolean inHistory) {
        if (channel != null) {
            save(channel, inHistory ? 1 : 0);
        }
    }

    /**
     * Stores the offset the server returned for the channel and the first song of that fetch on
     * the channel's row. A channel with no row yet gets one.
     */
    public void saveChannelSong(int fmId, int fmType, String offset, KGSong song) {
        ContentValues values = new ContentValues();
        values.put("fmtype", fmType);
        putText(values, "offset", offset);
        if (song != null) {
            values.put("hashvalue", song.getHash());
            values.put("m4a_hash", song.getM4aHash());
            values.put("size_320", song.getSize320());
            values.put("hash_320", song.getHqHash());
            values.put("m4aurl", song.getM4aUrl());
            values.put("displayname", song.getDisplayName());
            values.put("trackname", song.getSongName());
            values.put("artistname", song.getSingerName());
            values.put("extname", song.getExtName());
            values.put("duration", song.getDuration());
            values.put("bitrate", song.getBitrate());
        }
        upsert(fmId, values);
    }

    /** The channels in the listening history, the most recently saved first. */
    public ArrayList<Channel> getHistoryChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        Cursor c = null;
        try {
            c = resolver().query(ProviderContract.ChannelLists.tableUri, null, "history = 1", null,
                    "modified_date DESC");
            while (c != null && c.moveToNext()) {
                Channel channel = new Channel();
                channel.setFmId(c.getInt(c.getColumnIndexOrThrow("fmid")));
                channel.setFmName(c.getString(c.getColumnIndexOrThrow("fmname")));
                channel.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
                channel.setClassName(c.getString(c.getColumnIndexOrThrow("classname")));
                channel.setHistory(c.getInt(c.getColumnIndexOrThrow("history")));
                channel.setFmType(c.getInt(c.getColumnIndexOrThrow("fmtype")));
                channel.setIsNew(c.getString(c.getColumnIndexOrThrow("isnew")));
                channel.setImgUrl(c.getString(c.getColumnIndexOrThrow("imageurl")));
                channel.setBannerUrl(c.getString(c.getColumnIndexOrThrow("bannerurl")));
                channel.setOffset(c.getString(c.getColumnIndexOrThrow("offset")));
                channel.setFmOrder(c.getInt(c.getColumnIndexOrThrow("fmorder")));
                channel.setHashValue(c.getString(c.getColumnIndexOrThrow("hashvalue")));
                channel.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
                channel.setSize320(c.getInt(c.getColumnIndexOrThrow("size_320")));
                channel.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
                channel.setM4aUrl(c.getString(c.getColumnIndexOrThrow("m4aurl")));
                channel.setDisplayName(c.getString(c.getColumnIndexOrThrow("displayname")));
                channel.setTrackName(c.getString(c.getColumnIndexOrThrow("trackname")));
                channel.setArtistName(c.getString(c.getColumnIndexOrThrow("artistname")));
                channel.setExtName(c.getString(c.getColumnIndexOrThrow("extname")));
                channel.setDuration(c.getString(c.getColumnIndexOrThrow("duration")));
                channel.setBitrate(c.getString(c.getColumnIndexOrThrow("bitrate")));
                channel.setValue1(c.getString(c.getColumnIndexOrThrow("value1")));
                channel.setValue2(c.getString(c.getColumnIndexOrThrow("value2")));
                channel.setValue3(c.getString(c.getColumnIndexOrThrow("value3")));
                channel.setParentId(c.getString(c.getColumnIndexOrThrow("parentId")));
                channels.add(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return channels;
    }

    private void save(Channel channel, int history) {
        ContentValues values = new ContentValues();
        putText(values, "fmname", channel.getFmName());
        values.put("classid", channel.getClassId());
        putText(values, "classname", channel.getClassName());
        values.put("history", history);
        values.put("fmtype", channel.getFmType());
        putText(values, "isnew", channel.getIsNew());
        putText(values, "imageurl", channel.getImgUrl());
        values.put("bannerurl", channel.getBannerUrl());
        putText(values, "offset", channel.getOffset());
        values.put("fmorder", channel.getFmOrder());
        putText(values, "value1", channel.getValue1());
        putText(values, "value2", channel.getValue2());
        putText(values, "value3", channel.getValue3());
        values.put("parentId", channel.getParentId());
        upsert(channel.getFmId(), values);
    }

    private void upsert(int fmId, ContentValues values) {
        long now = System.currentTimeMillis();
        values.put("modified_date", now);
        try {
            String where = "fmid = " + fmId;
            if (resolver().update(ProviderContract.ChannelLists.tableUri, values, where, null) <= 0) {
                values.put("fmid", fmId);
                values.put("add_date", now);
                resolver().insert(ProviderContract.ChannelLists.tableUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void putText(ContentValues values, String column, String text) {
        values.put(column, TextUtils.isEmpty(text) ? null : text);
    }

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }
}
