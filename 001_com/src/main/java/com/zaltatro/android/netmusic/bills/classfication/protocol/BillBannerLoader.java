/*
 * Loads the banner list for the categorised music page with one blocking GET and parses the JSON
 * reply into a BannerList. load builds a BannerRequest and a BannerResponseParser, runs them
 * through RequestExecutor2, and then asks the parser to decode the bytes it was handed. The parser
 * keeps the raw response in its buffer field between setContent and getResponseData, so the two
 * must be called in that order on the same instance. load returns null instead of an empty list
 * whenever nothing could be parsed.
 */
package com.zaltatro.android.netmusic.bills.classfication.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.classfication.entity.BannerItem;
import com.zaltatro.android.netmusic.bills.classfication.entity.BannerList;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillBannerLoader {

    /**
     * Used only to read the app version code for the query string.
     */
    private Context context = null;
    
    public BillBannerLoader(Context context){
        this.context=context;
    }
    
    /**
     * Returns null on any failure or when zero banners parse, so callers must check for null
     * rather than for an empty list.
     */
    public BannerList load() {

        BannerList list=new BannerList();
        
        BannerRequest bannerRequest=new BannerRequest();
        
        
        BannerResponseParser responseParser=new BannerResponseParser();
        
        try{
            RequestExecutor2 core=RequestExecutor2.create();
           
            core.execute(bannerRequest, responseParser);
            
            // getResponseData parses the bytes stored by setContent, so it must run after execute. Its
            // result is ignored, and a failed parse just leaves the list without items.
            responseParser.getResponseData(list);
        }catch(Exception e){
            
            // On an exception the list is forced to no items, which the check below turns into a
            // null result.
            list.setItems(null);
            
        }
        
        if(list.getItems()==null||list.getItems().size()<=0){
            return null;
        }
        
        return list;
    }
    
    private class BannerRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
        	return AppConfigKeys.BANNERMODULE_URL_YUEKU;
        }

        @Override
        public String getGetRequestParams() {
            // A fixed query string appended to the configured URL, e.g. ?plat=0&version=1234 for
            // version code 1234.
            return new StringBuilder().append("?plat=").append(0).append("&version=").append(
                    DisplayUtils.getVersionCode(context)).toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "BillClassficationBanner";
        }
    }
    
    
    public class BannerResponseParser implements ResponseCallback<BannerList> {
        
        /**
         * Raw response bytes from setContent; while this is still null, parsing returns false.
         */
        private byte[] buffer;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setContent(byte[] data) {
            buffer=data;
        }

        @Override
        public void getResponseData(BannerList obj) {
            parseBanners(obj, buffer);
        }

        @Override
        public void onResponseBody(int statusCode, String statusMessage, int contentLength, byte[] responseBody) {
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusMessage, int contentLength, Header[] headers) {
            
        }

        
        /**
         * Rejects a null or empty body and decodes the rest as UTF-8 before handing it to the JSON
         * parser.
         */
        private boolean parseBanners(BannerList obj,byte buffer[]){
            
            String result;
            
            if (buffer == null || buffer.length == 0) {
                return false;
            }
            
            try {
                result = new String(buffer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            return parseBanners(obj,result);
        }

        
        /**
         * Expects status and a data object with an info array, with status "1" in any case. Items
         * are built in a local list and stored in obj only after the whole array parses, so any
         * error leaves obj unchanged and returns false.
         */
        private boolean parseBanners(BannerList obj,String json) {
            
            if (obj == null || TextUtils.isEmpty(json))
            {
                return false;
            }
            
            ArrayList<BannerItem> items=new ArrayList<BannerItem>();
            
            BannerItem item = null;
            
            JSONObject object = null;

            JSONArray array = null;

            JSONObject data = null;

            int type, id;
            String imgurl = null;
            String title = null;
            try {
                object = new JSONObject(json);
                // A missing status throws in getString and lands in the catch, which returns
                // false.
                if (object.getString("status") == null) {
                    return false;
                }

                boolean status = object.getString("status").equalsIgnoreCase("1")?true:false;
                if (status) {

                    data = object.getJSONObject("data");

                } else {
                    
                    return false;
                }

                // getJSONArray throws when info is missing or is not an array, and the catch turns
                // that into false.
                array=data.getJSONArray("info");
                if(array==null){
                    return false;
                }
                
                int length=array.length();

                for(int i=0;i<length;++i){
                    
                    item=new BannerItem();
                    
                    JSONObject banner=array.getJSONObject(i);
                    
                    // type, id, imgurl and title are read with get*, so one banner lacking any of
                    // them fails the whole list, not just that entry.
                    type=banner.getInt("type");
                    id=banner.getInt("id");
                    imgurl=banner.getString("imgurl");
                    title=banner.getString("title");
                    
                    item.setId(id);
                    item.setType(type);
                    item.setTitle(title);
                    item.setImgUrl(imgurl);
                    // isNull is true both for a missing key and for a JSON null, so extra is
                    // optional. An unknown type still yields an item with only the common fields.
                    if (!banner.isNull("extra")) 
                    {
                        JSONObject extra=banner.getJSONObject("extra");

                        // Each type reads its own required extra fields: 1 special-list fields, 2
                        // album fields, 3 rank fields, 4 an inner URL, 5 fm ids, 6 an mv hash.
                        // Only globalCollectionId in case 1 is read optionally.
                        switch (type) 
                        {
                            case 1:
                                int specialid=extra.getInt("specialid");
                                String specialname=extra.getString("specialname");
                                String singername=extra.getString("singername");
                                long suid=extra.getLong("suid");
                                int slid=extra.getInt("slid");
                                String globalCollectionId=extra.optString("globalCollectionId");
                                String publishtime=extra.getString("publishtime");
                                String extraimgurl=extra.getString("imgurl");
                                
                                item.setSingerName(singername);
                                item.setSpecialId(specialid);
                                item.setGlobalCollectionId(globalCollectionId);
                                item.setSpecialName(specialname);
                                item.setSuid(suid);
                                item.setSlid(slid);
                                item.setPublishTime(publishtime);
                                item.setExtraImgUrl(extraimgurl);
                                
                                break;
                            case 2:
                                int albumid=extra.getInt("albumid");
                                String albumname=extra.getString("albumname");
                                String album_singername=extra.getString("singername");
                                int singerid=extra.getInt("singerid");
                                String intro=extra.getString("intro");
                                String album_publishtime=extra.getString("publishtime");
                                String albumimgurl=extra.getString("imgurl");
                                
                                
                                item.setAlbumId(albumid);
                                item.setAlbumName(albumname);
                                item.setSingerName(album_singername);
                                item.setSingerId(singerid);
                                item.setIntro(intro);
                                item.setPublishTime(album_publishtime);
                                item.setExtraImgUrl(albumimgurl);
                                
                                break;
                            case 3:
                                int rankid=extra.getInt("rankid");
                                int ranktype=extra.getInt("ranktype");
                                String rankname=extra.getString("rankname");
                                String rank_intro=extra.getString("intro");
                                String rank_imgurl=extra.getString("imgurl");
                                String rank_bannerurl=extra.getString("bannerurl");
                                
                                item.setRankId(rankid);
                                item.setRankName(rankname);
                                item.setRankType(ranktype);
                                item.setIntro(rank_intro);
                                item.setExtraImgUrl(rank_imgurl);
                                item.setBannerUrl(rank_bannerurl);
                                
                                break;
                            case 4:
                                String innerurl=extra.getString("innerurl");
                                
                                item.setInnerUrl(innerurl);
                                
                                break;
                            case 5:
                                int fmid=extra.getInt("fmid");
                                int fmtype=extra.getInt("fmtype");
                                
                                item.setFmId(fmid);
                                item.setFmType(fmtype);
                                
                                break;
                            case 6:
                                String mvhash=extra.getString("mvhash");
                                
                                item.setMvHash(mvhash);
                                
                                break;
                        }
                    }
                    items.add(item);

                }
                if(DebugLog.isDebug){
                    DebugLog.e("bannertrace", "BannerArraySize:"+items.size());
                }
                // Replaces any items obj held before.
                obj.setItems(items);
            } catch (Exception e) {

                // A failure anywhere leaves obj with its previous items, and load then decides by
                // whether items is null or empty.
                return false;
            }
            
            return true;
        }
        
    }
}
