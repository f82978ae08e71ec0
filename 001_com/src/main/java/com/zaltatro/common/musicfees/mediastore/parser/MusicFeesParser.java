/*
 * Turns a music-fee JSON reply into a MusicFeesResponse and also copies quality-specific hashes
 * and sizes from that reply into the locally stored song. parseResponse reads the inherited
 * content text and first takes data as an array of goods; if that fails, it takes data as an
 * object holding goods and counters, plus the top-level orders. parseOrder and parseGoods build
 * the entries, and parseGoods recurses into related goods. The fields hash and type carry state
 * across these calls: parseResponse sets hash before each array entry is parsed, and parseGoods
 * reads it for the database lookup and keeps the last goods type in type. The response-handler
 * callbacks only record the response state for getResponseState.
 */
package com.zaltatro.common.musicfees.mediastore.parser;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.musicfees.mediastore.entity.AudioInfo2;
import com.zaltatro.common.musicfees.mediastore.entity.ClassMap;
import com.zaltatro.common.musicfees.mediastore.entity.DiscountItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesData;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.entity.OrderItem;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicFeesParser extends com.zaltatro.android.common.parser.AbstractResponseParser<MusicFeesResponse>
        implements BaseRequestClient.ResponseHandler {
    /**
     * Set by setNetRequest and attached to the response by parseResponse, so it must be set before
     * parsing or the response carries null.
     */
    private NetTaskInfo netRequest;
    /**
     * Last value passed to onResponseState and returned by getResponseState; it is 0 until a state
     * arrives.
     */
    private int state;
    /**
     * Last non-empty goods type that parseGoods saw, across every call on this parser; related
     * goods are tagged with it. It starts as "album".
     */
    private String type = "album";

    /**
     * Key for the local song lookup in parseGoods. Only the data-array path of parseResponse
     * assigns it, so the goods-object path and parseOrder use whatever an earlier parse left, or
     * null.
     */
    private String hash;


    @Override
    public void setNetRequest(NetTaskInfo request) {
        this.netRequest = request;
    }

    public NetTaskInfo getNetRequest() {
        return netRequest;
    }

    /**
     * 解析返回的数据
     *
     * @param response
     */
    @Override
    public void parseResponse(MusicFeesResponse response) {

        // Fails fast when there is no response object or no body text; content is the text held by
        // the base parser.
        if (response == null || TextUtils.isEmpty(content)) {
            throw new NullPointerException("resp is Empty");
        }
        // The request's task info that setNetRequest handed in goes with the answer.
        response.setNetInfo(netRequest);

        JSONObject jsonObj;
        // Every failure in this block, including the NullPointerExceptions thrown inside it, is
        // caught below. It is rethrown as one NullPointerException whose message starts with "resp
        // json format Incorrect:".
        try {
            jsonObj = new JSONObject(content);
            // status must be present and non-empty, and getInt below also requires it to convert
            // to an int, so a reply with status "abc" ends in the format error.
            if (TextUtils.isEmpty(jsonObj.optString("status"))) {
                throw new NullPointerException("Login status is Null");
            }

            if (DebugLog.isDebug) {
                DebugLog.logDebug("musicfees", "jsonObj:" + jsonObj);
            }
            response.setStatus(jsonObj.getInt("status"));

            if (jsonObj.has("data")) {
                MusicFeesData feesData = new MusicFeesData();

                List<FeeSong> feeSongList = new ArrayList<FeeSong>();
                // data is tried as an array of goods first. When getJSONArray throws because data
                // is an object, or reading any entry throws, control falls to the catch, which
                // reads data as an object.
                try {
                    JSONArray arrays = jsonObj.getJSONArray("data");
                    for (int i = 0; i < arrays.length(); i++) {

                        if (arrays.getJSONObject(i).has("hash")) {
                            // Stored before parseGoods runs on the same entry, so that entry's
                            // database lookup uses its own hash; an entry without a hash reuses
                            // the previous value.
                            hash = arrays.getJSONObject(i).getString("hash");
                        }

                        // parseGoods returns null for a malformed entry, and this path keeps such
                        // nulls in the list.
                        feeSongList.add(parseGoods(arrays.get(i).toString()));

                    }

                    response.setFeeSongs(feeSongList);
                } catch (Exception e) {

                    // optString yields "null" for a JSON null, so an absent, empty or null data
                    // skips the object branch. feesData is still attached below, with orders if
                    // the reply has them.
                    if (!TextUtils.isEmpty(jsonObj.optString("data")) && !jsonObj.optString("data").equals("null")) {
                        JSONObject object = new JSONObject(jsonObj.getString("data"));
                        if (object.has("goods")) {

                            try {
                                JSONArray goodsArray = object.getJSONArray("goods");
                                if (goodsArray.length() > 0) {
                                    // Unlike the array path, null results from parseGoods are
                                    // dropped here; an empty goods array leaves goods unset.
                                    List<FeeSong> mfSongList = new ArrayList<FeeSong>();
                                    for (int i = 0; i < goodsArray.length(); i++) {
                                        FeeSong song = parseGoods(goodsArray.get(i).toString());
                                        if (song != null)
                                            mfSongList.add(song);
                                    }
                                    feesData.setGoods(mfSongList);
                                }
                            } catch (Exception e1) {
                                // A goods array that cannot be read is only logged, and the
                                // counters below are still read.
                                if (DebugLog.isDebug)
                                    DebugLog.logError("musicfees", e1.toString());
                            }

                        }

                        // Each counter is optional, but a present one must convert to an int, or
                        // the outer catch turns the whole parse into a format error.
                        if (object.has("remain")) {
                            feesData.setRemain(object.getInt("remain"));
                        }

                        if (object.has("total")) {
                            feesData.setTotal(object.getInt("total"));
                        }

                        if (object.has("consume")) {
                            feesData.setConsume(object.getInt("consume"));
                        }


                        if (object.has("upgrade")) {
                            feesData.setUpgrade(object.getInt("upgrade"));
                        }

                    }


                    // orders is read from the top level of the reply, not from data, and only in
                    // this fallback path; a malformed order is stored as null.
                    if (jsonObj.has("orders")) {

                        List<OrderItem> orderItemList = new ArrayList<OrderItem>();
                        JSONArray arrays = jsonObj.getJSONArray("orders");
                        for (int i = 0; i < arrays.length(); i++) {

                            orderItemList.add(parseOrder(arrays.get(i).toString()));

                        }

                        feesData.setOrders(orderItemList);
                    }

                    response.setFeesData(feesData);
                }

            }

            // error_code and message are read whatever shape data had, and also when data was
            // absent.
            if (jsonObj.has("error_code")) {
                response.setErrorCode(jsonObj.getInt("error_code"));
            }

            if (jsonObj.has("message")) {
                response.setMessage(jsonObj.getString("message"));
            }

        } catch (Exception e1) {
            throw new NullPointerException("resp json format Incorrect:"
                    + e1.getMessage());
        }
    }

    @Override
    public boolean onResponseContent(String content) {
        // Accepts the body without storing it; parseResponse reads the inherited content instead.
        return true;
    }

    @Override
    public boolean onResponseHeaders(Header[] headers) {
        // Headers are accepted and ignored.
        return true;
    }

    @Override
    public boolean onResponseState(int i) {
        // Stores the state for getResponseState and always accepts it.
        setState(i);
        return true;
    }

    @Override
    public int getResponseState() {
        return state;
    }


    public void setState(int state) {
        this.state = state;
    }


    /**
     * Builds one OrderItem from its JSON text. addtime and order_id are required: if either is
     * missing or not an int, the whole order becomes null. intro, pay_amount and pay_type are set
     * only when non-empty, and each goods entry goes through parseGoods, whose null results are
     * kept.
     */
    private OrderItem parseOrder(String orderInfo) {
        OrderItem orderItem = new OrderItem();
        try {

            JSONObject jsonObject = new JSONObject(orderInfo);

            orderItem.setAddTime(jsonObject.getInt("addtime"));

            if (!TextUtils.isEmpty(jsonObject.optString("intro"))) {
                orderItem.setIntro(jsonObject.getString("intro"));
            }

            orderItem.setOrderId(jsonObject.getInt("order_id"));

            if (!TextUtils.isEmpty(jsonObject.optString("pay_amount"))) {
                orderItem.setPayAmount(jsonObject.getString("pay_amount"));
            }


            if (!TextUtils.isEmpty(jsonObject.optString("pay_type"))) {
                orderItem.setPayType(jsonObject.getString("pay_type"));
            }

            if (jsonObject.has("goods")) {

                List<FeeSong> orderGoods = new ArrayList<FeeSong>();
                JSONArray arrays = jsonObject.getJSONArray("goods");

                for (int i = 0; i < arrays.length(); i++) {

                    orderGoods.add(parseGoods(arrays.get(i).toString()));

                }

                orderItem.setGoods(orderGoods);
            }

        } catch (Exception e) {
            orderItem = null;
        }

        return orderItem;
    }

    /**
     * Builds one FeeSong from a goods JSON object and returns null on any exception, including one
     * from the database update at the end. Optional keys are copied only when present, and keys
     * read with optInt or optLong default to 0 when absent. As side effects it stores the goods
     * type in the type field and may update the local song found through the hash field.
     */
    private FeeSong parseGoods(String goodsInfo) {
        FeeSong song = new FeeSong();

        try {
            JSONObject jsonObject = new JSONObject(goodsInfo);

            if (jsonObject.has("status")) {
                song.setStatus(jsonObject.getInt("status"));
            }

            if (jsonObject.has("fail_process")) {
                song.setFailProcess(jsonObject.getInt("fail_process"));
            }

            // The screen type is recorded only for goods that carry a type.
            if (!TextUtils.isEmpty(jsonObject.optString("type"))) {
                song.setType(jsonObject.getString("type"));
                type = jsonObject.getString("type");
                song.setScreenType(DisplayUtils.getScreenType());
            }
            // A pay_block_tpl inside trans_param is applied afterwards and wins, so with 3 here
            // and 7 there the song ends with 7; a value that is not an int reads 0.
            if (jsonObject.has("pay_block_tpl")) {
                song.setPayBlockTpl(jsonObject.optInt("pay_block_tpl", 0));
            }
            if (jsonObject.has("trans_param")) {
                JSONObject jsonTrans_param = jsonObject.optJSONObject("trans_param");
                if (jsonTrans_param != null) {
                    if (jsonTrans_param.has("pay_block_tpl")) {
                        song.setPayBlockTpl(jsonTrans_param.optInt("pay_block_tpl", 0));
                    }
                }
            }
            if (jsonObject.has("id")) {
                song.setId(jsonObject.getInt("id"));
            }

            if (!TextUtils.isEmpty(jsonObject.optString("hash"))) {
                // Stored lower-cased, whatever case the reply used.
                song.setHash(jsonObject.getString("hash").toLowerCase());
            }

            if (!TextUtils.isEmpty(jsonObject.optString("name"))) {
                song.setName(jsonObject.getString("name"));
            }

            if (jsonObject.has("level")) {
                song.setLevel(jsonObject.getInt("level"));
            }

            if (jsonObject.has("quality")) {
                song.setQuality(jsonObject.getString("quality"));
            }

            if (jsonObject.has("expire")) {
                song.setExpire(jsonObject.getInt("expire"));
            }

            if (jsonObject.has("buy_count")) {
                song.setBuyCount(jsonObject.getInt("buy_count"));
            }

            if (jsonObject.has("img")) {
                song.setImg(jsonObject.getString("img"));
            }

            if (jsonObject.has("singer_name")) {
                song.setSingerName(jsonObject.getString("singer_name"));
            }

            if (jsonObject.has("pkg_price")) {
                song.setPkgPrice(jsonObject.getInt("pkg_price"));
            }

            if (jsonObject.has("addtime")) {
                song.setAddTime(jsonObject.getInt("addtime"));
            }

            if (jsonObject.has("old_hide")) {
                song.setOldHide(jsonObject.getInt("old_hide"));
            }

            if (jsonObject.has("buy")) {
                song.setBuy(jsonObject.getInt("buy"));
            }

            if (jsonObject.has("publish")) {
                song.setPublish(jsonObject.getInt("publish"));
            }

            if (jsonObject.has("privilege")) {
                song.setPrivilege(jsonObject.getInt("privilege"));
            }

            if (jsonObject.has("topic_url")) {
                song.setTopicUrl(jsonObject.getString("topic_url"));
            }

            if (jsonObject.has("cd_url")) {
                song.setCdUrl(jsonObject.getString("cd_url"));
            }

            if (jsonObject.has("cid")) {
                song.setCid(jsonObject.getInt("cid"));
            }
            // Runs after privilege is read, so when the play flag is 0 and the transcode flag is
            // -1, the value 5 replaces whatever privilege the reply gave.
            if (song.getPlayFlag() == 0 && song.getTranscodeFlag() == -1) {
                song.setPrivilege(5);
            }

            if (jsonObject.has("topic_remark")) {
                song.setTopicRemark(jsonObject.getString("topic_remark"));
            }

            if (jsonObject.has("old_cpy")) {
                song.setOldCpy(jsonObject.getInt("old_cpy"));
            }

            if (jsonObject.has("rebuy_pay_type")) {
                song.setRebuyPayType(jsonObject.getInt("rebuy_pay_type"));
            }

            // The numeric id defaults to 0; when the key is present, the same value is also kept
            // as text further down.
            song.setAlbumAudioId(jsonObject.optLong("album_audio_id", 0));
            // info may be an object or its JSON text; any other non-empty value makes the
            // constructor throw, and the whole goods becomes null.
            if (!TextUtils.isEmpty(jsonObject.optString("info"))) {
                JSONObject infoJsonObject = new JSONObject(jsonObject.getString("info"));
                AudioInfo2 audioInfo = new AudioInfo2();
                if (infoJsonObject.has("duration")) {
                    audioInfo.setDuration(infoJsonObject.getInt("duration"));
                }
                if (infoJsonObject.has("bitrate")) {
                    audioInfo.setBitrate(infoJsonObject.getInt("bitrate"));
                }
                if (!TextUtils.isEmpty(infoJsonObject.optString("extname"))) {
                    audioInfo.setExtName(infoJsonObject.getString("extname"));
                }
                if (infoJsonObject.has("filesize")) {
                    audioInfo.setFileSize(infoJsonObject.getInt("filesize"));
                }
                if (infoJsonObject.has("flag")) {
                    audioInfo.setFlag(infoJsonObject.getInt("flag"));
                }
                if (!TextUtils.isEmpty(infoJsonObject.optString("image"))) {
                    audioInfo.setImage(infoJsonObject.getString("image"));
                }
                if (!TextUtils.isEmpty(infoJsonObject.optString("intro"))) {
                    audioInfo.setIntro(infoJsonObject.getString("intro"));
                }

                // optJSONArray gives null for an absent or non-array imgsize, and an empty array
                // leaves the image sizes unset.
                if (infoJsonObject.optJSONArray("imgsize") != null) {
                    JSONArray imgSize = infoJsonObject.getJSONArray("imgsize");

                    if (imgSize.length() > 0) {
                        List<Integer> audioList = new ArrayList<Integer>();
                        for (int i = 0; i < imgSize.length(); i++) {
                            audioList.add(imgSize.getInt(i));
                        }

                        audioInfo.setImgSizes(audioList);
                    }
                }
                song.setAudioInfo(audioInfo);
            }

            if (jsonObject.has("price")) {
                song.setPrice(jsonObject.getInt("price"));
            }

            if (jsonObject.has("pay_type")) {
                song.setPayType(jsonObject.getInt("pay_type"));
            }

            // The goods' fee, pay and trial flags and its notice, which FeeChecker and the fee
            // tasks test; a flag the reply leaves out reads 0.
            song.setFeeFlag(jsonObject.optInt("fee_flag"));
            song.setPayFlags(jsonObject.optInt("pay_flags"));
            song.setTrialFlag(jsonObject.optInt("trial_flag"));
            song.setFeeCode(jsonObject.optInt("fee_code"));
            song.setPayMode(jsonObject.optInt("pay_mode"));
            song.setFeeLevel(jsonObject.optInt("fee_level"));
            song.setFreeType(jsonObject.optInt("free_type"));
            song.setFeeType(jsonObject.optInt("feetype"));
            song.setQualityMask(jsonObject.optInt("quality_mask"));
            song.setQualityLevel(jsonObject.optInt("quality_level"));
            song.setGoodsType(jsonObject.optInt("goods_type"));
            song.setCharge(jsonObject.optInt("charge"));
            song.setAudioId(jsonObject.optLong("audio_id"));
            song.setSongCount(jsonObject.optInt("song_count"));
            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                song.setMessage(jsonObject.getString("message"));
            }
            if (!TextUtils.isEmpty(jsonObject.optString("message_url"))) {
                song.setMessageUrl(jsonObject.getString("message_url"));
            }

            // A non-empty discount must be an array, and each item needs an int price; otherwise
            // the whole goods parses to null. type is kept only when non-empty.
            if (!TextUtils.isEmpty(jsonObject.optString("discount"))) {

                List<DiscountItem> getDiscountItem = new ArrayList<DiscountItem>();
                JSONArray arrays = jsonObject.getJSONArray("discount");

                for (int i = 0; i < arrays.length(); i++) {

                    DiscountItem discountItem = new DiscountItem();
                    JSONObject jsonObj = new JSONObject(arrays.get(i)
                            .toString());
                    discountItem.setPrice(jsonObj.getInt("price"));

                    if (!TextUtils.isEmpty(jsonObj.optString("type"))) {

                        discountItem.setType(jsonObj.getString("type"));
                    }

                    getDiscountItem.add(discountItem);
                }

                song.setDiscounts(getDiscountItem);

            }

            // Each related goods is parsed recursively and then tagged with the type field. The
            // recursive call may overwrite that field, so the tag is the last type seen: it is the
            // parent's only when the related entry and its own nested entries had none.
            if (jsonObject.has("relate_goods")) {
                List<FeeSong> relate_songs = new ArrayList<FeeSong>();
                JSONArray relate_songArrays = jsonObject.getJSONArray("relate_goods");
                for (int i = 0; i < relate_songArrays.length(); i++) {
                    FeeSong relate_song = parseGoods(relate_songArrays.getString(i));
                    relate_song.setType(type);
                    relate_songs.add(relate_song);
                }
                song.setRelateGoods(relate_songs);
            }
            if (jsonObject.has("recommend_album_id")) {
                // Stored as text through optString, so a numeric id is kept in its string form.
                song.setRecommendAlbumId(jsonObject.optString("recommend_album_id"));
            }
            if (jsonObject.has("album_id")) {
                song.setAlbumId(jsonObject.getString("album_id"));
            }
            if (jsonObject.has("album_audio_id")) {
                song.setAlbumAudioIdText(jsonObject.optString("album_audio_id"));
            }
            if (jsonObject.has("singername")) {
                song.setSingername(jsonObject.getString("singername"));
            }
            if (jsonObject.has("start_time")) {
                song.setStartTime(jsonObject.optString("start_time"));
            }
            // A param object is attached even when trans_param is absent, so every parsed goods
            // gets one, holding its defaults in that case.
            MusicTransParamEnenty param = new MusicTransParamEnenty();
            JSONObject trans_param = jsonObject.optJSONObject("trans_param");
            if (trans_param != null) {
                param.setPayTplJson(trans_param);
                // the other template holds only where trans_param states its pay_block_tpl
                if (trans_param.has("pay_block_tpl")) {
                    param.setOtherTplJson(trans_param);
                }

                if (trans_param.has("musicpack_advance")) {
                    param.setMusicpackAdvance(trans_param.getInt("musicpack_advance"));
                }
                if (trans_param.has("cpy_attr0")) {
                    song.setCpyAttr0(trans_param.getInt("cpy_attr0"));
                }
                // Copies the song's cpy_attr0 even when trans_param lacks it, so param mirrors the
                // song either way.
                param.setCpyAttr0(song.getCpyAttr0());
                if (trans_param.has("hash_offset")) {
                    song.setHashOffset(HashOffset.fromJson(trans_param.getJSONObject("hash_offset")));
                }
                if (trans_param.has("classmap")) {
                    song.setClassMap(ClassMap.fromJson(trans_param.getJSONObject("classmap")));
                }
                // An absent display reads 0 and an absent display_rate reads -1.
                param.setDisplay(trans_param.optInt("display", 0));
                param.setDisplayRate(trans_param.optInt("display_rate", -1));
                // Trial mode is taken from param only after the templates and display values are
                // set on it.
                song.setTrialMode(param.getTransParamState());
                // Trial playback needs both a hash offset and trial mode 1. The trial type is 1
                // when the goods' trial flag passes MusicFeeUtils.hasTrialFlag, else 2. With trial
                // mode 0 and an offset present, trial stays disabled and param gets no offset.
                if (song.getHashOffset() != null && song.getTrialMode() == 1) {
                    song.setTrialEnabled(true);
                    if (MusicFeeUtils.hasTrialFlag(song.getTrialFlag())) {
                        param.setTrialType(1);
                    } else {
                        param.setTrialType(2);
                    }
                    param.setHashOffset(song.getHashOffset());
                }

                if (song.getClassMap() != null) {
                    param.setClassMap(song.getClassMap());
                }

                // blocked for this app when its appid is listed in appid_block
                String appid_block = trans_param.optString("appid_block");
                // The app id comes from ConfigManager2, and the test searches for it as a
                // substring of the whole appid_block text, not item by item; a match sets
                // privilege 5 over any earlier value.
                String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
                if (appid_block.contains(appid)) {
                    song.setPrivilege(5);
                }

                if (trans_param.has("qualitymap")) {
                    JSONObject qualitymap = trans_param.optJSONObject("qualitymap");
                    if (qualitymap != null) {
                        // Only attr0 of qualitymap is kept, and it reads 0 when absent.
                        param.setQualityAttr0(qualitymap.optInt("attr0"));
                    }
                }
            }
            song.setTransParam(param);

            if (DebugLog.isDebug) {
                DebugLog.logDebug("musicfees", "name:" + song.getName() + ", quality:" + song.getQuality() + ", hash:" + song.getHash());
            }

            // fill in missing quality hashes and sizes of the locally stored song
            KGMusic kgMusic = SongDao.findByHash(hash);
            // The lookup above uses the hash field, not this goods' own hash. Each branch below
            // fills one empty quality slot of the stored song; quality type is a single value, so
            // at most one branch runs per goods.
            if (kgMusic != null) {
                if (TextUtils.isEmpty(kgMusic.getHash320())) {
                    // Quality type 4 fills the 320 slot. For each slot, the size is copied only
                    // when the file size is non-zero, so a goods with size 0 sets the hash and
                    // leaves the stored size as it was.
                    if (song.getQualityType() == 4) {

                        if (!TextUtils.isEmpty(song.getHash()))
                            kgMusic.setHash320(song.getHash());

                        if (song.getAudioInfo() != null && song.getAudioInfo().getFileSize() != 0)
                            kgMusic.setSize320(song.getAudioInfo().getFileSize());
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("musicfees", "hash:" + hash + " Hash320:" + kgMusic.getHash320() + " Size320:" + kgMusic.getSize320());
                        }

                        // Saved whenever the branch is taken, even if an empty goods hash and a
                        // zero size changed nothing.
                        SongDao.updateMusic(kgMusic);
                    }
                }

                if (TextUtils.isEmpty(kgMusic.getResFileHash())) {
                    // Quality type 6 fills the res file slot.
                    if (song.getQualityType() == 6) {

                        if (!TextUtils.isEmpty(song.getHash()))
                            kgMusic.setResFileHash(song.getHash());

                        if (song.getAudioInfo() != null && song.getAudioInfo().getFileSize() != 0)
                            kgMusic.setResFileSize(song.getAudioInfo().getFileSize());
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("musicfees", "hash:" + hash + " ResFileHash:" + kgMusic.getResFileHash() + " ResFileSize:" + kgMusic.getResFileSize());
                        }

                        SongDao.updateMusic(kgMusic);
                    }
                }

                if (TextUtils.isEmpty(kgMusic.getSuperFileHash())) {
                    // Quality type 7 fills the super file slot.
                    if (song.getQualityType() == 7) {

                        if (!TextUtils.isEmpty(song.getHash()))
                            kgMusic.setSuperFileHash(song.getHash());

                        if (song.getAudioInfo() != null && song.getAudioInfo().getFileSize() != 0)
                            kgMusic.setSuperFileSize(song.getAudioInfo().getFileSize());
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("musicfees", "hash:" + hash + " SuperFileHash:" + kgMusic.getSuperFileHash() + " SuperFileSize:" + kgMusic.getSuperFileSize());
                        }

                        SongDao.updateMusic(kgMusic);
                    }
                }

                if (TextUtils.isEmpty(kgMusic.getViperClearHash())) {
                    // Quality type 102 fills the viper clear slot, and 101 below fills the viper
                    // master slot; that last branch writes no debug log.
                    if (song.getQualityType() == 102) {

                        if (!TextUtils.isEmpty(song.getHash()))
                            kgMusic.setViperClearHash(song.getHash());

                        if (song.getAudioInfo() != null && song.getAudioInfo().getFileSize() != 0)
                            kgMusic.setViperClearSize(song.getAudioInfo().getFileSize());
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("musicfees", "hash:" + hash + " hashViperClear:" + kgMusic.getViperClearHash() + " sizeViperClear:" + kgMusic.getViperClearSize());
                        }

                        SongDao.updateMusic(kgMusic);
                    }
                }

                if (TextUtils.isEmpty(kgMusic.getViperMasterHash())) {
                    if (song.getQualityType() == 101) {

                        if (!TextUtils.isEmpty(song.getHash()))
                            kgMusic.setViperMasterHash(song.getHash());

                        if (song.getAudioInfo() != null && song.getAudioInfo().getFileSize() != 0)
                            kgMusic.setViperMasterSize(song.getAudioInfo().getFileSize());

                        SongDao.updateMusic(kgMusic);
                    }
                }
            }


        } catch (Exception e) {
            if (DebugLog.isDebug)
                DebugLog.logError("musicfees", e.toString());
            // Any failure, in parsing or in the database step, discards the partly built song, and
            // callers receive null.
            song = null;
        }

        return song;
    }


}
