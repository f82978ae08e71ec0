package com.zaltatro.android.app.additionalui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.app.player.view.KGMarqueeTextView3;

import java.util.List;

/**
 * The pages of the playing bar's song-name pager: the previous, the current and the next song's
 * name, so that a swipe shows the song it switches to. Each page is a scrolling name in the text
 * colour of the bar's own name.
 */
public class SongNameViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> songNames;
    private final TabPlayBarView playBarView;

    public SongNameViewPagerAdapter(Context context, List<String> songNames, TabPlayBarView playBarView) {
        this.context = context;
        this.songNames = songNames;
        this.playBarView = playBarView;
    }

    @Override
    public int getCount() {
        return songNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        KGMarqueeTextView3 name = new KGMarqueeTextView3(context);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, playBarView.getSongNameView().getTextSize());
        name.setTextColor(playBarView.getSongNameView().getCurrentTextColor());
        name.setText(songNames.get(position));
        container.addView(name, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return name;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
