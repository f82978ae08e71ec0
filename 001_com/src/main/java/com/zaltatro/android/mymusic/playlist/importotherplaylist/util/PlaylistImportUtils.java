/*
 * Static helpers used by playlist import: they cancel an Rx subscription, turn parsed songs into
 * MediaItemEntity records of the import type, count regex matches in a string, and color marked
 * text spans in a TextView. The methods share no state. highlightTaggedText relies on
 * countOccurrences to check that the markers come in pairs.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;

public class PlaylistImportUtils {
    /**
     * A null or already unsubscribed subscription is left alone, so repeated calls do nothing
     * further.
     */
    public static void unsubscribeSafely(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }


    /**
     * songs must not be null. Each entry gets songId 0 and uses the display name as its song name;
     * album id and album audio id are copied only when non-empty or positive.
     */
    public static ArrayList<MediaItemEntity> toMusicEntities(ArrayList<KGMusicForUI> songs) {
        ArrayList<MediaItemEntity> result = new ArrayList<>(songs.size());
        for (KGMusicForUI so : songs) {
            MediaItemEntity item = new MediaItemEntity();
            item.setSongId(0);
            item.setHash(so.getHash());
            item.setSongName(so.getDisplayName());
            if (!TextUtils.isEmpty(so.getAlbumIdString())) {
                item.setAlbumId(so.getAlbumIdString());
            }
            if (so.getAlbumAudioId() > 0) {
                item.setAlbumAudioId(so.getAlbumAudioId());
            }
            item.setType(ListUtils.TYPE_IMPORT);
            result.add(item);
        }
        return result;
    }

    public static int countOccurrences(String src, String find) {
        // find is treated as a regex, and matches are counted without overlap: find "." in "a.b"
        // gives 3, and "aa" in "aaa" gives 1.
        Pattern pattern = Pattern.compile(find);
        Matcher matcher = pattern.matcher(src);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    // Colors each tagged segment of the text with the skin color
    public static void highlightTaggedText(Context context, TextView tagedTextView, String taggedTextStr) {
        if (TextUtils.isEmpty(taggedTextStr)) {
            return;
        }
        int needReplace = countOccurrences(taggedTextStr, "");
        // A zero or odd count returns without touching the view, since markers must pair up as
        // open and close.
        if (needReplace <= 0 || needReplace % 2 != 0) {
            return;
        }
        ArrayList<String> matchedText = new ArrayList<>();

        int temp = 0, i = 0;
        int start, end;
        while (temp < needReplace) {
            start = taggedTextStr.indexOf("", i);
            end = taggedTextStr.indexOf("", start + 1);
            matchedText.add(taggedTextStr.substring(start + 4, end));
            i = end + 1;
            temp += 2;
        }
        taggedTextStr = taggedTextStr.replace("", "");
        int skinColor = context.getResources().getColor(R.color.skin_common_widget);
        SpannableStringBuilder ss = new SpannableStringBuilder(taggedTextStr);
        for (i = 0; i < matchedText.size(); i++) {
            String matchedStr = matchedText.get(i);
            // indexOf finds the first occurrence in the stripped text. A segment that also appears
            // earlier unmarked colors that earlier copy instead, and repeated segments color the
            // same span.
            start = taggedTextStr.indexOf(matchedStr);
            ss.setSpan(new ForegroundColorSpan(skinColor), start, start + matchedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tagedTextView.setText(ss);
    }
}
