/*
 * Drives the player's recommendation page: each item is a card config whose title picks one of
 * four card kinds, and each kind has a single cached holder that is reused instead of a new holder
 * per position. Data arrives through setMusicInfo, setSpecials, setHotSongs and setSimilarSongs;
 * each stores the data and pushes it to the holder if one exists, otherwise asks the listener to
 * refresh the cards so that onCreateViewHolder builds the holder and binds the stored data.
 * onBindViewHolder then lets the holder draw its card frame. clearAll and refreshByName empty the
 * stored lists and reset the matching holders.
 */
package com.zaltatro.android.app.player.recommpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity;
import com.zaltatro.android.app.player.recommpage.PlayerRecommPageConfig;
import com.zaltatro.android.app.player.recommpage.RecommPageContract;
import com.zaltatro.android.app.player.recommpage.RecyclerViewHold.BaseViewHold;
import com.zaltatro.android.app.player.recommpage.RecyclerViewHold.MusicInfoViewHold;
import com.zaltatro.android.app.player.recommpage.RecyclerViewHold.MusicSimilarViewHold;
import com.zaltatro.android.app.player.recommpage.RecyclerViewHold.PlayerHotSongViewHold;
import com.zaltatro.android.app.player.recommpage.RecyclerViewHold.PlayerSpecialViewHold;
import com.zaltatro.android.app.player.recommpage.RecyclerViewHold.ViewHoldBinder;
import com.zaltatro.android.app.player.recommpage.entity.MusicInfoData;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerRecommPageCardAdapter extends AbstractKGRecyclerAdapter<PlayerRecommPageConfig.RecommCard> implements RelativeCardsMarker {

    /**
     * View type constants. getItemViewType maps card titles onto these values.
     */
    private final int typeMusicInfo = 0;
    private final int typeSpecial = 1;
    private final int typeHotSong = 2;
    private final int typeSimilar = 3;

    private LayoutInflater inflater;

    private Context context;
    /**
     * Page view that is asked to rebuild the cards when data arrives before the matching holder
     * exists.
     */
    private RecommPageContract.TabView2 listener;

    /**
     * Each holder is created at most once and kept, so every later creation of its type returns
     * the same instance.
     */
    private ViewHoldBinder musicInfoHolder;
    //歌曲信息
    private ArrayList<MusicInfoData> cards;
    private ViewHoldBinder specialHolder;//相关歌单
    //相关歌单
    private List<PlayerRecommendDetailEntity.SpecialInfo> specials;
    private ViewHoldBinder hotSongHolder;//热门歌曲
    //热门歌曲
    private List<KGSong> hotSongs;
    private ViewHoldBinder similarHolder;//相似歌曲
    //相似歌曲
    private List<KGSong> similarSongs;
    /**
     * Total for the similar card, kept so a holder created later is bound with it instead of 1.
     */
    private int similarCount;

    public PlayerRecommPageCardAdapter(Context context, RecommPageContract.TabView2 listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (DebugLog.enabled)
            DebugLog.log("PlayerRecommPageCardAdapter", "onCreateViewHolder: type=" + type);
        View itemView = null;
        // Every type except music info shares one card frame layout, inflated up front for
        // whichever holder is built below.
        if (type != typeMusicInfo) {
            itemView = inflater.inflate(R.layout.viper_player_recomm_card_item, parent, false);
        }

        switch (type) {
            case typeMusicInfo: {
                // When the holder already exists it is returned as is, after a fresh bind of the
                // stored data.
                if (musicInfoHolder == null) {
                    View itemInfoView = inflater.inflate(R.layout.viper_player_recomm_music_info_card_item, parent, false);
                    musicInfoHolder = new MusicInfoViewHold(itemInfoView, context, this);
                }
                if (cards != null) {
                    musicInfoHolder.bindData(cards, 1);
                }
                return (KGRecyclerView.ViewHolder) musicInfoHolder;
            }
            case typeSpecial: {
                if (specialHolder == null) {
                    specialHolder = new PlayerSpecialViewHold(itemView, context, this);
                }
                if (specials != null) {
                    // Specials and hot songs are bound here with a total of 1; setSpecials and
                    // setHotSongs pass the list size and the given count instead.
                    specialHolder.bindData(specials, 1);
                }
                return (KGRecyclerView.ViewHolder) specialHolder;
            }
            case typeHotSong: {
                if (hotSongHolder == null) {
                    hotSongHolder = new PlayerHotSongViewHold(itemView, context, this);
                }
                if (hotSongs != null) {
                    hotSongHolder.bindData(hotSongs, 1);
                }
                return (KGRecyclerView.ViewHolder) hotSongHolder;
            }
            case typeSimilar: {
                if (similarHolder == null) {
                    similarHolder = new MusicSimilarViewHold(itemView, context, this);
                }
                if (similarSongs != null) {
                    // Only the similar card keeps its real total on this path.
                    similarHolder.bindData(similarSongs, similarCount);
                }
                return (KGRecyclerView.ViewHolder) similarHolder;
            }
        }
        // Unknown types, including -1 from getItemViewType, give no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (DebugLog.enabled)
            DebugLog.log("PlayerRecommPageCardAdapter", "onBoundViewHolder: pos=" + position);
        // Card holders get the card config and position to draw the card frame; the music info
        // holder is checked separately.
        if (holder instanceof BaseViewHold) {
            BaseViewHold cardHolder = (BaseViewHold) holder;
            cardHolder.bind(getItem(position), position);
        } else if (holder instanceof MusicInfoViewHold) {
            MusicInfoViewHold infoViewHolder = (MusicInfoViewHold) holder;
            infoViewHolder.bind(getItem(position), position);
        }
    }

    /**
     * Maps the card title to a view type. The title must not be null, because switching on a null
     * String throws NullPointerException; an unknown title is reported through ErrorReporter and
     * yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        PlayerRecommPageConfig.RecommCard recommCard = getItem(position);
        String title = recommCard.title;
        int type = -1;
        switch (title) {
            case "歌曲信息":
                type = typeMusicInfo;
                break;
            case "相关歌单":
                type = typeSpecial;
                break;
            case "歌手其他热门歌曲":
                type = typeHotSong;
                break;
            case "相似歌曲":
                type = typeSimilar;
                break;
        }
        if (type == -1)
            ErrorReporter.report("PlayerRightPageCardAdapter viewType is invalid " + " itemName=" + title, false);
        return type;
    }

    /**
     * Empties one card's data and holder, chosen by title. Only three titles are handled; any
     * other title, including the similar songs card's, does nothing.
     */
    public void refreshByName(String itemName) {
        switch (itemName) {
            case "歌曲信息":
                resetMusicInfo();
                break;
            case "相关歌单":
                resetSpecials();
                break;
            case "歌手其他热门歌曲":
                resetHotSongs();
                break;
        }
    }

    /**
     * Stores the album in the single entry of cards. If no holder exists yet, the card rebuild
     * lets onCreateViewHolder bind it.
     */
    public void setMusicInfo(PlayerRecommendDetailEntity.MusicStory musicStory, PlayerRecommendDetailEntity.AlbumInfo albumInfo) {
        MusicInfoData card = getCard();
        card.data = albumInfo;
        if (musicInfoHolder != null) {
            musicInfoHolder.bindData(cards, 1);
        } else {
            listener.refreshCards();
        }
    }

    /**
     * The list object itself is stored and passed on, so a later resetSpecials or holder reset
     * clears the caller's list too. With a holder present, the total is the list size, so 9
     * playlists bind with a total of 9.
     */
    public void setSpecials(List<PlayerRecommendDetailEntity.SpecialInfo> data) {
        specials = data;
        if (specialHolder != null) {
            specialHolder.bindData(specials, specials.size());
        } else {
            listener.refreshCards();
        }

    }

    /**
     * Returns true on every path.
     */
    public boolean setHotSongs(ArrayList<KGSong> hotsongs, int hotSongCount) {
        hotSongs = hotsongs;
        if (hotSongHolder != null) {
            hotSongHolder.bindData(hotSongs, hotSongCount);
        } else {
            listener.refreshCards();
        }
        return true;
    }

    /**
     * similarCount is stored with the list so onCreateViewHolder can bind the same total later.
     */
    public void setSimilarSongs(List<KGSong> similars, int count) {
        similarSongs = similars;
        similarCount = count;
        if (similarHolder != null) {
            similarHolder.bindData(similarSongs, count);
        } else {
            listener.refreshCards();
        }
    }


    /**
     * Removes all cards and redraws the empty list first, then clears each stored list and resets
     * every holder that exists; the holders stay cached.
     */
    public void clearAll() {
        clearData();
        notifyDataSetChanged();

        resetMusicInfo();

        resetSpecials();

        resetHotSongs();

        resetSimilar();
    }


    /**
     * Each reset helper clears the stored list in place and resets the holder if it was created,
     * skipping either step when it is null.
     */
    private void resetMusicInfo() {
        if (cards != null)
            cards.clear();
        if (musicInfoHolder != null)
            musicInfoHolder.reset();
    }

    private void resetSpecials() {
        if (specials != null)
            specials.clear();
        if (specialHolder != null)
            specialHolder.reset();
    }

    private void resetHotSongs() {
        if (hotSongs != null)
            hotSongs.clear();
        if (hotSongHolder != null)
            hotSongHolder.reset();
    }

    private void resetSimilar() {
        if (similarSongs != null)
            similarSongs.clear();
        if (similarHolder != null)
            similarHolder.reset();
    }


    /**
     * Returns the single MusicInfoData at index 0, creating the list and the entry when missing;
     * later calls reuse that entry, so setMusicInfo overwrites its album.
     */
    private MusicInfoData getCard() {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        if (cards.size() == 0) {
            cards.add(new MusicInfoData());
        }
        return cards.get(0);
    }

}
