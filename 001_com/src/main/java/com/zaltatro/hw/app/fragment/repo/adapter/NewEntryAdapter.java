/*
 * Builds and refreshes one section of a recommendation screen from a remote entry configuration: a
 * lottery banner, a welfare card, up to two magazine cards, a sync row for an external music app,
 * and a grid of up to three playlists. The constructor looks up the child views once, then
 * bindData is called with the config, recent-week listening data and exclusive songs, and rewrites
 * visibility, text, images and click handlers on every call. The playlist grid is backed by the
 * recommPlayLists field, which bindData rebuilds each time, hands to a new grid adapter and saves
 * to a static cache. A tap on the welfare card records the user id in shared preferences, and that
 * record changes which welfare subtitle later binds show.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.a.BasicStatReport;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.repo.playlist.util.SongListUtils;
import com.zaltatro.hw.app.util.RecommPlayListCache;
import com.zaltatro.hw.biz.repo.QqRecentPlay;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.viperconfig.ViperNewEntryConfigEntity;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Section view whose welfare card uses this object as its click listener; every other handler is
 * attached inside bindData.
 */
public class NewEntryAdapter extends BaseSectionView implements View.OnClickListener {

    private static final String TAG = "com.zaltatro.hw.app.fragment.repo.adapter.j";
    RecommendAdapter.RecAdapterCallback clickListener;
    String sourceTag;
    RequestManager imageLoader;
    private RelativeLayout lotteryPartLayout;
    private TextView lotteryTitle;
    private TextView lotteryButton;
    private FrameLayout firstPartLayout;
    TextView firstPartText;
    TextView firstPartSubText;
    private FrameLayout welfareLayout;
    TextView welfareText;
    ImageView firstPartImage;
    private LinearLayout magazineLayout1;
    private LinearLayout magazineLayout2;
    ImageView magazineImage1;
    ImageView magazineImage2;
    TextView magazineSubtitle1;
    TextView magazineSubtitle2;
    TextView magazineTitle1;
    TextView magazineTitle2;
    private LinearLayout qqMusicLoginLayout;
    private TextView qqMusicLoginTips;

    private TextView newEntryGridTitle;

    private ImageView qqMusicLoginTipsArrow;
    /**
     * Built-in welfare subtitles used only when the user has already tapped the welfare card and
     * the config item supplies no alternative subtitles.
     */
    private String[] welfareTips = new String[]{
            "连续签到，免费听歌！",
            "您的签到奖励到账啦！",
            "邀请新朋友，共赢70天 VIP！",
            "持续关注，还有更多福利任务",
            "多听一分钟，离免费VIP更近一步",
            "完成播放任务，也可得VIP哦",
            "分享一下，让好友一起听HiFi",
            "免费听HiFi的诀窍是每天签到！",
            "在这儿，最受欢迎的是臻享音质",
            "在无损之上，还有更好的音质"
    };

    private String[] firstBillSubtitles = new String[]{"Hi-Res免费播放", "歌比影片更红", "静卧听林声"};
    private String[] firstBillTitles = new String[]{"官方推荐", "OST盘点", "Hi-Res纯音"};
    private int[] firstBillIds = new int[]{784856, 615185, 2832379};
    private int[] firstBillIcons = new int[]{R.drawable.new_entry_first_bill_1_icon, R.drawable.new_entry_first_bill_2_icon, R.drawable.new_entry_first_bill_3_icon};
    private String[] secondBillTitles = new String[]{"Hi-Res抖音热歌", "经典质感女声", "经典男人心声"};
    private String[] secondBillSubtitles = new String[]{"最全收录", "靓音限定", "留声Hi-Res"};
    private int[] secondBillIds = new int[]{623055, 2743373, 538919};
    private int[] secondBillIcons = new int[]{R.drawable.new_entry_second_bill_1_icon, R.drawable.new_entry_second_bill_2_icon, R.drawable.new_entry_second_bill_3_icon};
    private String[] thirdBillTitles = new String[]{"HiFi入门必听", "行走的唱机", "烧友公认天碟"};
    private String[] thirdBillSubtitles = new String[]{"音乐圣经", "流行定义者", "天籁之选"};
    private int[] thirdBillIds = new int[]{2605382, 2832378, 2605378};
    private int[] thirdBillIcons = new int[]{R.drawable.new_entry_third_bill_1_icon, R.drawable.new_entry_third_bill_2_icon, R.drawable.new_entry_third_bill_3_icon};

    private String[] entryTitles = new String[]{"导入外部歌单", "Hi-Res煲机", "独占USB输出"};
    private String[] entryDescs = new String[]{"一键升级歌单音质", "煲与不煲 判若两机", "手机音质提升神器"};
    private int[] entryIcons = new int[]{R.drawable.new_entry_import_bg, R.drawable.new_entry_breakin_bg, R.drawable.new_entry_usb_output_bg};
    /**
     * Set to true by either random-index helper; once true, later binds keep the current welfare
     * text instead of picking a new random one.
     */
    public boolean randomized = false;

    GridView newEntryGrid;

    RecommPlayListCache imageHelper;
    /**
     * Shared list rebuilt by each bindData call; the grid adapter, the item click handler and the
     * static cache all receive this same list.
     */
    List<HiFiRepoRecommPlayList> recommPlayLists = new ArrayList<HiFiRepoRecommPlayList>();
    /**
     * Reset at the start of every bind and set only when the exclusive-songs source adds a
     * playlist; it stops the recent-week source from adding more.
     */
    boolean hasRecommPlayList = false;

    /**
     * Stores the callback, tag and image loader for use by later click handlers, then resolves
     * every child view once through findViews.
     */
    public NewEntryAdapter(Context context, String sourcceTag, RequestManager imageLoader, LayoutInflater inflater,
                           RecommendAdapter.RecAdapterCallback clickListener) {
        super(sourcceTag, context, imageLoader, inflater, clickListener, R.layout.hw_rec_new_entry_view);
        this.clickListener = clickListener;
        this.sourceTag = sourcceTag;
        this.imageLoader = imageLoader;
        imageHelper = new RecommPlayListCache();
        findViews();
    }

    /**
     * Rebinds the whole section; it is meant to be called repeatedly, so every block sets
     * visibility in both its present and absent branches and replaces its click handler.
     */
    public void bindData(final ViperNewEntryConfigEntity viperNewEntryConfigEntity,
                         RecentSongResult recentSongResult, List<KGSong> exclusiveSongs) {
        int j = DisplayUtils.getNewEntryBillIndex();
        // Any stored bill index outside 0..2 falls back to 0, so exactly one of the three bill
        // groups is eligible below.
        j = j >= 0 && j <= 2 ? j : 0;
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> lotteryPart = viperNewEntryConfigEntity.getLotteryPart();
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> firstPartLeft = viperNewEntryConfigEntity.getFirstPartLeft();
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> firstPartRight = viperNewEntryConfigEntity.getFirstPartRight();
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> secondPart = viperNewEntryConfigEntity.getSecondPart();
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartOne = viperNewEntryConfigEntity.getBillPartOne();
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartSecond = viperNewEntryConfigEntity.getBillPartSecond();
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartThird = viperNewEntryConfigEntity.getBillPartThird();
        final List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartExclusive = viperNewEntryConfigEntity.getExclusiveBillPart();
        // Copies the clamped index before j can be lowered by the first-part block, so the lottery
        // click reports the stored index rather than the adjusted one.
        final int i = j;
        hasRecommPlayList = false;

        // The banner shows only the first lottery item; its title and subtitle fill the two text
        // views and its jump url is sent to the callback on tap.
        if (lotteryPart != null && lotteryPart.size() > 0) {
            lotteryPartLayout.setVisibility(View.VISIBLE);
            lotteryTitle.setText(lotteryPart.get(0).getTitle());
            lotteryButton.setText(lotteryPart.get(0).getSubTitle());
            lotteryPartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onEntryClick(lotteryPart.get(0).getJumpUrl(), false, i, EasyTraceEvent.EVENT_520264);
                    }
                }
            });
        } else {
            lotteryPartLayout.setVisibility(View.GONE);
        }


        // Lowers j to the last valid position when the left list is shorter; for example j = 2
        // with two items gives index 1, and that value also selects bill group two in the playlist
        // logic further down.
        if (firstPartLeft.size() > 0) {
            firstPartLayout.setVisibility(View.VISIBLE);
            int index = j;
            if (firstPartLeft.size() <= j) {
                index = firstPartLeft.size() - 1;
            }
            // the clamped index also selects the bill group below
            j = index;
            firstPartText.setText(firstPartLeft.get(index).getTitle());
            firstPartSubText.setText(firstPartLeft.get(index).getSubTitle());
            // The image url is loaded through Glide; if the load fails, the drawable mapped from
            // the item's local resource id is shown.
            imageLoader.load(firstPartLeft.get(index).getImageUrl()).error(imageHelper.getEntryIconRes(firstPartLeft.get(index).getLocalResId())).into(firstPartImage);
            final int finalIndex = index;
            firstPartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onEntryClick("", true, finalIndex, null);
                    }
                }
            });
        } else {
            firstPartLayout.setVisibility(View.GONE);
        }
        firstPartLayout.setVisibility(View.GONE);
        // Comma-joined list of user ids that have tapped the welfare card, appended to by onClick.
        String welfareClick = CommonSettingPrefs.getInstance().getNewEntryWelfareClick();
        if (firstPartRight.size() > 0) {
            welfareLayout.setVisibility(View.VISIBLE);
            // Appending a comma lets the last id match as well; for example a stored value ending
            // ",42,7" becomes ",42,7," and matches user 7 via ",7,". Users not found see the first
            // item's plain subtitle.
            if (StringUtils.isEmpty(welfareClick) || !(welfareClick + ",").contains("," + UserVipHelper.getLoginUserId() + ",")) {
                welfareText.setText(firstPartRight.get(0).getSubTitle());
            } else {
                //true的同时并且设置副标题
                String[] tips = firstPartRight.get(0).getOtherSubTitles();
                if (tips != null && tips.length != 0) {
                    // Skipped once a random tip has been chosen, so the welfare text stays stable
                    // across repeated binds of the same instance.
                    if (!randomized) {
                        // A single alternative is set directly without touching randomized, so it
                        // is reapplied on every bind.
                        if (tips.length == 1) {
                            welfareText.setText(tips[0]);
                        } else {
                            welfareText.setText(tips[randomIndex(tips)]);
                        }
                    }
                } else {
                    if (!randomized) {
                        welfareText.setText(welfareTips[randomWelfareTipIndex()]);
                    }
                }
            }
        } else {
            welfareLayout.setVisibility(View.GONE);
        }

        //两个封面
        if (secondPart != null && secondPart.size() > 0) {
            // The first magazine card needs at least one item; both cards report their taps with
            // index 0 and the same trace event.
            magazineLayout1.setVisibility(View.VISIBLE);
            magazineTitle1.setText(secondPart.get(0).getTitle());
            magazineSubtitle1.setText(secondPart.get(0).getSubTitle());
            imageLoader.load(secondPart.get(0).getImageUrl()).error(imageHelper.getEntryIconRes(secondPart.get(0).getLocalResId())).into(magazineImage1);
            magazineLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onEntryClick(secondPart.get(0).getJumpUrl(), false, 0, EasyTraceEvent.EVENT_20163);
                    }
                }
            });

            // The second card appears only when a second item exists and is hidden otherwise, so a
            // stale card from an earlier bind does not remain visible.
            if (secondPart.size() > 1) {
                magazineLayout2.setVisibility(View.VISIBLE);
                magazineTitle2.setText(secondPart.get(1).getTitle());
                magazineSubtitle2.setText(secondPart.get(1).getSubTitle());
                imageLoader.load(secondPart.get(1).getImageUrl()).error(imageHelper.getEntryIconRes(secondPart.get(1).getLocalResId())).into(magazineImage2);
                magazineLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onEntryClick(secondPart.get(1).getJumpUrl(), false, 0, EasyTraceEvent.EVENT_20163);
                        }
                    }
                });
            } else {
                magazineLayout2.setVisibility(View.GONE);
            }
        } else {
            magazineLayout1.setVisibility(View.GONE);
            magazineLayout2.setVisibility(View.GONE);
        }

        // The sync row is shown only when the named external app package is installed on the
        // device; its visibility also decides the playlist branch below.
        if (ApkInfoReader.isAppInstalled(this.context, "com.tencent.qqmusic")) {
            qqMusicLoginLayout.setVisibility(View.VISIBLE);
        } else {
            qqMusicLoginLayout.setVisibility(View.GONE);
        }

        // The handler is attached even when the row is hidden; the arrow's visibility serves as
        // the row's state flag.
        qqMusicLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden arrow means a sync is in progress or has already succeeded, so further
                // taps are ignored until a failure shows the arrow again.
                if (qqMusicLoginTipsArrow.getVisibility() == View.GONE) {
                    return;
                }
                ApmModel.create().begin("111204");
                qqMusicLoginTips.setText("数据同步中，请稍候");
                // The arrow is hidden before the fetch starts, so a second tap during the request
                // returns early at the guard above.
                qqMusicLoginTipsArrow.setVisibility(View.GONE);
                QqRecentPlay.fetchQqRecentPlay(context, new QqRecentPlay.RecentPlayCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String msg, String url) {
                        if (DebugLog.isDebug) {
                            DebugLog.log(TAG, "getQQMusicRecentPlayList isSuccess:" + isSuccess + " msg:" + msg + " url:" + url);
                        }
                        // Success keeps the arrow hidden, which disables the row for the rest of
                        // this view's life; failure restores it to allow a retry.
                        if (isSuccess) {
                            qqMusicLoginTips.setText("同步Q音热播已完成");
                            qqMusicLoginTipsArrow.setVisibility(View.GONE);
                        } else {
                            qqMusicLoginTips.setText("授权失败，请重试");
                            qqMusicLoginTipsArrow.setVisibility(View.VISIBLE);
                        }
                        // Each result, successful or not, is reported to both the stat report and
                        // the trace task, with the message as the failure code.
                        BasicStatReport basicStatReport = new BasicStatReport("111204");
                        basicStatReport.setSuccess(isSuccess);
                        basicStatReport.setFsCode(msg);
                        basicStatReport.setInterfaceUrl(url);
                        basicStatReport.report();
                        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceEvent.EVENT_520257)
                                .setFs(isSuccess ? "1" : "0").setEhc(msg));
                    }
                });
            }
        });

        // Users with source 1, or anyone who sees the sync row, get personalised playlists first,
        // topped up from the bill group; all other users get the bill group alone.
        if (CommonSettingPrefs.getInstance().getUserSource() == 1 || qqMusicLoginLayout.getVisibility() == View.VISIBLE) {
            recommPlayLists.clear();
            // Order matters: the song-based source runs first and sets hasRecommPlayList, which
            // makes the recent-week source return without adding anything.
            addPlaylistsFromSongs(billPartExclusive, exclusiveSongs);
            addPlaylistsFromRecent(billPartExclusive, recentSongResult);
            if(recommPlayLists.size() > 0){
                newEntryGridTitle.setText("专属音乐歌单");
            }
            // Tops up to three entries from the bill group chosen by j; for example one exclusive
            // playlist plus a three-item group gives one plus the first two group items.
            if(recommPlayLists.size() < 3)
            {
                if (j == 0 && billPartOne != null) {
                    appendPlaylists(billPartOne);
                }
                else if (j == 1 && billPartSecond != null) {
                    appendPlaylists(billPartSecond);
                } else if (j == 2 && billPartThird != null ) {
                    appendPlaylists(billPartThird);
                }
            }

        } else {
            // Replaces the list with the whole selected group; if that group is null, nothing is
            // cleared and the list keeps whatever a previous bind left in it.
            if (j == 0 && billPartOne != null) {
                fillPlaylists(billPartOne);
            } else if (j == 1 && billPartSecond != null) {
                fillPlaylists(billPartSecond);
            } else if (j == 2 && billPartThird != null) {
                fillPlaylists(billPartThird);
            }

        }

        // The saved list is this same field instance, not a snapshot.
        RecommPlayListCache.saveRecommPlayLists(recommPlayLists);
        // A new adapter is created on each bind over the freshly rebuilt list.
        RecommPlaylistAdapter adapter = new RecommPlaylistAdapter(context, recommPlayLists, clickListener, sourceTag, imageLoader);
        newEntryGrid.setAdapter(adapter);
        newEntryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // Resolves the tapped row from the field at click time, so the position always
                // maps onto the list most recently given to the adapter.
                clickListener.onPlayListClick(sourceTag, v, recommPlayLists.get(position));
            }
        });
    }

    /**
     * Adds up to two playlists from the exclusive songs: one for type-1 songs using config item 0
     * and one for type-2 songs using config item 1.
     */
    private void addPlaylistsFromSongs(List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartExclusive, List<KGSong> exclusiveSongs) {
        // bindData clears the list just before this call, so this return only matters if the
        // method is reached some other way.
        if (recommPlayLists.size() > 0) {
            return;
        }
        int index = 0;
        List<KGSong> m1Songs = SongListUtils.splitSongsByType(exclusiveSongs, 1);
        List<KGSong> dt1Songs = SongListUtils.splitSongsByType(exclusiveSongs, 2);
        // Each playlist needs at least two songs of its type and a config item at the matching
        // position; for example three type-1 songs and a single config item yields only the first
        // playlist.
        if (EmptyUtils.isNotEmpty(m1Songs) && m1Songs.size() >= 2 && EmptyUtils.isNotEmpty(billPartExclusive)
                && billPartExclusive.size() > 0) {
            index++;
            ViperNewEntryConfigEntity.ViperNewEntryItem item = billPartExclusive.get(0);
            HiFiRepoRecommPlayList playList = new HiFiRepoRecommPlayList();
            // The title is the user's nickname followed by the configured title text.
            playList.title = UserVipHelper.getNickname() + item.getTitle();
            playList.extra1 = item.getSubTitle();
            playList.specialUser = UserVipHelper.getUserName();
            // Uses a resized image url built from the first song's image, falling back to the
            // config image when that result is empty.
            String img = DisplayUtils.getSizedImageUrl(context, m1Songs.get(0).getImgUrl(), 1, false);
            playList.img = StringUtils.isEmpty(img) ? item.getImageUrl() : img;
            playList.count1 = imageHelper.getEntryIconRes(item.getLocalResId());
            // Playlists built here have count4 set to 2 and those from the recent-week source have
            // 1; count3 is 1 for the type-1 playlist and 2 for the type-2 playlist in both
            // sources.
            playList.count2 = 2;
            playList.count3 = 1;
            playList.count4 = 2;

            recommPlayLists.add(playList);

            hasRecommPlayList = true;
        }
        if (EmptyUtils.isNotEmpty(dt1Songs) && dt1Songs.size() >= 2 && EmptyUtils.isNotEmpty(billPartExclusive)
                && billPartExclusive.size() > 1) {
            index++;
            ViperNewEntryConfigEntity.ViperNewEntryItem item = billPartExclusive.get(1);
            HiFiRepoRecommPlayList playList = new HiFiRepoRecommPlayList();
            playList.title = UserVipHelper.getNickname() + item.getTitle();
            playList.extra1 = item.getSubTitle();
            playList.specialUser = UserVipHelper.getUserName();
            String img = DisplayUtils.getSizedImageUrl(context, dt1Songs.get(0).getImgUrl(), 1, false);
            playList.img = StringUtils.isEmpty(img) ? item.getImageUrl() : img;
            playList.count1 = imageHelper.getEntryIconRes(item.getLocalResId());
            playList.count2 = 2;
            playList.count3 = 2;
            playList.count4 = 2;

            recommPlayLists.add(playList);
            hasRecommPlayList = true;

        }

        // Writes the number added and source marker 2 to preferences even when zero playlists were
        // added.
        CommonSettingPrefs.getInstance().setExclusivePlaylistCount(index);
        CommonSettingPrefs.getInstance().setExclusivePlaylistFrom(2);
    }

    /**
     * Same construction as the song-based source, but fed from recent-week songs, and it runs only
     * when the song-based source added nothing.
     */
    private void addPlaylistsFromRecent(List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartExclusive, RecentSongResult recentSongResult) {
        // When this returns early, the count and source 2 written by the song-based source remain
        // in preferences.
        if (hasRecommPlayList) {
            return;
        }
        int index = 0;

        List<KGSong> m1Songs = SongListUtils.getRecentWeekSongs(recentSongResult, 1);
        List<KGSong> dt1Songs = SongListUtils.getRecentWeekSongs(recentSongResult, 2);
        if (EmptyUtils.isNotEmpty(m1Songs) && m1Songs.size() >= 2 && EmptyUtils.isNotEmpty(billPartExclusive)
                && billPartExclusive.size() > 0) {
            index++;
            ViperNewEntryConfigEntity.ViperNewEntryItem item = billPartExclusive.get(0);
            HiFiRepoRecommPlayList playList = new HiFiRepoRecommPlayList();
            playList.title = UserVipHelper.getNickname() + item.getTitle();
            playList.extra1 = item.getSubTitle();
            playList.specialUser = UserVipHelper.getUserName();
            String img = DisplayUtils.getSizedImageUrl(context, m1Songs.get(0).getImgUrl(), 1, false);
            playList.img = StringUtils.isEmpty(img) ? item.getImageUrl() : img;
            playList.count1 = imageHelper.getEntryIconRes(item.getLocalResId());
            // count4 = 1 marks playlists from this source, compared with 2 from the song-based
            // source.
            playList.count2 = 2;
            playList.count3 = 1;
            playList.count4 = 1;

            recommPlayLists.add(playList);
        }
        if (EmptyUtils.isNotEmpty(dt1Songs) && dt1Songs.size() >= 2 && EmptyUtils.isNotEmpty(billPartExclusive)
                && billPartExclusive.size() > 1) {
            index++;
            ViperNewEntryConfigEntity.ViperNewEntryItem item = billPartExclusive.get(1);
            HiFiRepoRecommPlayList playList = new HiFiRepoRecommPlayList();
            playList.title = UserVipHelper.getNickname() + item.getTitle();
            playList.extra1 = item.getSubTitle();
            playList.specialUser = UserVipHelper.getUserName();
            String img = DisplayUtils.getSizedImageUrl(context, dt1Songs.get(0).getImgUrl(), 1, false);
            playList.img = StringUtils.isEmpty(img) ? item.getImageUrl() : img;
            playList.count1 = imageHelper.getEntryIconRes(item.getLocalResId());
            playList.count2 = 2;
            playList.count3 = 2;
            playList.count4 = 1;

            recommPlayLists.add(playList);
        }
        // Overwrites the earlier preference values with this source's count and marker 1,
        // including a count of 0.
        CommonSettingPrefs.getInstance().setExclusivePlaylistCount(index);
        CommonSettingPrefs.getInstance().setExclusivePlaylistFrom(1);
    }


    /**
     * Clears the list and adds every item of the given group with no size cap and no full title;
     * the parameter name does not limit which group is passed.
     */
    private void fillPlaylists(List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartSecond) {
        recommPlayLists.clear();
        for (ViperNewEntryConfigEntity.ViperNewEntryItem item : billPartSecond) {
            HiFiRepoRecommPlayList playList = new HiFiRepoRecommPlayList();
            playList.id = item.getBillId();
            playList.specialId = item.getBillId();
            playList.title = item.getTitle();
            playList.extra1 = item.getSubTitle();
            playList.specialUser = "VIPERHiFi";
            playList.img = item.getImageUrl();
            playList.count1 = imageHelper.getEntryIconRes(item.getLocalResId());

            recommPlayLists.add(playList);
        }
    }

    /**
     * Appends to whatever the exclusive sources already added and stops growing at three entries;
     * every item is still built, but the surplus ones are dropped.
     */
    private void appendPlaylists(List<ViperNewEntryConfigEntity.ViperNewEntryItem> billPartSecond) {

        for (ViperNewEntryConfigEntity.ViperNewEntryItem item : billPartSecond) {
            HiFiRepoRecommPlayList playList = new HiFiRepoRecommPlayList();
            playList.id = item.getBillId();
            playList.specialId = item.getBillId();
            playList.title = item.getTitle();
            playList.extra1 = item.getSubTitle();
            // Unlike fillPlaylists, this path also carries the full title in extra2.
            playList.extra2 = item.getFullTitle();
            playList.specialUser = "VIPERHiFi";
            playList.img = item.getImageUrl();
            playList.count1 = imageHelper.getEntryIconRes(item.getLocalResId());
            // The cap is checked per item, so a list that already holds three entries receives
            // none.
            if (recommPlayLists.size() < 3) {
                recommPlayLists.add(playList);
            }
        }
    }


    /**
     * Called once from the constructor; every view field that bindData and the click handlers use
     * is assigned here.
     */
    private void findViews() {
        lotteryPartLayout = (RelativeLayout) findChildView(R.id.lottery_part_layout);
        lotteryTitle = (TextView) findChildView(R.id.lottery_title);
        lotteryButton = (TextView) findChildView(R.id.lottery_btn);
        firstPartText = (TextView) findChildView(R.id.first_part_text);
        firstPartSubText = (TextView) findChildView(R.id.first_part_sub_text);
        firstPartLayout = (FrameLayout) findChildView(R.id.first_part_layout);
        firstPartImage = (ImageView) findChildView(R.id.first_part_image);
        welfareText = (TextView) findChildView(R.id.welfare_text);
        welfareLayout = (FrameLayout) findChildView(R.id.welfare_layout);
        // Only the welfare card is wired here; its click handler reads nothing set by bindData.
        welfareLayout.setOnClickListener(this);
        magazineLayout1 = (LinearLayout) findChildView(R.id.magazine_layout_1);
        magazineLayout2 = (LinearLayout) findChildView(R.id.magazine_layout_2);
        magazineImage1 = (ImageView) findChildView(R.id.magazine_image_1);
        magazineImage2 = (ImageView) findChildView(R.id.magazine_image_2);
        magazineSubtitle1 = (TextView) findChildView(R.id.magazine_subtitle_1);
        magazineSubtitle2 = (TextView) findChildView(R.id.magazine_subtitle_2);
        magazineTitle1 = (TextView) findChildView(R.id.magazine_title_1);
        magazineTitle2 = (TextView) findChildView(R.id.magazine_title_2);
        newEntryGrid = (GridView) findChildView(R.id.new_entry_grid);
        newEntryGridTitle =  (TextView) findChildView(R.id.new_entry_grid_title);
        qqMusicLoginLayout = (LinearLayout) findChildView(R.id.qq_music_login_layout);
        qqMusicLoginTips = (TextView) findChildView(R.id.qq_music_login_tips);
        qqMusicLoginTipsArrow = (ImageView) findChildView(R.id.qq_music_login_tips_right_arrow);
    }

    /**
     * Handles only the welfare card; other ids fall through with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.welfare_layout:
                // With no callback supplied, the tap is ignored entirely and the stored id list is
                // not updated.
                if(clickListener != null ){
                    String welfareClick = CommonSettingPrefs.getInstance().getNewEntryWelfareClick();
                    // Appends ",<userId>" to the stored list, which makes the contains check in
                    // bindData match this user on the next bind; repeated taps append the same id
                    // again.
                    CommonSettingPrefs.getInstance().setNewEntryWelfareClick(welfareClick + "," +
                            UserVipHelper.getLoginUserId());
                    ViperChargeSource.setSourceId(ViperChargeSource.sourceId2035Alt);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceEvent.EVENT_20099).setSvar1("发现音乐-推荐"));
                    NavigationUtils.startHiFiVipInfo(context, "", false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Returns an index in 0 to welfareTips.length - 1 and sets randomized so later binds keep the
     * chosen tip.
     */
    private int randomWelfareTipIndex() {
        randomized = true;
        return new Random().nextInt(welfareTips.length);
    }
    /**
     * Same as randomWelfareTipIndex but for the config's alternative subtitles; tips must be
     * non-empty, which bindData checks before calling.
     */
    private int randomIndex(String[] tips) {
        randomized = true;
        return new Random().nextInt(tips.length);
    }
}
