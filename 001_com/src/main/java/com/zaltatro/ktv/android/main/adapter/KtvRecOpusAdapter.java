/*
 * Binds recommended opus rows and makes each row open the play page when tapped. bindItemView
 * shows a spacer on the first three rows, then the singer's head image, nickname, opus name,
 * listen count and type flag. When the item or its player is missing, clearRow empties the row
 * instead. A tap records statistics events, then asks KtvModuleLoader for a KtvTargetManager. When
 * the manager arrives, the whole item list goes to the player delegate before PlayOpusFragment is
 * started.
 */
package com.zaltatro.ktv.android.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.dto.sing.main.KtvRecOpusInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.adapter.SimpleListAdapter;
import com.zaltatro.ktv.android.common.adapter.ViewCache;
import com.zaltatro.ktv.android.common.misc.NumberFormatUtil;
import com.zaltatro.ktv.android.common.misc.OpusUtil;
import com.zaltatro.ktv.android.common.misc.UrlUtils;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

import java.util.List;

/**
 * 推荐作品列表adapter
 */
public class KtvRecOpusAdapter extends SimpleListAdapter<KtvRecOpusInfo> {

    private Context context;

    public KtvRecOpusAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int[] getViewIds(int pos) {
        // bindItemView reads each of these ids from the ViewCache and casts it, so the item layout
        // must hold views of the matching types.
        return new int[] { ResourceIds.Id.ktv_blank_view, ResourceIds.Id.ktv_rec_opus_ablum_image,
                ResourceIds.Id.ktv_nickname, ResourceIds.Id.ktv_rec_opus_name,
                ResourceIds.Id.ktv_rec_opus_listen_num, ResourceIds.Id.ktv_rec_opus_flag };
    }

    @Override
    public View createItemView(LayoutInflater inflater, int pos) {
        return inflater.inflate(ResourceIds.Layout2.ktv_main_rec_opus_item, null);
    }

    /**
     * Resets every piece of content that bindItemView sets, the click listener included, so a
     * reused row cannot open the opus it showed before. Loading a null model through Glide
     * replaces any earlier request on the image view and shows the default album drawable.
     */
    private void clearRow(View view, ImageView albumImage, TextView nicknameView, TextView nameView,
            TextView listenNumView, View flagView) {
        view.setOnClickListener(null);
        Glide.with(context).load((String) null)
                .error(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);
        nicknameView.setText("");
        nameView.setText("");
        listenNumView.setText("");
        listenNumView.setVisibility(View.GONE);
        flagView.setVisibility(View.GONE);
    }

    @Override
    public void bindItemView(final int position, View view, ViewCache cache) {
        final ImageView albumImage = (ImageView) cache.get(ResourceIds.Id.ktv_rec_opus_ablum_image);
        TextView nicknameView = (TextView) cache.get(ResourceIds.Id.ktv_nickname);
        TextView nameView = (TextView) cache.get(ResourceIds.Id.ktv_rec_opus_name);
        TextView listenNumView = (TextView) cache.get(ResourceIds.Id.ktv_rec_opus_listen_num);
        ImageViewCompat flagView = (ImageViewCompat) cache.get(ResourceIds.Id.ktv_rec_opus_flag);
        View blankView = (View) cache.get(ResourceIds.Id.ktv_blank_view);

        // Positions 0, 1 and 2 show the blank spacer, and every later position hides it, so a
        // recycled row always gets the right value.
        if (position < 3) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }

        final KtvRecOpusInfo opus = (KtvRecOpusInfo) this.getItem(position);
        // A null item or a null player clears the row's content and click listener, then returns
        // before new content is set.
        if (opus == null) {
            clearRow(view, albumImage, nicknameView, nameView, listenNumView, flagView);
            return;
        }
        final PlayerBase playerBase = opus.getPlayerBase();
        if (playerBase == null) {
            clearRow(view, albumImage, nicknameView, nameView, listenNumView, flagView);
            return;
        }
        // The head image goes through the 280 thumbnail helper, with the default album drawable
        // shown if the load fails.
        Glide.with(context)
                .load(UrlUtils.getThumbUrl280(playerBase.getHeadImg()))
                .error(ResourceIds.DrawableRes2.ktv_main_match_ablum_image_default).into(albumImage);

        nicknameView.setText(playerBase.getNickname());
        nameView.setText(opus.getOpusName());

        // -1 hides the listen count; any other value, 0 included, is formatted and shown.
        if (opus.getListenNum() == -1) {
            listenNumView.setText("");
            listenNumView.setVisibility(View.GONE);
        } else {
            listenNumView.setVisibility(View.VISIBLE);
            listenNumView.setText(NumberFormatUtil.formatCount(opus.getListenNum())) ;
        }
        
        // Hidden first, so any type other than the five matched below ends with no flag on a
        // reused row.
        flagView.setVisibility(View.GONE);
        // 作品类型
        if (opus.getOpusType() == 8) {// 活动
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_activity_left_flag);
        } else if (opus.getOpusType() == 3) {// 合唱
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_chorus_left_flag);
        } else if (opus.getOpusType() == 5) {// 邀请
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_invite_left_flag);
        } else if (opus.getOpusType() == 10) {// 比赛
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_match_left_flag);
        } else if (opus.getOpusType() == 6) {
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(ResourceIds.DrawableRes2.ktv_main_opus_type_part_left_flag);
        }
        // The listener captures this bind's opus, playerBase and position. It is replaced on every
        // bind and removed in clearRow.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive opus id reacts to a tap; otherwise the tap does nothing.
                if (opus.getOpusId() > 0) {
                    FanxingStatistics.onEvent(context,
                            "ktv_click_homepage_fix_recommend");
                    // Statistics buckets of nine rows each: positions 0 to 8 send "1", 9 to 17
                    // send "2", and 18 or more send "3". For example, position 10 sends "2".
                    if (position >= 0 && position < 9) {
                        FanxingStatistics.onEvent(
                                context,
                                "ktv_click_homepage_recommendworks", "1");
                    } else if (position >= 9 && position < 18) {
                        FanxingStatistics.onEvent(
                                context,
                                "ktv_click_homepage_recommendworks", "2");
                    } else {
                        FanxingStatistics.onEvent(
                                context,
                                "ktv_click_homepage_recommendworks", "3");
                    }
                    // Declared final so the Action1 below can capture it; it carries the opus id,
                    // the owner's player id and the opus hash to the play page.
                    final Bundle bundle = new Bundle();
                    bundle.putLong("PLAY_OPUS_ID_KEY", opus.getOpusId());
                    bundle.putLong("PLAY_OWNER_ID_KEY", playerBase.getPlayerId());
                    bundle.putString("PLAY_OPUS_HASH_KEY", opus.getOpusHash());
                    // call receives the loaded KtvTargetManager, and any error from the load goes
                    // to the ErrorReporter given as the second argument.
                    KtvModuleLoader.loadOnMain("RecommendOpusAdapter.java#renderData")
                            .subscribe(new rx.functions.Action1() {

                                @Override
                                public void call(Object t) {
                                    handleTarget((KtvTargetManager) t);
                                }

                                public void handleTarget(KtvTargetManager t1) {
                                    // Converts the adapter's full item list, not just this row,
                                    // together with this row's position.
                                    List<KtvGenericOpus> ktvGenericOpuss = OpusUtil
                                            .toGenericOpusList(
                                                    KtvRecOpusAdapter.this.getItems(),
                                                    position);
                                    // context is cast to Activity here, so the adapter must be
                                    // built with an Activity. The opus list is set on the player
                                    // delegate before PlayOpusFragment is started with the bundle.
                                    t1.getPlayerDelegate(
                                            (Activity) context).setOpusList(
                                            ktvGenericOpuss);
                                    t1.getPanelDelegate()
                                                        .startPage("PlayOpusFragment",
                                                                bundle);
                                }

                            }, new ErrorReporter());
                }
            }
        });

    }
}
