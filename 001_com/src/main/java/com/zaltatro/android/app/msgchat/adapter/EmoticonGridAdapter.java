/*
 * Fills one emoticon grid page. The delete-key item (resId kg_chat_keyboard_delete) uses its own
 * layout as view type 1, and all others use type 0. Each bound image carries its EmoticonItem as a
 * tag. The click handler reads that tag and passes the item to the OnEmoticonClickListener given
 * at construction.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.msgchat.bean.EmoticonItem;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

public class EmoticonGridAdapter extends AbstractKGAdapter<EmoticonItem> {
	private LayoutInflater inflater = null;
	Context context;
	private OnEmoticonClickListener listener;

	public EmoticonGridAdapter(Context context, ArrayList<EmoticonItem> data,
			OnEmoticonClickListener listener) {
		super(data);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The type only chooses the layout when inflating. Recycling is kept per view type, so a
		// convertView passed in already has the matching layout.
		int itemType = getItemViewType(position);
		if (convertView == null) {
			if (itemType == 1) {
				view = inflater.inflate(R.layout.kg_chat_emotion_item_for_skin, (ViewGroup) null);
			} else {
				view = inflater.inflate(R.layout.kg_chat_emotion_item, (ViewGroup) null);
			}
		}

		// ViewHolderUtils.findViewCached looks the image up through its cache.
		ImageView iv = (ImageView) ViewHolderUtils.findViewCached(view, R.id.chat_emoticon_img);

		EmoticonItem em = getItem(position);

		iv.setImageResource(em.resId);
		// The tag is reset on each bind and read at click time, so a recycled image reports its
		// current item.
		iv.setTag(em);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EmoticonItem em = (EmoticonItem) v.getTag();
				if (listener != null) {
					listener.onEmoticonClick(em);
				}
			}
		});
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		EmoticonItem em = getItem(position);
		if (em.resId == R.drawable.kg_chat_keyboard_delete) {
			return 1;
		}
		return 0;
	}

	public interface OnEmoticonClickListener {
		public void onEmoticonClick(EmoticonItem em);
	}
}
