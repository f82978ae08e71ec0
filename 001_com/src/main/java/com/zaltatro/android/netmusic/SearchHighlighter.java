/*
 * Turns search-result text that carries <em> markers around the matched keyword into HTML-style
 * colored strings. highlightKeyword wraps the parts outside the first <em>…</em> pair in a font
 * tag of the skin's secondary text color. applyHighlightColors walks a list of player states and
 * passes each state's current song, then every song in its list, to applyColorsToSong. That method
 * stores headline and secondary colors on the song and builds colored and tag-stripped variants of
 * its names.
 */
package com.zaltatro.android.netmusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.channel.PlayerState;

import java.util.ArrayList;

public class SearchHighlighter {
    /**
     * Only the first <em> and the first </em> are examined. The text between them keeps its tags,
     * and each stretch outside them gets a font span whose color is the skin int written in
     * decimal.
     */
    public static String highlightKeyword(String name) {
        // Null or empty input is returned as is, before the skin engine is queried.
        if (TextUtils.isEmpty(name))
            return name;
        int nameColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        StringBuilder nameBuilder = new StringBuilder(name);
        int nameOpenTagIndex = nameBuilder.indexOf("<em>");
        int nameCloseTagIndex = nameBuilder.indexOf("</em>");
        
        // A close tag before the open tag, a close tag with no open tag, or an open tag with no
        // close tag, leaves the text untouched.
        if ((nameOpenTagIndex != -1 || nameCloseTagIndex == -1) && nameOpenTagIndex <= nameCloseTagIndex && !(nameOpenTagIndex == 0 && nameCloseTagIndex + 5 == nameBuilder.length())) {
            if (nameOpenTagIndex == -1 && nameCloseTagIndex == -1) { // 该串没有highlight
                // Inserts run from right to left in every branch, so each index found before any
                // insert still points at the same character.
                nameBuilder.insert(nameBuilder.length(), "</font>");
                nameBuilder.insert(0, "<font color=" + nameColor + ">");
            } else if (nameOpenTagIndex == 0) { // 开始处有highlight
                nameBuilder.insert(nameBuilder.length(), "</font>");
                // Example: "<em>ab</em>cd" has open 0 and close 6, and becomes "<em>ab</em><font
                // color=N>cd</font>"; the +5 skips the length of "</em>".
                nameBuilder.insert(nameCloseTagIndex + 5, "<font color=" + nameColor + ">");
            } else if (nameCloseTagIndex + 5 == nameBuilder.length()) { // 结尾处有highlight
                // Example: "ab<em>cd</em>" has open 2, close 8 and length 13, and becomes "<font
                // color=N>ab</font><em>cd</em>".
                nameBuilder.insert(nameOpenTagIndex, "</font>");
                nameBuilder.insert(0, "<font color=" + nameColor + ">");
            } else { // 中间有highlight
                // Example: "a<em>b</em>c" has open 1 and close 5, and becomes "<font
                // color=N>a</font><em>b</em><font color=N>c</font>".
                nameBuilder.insert(nameBuilder.length(), "</font>");
                nameBuilder.insert(nameCloseTagIndex + 5, "<font color=" + nameColor + ">");
                nameBuilder.insert(nameOpenTagIndex, "</font>");
                nameBuilder.insert(0, "<font color=" + nameColor + ">");
            }
        }
        
        return nameBuilder.toString();
    }
    
    /**
     * 为一个PlayerState List中的关键字应用颜色
     */
    public static void applyHighlightColors(ArrayList<PlayerState> states) {
        // Both colors are read once and shared by every song processed in this call.
        int celadonColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        int greyColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);

        for (int i = 0; i < states.size(); i++) {
            KGSong currentSong = states.get(i).getCurrentSong();
            // 为PlayerState中当前歌曲应用关键字的颜色
            applyColorsToSong(celadonColor, greyColor, currentSong);

            // 为PlayerState.songs中的歌曲应用关键字的颜色
            ArrayList<KGSong> songs = states.get(i).getSongs();
            // A null or empty song list is skipped, and only the current song of that state is
            // colored.
            if (songs != null && songs.size() > 0) {
                for (int j = 0; j < songs.size(); j++) {
                    KGSong song = songs.get(j);
                    applyColorsToSong(celadonColor, greyColor, song);
                }
            }
        }
    }

    /**
     * Builds the full name with the album taking precedence over the singer: "Song -《Album》" when
     * an album exists, otherwise "Song - Singer", otherwise just the song name.
     */
    private static void applyColorsToSong(int celadonColor, int greyColor, KGSong song) {
        // 为song应用关键字颜色
        song.setHeadlineColor(celadonColor);
        song.setSecondaryColor(greyColor);
        StringBuilder name1 = new StringBuilder();
        name1.append(song.getSongName());
        if (!TextUtils.isEmpty(song.getAlbumName())) {
            name1.append(" -《");
            name1.append(song.getAlbumName());
            name1.append("》");
        }
        else if (!TextUtils.isEmpty(song.getSingerName())) {
            name1.append(" - ");
            name1.append(song.getSingerName());
        }
        // The index text is joined with a space to the marked name in two forms, one passed
        // through highlightKeyword and one raw. When the marked name is empty, the index alone is
        // used.
        String index = song.getIndexText();
        String songNameKeywordHighlighted = song.getMarkedName();
        String songNameKeywordHighlighted2 = highlightKeyword(songNameKeywordHighlighted);
        if (!TextUtils.isEmpty(songNameKeywordHighlighted2)) {
            songNameKeywordHighlighted2 = index + " " + songNameKeywordHighlighted2;
        }
        else {
            songNameKeywordHighlighted2 = index;
        }
        if (!TextUtils.isEmpty(songNameKeywordHighlighted)) {
            songNameKeywordHighlighted = index + " " + songNameKeywordHighlighted;
        }
        else {
            songNameKeywordHighlighted = index;
        }
        String artist = song.getSingerName();
        song.setListTitle(StringUtils.colorize(songNameKeywordHighlighted2, celadonColor));
        song.setHighlightedFullName(StringUtils.colorize(name1.toString(), celadonColor));
        song.setHighlightedSingerName(StringUtils.colorize(artist, celadonColor));
        song.setHighlightedSongName(StringUtils.colorize(song.getSongName(), celadonColor));

        // The plain fields hold tag-stripped copies. The plain indexed name comes from the raw
        // marked form, not from the one with font spans.
        song.setPlainDisplayName(StringUtils.stripTags(song.getDisplayName()));
        song.setPlainAlbumName(StringUtils.stripTags(song.getAlbumName()));
        song.setPlainRemark(StringUtils.stripTags(song.getRemark()));
        song.setPlainSingerName(StringUtils.stripTags(song.getSingerName()));
        song.setPlainIndexedName(StringUtils.stripTags(songNameKeywordHighlighted));
        song.setListTitle(StringUtils.stripTags(name1.toString()));
    }
}
