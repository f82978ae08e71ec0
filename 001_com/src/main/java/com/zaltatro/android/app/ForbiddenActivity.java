/*
 * Shows a restriction or network-error screen chosen by the integer FORBIDDEN_TYPE extra, and on
 * creation sends broadcasts chosen by the "request_name" extra. onCreate reads the type, sets the
 * title, icon and tip text, hides the menu button and makes the close button finish the activity.
 */
package com.zaltatro.android.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.mv.request.MvUrlFetcher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 禁止使用
 */
public class ForbiddenActivity extends AbsBaseActivity {
	public static final String FORBIDDEN_TYPE = "forbidden_type";

	/**
	 * 不允许收听某一歌曲
	 */
	public static final int TYPE_SONG = 1;

	public static final int TYPE_OTHER = 2;

	/**
	 * Six codes (3, 5, 6, 13, 15 and 16) share one network-broken screen, and its tip text is
	 * formatted with the numeric code.
	 */
	public static final int TYPE_NET_BROKEN = 3;

	/**
	 * 网络连接不可用
	 */
	public static final int TYPE_NET_INVALID = 4;

	public static final int TYPE_NET_BROKEN_FIRST_TIME = 5;

	public static final int TYPE_NET_BROKEN_NOT_BIND = 6;

	public static final int TYPE_CHECKIP_STATUS_ERROR = 13;

	public static final int TYPE_CHECKIP_STATUS_ERROR_FIRST_TIME = 15;

	public static final int TYPE_CHECKIP_STATUS_ERROR_NOT_BIND = 16;

	/** 标题条 */
	private View titleBar;

	/** 图标 */
	private ImageView iconView;
	/** 提示文字 */
	private TextView tipsView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.forbidden_activity);
		this.titleBar = findViewById(R.id.common_title_bar);
		DisplayUtils.setStatusBarHeight(this
				.findViewById(R.id.common_title_bar_blank_view), this);
		// When the extra is missing, the value falls back to TYPE_OTHER, which takes the generic
		// forbidden icon and tips branch.
		int type = this.getIntent().getIntExtra(FORBIDDEN_TYPE, TYPE_OTHER);
		
		String title = "使用受限";
		
		// Only TYPE_NET_INVALID changes the title. Every other type keeps the default title,
		// including the network-broken codes.
		if(type == TYPE_NET_INVALID){
			title = "网络故障";
		}
		
		requestLoginForResult(this.getIntent().getStringExtra(
				"request_name"));
		
		((TextView) this
				.findViewById(R.id.common_title_text)).setText(title);
		((TextView) this
				.findViewById(R.id.common_title_text)).setTextColor(Color.WHITE);
		
		this.findViewById(
				R.id.common_title_colse_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ForbiddenActivity.this.finish();
					}
				});
		this.findViewById(
				R.id.common_title_menu_button).setVisibility(View.GONE);

		this.iconView = (ImageView) findViewById(R.id.forbidden_icon);
		this.tipsView = (TextView) findViewById(R.id.forbidden_tips);

		if (type == TYPE_SONG) {
			this.iconView.setImageResource(R.drawable.netservice_forbidden);
			this.tipsView.setText(R.string.forbidden_message_song);
		} else if (type == TYPE_NET_BROKEN 
				|| type == TYPE_NET_BROKEN_FIRST_TIME
				|| type == TYPE_NET_BROKEN_NOT_BIND 
				|| type == TYPE_CHECKIP_STATUS_ERROR
				|| type == TYPE_CHECKIP_STATUS_ERROR_FIRST_TIME
				|| type == TYPE_CHECKIP_STATUS_ERROR_NOT_BIND) {
			this.iconView.setImageResource(R.drawable.icon_network_error);
			// The type is passed as a format argument, so for code 13 the number 13 is inserted
			// into the tip string.
			this.tipsView.setText(getString(R.string.forbidden_net_broken,
					type));
		} else if (type == TYPE_NET_INVALID) {
			this.iconView.setImageResource(R.drawable.icon_network_error);
			this.tipsView.setText(R.string.network_error_invalid);
		} else {
			// Reached by TYPE_OTHER and by any unlisted value, such as 7.
			this.iconView.setImageResource(R.drawable.netservice_forbidden);
			this.tipsView.setText(R.string.forbidden_tips);
		}
	}

	@Override
	protected void onSetup() {
		super.onSetup();
	}

	/**
	 * Sends broadcasts only. It sends the exit-MV-play action when the request came from
	 * MvUrlFetcher.UrlRequest, and otherwise sends a list-changed action followed by a
	 * stop-net-song action.
	 */
	private void requestLoginForResult(String str) {

		// equals is called on the class name, so a null or missing request name is handled safely
		// and falls into the else branch.
		if (MvUrlFetcher.UrlRequest.class.getName().equals(str)) {
			BroadcastUtils.send(new Intent(
					"com.zaltatro.viper.action_exit_mv_play"));
		} else {
			BroadcastUtils.send(new Intent(
					"com.zaltatro.android.music.listchanged"));
			BroadcastUtils.send(new Intent(
					"com.zaltatro.android.action_stop_play_net_song"));
		}
	}
}
