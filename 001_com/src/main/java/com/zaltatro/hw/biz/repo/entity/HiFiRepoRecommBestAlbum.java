/*
 * Parses one best-album entry from a JSON string and converts it to a HifiAlbum. id, img and title
 * come from the top level. The album details come from a nested extra object, or from the
 * top-level object itself when extra is absent. toHifiAlbum copies those details into a new
 * HifiAlbum whose author list holds a single author built from the singer.
 */
package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.android.mymusic.model.AuthorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HiFiRepoRecommBestAlbum {

    public int id;

    public String albumName;

    public String img;

    public String title;

    public int albumId;

    public String publishTime;

    public String singerName;

    public int singerId;

    public int songCount;

    public int collectCount;

    public int sexType;

    public int privilege;

    public String intro;

    public String type;

    public String imgUrl;

    public int languageId;

    public int quality;

    /**
     * A parse failure is printed and swallowed, so the object still exists with 0 or null fields.
     * Missing keys give 0 or an empty string through optInt and optString.
     */
    public HiFiRepoRecommBestAlbum(String json) {
        try {
            JSONObject jsonO = new JSONObject(json);

            id = jsonO.optInt("id");
            img = jsonO.optString("img");
            title = jsonO.optString("title");

            JSONObject extra = jsonO.optJSONObject("extra");
            // Falling back to the top level lets both the nested and the flat response shape fill
            // the same fields.
            if (extra == null) {
                extra = jsonO;
            }

            albumId = extra.optInt("albumid");
            albumName = extra.optString("albumname");
            publishTime = extra.optString("publishtime");
            singerName = extra.optString("singername");
            singerId = extra.optInt("singerid");
            songCount = extra.optInt("songcount");
            collectCount = extra.optInt("collectcount");
            sexType = extra.optInt("sextype");
            privilege = extra.optInt("privilege");
            intro = extra.optString("intro");
            imgUrl = extra.optString("imgurl");
            languageId = extra.optInt("language_id");
            type = extra.optString("type");
            quality = extra.optInt("quality");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public HifiAlbum toHifiAlbum() {
        HifiAlbum album = new HifiAlbum();
        album.setAlbum_id(albumId);
        album.setAlbum_name(albumName);
        // A time of 00:00:00 at the end is cut off by removing those 8 characters, and the field
        // itself is updated. Any space before the time remains. A second call finds nothing to
        // strip.
        if (publishTime != null && publishTime.endsWith("00:00:00")) {
            publishTime = publishTime.substring(0, publishTime.length() - 8);
        }
        album.setPublish_date(publishTime);
        album.setSingerid(singerId);
        album.setSingername(singerName);
        album.setIntro(intro);
        // The cover comes from imgurl in extra, not from the top-level img.
        album.setCover(imgUrl);
        album.setPrivilege(privilege);
        album.setLanguage_id(languageId);
        album.setType(type);
        album.setQuality(quality);
        // Always exactly one author, even when singerId is 0 and singerName is empty.
        List<AuthorInfo> authors = new ArrayList<>();
        authors.add(new AuthorInfo(singerId, singerName));
        album.setAuthors(authors);
        return album;
    }

}
