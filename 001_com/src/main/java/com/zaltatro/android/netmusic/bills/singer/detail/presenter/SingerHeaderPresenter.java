/*
 * Builds the header section of a singer detail page from a loaded SingerInfo: a title row, an
 * intro summary and a similar-singers footer, kept as items in the inherited SortableItem list
 * with sort order 3. bindHeader fills these three items. It makes the title and summary open the
 * singer's info web page when the guest check passes, the intro is present or infoType is 1. It
 * then tells the callback set on the base presenter that the section is ready. Opening that page
 * also sends a click trace event tagged with singerName.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.InfoItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SimilarSingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.TitleItem;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class SingerHeaderPresenter extends SingerDetailPresenter {
    private SingerInfo singerInfo;
    private TitleItem singerHeader;
    private InfoItem singerSummary;
    private SimilarSingerItem singerFooter;

    private GuestUserInfoEntity guestUserInfo;

    public SingerHeaderPresenter(DelegateFragment delegateFragment) {
        super(delegateFragment);
        // Order 3 decides where this section lands when sections are sorted ascending by their
        // sort order.
        setSortOrder(3);
        singerHeader = new TitleItem();
        singerSummary = new InfoItem();
        singerHeader.setTitle("");
        singerFooter = new SimilarSingerItem();
    }

    public boolean isGuestVerified(){
        // True only when bindHeader stored a guest with user id 1 and that guest reports being
        // logged in; before bindHeader runs it is false.
        return guestUserInfo != null && guestUserInfo.getUserId() == 1 && guestUserInfo.isLoggedIn();
    }

    public void bindHeader(SingerInfo singerInfo, GuestUserInfoEntity guestUserInfo, ArrayList<SingerSongEntity> singerSongs){
        this.singerInfo = singerInfo;
        String intro = singerInfo.intro;
        // An empty intro falls back to a fixed placeholder text, so the summary row is not left
        // blank.
        if (StringUtils.isEmpty(intro)) {
            if (StringUtils.isEmpty(singerInfo.intro)) {
                intro = "该歌手暂无介绍资料";
            } else {
                intro = singerInfo.intro;
            }
        }

        // A guest with any other id is not stored, so any guest kept from an earlier call stays in
        // place.
        if(null != guestUserInfo && guestUserInfo.getUserId() == 1) {
            this.guestUserInfo = guestUserInfo;
            singerSummary.setGuestUser(this.guestUserInfo);
        }

        if (isGuestVerified()
                || !StringUtils.isEmpty(singerInfo.intro)
                || !StringUtils.isEmpty(singerInfo.intro)
                || singerInfo.infoType == 1) {
            singerHeader.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSingerWebPage();
                }
            });

            singerSummary.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSingerWebPage();
                }
            });
        }

        singerSummary.setInfo(intro);

        singerFooter.setSingers(singerSongs);

        // Removing before adding keeps each row in the list only once when bindHeader runs again,
        // and puts them back in title, summary, footer order.
        removeItem(singerHeader);
        removeItem(singerSummary);
        removeItem(singerFooter);
        addItem(singerHeader);
        addItem(singerSummary);
        addItem(singerFooter);

        // The callback fires only after all three rows are in the item list.
        notifyCallback();
    }

    private void reportWebPageShow(){
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SINGER_DETAIL_INFO_CLICK).setSvar1(singerName));
    }

    private void openSingerWebPage(){
        Bundle bundle = new Bundle();
        // The page is addressed by the inherited singerId, which setSingerInfo or the banner
        // loaders set; bindHeader itself does not set it.
        bundle.putString("web_url", "http://m.music.example/webapp/singerInfo/info.html?id=" + singerId);
        bundle.putString("web_title", "");
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
        reportWebPageShow();
    }
}
