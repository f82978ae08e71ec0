/*
 * Holds named configuration keys and nothing else. Each field wraps one key string in a ConfigKey,
 * so other code can name a setting through the field instead of repeating the text. Most strings
 * are dotted: a prefix such as listen, common, ktv, show or realtime, then a module, then a kind
 * such as url, switchparam, sampleparam or timeoutparam, then a name. No value is read or stored
 * here. The constants are built when the interface is first initialized. A nested interface holds
 * a further set of keys and also lists some of them in an array.
 */
package com.zaltatro.common.config;

/**
 * Every field here is implicitly public, static and final, so callers reach a key as
 * ListenConfigKeys.name or through an implementing type. A ConfigKey is an object, not a
 * compile-time constant, so the first use of any field initializes the whole interface and runs
 * all the ConfigKey constructors below, in the order they are written. The nested interfaces are
 * separate types. Using one of their fields initializes only that nested interface, and using an
 * outer field does not initialize them.
 */
public interface ListenConfigKeys {
    /**
     * This key and the next are bare words with no dots, unlike the dotted strings that follow.
     * They have no prefix, module or kind segment, so a search by module prefix will not find
     * them.
     */
    ConfigKey cursorId = new ConfigKey("cursor_id");
    /**
     * The field name is channelId but the string is the single word channelid. A ConfigKey holds
     * only its string, so renaming the field changes source references only, while editing the
     * string changes the key itself. This holds for every constant in the file.
     */
    ConfigKey channelId = new ConfigKey("channelid");
    /**
     * From here the usual layout is listen.<module>.<kind>.<name>, and the field name joins those
     * segments in camelCase. For example, listen.configmodule.url.index becomes listen +
     * Configmodule + Url + Index, which gives listenConfigmoduleUrlIndex. When a field name
     * follows this scheme, searching for either form finds the pair.
     */
    ConfigKey listenConfigmoduleUrlIndex = new ConfigKey("listen.configmodule.url.index");
    ConfigKey listenAdmoduleUrlMobile = new ConfigKey("listen.admodule.url.mobile");
    /**
     * Keys with the switchparam kind are spread through the file instead of kept in one block. One
     * sits here among the ad keys, more sit among the P2P keys, and a long run comes further down.
     * To list every switch, search the strings for .switchparam. Grouping by line position is not
     * reliable.
     */
    ConfigKey listenSwitchparamCheckConfig = new ConfigKey("listen.switchparam.check_config");
    /**
     * The _v2 suffix is part of both the key string and the field name. A versioned key is its own
     * string, not a modifier of an unversioned sibling. Here splash_v2 and splash_sort_v2 are two
     * separate keys, and nothing in this file links either one to a non-versioned form.
     */
    ConfigKey listenAdmoduleMobileSplashV2 = new ConfigKey("listen.admodule.mobile.splash_v2");
    ConfigKey listenAdmoduleMobileSplashSortV2 = new ConfigKey("listen.admodule.mobile.splash_sort_v2");
    ConfigKey listenAdmoduleUrlSearchPopup = new ConfigKey("listen.admodule.url.search_popup");
    /**
     * The otherparam kind appears here for the first time and recurs later. The third segment
     * varies across the file, so code cannot assume every key has url or switchparam in that
     * place.
     */
    ConfigKey listenOtherparamFxAppInstallPopup = new ConfigKey("listen.otherparam.fx_app_install_popup");
    ConfigKey listenAlbummoduleUrlInfo = new ConfigKey("listen.albummodule.url.info");
    ConfigKey listenAlbummoduleUrlSong = new ConfigKey("listen.albummodule.url.song");
    ConfigKey listenAlbummoduleUrlList = new ConfigKey("listen.albummodule.url.list");
    ConfigKey listenBannermoduleUrlIndex = new ConfigKey("listen.bannermodule.url.index");
    ConfigKey listenCategorymoduleUrlList = new ConfigKey("listen.categorymodule.url.list");
    ConfigKey listenCategorymoduleUrlSpecial = new ConfigKey("listen.categorymodule.url.special");
    /**
     * This key uses collection as its kind segment, where its neighbours use url. The field name
     * still follows the segments as written, giving listenSpecialmoduleCollectionUser. The same
     * module reappears further down with url.collection and url.collection_v2 keys, which are
     * different strings.
     */
    ConfigKey listenSpecialmoduleCollectionUser = new ConfigKey("listen.specialmodule.collection.user");
    ConfigKey listenSwitchparamEnableSonglistCoverPlayBtn = new ConfigKey("listen.switchparam.enable_songlist_cover_play_btn");
    ConfigKey listenRecommendmoduleUrlGuessSpecial = new ConfigKey("listen.recommendmodule.url.guess_special");
    ConfigKey listenSpecialmoduleUrlSpecialInfo = new ConfigKey("listen.specialmodule.url.special_info");
    ConfigKey listenSpecialmoduleUrlContainerCollection = new ConfigKey("listen.specialmodule.url.container_collection");
    /**
     * The cloud list keys start here. Many operations exist in several versions that sit side by
     * side. For example, get_all_list, get_all_list_v2 and get_all_list_v7 are three independent
     * keys. To move a caller to another version, change which constant it passes. To add a
     * version, add a new line instead of editing an existing string, which would silently retarget
     * every current user of that constant.
     */
    ConfigKey listenCloudlistmoduleUrlDefault = new ConfigKey("listen.cloudlistmodule.url.default");
    ConfigKey listenCloudlistmoduleUrlMobile = new ConfigKey("listen.cloudlistmodule.url.mobile");
    /**
     * get_version and get_version_v3 are two keys for one operation. No v2 constant exists for it
     * here, so version numbers in this file are not contiguous and cannot be generated by counting
     * up.
     */
    ConfigKey listenCloudlistmoduleUrlGetVersion = new ConfigKey("listen.cloudlistmodule.url.get_version");
    ConfigKey listenCloudlistmoduleUrlGetVersionV3 = new ConfigKey("listen.cloudlistmodule.url.get_version_v3");
    ConfigKey listenCloudlistmoduleUrlGetAllList = new ConfigKey("listen.cloudlistmodule.url.get_all_list");
    ConfigKey listenCloudlistmoduleUrlGetAllListV2 = new ConfigKey("listen.cloudlistmodule.url.get_all_list_v2");
    ConfigKey listenCloudlistmoduleUrlGetAllListV7 = new ConfigKey("listen.cloudlistmodule.url.get_all_list_v7");
    ConfigKey listenCloudlistmoduleUrlGetOtherAllList = new ConfigKey("listen.cloudlistmodule.url.get_other_all_list");
    ConfigKey listenCloudlistmoduleUrlGetOtherAllListV7 = new ConfigKey("listen.cloudlistmodule.url.get_other_all_list_v7");
    /**
     * add_list has v2 and v4 variants, and the related modify_list and delete_list keys have v4
     * and v3 variants. Each operation's versions are tracked independently, so matching suffixes
     * across operations do not imply that they belong together.
     */
    ConfigKey listenCloudlistmoduleUrlAddList = new ConfigKey("listen.cloudlistmodule.url.add_list");
    ConfigKey listenCloudlistmoduleUrlAddListV2 = new ConfigKey("listen.cloudlistmodule.url.add_list_v2");
    ConfigKey listenCloudlistmoduleUrlAddListV4 = new ConfigKey("listen.cloudlistmodule.url.add_list_v4");
    ConfigKey listenCloudlistmoduleUrlModifyList = new ConfigKey("listen.cloudlistmodule.url.modify_list");
    ConfigKey listenCloudlistmoduleUrlModifyListV4 = new ConfigKey("listen.cloudlistmodule.url.modify_list_v4");
    ConfigKey listenCloudlistmoduleUrlModifyListSort = new ConfigKey("listen.cloudlistmodule.url.modify_list_sort");
    ConfigKey listenCloudlistmoduleUrlModifyListPic = new ConfigKey("listen.cloudlistmodule.url.modify_list_pic");
    ConfigKey listenCloudlistmoduleUrlDeleteList = new ConfigKey("listen.cloudlistmodule.url.delete_list");
    ConfigKey listenCloudlistmoduleUrlDeleteListV3 = new ConfigKey("listen.cloudlistmodule.url.delete_list_v3");
    ConfigKey listenCloudlistmoduleUrlGetListAllFile = new ConfigKey("listen.cloudlistmodule.url.get_list_all_file");
    ConfigKey listenCloudlistmoduleUrlGetListAllFileV3 = new ConfigKey("listen.cloudlistmodule.url.get_list_all_file_v3");
    /**
     * The song-level cloud list operations (add_song, delete_songs) have further variants far down
     * the file, add_song_v2 and delete_songs_v2, beside the v4 forms here. To find every version
     * of one operation, search the name stem across the whole file.
     */
    ConfigKey listenCloudlistmoduleUrlAddSong = new ConfigKey("listen.cloudlistmodule.url.add_song");
    ConfigKey listenCloudlistmoduleUrlAddSongV4 = new ConfigKey("listen.cloudlistmodule.url.add_song_v4");
    ConfigKey listenCloudlistmoduleUrlModifySongSort = new ConfigKey("listen.cloudlistmodule.url.modify_song_sort");
    ConfigKey listenCloudlistmoduleUrlDeleteSongs = new ConfigKey("listen.cloudlistmodule.url.delete_songs");
    ConfigKey listenCloudlistmoduleUrlDeleteSongsV4 = new ConfigKey("listen.cloudlistmodule.url.delete_songs_v4");
    ConfigKey listenCloudlistmoduleUrlGetListInfo = new ConfigKey("listen.cloudlistmodule.url.get_list_info");
    ConfigKey listenCloudlistmoduleUrlGetOtherListFile = new ConfigKey("listen.cloudlistmodule.url.get_other_list_file");
    /**
     * This switch sits inside the cloud list URL block but belongs to the switchparam kind. The
     * file is ordered neither by module nor by kind, so a new key's position does not affect which
     * group it is in. Only its string decides that.
     */
    ConfigKey listenSwitchparamShowOtherCloudlist = new ConfigKey("listen.switchparam.show_other_cloudlist");
    ConfigKey listenCmccmoduleUrlDefault = new ConfigKey("listen.cmccmodule.url.default");
    /**
     * The download parameter names run their words together without underscores (blocksize,
     * competespeedup, maxdownloadfile), and the field names copy that. Only the first letter after
     * each dot is capitalized, which gives listenDownloadparamMaxDownloadFile because that field
     * was written with interior capitals by hand.
     */
    ConfigKey listenDownloadparamBlocksize = new ConfigKey("listen.downloadparam.blocksize");
    ConfigKey listenDownloadparamCompeteSpeedup = new ConfigKey("listen.downloadparam.competespeedup");
    ConfigKey listenDownloadparamMaxDownloadFile = new ConfigKey("listen.downloadparam.maxdownloadfile");
    ConfigKey listenLyricmoduleUrlDefault = new ConfigKey("listen.lyricmodule.url.default");
    ConfigKey listenSearchmoduleUrlFingerprint = new ConfigKey("listen.searchmodule.url.fingerprint");
    ConfigKey listenSwitchparamMusichunterEntry = new ConfigKey("listen.switchparam.musichunterentry");
    ConfigKey listenUtilmoduleUrlNewbinding = new ConfigKey("listen.utilmodule.url.newbinding");
    ConfigKey listenMvmoduleUrlHot = new ConfigKey("listen.mvmodule.url.hot");
    ConfigKey listenMvmoduleUrlList = new ConfigKey("listen.mvmodule.url.list");
    ConfigKey listenMvmoduleUrlMv = new ConfigKey("listen.mvmodule.url.mv");
    ConfigKey listenMvmoduleUrlThumb = new ConfigKey("listen.mvmodule.url.thumb");
    ConfigKey listenMvmoduleUrlTop = new ConfigKey("listen.mvmodule.url.top");
    ConfigKey listenOtherparamNewestVersion = new ConfigKey("listen.otherparam.newestversion");
    /**
     * The peer-to-peer group runs from here through the upload and channel keys below it. It mixes
     * p2pparam, timeoutparam, switchparam and sampleparam kinds, so one feature's settings can
     * span several kinds while still sitting next to each other in the file.
     */
    ConfigKey listenP2pmoduleUrlServerlist = new ConfigKey("listen.p2pmodule.url.serverlist");
    ConfigKey listenP2pparamMaxsrc = new ConfigKey("listen.p2pparam.maxsrc");
    ConfigKey listenP2pparamSongExtraSrc = new ConfigKey("listen.p2pparam.song_extra_src");
    ConfigKey listenP2pparamPkgDownloadMinspeed = new ConfigKey("listen.p2pparam.pkg_download_minspeed");
    /**
     * The minimum speed keys form a family under p2pparam: minspeed, download_minspeed,
     * pkg_download_minspeed and mv_minspeed. Each is a separate key, so setting one does not
     * provide a value for another through anything in this file.
     */
    ConfigKey listenP2pparamMinspeed = new ConfigKey("listen.p2pparam.minspeed");
    ConfigKey listenP2pparamDownloadMinspeed = new ConfigKey("listen.p2pparam.download_minspeed");
    ConfigKey listenP2pparamMvMinspeed = new ConfigKey("listen.p2pparam.mv_minspeed");
    ConfigKey listenP2pparamPlayCdnAccelerate = new ConfigKey("listen.p2pparam.play_cdn_accelerate");
    ConfigKey listenP2pparamPlayMvCdnAccelerate = new ConfigKey("listen.p2pparam.play_mv_cdn_accelerate");
    /**
     * Timeout keys also appear here, next to the timeout run near the loading-colour key and in
     * the network timeout block further down. p2p_sea_file and p2p_sea_file_play_first_time share
     * a stem but are two distinct strings.
     */
    ConfigKey listenTimeoutparamP2pSeaFilePlayFirstTime = new ConfigKey("listen.timeoutparam.p2p_sea_file_play_first_time");
    ConfigKey listenTimeoutparamP2pSeaFile = new ConfigKey("listen.timeoutparam.p2p_sea_file");
    ConfigKey listenSwitchparamCacheEncrypt = new ConfigKey("listen.switchparam.cache_encrypt");
    /**
     * These four coefficient keys form a two-by-two grid: song or mv crossed with play or down.
     * The field names vary only in those two words, so each of the four keys needs its own
     * constant.
     */
    ConfigKey listenP2pparamSongPlayRateCoefficient = new ConfigKey("listen.p2pparam.song_play_rate_coefficient");
    ConfigKey listenP2pparamSongDownRateCoefficient = new ConfigKey("listen.p2pparam.song_down_rate_coefficient");
    ConfigKey listenP2pparamMvPlayRateCoefficient = new ConfigKey("listen.p2pparam.mv_play_rate_coefficient");
    ConfigKey listenP2pparamMvDownRateCoefficient = new ConfigKey("listen.p2pparam.mv_down_rate_coefficient");
    /**
     * These switch keys join their words with no separators (sqp2pswitch, sqspeedswitch,
     * mobilep2pswitch, telecomp2pswitch). The field names keep the joined form, with a capital
     * only where a dot stood.
     */
    ConfigKey listenP2pparamSqp2pswitch = new ConfigKey("listen.p2pparam.sqp2pswitch");
    ConfigKey listenP2pparamSqspeedswitch = new ConfigKey("listen.p2pparam.sqspeedswitch");
    ConfigKey listenP2pparamMobilep2pswitch = new ConfigKey("listen.p2pparam.mobilep2pswitch");
    ConfigKey listenP2pparamTelecomp2pswitch = new ConfigKey("listen.p2pparam.telecomp2pswitch");
    ConfigKey listenP2pparamPaySongsAuthPolicy = new ConfigKey("listen.p2pparam.pay_songs_auth_policy");
    ConfigKey listenSwitchparamOpenP2pDownload = new ConfigKey("listen.switchparam.open_p2p_download");
    /** FileDownloadJob's P2P switches; unset they read 0, so P2P stays off. */
    ConfigKey SUPER_QUALITY_P2P_PROTOCOL = new ConfigKey("listen.p2pparam.super_quality_p2p_protocol");
    /**
     * This field and the ones beside it use upper snake case instead of the camelCase form derived
     * from the string. Searching for a derived name such as listenP2pparamP2pAllowAll finds
     * nothing, so search by the key text instead.
     */
    ConfigKey P2P_ALLOW_ALL = new ConfigKey("listen.p2pparam.p2p_allow_all");
    ConfigKey P2P_ALLOW_VIP = new ConfigKey("listen.p2pparam.p2p_allow_vip");
    ConfigKey listenSampleparamSplashP2pDownload = new ConfigKey("listen.sampleparam.splash_p2p_download");
    /**
     * The digits in 720p are legal inside the field name because a Java identifier only has to
     * start with a letter, underscore or currency sign. This name starts with listen, so it
     * compiles.
     */
    ConfigKey listenSampleparam720pP2pDownload = new ConfigKey("listen.sampleparam.720p_p2p_download");
    ConfigKey listenSampleparamEnableSharedLibrary = new ConfigKey("listen.sampleparam.enable_shared_library");
    ConfigKey listenSampleparamReportHashNetworkStatus = new ConfigKey("listen.sampleparam.report_hash_network_status");
    ConfigKey listenSampleparamEnableNatProxy = new ConfigKey("listen.sampleparam.enable_nat_proxy");
    ConfigKey listenSampleparamEnableP2pUpload = new ConfigKey("listen.sampleparam.enable_p2p_upload");
    ConfigKey listenSwitchparamScreenOnP2pUpload = new ConfigKey("listen.switchparam.screen_on_p2p_upload");
    ConfigKey listenSampleparamP2pHashSourceReport = new ConfigKey("listen.sampleparam.p2p_hash_source_report");
    ConfigKey listenP2pparamMaxChannel = new ConfigKey("listen.p2pparam.max_channel");
    ConfigKey listenP2pparamP2pUploadWaitRttScale = new ConfigKey("listen.p2pparam.p2p_upload_wait_rtt_scale");
    ConfigKey listenSampleparamMvp2p = new ConfigKey("listen.sampleparam.mvp2p");
    ConfigKey listenSampleparamPriorityp2p = new ConfigKey("listen.sampleparam.priorityp2p");
    /**
     * The playlist, plugin, promotion, quku and rank modules follow, each with url-kind keys. As
     * with the other module groups, the module name is the second dotted segment, and the field
     * name capitalizes only its first letter.
     */
    ConfigKey listenPlaylistmoduleUrlRecomicon = new ConfigKey("listen.playlistmodule.url.recomicon");
    ConfigKey listenPlaylistmoduleUrlSetrecomicon = new ConfigKey("listen.playlistmodule.url.setrecomicon");
    ConfigKey listenPlaylistmoduleUrlSong = new ConfigKey("listen.playlistmodule.url.song");
    ConfigKey listenPluginmoduleUrlAlipay = new ConfigKey("listen.pluginmodule.url.alipay");
    ConfigKey listenPluginmoduleUrlAppmarket = new ConfigKey("listen.pluginmodule.url.appmarket");
    ConfigKey listenPromotionmoduleUrlYiyuan360 = new ConfigKey("listen.promotionmodule.url.yiyuan360");
    ConfigKey listenQukumoduleUrlDefault = new ConfigKey("listen.qukumodule.url.default");
    ConfigKey listenRankmoduleUrlList = new ConfigKey("listen.rankmodule.url.list");
    /**
     * The sale kind has three keys, one_day, seven_days and all, and they sit between rank URL
     * keys. Their position here gives them no link to the rank module.
     */
    ConfigKey listenAlbummoduleSaleOneDay = new ConfigKey("listen.albummodule.sale.one_day");
    ConfigKey listenAlbummoduleSaleSevenDays = new ConfigKey("listen.albummodule.sale.seven_days");
    ConfigKey listenAlbummoduleSaleAll = new ConfigKey("listen.albummodule.sale.all");
    ConfigKey listenRankmoduleUrlInfo = new ConfigKey("listen.rankmodule.url.info");
    ConfigKey listenRankmoduleUrlNewsong = new ConfigKey("listen.rankmodule.url.newsong");
    ConfigKey listenRankmoduleUrlVol = new ConfigKey("listen.rankmodule.url.vol");
    ConfigKey listenRankmoduleUrlSong = new ConfigKey("listen.rankmodule.url.song");
    ConfigKey listenRankmoduleUrlBuycount = new ConfigKey("listen.rankmodule.url.buycount");
    ConfigKey listenRecommendmoduleUrlIndex = new ConfigKey("listen.recommendmodule.url.index");
    ConfigKey listenRecommendmoduleUrlSubscribe = new ConfigKey("listen.recommendmodule.url.subscribe");
    /**
     * The token kind under usermodule appears here and again for verify and getthirdtoken further
     * down. These keys share the usermodule prefix with the login and registration keys but differ
     * in the third segment.
     */
    ConfigKey listenUsermoduleTokenGetMidToken = new ConfigKey("listen.usermodule.token.get_mid_token");
    /**
     * retryparam is used by this one key only. Its string and field follow the same layout as the
     * other kinds.
     */
    ConfigKey listenRetryparamPlaycount = new ConfigKey("listen.retryparam.playcount");
    ConfigKey listenSampleparamCache = new ConfigKey("listen.sampleparam.cache");
    ConfigKey listenSampleparamDaybookmv = new ConfigKey("listen.sampleparam.daybookmv");
    ConfigKey listenSampleparamDaybooksong = new ConfigKey("listen.sampleparam.daybooksong");
    ConfigKey listenSampleparamLyricavatar = new ConfigKey("listen.sampleparam.lyricavatar");
    ConfigKey listenSampleparamPlay = new ConfigKey("listen.sampleparam.play");
    ConfigKey listenSampleparamRealtime = new ConfigKey("listen.sampleparam.realtime");
    ConfigKey listenSampleparamCodelessTrack = new ConfigKey("listen.sampleparam.codeless_track");
    ConfigKey listenSampleparamUseraction = new ConfigKey("listen.sampleparam.useraction");
    ConfigKey listenSampleparamApm = new ConfigKey("listen.sampleparam.apm");
    /**
     * A timeoutparam key sits in the middle of the sampleparam run. Its kind comes from its
     * string, not from its neighbours.
     */
    ConfigKey listenTimeoutparamLoadingChangeColor = new ConfigKey("listen.timeoutparam.loading_change_color");
    ConfigKey listenSampleparamApmSpecial = new ConfigKey("listen.sampleparam.apm_special");
    ConfigKey listenSampleparamNetworkQuality = new ConfigKey("listen.sampleparam.network_quality");
    /**
     * network_quality, network_quality_float and network_quality_stats_type share a stem but are
     * three independent keys, just like the plain and _special apm keys above them.
     */
    ConfigKey listenSampleparamNetworkQualityFloat = new ConfigKey("listen.sampleparam.network_quality_float");
    ConfigKey listenSampleparamNetworkQualityStatsType = new ConfigKey("listen.sampleparam.network_quality_stats_type");
    ConfigKey listenSampleparamKeepLive = new ConfigKey("listen.sampleparam.keep_live");
    ConfigKey listenSearchmoduleUrlAlbum = new ConfigKey("listen.searchmodule.url.album");
    ConfigKey listenSearchmoduleUrlGuessyoulike = new ConfigKey("listen.searchmodule.url.guessyoulike");
    ConfigKey listenSearchmoduleUrlMv = new ConfigKey("listen.searchmodule.url.mv");
    ConfigKey listenSearchmoduleUrlPush = new ConfigKey("listen.searchmodule.url.push");
    ConfigKey listenSearchmoduleUrlSong = new ConfigKey("listen.searchmodule.url.song");
    /**
     * This key puts song and search after the module (searchmodule.song.search), where its
     * neighbours use url.<name>. The album.search and special.search keys further down use the
     * same layout. The field name follows the order of the segments as written.
     */
    ConfigKey listenSearchmoduleSongSearch = new ConfigKey("listen.searchmodule.song.search");
    ConfigKey listenSearchmoduleUrlSoundhound = new ConfigKey("listen.searchmodule.url.soundhound");
    ConfigKey listenSearchmoduleUrlWechatrequest = new ConfigKey("listen.searchmodule.url.wechatrequest");
    ConfigKey listenSearchmoduleUrlSpecial = new ConfigKey("listen.searchmodule.url.special");
    ConfigKey listenSearchmoduleUrlThirdparty = new ConfigKey("listen.searchmodule.url.thirdparty");
    ConfigKey listenSearchmoduleUrlTips = new ConfigKey("listen.searchmodule.url.tips");
    ConfigKey listenSearchmoduleUrlTop = new ConfigKey("listen.searchmodule.url.top");
    ConfigKey listenSharemoduleUrlWechat = new ConfigKey("listen.sharemodule.url.wechat");
    ConfigKey listenSharemoduleUrlWeibo = new ConfigKey("listen.sharemodule.url.weibo");
    ConfigKey listenSingermoduleUrlAlbum = new ConfigKey("listen.singermodule.url.album");
    ConfigKey listenSingermoduleUrlImage = new ConfigKey("listen.singermodule.url.image");
    /**
     * The image keys use image as their module segment, followed by an author or url kind.
     * album_singer has plain, _cdn and _v2 variants, and audio has plain and _v2 variants. Every
     * variant is its own string.
     */
    ConfigKey listenImageAuthorAuthorImg = new ConfigKey("listen.image.author.author_img");
    ConfigKey listenImageUrlAlbumSinger = new ConfigKey("listen.image.url.album_singer");
    ConfigKey listenImageUrlAlbumSingerCdn = new ConfigKey("listen.image.url.album_singer_cdn");
    ConfigKey listenImageUrlAlbumSingerV2 = new ConfigKey("listen.image.url.album_singer_v2");
    ConfigKey listenImageAuthorAudio = new ConfigKey("listen.image.author.audio");
    ConfigKey listenImageAuthorAudioV2 = new ConfigKey("listen.image.author.audio_v2");
    ConfigKey listenImageUrlSingerHeadPre = new ConfigKey("listen.image.url.singer_head_pre");
    ConfigKey listenImageUrlSingerPhotoPre = new ConfigKey("listen.image.url.singer_photo_pre");
    /**
     * This string has five dotted segments (listen.singermodule.url.album.image). Its field name,
     * listenSingermoduleUrlAlbumImage, would look the same if the last part were album_image, so
     * the field name alone does not show the separator. Check the string.
     */
    ConfigKey listenSingermoduleUrlAlbumImage = new ConfigKey("listen.singermodule.url.album.image");
    ConfigKey listenSingermoduleUrlInfo = new ConfigKey("listen.singermodule.url.info");
    ConfigKey listenSingermoduleUrlLib = new ConfigKey("listen.singermodule.url.lib");
    ConfigKey listenSingermoduleUrlList = new ConfigKey("listen.singermodule.url.list");
    ConfigKey listenSingermoduleUrlVideoxyf = new ConfigKey("listen.singermodule.url.videoxyf");
    ConfigKey listenSingermoduleUrlMv = new ConfigKey("listen.singermodule.url.mv");
    ConfigKey listenSingermoduleUrlRecommend = new ConfigKey("listen.singermodule.url.recommend");
    ConfigKey listenSingermoduleUrlSong = new ConfigKey("listen.singermodule.url.song");
    /**
     * This mediastore key sits among singer and special keys. The mediastore module has its
     * default URL much further down, so one module's keys can be far apart in the file.
     */
    ConfigKey listenMediastoreUrlGetSingerRichestUsers = new ConfigKey("listen.mediastore.url.get_singer_richest_users");
    ConfigKey listenSpecialmoduleUrlSong = new ConfigKey("listen.specialmodule.url.song");
    /**
     * The stats URL run starts here and covers many separate report endpoints. Pairs such as crash
     * and crash2, or gray and gray_v2, are different strings. Changing which endpoint a report
     * uses means passing a different constant.
     */
    ConfigKey listenStatsmoduleUrlActivebehavior = new ConfigKey("listen.statsmodule.url.activebehavior");
    ConfigKey listenStatsmoduleUrlBehavior = new ConfigKey("listen.statsmodule.url.behavior");
    ConfigKey listenStatsmoduleUrlCrash = new ConfigKey("listen.statsmodule.url.crash");
    /**
     * The version marker here is a bare 2 with no underscore or v, while gray_v2 two lines down
     * uses _v2. The field names copy each form, giving Crash2 and GrayV2.
     */
    ConfigKey listenStatsmoduleUrlCrash2 = new ConfigKey("listen.statsmodule.url.crash2");
    ConfigKey listenStatsmoduleUrlDownload = new ConfigKey("listen.statsmodule.url.download");
    ConfigKey listenStatsmoduleUrlDownmusic = new ConfigKey("listen.statsmodule.url.downmusic");
    ConfigKey listenStatsmoduleUrlExceptioncollect = new ConfigKey("listen.statsmodule.url.exceptioncollect");
    ConfigKey listenStatsmoduleUrlExceptionupload = new ConfigKey("listen.statsmodule.url.exceptionupload");
    ConfigKey listenStatsmoduleUrlGray = new ConfigKey("listen.statsmodule.url.gray");
    ConfigKey listenStatsmoduleUrlGrayV2 = new ConfigKey("listen.statsmodule.url.gray_v2");
    ConfigKey listenStatsmoduleUrlKgm = new ConfigKey("listen.statsmodule.url.kgm");
    ConfigKey listenStatsmoduleUrlLifecycle = new ConfigKey("listen.statsmodule.url.lifecycle");
    ConfigKey listenStatsmoduleUrlLogin = new ConfigKey("listen.statsmodule.url.login");
    ConfigKey listenStatsmoduleUrlLogindetail = new ConfigKey("listen.statsmodule.url.logindetail");
    ConfigKey listenStatsmoduleUrlMv = new ConfigKey("listen.statsmodule.url.mv");
    ConfigKey listenStatsmoduleUrlPerformance = new ConfigKey("listen.statsmodule.url.performance");
    ConfigKey listenStatsmoduleUrlPlayago = new ConfigKey("listen.statsmodule.url.playago");
    ConfigKey listenStatsmoduleUrlPlaymusic = new ConfigKey("listen.statsmodule.url.playmusic");
    ConfigKey listenStatsmoduleUrlPlaymv = new ConfigKey("listen.statsmodule.url.playmv");
    ConfigKey listenStatsmoduleUrlPlaytoday = new ConfigKey("listen.statsmodule.url.playtoday");
    ConfigKey listenStatsmoduleUrlPush = new ConfigKey("listen.statsmodule.url.push");
    ConfigKey listenStatsmoduleUrlRealtime = new ConfigKey("listen.statsmodule.url.realtime");
    ConfigKey listenStatsmoduleUrlRealtimepublic = new ConfigKey("listen.statsmodule.url.realtimepublic");
    ConfigKey listenStatsmoduleUrlSearch = new ConfigKey("listen.statsmodule.url.search");
    ConfigKey listenStatsmoduleUrlSearchad = new ConfigKey("listen.statsmodule.url.searchad");
    ConfigKey listenStatsmoduleUrlServertime = new ConfigKey("listen.statsmodule.url.servertime");
    ConfigKey listenStatsmoduleUrlShare = new ConfigKey("listen.statsmodule.url.share");
    ConfigKey listenStatsmoduleUrlShareopenclient = new ConfigKey("listen.statsmodule.url.shareopenclient");
    ConfigKey listenStatsmoduleUrlSms = new ConfigKey("listen.statsmodule.url.sms");
    ConfigKey listenStatsmoduleUrlStatistics = new ConfigKey("listen.statsmodule.url.statistics");
    ConfigKey listenStatsmoduleUrlT = new ConfigKey("listen.statsmodule.url.t");
    ConfigKey listenStatsmoduleUrlTno = new ConfigKey("listen.statsmodule.url.tno");
    ConfigKey listenStatsmoduleUrlUse = new ConfigKey("listen.statsmodule.url.use");
    ConfigKey listenStatsmoduleUrlUseraction = new ConfigKey("listen.statsmodule.url.useraction");
    ConfigKey listenStatsmoduleUrlUsercount = new ConfigKey("listen.statsmodule.url.usercount");
    /**
     * The tracker keys come in several layouts: url.audiotracker, url.audiotrackerv2,
     * url.audiotrackerv4, url.free_audiotrackerv4, and tracker.url_v5, whose segments are arranged
     * differently. A search for url.audiotracker misses the v5 key and the later
     * tracker_pidversion keys.
     */
    ConfigKey listenStoragemoduleUrlAudiotracker = new ConfigKey("listen.storagemodule.url.audiotracker");
    ConfigKey listenStoragemoduleUrlAudiotrackerv2 = new ConfigKey("listen.storagemodule.url.audiotrackerv2");
    ConfigKey listenStoragemoduleUrlUgctracker = new ConfigKey("listen.storagemodule.url.ugctracker");
    ConfigKey listenStoragemoduleUrlAudiotrackerv4 = new ConfigKey("listen.storagemodule.url.audiotrackerv4");
    ConfigKey listenStoragemoduleTrackerUrlV5 = new ConfigKey("listen.storagemodule.tracker.url_v5");
    ConfigKey listenStoragemoduleUrlFreeAudiotrackerv4 = new ConfigKey("listen.storagemodule.url.free_audiotrackerv4");
    ConfigKey listenStoragemoduleUrlMvtracker = new ConfigKey("listen.storagemodule.url.mvtracker");
    /**
     * A run of switchparam keys follows. Each is a separate string, and its meaning is set only by
     * the code that reads it, since the file gives no default or type for any key.
     */
    ConfigKey listenSwitchparamMusichunter = new ConfigKey("listen.switchparam.musichunter");
    ConfigKey listenSwitchparamPctransfer = new ConfigKey("listen.switchparam.pctransfer");
    ConfigKey listenSwitchparamRestag = new ConfigKey("listen.switchparam.restag");
    ConfigKey listenSwitchparamTelpackageWithOldHeader = new ConfigKey("listen.switchparam.telpackage_with_old_header");
    ConfigKey listenSwitchparamThirdsearch = new ConfigKey("listen.switchparam.thirdsearch");
    ConfigKey listenSwitchparamUnicomtrial = new ConfigKey("listen.switchparam.unicomtrial");
    ConfigKey listenSwitchparamUnsubunicomcaptcha = new ConfigKey("listen.switchparam.unsubunicomcaptcha");
    ConfigKey listenSwitchparamUsbAudioEnable = new ConfigKey("listen.switchparam.usb_audio_enable");
    /**
     * The share template keys cover song, song list and mv here. The album template key is
     * declared far down the file, so this block does not list every template key.
     */
    ConfigKey listenTemplateparamSharesong = new ConfigKey("listen.templateparam.sharesong");
    ConfigKey listenTemplateparamSharesonglist = new ConfigKey("listen.templateparam.sharesonglist");
    ConfigKey listenTemplateparamSharemv = new ConfigKey("listen.templateparam.sharemv");
    /**
     * The two threshold keys differ only in mobile versus wifi. Another thresholdparam key, for
     * song climax info, appears much later with the same kind segment.
     */
    ConfigKey listenThresholdparamUnicommobiletraffic = new ConfigKey("listen.thresholdparam.unicommobiletraffic");
    ConfigKey listenThresholdparamUnicomwifitraffic = new ConfigKey("listen.thresholdparam.unicomwifitraffic");
    /**
     * The network timeout keys form a grid of 2g, 3g and wifi crossed with connect and read, plus
     * a single total key. That gives seven keys. The field names copy each string letter for
     * letter, so search by the exact text.
     */
    ConfigKey listenTimeoutparam2gconnent = new ConfigKey("listen.timeoutparam.2gconnent");
    ConfigKey listenTimeoutparam2gread = new ConfigKey("listen.timeoutparam.2gread");
    ConfigKey listenTimeoutparam3gconnent = new ConfigKey("listen.timeoutparam.3gconnent");
    ConfigKey listenTimeoutparam3gread = new ConfigKey("listen.timeoutparam.3gread");
    ConfigKey listenTimeoutparamTotal = new ConfigKey("listen.timeoutparam.total");
    ConfigKey listenTimeoutparamWificonnect = new ConfigKey("listen.timeoutparam.wificonnect");
    ConfigKey listenTimeoutparamWifiread = new ConfigKey("listen.timeoutparam.wifiread");
    ConfigKey listenTopicmoduleUrlIndex = new ConfigKey("listen.topicmodule.url.index");
    /**
     * These keys share one module segment and differ only in the url name: default, netagent,
     * wapagent, gzproxy, wapproxy. A key with a different module segment (kingcard...) sits
     * between them, and more keys for the same module appear further down.
     */
    ConfigKey listenUnicommoduleUrlDefault = new ConfigKey("listen.unicommodule.url.default");
    ConfigKey listenKingcardunicommoduleUrlDefault = new ConfigKey("listen.kingcardunicommodule.url.default");
    ConfigKey listenUnicommoduleUrlNetagent = new ConfigKey("listen.unicommodule.url.netagent");
    ConfigKey listenUnicommoduleUrlWapagent = new ConfigKey("listen.unicommodule.url.wapagent");
    ConfigKey listenUnicommoduleUrlGzproxy = new ConfigKey("listen.unicommodule.url.gzproxy");
    ConfigKey listenUnicommoduleUrlWapproxy = new ConfigKey("listen.unicommodule.url.wapproxy");
    ConfigKey listenSwitchparamUnicomproxyversion = new ConfigKey("listen.switchparam.unicomproxyversion");
    ConfigKey listenTelecomUrlPackageStatus = new ConfigKey("listen.telecom.url.package_status");
    ConfigKey listenTelecomUrlPackageNettype = new ConfigKey("listen.telecom.url.package_nettype");
    /**
     * The update and user module keys begin here. Most of them have the url kind, but the
     * usermodule family later also uses the token, reg, update, verify, login, risk, static, info,
     * open and verifycode kinds.
     */
    ConfigKey listenUpdatemoduleUrlCheck = new ConfigKey("listen.updatemodule.url.check");
    ConfigKey listenUsermoduleUrlBind = new ConfigKey("listen.usermodule.url.bind");
    ConfigKey listenUsermoduleUrlCanupdate = new ConfigKey("listen.usermodule.url.canupdate");
    ConfigKey listenUsermoduleUrlCaptcha = new ConfigKey("listen.usermodule.url.captcha");
    ConfigKey listenUsermoduleUrlCheckMobileCode = new ConfigKey("listen.usermodule.url.check_mobile_code");
    ConfigKey listenUsermoduleUrlCheckMobile = new ConfigKey("listen.usermodule.url.check_mobile");
    /**
     * check_mobile has plain, _v2 and _v4 keys, with no _v3 constant. A new version must be added
     * as its own line and field.
     */
    ConfigKey listenUsermoduleUrlCheckMobileV2 = new ConfigKey("listen.usermodule.url.check_mobile_v2");
    ConfigKey listenUsermoduleUrlCheckMobileV4 = new ConfigKey("listen.usermodule.url.check_mobile_v4");
    ConfigKey listenUsermoduleUrlUnbindMobile = new ConfigKey("listen.usermodule.url.unbind_mobile");
    ConfigKey listenUsermoduleUrlDefault = new ConfigKey("listen.usermodule.url.default");
    /**
     * The utilmodule family mixes the url kind with overseas, theme, show, so and addr kinds
     * further down. All of these share the second segment, so a prefix search on listen.utilmodule
     * finds them together.
     */
    ConfigKey listenUtilmoduleUrlCheckip = new ConfigKey("listen.utilmodule.url.checkip");
    ConfigKey listenUtilmoduleOverseasCheck = new ConfigKey("listen.utilmodule.overseas.check");
    ConfigKey listenUtilmoduleUrlCrash = new ConfigKey("listen.utilmodule.url.crash");
    ConfigKey listenUtilmoduleUrlSwitchcheck = new ConfigKey("listen.utilmodule.url.switchcheck");
    ConfigKey listenUtilmoduleUrlFeedback = new ConfigKey("listen.utilmodule.url.feedback");
    ConfigKey listenUtilmoduleUrlFeedbacklist = new ConfigKey("listen.utilmodule.url.feedbacklist");
    ConfigKey listenUtilmoduleUrlFeedbackreply = new ConfigKey("listen.utilmodule.url.feedbackreply");
    ConfigKey listenLyricmoduleUrlReport = new ConfigKey("listen.lyricmodule.url.report");
    ConfigKey listenUtilmoduleUrlFeedbackconvers = new ConfigKey("listen.utilmodule.url.feedbackconvers");
    ConfigKey listenSwitchparamMusichunterfeedback = new ConfigKey("listen.switchparam.musichunterfeedback");
    ConfigKey listenSwitchparamFmRadioTab = new ConfigKey("listen.switchparam.fm_radio_tab");
    ConfigKey listenUtilmoduleUrlSo = new ConfigKey("listen.utilmodule.url.so");
    ConfigKey listenUtilmoduleUrlThumb = new ConfigKey("listen.utilmodule.url.thumb");
    ConfigKey listenUtilmoduleUrlUpdate = new ConfigKey("listen.utilmodule.url.update");
    ConfigKey listenVipmoduleUrlChannel = new ConfigKey("listen.vipmodule.url.channel");
    ConfigKey listenVipmoduleUrlPrivilege = new ConfigKey("listen.vipmodule.url.privilege");
    ConfigKey listenVipmoduleUrlSearch = new ConfigKey("listen.vipmodule.url.search");
    ConfigKey listenYzoneUrlSongphoto = new ConfigKey("listen.yzone.url.songphoto");
    ConfigKey listenCategorymoduleUrlTagAll = new ConfigKey("listen.categorymodule.url.tag_all");
    ConfigKey listenCloudlistmoduleUrlGetListInfoV2 = new ConfigKey("listen.cloudlistmodule.url.get_list_info_v2");
    ConfigKey listenCloudlistmoduleUrlGetSomeListPic = new ConfigKey("listen.cloudlistmodule.url.get_some_list_pic");
    ConfigKey listenRecommendmoduleUrlUserTag = new ConfigKey("listen.recommendmodule.url.user_tag");
    ConfigKey listenYzoneUrlUserphoto = new ConfigKey("listen.yzone.url.userphoto");
    /**
     * This is the first key with a ktv prefix instead of listen. Keys with common, ktv, show,
     * game, hw, realtime and bare usersdkparam prefixes are mixed in with the listen keys
     * throughout the file.
     */
    ConfigKey ktvInitUrlInterestinfo = new ConfigKey("ktv.init.url.interestinfo");
    ConfigKey listenStatsmoduleUrlMobilead = new ConfigKey("listen.statsmodule.url.mobilead");
    ConfigKey listenSharemoduleUrlDefaultimg = new ConfigKey("listen.sharemodule.url.defaultimg");
    ConfigKey listenOtherparamCompetedir = new ConfigKey("listen.otherparam.competedir");
    ConfigKey listenOtherparamFirstBootScandir = new ConfigKey("listen.otherparam.first_boot_scandir");
    /**
     * The appid, appkey and apprsa keys sit under listen.usersdkparam. Two other keys further down
     * start directly with usersdkparam and have no listen prefix, so the two families need
     * different search prefixes.
     */
    ConfigKey listenUsersdkparamAppid = new ConfigKey("listen.usersdkparam.appid");
    ConfigKey listenUsersdkparamAppkey = new ConfigKey("listen.usersdkparam.appkey");
    ConfigKey listenUsersdkparamApprsa = new ConfigKey("listen.usersdkparam.apprsa");
    ConfigKey listenSwitchparamUninstalllisten = new ConfigKey("listen.switchparam.uninstalllisten");
    ConfigKey listenUtilmoduleUrlUninstallsurvey = new ConfigKey("listen.utilmodule.url.uninstallsurvey");
    ConfigKey listenSwitchparamUninstall = new ConfigKey("listen.switchparam.uninstall");
    ConfigKey listenYzoneUrlReport = new ConfigKey("listen.yzone.url.report");
    ConfigKey listenSwitchparamSendKpiOperatorOnlyWifiNet = new ConfigKey("listen.switchparam.send_kpi_operator_only_wifi_net");
    /**
     * common.switch is a prefix-plus-kind pair used here and again for the oaid, message and
     * carrier switches in both this interface and the nested one.
     */
    ConfigKey commonSwitchCarriergame = new ConfigKey("common.switch.carriergame");
    /**
     * The password login series uses two layouts. v2 to v6 look like url.loginbypwdvN, giving
     * fields such as listenUsermoduleUrlLoginbypwdv5. v7 to v9 look like login.by_pwd_vN, giving
     * listenUsermoduleLoginByPwdV8. v6 and v7 sit far below this block.
     */
    ConfigKey listenUsermoduleUrlLoginbypwdv2 = new ConfigKey("listen.usermodule.url.loginbypwdv2");
    ConfigKey listenUsermoduleUrlLoginbypwdv3 = new ConfigKey("listen.usermodule.url.loginbypwdv3");
    ConfigKey listenUsermoduleUrlLoginbypwdv4 = new ConfigKey("listen.usermodule.url.loginbypwdv4");
    ConfigKey listenUsermoduleUrlLoginbypwdv5 = new ConfigKey("listen.usermodule.url.loginbypwdv5");
    ConfigKey listenUsermoduleLoginByPwdV8 = new ConfigKey("listen.usermodule.login.by_pwd_v8");
    ConfigKey listenUsermoduleLoginByPwdV9 = new ConfigKey("listen.usermodule.login.by_pwd_v9");
    /**
     * The token, openplat and mobile login keys use the login kind with a by_ name and a version
     * suffix. The mobile series has v3 and v4 constants only.
     */
    ConfigKey listenUsermoduleLoginByTokenV5 = new ConfigKey("listen.usermodule.login.by_token_v5");
    ConfigKey listenUsermoduleLoginByOpenplatV6 = new ConfigKey("listen.usermodule.login.by_openplat_v6");
    ConfigKey listenUsermoduleLoginByMobileV3 = new ConfigKey("listen.usermodule.login.by_mobile_v3");
    ConfigKey listenUsermoduleLoginByMobileV4 = new ConfigKey("listen.usermodule.login.by_mobile_v4");
    ConfigKey listenUsermoduleUrlPwdstrength = new ConfigKey("listen.usermodule.url.pwdstrength");
    ConfigKey listenUsermoduleTokenVerify = new ConfigKey("listen.usermodule.token.verify");
    ConfigKey listenUsermoduleTokenGetthirdtoken = new ConfigKey("listen.usermodule.token.getthirdtoken");
    /**
     * get_my_userinfo and get_my_userinfo_v2 are separate keys. The get_ta_userinfo key has no
     * versioned sibling in this run, but the ucenter module further down has several get_ta_info
     * versions.
     */
    ConfigKey listenRelationUrlGetMyUserinfo = new ConfigKey("listen.relation.url.get_my_userinfo");
    ConfigKey listenRelationUrlGetMyUserinfoV2 = new ConfigKey("listen.relation.url.get_my_userinfo_v2");
    ConfigKey listenRelationUrlGetTaUserinfo = new ConfigKey("listen.relation.url.get_ta_userinfo");
    ConfigKey listenUsermoduleUrlGetvipinfo = new ConfigKey("listen.usermodule.url.getvipinfo");
    ConfigKey listenVip8MobileVipinfo = new ConfigKey("listen.vip8.mobile.vipinfo");
    ConfigKey listenVip8UserVipinfo = new ConfigKey("listen.vip8.user.vipinfo");
    ConfigKey listenUsermoduleUrlGetImgCodeEx = new ConfigKey("listen.usermodule.url.get_img_code_ex");
    /**
     * The registration keys use the reg kind. by_username_v2 has a version suffix, while byemail
     * and bymobile do not. Later registration keys add by_mobile_code and by_mobile_code_v3.
     */
    ConfigKey listenUsermoduleRegByUsernameV2 = new ConfigKey("listen.usermodule.reg.by_username_v2");
    ConfigKey listenUsermoduleRegByemail = new ConfigKey("listen.usermodule.reg.byemail");
    ConfigKey listenUsermoduleRegBymobile = new ConfigKey("listen.usermodule.reg.bymobile");
    /**
     * The update kind covers user info, mobile and email changes, secret question, password and
     * reset flows. Two password versions exist here (passwdv2, passwdv4), and the reset flow has
     * plain and _v3 keys.
     */
    ConfigKey listenUsermoduleUpdateUserinfo = new ConfigKey("listen.usermodule.update.userinfo");
    ConfigKey listenRelationUrlUpdateOtherinfo = new ConfigKey("listen.relation.url.update_otherinfo");
    ConfigKey listenUsermoduleUpdateLoginmobile = new ConfigKey("listen.usermodule.update.loginmobile");
    ConfigKey listenUsermoduleUpdateOldmobile = new ConfigKey("listen.usermodule.update.oldmobile");
    ConfigKey listenUsermoduleUpdateLoginemail = new ConfigKey("listen.usermodule.update.loginemail");
    ConfigKey listenUsermoduleUpdateSecureemail = new ConfigKey("listen.usermodule.update.secureemail");
    ConfigKey listenUsermoduleUrlSendupdateloginemail = new ConfigKey("listen.usermodule.url.sendupdateloginemail");
    ConfigKey listenUsermoduleUrlSendoldemail = new ConfigKey("listen.usermodule.url.sendoldemail");
    ConfigKey listenUsermoduleUrlSendupdatesecurityemail = new ConfigKey("listen.usermodule.url.sendupdatesecurityemail");
    ConfigKey listenUsermoduleUrlRetrievepwd = new ConfigKey("listen.usermodule.url.retrievepwd");
    ConfigKey listenUsermoduleUrlRetrievepwdv2 = new ConfigKey("listen.usermodule.url.retrievepwdv2");
    ConfigKey listenUsermoduleUrlRetrievepwdv3 = new ConfigKey("listen.usermodule.url.retrievepwdv3");
    ConfigKey listenUsermoduleUpdateSetsecretquestion = new ConfigKey("listen.usermodule.update.setsecretquestion");
    ConfigKey listenUsermoduleUpdatePasswdv2 = new ConfigKey("listen.usermodule.update.passwdv2");
    ConfigKey listenUsermoduleUpdatePasswdv4 = new ConfigKey("listen.usermodule.update.passwdv4");
    ConfigKey listenUsermoduleVerifySmscode = new ConfigKey("listen.usermodule.verify.smscode");
    ConfigKey listenUsermoduleUpdateResetpwdmobile = new ConfigKey("listen.usermodule.update.resetpwdmobile");
    ConfigKey listenUsermoduleUpdateResetPwdMobileV3 = new ConfigKey("listen.usermodule.update.reset_pwd_mobile_v3");
    ConfigKey listenRelationUrlSetRemarks = new ConfigKey("listen.relation.url.set_remarks");
    /**
     * The common message keys mix URLs and intervals. The websocket URL has a primary key and a
     * _backup key. They are distinct strings, and nothing in this file ties one to the other.
     */
    ConfigKey commonMessageUrlDevice = new ConfigKey("common.message.url.device");
    ConfigKey commonMessageUrlPull = new ConfigKey("common.message.url.pull");
    ConfigKey commonWebsocketUrlOnlineMobile = new ConfigKey("common.websocket.url.online_mobile");
    ConfigKey commonWebsocketUrlOnlineMobileBackup = new ConfigKey("common.websocket.url.online_mobile_backup");
    ConfigKey commonMessageUrlOnlinePull = new ConfigKey("common.message.url.online_pull");
    /**
     * Both interval keys sit under common.message. One is online_pull_interval, with underscores,
     * and the other is pullinterval, joined. The field names copy each form.
     */
    ConfigKey commonMessageOnlinePullInterval = new ConfigKey("common.message.online_pull_interval");
    ConfigKey commonMessagePullinterval = new ConfigKey("common.message.pullinterval");
    /**
     * These two keys start with usersdkparam and have no listen segment, so their fields,
     * usersdkparamDeskey and usersdkparamIevc, also lack the listen prefix.
     */
    ConfigKey usersdkparamDeskey = new ConfigKey("usersdkparam.deskey");
    ConfigKey usersdkparamIevc = new ConfigKey("usersdkparam.ievc");
    ConfigKey ktvOpusUrlTrackerktv = new ConfigKey("ktv.opus.url.trackerktv");
    ConfigKey listenSwitchparamAllowOverseasPlaySingOpus = new ConfigKey("listen.switchparam.allow_overseas_play_sing_opus");
    ConfigKey listenSwitchparamAllowOverseasDownloadAccompany = new ConfigKey("listen.switchparam.allow_overseas_download_accompany");
    /**
     * The gateway keys come in a plain pair here (url.ack, retrytime) and a _v2 pair further down
     * (url.ackv2, retrytimev2). There is also a separate ackdomainbackup key. Each pair member is
     * an independent string.
     */
    ConfigKey listenGatewayUrlAck = new ConfigKey("listen.gateway.url.ack");
    ConfigKey listenGatewayRetrytime = new ConfigKey("listen.gateway.retrytime");
    ConfigKey listenSwitchparamUnicomhttpsproxy = new ConfigKey("listen.switchparam.unicomhttpsproxy");
    ConfigKey listenMediastoreUrlDefault = new ConfigKey("listen.mediastore.url.default");
    ConfigKey listenWalletUrlDefault = new ConfigKey("listen.wallet.url.default");
    ConfigKey listenWalletUrlPay = new ConfigKey("listen.wallet.url.pay");
    ConfigKey listenWalletUrlRecharge = new ConfigKey("listen.wallet.url.recharge");
    /**
     * These three switchparam keys share the accelerate theme. Their names are written
     * differently: one joined word, and two underscore-separated phrases.
     */
    ConfigKey listenSwitchparamVipaccelerate = new ConfigKey("listen.switchparam.vipaccelerate");
    ConfigKey listenSwitchparamDownloadUseCdnAccelerate = new ConfigKey("listen.switchparam.download_use_cdn_accelerate");
    ConfigKey listenSwitchparamChargeSongAccelerate = new ConfigKey("listen.switchparam.charge_song_accelerate");
    ConfigKey listenGatewayUrlAckv2 = new ConfigKey("listen.gateway.url.ackv2");
    ConfigKey listenGatewayRetrytimev2 = new ConfigKey("listen.gateway.retrytimev2");
    ConfigKey listenGatewayAckdomainbackup = new ConfigKey("listen.gateway.ackdomainbackup");
    ConfigKey listenSwitchparamMusicstoreentry = new ConfigKey("listen.switchparam.musicstoreentry");
    ConfigKey listenSwitchparamAlbumShelfEntry = new ConfigKey("listen.switchparam.album_shelf_entry");
    ConfigKey listenSwitchparamSongComment = new ConfigKey("listen.switchparam.song_comment");
    ConfigKey listenUsermoduleUrlPwdstrengthbyid = new ConfigKey("listen.usermodule.url.pwdstrengthbyid");
    /**
     * This is the only key with the game prefix.
     */
    ConfigKey gameTipsUrlContentchange = new ConfigKey("game.tips.url.contentchange");
    /**
     * The dchannel stats keys include gen and genv2, post, postv2 and postv3, plus
     * apmchannelpostv2. Separately, d.post and d.qrydid use a two-part d.<name> tail instead of
     * url.<name>.
     */
    ConfigKey listenStatsmoduleUrlDchannelgen = new ConfigKey("listen.statsmodule.url.dchannelgen");
    ConfigKey listenStatsmoduleUrlDchannelgenv2 = new ConfigKey("listen.statsmodule.url.dchannelgenv2");
    ConfigKey listenStatsmoduleUrlDchannelpost = new ConfigKey("listen.statsmodule.url.dchannelpost");
    ConfigKey listenStatsmoduleUrlApmchannelpostv2 = new ConfigKey("listen.statsmodule.url.apmchannelpostv2");
    ConfigKey listenStatsmoduleUrlDchannelpostv2 = new ConfigKey("listen.statsmodule.url.dchannelpostv2");
    ConfigKey listenStatsmoduleUrlDchannelpostv3 = new ConfigKey("listen.statsmodule.url.dchannelpostv3");
    ConfigKey listenStatsmoduleDPost = new ConfigKey("listen.statsmodule.d.post");
    ConfigKey listenOtherparamEventTrackingH5Blacklist = new ConfigKey("listen.otherparam.event_tracking_h5_blacklist");
    ConfigKey listenSwitchparamEventTrackingSys44 = new ConfigKey("listen.switchparam.event_tracking_sys44");
    ConfigKey listenStatsmoduleDQrydid = new ConfigKey("listen.statsmodule.d.qrydid");
    ConfigKey listenSwitchparamSendtodchannel = new ConfigKey("listen.switchparam.sendtodchannel");
    ConfigKey listenUtilmoduleUrlNetworkdetect = new ConfigKey("listen.utilmodule.url.networkdetect");
    ConfigKey listenSampleparamNetworkdetect = new ConfigKey("listen.sampleparam.networkdetect");
    /**
     * The history keys come in two naming styles. The first four use an action-first or get_ form
     * (history_add, history_del, history_del_mixid, get_history), and the _v2 keys put the verb
     * first (add_history_v2, del_history_v2, index_v2). Matching v1 and v2 keys therefore share no
     * common prefix to search by.
     */
    ConfigKey listenHistoryUrlHistoryAdd = new ConfigKey("listen.history.url.history_add");
    ConfigKey listenHistoryUrlHistoryDel = new ConfigKey("listen.history.url.history_del");
    ConfigKey listenHistoryUrlHistoryDelMixid = new ConfigKey("listen.history.url.history_del_mixid");
    ConfigKey listenHistoryUrlGetHistory = new ConfigKey("listen.history.url.get_history");
    ConfigKey listenHistoryUrlAddHistoryV2 = new ConfigKey("listen.history.url.add_history_v2");
    ConfigKey listenHistoryUrlDelHistoryV2 = new ConfigKey("listen.history.url.del_history_v2");
    ConfigKey listenHistoryUrlIndexV2 = new ConfigKey("listen.history.url.index_v2");
    ConfigKey listenUnicommoduleUrlQrycampusfuser = new ConfigKey("listen.unicommodule.url.qrycampusfuser");
    ConfigKey listenTemplateparamSharealbum = new ConfigKey("listen.templateparam.sharealbum");
    ConfigKey listenSwitchparamMobileRingtoneEntry = new ConfigKey("listen.switchparam.mobile_ringtone_entry");
    ConfigKey listenSwitchparamRingtoneModuleEntry = new ConfigKey("listen.switchparam.ringtone_module_entry");
    ConfigKey listenStatsmoduleUrlLogstats = new ConfigKey("listen.statsmodule.url.logstats");
    /**
     * login_mobile_yk, loginmobile and loginmobilev2 are three separate update keys, and the first
     * uses underscores where the others run the words together.
     */
    ConfigKey listenUsermoduleUpdateLoginMobileYk = new ConfigKey("listen.usermodule.update.login_mobile_yk");
    ConfigKey listenUsermoduleUrlCheckUpdate = new ConfigKey("listen.usermodule.url.check_update");
    ConfigKey listenUsermoduleUrlSetpwd = new ConfigKey("listen.usermodule.url.setpwd");
    ConfigKey listenUsermoduleUpdateLoginmobilev2 = new ConfigKey("listen.usermodule.update.loginmobilev2");
    /**
     * The mcenter keys run from here through the chat and check_msg keys. Keys from two other
     * module segments (kugroup2 and common.imstore) are mixed in. The module segment, not the
     * position in the file, decides which family a key belongs to.
     */
    ConfigKey listenMcenterUrlHistory = new ConfigKey("listen.mcenter.url.history");
    ConfigKey listenMcenterMessageFetch = new ConfigKey("listen.mcenter.message.fetch");
    ConfigKey listenMcenterUrlMultiHistory = new ConfigKey("listen.mcenter.url.multi_history");
    ConfigKey listenMcenterUrlUsePull = new ConfigKey("listen.mcenter.url.use_pull");
    ConfigKey listenMcenterUrlPullV2 = new ConfigKey("listen.mcenter.url.pull_v2");
    ConfigKey listenMcenterUrlRead = new ConfigKey("listen.mcenter.url.read");
    ConfigKey listenMcenterUrlSetting = new ConfigKey("listen.mcenter.url.setting");
    ConfigKey listenMcenterUrlSettingQryall = new ConfigKey("listen.mcenter.url.setting_qryall");
    ConfigKey listenMcenterUrlTagQryall = new ConfigKey("listen.mcenter.url.tag_qryall");
    ConfigKey listenMcenterUrlTagQrylist = new ConfigKey("listen.mcenter.url.tag_qrylist");
    ConfigKey listenMcenterUrlDelTag = new ConfigKey("listen.mcenter.url.del_tag");
    ConfigKey listenMcenterUrlDelMsg = new ConfigKey("listen.mcenter.url.del_msg");
    ConfigKey listenMcenterUrlBroadcastRead = new ConfigKey("listen.mcenter.url.broadcast_read");
    ConfigKey listenKugroup2GroupSurface = new ConfigKey("listen.kugroup2.group.surface");
    ConfigKey listenMcenterUrlBroadcastPull = new ConfigKey("listen.mcenter.url.broadcast_pull");
    ConfigKey listenMcenterUrlInviteRead = new ConfigKey("listen.mcenter.url.invite_read");
    ConfigKey listenMcenterUrlArrivrep = new ConfigKey("listen.mcenter.url.arrivrep");
    ConfigKey listenKugroup2MessageGroup = new ConfigKey("listen.kugroup2.message.group");
    ConfigKey listenKugroup2MessageTag = new ConfigKey("listen.kugroup2.message.tag");
    ConfigKey listenKugroup2GroupSync = new ConfigKey("listen.kugroup2.group.sync");
    ConfigKey listenMcenterUrlChatSend = new ConfigKey("listen.mcenter.url.chat_send");
    ConfigKey listenMcenterChatReply = new ConfigKey("listen.mcenter.chat.reply");
    /**
     * chat_send and reply_v2 use the url kind, while chat.reply uses chat as its kind. These are
     * three differently shaped strings within one module.
     */
    ConfigKey listenMcenterUrlReplyV2 = new ConfigKey("listen.mcenter.url.reply_v2");
    ConfigKey commonImstoreUrlStreamUpload = new ConfigKey("common.imstore.url.stream_upload");
    ConfigKey listenMcenterUrlCheckMsg = new ConfigKey("listen.mcenter.url.check_msg");
    ConfigKey listenSampleparamMessage = new ConfigKey("listen.sampleparam.message");
    ConfigKey listenMusicstoreMusicmallBuySummery = new ConfigKey("listen.musicstore.musicmall.buy_summery");
    ConfigKey listenKugroup2MemberGetUserGroups = new ConfigKey("listen.kugroup2.member.get_user_groups");
    /**
     * The ucenter and relation keys for photos, user info, lists and follows are mixed together.
     * Several have v2 or v4 variants, and t_ variants such as t_userinfo and t_follow_list are
     * separate strings from the plain ones.
     */
    ConfigKey listenUcenterUrlDelPhotos = new ConfigKey("listen.ucenter.url.del_photos");
    ConfigKey listenUcenterUrlGetPhotos = new ConfigKey("listen.ucenter.url.get_photos");
    ConfigKey listenRelationUrlUserinfo = new ConfigKey("listen.relation.url.userinfo");
    ConfigKey listenRelationUrlUserinfoV2 = new ConfigKey("listen.relation.url.userinfo_v2");
    ConfigKey listenRelationUrlTUserinfo = new ConfigKey("listen.relation.url.t_userinfo");
    ConfigKey listenRelationUrlGetListVer = new ConfigKey("listen.relation.url.get_list_ver");
    ConfigKey listenRelationUrlGetListVerV2 = new ConfigKey("listen.relation.url.get_list_ver_v2");
    ConfigKey listenRelationUrlFriendsList = new ConfigKey("listen.relation.url.friends_list");
    ConfigKey listenRelationUrlFollowList = new ConfigKey("listen.relation.url.follow_list");
    ConfigKey listenRelationUrlFollowListV2 = new ConfigKey("listen.relation.url.follow_list_v2");
    ConfigKey listenCloudlistmoduleUrlGetSingerlist = new ConfigKey("listen.cloudlistmodule.url.get_singerlist");
    ConfigKey listenRelationUrlTFollowList = new ConfigKey("listen.relation.url.t_follow_list");
    ConfigKey listenRelationUrlTFriendList = new ConfigKey("listen.relation.url.t_friend_list");
    ConfigKey listenRelationUrlFansList = new ConfigKey("listen.relation.url.fans_list");
    ConfigKey listenIdentityUrlGetStatusList = new ConfigKey("listen.identity.url.get_status_list");
    ConfigKey listenCloudlistmoduleUrlGetVsingerKgid = new ConfigKey("listen.cloudlistmodule.url.get_vsinger_kgid");
    ConfigKey listenRelationUrlTFansList = new ConfigKey("listen.relation.url.t_fans_list");
    ConfigKey listenRelationUrlFollow = new ConfigKey("listen.relation.url.follow");
    ConfigKey listenRelationUrlUnfollow = new ConfigKey("listen.relation.url.unfollow");
    ConfigKey listenRelationUrlGetStarinfoList = new ConfigKey("listen.relation.url.get_starinfo_list");
    ConfigKey listenRelationUrlSetLiveNotice = new ConfigKey("listen.relation.url.set_live_notice");
    ConfigKey listenSearchmoduleUrlUserSearch = new ConfigKey("listen.searchmodule.url.user_search");
    ConfigKey listenUcenterUrlGetMyInfo = new ConfigKey("listen.ucenter.url.get_my_info");
    ConfigKey listenUcenterUrlSetInfoVisible = new ConfigKey("listen.ucenter.url.set_info_visible");
    ConfigKey listenUcenterUrlGetInfoVisible = new ConfigKey("listen.ucenter.url.get_info_visible");
    ConfigKey listenUcenterUrlGetTaInfo = new ConfigKey("listen.ucenter.url.get_ta_info");
    ConfigKey listenUcenterUrlGetTaInfoV2 = new ConfigKey("listen.ucenter.url.get_ta_info_v2");
    ConfigKey listenUcenterUrlGetVisitors = new ConfigKey("listen.ucenter.url.get_visitors");
    ConfigKey listenUcenterUrlDelVisitor = new ConfigKey("listen.ucenter.url.del_visitor");
    ConfigKey listenUcenterUrlGetTopPhotos = new ConfigKey("listen.ucenter.url.get_top_photos");
    /**
     * These three photo keys use underscores only, with no dots at all. They fall outside the
     * dotted module layout, and a search for listen.relation misses them.
     */
    ConfigKey listenRelationGetPhotos = new ConfigKey("listen_relation_get_photos");
    ConfigKey listenRelationUpdatePhotos = new ConfigKey("listen_relation_update_photos");
    ConfigKey listenRelationDelPhotos = new ConfigKey("listen_relation_del_photos");
    /**
     * The photo update key has plain and _v2 forms. The auth key has a plain form and a
     * get_auth_json_v2 form. Their field names keep those differences.
     */
    ConfigKey listenUcenterUrlUpdateBgPic = new ConfigKey("listen.ucenter.url.update_bg_pic");
    ConfigKey listenUsermoduleUrlDrawGiveEligibility = new ConfigKey("listen.usermodule.url.draw_give_eligibility");
    ConfigKey listenUsermoduleUrlGetGiveEligibility = new ConfigKey("listen.usermodule.url.get_give_eligibility");
    ConfigKey listenUsermoduleUrlGetCurrentEligibility = new ConfigKey("listen.usermodule.url.get_current_eligibility");
    ConfigKey listenUcenterUrlUpdatePhotos = new ConfigKey("listen.ucenter.url.update_photos");
    ConfigKey listenUcenterUrlUpdatePhotosV2 = new ConfigKey("listen.ucenter.url.update_photos_v2");
    ConfigKey listenUcenterUrlGetAuth = new ConfigKey("listen.ucenter.url.get_auth");
    ConfigKey listenUcenterUrlGetAuthJsonV2 = new ConfigKey("listen.ucenter.url.get_auth_json_v2");
    /**
     * The ktv.user and show.mv keys sit among the listen.relation keys. Their prefixes differ, so
     * a search by prefix separates them even though they are next to each other here.
     */
    ConfigKey ktvUserUrlGetMyOpus = new ConfigKey("ktv.user.url.get_my_opus");
    ConfigKey ktvUserUrlGetPlayerOpus = new ConfigKey("ktv.user.url.get_player_opus");
    ConfigKey showMvUrlGetMyMvOpus = new ConfigKey("show.mv.url.get_my_mv_opus");
    ConfigKey listenRelationUrlBlacklist = new ConfigKey("listen.relation.url.blacklist");
    ConfigKey listenRelationUrlAddBlacklist = new ConfigKey("listen.relation.url.add_blacklist");
    ConfigKey listenRelationUrlDelBlacklist = new ConfigKey("listen.relation.url.del_blacklist");
    ConfigKey listenRelationUrlAddReport = new ConfigKey("listen.relation.url.add_report");
    ConfigKey listenRelationUrlVerifyFriend = new ConfigKey("listen.relation.url.verify_friend");
    ConfigKey listenRelationUrlInfoList = new ConfigKey("listen.relation.url.info_list");
    ConfigKey listenPerformUrlGetRecommendByCity = new ConfigKey("listen.perform.url.get_recommend_by_city");
    ConfigKey listenRelationUrlGetRel = new ConfigKey("listen.relation.url.get_rel");
    ConfigKey listenOtherparamMusicToolsText = new ConfigKey("listen.otherparam.music_tools_text");
    ConfigKey listenUtilmoduleUrlHotfixPatch = new ConfigKey("listen.utilmodule.url.hotfix_patch");
    ConfigKey listenUtilmoduleUrlHotfixReport = new ConfigKey("listen.utilmodule.url.hotfix_report");
    ConfigKey listenUtilmoduleUrlListenRate = new ConfigKey("listen.utilmodule.url.listen_rate");
    /**
     * This switchparam key and the vipmodule url key below it end in the same name,
     * channel_presented_vip. They are different strings because the module and kind segments
     * differ, and their field names differ only in those words.
     */
    ConfigKey listenSwitchparamChannelPresentedVip = new ConfigKey("listen.switchparam.channel_presented_vip");
    ConfigKey listenVipmoduleUrlChannelPresentedVip = new ConfigKey("listen.vipmodule.url.channel_presented_vip");
    ConfigKey listenBannermoduleUrlShowIndex = new ConfigKey("listen.bannermodule.url.show_index");
    ConfigKey showLiveUrlHomeGetShortTitle = new ConfigKey("show.live.url.home_get_short_title");
    ConfigKey listenRelationUrlApplyFriend = new ConfigKey("listen.relation.url.apply_friend");
    ConfigKey listenCloudlistmoduleUrlGetfansnum = new ConfigKey("listen.cloudlistmodule.url.getfansnum");
    ConfigKey listenCloudlistmoduleUrlCheckfollow = new ConfigKey("listen.cloudlistmodule.url.checkfollow");
    ConfigKey listenCloudlistmoduleUrlFollowSinger = new ConfigKey("listen.cloudlistmodule.url.follow_singer");
    /**
     * A mcenter interval key sits between the cloud list follow and unfollow singer keys. It
     * belongs to the mcenter family by its string, whatever its position.
     */
    ConfigKey listenMcenterPullOperatedInterval = new ConfigKey("listen.mcenter.pull_operated_interval");
    ConfigKey listenCloudlistmoduleUrlUnfollowSinger = new ConfigKey("listen.cloudlistmodule.url.unfollow_singer");
    /**
     * The key string contains a word that the field name leaves out, so the field name cannot be
     * turned back into the string. Search by the field name when looking for users of this key.
     */
    ConfigKey listenSwitchparamAllowAccountRegister = new ConfigKey("listen.switchparam.allow_kugou_account_register");
    ConfigKey listenSwitchparamMobileRegAutoSendCaptcha = new ConfigKey("listen.switchparam.mobile_reg_auto_send_captcha");
    ConfigKey listenSwitchparamThirdpartyLoginBindMobileSkip = new ConfigKey("listen.switchparam.thirdparty_login_bind_mobile_skip");
    ConfigKey listenSwitchparamAnalysysSdkCorrect = new ConfigKey("listen.switchparam.analysys_sdk_correct");
    ConfigKey listenStatsmoduleUrlFileLost = new ConfigKey("listen.statsmodule.url.file_lost");
    ConfigKey listenSampleparamAppFileDelete = new ConfigKey("listen.sampleparam.app_file_delete");
    ConfigKey listenUtilmoduleUrlUpdatePatch = new ConfigKey("listen.utilmodule.url.update_patch");
    ConfigKey listenUtilmoduleUrlUpdateReport = new ConfigKey("listen.utilmodule.url.update_report");
    ConfigKey listenSampleparamWshealth = new ConfigKey("listen.sampleparam.wshealth");
    ConfigKey listenUtilmoduleUrlBarrageexam = new ConfigKey("listen.utilmodule.url.barrageexam");
    ConfigKey listenSwitchparamBarrageexam = new ConfigKey("listen.switchparam.barrageexam");
    ConfigKey listenSwitchparamBarrageCommentMobileVerify = new ConfigKey("listen.switchparam.barrage_comment_mobile_verify");
    /**
     * The mv show keys are eight strings that share listen.mvmodule.show and differ in the last
     * segment: live_block, fx_block, common, recommend, fx_category, module, home, tab.
     */
    ConfigKey listenMvmoduleShowLiveBlock = new ConfigKey("listen.mvmodule.show.live_block");
    ConfigKey listenMvmoduleShowFxBlock = new ConfigKey("listen.mvmodule.show.fx_block");
    ConfigKey listenMvmoduleShowCommon = new ConfigKey("listen.mvmodule.show.common");
    ConfigKey listenMvmoduleShowRecommend = new ConfigKey("listen.mvmodule.show.recommend");
    ConfigKey listenMvmoduleShowFxCategory = new ConfigKey("listen.mvmodule.show.fx_category");
    ConfigKey listenMvmoduleShowModule = new ConfigKey("listen.mvmodule.show.module");
    ConfigKey listenMvmoduleShowHome = new ConfigKey("listen.mvmodule.show.home");
    ConfigKey listenMvmoduleShowTab = new ConfigKey("listen.mvmodule.show.tab");
    /**
     * These four pay switches form a grid of play or download crossed with lossless or hq. Each
     * cell is its own key and field.
     */
    ConfigKey listenSwitchparamPlayLosslessSongPay = new ConfigKey("listen.switchparam.play_lossless_song_pay");
    ConfigKey listenSwitchparamDownloadLosslessSongPay = new ConfigKey("listen.switchparam.download_lossless_song_pay");
    ConfigKey listenSwitchparamPlayHqSongPay = new ConfigKey("listen.switchparam.play_hq_song_pay");
    ConfigKey listenSwitchparamDownloadHqSongPay = new ConfigKey("listen.switchparam.download_hq_song_pay");
    ConfigKey listenAdmoduleUrlMobileLink = new ConfigKey("listen.admodule.url.mobile_link");
    ConfigKey listenAdmoduleShowLink = new ConfigKey("listen.admodule.show.link");
    ConfigKey listenSongLatestGetListenTotal = new ConfigKey("listen.song.latest.get_listen_total");
    ConfigKey listenSongLatestGetList = new ConfigKey("listen.song.latest.get_list");
    /**
     * This key uses underscores only, including a trailing _url. Like the photo keys above, it has
     * no dotted module segment.
     */
    ConfigKey listenRecentWeekRankListV2Url = new ConfigKey("listen_recent_week_rank_list_v2_url");
    ConfigKey listenSongLatestSetVisible = new ConfigKey("listen.song.latest.set_visible");
    /**
     * The field names here are shortened (listenUserGradeUrl, listenFaceVerifyUrl) and do not
     * follow the segment scheme. The strings are listen.usermodule.url.user_grade and
     * listen.usermodule.url.face_verify, so a search by derived name fails.
     */
    ConfigKey listenUserGradeUrl = new ConfigKey("listen.usermodule.url.user_grade");
    ConfigKey listenFaceVerifyUrl = new ConfigKey("listen.usermodule.url.face_verify");
    ConfigKey listenSongLatestGetVisible = new ConfigKey("listen.song.latest.get_visible");
    ConfigKey listenSongLatestGetListenUser = new ConfigKey("listen.song.latest.get_listen_user");
    ConfigKey listenSongLatestNotice = new ConfigKey("listen.song.latest.notice");
    ConfigKey listenSongClimaxAudio = new ConfigKey("listen.song.climax.audio");
    ConfigKey listenThresholdparamUpdateSongClimaxPartInfo = new ConfigKey("listen.thresholdparam.update_song_climax_part_info");
    /**
     * The mobile-code registration, sms verification and send-code keys each have versioned forms
     * (v3 and v4 for verify, v7 and v8 for send), and the versions that exist differ from one
     * operation to another.
     */
    ConfigKey listenUsermoduleRegByMobileCode = new ConfigKey("listen.usermodule.reg.by_mobile_code");
    ConfigKey listenUsermoduleRegByMobileCodeV3 = new ConfigKey("listen.usermodule.reg.by_mobile_code_v3");
    ConfigKey listenUtilmoduleThemePush = new ConfigKey("listen.utilmodule.theme.push");
    ConfigKey listenUsermoduleRiskRRegisterDev = new ConfigKey("listen.usermodule.risk.r_register_dev");
    ConfigKey listenUsermoduleVerifySmscodeV3 = new ConfigKey("listen.usermodule.verify.smscode_v3");
    ConfigKey listenUsermoduleVerifySmscodeV4 = new ConfigKey("listen.usermodule.verify.smscode_v4");
    ConfigKey listenUsermoduleUrlSendMobileCodeV7 = new ConfigKey("listen.usermodule.url.send_mobile_code_v7");
    ConfigKey listenUsermoduleUrlSendMobileCodeV8 = new ConfigKey("listen.usermodule.url.send_mobile_code_v8");
    /**
     * The verify-code login series uses several layouts: url.login_by_verifycode and its _v2 form,
     * loginbyverifycodev3 with only three segments, and login.by_verifycode_v4, _v6 and _v7. There
     * is no v5 constant.
     */
    ConfigKey listenUsermoduleUrlLoginByVerifycode = new ConfigKey("listen.usermodule.url.login_by_verifycode");
    ConfigKey listenUsermoduleUrlLoginByVerifycodeV2 = new ConfigKey("listen.usermodule.url.login_by_verifycode_v2");
    ConfigKey listenUsermoduleLoginbyverifycodev3 = new ConfigKey("listen.usermodule.loginbyverifycodev3");
    ConfigKey listenUsermoduleLoginByVerifycodeV4 = new ConfigKey("listen.usermodule.login.by_verifycode_v4");
    ConfigKey listenUsermoduleLoginByVerifycodeV6 = new ConfigKey("listen.usermodule.login.by_verifycode_v6");
    ConfigKey listenUsermoduleLoginByVerifycodeV7 = new ConfigKey("listen.usermodule.login.by_verifycode_v7");
    ConfigKey listenSwitchparamSmsLoginSetpwdProcess = new ConfigKey("listen.switchparam.sms_login_setpwd_process");
    /**
     * The kugroup2 text and buffer keys and the static help key have no url kind. Their third
     * segment names the setting directly (discover_rule_text, cannot_live_text,
     * voice_live_buffer_time).
     */
    ConfigKey listenKugroup2DiscoverRuleText = new ConfigKey("listen.kugroup2.discover_rule_text");
    ConfigKey listenKugroup2CannotLiveText = new ConfigKey("listen.kugroup2.cannot_live_text");
    ConfigKey listenStaticKugroupHelp = new ConfigKey("listen.static.kugroup.help");
    ConfigKey listenSwitchparamKugroupDiscoveryTooltip = new ConfigKey("listen.switchparam.kugroup_discovery_tooltip");
    ConfigKey listenKugroup2VoiceLiveBufferTime = new ConfigKey("listen.kugroup2.voice_live_buffer_time");
    /**
     * The two compete trend sample keys differ only in boot versus scan. Like the other
     * sampleparam keys, each is read independently.
     */
    ConfigKey listenSampleparamCompeteTrendStatsBoot = new ConfigKey("listen.sampleparam.compete_trend_stats_boot");
    ConfigKey listenSampleparamCompeteTrendStatsScan = new ConfigKey("listen.sampleparam.compete_trend_stats_scan");
    ConfigKey listenUsermoduleUrlBindOpenplatid = new ConfigKey("listen.usermodule.url.bind_openplatid");
    ConfigKey listenUsermoduleUrlUnbindOpenplatid = new ConfigKey("listen.usermodule.url.unbind_openplatid");
    /**
     * The mv, util show and so patch or report keys use kinds named video, show and so. The so
     * patch and report keys are separate from the utilmodule.url update_patch and update_report
     * keys above them.
     */
    ConfigKey listenMvmoduleVideoMatchByAudio = new ConfigKey("listen.mvmodule.video.match_by_audio");
    ConfigKey listenUtilmoduleShowAd = new ConfigKey("listen.utilmodule.show.ad");
    ConfigKey listenUtilmoduleSoPatch = new ConfigKey("listen.utilmodule.so.patch");
    ConfigKey listenUtilmoduleSoReport = new ConfigKey("listen.utilmodule.so.report");
    /**
     * These three keys use the show prefix. get_recommend and get_recommend_v2 are distinct
     * strings under show.room.shunt.
     */
    ConfigKey showFocusUrlFollowstar = new ConfigKey("show.focus.url.followstar");
    ConfigKey showRoomShuntGetRecommend = new ConfigKey("show.room.shunt.get_recommend");
    ConfigKey showRoomShuntGetRecommendV2 = new ConfigKey("show.room.shunt.get_recommend_v2");
    ConfigKey listenUsermoduleUrlCheckId = new ConfigKey("listen.usermodule.url.check_id");
    ConfigKey listenOtherparamColInstalledAppsReportInt = new ConfigKey("listen.otherparam.col_installed_apps_report_int");
    /**
     * The grade info key has plain and _v2 forms, and a ktv event key sits between them. The track
     * keys below use track as a module segment with no kind segment.
     */
    ConfigKey listenUsermoduleUrlGetGradeInfo = new ConfigKey("listen.usermodule.url.get_grade_info");
    ConfigKey ktvEventUrlAddressBookFriendLastOpusList = new ConfigKey("ktv.event.url.address_book_friend_last_opus_list");
    ConfigKey listenUsermoduleUrlGetGradeInfoV2 = new ConfigKey("listen.usermodule.url.get_grade_info_v2");
    ConfigKey listenTrackDeviceInfo = new ConfigKey("listen.track.device_info");
    ConfigKey listenTrackStream = new ConfigKey("listen.track.stream");
    ConfigKey listenStatsmoduleUrlVisualTrack = new ConfigKey("listen.statsmodule.url.visual_track");
    /**
     * The js kgcollect keys come as a plain key and a _https key. Choosing between them means
     * choosing the constant, because nothing here picks one from the other.
     */
    ConfigKey listenStatsmoduleJsKgcollect = new ConfigKey("listen.statsmodule.js.kgcollect");
    ConfigKey listenStatsmoduleJsKgcollectHttps = new ConfigKey("listen.statsmodule.js.kgcollect_https");
    ConfigKey listenSwitchparamEventTrackingH5Report = new ConfigKey("listen.switchparam.event_tracking_h5_report");
    /**
     * The personal fm keys mix otherparam and switchparam kinds. The door page key for the same
     * feature sits much further down.
     */
    ConfigKey listenOtherparamPersonalFmUploadLocalSongs = new ConfigKey("listen.otherparam.personal_fm_upload_local_songs");
    ConfigKey listenSwitchparamPersnfmActPassiveAction = new ConfigKey("listen.switchparam.persnfm_act_passive_action");
    ConfigKey listenOtherparamPersonalFmReportProfile = new ConfigKey("listen.otherparam.personal_fm_report_profile");
    /**
     * These pay_v2 switches share a stem under switchparam. The key text keeps the spelling
     * donwload for the dropdown button key, and its field name copies it, so search by that exact
     * text.
     */
    ConfigKey listenSwitchparamPayV2MasterSwitch = new ConfigKey("listen.switchparam.pay_v2_master_switch");
    ConfigKey listenSwitchparamPayV2LocalEncryptSongsPlay = new ConfigKey("listen.switchparam.pay_v2_local_encrypt_songs_play");
    ConfigKey listenSwitchparamPayV2DropdownDonwloadBtnText = new ConfigKey("listen.switchparam.pay_v2_dropdown_donwload_btn_text");
    ConfigKey listenSwitchparamPayV2NewToast = new ConfigKey("listen.switchparam.pay_v2_new_toast");
    /** Whether the fee-limited local list still marks the song now playing (MusicFeeHelper.isFeeLinkEnabled). */
    ConfigKey listenSwitchparamPayV2FeeLink = new ConfigKey("listen.switchparam.pay_v2_fee_link");
    /** Whether a tap on the song now playing pauses or resumes it (MusicFeeHelper.isPauseOnSameSong). */
    ConfigKey listenSwitchparamPauseOnSameSong = new ConfigKey("listen.switchparam.pause_on_same_song");
    /**
     * This image code key has a _v2 form of get_img_code_ex. The password login v6 and v7 keys
     * that continue the login series also sit here.
     */
    ConfigKey listenUsermoduleUrlGetImgCodeExV2 = new ConfigKey("listen.usermodule.url.get_img_code_ex_v2");
    ConfigKey listenUsermoduleUrlLoginbypwdv6 = new ConfigKey("listen.usermodule.url.loginbypwdv6");
    ConfigKey listenUsermoduleLoginByPwdV7 = new ConfigKey("listen.usermodule.login.by_pwd_v7");
    ConfigKey listenUtilmoduleUrlUploadimg = new ConfigKey("listen.utilmodule.url.uploadimg");
    ConfigKey listenLyricmoduleUrlMobileupload = new ConfigKey("listen.lyricmodule.url.mobileupload");
    ConfigKey listenSwitchparamPassRecommendArgs = new ConfigKey("listen.switchparam.pass_recommend_args");
    /**
     * The show.mv.shortvideo keys differ only in the last segment: hot, city_entry, focus_has_new,
     * focus, textlink and link.
     */
    ConfigKey showMvShortvideoHot = new ConfigKey("show.mv.shortvideo.hot");
    ConfigKey showMvShortvideoCityEntry = new ConfigKey("show.mv.shortvideo.city_entry");
    ConfigKey showMvShortvideoFocusHasNew = new ConfigKey("show.mv.shortvideo.focus_has_new");
    ConfigKey showMvShortvideoFocus = new ConfigKey("show.mv.shortvideo.focus");
    ConfigKey showMvShortvideoTextlink = new ConfigKey("show.mv.shortvideo.textlink");
    ConfigKey showMvShortvideoLink = new ConfigKey("show.mv.shortvideo.link");
    ConfigKey listenUsermoduleUrlUnbindByVerifycode = new ConfigKey("listen.usermodule.url.unbind_by_verifycode");
    ConfigKey listenUsermoduleUrlUnbindOpenplatidByToken = new ConfigKey("listen.usermodule.url.unbind_openplatid_by_token");
    ConfigKey listenSwitchparamPersonalDataComplete = new ConfigKey("listen.switchparam.personal_data_complete");
    ConfigKey listenStaticAccountHelpBinding = new ConfigKey("listen.static.account.help_binding");
    /**
     * The lyric download, lyric id and tracker pidversion keys follow. tracker_pidversion and its
     * companion key are two strings that differ only in a suffix.
     */
    ConfigKey listenSampleparamAutoDownloadLyrics = new ConfigKey("listen.sampleparam.auto_download_lyrics");
    ConfigKey listenLyricmoduleUrlGetUidKrcIds = new ConfigKey("listen.lyricmodule.url.get_uid_krc_ids");
    ConfigKey listenStoragemoduleTrackerPidversion = new ConfigKey("listen.storagemodule.tracker_pidversion");
    ConfigKey listenStoragemoduleTrackerPidversionSercret = new ConfigKey("listen.storagemodule.tracker_pidversion_sercret");
    ConfigKey listenSwitchparamEnableCreateSonglist = new ConfigKey("listen.switchparam.enable_create_songlist");
    ConfigKey listenSwitchparamRtReportPlayAct = new ConfigKey("listen.switchparam.rt_report_play_act");
    /**
     * The king subgroup keys use king as their kind (get_unikey, qry_mob, qry_sub). kcardnetagent
     * under the url kind belongs to the same module.
     */
    ConfigKey listenUnicommoduleKingGetUnikey = new ConfigKey("listen.unicommodule.king.get_unikey");
    ConfigKey listenUnicommoduleKingQryMob = new ConfigKey("listen.unicommodule.king.qry_mob");
    ConfigKey listenUnicommoduleKingQrySub = new ConfigKey("listen.unicommodule.king.qry_sub");
    ConfigKey listenUnicommoduleUrlKcardnetagent = new ConfigKey("listen.unicommodule.url.kcardnetagent");
    /**
     * These _v2 song keys extend the add_song and delete_songs series declared near the top of the
     * cloud list block. The v4 forms are also there.
     */
    ConfigKey listenCloudlistmoduleUrlAddSongV2 = new ConfigKey("listen.cloudlistmodule.url.add_song_v2");
    ConfigKey listenCloudlistmoduleUrlDeleteSongsV2 = new ConfigKey("listen.cloudlistmodule.url.delete_songs_v2");
    /**
     * The music cloud keys span storagemodule (pid, trackerkey, tracker and tracker_v2),
     * switchparam, sampleparam and cloudlistmodule music and bss kinds. They are grouped by
     * position but not by any one prefix.
     */
    ConfigKey listenStoragemoduleMusiccloudPid = new ConfigKey("listen.storagemodule.musiccloud_pid");
    ConfigKey listenStoragemoduleMusiccloudTrackerkey = new ConfigKey("listen.storagemodule.musiccloud_trackerkey");
    ConfigKey listenStoragemoduleMusiccloudTracker = new ConfigKey("listen.storagemodule.musiccloud.tracker");
    ConfigKey listenStoragemoduleMusiccloudTrackerV2 = new ConfigKey("listen.storagemodule.musiccloud.tracker_v2");
    ConfigKey listenSwitchparamEnableMusiccloud = new ConfigKey("listen.switchparam.enable_musiccloud");
    ConfigKey listenSampleparamMusiccloudEntry = new ConfigKey("listen.sampleparam.musiccloud_entry");
    ConfigKey listenCloudlistmoduleMusicAddFiles = new ConfigKey("listen.cloudlistmodule.music.add_files");
    ConfigKey listenCloudlistmoduleMusicAddFilesV3 = new ConfigKey("listen.cloudlistmodule.music.add_files_v3");
    ConfigKey listenCloudlistmoduleMusicDelFiles = new ConfigKey("listen.cloudlistmodule.music.del_files");
    ConfigKey listenCloudlistmoduleMusicGetVersion = new ConfigKey("listen.cloudlistmodule.music.get_version");
    ConfigKey listenCloudlistmoduleMusicGetVersionLight = new ConfigKey("listen.cloudlistmodule.music.get_version_light");
    ConfigKey listenCloudlistmoduleMusicGetList = new ConfigKey("listen.cloudlistmodule.music.get_list");
    ConfigKey listenCloudlistmoduleBssAuth = new ConfigKey("listen.cloudlistmodule.bss.auth");
    ConfigKey listenCloudlistmoduleBssMultipartInitV2 = new ConfigKey("listen.cloudlistmodule.bss.multipart_init_v2");
    ConfigKey listenCloudlistmoduleBssMultipartInitV2Alt = new ConfigKey("listen.cloudlistmodule.bss.multipart_init_v2");
    /**
     * multipart_init_v4 joins the bss keys. The bss.auth key above it uses the same bss kind.
     */
    ConfigKey listenCloudlistmoduleBssMultipartInitV4 = new ConfigKey("listen.cloudlistmodule.bss.multipart_init_v4");
    /**
     * This key uses addr as its kind under utilmodule.
     */
    ConfigKey listenUtilmoduleAddrClientInfoGather = new ConfigKey("listen.utilmodule.addr.client_info_gather");
    ConfigKey listenOtherparamPersonalFmDoorPage = new ConfigKey("listen.otherparam.personal_fm_door_page");
    /**
     * The hifi keys use static, magazine, point, welfare, url, store, login, member, business,
     * push and listen kinds. They continue through the listen duration and card keys further down,
     * mixed in with usermodule and switchparam keys.
     */
    ConfigKey listenHifiStaticVip = new ConfigKey("listen.hifi.static.vip");
    ConfigKey listenHifiStaticVipGrade = new ConfigKey("listen.hifi.static.vip_grade");
    ConfigKey listenHifiStaticVipExchange = new ConfigKey("listen.hifi.static.vip_exchange");
    ConfigKey listenHifiStaticVipPay = new ConfigKey("listen.hifi.static.vip_pay");
    /**
     * This key uses the hw prefix and has no listen segment, so it is the only key in the file
     * whose field name starts with hw.
     */
    ConfigKey hwHifiSongPrivilege = new ConfigKey("hw.hifi.song.privilege");
    ConfigKey listenHifiMagazineList = new ConfigKey("listen.hifi.magazine.list");
    ConfigKey listenHifiPointAddByShare = new ConfigKey("listen.hifi.point.add_by_share");
    ConfigKey listenHifiWelfareSettask = new ConfigKey("listen.hifi.welfare.settask");
    ConfigKey listenHifiWelfareTask = new ConfigKey("listen.hifi.welfare.task");
    ConfigKey listenHifiStaticWelfare = new ConfigKey("listen.hifi.static.welfare");
    ConfigKey listenSwitchparamViperWelfare = new ConfigKey("listen.switchparam.viper_welfare");
    ConfigKey listenSwitchparamViperWelfarePopup = new ConfigKey("listen.switchparam.viper_welfare_popup");
    ConfigKey listenSwitchparamH5UseHttps = new ConfigKey("listen.switchparam.h5_use_https");
    ConfigKey listenHifiUrlFwmanager = new ConfigKey("listen.hifi.url.fwmanager");
    ConfigKey listenHifiStaticVipAgreement = new ConfigKey("listen.hifi.static.vip_agreement");
    /** The carriers' sign-in terms pages that the one-key login links to (FragmentLauncher.openOperatorAgreement*). */
    ConfigKey listenUsermoduleStaticAgreementCmcc = new ConfigKey("listen.usermodule.static.agreement_cmcc");
    ConfigKey listenUsermoduleStaticAgreementUnicom = new ConfigKey("listen.usermodule.static.agreement_unicom");
    ConfigKey listenUsermoduleStaticAgreementTelecom = new ConfigKey("listen.usermodule.static.agreement_telecom");
    /**
     * album.search and special.search follow the module.<noun>.search layout of song.search above,
     * not url.<name>.
     */
    ConfigKey listenSearchmoduleAlbumSearch = new ConfigKey("listen.searchmodule.album.search");
    ConfigKey listenSearchmoduleSpecialSearch = new ConfigKey("listen.searchmodule.special.search");
    ConfigKey listenHifiStoreGetStoreGeneral = new ConfigKey("listen.hifi.store.get_store_general");
    ConfigKey listenHifiUrlGetGeneralConfig = new ConfigKey("listen.hifi.url.get_general_config");
    ConfigKey listenUsermoduleOpenWeixinLogin = new ConfigKey("listen.usermodule.open.weixin_login");
    ConfigKey listenHifiPointQuery = new ConfigKey("listen.hifi.point.query");
    ConfigKey listenHifiLoginTimesInfo = new ConfigKey("listen.hifi.login.times.info");
    ConfigKey listenHifiMemberVipuser = new ConfigKey("listen.hifi.member.vipuser");
    ConfigKey listenUsermoduleInfoCheckMobileBind = new ConfigKey("listen.usermodule.info.check_mobile_bind");
    ConfigKey listenUsermoduleUrlCheckBindState = new ConfigKey("listen.usermodule.url.check_bind_state");
    ConfigKey listenHifiMemberSetlogin = new ConfigKey("listen.hifi.member.setlogin");
    ConfigKey listenHifiBusinessInstall = new ConfigKey("listen.hifi.business.install");
    ConfigKey listenHifiPushPopup = new ConfigKey("listen.hifi.push.popup");
    ConfigKey listenSpecialmoduleUrlCollectionAudioV2 = new ConfigKey("listen.specialmodule.url.collection_audio_v2");
    /**
     * get_my_info_v2 and get_ta_info_v4 extend the earlier ucenter get_my_info, get_ta_info and
     * get_ta_info_v2 keys. No v3 constant exists for get_ta_info.
     */
    ConfigKey listenUcenterUrlGetMyInfoV2 = new ConfigKey("listen.ucenter.url.get_my_info_v2");
    ConfigKey listenUcenterUrlGetTaInfoV4 = new ConfigKey("listen.ucenter.url.get_ta_info_v4");
    ConfigKey listenHifiLoginCopyrightCheckboxStatus = new ConfigKey("listen.hifi.login_copyright_checkbox_status");
    ConfigKey listenHifiListenDuration = new ConfigKey("listen.hifi.listen.duration");
    /**
     * This common.switch key sits among hifi and specialmodule keys. Its prefix, not its position,
     * puts it with the other common switches.
     */
    ConfigKey commonSwitchKpiOaidReport = new ConfigKey("common.switch.kpi_oaid_report");
    /**
     * collection_v2 is declared before the plain collection key. Declaration order has no link to
     * version order.
     */
    ConfigKey listenSpecialmoduleUrlCollectionV2 = new ConfigKey("listen.specialmodule.url.collection_v2");
    ConfigKey listenSpecialmoduleUrlCollection = new ConfigKey("listen.specialmodule.url.collection");
    ConfigKey listenOtherparamGuessyoulikeDataReportInt8 = new ConfigKey("listen.otherparam.guessyoulike_data_report_int=8");
    /**
     * update_recommend_switch_v2 and recommend_switch are different operations, and only one of
     * them carries a version suffix.
     */
    ConfigKey ktvCommonUrlUpdateRecommendSwitchV2 = new ConfigKey("ktv.common.url.update_recommend_switch_v2");
    ConfigKey ktvCommonUrlRecommendSwitch = new ConfigKey("ktv.common.url.recommend_switch");
    ConfigKey listenSwitchparamSandboxInfoV2 = new ConfigKey("listen.switchparam.sandbox.info_v2");
    ConfigKey listenHifiListenCard = new ConfigKey("listen.hifi.listen.card");
    /**
     * The young mode keys mix a common.url H5 key, two switchparam keys and two common.url info
     * keys (update and get). The radio recommend key sits just before them.
     */
    ConfigKey listenRadiomoduleUrlSongRecommend = new ConfigKey("listen.radiomodule.url.song_recommend");
    ConfigKey listenCommonUrlH5YoungmodeAppeal = new ConfigKey("listen.common.url.h5_youngmode_appeal");
    ConfigKey listenSwitchparamYoungmodeAppeal = new ConfigKey("listen.switchparam.youngmode_appeal");
    ConfigKey listenSwitchparamTeenagerMode = new ConfigKey("listen.switchparam.teenager_mode");
    ConfigKey listenCommonUrlUpdateYoungModeInfo = new ConfigKey("listen.common.url.update_young_mode_info");
    ConfigKey listenCommonUrlGetYoungModeInfo = new ConfigKey("listen.common.url.get_young_mode_info");
    ConfigKey listenUsermoduleUrlGetLoginExtendInfoV1 = new ConfigKey("listen.usermodule.url.get_login_extend_info_v1");
    /**
     * device_v2 extends the common.message.url.device key near the middle of the file. Both remain
     * declared, and a caller's choice between them is made by which constant it uses.
     */
    ConfigKey commonMessageUrlDeviceV2 = new ConfigKey("common.message.url.device_v2");
    ConfigKey listenSwitchparamLyricAnOnBoard = new ConfigKey("listen.switchparam.lyric_an_on-board");
    ConfigKey listenUsermoduleVerifycodeVerifyUserInfo = new ConfigKey("listen.usermodule.verifycode.verify_user_info");
    ConfigKey listenUsermoduleUrlCheckThirdBindV3 = new ConfigKey("listen.usermodule.url_check_third_bind_v3");
    ConfigKey listenViperSwitchparamBindPhoneH5Entry = new ConfigKey("listen.viper_switchparam.bind_phone_h5_entry");
    ConfigKey listenUsermoduleStaticVerifySlide = new ConfigKey("listen.usermodule.static.verify_slide");
    ConfigKey listenSwitchparamOpenTrackriskRate = new ConfigKey("listen.switchparam.open_trackrisk_rate");
    /**
     * These five keys put a verb as the module segment (upload, get, delete) followed by a shared
     * noun and a final word. The field names read as listenUpload…, listenGet… and listenDelete…,
     * not listen<module>….
     */
    ConfigKey listenUploadBaojiData = new ConfigKey("listen.upload.baoji.data");
    ConfigKey listenGetBaojiList = new ConfigKey("listen.get.baoji.list");
    ConfigKey listenGetBaojiData = new ConfigKey("listen.get.baoji.data");
    ConfigKey listenDeleteBaojiData = new ConfigKey("listen.delete.baoji.data");
    ConfigKey listenGetBaojiVersion = new ConfigKey("listen.get.baoji.version");
    ConfigKey listenSwitchparamDownengineHttpsSupport = new ConfigKey("listen.switchparam.downengine_https_support");
    /**
     * The music cloud keys here (autobackup_percent, add_cloud_music, query_status and the three
     * access and list keys further on) use musiccloud as the module segment, unlike the
     * storagemodule musiccloud keys above.
     */
    ConfigKey listenMusiccloudAutobackupPercent = new ConfigKey("listen.musiccloud.autobackup_percent");
    ConfigKey listenOtherparamMusiccloudUploadType = new ConfigKey("listen.otherparam.musiccloud_upload_type");
    /**
     * This key starts with realtime, a prefix used again for the play config key at the end of
     * this interface.
     */
    ConfigKey realtimeListenSwitchSafeCommon = new ConfigKey("realtime.listen.switch.safe.common");
    ConfigKey listenUsbVolumeStep = new ConfigKey("listen.usb.volume_step");
    ConfigKey listenMusiccloudAddCloudMusic = new ConfigKey("listen.musiccloud.add_cloud_music");
    ConfigKey listenMusiccloudQueryStatus = new ConfigKey("listen.musiccloud.query_status");
    /**
     * The static query and privacy keys sit under different modules: static.query for imsi and
     * packages, privacy for the mac switch, and switchparam for the androidid switch.
     */
    ConfigKey listenStaticQueryImsi = new ConfigKey("listen.static.query.imsi");
    ConfigKey listenSwitchparamGetAndroidid = new ConfigKey("listen.switchparam.get_androidid");
    ConfigKey listenPrivacyRealmacGetSwitch = new ConfigKey("listen.privacy.realmac.get.switch");
    ConfigKey listenStaticQueryPackages = new ConfigKey("listen.static.query.packages");
    ConfigKey listenAdmoduleSplashUseGdtTuringOaid = new ConfigKey("listen.admodule.splash.use_gdt_turing_oaid");
    /**
     * The permission rational dialog switch and its block interval key sit under switchparam. The
     * interval key has a four-part tail (switchparam.rational.block.interval), and the field name
     * joins it as SwitchparamRationalBlockInterval.
     */
    ConfigKey listenSwitchparamPermissionRationalDialog = new ConfigKey("listen.switchparam.permission_rational_dialog");
    ConfigKey listenSwitchparamRationalBlockInterval = new ConfigKey("listen.switchparam.rational.block.interval");
    /**
     * This key has no module segment: url follows listen directly. The field name
     * listenUrlGetCommonPopInfo reflects that.
     */
    ConfigKey listenUrlGetCommonPopInfo = new ConfigKey("listen.url.get_common_pop_info");
    ConfigKey listenMusiccloudGetBaiduAccessToken = new ConfigKey("listen.musiccloud.get_baidu_access_token");
    ConfigKey listenMusiccloudGetBaiduInfo = new ConfigKey("listen.musiccloud.get_baidu_info");
    ConfigKey listenMusiccloudGetBaiduMultimediaList = new ConfigKey("listen.musiccloud.get_baidu_multimedia_list");
    /**
     * The viper and batch keys use the verb phrase as the last segment with no kind segment.
     * get_recomm_data and get_single_song_data share the viper module.
     */
    ConfigKey listenViperGetRecommData = new ConfigKey("listen.viper.get_recomm_data");
    ConfigKey listenViperGetSingleSongData = new ConfigKey("listen.viper.get_single_song_data");
    ConfigKey listenBatchGetSingleSongInfo = new ConfigKey("listen.batch.get_single_song_info");
    /**
     * This switch has a four-part tail, play.clear_music_cache, under switchparam. The field name
     * folds it into listenSwitchparamPlayClearMusicCache.
     */
    ConfigKey listenSwitchparamPlayClearMusicCache = new ConfigKey("listen.switchparam.play.clear_music_cache");
    ConfigKey listenUsermoduleVerifycodeVerifyFaceInfoApp = new ConfigKey("listen.usermodule.verifycode.verify_face_info_app");
    ConfigKey listenSwitchparamUseNewCloudTracker = new ConfigKey("listen.switchparam.use_new_cloud_tracker");
    ConfigKey commonSwitchKeepMessage = new ConfigKey("common.switch.keep_message");
    ConfigKey listenSwitchparamDeleteLocalMusicFile = new ConfigKey("listen.switchparam.delete_local_music_file");
    /**
     * The public download keys use download as the module and a plain name: public_enable, and
     * public_blacklist_brand for a brand list.
     */
    ConfigKey listenDownloadPublicEnable = new ConfigKey("listen.download.public_enable");
    ConfigKey listenDownloadPublicBlacklistBrand = new ConfigKey("listen.download.public_blacklist_brand");
    /**
     * The ktv bss authorization, device id query, uuid switch, account status v2, cache privilege
     * and play safe config keys follow. Each has its own module segment.
     */
    ConfigKey ktvCommonBssAuthorizationNew = new ConfigKey("ktv.common.bss.authorization_new");
    ConfigKey listenStatsmoduleDeviceidQuery = new ConfigKey("listen.statsmodule.deviceid_query");
    ConfigKey listenSwitchparamNewUuidEnable = new ConfigKey("listen.switchparam.new_uuid_enable");
    ConfigKey listenUsermoduleUrlGetAccountStatusV2 = new ConfigKey("listen.usermodule.url.get_account_status_v2");
    ConfigKey listenSonglistUrlCachePrivilege = new ConfigKey("listen.songlist.url.cache_privilege");
    ConfigKey listenPlaySafeConfig = new ConfigKey("listen.play.safe.config");
    /** FeeChecker.isListenPrivilegeSwitchOn: any value but 0 is on. */
    ConfigKey LISTEN_PRIVILEGE_SWITCH = new ConfigKey("listen.switchparam.listen_privilege");
    /**
     * This is the last key declared directly in this interface. It shares the realtime prefix with
     * the earlier safe common key.
     */
    ConfigKey realtimeListenSwitchPlayConfig = new ConfigKey("realtime.listen.switch.play.config");

    /**
     * Holds a second set of keys and is implicitly public and static as a member of the outer
     * interface. Initializing it constructs only the keys below it and does not touch the outer
     * constants. Fourteen keys are declared. The sharedKeys array lists nine of them, and the
     * first five declared (the entry sample, the two native crash keys and the two process keys)
     * are left out.
     */
    interface FireeyeConfigKeys {
        ConfigKey listenSampleFireeyeEntrySample = new ConfigKey("listen.sample.fireeye.entry_sample");
        ConfigKey listenSwitchparamFireeyeEnableNativeCrashProtect = new ConfigKey("listen.switchparam.fireeye.enable_native_crash_protect");
        ConfigKey listenSwitchparamFireeyeEnableNativeCrashTimes = new ConfigKey("listen.switchparam.fireeye.enable_native_crash_times");
        ConfigKey listenSampleFireeyeSupportProcessInfo = new ConfigKey("listen.sample.fireeye.support_process_info");
        ConfigKey listenSampleFireeyeSupportProcessMemory = new ConfigKey("listen.sample.fireeye.support_process_memory");
        ConfigKey listenSwitchparamBootsplash = new ConfigKey("listen.switchparam.bootsplash");
        ConfigKey commonSwitchCarrierktv = new ConfigKey("common.switch.carrierktv");
        ConfigKey commonSwitchCarriershow = new ConfigKey("common.switch.carriershow");
        ConfigKey listenAdmoduleIndexAdRotationConf = new ConfigKey("listen.admodule.index_ad_rotation_conf");
        ConfigKey listenAdmoduleIndexAdMaxRotation = new ConfigKey("listen.admodule.index_ad_max_rotation");
        ConfigKey listenSwitchparamNavAdvertiseEntry = new ConfigKey("listen.switchparam.nav_advertise_entry");
        ConfigKey listenSampleparamBehavior = new ConfigKey("listen.sampleparam.behavior");
        ConfigKey listenSampleparamBehaviorcycle = new ConfigKey("listen.sampleparam.behaviorcycle");
        ConfigKey listenSwitchparamRtReqSplash = new ConfigKey("listen.switchparam.rt_req_splash");
        /**
         * The array stores references to the same ConfigKey objects as the fields above it, so an
         * identity comparison against a field matches the array element. Its entries follow the
         * order the fields are declared in. It must stay below every key it lists, because a
         * simple-name reference to a field whose declaration comes later in a field initializer is
         * an illegal forward reference and will not compile.
         */
        ConfigKey[] sharedKeys = {listenSwitchparamBootsplash, commonSwitchCarrierktv, commonSwitchCarriershow, listenAdmoduleIndexAdRotationConf, listenAdmoduleIndexAdMaxRotation, listenSwitchparamNavAdvertiseEntry, listenSampleparamBehavior, listenSampleparamBehaviorcycle, listenSwitchparamRtReqSplash};
    }

    /** Feature switches read from the mini config (MiniConfigManager). */
    interface FeatureKeys {
        /** 1 when the feature entry is switched on (NavigationUtils.isFeatureSwitchOn). */
        ConfigKey FEATURE_SWITCH = new ConfigKey("listen.switchparam.feature_switch");
    }
}
