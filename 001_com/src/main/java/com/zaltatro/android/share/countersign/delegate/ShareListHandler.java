/*
 * Adapts the inherited ShareListTask for song lists and albums. It trims the share items and gates
 * every click on network and login. Before the Wx, Weibo, QQ and QZone shares it asks
 * CounterSignManager for a countersign URL and stores it on the ShareList. Each of those four
 * methods calls updateShareList first, so every share issues a fresh request built from the
 * constructor's share type and extra; failures are reported to ShareApmReporter. shareToOther
 * requests no countersign and instead dispatches by share type through ShareDispatcher, while type
 * 9 items start countersign selection instead of sharing.
 */
package com.zaltatro.android.share.countersign.delegate;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.share.countersign.CounterSignManager;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.CounterSignTrace;
import com.zaltatro.android.share.countersign.event.CounterSignCloseEvent;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.entity.TaskInfo;
import com.zaltatro.android.share.countersign.exception.CounterSignExceptions;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.helper.ShareDispatcher;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.handler.ShareListTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShareListHandler extends ShareListTask<ShareList> {

    private ShareList shareList = null;
    private int shareType = -2;
    private Object extra = null;

    public ShareListHandler(ShareList list, int type, Object extra){
        super(list);

        shareList = list;
        shareType = type;
        // Unlike the music queue delegate, the extra is not applied to the list here; it is kept
        // only for the countersign request.
        this.extra = extra;
    }

    @Override
    protected List<ShareItem> getShareItems(){
        List<ShareItem> current = super.getShareItems();

        int size = current.size();

        // Removes only the first item of type 8 from the list returned by the base class, then
        // stops.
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
        // Rejected clicks return true before tracking, so neither the trace nor the close event
        // fires.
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

        // Type 9 skips both the close event and the base share; selection starts because
        // getColorFilter returns true.
        if ( item.getType() == 9 ){
            if ( getColorFilter() ){
                onCounterSignSelected();
            }
            return true;
        }

        EventBus.getDefault().post(new CounterSignCloseEvent());

        return super.onShareItemClick(item);
    }

    protected boolean getColorFilter(){
        // Stores the int read from the intent, or -2 when it is absent, in CounterSignSharer's
        // memory store rather than persistently, then reports success.
        CounterSignSharer.putMemory("", getActivity().getIntent().getIntExtra("", -2));

        return true;
    }

    @Override
    public boolean shareToOther(ShareItem item) {

        try {
            // Share types 2 and 3 both share a song list, with 3 using the checking variant; type
            // 4 shares an album; any other type shares nothing. The base shareToOther is never
            // called, and true is returned in every case.
            switch (shareType) {
                case 2:
                    ShareDispatcher.shareSongList(getContext(),shareList );
                    break;
                case 3:
                    ShareDispatcher.shareSongListWithCheck(getContext(), shareList);
                    break;
                case 4:
                    ShareDispatcher.shareAlbum(getContext(),shareList);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            // Any exception from the dispatcher is caught and shown as a long share-failed toast,
            // posted through runOnUiThread so that the toast is created on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.zaltatro.fanxing.util2.ToastUtils.showLongRes(getContext(), R.string.share_failed);
                }
            });
        }
        return true;
    }

    @Override
    protected boolean handleShare(boolean isCycleShare) {
        // Refreshes the countersign first, so the list already carries the newly requested value
        // when the base handler runs.
        updateShareList();

        return super.handleShare(isCycleShare);
    }

    @Override
    public boolean shareToWeibo(ShareItem item){
        updateShareList();

        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQZone(ShareItem item){
        updateShareList();

        return super.shareToQZone(item);
    }

    @Override
    public boolean shareToQQ(ShareItem item){
        updateShareList();

        return super.shareToQQ(item);
    }

    private void updateShareList(){
        // A null list skips the request entirely.
        if ( shareList != null ){
            shareList.setCountersign(requestCounterSign(shareType));
        }
    }

    private String requestCounterSign(int shareType){
        // Builds the request from a fixed first argument of 0, the given share type, the stored
        // extra and a new id from TextHelper, with a 3000 ms timeout.
        final CountersignResult result = CounterSignManager.getInstance().request(new TaskInfo(0, shareType,
                extra, TextHelper.nextId()).withTimeout(3000L));

        // A non-null result still yields its share URL when it also carries an exception; the
        // failure is only recorded first.
        if ( result != null ){
            final Exception e = result.getException();
            if ( e != null ){
                // Network failures report the task code and detail when task info exists, and
                // otherwise the error code; server failures report the server code; any other
                // exception records no detail.
                if( e instanceof CounterSignExceptions.NetworkException){
                    final CounterSignExceptions.NetworkException apiException = (CounterSignExceptions.NetworkException) e;

                    final NetTaskInfo info = apiException.getTaskInfo();
                    if ( info != null ){
                        ShareApmReporter.putRecord("", info.getCode(), 1, info.getDetail());
                    }
                    else{
                        ShareApmReporter.putRecord("", "", 1, String.valueOf(apiException.getErrorCode()));
                    }
                }
                else if ( e instanceof CounterSignExceptions.ServerException){
                    ShareApmReporter.putRecord("", "", 1, String.valueOf(
                            ((CounterSignExceptions.ServerException)e).getServerCode()));
                }
                else{
                    ShareApmReporter.putRecord("", "", 1, "");
                }
            }

            return result.getShareUrl();
        }

        // A null result is recorded as a failure and leaves the list's countersign null.
        ShareApmReporter.putRecord("", "", 1, "");
        return null;
    }
}
