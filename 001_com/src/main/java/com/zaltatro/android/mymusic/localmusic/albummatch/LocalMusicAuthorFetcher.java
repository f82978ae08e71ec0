package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.content.Context;
import android.text.format.Time;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.mymusic.localmusic.ArtistNameNormalizer;
import com.zaltatro.android.mymusic.model.TagInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up author tags by the normalized singer name of each song.
 */
public class LocalMusicAuthorFetcher {
    // Sends the songs in batches of 1000 and collects the authors of all batches.
    public List<TagInfo> fetchAuthors(Context context, List<SongEntity> list) {
        int i;
        List arrayList = new ArrayList();
        List<TagInfo> arrayList2 = new ArrayList();
        // subList views this copy, so batches do not follow later changes to the caller's list. A
        // null list throws here. An empty list gives zero batches and an empty result.
        arrayList.addAll(list);
        int size = arrayList.size();
        // Ceiling division: 2500 songs make 3 batches, [0,1000), [1000,2000) and [2000,2500).
        int i2 = size / 1000;
        if (size % 1000 > 0) {
            i2++;
        }
        for (int i3 = 0; i3 < i2; i3++) {
            i = i3 * 1000;
            // The last, shorter batch ends at size rather than at i + 1000.
            int i4 = size - i < 1000 ? size : i + 1000;
            AuthorResult authorResult = new AuthorResult();
            List subList = arrayList.subList(i, i4);
            AuthorRequestPackage authorRequestPackage = new AuthorRequestPackage(context, subList);
            AuthorResponseHandler authorResponseHandler = new AuthorResponseHandler(subList);
            try {
                RequestExecutor2.create().execute(authorRequestPackage, (ResponseCallback) authorResponseHandler);
                authorResponseHandler.getResponseData(authorResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A batch that throws or returns no authors adds nothing, and later batches still run.
            if (!(authorResult.getAuthors() == null || authorResult.getAuthors().isEmpty())) {
                arrayList2.addAll(authorResult.getAuthors());
            }
        }
        return arrayList2;
    }

    /**
     * status and errorCode are set by the handler but have no getters. authors stays null when the
     * response has no "data" array or fails to parse.
     */
    public class AuthorResult {
        private List<TagInfo> authors;
        private int errorCode;
        private int status;

        public List<TagInfo> getAuthors() {
            return this.authors;
        }

        public void setAuthors(List<TagInfo> list) {
            this.authors = list;
        }
    }

    private class AuthorRequestPackage extends ProtocolRequest {
        private Context context;
        private List<SongEntity> songs;

        public AuthorRequestPackage(Context context, List<SongEntity> list) {
            this.context = context;
            this.songs = list;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenImageAuthorAuthorImg;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            String string = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            String string2 = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            String valueOf = String.valueOf(DisplayUtils.getVersionCode(this.context));
            String mid = DisplayUtils.getMid(this.context);
            Time time = new Time();
            time.setToNow();
            String valueOf2 = String.valueOf(time.toMillis(false));
            // The key is the MD5 of appid, appkey, client version and client time joined together.
            // The body's clienttime must be this same valueOf2, and the appkey is sent only inside
            // the key.
            String sign = new Md5Helper().getMd5(string + string2 + valueOf + valueOf2);
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("appid", string);
                jSONObject.put("clientver", valueOf);
                jSONObject.put("mid", mid);
                jSONObject.put("clienttime", valueOf2);
                jSONObject.put("key", sign);
                jSONObject.put("type", "0");
                JSONArray jSONArray = new JSONArray();
                for (int i = 0; i < this.songs.size(); i++) {
                    JSONObject jSONObject2 = new JSONObject();
                    // Each author goes out with id "0", so the server can match only on the
                    // normalized name.
                    jSONObject2.put("author_id", "0");
                    jSONObject2.put("author_name", ArtistNameNormalizer.normalize(this.songs.get(i).getSingerName()));
                    jSONArray.put(jSONObject2);
                }
                jSONObject.put("data", jSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                return new StringEntity(jSONObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                return null;
            }
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Avatar";
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
    }

    private class AuthorResponseHandler extends AbsResponseCallback<AuthorResult> {
        private List<SongEntity> songs;

        public AuthorResponseHandler(List<SongEntity> list) {
            this.songs = list;
        }

        @Override
        public void getResponseData(AuthorResult authorResult) {
            try {
                JSONObject jSONObject = new JSONObject(this.responseString);
                authorResult.status = jSONObject.optInt("status");
                authorResult.errorCode = jSONObject.optInt("error_code");
                JSONArray optJSONArray = jSONObject.optJSONArray("data");
                if (optJSONArray == null) {
                    return;
                }
                List arrayList = new ArrayList();
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        // Each response entry is an array of candidates; only the first is used,
                        // and empty or non-array entries are skipped.
                        JSONArray optJSONArray2 = optJSONArray.optJSONArray(i);
                        if (optJSONArray2 != null && optJSONArray2.length() > 0) {
                            JSONObject authorObject = optJSONArray2.optJSONObject(0);
                            if (authorObject != null) {
                                TagInfo tagInfo = new TagInfo();
                                // Lowercased because the match below compares against the
                                // normalized singer name.
                                tagInfo.setTagValue(authorObject.optString("author_name", "").toLowerCase());
                                tagInfo.setTagId(authorObject.optInt("author_id"));
                                tagInfo.setTagType(authorObject.optInt("is_settled_author"));
                                tagInfo.setTagName(authorObject.optString("sizable_avatar", ""));
                                arrayList.add(tagInfo);
                            }
                        }
                    }
                }
                // Songs whose author is missing from the response get a placeholder entry.
                if (this.songs != null) {
                    List arrayList2 = new ArrayList();
                    // One placeholder is added per unmatched song, so several songs with the same
                    // unknown singer give several identical placeholders, each with id -1 and type
                    // 0.
                    for (SongEntity songEntity : this.songs) {
                        Iterator it = arrayList.iterator();
                        boolean z = false;
                        while (it.hasNext()) {
                            if (ArtistNameNormalizer.normalize(songEntity.getSingerName()).equals(((TagInfo) it.next()).getTagValue())) {
                                z = true;
                                break;
                            }
                        }
                        if (!z) {
                            TagInfo tagInfo2 = new TagInfo();
                            tagInfo2.setTagValue(ArtistNameNormalizer.normalize(songEntity.getSingerName()));
                            tagInfo2.setTagId(-1);
                            tagInfo2.setTagType(0);
                            tagInfo2.setTagName("");
                            arrayList2.add(tagInfo2);
                        }
                    }
                    arrayList.addAll(arrayList2);
                }
                authorResult.setAuthors(arrayList);
            } catch (Exception e) {
                // Any parse error, including an empty responseString, sets status 0, and setAuthors
                // is never reached.
                authorResult.status = 0;
            }
        }
    }
}
