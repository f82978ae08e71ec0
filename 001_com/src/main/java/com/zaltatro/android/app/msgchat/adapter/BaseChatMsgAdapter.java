/*
 * Supplies the shared behaviour of the chat message list adapters on top of MsgListAdapter:
 * time-label marking, a popup menu placed next to a message row, two confirmation dialogs that are
 * built once and then reused, and methods that change the list. Each list-changing method changes
 * the data and then calls notifyDataSetChanged. A long press opens the popup at once when
 * createMenu returns null, which it does here. Otherwise the row and message are stored so that
 * showPressedPopup can open the popup later. The Object-typed overloads cast to T and pass the
 * call on to the typed versions.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.msgchat.MsgTypeNames;
import com.zaltatro.android.app.msgchat.YoungModeHelper;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.delegate.ActionListener;
import com.zaltatro.android.app.msgchat.widget.ChatMsgPopupWindow;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.msgcenter.commonui.adapter.MsgListAdapter;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

import java.util.Arrays;
import java.util.List;

public abstract class BaseChatMsgAdapter<T extends MsgEntityBaseForUI> extends MsgListAdapter<T> {
	
	public  BaseChatMsgAdapter(Context context, long chatId) {
		super(context, chatId);
	}
	
	/**
	 * 首条消息置位，其后每条消息与上一个被选中的消息比较
	 */
	protected void selectLatest(List<T> mDataList) {
		// An empty list has no labels to set. Otherwise the first message always shows its time
		// and becomes the first anchor.
		if (mDataList.size() < 1)
			return;
		MsgEntityBaseForUI tempEntity = mDataList.get(0);
		tempEntity.setShowTime(true);
		for (int i = 1; i < mDataList.size(); i++) {
			MsgEntityBaseForUI entity = mDataList.get(i);
			// The anchor moves only when updateShowTime returns true. Later items are compared with
			// that anchor, not with their direct neighbour.
			if (entity.updateShowTime(tempEntity)) {
				tempEntity = entity;
			}
		}
	}
	
	/**
	 * Returns null when the item is null or the row has no parent. If bindMsg fails, it still
	 * returns the popup from getInstance, but without showing it.
	 */
	public ChatMsgPopupWindow showPopup(View view, MsgEntityBaseForUI item) {
		if (item == null)
			return null;
		View contentView = view.findViewById(R.id.kg_chat_content_container);
		ChatMsgPopupWindow popup = ChatMsgPopupWindow.getInstance(context.getApplicationContext());
		if (popup.bindMsg(item)) {
			// Centers the popup over the content area. With content 400 wide and popup 200 wide,
			// xOffset is 100. showAsDropDown anchors at the content's bottom edge, so with content
			// 80 high and popup 60 high, yOffset is -140, which puts the popup just above the
			// content.
			int xOffset = contentView.getWidth() / 2 - popup.getPopupWidth() / 2;
			int yOffset = -(contentView.getHeight() + popup.getPopupHeight());
			
            View title     = view.findViewById(R.id.kg_chat_msg_item_title);
            View msgRoot   = (View) view.getParent();
            if(msgRoot == null)
            	return null;
            int parentH  = msgRoot.getHeight();
            int titleH     = 0;
            if(title.getVisibility() != View.GONE) {
                titleH     = title.getHeight();
            }

            Rect localRect = new Rect();
            view.getHitRect(localRect);
            // getHitRect gives the row's bounds in its parent. With titleH 30, a row top of -10
            // passes the first test and the popup goes above. With a top of -50, it goes below the
            // content if the space under the row in the parent is at least the popup height.
            // Otherwise it is centered in the parent.
            if (localRect.top > 0 - titleH) {
            	popup.showAsDropDown(contentView, xOffset, yOffset);
            } else if (parentH - localRect.bottom >= popup.getPopupHeight()) {
            	popup.showAsDropDown(contentView, xOffset, 0);
            } else {
                popup.showAtLocation(msgRoot, Gravity.CENTER, 0, 0);
            }
		}
		return popup;
	}
	
	/** The row and message of the last long press, over which the host's menu opens. */
	private View pressedView;
	private MsgEntityBaseForUI pressedItem;

	/** A long-pressed message: the menu that createMenu picks for it, else its popup straight away. */
	public boolean onLongPress(View view, MsgEntityBaseForUI item) {
		// createMenu returns null here, so the popup shows directly and the result says whether
		// one was returned. With a subclass menu, the press is stored and the menu handles it, and
		// the method returns true.
		ActionListener menu = createMenu();
		if (menu == null) {
			return showPopup(view, item) != null;
		}
		pressedView = view;
		pressedItem = item;
		menu.onAction(view, item);
		return true;
	}

	/** The message menu over the last long-pressed message. */
	public ChatMsgPopupWindow showPressedPopup() {
		// Returns null until a long press has gone through the menu path.
		return pressedView == null ? null : showPopup(pressedView, pressedItem);
	}

	/**
	 * Each dialog is created on its first request, and the same instance is returned after that.
	 */
	private MessageDialog deleteDialog;
	private MessageDialog resendDialog;
	
	public PopDialog getDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new MessageDialog(context);
			deleteDialog.setTitle(R.string.kg_delete);
			deleteDialog.setMessageRes(R.string.kg_chat_msg_delete_dialog_message);
		}
		return deleteDialog;
	}
	
	public PopDialog getResendDialog() {
		if (resendDialog == null) {
			resendDialog = new MessageDialog(context);
			resendDialog.setTitleVisible(false);
			resendDialog.setMessageRes(R.string.kg_chat_msg_resend_dialog_message);
		}
		return resendDialog;
	}
	
	/**
	 * The message is added and the list refreshed whatever YoungModeHelper.process returns. Only
	 * the returned flag comes from it.
	 */
	public boolean sendMessage(T msg) {
		addItem(msg);
		notifyDataSetChanged();
		return YoungModeHelper.getInstance().process(msg);
	}
	
	public void deleteMessage(T msg) {// 删除一条消息
		// The cast needs each T passed here to be a ChatMsgEntityForUI at runtime; otherwise it
		// throws ClassCastException.
		MsgTypeNames.removeMessage((ChatMsgEntityForUI)msg, dataList);// 从adapter里删除消息
		notifyDataSetChanged();
	}
	
	public void bindExtra(ImageView imageView, ChatMsgEntityForUI msgEntity) {
		
	};
	
	/**
	 * Returning null makes onLongPress show the popup directly. A subclass can return a menu to
	 * route long presses through it.
	 */
	public ActionListener createMenu() {
		return null;
	};

	// List changes of the chat: each one refreshes the list, which also marks the time labels again.

	public void insertItem(int index, T item) {
		addData(index, item);
		notifyDataSetChanged();
	}

	public void insertItems(int position, List<T> items) {
		if (items != null) {
			// A null list only refreshes. position must be between 0 and the list size, as
			// List.addAll requires.
			dataList.addAll(position, items);
		}
		notifyDataSetChanged();
	}

	/** Adds the messages at the end, in array order. */
	public void addItems(T[] items) {
		if (items != null) {
			// A null array only triggers a refresh.
			addData(Arrays.asList(items));
		}
		notifyDataSetChanged();
	}

	public void appendItems(List<T> items) {
		addData(items);
		notifyDataSetChanged();
	}

	public void replaceItems(List<T> items) {
		setData(items);
		notifyDataSetChanged();
	}

	public void clearItems() {
		clearData();
		notifyDataSetChanged();
	}

	// The same changes for a message of unknown static type (ChatMsgAdapter's overrides take Object).

	@SuppressWarnings("unchecked")
	public void sendMessage(Object msg) {
		// T erases to its bound MsgEntityBaseForUI, so that is the only type this cast checks.
		sendMessage((T) msg);
	}

	@SuppressWarnings("unchecked")
	public void insertItem(int index, Object item) {
		insertItem(index, (T) item);
	}

	@SuppressWarnings("unchecked")
	public void addItems(Object[] items) {
		if (items != null) {
			// The cast through List<?> lets an Object array be used as List<T>, and no element is
			// checked at this point.
			addData((List<T>) (List<?>) Arrays.asList(items));
		}
		notifyDataSetChanged();
	}
}
