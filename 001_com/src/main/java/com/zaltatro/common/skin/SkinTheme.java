/*
 * Two fixed skin palettes, each a bundle of fifty values: forty-nine Android resource ids for
 * colours and drawables, plus one literal colour string. TEXT_COLOR_LOW uses the base resource
 * names and TEXT_COLOR_HIGH mostly their _1 variants. Switching the palette therefore swaps
 * colours and icons together, while callers keep using the same getters. Values are fixed when the
 * enum constants are built and never change. Six of them can be read through getters here; the
 * rest are held in private fields.
 */
package com.zaltatro.common.skin;

import com.zaltatro.common.ResourceIds;

/**
 * Constructor arguments are positional. Each constant's fifty arguments must follow the field
 * order exactly, and since forty-nine are int, swapping two of them still compiles.
 */
public enum SkinTheme {

    /**
     * Palette using the base resource names. The sixth argument is the literal colour string, the
     * only value not given as a resource id.
     */
    TEXT_COLOR_LOW(ResourceIds.ColorRes2.max_text_color,
            ResourceIds.ColorRes2.middle_text_color,
            ResourceIds.ColorRes2.min_text_color,
            ResourceIds.ColorRes2.local_search_highlight,
            ResourceIds.ColorRes2.color_bar_text_color,
            "#66DADADA",
            ResourceIds.ColorRes2.tab_text_color,
            ResourceIds.ColorRes2.common_netsong_list_header_bar_bg,
            ResourceIds.ColorRes2.common_netsong_list_header_bg,
            ResourceIds.DrawableRes2.header_view_bar_image_bg,
            ResourceIds.DrawableRes2.tab_image_bg,
            ResourceIds.DrawableRes2.skin_image_local_main_play_btn,
            ResourceIds.DrawableRes2.skin_image_btn_channel_next,
            ResourceIds.DrawableRes2.playback_playmode_random_button,
            ResourceIds.DrawableRes2.playback_playmode_repeat_all_button,
            ResourceIds.DrawableRes2.playback_playmode_repeat_single_button,
            ResourceIds.DrawableRes2.playback_playmode_sequence_button,
            ResourceIds.DrawableRes2.btn_is_playing_channel,
            ResourceIds.DrawableRes2.skin_image_btn_back_up,
            ResourceIds.DrawableRes2.audio_list_item_menu_bg,
            ResourceIds.DrawableRes2.audio_list_item_leftmenu_pos,
            ResourceIds.DrawableRes2.ic_local_playlist,
            ResourceIds.DrawableRes2.ic_cloud_playlist,
            ResourceIds.DrawableRes2.queue_list_item_playing,
            ResourceIds.DrawableRes2.queue_list_item_pause,
            ResourceIds.DrawableRes2.btn_down_loading,
            ResourceIds.DrawableRes2.btn_down_stop,
            ResourceIds.DrawableRes2.btn_down_waitting,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_addto,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_delete,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_down,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_info,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_play,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_playlater,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_rename,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_sendto,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_share,
            ResourceIds.DrawableRes2.skin_iamge_ic_local_folder,
            ResourceIds.DrawableRes2.tab_main,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_bg,
            ResourceIds.ColorRes2.bg_rightmenu_color,
            ResourceIds.DrawableRes2.ic_channel_class_item,
            ResourceIds.DrawableRes2.skin_image_btn_playback_addto,
            ResourceIds.DrawableRes2.skin_image_btn_playback_download,
            ResourceIds.DrawableRes2.skin_image_btn_playback_delete,
            ResourceIds.DrawableRes2.skin_image_btn_playback_share,
            ResourceIds.DrawableRes2.skin_image_btn_playback_favorite,
            ResourceIds.DrawableRes2.skin_image_ic_list_common_bar_header_all_favorite,
            ResourceIds.DrawableRes2.skin_image_ic_list_common_bar_header_allplay,
            ResourceIds.DrawableRes2.skin_iamge_ic_local_music),

    /**
     * Each id here is the _1 variant of the matching id above. Two kinds are exceptions.
     * local_search_highlight and the nine audio_list_item_rightmenu icons from addto to share are
     * the same ids in both palettes, so changing those resources affects both. The play-mode names
     * carry _1 in the middle, as in playback_playmode_1_random_button.
     */
    TEXT_COLOR_HIGH(ResourceIds.ColorRes2.max_text_color_1,
            ResourceIds.ColorRes2.middle_text_color_1,
            ResourceIds.ColorRes2.min_text_color_1,
            ResourceIds.ColorRes2.local_search_highlight,
            ResourceIds.ColorRes2.color_bar_text_color_1,
            "#33FFFFFF",
            ResourceIds.ColorRes2.tab_text_color_1,
            ResourceIds.ColorRes2.common_netsong_list_header_bar_bg_1,
            ResourceIds.ColorRes2.common_netsong_list_header_bg_1,
            ResourceIds.DrawableRes2.header_view_bar_image_bg_1,
            ResourceIds.DrawableRes2.tab_image_bg_1,
            ResourceIds.DrawableRes2.skin_image_local_main_play_btn_1,
            ResourceIds.DrawableRes2.skin_image_btn_channel_next_1,
            ResourceIds.DrawableRes2.playback_playmode_1_random_button,
            ResourceIds.DrawableRes2.playback_playmode_1_repeat_all_button,
            ResourceIds.DrawableRes2.playback_playmode_1_repeat_single_button,
            ResourceIds.DrawableRes2.playback_playmode_1_sequence_button,
            ResourceIds.DrawableRes2.btn_is_playing_channel_1,
            ResourceIds.DrawableRes2.skin_image_btn_back_up_1,
            ResourceIds.DrawableRes2.audio_list_item_menu_bg_1,
            ResourceIds.DrawableRes2.audio_list_item_leftmenu_pos_1,
            ResourceIds.DrawableRes2.ic_local_playlist_1,
            ResourceIds.DrawableRes2.ic_cloud_playlist_1,
            ResourceIds.DrawableRes2.queue_list_item_playing_1,
            ResourceIds.DrawableRes2.queue_list_item_pause_1,
            ResourceIds.DrawableRes2.btn_down_loading_1,
            ResourceIds.DrawableRes2.btn_down_stop_1,
            ResourceIds.DrawableRes2.btn_down_waitting_1,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_addto,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_delete,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_down,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_info,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_play,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_playlater,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_rename,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_sendto,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_share,
            ResourceIds.DrawableRes2.skin_iamge_ic_local_folder_1,
            ResourceIds.DrawableRes2.tab_main_1,
            ResourceIds.DrawableRes2.audio_list_item_rightmenu_bg_1,
            ResourceIds.ColorRes2.bg_rightmenu_color_1,
            ResourceIds.DrawableRes2.ic_channel_class_item_1,
            ResourceIds.DrawableRes2.skin_image_btn_playback_addto_1,
            ResourceIds.DrawableRes2.skin_image_btn_playback_download_1,
            ResourceIds.DrawableRes2.skin_image_btn_playback_delete_1,
            ResourceIds.DrawableRes2.skin_image_btn_playback_share_1,
            ResourceIds.DrawableRes2.skin_image_btn_playback_favorite_1,
            ResourceIds.DrawableRes2.skin_image_ic_list_common_bar_header_all_favorite_1,
            ResourceIds.DrawableRes2.skin_image_ic_list_common_bar_header_allplay_1,
            ResourceIds.DrawableRes2.skin_iamge_ic_local_music_1);

    /**
     * The three text colour ids. SkinUtils.getTextColor resolves minTextColor against the app
     * context.
     */
    private int maxTextColor;
    private int middleTextColor;
    private int minTextColor;
    /**
     * The same id in both palettes, so search highlighting does not change with the theme.
     */
    private int localSearchHighlight;
    private int colorBarTextColor;
    /**
     * The only value that is not a resource id. It is a literal colour string that differs between
     * the palettes and has no getter.
     */
    private String overlayColor;
    private int tabTextColor;
    /**
     * The two header values are ColorRes ids while the next two are DrawableRes ids. All four are
     * plain ints, so the kind of resource is known only from the constant lists.
     */
    private int headerBarBgColor;
    private int headerBgColor;
    private int headerViewBarImageBg;
    private int tabImageBg;
    private int localMainPlayBtnImage;
    private int channelNextImage;
    /**
     * Play-mode drawable ids, one per mode, in the order random, repeat all, repeat single,
     * sequence; the constants pass them in that same order.
     */
    private int playModeRandomImage;
    private int playModeRepeatAllImage;
    private int playModeRepeatSingleImage;
    private int playModeSequenceImage;
    private int playingChannelBtnImage;
    private int backUpBtnImage;
    /**
     * Read through getMenuBgResId, and different in each palette.
     */
    private int menuBgImage;
    private int leftMenuPosImage;
    private int localPlaylistIcon;
    private int cloudPlaylistIcon;
    /**
     * Queue-row drawables for the playing and the paused state.
     */
    private int queuePlayingImage;
    private int queuePauseImage;
    /**
     * Download-button drawable ids for the loading, stopped and waiting states; each palette has
     * its own set.
     */
    private int downLoadingBtnImage;
    private int downStopBtnImage;
    private int downWaitingBtnImage;
    /**
     * Nine right-menu icon ids that are identical in both palettes, unlike the right-menu
     * background that follows them.
     */
    private int rightMenuAddtoIcon;
    private int rightMenuDeleteIcon;
    private int rightMenuDownIcon;
    private int rightMenuInfoIcon;
    private int rightMenuPlayIcon;
    private int rightMenuPlayLaterIcon;
    private int rightMenuRenameIcon;
    private int rightMenuSendtoIcon;
    private int rightMenuShareIcon;
    private int localFolderIcon;
    private int tabMainImage;
    /**
     * A drawable id and a colour id for the same right menu; only the colour has a getter.
     */
    private int rightMenuBgImage;
    private int rightMenuBgColor;
    private int channelClassItemIcon;
    /**
     * Playback action button drawables for add-to, download, delete, share and favourite, each
     * with a _1 variant in the second palette.
     */
    private int playbackAddtoImage;
    private int playbackDownloadImage;
    private int playbackDeleteImage;
    private int playbackShareImage;
    private int playbackFavoriteImage;
    /**
     * Drawables for the list header's all-favourite and all-play buttons.
     */
    private int headerAllFavoriteImage;
    private int headerAllPlayImage;
    private int localMusicIcon;

    /**
     * Only assigns its arguments; no id is checked, so an id of the wrong resource kind shows up
     * only when a caller resolves it.
     */
    SkinTheme(int maxTextColor,
              int middleTextColor,
              int minTextColor,
              int localSearchHighlight,
              int colorBarTextColor,
              String overlayColor,
              int tabTextColor,
              int headerBarBgColor,
              int headerBgColor,
              int headerViewBarImageBg,
              int tabImageBg,
              int localMainPlayBtnImage,
              int channelNextImage,
              int playModeRandomImage,
              int playModeRepeatAllImage,
              int playModeRepeatSingleImage,
              int playModeSequenceImage,
              int playingChannelBtnImage,
              int backUpBtnImage,
              int menuBgImage,
              int leftMenuPosImage,
              int localPlaylistIcon,
              int cloudPlaylistIcon,
              int queuePlayingImage,
              int queuePauseImage,
              int downLoadingBtnImage,
              int downStopBtnImage,
              int downWaitingBtnImage,
              int rightMenuAddtoIcon,
              int rightMenuDeleteIcon,
              int rightMenuDownIcon,
              int rightMenuInfoIcon,
              int rightMenuPlayIcon,
              int rightMenuPlayLaterIcon,
              int rightMenuRenameIcon,
              int rightMenuSendtoIcon,
              int rightMenuShareIcon,
              int localFolderIcon,
              int tabMainImage,
              int rightMenuBgImage,
              int rightMenuBgColor,
              int channelClassItemIcon,
              int playbackAddtoImage,
              int playbackDownloadImage,
              int playbackDeleteImage,
              int playbackShareImage,
              int playbackFavoriteImage,
              int headerAllFavoriteImage,
              int headerAllPlayImage,
              int localMusicIcon) {
        // Each assignment mirrors its parameter. When adding a value, keep the field list, the
        // parameter list, these assignments and both constants in the same order.
        this.maxTextColor = maxTextColor;
        this.middleTextColor = middleTextColor;
        this.minTextColor = minTextColor;
        this.localSearchHighlight = localSearchHighlight;
        this.colorBarTextColor = colorBarTextColor;
        this.overlayColor = overlayColor;
        this.tabTextColor = tabTextColor;
        this.headerBarBgColor = headerBarBgColor;
        this.headerBgColor = headerBgColor;
        this.headerViewBarImageBg = headerViewBarImageBg;
        this.tabImageBg = tabImageBg;
        this.localMainPlayBtnImage = localMainPlayBtnImage;
        this.channelNextImage = channelNextImage;
        this.playModeRandomImage = playModeRandomImage;
        this.playModeRepeatAllImage = playModeRepeatAllImage;
        this.playModeRepeatSingleImage = playModeRepeatSingleImage;
        this.playModeSequenceImage = playModeSequenceImage;
        this.playingChannelBtnImage = playingChannelBtnImage;
        this.backUpBtnImage = backUpBtnImage;
        this.menuBgImage = menuBgImage;
        this.leftMenuPosImage = leftMenuPosImage;
        this.localPlaylistIcon = localPlaylistIcon;
        this.cloudPlaylistIcon = cloudPlaylistIcon;
        this.queuePlayingImage = queuePlayingImage;
        this.queuePauseImage = queuePauseImage;
        this.downLoadingBtnImage = downLoadingBtnImage;
        this.downStopBtnImage = downStopBtnImage;
        this.downWaitingBtnImage = downWaitingBtnImage;
        this.rightMenuAddtoIcon = rightMenuAddtoIcon;
        this.rightMenuDeleteIcon = rightMenuDeleteIcon;
        this.rightMenuDownIcon = rightMenuDownIcon;
        this.rightMenuInfoIcon = rightMenuInfoIcon;
        this.rightMenuPlayIcon = rightMenuPlayIcon;
        this.rightMenuPlayLaterIcon = rightMenuPlayLaterIcon;
        this.rightMenuRenameIcon = rightMenuRenameIcon;
        this.rightMenuSendtoIcon = rightMenuSendtoIcon;
        this.rightMenuShareIcon = rightMenuShareIcon;
        this.localFolderIcon = localFolderIcon;
        this.tabMainImage = tabMainImage;
        this.rightMenuBgImage = rightMenuBgImage;
        this.rightMenuBgColor = rightMenuBgColor;
        this.channelClassItemIcon = channelClassItemIcon;
        this.playbackAddtoImage = playbackAddtoImage;
        this.playbackDownloadImage = playbackDownloadImage;
        this.playbackDeleteImage = playbackDeleteImage;
        this.playbackShareImage = playbackShareImage;
        this.playbackFavoriteImage = playbackFavoriteImage;
        this.headerAllFavoriteImage = headerAllFavoriteImage;
        this.headerAllPlayImage = headerAllPlayImage;
        this.localMusicIcon = localMusicIcon;
    }

    /**
     * Getters return raw resource ids, not resolved colours. Callers must resolve them, as
     * SkinUtils.getTextColor does through Resources.getColor.
     */
    public int getMaxTextColor() {
        return this.maxTextColor;
    }

    public int getMiddleTextColor() {
        return this.middleTextColor;
    }

    public int getMinTextColor() {
        return this.minTextColor;
    }

    public int getColorBarTextColor() {
        return this.colorBarTextColor;
    }

    /**
     * Colour id for the right menu's background; its drawable counterpart rightMenuBgImage has no
     * getter here.
     */
    public int getRightMenuBgColor() {
        return this.rightMenuBgColor;
    }

    /** The drawable id of the background of a list row's menu (the quick-menu grid under the row). */
    public int getMenuBgResId() {
        return this.menuBgImage;
    }
}
