/*
 * Looks up author records for a list of songs by posting their singer names to an avatar service
 * in batches of at most 1000. Each batch gets its own AuthorRequestPackage, which builds a signed
 * JSON body, and its own AuthorResponseHandler, which turns the reply into TagInfo records. The
 * handler adds a placeholder for each song whose normalized singer name matches no returned
 * author. fetchAuthors joins the TagInfo lists of the batches in order. A failed batch adds
 * nothing and does not stop later batches.
 */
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

public class LocalMusicAuthorFetcher {
    // Sends the songs in batches of 1000 and collects the authors of all batches.
    public List<TagInfo> fetchAuthors(Context context, List<SongEntity> songs) {
        int start;
        // The batches are subList views of this copy, not of the caller's list; a null songs
        // throws here from addAll.
        List songsCopy = new ArrayList();
        List<TagInfo> authors = new ArrayList();
        songsCopy.addAll(songs);
        int size = songsCopy.size();
        // For example 2500 songs give 2 here, plus 1 for the remainder 500: batches [0,1000),
        // [1000,2000) and [2000,2500). An empty list gives zero batches and an empty result.
        int batchCount = size / 1000;
        if (size % 1000 > 0) {
            batchCount++;
        }
        for (int batch = 0; batch < batchCount; batch++) {
            start = batch * 1000;
            // The last, shorter batch ends at size rather than at start + 1000.
            int end = size - start < 1000 ? size : start + 1000;
            AuthorResult authorResult = new AuthorResult();
            List subList = songsCopy.subList(start, end);
            AuthorRequestPackage authorRequestPackage = new AuthorRequestPackage(context, subList);
            AuthorResponseHandler authorResponseHandler = new AuthorResponseHandler(subList);
            try {
                // Any exception, including a parse failure thrown outside the handler's own catch,
                // is printed and leaves authorResult.authors null.
                RequestExecutor2.create().execute(authorRequestPackage, (ResponseCallback) authorResponseHandler);
                authorResponseHandler.getResponseData(authorResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null authors means the handler returned early or failed, and such a batch is
            // skipped.
            if (!(authorResult.getAuthors() == null || authorResult.getAuthors().isEmpty())) {
                authors.addAll(authorResult.getAuthors());
            }
        }
        return authors;
    }

    public class AuthorResult {
        /**
         * Stays null until getResponseData reaches setAuthors; status and errorCode are set from
         * the reply but no getter for them is shown.
         */
        private List<TagInfo> authors;
        private int errorCode;
        private int status;

        public List<TagInfo> getAuthors() {
            return this.authors;
        }

        public void setAuthors(List<TagInfo> authors) {
            this.authors = authors;
        }
    }

    /**
     * Posts a JSON body, not form parameters, under the "Avatar" module, with no extra headers.
     */
    private class AuthorRequestPackage extends ProtocolRequest {
        private Context context;
        private List<SongEntity> songs;

        public AuthorRequestPackage(Context context, List<SongEntity> songs) {
            this.context = context;
            this.songs = songs;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenImageAuthorAuthorImg;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            String clientVersion = String.valueOf(DisplayUtils.getVersionCode(this.context));
            String mid = DisplayUtils.getMid(this.context);
            Time time = new Time();
            time.setToNow();
            String clientTime = String.valueOf(time.toMillis(false));
            // The key is the MD5 of appid, appkey, client version and client time joined together.
            // The body's clienttime must be this same clientTime, and the appkey is sent only inside
            // the key.
            String sign = new Md5Helper().getMd5(appId + appKey + clientVersion + clientTime);
            JSONObject body = new JSONObject();
            try {
                body.put("appid", appId);
                body.put("clientver", clientVersion);
                body.put("mid", mid);
                body.put("clienttime", clientTime);
                body.put("key", sign);
                body.put("type", "0");
                JSONArray authors = new JSONArray();
                // One data entry per song in batch order, each with author_id "0" and the
                // normalized singer name, so repeated singers are sent more than once.
                for (int i = 0; i < this.songs.size(); i++) {
                    JSONObject author = new JSONObject();
                    author.put("author_id", "0");
                    author.put("author_name", ArtistNameNormalizer.normalize(this.songs.get(i).getSingerName()));
                    authors.put(author);
                }
                body.put("data", authors);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                return new StringEntity(body.toString(), "UTF-8");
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

    /**
     * Holds the same batch sublist that was sent, so replies can be checked against the songs that
     * asked for them.
     */
    private class AuthorResponseHandler extends AbsResponseCallback<AuthorResult> {
        private List<SongEntity> songs;

        public AuthorResponseHandler(List<SongEntity> songs) {
            this.songs = songs;
        }

        @Override
        public void getResponseData(AuthorResult authorResult) {
            try {
                JSONObject response = new JSONObject(this.responseString);
                authorResult.status = response.optInt("status");
                authorResult.errorCode = response.optInt("error_code");
                JSONArray dataArray = response.optJSONArray("data");
                // With no data array the result keeps null authors, and no placeholders are added
                // either.
                if (dataArray == null) {
                    return;
                }
                List authors = new ArrayList();
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each data element is an array of candidates, and only the first
                        // candidate is used; empty or non-array elements are skipped.
                        JSONArray candidates = dataArray.optJSONArray(i);
                        if (candidates != null && candidates.length() > 0) {
                            JSONObject authorObject = candidates.optJSONObject(0);
                            if (authorObject != null) {
                                TagInfo tagInfo = new TagInfo();
                                // The returned name is lowercased before storing, and the match
                                // below compares it exactly against the normalized singer name.
                                tagInfo.setTagValue(authorObject.optString("author_name", "").toLowerCase());
                                tagInfo.setTagId(authorObject.optInt("author_id"));
                                tagInfo.setTagType(authorObject.optInt("is_settled_author"));
                                tagInfo.setTagName(authorObject.optString("sizable_avatar", ""));
                                authors.add(tagInfo);
                            }
                        }
                    }
                }
                // Songs whose author is missing from the response get a placeholder entry.
                if (this.songs != null) {
                    List placeholders = new ArrayList();
                    for (SongEntity songEntity : this.songs) {
                        Iterator it = authors.iterator();
                        boolean matched = false;
                        while (it.hasNext()) {
                            // Matching is by name only, against every author in the batch, not by
                            // position in the reply.
                            if (ArtistNameNormalizer.normalize(songEntity.getSingerName()).equals(((TagInfo) it.next()).getTagValue())) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            // Placeholders carry tagId -1 and an empty tagName. Two unmatched
                            // songs with the same singer each add their own placeholder, so
                            // duplicates can appear after the real authors.
                            TagInfo placeholder = new TagInfo();
                            placeholder.setTagValue(ArtistNameNormalizer.normalize(songEntity.getSingerName()));
                            placeholder.setTagId(-1);
                            placeholder.setTagType(0);
                            placeholder.setTagName("");
                            placeholders.add(placeholder);
                        }
                    }
                    authors.addAll(placeholders);
                }
                authorResult.setAuthors(authors);
            } catch (Exception e) {
                // Any parse error, including an empty responseString, sets status 0, and setAuthors
                // is never reached.
                authorResult.status = 0;
            }
        }
    }
}
