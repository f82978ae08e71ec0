package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.common.utils.StringUtils;

import org.json.JSONObject;

public class RepoItem {

    public int viewType;
    public String viewContent;
    public KGMusic music;
    public String url;
    public String shareImage;
    public String shareContent;
    public int albumId;
    public String albumName;
    public String publishTime;
    public String singerName;
    public int singerId;
    public int songCount;
    public int collectCount;
    public int sexType;
    public int privilege;
    public int languageId;
    public String albumType;
    public String intro;
    public String coverUrl;
    public String specialName;
    public String userName;
    public int specialId;
    public int playCount;
    public int verified;
    public long userId;
    public int specialListId;
    public int id;
    public String imageUrl;
    public int type;

    public RepoItem(String jsonData){
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            this.id  = jsonObject.optInt("id");
            this.imageUrl = jsonObject.optString("img");
            this.type = jsonObject.optInt("type");
            // view_type falls back to 1 when absent, while the other optInt reads fall back to 0
            // and optString reads to an empty string.
            this.viewType = jsonObject.optInt("view_type", 1);
            this.viewContent = jsonObject.optString("view_content");

            // optJSONObject yields null when "extra" is missing or not an object; for types 1 to 4
            // the next access then throws, the outer catch prints it, and only id, imageUrl, type,
            // viewType and viewContent stay set.
            JSONObject extra = jsonObject.optJSONObject("extra");
            // A type outside 1 to 4 reads nothing from extra.
            switch (type){
                case 1:
                    //链接
                    this.url = extra.optString("url");
                    this.shareImage = extra.optString("share_img");
                    this.shareContent = extra.optString("share_content");
                    break;
                case 2:
                    //专辑
                    this.albumId = extra.optInt("albumid");
                    this.albumName = extra.optString("albumname");
                    this.publishTime = extra.optString("publishtime");
                    this.singerName = extra.optString("singername");
                    this.singerId = extra.optInt("singerid");
                    this.songCount = extra.optInt("songcount");
                    this.collectCount = extra.optInt("collectcount");
                    this.sexType = extra.optInt("sextype");
                    this.privilege = extra.optInt("privilege");
                    this.intro = extra.optString("intro");
                    this.coverUrl = extra.optString("imgurl");
                    this.languageId = extra.optInt("language_id");
                    // This "type" key inside extra is kept as a string in albumType and is
                    // separate from the numeric top-level type.
                    this.albumType = extra.optString("type");

                    break;
                case 3:
                    //歌单
                    this.specialName = extra.optString("specialname");
                    this.publishTime = extra.optString("publishtime");
                    this.intro = extra.optString("intro");
                    this.coverUrl = extra.optString("imgurl");
                    this.singerName = extra.optString("singername");
                    this.userName = extra.optString("user_name");
                    this.specialId = extra.optInt("specialid");
                    this.collectCount = extra.optInt("collectcount");
                    this.playCount =  extra.optInt("play_count");
                    this.verified = extra.optInt("verified");
                    this.userId = extra.optLong("suid");
                    this.specialListId = extra.optInt("slid");
                    break;
                case 4:
                    //音乐
                    music = parseMusic(extra);
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null if "data" or "audio_info" is absent; an exception thrown after the KGMusic is
     * created is printed, and the partly filled object is still returned, not null.
     */
    private KGMusic parseMusic(JSONObject jo) {
        KGMusic music = null;
        try {
            music = new KGMusic();
            if (jo.has("data")) {
                JSONObject data = jo.optJSONObject("data");
                music.setAlbumName(data.optString("album_name"));
                music.setSongName(data.optString("songname"));
                music.setAlbumId(data.optLong("album_id"));
                // The album id is stored both as a long and as its decimal string, for example 123
                // and "123"; a missing key gives 0 and "0".
                music.setAlbumIdString(data.optLong("album_id") + "");
                music.setAlbumAudioId(data.optLong("album_audio_id"));
                music.setSingerName(data.optString("author_name"));
                // Built after both setters, so the getters return the new values; singer "A" and
                // song "B" give "A-B".
                music.setDisplayName(music.getSingerName() + "-" + music.getSongName());
            } else {
                return null;
            }

            if (jo.has("audio_info")) {
                JSONObject audio_info = jo.optJSONObject("audio_info");
                music.setDuration(audio_info.optLong("timelength_320"));
                music.setHash(audio_info.optString("hash"));
                music.setFileSize(audio_info.optLong("filesize"));
                music.setBitrate(audio_info.optInt("bitrate"));
                // Duration is set twice; this later timelength value replaces the timelength_320
                // value set above.
                music.setDuration(audio_info.optLong("timelength"));
                music.setFileSize320(audio_info.optLong("filesize_320"));
                music.setHash320(audio_info.optString("hash_320"));
                String hashFlac = audio_info.optString("hash_flac");
                // Each optional quality, flac, high and super, is copied only when its hash is
                // non-empty, so absent variants keep KGMusic's defaults.
                if (!StringUtils.isEmpty(hashFlac)) {
                    music.setHashFlac(hashFlac);
                    music.setDurationFlac(audio_info.optLong("timelength_flac"));
                    music.setFileSizeFlac(audio_info.optLong("filesize_flac"));
                    music.setBitrateFlac(audio_info.optInt("bitrate_flac"));
                }

                String hashHigh = audio_info.optString("hash_high");
                if (!StringUtils.isEmpty(hashHigh)) {
                    music.setHashHigh(hashHigh);
                    music.setDurationHigh(audio_info.optLong("timelength_high"));
                    music.setBitrateHigh(audio_info.optInt("bitrate_high"));
                    music.setFileSizeHigh(audio_info.optLong("filesize_high"));
                }

                String hashSuper = audio_info.optString("hash_super");
                if (!StringUtils.isEmpty(hashSuper)) {
                    music.setHashSuper(hashSuper);
                    music.setBitrateSuper(audio_info.optInt("bitrate_super"));
                    music.setFileSizeSuper(audio_info.optLong("filesize_super"));
                    music.setDurationSuper(audio_info.optLong("timelength_super"));
                }

                // Computed after every hash and bitrate is set, so the quality index sees all
                // available variants.
                music.setQuality(QualityIconHelper.getQualityIndex(music));
            } else {
                return null;
            }

            if (jo.has("copyright")) {
                JSONObject copyright = jo.optJSONObject("copyright");
                if (copyright != null) {
                    music.setVipOnlyTag(copyright.optInt("viponly_tag"));
                    JSONObject qualities = copyright.optJSONObject("qualities");
                    if (qualities != null) {
                        // Reads the privilege of the 128, 320 and flac entries; if any of the
                        // three is missing, optJSONObject returns null, this call throws, and the
                        // catch returns music without privileges or trans params.
                        music.setPrivileges(qualities.optJSONObject("128").optInt("privilege"), qualities.optJSONObject("320").optInt("privilege"), qualities.optJSONObject("flac").optInt("privilege"));
                    }

                    MusicTransParamUtils.applyTransParam(copyright, music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return music;
    }
}
