/*
 * Backs the chat mode picker list. Each row shows an item's name and an optional icon, and a click
 * hands that row's item to the registered OnModeSelectListener. Rows are recycled through
 * convertView, so everything is rebound on each getView.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.bean.ChatModeItem;
import com.zaltatro.common.R;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * 模式选择
 * 
 */
public class ChatModeAdapter extends AbstractKGAdapter<ChatModeItem> {

	private Context context;
	private LayoutInflater inflater;
	private View selectedView;
	private OnModeSelectListener listener;
	
	public ChatModeAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setOnModeSelectListener(OnModeSelectListener listener){
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflated without a parent. Recycled rows skip this step.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kg_chat_other_select_item, null);
		}

		final ChatModeItem item = getItem(position);

		TextView nameView = (TextView) convertView.findViewById(R.id.chat_add_mode_name);
		ImageView img = (ImageView) convertView.findViewById(R.id.chat_add_mode_icon);

		nameView.setText(item.getName());
		// A zero icon id clears the ImageView, so a recycled row shows no
		// icon.
		if (item.getIconResId() != 0) {
			img.setImageResource(item.getIconResId());
		} else {
			img.setImageDrawable(null);
		}

		// A new listener is set on each bind, capturing the current item, so a recycled row
		// reports the item it now shows. The listener field is read at click time: with no
		// listener the click is ignored, and a listener set later still gets clicks.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onModeSelect(item);
				}
			}

		});

		if (item.getMode() == 5) {
			selectedView = convertView;
		}
		return convertView;
	}

	public interface OnModeSelectListener {
		public void onModeSelect(ChatModeItem item);
	}

}
