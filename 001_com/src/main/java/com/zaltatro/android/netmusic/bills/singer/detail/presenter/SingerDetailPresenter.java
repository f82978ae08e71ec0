package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.view.SingerDetailView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 歌手详情 - 区域展示基类
 */
public class SingerDetailPresenter extends SortableItem {
    public interface OnCompleteListener {
        public void onComplete();
    }

    protected Context context;
    protected DelegateFragment fragment;
    protected long singerId;
    protected long categoryId;
    protected String singerName;
    protected String singerImage;

    protected List<Subscription> subscriptions = new ArrayList<>();
    private OnCompleteListener callback;

    public SingerDetailPresenter(DelegateFragment delegateFragment) {
        this.fragment = delegateFragment;
        context = delegateFragment.getContext();
    }

    public void setSingerInfo(long singerId,String singerName, String singerImage){
        this.singerId = singerId;
        this.singerName = singerName;
        this.singerImage = singerImage;
    }

    public void setCategoryId(long id){
        this.categoryId = id;
    }
    
    public Context getContext(){
        return context;
    }

    public void onStart(){
        
    }
    
    public void onPause(){
        
    }
    
    public void onStop(){
        
    }
    
    public void onDestroy(){
        
    }

    public void unsubscribeAll() {
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
    }

    public void setCallback(OnCompleteListener callback) {
        this.callback = callback;
    }

    protected void notifyCallback(){
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void onSortChanged(int category, boolean desc) {
        
    }

    /**
     * The singer's album banner above the tabs. No banner service or banner data is known in this
     * tree, so none is shown and the banner layout stays as it is; the page body then counts as
     * loaded (SingerDetailView.onBodyLoaded), which lets the page hide its loading bar.
     */
    public void loadAlbumBanner(long singerId) {
        this.singerId = singerId;
        notifyBodyLoaded();
    }

    /** The singer's live banner; as loadAlbumBanner, nothing is known to fill it. */
    public void loadStarLive(long singerId) {
        this.singerId = singerId;
        notifyBodyLoaded();
    }

    private void notifyBodyLoaded() {
        if (fragment instanceof SingerDetailView) {
            ((SingerDetailView) fragment).onBodyLoaded();
        }
    }
}
