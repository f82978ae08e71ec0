/*
 * Applies the countersign share rules to a single song on top of SongShareDelegate, which receives
 * the song and the signInfo map. Only the first item of type 8 is removed from the share items. A
 * click goes through only when the network is up and the user is logged in. Type 9 stores the
 * intent value persistently and starts countersign selection, while every other item posts
 * CounterSignCloseEvent before the base class handles it.
 */
package com.zaltatro.android.share.countersign.delegate;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.CounterSignTrace;
import com.zaltatro.android.share.countersign.event.CounterSignCloseEvent;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.handler.SongShareDelegate;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class ShareSongDelegate extends SongShareDelegate<ShareSong> {

    private Object extra = null;
    private ShareSong shareSong = null;

    public ShareSongDelegate(ShareSong list, HashMap<String, Object> signInfo, Object extra){
        super(list, signInfo);

        this.extra = extra;
        shareSong = list;
    }

    @Override
    protected List<ShareItem> getShareItems(){
        List<ShareItem> current = super.getShareItems();

        int size = current.size();

        for ( int i = 0; i < size; ++i){
            if ( current.get(i).getType() == 8 ){
                current.remove(i);
                break;
            }
        }

        return current;
    }

    @Override
    public boolean onShareItemClick(ShareItem item){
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

        // Handled entirely here: no close event is posted and the base class never sees the click.
        if ( item.getType() == 9 ){
            if ( getColorFilter() ){
                onCounterSignSelected();
            }
            return true;
        }

        EventBus.getDefault().post(new CounterSignCloseEvent());

        return super.onShareItemClick(item);
    }

    /**
     * Uses the same key name and -2 default as the music queue delegate, so both write the same
     * persistent entry.
     */
    protected boolean getColorFilter(){
        CounterSignSharer.putPersistent("com.zaltatro.android.share.countersign.CounterSignSharer.keyType",
                getActivity().getIntent().getIntExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", -2));

        return true;
    }
}
