/*
 * Renders rows of network songs, each with cover art, name, singer line, status icons and a menu
 * button, and switches every row between a normal mode with per-song menus and an edit mode with
 * checkboxes. Songs are read by position from the inherited songList, and each bind rewrites every
 * variable part of a recycled row: icons, colors, text and position tags. Tapping the menu area
 * reads the row position back from its tag, opens that song's menu dialog and records a click
 * trace. Text colors reflect playing state, fee state and whether the song is local, with later
 * checks overriding earlier ones.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.BaseMenuAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

/**
 * 显示歌曲列表的适配器<br>
 *
 */
public class SongListAdapter2 extends BaseMenuAdapter {

    private DelegateFragment fragment;

    /**
     * ViewHolder 的缓存
     */
    class SongViewHolder {

        ImageView musicIcon;
        RelativeLayout contentLayout;
        TextView songName;
        TextView singerName;
        View menuLayout;
        ImageView menuButton;
        ImageView chargeIcon;
        ImageView publishIcon;
        ImageView qualityIcon;
        // 左侧的icon容器
        View leftIconContainer;
        // 是否选择
        CheckBox checkBox;
        // vip图标
        ImageView vipIcon;
        // 是否本地
        ImageView localIcon;
        // 过期时间
        TextView expireText;
        RelativeLayout itemLayout;

    }

    /** The list position of the footer row that the page adds below the songs: the row after the last song. */
    public int getFooterPosition() {
        return getCount();
    }

    /**
     * Expects a position inside the list: getSong gives null outside it, and the song is used
     * without a check.
     */
    public void openSongMenu(int position) {
        KGSong song = getSong(position);
        MusicMenuDialog.show(context, fragment, song.getKGMusic(), true);
    }

    /**
     * Shared by the menu layout and menu button of every row. The position comes from the
     * net_song_position tag written on each bind, so a recycled row reports the song it currently
     * shows.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object posObj = v.getTag(R.id.net_song_position);
            // A tag that is missing or not an Integer is ignored, and so is a negative position.
            if (posObj == null || !(posObj instanceof Integer))
                return;
            int position = (Integer) posObj;
            if (position > -1) {
                openSongMenu(position);
                BackgroundServiceUtil.trackTask(new ClickTraceTask(context,
                        TraceEvents.SONG_MENU_CLICK).setSource(fragment.getSourcePath()));
            }
        }
    };

    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener menuAnimationListener) {

    }


    private Context context;
    /**
     * 获取歌曲的音质图标
     */
    private QualityIconHelper albumArtLoader;

    public KGSong getSong(int pos) {
        // Bounds-checked lookup: a position below zero, or at or past the list size, gives null.
        // The footer position returned by getFooterPosition is one such case.
        return pos >= 0 && pos < songList.size() ? songList.get(pos) : null;
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }


    public SongListAdapter2(DelegateFragment fragment,
                            View.OnClickListener headerClickListener) {
        // The fragment's activity must be an AbsSkinActivity, or this cast throws; the context
        // field is taken from the same activity.
        super((AbsSkinActivity) fragment.getActivity(), headerClickListener);
        this.context = fragment.getActivity();
        this.fragment = fragment;

        // Supplies the quality badge bitmap for each song in getView.
        albumArtLoader = QualityIconHelper.getInstance(fragment.getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The song is used directly below, so this position must lie inside the list.
        KGSong song = getSong(position);
        String imgUrl = song.getImageUrl();

        View view;
        SongViewHolder holder;

        // Child views are looked up and the menu click listener is attached only when a row is
        // first inflated. Later binds reuse the holder from the tag.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.net_song_list_item2, null);
            holder = new SongViewHolder();

            holder.musicIcon = (ImageView) view.findViewById(R.id.iv_music_icon);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            holder.songName = (TextView) view.findViewById(R.id.song_name);
            holder.singerName = (TextView) view.findViewById(R.id.singer_name);
            holder.menuLayout = view.findViewById(R.id.btn_toggle_menu_layout);
            holder.menuButton = (ImageView) view.findViewById(R.id.btn_toggle_menu);
            holder.qualityIcon = (ImageView) view.findViewById(R.id.song_quality);
            holder.vipIcon = (ImageView) view.findViewById(R.id.song_vip_icon);
            holder.chargeIcon = (ImageView) view.findViewById(R.id.musicfees_charge_icon);
            holder.publishIcon = (ImageView) view.findViewById(R.id.audio_item_publish_icon);
            holder.leftIconContainer = view.findViewById(R.id.left_icon_container);
            holder.localIcon = (ImageView) view.findViewById(R.id.audio_item_local_icon);
            // 菜单的点击事件
            holder.menuLayout.setOnClickListener(itemClickListener);
            holder.menuButton.setOnClickListener(itemClickListener);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.expireText = (TextView) view.findViewById(R.id.song_expire);

            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.audio_item);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SongViewHolder) view.getTag();
        }

        holder.vipIcon.setTag(holder);
        // 如果歌曲的价格为vip歌曲，显示vip图标；否则，隐藏
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(song))) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (song.getVipFlag() == 1) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        Bitmap songBitmap = albumArtLoader.getSongBitmap(song);
        holder.qualityIcon.setTag(holder);
        // Without a quality bitmap the icon is both hidden and cleared, so a recycled row does not
        // keep the previous song's badge.
        if (songBitmap == null) {
            holder.qualityIcon.setVisibility(View.GONE);
            holder.qualityIcon.setImageResource(0);
        } else {
            holder.qualityIcon.setVisibility(View.VISIBLE);
            holder.qualityIcon.setImageBitmap(songBitmap);
        }

        holder.songName.setTextColor(SkinEngine.getInstance().getColorByType(
                SkinColorType.SECONDARY_TEXT));

        // 换肤相关
        int songNameDefaultColor = SkinEngine.getInstance().getColorByType(
                SkinColorType.PRIMARY_TEXT);
        int singerNameDefaultColor = SkinEngine.getInstance().getColorByType(
                SkinColorType.SECONDARY_TEXT);

        // Color precedence: the playing song gets the selected colors. Otherwise a song whose fee
        // info says it needs payment is dimmed to 30% alpha of the skin defaults, and anything
        // else gets the unselected colors. The IP check further below can still dim the row
        // afterwards.
        if (PlaybackServiceUtil.isCurrentSong(song)) {
            holder.songName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_song_name_select_color));
            holder.singerName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_singer_name_select_color));
        } else if (FeeChecker.hasFeeInfo(song.getFeeInfo())) {
            if (FeeChecker.needPay(song.getFeeInfo()))  // 需要付费
            {
                holder.singerName.setTextColor(ColorUtils.withAlpha(singerNameDefaultColor, 0.3f));
                holder.songName.setTextColor(ColorUtils.withAlpha(songNameDefaultColor, 0.3f));

            } else {
                holder.songName.setTextColor(context.getResources().getColor(
                        R.color.viper_queue_song_name_unselect_color));
                holder.singerName.setTextColor(context.getResources().getColor(
                        R.color.viper_queue_singer_name_unselect_color));
            }

        } else {
            holder.songName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_song_name_unselect_color));
            holder.singerName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_singer_name_unselect_color));
        }

        // 菜单
        if (isEditMode()) {
            holder.menuLayout.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.GONE);
            // The publish icon is null-checked because findViewById gives null when the layout has
            // no view with that id.
            if (holder.publishIcon != null) {
                holder.publishIcon.setVisibility(View.GONE);
            }
            holder.chargeIcon.setVisibility(View.GONE);
        } else {
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.menuButton.setVisibility(View.VISIBLE);

            // 处理收费icon显示问题
            holder.chargeIcon.setVisibility(View.GONE);
            if (holder.publishIcon != null) {
                if (song.getPublishFlag() == 1) {
                    holder.publishIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.publishIcon.setVisibility(View.GONE);
                }

            }
        }


        // Glide, bound to the activity context, loads the cover as a bitmap and falls back to a
        // default image on error.
        com.bumptech.glide.Glide.with(context)
                .load(imgUrl).asBitmap()
                .error(R.drawable.viper_special_default_bg2)
                .error(R.drawable.viper_special_default_bg2)
                .into(holder.musicIcon);

        // Builds the suffix of the singer line, where a non-empty remark replaces the album. For
        // example, singer S, album B and remark HQ give "S - HQ"; with no remark the line is "S -
        // B"; with neither it is just "S".
        String albumName = TextUtils.isEmpty(song.getAlbumName()) ? "" : " - "
                + song.getAlbumName();
        String quality = song.getRemark();
        if (!TextUtils.isEmpty(quality)) {
            albumName = " - " + quality;
        }

        String songName = song.getSongName();
        holder.songName.setText(songName);
        holder.singerName.setText(song.getSingerName() + albumName);
        // Position tags are rewritten on every bind because rows are recycled and the click
        // listener reads them.
        holder.menuLayout.setTag(R.id.net_song_position, Integer.valueOf(position));
        holder.menuButton.setTag(R.id.net_song_position, Integer.valueOf(position));

        holder.songName.setText(songName);

        if (song.getTrialFlag() == 1 && song.getExpireTime() != 0
                && song.getExpireTime() < System.currentTimeMillis() / 1000) {
            holder.expireText.setVisibility(View.GONE);
        } else {
            holder.expireText.setVisibility(View.GONE);
        }

        // 时间的显示与否，确定为非
        holder.expireText.setVisibility(View.GONE);

        // The checkbox's parent view is shown or hidden together with the left icon container.
        if (isEditMode()) {
            // 需要显示复选框容器
            holder.leftIconContainer.setVisibility(View.VISIBLE);

            ((View) holder.checkBox.getParent())
                    .setVisibility(View.VISIBLE);
            // Checked state comes from LoginManager.isPositionSelected, keyed by position, not by song.
            holder.checkBox.setChecked(LoginManager.isPositionSelected(Integer
                    .valueOf(position)));
            holder.checkBox.setTag(Integer.valueOf(position));
        } else {
            holder.leftIconContainer.setVisibility(View.GONE);
            ((View) holder.checkBox.getParent())
                    .setVisibility(View.GONE);
        }

        // Hidden first, so a recycled row loses the previous song's local mark. Only downloaded
        // songs show it, with the download-success background.
        holder.localIcon.setVisibility(View.GONE);
        if (song.isDownloaded()) {
            holder.localIcon.clearAnimation();
            holder.localIcon
                    .setBackgroundResource(R.drawable.ico_download_success);
            holder.localIcon.setVisibility(View.VISIBLE);
        }
        // Runs after the color logic above and overrides it. When IpCheckHelper reports the IP as
        // not forbidden and the song is not shown as local, both names are dimmed to 30% alpha,
        // even for the playing song.
        if (!IpCheckHelper.isIpForbidden() &&
                holder.localIcon.getVisibility() != View.VISIBLE) {
            holder.singerName.setTextColor(ColorUtils.withAlpha(singerNameDefaultColor, 0.3f));
            holder.songName.setTextColor(ColorUtils.withAlpha(songNameDefaultColor, 0.3f));
        }

        // Stores the song id on the row under a fixed integer tag key.
        view.setTag(1879048191, Long.valueOf(song.getSongId()));
        return view;
    }
}
