/*
 * A list row holding two stacked layouts, a normal one and a now-playing one, and switching
 * between them by animating the row height and cross-fading. expand and collapse are the entry
 * points. Each one cancels the opposite animator and records the mode in currModel. It then either
 * jumps to the end state, when animation is switched off or the screen is marked small, or
 * animates between 55.5 dp and 70.5 dp. setPosition should run when the row is bound, because a
 * changed position makes the next animation last 0 ms.
 */
package com.zaltatro.android.mymusic.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 正在播放的歌曲
 */
public class PlayingItem extends FrameLayout {

    /**
     * actionButtons holds views in this same order. setCommentCount searches this array for the
     * comment button and does nothing when it is absent.
     */
    public static int[] buttonIds = {R.id.btn_fav,R.id.btn_share,R.id.btn_download};
    
	private View normalView, playingView;
	public GridView menuGrid;
	public View divider;
	public View emptyLetter;
	public SongItem songItem;
	public View emptyLetterAlt;
	public View toggleMenuButton;
	public View[] actionButtons;
	public TextView commentCountView;
	public PlayingTextView songText;
	public KGImageView singerImage;

	private final int animDuration = 150;
	/**
	 * Row heights in pixels for the normal and now-playing layouts, converted from dp in initView.
	 */
	private int collapsedHeight, expandedHeight;
	// 0 普通状态， 1 正在播放菜单
	private int currModel = 0;

	// 位置是否发生变化（变化时不做动画）
	private boolean scrap = false;

	/**
	 * Starts at -1, so the first setPosition with any other value marks the row as moved.
	 */
	private int position = -1;
	
	/**
	 * Reused across calls. Listeners are cleared before each start, so callbacks from earlier runs
	 * do not pile up.
	 */
	private ValueAnimator expandAnimator = new ValueAnimator(), collapseAnimator = new ValueAnimator();
	public PlayingItem(Context context) {
		super(context);
		initView();
	}

	public PlayingItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PlayingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		collapsedHeight = DisplayUtils.dpToPx(getContext(), 55.5f);
		expandedHeight = DisplayUtils.dpToPx(getContext(), 70.5f);

		View v = inflate(getContext(), R.layout.kg_local_audio_list_item, null);
		addView(v);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		normalView = v.findViewById(R.id.item_normal);
		playingView = v.findViewById(R.id.item_playing);
		// The playing layout starts hidden and fully transparent, matching currModel 0.
		playingView.setAlpha(0);
		playingView.setVisibility(View.GONE);

		// 拦截正在播放区域的触摸事件
		playingView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the playing layout from falling through to
				// the views beneath it.
				return true;
			}
		});

		menuGrid = (GridView) v.findViewById(R.id.audio_list_menu_gridview);
		divider = v.findViewById(R.id.divider);
		emptyLetter = v.findViewById(R.id.empty_letter);
		songItem = (SongItem) v.findViewById(R.id.audio_item);
		emptyLetterAlt = v.findViewById(R.id.empty_letter1);
		toggleMenuButton = v.findViewById(R.id.btn_toggle_menu_playing);
		actionButtons = new View[buttonIds.length];
		for (int index = 0; index < buttonIds.length; index ++) {
			actionButtons[index] = v.findViewById(buttonIds[index]);
		}
		commentCountView = (TextView) v.findViewById(R.id.localmusic_song_comment_count);
		songText = (PlayingTextView) v.findViewById(R.id.tv_song);
		singerImage = (KGImageView) v.findViewById(R.id.img_singer);

	}

	// 记录位置，并判断位置是否变化
	public void setPosition(int curPos) {
		scrap = position != curPos;
		position = curPos;
	}

	/**
	 * When true, expand and collapse jump to their end state without animating.
	 */
	private boolean closeAnimation = false;
	
	public void setCloseAnimation(boolean close){
	    closeAnimation = close;
	}
	
	
	public int getCurrModel(){
	    return currModel;
	}
	
	public void collapse() {
		if (currModel == 0) {
			return;
		}
		// Cancelling runs the expansion's cancel listener, which hides normalView and resets the
		// params. That is why normalView is made visible again only after this.
		if (expandAnimator.isRunning()) {
		    expandAnimator.cancel();
		}
		currModel = 0;
		normalView.setVisibility(View.VISIBLE);
		// Direct path: the final height and both alphas are set at once, with no animator
		// involved.
		if (closeAnimation || LocalMusicMainFragment.isSmallScreen) {
		    getLayoutParams().height = collapsedHeight;
	        normalView.setAlpha(1);
	        playingView.setAlpha(0);
	        requestLayout();
	        playingView.setVisibility(GONE);
		    // Fresh MATCH_PARENT params replace the fixed height set just above.
		    setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		    return;
		}
		// A row just bound to a new position gets a zero-length run, so it jumps to its state
		// instead of visibly sliding.
		collapseAnimator.setDuration(scrap ? 0 : animDuration);
		collapseAnimator.setIntValues(expandedHeight,collapsedHeight);
		collapseAnimator.removeAllUpdateListeners();
		collapseAnimator.removeAllListeners();
		collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Height goes from 70.5 dp down to 55.5 dp. At fraction 0.4, the normal alpha is
				// 0.4 and the playing alpha is 0.6.
				int curH = (Integer)animation.getAnimatedValue();
				float fraction = animation.getAnimatedFraction();
				getLayoutParams().height = curH;
				float weight = 1f;
				normalView.setAlpha(weight * fraction);
				playingView.setAlpha(weight * (1 - fraction));
				requestLayout();
			}
		});
		collapseAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			    // End and cancel finish the same way. expand() cancels this animator before it
			    // shows playingView again, so the two calls do not fight.
			    playingView.setVisibility(GONE);
			    setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			    playingView.setVisibility(GONE);
			    setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}
		});
		collapseAnimator.start();
	}

	public void expand() {
		// The background is refreshed before the early return, so an already expanded row still
		// picks up a new skin colour.
		updatePlayingBackground();
		if (currModel == 1) {
			return;
		}
		if (collapseAnimator.isRunning()) {
		    collapseAnimator.cancel();
		}
		currModel = 1;
		playingView.setVisibility(View.VISIBLE);
		Log.e("dev_tag2", "mIsScrap = " + scrap);
		if (closeAnimation || LocalMusicMainFragment.isSmallScreen) {
		    getLayoutParams().height = expandedHeight;
		    normalView.setAlpha(0);
		    playingView.setAlpha(1);
		    requestLayout();
		    normalView.setVisibility(GONE);
		    setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		    return;
		}
		// Same timing rule as collapse: 0 ms right after a position change, 150 ms otherwise.
		expandAnimator.setDuration(scrap ? 0 : animDuration);
		expandAnimator.setIntValues(collapsedHeight,expandedHeight);
		expandAnimator.removeAllUpdateListeners();
		expandAnimator.removeAllListeners();
		expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Height goes from 55.5 dp up to 70.5 dp, while normalView fades out as
				// playingView fades in.
				int curH = (Integer)animation.getAnimatedValue();
				float fraction = animation.getAnimatedFraction();
				getLayoutParams().height = curH;
				float weight = 1f;
				normalView.setAlpha(weight * (1 -fraction));
				playingView.setAlpha(weight * fraction);
				requestLayout();
			}
		});
		expandAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			    normalView.setVisibility(GONE);
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			    normalView.setVisibility(GONE);
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}
		});
		expandAnimator.start();
	}

	public void updatePlayingBackground() {
		int bgColor = SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE);
		
		// Keeps the skin colour but cuts its alpha to four fifths with integer division: 255
		// becomes 204.
		bgColor = Color.argb((Color.alpha(bgColor) * 4) / 5, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
		
		if (playingView != null) {
			playingView.setBackgroundColor(bgColor);
		}
	}
	
	
	public void setCommentCount(Long commentCount) {
	    // Finds the comment button's index in buttonIds, and returns without change when it is not
	    // listed.
	    int index = 0;
        for (; index < buttonIds.length; index++) {
            if (buttonIds[index] == R.id.btn_comment) {
                break;
            }
        }
        // 没有评论按钮时不处理
        if (index >= buttonIds.length) {
            return;
        }
        // commentCount must not be null, since it is unboxed here. Zero or below hides the number
        // and switches to the icon without a count.
        if (commentCount <= 0) {
            commentCountView.setVisibility(View.GONE);
            ((SkinBasicTransBtn)this.actionButtons[index]).setImageResource(R.drawable.kg_ic_localmusic_comment_without_count);
            this.actionButtons[index].setVisibility(View.VISIBLE);
        } else {
            // Counts above 999 are capped in the text: 1500 shows "999+", 42 shows "42".
            commentCountView.setText(commentCount > 999 ? "999+" : commentCount + "");
            commentCountView.setVisibility(View.VISIBLE);
            ((SkinBasicTransBtn)this.actionButtons[index]).setImageResource(R.drawable.kg_ic_localmusic_comment_with_count);
            this.actionButtons[index].setVisibility(View.VISIBLE);
        }
	}
	

}
