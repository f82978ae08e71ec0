/*
 * Shows the emoticon keyboard as pages. The constructor builds every page up front, each a grid of
 * up to 27 emoticons from EmojiSpanBuilder followed by a delete key. instantiateItem and
 * destroyItem then only attach and detach those stored views. Clicks in each grid come back to
 * onEmoticonClick. It either inserts a "[/name]" token with an EmoticonSpan at the cursor, or
 * deletes the token or single character before the cursor.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.app.msgchat.bean.EmoticonItem;
import com.zaltatro.android.app.msgchat.widget.EmoticonSpan;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.common.R;
import com.zaltatro.common.msgcenter.util.EmojiSpanBuilder;

import java.util.ArrayList;

/**
 * 聊天表情适配器
 * 
 */
public class ChatEmoticonViewPageAdapter extends PagerAdapter implements
		EmoticonGridAdapter.OnEmoticonClickListener {

	/**
	 * Emoticons per page. With the delete key added, each grid gets 28 items.
	 */
	private final int pageSize = 27;
	private final int rowCount = 7;

	private EditText editText;
	private Context context;
	private ArrayList<View> pages;

	public ChatEmoticonViewPageAdapter(Context context, EditText editText) {
		this.editText = editText;
		this.context = context;

		// getCount depends only on EmojiSpanBuilder.resIds, so it is safe to call here before any
		// page exists.
		pages = new ArrayList<View>(getCount());
		for (int i = 0; i < getCount(); i++) {
			View v = LayoutInflater.from(this.context).inflate(R.layout.kg_chat_emotion_gridview, null);
			GridView gv = (GridView) v.findViewById(R.id.kg_chat_emoticon_gridview);
			ArrayList<EmoticonItem> emoticonList = new ArrayList<EmoticonItem>();
			for (int j = 0; j < pageSize; j++) {
				int index = i * pageSize + j;
				// The last page stops filling once resIds runs out. The index is never negative.
				if (index >= 0 && index < EmojiSpanBuilder.resIds.length) {
					emoticonList.add(new EmoticonItem(EmojiSpanBuilder.resIds[index], EmojiSpanBuilder.names[index]));
				} else {
					break;
				}
			}
			// Every page, including a short last one, ends with the delete key.
			emoticonList.add(new EmoticonItem(R.drawable.kg_chat_keyboard_delete, "删除"));
			gv.setAdapter(new EmoticonGridAdapter(this.context, emoticonList, this));
			pages.add(v);
		}

	}

	@Override
	public int getCount() {
		// Rounds up. With 60 icons, 60 / 27 = 2 with remainder 6, so there are 3 pages. With 54
		// icons there are exactly 2.
		int count = EmojiSpanBuilder.resIds.length / pageSize;
		int mod = EmojiSpanBuilder.resIds.length % pageSize;
		if (mod == 0) {
			return count;
		}
		return count + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A position always maps to the same stored view. That is why the identity check in
		// isViewFromObject is enough.
		View v = pages.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public void onEmoticonClick(EmoticonItem em) {
		int imgId = em.resId;
		int cursor = editText.getSelectionStart();
		// The delete key does nothing when the cursor is at the start.
		if (imgId == R.drawable.kg_chat_keyboard_delete) {
			if (cursor == 0) {
				return;
			} else {
				String left = editText.getEditableText().toString().substring(0, cursor);
				int index1 = left.lastIndexOf("[");
				int index2 = left.lastIndexOf("]");
				// When the character just before the cursor is "]" and a "[" comes earlier, the
				// whole bracketed token is removed. For "hi[/smile]" with the cursor at 10, index1
				// is 2 and index2 is 9, so characters 2 to 9 are deleted, leaving "hi" with the
				// cursor at 2.
				if (index1 > -1 && index2 > -1 && index2 == cursor - 1) {
					if (index1 != index2) {
						editText.getEditableText().delete(index1, index2 + 1);
						int len = editText.length();
						if (index1 > len)
							index1 = len;
						editText.setSelection(index1);
					}
				} else {
					// Otherwise one character is removed. For "abc" with the cursor at 3, this
					// leaves "ab" with the cursor at 2. The clamp keeps the selection within the
					// text length.
					int newCursor = cursor - 1;
					editText.getEditableText().delete(newCursor, cursor);
					int len = editText.length();
					if (newCursor > len)
						newCursor = len;
					editText.setSelection(newCursor);
				}
			}
		} else {
            // The cast needs editText to be an EmoticonsEditText. Its font metrics size the image
            // to the text line.
            Paint.FontMetricsInt fmi = ((EmoticonsEditText) editText).getFontMetricsInt();
            EmoticonSpan span = EmoticonSpan.create(context, imgId, fmi);
			String pt = "[/" + em.name + "]";
			SpannableString ss = new SpannableString(pt);
			// The span covers the whole token, so it shows as one image while the text keeps the
			// token.
			ss.setSpan(span, 0, pt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.getEditableText().insert(cursor, ss);

			// The cursor moves to just past the inserted token.
			editText.setSelection(cursor + pt.length());
		}
	}
}
