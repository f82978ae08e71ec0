/*
 * Builds a fixed table of Chinese display labels for the Hi-Res library's statistics, filled once
 * by the static block when the class is first loaded. Keys are mostly the simple class names of
 * activities and fragments, so a caller passes a screen's getSimpleName() to get its label, and
 * get returns null for a screen with no entry. HifiRCAlbumListFragment is entered under two
 * prefixed keys, so one fragment class maps to different labels depending on the section it shows.
 */
package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferSelectFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.download.DownloadManagerMainFragment;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.hw.app.fragment.ViperMainFragment;
import com.zaltatro.hw.app.fragment.listenslide.ViperListenSlideFragment;
import com.zaltatro.hw.app.fragment.repo.HifiRCAlbumListFragment;
import com.zaltatro.hw.app.fragment.repo.MagazineDetailFragment;
import com.zaltatro.hw.app.fragment.repo.ViperBillFragment;
import com.zaltatro.hw.app.fragment.repo.RecommendFragment;
import com.zaltatro.hw.app.fragment.repo.ViperRepoAlbumTagsFragment;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;
import com.zaltatro.hw.app.usercenter.ViperUserInfoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Hi-Res 资源库数据统计界面配置
 *
 */

public class StatisticKeys {

  /**
   * The map is public, static and mutable; the shown code adds entries only in the static block
   * below. Keys carry no package, so two classes with the same simple name in different packages
   * would share one entry.
   */
  public static Map<String, String> pageLabels = new HashMap<>();

  static {
    // getSimpleName() drops the package, so this key is just "MediaActivity", and a lookup must
    // use the same unqualified form.
    pageLabels.put(MediaActivity.class.getSimpleName(), "主界面");
    pageLabels.put(ViperListenSlideFragment.class.getSimpleName(), "设置主页");
    pageLabels.put(WifiTransferSelectFragment.class.getSimpleName(), "传歌");
    pageLabels.put(ScanTypeFragment.class.getSimpleName(), "扫描");
    pageLabels.put(ViperMainFragment.class.getSimpleName(), "我的首页");
    pageLabels.put(LocalMusicMainFragment.class.getSimpleName(), "本地音乐");
    pageLabels.put(DownloadManagerMainFragment.class.getSimpleName(), "下载管理");
    pageLabels.put(FavMainFragment.class.getSimpleName(), "我的收藏");
    pageLabels.put(HistoryMainFragment.class.getSimpleName(), "最近播放");
    pageLabels.put(MyCloudMusicListFragment.class.getSimpleName(), "我喜欢");
    pageLabels.put(KgUserFirstLoginActivity.class.getSimpleName(), "登录");
    pageLabels.put(ViperUserInfoActivity.class.getSimpleName(), "个人中心");
    pageLabels.put(HiFiVipInfoActivity.class.getSimpleName(), "会员中心");
    //hireso
    pageLabels.put(RecommendFragment.class.getSimpleName(), "推荐tab");
    pageLabels.put(ViperBillFragment.class.getSimpleName(), "歌单tab");
    // The prefix makes a key such as "wellChosen_HifiRCAlbumListFragment", so callers must build
    // the same prefixed string to get "精选专辑更多" rather than the Hi-Res label on the next line.
    pageLabels.put("wellChosen_" + HifiRCAlbumListFragment.class.getSimpleName(), "精选专辑更多");
    pageLabels.put("hires_" + HifiRCAlbumListFragment.class.getSimpleName(), "Hi-Res专区更多");
    // Here the prefix has no separator, so the key is "well_chosen" joined directly to the class's
    // simple name.
    pageLabels.put("well_chosen" + ViperRepoAlbumTagsFragment.class.getSimpleName(), "专辑标签选择");
    pageLabels.put("well_chosen" + ViperRepoAlbumTagsFragment.class.getSimpleName(), "歌单标签选择");
    pageLabels.put(SearchMainFragment.class.getSimpleName(), "搜索");
    pageLabels.put(AlbumDetailFragment.class.getSimpleName(), "专辑详情");
    pageLabels.put(SpecialDetailFragment.class.getSimpleName(), "歌单详情");
    pageLabels.put(MagazineDetailFragment.class.getSimpleName(), "杂志详情");
    pageLabels.put(PlayerFragment.class.getSimpleName(), "播放页");
    pageLabels.put(SingerDetailFragment.class.getSimpleName(), "歌手详情");

  }
}
