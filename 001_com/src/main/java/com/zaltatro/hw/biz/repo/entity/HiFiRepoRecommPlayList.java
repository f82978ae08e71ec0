/*
 * Parses a recommended playlist entry from a JSON string into public fields. The count, extra and
 * song list fields are never set by the parser; they keep their defaults or start empty.
 */
package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单
 *
 */
public class HiFiRepoRecommPlayList {

    public int id;

    public String img;

    public int specialId;

    public String globalCollectionId;

    public String specialUser;

    public String title;

    public int sort;

    public int tag;

    public int count1, count2, count3, count4, count5, count6;

    public String extra1, extra2;

    public List<HifiSong> hifiSongs = new ArrayList<>();

    public List<KGSong> songs = new ArrayList<>();

    public HiFiRepoRecommPlayList() {
    }

    /**
     * Missing keys become 0 or an empty string. Only malformed JSON reaches the catch, which
     * prints the error and leaves every field at its default. specialId, title,
     * globalCollectionId, img and specialUser are the fields Bill.fromRecommPlayList copies.
     */
    public HiFiRepoRecommPlayList(String json) {

        try {
            JSONObject jsonO = new JSONObject(json);

            id = jsonO.optInt("id");
            img = jsonO.optString("img");
            specialId = jsonO.optInt("special_id");
            globalCollectionId= jsonO.optString("global_collection_id");
            specialUser = jsonO.optString("special_user");
            title = jsonO.optString("title");
            sort = jsonO.optInt("sort");
            tag = jsonO.optInt("tag");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
