/*
 * Builds one page View per Channel up front and serves the pages to an AutoRunViewPager as a
 * looping carousel. Each pager position is mapped onto the cached list by modulo. Each page shows
 * the channel's name, description and a listener count, along with a play area and a cover image.
 * Tapping the play area sends the channel to the RecAdapterCallback. Tapping a cover plays the
 * channel when it equals the one set through setSelectedChannel, and otherwise scrolls the pager
 * one step toward it. All pages are built in the constructor, and getCoverViews returns their
 * cover ImageViews in channel order.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;
import com.zaltatro.viper.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChannelViewPagerAdapter extends PagerAdapter {

    private com.bumptech.glide.RequestManager glideManager;


    /**
     * One inflated page per channel, at the same index as channels; built once and reused for
     * every pager position that maps to that index.
     */
    private List<View> pageViews;
    private Context context;
    private List<Channel> channels;
    private int screenWidth,selectedPosition;
    private RecAdapterCallback clickListener;
    private Random random = new Random();
    private AutoRunViewPager pager;
    private int itemSpacing;
    private int sidePadding;
    /**
     * Cover ImageView of each page, at the same index as pageViews; instantiateItem sets its image
     * again each time the page is attached.
     */
    private List<ImageView> coverViews;
    /**
     * Only changes through setSelectedChannel; a cover tap on this channel plays it instead of
     * scrolling the pager.
     */
    private Channel selectedChannel;

    public ChannelViewPagerAdapter(Context context, com.bumptech.glide.RequestManager manager, List<Channel> channels, int itemSpacing, int sidePadding, RecAdapterCallback itemClickListener, AutoRunViewPager pager) {
        this.glideManager = manager;
        this.context = context;
        this.itemSpacing = itemSpacing;
        this.sidePadding = sidePadding;
        this.channels = channels;
        this.clickListener = itemClickListener;
        this.pager = pager;
        // Builds every page at once; with a null or empty channel list, pageViews and coverViews
        // stay null.
        initViews();
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    public void setSelectedChannel(Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public List<ImageView> getCoverViews() {
        return coverViews;
    }

    /**
     * Inflates one page per channel and wires its listeners; the loop index i becomes the cover's
     * tag so the click handler can look the channel up again.
     */
    private void initViews() {
        if (channels != null && channels.size() > 0) {
            pageViews = new ArrayList<View>();
            coverViews = new ArrayList<>();
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            PaintDrawable drawable = new PaintDrawable(Color.WHITE);
            int round = DisplayUtils.dp(context, 6.0F);
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, round, round, round, round});
            for (int i = 0; i < channels.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.hw_rec_channel_item_view, null);
                FrameLayout playChannel=(FrameLayout) view.findViewById(R.id.play_channel);
                Channel channel=channels.get(i);
                // The play area's tag carries the Channel itself, which the click handler passes
                // on as the played object.
                playChannel.setTag(channel);
                playChannel.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        if (clickListener != null) {
                            Object object = view.getTag();
                            if (object != null) {
                                clickListener.onPlayClick("HiFi电台", view, object);
                            }
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        // Any Throwable from the data collector is swallowed so the play click is
                        // still handled.
                        try {
                            DataCollector.getForeCollector().onClick(v);
                        } catch (Throwable t) {}
                        handleClick(v);
                    }
                });

                ImageView imageView=(ImageView) view.findViewById(R.id.kg_discovery_topic_cover);
                // Tag is the channel index boxed as an Integer; the handler unboxes it with (int)
                // and bounds-checks it against channels.
                imageView.setTag(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        int position =(int) v.getTag();
                        if(position>=0&&position<channels.size()){
                            Channel channel=channels.get(position);
                            // A tap on the cover of the selected channel plays it and returns
                            // without moving the pager.
                            if(getSelectedChannel()!=null&&getSelectedChannel().equals(channel)){
                                DebugLog.print("电台测试===" + channel.getName());
                                if (clickListener != null) {
                                    Object object = v.getTag();
                                    if (object != null) {
                                        clickListener.onPlayClick("HiFi电台", v, channel);
                                    }
                                }
                                return;
                            }
                            // position2 is currentItem reduced modulo the channel count, computed
                            // separately below and above the 100-times-size point. With 5
                            // channels, currentItem 497 gives onlyItem (500-497)%5 = 3 and
                            // position2 = 5-3 = 2. currentItem 500 gives onlyItem 0, which is
                            // forced to 5, so position2 = 0. currentItem 503 gives 3%5 = 3.
                            int currentItem = pager.getCurrentItem();
                            int position2;
                            if(currentItem<channels.size()*100){
                                int onlyItem=(channels.size()*100-currentItem)%channels.size();
                                if(onlyItem<=0){
                                    onlyItem=channels.size();
                                }
                                //先计算原始取值位置
                                position2 =channels.size()-onlyItem;
                            }else{
                                //先计算原始取值位置
                                position2=(currentItem-channels.size()*100)%channels.size();
                            }
                            // Wrap-around cases: when the shown index is 0, a tap on the last
                            // channel scrolls back one step and any other tap scrolls forward.
                            // When the shown index is the last one, a tap on index 0 scrolls
                            // forward and any other tap scrolls back. With 5 channels showing
                            // index 0, tapping index 4 goes to currentItem-1 and tapping index 2
                            // goes to currentItem+1.
                            if(position2==0){
                                if(position==channels.size()-1){
                                    pager.setCurrentItemSmooth(currentItem-1, true);
                                }else{
                                    pager.setCurrentItemSmooth(currentItem+1, true);
                                }
                            }else if(position2==channels.size()-1){
                                if(position==0){
                                    pager.setCurrentItemSmooth(currentItem+1, true);
                                }else{
                                    pager.setCurrentItemSmooth(currentItem-1, true);
                                }
                            }else{
                                // Middle indices scroll one step toward the side of the tapped
                                // cover; a tap on the shown index itself leaves the pager where it
                                // is.
                                if(position<position2){
                                    pager.setCurrentItemSmooth(currentItem-1, true);
                                }else if(position>position2){
                                    pager.setCurrentItemSmooth(currentItem+1, true);
                                }
                            }
                            DebugLog.print("电台测试===position2:"+position+","+","+position2);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getForeCollector().onClick(v);
                        } catch (Throwable t) {}
                        handleClick(v);
                    }
                });
                TextView title = (TextView) view.findViewById(R.id.fm_title);
                TextView subTitle = (TextView) view.findViewById(R.id.fm_sub);
                TextView doCount = (TextView) view.findViewById(R.id.fm__count);

                title.setText(channel.getName());
                subTitle.setText(channel.getDescription());
                // getAudience may write a new audience text onto the channel before the count is
                // formatted for display.
                doCount.setText(formatAudience(getAudience(channel)));
                pageViews.add(view);
                coverViews.add(imageView);
                // 50 dp of extra inset on each side on top of sidePadding, converted to pixels for
                // the current screen density.
                int v=DisplayUtils.dp(context,50.0F);

                view.setPadding(sidePadding+v, 0, v+sidePadding, 0);
            }
        }
    }

    /**
     * Starts from 0 and parses non-empty audience text with 0 as the fallback. Any value of 100 or
     * less is replaced by a random number from 200 to 499, and that number is written back to the
     * channel as its audience text.
     */
    private Long getAudience(Channel channel){
        Long channelAudience = 0L;
        if (!TextUtils.isEmpty(channel.getAudienceText())) {
            channelAudience = StringUtils.parseLong(channel.getAudienceText(), 0L);
        }
        if (channelAudience <= 100L) {
            channelAudience = 200L + random.nextInt(300);
            channel.setAudienceText("" + channelAudience);
        }
        return channelAudience;
    }
    /**
     * Counts from 0 to 9999 are shown as plain digits. Larger ones are divided by 10000, shown
     * with at most one decimal truncated toward zero, and followed by 万. For example, 123456
     * becomes 12.3456 and is shown as 12.3万, while 20000 is shown as 2万.
     */
    private String formatAudience(Long channelAudience) {
        if (DebugLog.enabled) {
            DebugLog.log("channelAudience", "" + channelAudience);
        }
        String value;
        if (channelAudience < 10000L && channelAudience >= 0L) {
            value = String.valueOf(channelAudience);
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.DOWN);
            value = df.format(channelAudience.longValue() / 10000d) + "万";
        }
        if (DebugLog.enabled) {
            DebugLog.log("channelAudience", value);
        }
        return value;
    }

    @Override
    public int getCount() {
        // More than two pages report Integer.MAX_VALUE so the pager can scroll on without end;
        // otherwise it reports 2, and with a single page both positions map to index 0.
        return pageViews.size() > 2 ? (pageViews.size() > 2 ? Integer.MAX_VALUE : 0) : 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DebugLog.log("jdl-memory", "destroyItem position = " + position);
        // Only detaches the view; the page stays in pageViews and is reused on a later
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DebugLog.log("jdl-memory", "instantiateItem position = " + position);
        // Maps any pager position onto the cached list; the correction below turns a negative
        // remainder into a valid index, so -1 % 3 = -1 becomes 2.
        int currentPos = position % pageViews.size();
        if (currentPos < 0) {
            currentPos = currentPos + pageViews.size();
        }
        View view = pageViews.get(currentPos);
        if (currentPos < channels.size() && currentPos < coverViews.size()){
            // Sets the channel's drawable resource on the cover again on every attach.
            coverViews.get(currentPos).setImageResource(channels.get(currentPos).getImageResource());
        }
        // detach the cached page from its previous parent before adding it again
        ViewParent vp = view.getParent();
        // Every position with the same remainder shares this one cached View, so it may still sit
        // in the container or elsewhere.
        if (vp != null) {
            ((ViewGroup) vp).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full width of the pager.
        return (1f);
    }
}
