/*
 * Caches song info reports by hash and fetches the missing ones. getInfo serves a cached report
 * only when its year is non-empty. Otherwise it posts a default report on the event bus and loads
 * a report synchronously with SongInfoLoader. loadInfo runs getInfo on the io scheduler and
 * delivers the result on the Android main thread. The listener is held weakly for delivery and
 * strongly in a set until then.
 */
package com.zaltatro.android.app.player.cover;

import android.text.TextUtils;

import com.zaltatro.android.app.player.remote.SongInfoLoader;
import com.zaltatro.android.app.player.report.LyricReport;
import com.zaltatro.framework.common.utils.LoginCallback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerInfoCache {


    private static volatile PlayerInfoCache instance;

    /**
     * Static, so it is shared by the singleton; every read and write locks on this map.
     */
    private static HashMap<String, LyricReport>infoByKey=new HashMap<>();
    private Set<LoginCallback> listeners=new HashSet<>();

    private PlayerInfoCache(){

    }

    /**
     * Double-checked locking on the volatile field creates the single instance lazily and only
     * once.
     */
    public static PlayerInfoCache getInstance(){
        if(instance==null){
            synchronized (PlayerInfoCache.class){
                if(instance==null)
                    instance=new PlayerInfoCache();
            }

        }

        return instance;
    }

    public LyricReport getInfo(String hash){

        if(TextUtils.isEmpty(hash)){
            return null;
        }

        synchronized (infoByKey){
        if(infoByKey.containsKey(hash)){
            LyricReport cached=infoByKey.get(hash);
            // An entry with an empty year counts as incomplete, so it is fetched again and
            // replaced.
            if(cached!=null&&!TextUtils.isEmpty(cached.getYear())){
                return cached;
            }
        }
        }

        EventBus.getDefault().post(LyricReport.createDefault());

        SongInfoLoader loader=new SongInfoLoader();
        // A null result is not cached, so the next call for the same hash fetches again.
        LyricReport info=loader.fetchSongInfo(-1,-1,hash);
        if(info!=null){
            synchronized (infoByKey){
                infoByKey.put(hash,info);
            }
        }

        return info;

    }

    public void loadInfo(String hash,final LoginCallback<LyricReport,Void> listener){

        if(listener==null){
            return;
        }

        // This strong reference keeps the listener alive until the result arrives, because the
        // subscriber below holds it only through a weak reference.
        listeners.add(listener);

        final WeakReference<LoginCallback> ref=new WeakReference<>(listener);


        Observable.just(hash)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, LyricReport>() {
                    @Override
                    public LyricReport call(String s) {
                        return getInfo(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricReport>() {
                    @Override
                    public void call(LyricReport report) {
                        LoginCallback l=ref.get();
                        if(l!=null){
                            l.onResult(report);
                            if(listeners.contains(l)){
                                listeners.remove(l);
                            }
                        }
                    }
                });
    }
}
