/*
 * Holds the state shared by album detail screens: the values read from the fragment arguments when
 * the screen opens, and an AlbumDetailInfo2. Once setAlbumDetail stores that detail, most getters
 * take their value from it, and they fall back to the argument values while it is null. Subclasses
 * call initArguments to fill the fallbacks, then supply the detail, the adapter and the listener.
 * Other code reads the album through these getters, checks paid status with isFeeAlbum, writes a
 * history record with saveAlbumRecord and finds a matching saved playlist with
 * getCollectedPlaylistId.
 */
package com.zaltatro.android.netmusic.album.detail.ui;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.album.detail.adapter.AlbumDetailAdapter;
import com.zaltatro.android.netmusic.album.detail.presenter.AlbumDetailListener;
import com.zaltatro.android.netmusic.album.detail.entity.AlbumDetailInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.musicfees.FeeChecker;

import java.util.List;

public abstract class AlbumBaseDetailFragment
        extends DelegateFragment
{

    public static String KEY_IS_FOR_LOCAL = "is_for_local";

    /**
     * Starts at -1 and changes only through setDetailType.
     */
    protected int detailType = -1;

    protected AlbumDetailInfo2 albumDetail;       // 专辑详情信息
    protected int albumId;                   //专辑id
    protected String albumName;               //专辑名称
    protected int singerId;                   //歌手id
    private String imageUrl;                   //封面地址

    protected String singerName;               // 歌手名字

    /**
     * Recomputed each time getCollectedPlaylistId runs while a detail is set; otherwise that
     * method returns whatever was stored last.
     */
    protected int collectedPlaylistId = 0;                  //用来区分是不是已经收藏到我的音乐。0表示没有
    protected int localListId = 0;

    protected boolean autoPlay;
    protected boolean fromWelfare;

    protected int welfareTaskId;

    protected boolean fromAlbumStoreAsset = false;

    protected AlbumDetailListener albumDetailListener;

    /**
     * Starts false and is changed only through setLoaded.
     */
    private boolean loaded = false;


    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int type) {
        detailType = type;
    }

    public AlbumDetailInfo2 getAlbumDetail() {
        return albumDetail;
    }

    public void setAlbumDetail(AlbumDetailInfo2 albumInfo) {
        this.albumDetail = albumInfo;
    }

    public FeeSong getFeeSong() {
        return albumDetail != null ? albumDetail.getPrice() : null;
    }

    public int getAlbumId() {
        return albumDetail != null ? albumDetail.getAlbumId() : albumId;
    }

    public String getAlbumName() {
        // An empty name in the detail counts as missing: with a detail name of "" and an argument
        // name of "X", this returns "X".
        return albumDetail != null ? (!StringUtils.isEmpty(albumDetail.getAlbumName()) ? albumDetail.getAlbumName() : albumName) : albumName;
    }

    public long getUserId() {
        return UserVipHelper.getUserId();
    }

    public String getSingerName() {
        // Unlike getAlbumName, this has no emptiness check, so once a detail is set its singer
        // name is returned even when it is null or empty.
        return albumDetail != null ? albumDetail.getSingerName() : singerName;
    }

    public int getSingerId() {
        return albumDetail != null ? albumDetail.getSingerId() : singerId;
    }

    public int getCollectedPlaylistId() {
        // With no detail, nothing is looked up and the last stored value is returned (0 at first).
        // With a detail, the int that countMusiclibPlaylists returns for the album id and argument
        // 2 is stored in localListId and used as a playlist id; a found playlist yields its id,
        // otherwise 0.
        if (albumDetail != null) {
            localListId = KGPlayListDao.countMusiclibPlaylists(albumDetail.getAlbumId(), 2);

            Playlist p = KGPlayListDao.getPlaylistById((long) localListId);
            if (p != null) {
                collectedPlaylistId = p.getPlaylistId();
            } else {
                collectedPlaylistId = 0;
            }
        }

        return collectedPlaylistId;
    }

    public List<KGMusicForUI> getSongList() {
        // The base returns null; subclasses that hold songs override this.
        return null;
    }

    protected void initArguments() {
        // The fragment must have arguments, since getArguments() is dereferenced for each key.
        // Missing int keys read as 0 and missing string keys as null.
        albumName = getArguments().getString("mTitle");
        albumId = getArguments().getInt("albumid");
        imageUrl = getArguments().getString("imageurl");
        singerId = getArguments().getInt("singerid");
        singerName = getArguments().getString("singer");
        autoPlay = getArguments().getBoolean("isauto_play", false);
        fromAlbumStoreAsset = getArguments().getBoolean("is_from_asset_and_albumstore_asset", false);
        // Each welfare field is overwritten only when its key is present, so an absent key keeps
        // the field's current value.
        if (getArguments().containsKey("from_welfare")) {
            fromWelfare = getArguments().getBoolean("from_welfare");
        }
        if (getArguments().containsKey("welfare_taskid")) {
            welfareTaskId = getArguments().getInt("welfare_taskid");
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public String getImageUrl() {
        // Uses the same fallback as getAlbumName: an empty cover in the detail yields the argument
        // image URL.
        return albumDetail != null ? (!StringUtils.isEmpty(albumDetail.getCover()) ? albumDetail.getCover() : imageUrl) : imageUrl;
    }

    /**
     * Builds a history record from the getters, so detail values win over argument values. It
     * stamps the record with the current time and user and passes it to PlaylistDao with true as
     * the second argument.
     */
    public void saveAlbumRecord(int flag) {
        AlbumItem albumItem = new AlbumItem();

        albumItem.setAlbumId(getAlbumId());
        albumItem.setAlbumName(getAlbumName());
        albumItem.setImageUrl(getImageUrl());
        albumItem.setSingerName(getSingerName());
        albumItem.setUserId(UserVipHelper.getUserId());
        albumItem.setFlag(flag);
        albumItem.setTime(System.currentTimeMillis());
        albumItem.setType(AlbumItem.TYPE_DEFAULT);
        // albumDetail must be set before this call, because its privilege is read without a check.
        // Any non-zero privilege sets the fee flag, which is broader than hasFeeMask: privilege 4
        // marks the record as paid while isFeeAlbum returns false.
        if ((this.albumDetail.getPrivilege()) != 0) {
            albumItem.setFeeFlag(1);
        }

        PlaylistDao.insertOrUpdatePlaylist(albumItem, true);
    }

    public boolean isFeeAlbum() {
        if (albumDetail == null) {
            return false;
        }
        // Both the privilege bits and the global fee switch must agree; with the switch off, every
        // album reads as free.
        return (hasFeeMask(albumDetail.getPrivilege())) && FeeChecker.isMusicFeeSwitchOn();
    }

    public abstract AlbumDetailAdapter getAlbumAdapter();

    public AlbumDetailListener getAlbumDetailListener() {
        return albumDetailListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean b) {
        loaded = b;
    }

    private boolean hasFeeMask(int feeMask) {
        // True when bit 0x2 or bit 0x8 is set: privileges 10 (0x2|0x8) and 2 pass, while 4 and 1
        // do not.
        return ((0x2 == (feeMask & 0x2)) || (0x8 == (feeMask & 0x8)));
    }

}
