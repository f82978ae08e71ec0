/*
 * Lists the users in CommentSubmitData entries, each row showing an avatar with a label icon, a
 * name and a formatted time. A holder is built once per inflated row and stored as the view's tag
 * for reuse. useEqLayout picks one of two layouts, and both must contain the same view ids.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CommentSubmitData;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.player.comment.util.CommentTimeFormatter;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class SupporterAdapter extends AbstractKGAdapter<CommentSubmitData> {
	private boolean useEqLayout = false;
	private Context context;
	private LayoutInflater inflater;

	public SupporterAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The flag is set after the base constructor, so it decides the layout for every row inflated
	 * later.
	 */
	public SupporterAdapter(Context context, boolean useEqLayout) {
		this(context);
		this.useEqLayout = useEqLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		SupporterViewHolder holder = null;
		// convertView is reused only when its tag is a SupporterViewHolder; otherwise a new row is
		// inflated, and the holder's constructor sets the tag.
		if (v != null) {
			Object tag = v.getTag();
			if (tag instanceof SupporterViewHolder) {
				holder = (SupporterViewHolder) tag;
			}
		}
		if (holder == null) {
			v = inflater.inflate(useEqLayout ? R.layout.eq_supporter_item_layout : R.layout.kg_supporter_item_layout, parent, false);
			holder = new SupporterViewHolder(v);
		}
		CommentSubmitData entry = getItem(position);
		// A null entry leaves whatever the recycled row showed before.
		if (entry != null) {
			// An empty picture clears any pending Glide load so the default avatar is not
			// replaced.
			if (TextUtils.isEmpty(entry.userPic)) {
				Glide.clear(holder.avatarView);
				holder.avatarView.setImageResource(R.drawable.kg_login_user_avatar_default);
			} else {
				Glide.with(context).load(entry.userPic).into(holder.avatarView);
			}
			CommentHelper.loadLabelIcon(holder.avatarView, entry.vipExtra, entry.vipType);
			holder.nameView.setText(entry.userName);

			// An empty addTime shows the long-ago string; otherwise the shared formatter renders
			// the time.
			if (TextUtils.isEmpty(entry.addTime)) {
				holder.timeView.setText(R.string.kg_comment_time_long_ago);
			} else {
				holder.timeView.setText(CommentTimeFormatter.getInstance().format(entry.addTime));
			}
		}

		return v;
	}

	private class SupporterViewHolder {
		public KGCircularImageViewWithLabel avatarView;
		public TextView nameView;
		public TextView timeView;

		public SupporterViewHolder(View v) {
			avatarView = (KGCircularImageViewWithLabel) ViewHolderUtils.findViewCached(v, R.id.kg_supporter_head);
			nameView = (TextView) ViewHolderUtils.findViewCached(v, R.id.kg_supporter_name);
			timeView = (TextView) ViewHolderUtils.findViewCached(v, R.id.kg_comment_time);
			v.setTag(this);
		}
	}

}
