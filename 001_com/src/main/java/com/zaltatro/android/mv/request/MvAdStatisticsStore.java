/*
 * Keeps per-ad counters in the file "mv_ad_statistics.dat" through PersistentListCache and reports
 * them. record takes the offline path when offline mode blocks the network or no network is
 * available, and the online path otherwise. The offline path increments the saved count for the
 * ad, while the online path marks the ad in the loaded list and uploads the whole list. A
 * successful upload deletes the file, and a failed one falls back to counting that ad offline.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.core.PersistentListCache;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvAdStatisticsStore extends PersistentListCache<MvAdStatistic> {
    
    /**
     * Result hooks for one upload, invoked by MvAdStatisticsRequest.
     */
    public interface StatisticsCallback {
        public void onSuccess();
        
        public void onFailure();
    }
    
    public MvAdStatisticsStore() {
        super("mv_ad_statistics.dat");
    }
    
    @Override
    protected String serialize(List<MvAdStatistic> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (MvAdStatistic statistic : list) {
            JSONObject object = new JSONObject();
            object.put("ID", statistic.id);
            object.put("TITLE", statistic.title);
            object.put("COUNT", statistic.offline);
            array.put(object);
        }
        return array.toString();
    }

    @Override
    protected List<MvAdStatistic> deserialize(String jsonString) throws JSONException {
        // An empty or missing file content yields an empty list.
        if(TextUtils.isEmpty(jsonString))
            return new ArrayList<MvAdStatistic>(1);
        
        JSONArray array = new JSONArray(jsonString);
        List<MvAdStatistic> list = new ArrayList<MvAdStatistic>();
        for (int i = 0; i < array.length(); i ++) {
            MvAdStatistic statistic = new MvAdStatistic();
            JSONObject object = array.getJSONObject(i);
            // getInt and getString throw JSONException when a saved entry lacks ID, TITLE or
            // COUNT.
            statistic.id = object.getInt("ID");
            statistic.title = object.getString("TITLE");
            statistic.offline = object.getInt("COUNT");
            list.add(statistic);
        }
        return list;
    }
    
    /**
     * A null statistic still uploads the saved list unchanged; the online mark is made only in
     * memory and is not saved before the upload.
     */
    public void recordOnline(MvAdStatistic statistic){
        List<MvAdStatistic> list = loadList();
        
        if(statistic != null){
            boolean isExists = false;
            for(MvAdStatistic item : list){
                // Entries are matched by id, and only the first match is updated.
                if(item.id == statistic.id){
                    item.online = 1;
                    isExists = true;
                    break;
                }
            }
            if(!isExists){
                MvAdStatistic item = new MvAdStatistic();
                item.id = statistic.id;
                item.title = statistic.title;
                item.online = 1;
                list.add(item);
            }
        }
        
        upload(list, KGApplication.getContext(), new StatisticsCallback() {            
            @Override
            public void onSuccess() {
                // The uploaded list held every saved counter, so the file is removed once the
                // server accepted it.
                deleteFile();
            }
            
            @Override
            public void onFailure() {
                // Reloads the file and adds one offline count for this ad; for example, a saved
                // COUNT of 2 for id 5 becomes 3 after a failed upload.
                if(statistic != null){
                    recordOffline(statistic);
                }
            }
        });
    }
    
    /**
     * The statistic must not be null because its id is read directly; a new entry starts with an
     * offline count of 1.
     */
    public void recordOffline(MvAdStatistic statistic){
        List<MvAdStatistic> list = loadList();
        boolean isExists = false;
        for(MvAdStatistic item : list){
            if(item.id == statistic.id){
                item.offline += 1;
                isExists = true;
                break;
            }
        }
        if(!isExists){
            MvAdStatistic item = new MvAdStatistic();
            item.id = statistic.id;
            item.title = statistic.title;
            item.offline = 1;
            list.add(item);
        }
        saveList(list);
    }
    
    public void record(MvAdStatistic statistic){
        // Offline mode is checked first, so network availability only matters when offline mode
        // does not block the network.
        if(NetworkUtils.isBlockedByOfflineMode(KGApplication.getContext())){
            recordOffline(statistic);
        }else{
            if(DisplayUtils.isNetworkAvailable(KGApplication.getContext())){
                recordOnline(statistic);
            }else{
                recordOffline(statistic);
            }
        }
    }
    
    private void upload(List<MvAdStatistic> list, Context context, StatisticsCallback callback){
        StatisticsDispatcher.dispatch(new MvAdStatisticsRequest(context, list, callback));
    }

}
