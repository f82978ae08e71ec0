/*
 * Customizes the inherited share panel for a music queue list. The share items lose their first
 * item of type 8, and every click is first gated on network and login. When the list is a
 * MusicQueeuShareList, the constructor hands it the extra object, and the getWxApi, Weibo, QQ,
 * QZone and generic-text paths each pass the queue along before deferring to the base handler; for
 * any other ShareList they only run the base behaviour. Clicking an item of type 9 stores an
 * intent value persistently and starts countersign selection instead of sharing.
 */
package com.zaltatro.android.share.countersign.delegate;

import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.CounterSignTrace;
import com.zaltatro.android.share.countersign.event.CounterSignCloseEvent;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.handler.BaseShareHandler;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MusicQueueShareDelegate extends BaseShareHandler<ShareList>{

    private ShareList shareList = null;
    private int shareType = -2;
    private Object extra = null;

    public MusicQueueShareDelegate(ShareList list, int type, Object extra){
        super(list);

        shareList = list;
        shareType = type;
        this.extra = extra;

        // Must run after the fields are set, since it reads both shareList and extra; a null list,
        // or a list of another type, is left untouched.
        applyExtra();
    }

    private void applyExtra(){
        if ( shareList != null ){
            if ( shareList instanceof MusicQueeuShareList){
                MusicQueeuShareList musicQueueShareList = (MusicQueeuShareList)shareList;
                musicQueueShareList.setExtra(extra);
            }
        }
    }

    @Override
    protected List<ShareItem> getShareItems(){
        List<ShareItem> current = super.getShareItems();

        int size = current.size();

        // Removes only the first item of type 8 and then stops, so the fixed size bound is never
        // used after the list shrinks; the list obtained from the base class is modified directly
        // and returned.
        for ( int i = 0; i < size; ++i){
            if ( current.get(i).getType() == 8 ){
                current.remove(i);
                break;
            }
        }

        return current;
    }

    @Override
    protected boolean onShareItemClick(ShareItem item) {
        // Each early return of true ends the click here: with no network a toast is shown, without
        // login the login dialog opens, and in both cases neither the trace nor the share happens.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.no_network);
            return true;
        }

        if ( !LoginManager.isLoggedIn() ){
            DisplayUtils.showLoginDialog(getContext());
            return true;
        }

        //埋点
        CounterSignTrace.trackByCode(item.getType());

        // Type 9 never reaches the base share logic and posts no close event; selection starts
        // only when getColorFilter returns true, which in this class it always does.
        if ( item.getType() == 9 ){
            if ( getColorFilter() ){
                onCounterSignSelected();
            }
            return true;
        }

        // Posted before delegating, for every other item type, so listeners for
        // CounterSignCloseEvent are notified whatever the base handler then does.
        EventBus.getDefault().post(new CounterSignCloseEvent());

        return super.onShareItemClick(item);
    }

    /**
     * Copies the int extra stored under the CounterSignSharer key type name from the hosting
     * activity's intent into persistent storage, using -2 when the intent lacks it, then reports
     * success.
     */
    protected boolean getColorFilter(){
        CounterSignSharer.putPersistent("com.zaltatro.android.share.countersign.CounterSignSharer.keyType",
                getActivity().getIntent().getIntExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", -2));

        return true;
    }

    @Override
    protected boolean handleShare(boolean toFriends) {
        // The base flag means friends, while the Wx call takes the opposite, so handleShare(false)
        // shares with toMoments set to true.
        boolean toMoments = !toFriends;
        if ( shareList instanceof MusicQueeuShareList){
            // The playlist id is passed as a string, together with the queue held by the list.
            getWxApi().shareCountersignPlaylist(activity, toMoments, shareList.getName(), shareList.getSubtitle(), shareList.getImageUrl(),
                    String.valueOf(shareList.getPlaylistId()), ((MusicQueeuShareList)shareList).getQueue());
        }
        // The base handler runs after the queue-specific share for every list type, including a
        // list that is not a MusicQueeuShareList.
        return super.handleShare(toFriends);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        if ( shareList instanceof MusicQueeuShareList){
            getWeiboShare().shareCountersignList(getActivity(), (MusicQueeuShareList)shareList);
        }

        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQQ(ShareItem item) {
        if ( shareList instanceof MusicQueeuShareList){
            getQqShare().shareMusicQueue((MusicQueeuShareList)shareList);
        }

        return super.shareToQQ(item);
    }

    @Override
    public boolean shareToQZone(ShareItem item) {
        if ( shareList instanceof MusicQueeuShareList){
            getQzoneShare().shareCountersignList((MusicQueeuShareList)shareList);
        }

        return super.shareToQZone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        if ( shareList instanceof MusicQueeuShareList){
            String shareText = ShareHelper.buildPlaylistShareText(getActivity(), shareList.getName(),
                    ((MusicQueeuShareList)shareList).getQueue());
            // Only non-empty text is shared, but the base shareToOther still runs either way.
            if ( !TextUtils.isEmpty(shareText)){
                ShareHelper.shareText(getContext(), shareText);
            }
        }
        return super.shareToOther(item);
    }
}
