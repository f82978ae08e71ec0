/*
 * A RelativeLayout that inflates the star-live entry panel into itself, binds its head icon,
 * content text and close button, and starts hidden. Callers fill the icon and text, wire up the
 * children through the getters, and then show it with setFxStarLiveEntryPopVisibility.
 */
package com.zaltatro.android.app.player.domain.poppanel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.viper.R;

public class PlayerStarLivePopLayout extends RelativeLayout {

	public View entryPanel;
	public ImageView headIconView;
	public TextView contentTextView;
	public ImageView closeView;

	public PlayerStarLivePopLayout(Context context) {
		this(context, null);
	}

	public PlayerStarLivePopLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerStarLivePopLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// With attachToRoot set to true, the inflated panel becomes a child of this layout, and
		// bindViews can then find its views.
		LayoutInflater.from(getContext()).inflate(R.layout.fanxing_star_live_entry_pop, this, true);
		bindViews();
	}

	private void bindViews() {
		entryPanel = findViewById(R.id.fx_star_live_pop_layout);
		headIconView = (ImageView) findViewById(R.id.fx_star_live_head_icon);
		closeView = (ImageView) findViewById(R.id.fx_star_live_btn_close);
		contentTextView = (TextView) findViewById(R.id.fx_star_live_text_content);
		// The view is hidden at construction, so it appears only after an explicit visibility
		// call.
		this.setVisibility(View.GONE);
	}

	public ImageView getmStarLiveCloseView(){
		return closeView;
	}

	public View getmFanxingStarLiveEntryPanel(){
		return entryPanel;
	}

	public void setIconDrawable(Drawable icon) {
		headIconView.setImageDrawable(icon);
	}

	public ImageView getmFanxingStarLiveEntryIcon(){
		return headIconView;
	}

	/**
	 * The SpannableString overload keeps span styling that the String overload cannot carry.
	 */
	public void setStarLiveContent(SpannableString spanStr) {
		contentTextView.setText(spanStr);
	}

	public void setStarLiveContent(String str) {
		contentTextView.setText(str);
	}

    /**
     * 设置显示
     * @param visibility int，{@link View}
     */
    public void setFxStarLiveEntryPopVisibility( int visibility ) {
        this.setVisibility(visibility);
    }
}
