/*
 * Builds the fixed list of recommendation cards for the player page and looks cards up by their
 * display title. Each card's title is derived from its id inside the RecommCard constructor, so
 * the two constant groups below must stay in step. Every call returns a new list of the same four
 * enabled cards, so callers may filter their copy freely.
 */
package com.zaltatro.android.app.player.recommpage;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class PlayerRecommPageConfig {

    /**
     * Passes false, but getCards does not read the flag, so this returns the same four cards as
     * every other entry point.
     */
    public static ArrayList<RecommCard> getDefaultCards() {
        return getCards(false);
    }

    /**
     * The refresh flag is not used; each call builds a new list, which lets
     * PlayerRecommendTabLayout remove items from its copy without affecting later calls.
     */
    public static ArrayList<RecommCard> getCards(boolean refresh) {
        return buildDefaultCards();
    }

    /**
     * The insertion order here is the display order: info, hot songs, similar, hot special.
     */
    public static ArrayList<RecommCard> buildDefaultCards() {
        ArrayList<RecommCard> cardsList = new ArrayList<>();

        /* 歌曲信息 */
        cardsList.add(new RecommCard(RecommPageCardID.SETTING_MUSIC_INFO, true));
        /* 歌手其他热门歌曲 */
        cardsList.add(new RecommCard(RecommPageCardID.SETTING_MUSIC_HOT_SONGS, true));
        /* 相似歌曲 */
        cardsList.add(new RecommCard(RecommPageCardID.SETTING_MUSIC_SIMILAR, true));
        /* 相关歌单 */
        cardsList.add(new RecommCard(RecommPageCardID.SETTING_MUSIC_HOT_SPECIAL, true));

        return cardsList;
    }

    /**
     * Matches on title, not id. A null list is replaced by the defaults, so for null the result is
     * true only for one of the four display names.
     */
    public static boolean containsCardName(ArrayList<RecommCard> cards, String cardName) {
        if (cards == null) {
            cards = getDefaultCards();
        }
        for (int i = 0; i < cards.size(); i++) {
            if (TextUtils.equals(cards.get(i).title, cardName)) {
                return true;
            }
        }
        return false;
    }

    public static class RecommCard {
        public String id;
        public String title;
        public boolean enabled;

        /**
         * Any id other than the four constants leaves title null, and a null id throws
         * NullPointerException at the String switch.
         */
        public RecommCard(String id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;

            switch (id) {
                case RecommPageCardID.SETTING_MUSIC_INFO:
                    title = RecommPageCardName.SETTING_MUSIC_INFO_NAME;
                    break;
                case RecommPageCardID.SETTING_MUSIC_HOT_SONGS:
                    title = RecommPageCardName.SETTING_MUSIC_HOT_SONGS_NAME;
                    break;
                case RecommPageCardID.SETTING_MUSIC_SIMILAR:
                    title = RecommPageCardName.SETTING_MUSIC_SIMILAR_NAME;
                    break;
                case RecommPageCardID.SETTING_MUSIC_HOT_SPECIAL:
                    title = RecommPageCardName.SETTING_MUSIC_HOT_SPECIAL_NAME;
                    break;
            }
        }

        /**
         * Builds the copy through the constructor rather than super.clone(), then copies title so
         * a title changed after construction is kept; nothing here actually throws.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            RecommCard copy = new RecommCard(this.id, this.enabled);
            copy.title = this.title;

            return copy;
        }
    }

    /**
     * With SOURCE retention these annotation types only act as namespaces for string constants,
     * whose interface fields are implicitly public static final.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecommPageCardID {
        String SETTING_MUSIC_INFO = "setting_music_info";
        String SETTING_MUSIC_HOT_SONGS = "setting_music_hot_songs";
        String SETTING_MUSIC_SIMILAR = "setting_music_similar";
        String SETTING_MUSIC_HOT_SPECIAL = "setting_music_hot_special";
    }

    /**
     * These titles are the values refreshCards switches on when filtering cards.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecommPageCardName {
        String SETTING_MUSIC_INFO_NAME = "歌曲信息";
        String SETTING_MUSIC_HOT_SONGS_NAME = "歌手其他热门歌曲";
        String SETTING_MUSIC_SIMILAR_NAME = "相似歌曲";
        String SETTING_MUSIC_HOT_SPECIAL_NAME = "相关歌单";
    }
}
