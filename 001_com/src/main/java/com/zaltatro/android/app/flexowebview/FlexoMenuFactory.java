/*
 * Builds the title-bar menu for a wrapped web page and carries out its actions. A caller passes a
 * list of MenuItemData to MenuCallback, and onMenuPrepared turns each entry into a menu item. A
 * selection, or a direct invokeItem call, is routed by group id to one of these actions: refresh,
 * open in browser, copy link, share, enter a URL, open a history list, or a listener registered
 * per item id. The fragment supplies context, arguments and preferences, and WebUrlUtils receives
 * the reload and load requests.
 */
package com.zaltatro.android.app.flexowebview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.bills.newsongselect.NewSongSelectHistoryListFragment;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.utils.CacheUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成flexo默认的wrapper网页的menu
 */
public class FlexoMenuFactory {

	/**
	 * Describes one menu entry; useStringTitle chooses between titleText and titleRes, and
	 * hasIconRes chooses between iconRes and iconBitmap. groupId picks the action in
	 * handleMenuItem, while itemId matters only for group 7, where it keys the custom listener.
	 */
	public static class MenuItemData {
		int groupId = 0;
		int itemId = 0;
		boolean useStringTitle = false;
		boolean hasIconRes = false;
		int titleRes;
		String titleText;
		int iconRes;
		Bitmap iconBitmap;

		/**
		 * 资源文件中定义的name和icon
		 * @param groupId
		 * @param title
		 * @param icon
		 */
		public MenuItemData(int groupId, int title, int icon) {
			this.groupId = groupId;
			this.titleRes = title;
			this.iconRes = icon;
			hasIconRes = true;
		}

		/**
		 * 构造一个动态name和icon的menu,如果title为空，则使用资源文件提供的默认的本地化名字
		 * @param groupId
		 * @param defTitle
		 * @param icon
		 * @param title
		 */
		public MenuItemData(int groupId, int defTitle, int icon, String title) {
			this.groupId = groupId;
			this.iconRes = icon;
			hasIconRes = true;
			// A null or empty title falls back to the localized resource title, so useStringTitle
			// stays false.
			if (!StringUtils.isEmpty(title)) {
				this.titleText = title;
				useStringTitle = true;
			} else {
				this.titleRes = defTitle;
			}
		}

		/**
		 * 构造一个动态name和icon的menu
		 * @param groupId
		 * @param icon
		 * @param title
		 */
		public MenuItemData(int groupId, int icon, String title) {
			this.groupId = groupId;
			this.iconRes = icon;
			this.titleText = title;
			useStringTitle = true;
			hasIconRes = true;
		}

		/**
		 * 构造一个不能用指定res的icon的，可以自定义title和详细icon的menu
		 * @param groupId
		 * @param title
		 * @param icon
		 */
		public MenuItemData(int groupId, String title, Bitmap icon) {
			// hasIconRes stays false here, so onMenuPrepared uses the bitmap and scales it to the
			// dimension resource height.
			this.groupId = groupId;
			this.titleText = title;
			this.iconBitmap = icon;
			useStringTitle = true;
		}
	}

	/**
	 * Called from handleMenuItem for group 7 selections, with the group and item ids of the
	 * selection.
	 */
	public interface MenuItemListener {
		/**
		 * 点击菜单项时回调
		 * @param group
		 * @param item
		 */
		boolean onItemClick(int group, int item);
	}

	public static class MenuCallback implements TitleBarDelegate.MenuListener {
		private List<MenuItemData> items;
		private DelegateFragment fragment;
		private WebUrlUtils webView;
		/**
		 * Created on the first non-null listener and keyed by itemId, so it stays null until
		 * setItemListener is called with a listener.
		 */
		private Map<Integer, MenuItemListener> itemListeners;

		public MenuCallback(List<MenuItemData> items,
							DelegateFragment fragment, WebUrlUtils webView) {
			this.items = items;
			this.fragment = fragment;
			this.webView = webView;
		}

		/**
		 * 添加itemId对应的自定义监听器
		 * @param item
		 * @param listener
		 */
		public void setItemListener(int item, MenuItemListener listener) {
			// A null listener is ignored rather than removing an existing entry, and a second
			// listener for the same id replaces the first.
			if (listener != null) {
				if (itemListeners == null) {
					itemListeners = new HashMap<Integer, MenuItemListener>();
				}
				itemListeners.put(item, listener);
			}
		}

		@Override
		public void onMenuPrepared(Menu menu) {

			// Items are added in list order, all with order value 0, so the menu follows the
			// list's sequence.
			for (int i = 0; i < items.size(); i++) {
				MenuItemData item = items.get(i);
                MenuItem menuItem;
				if (item.useStringTitle) {
					menuItem = menu.add(item.groupId, item.itemId, 0,
							item.titleText);
				} else {
					menuItem = menu.add(item.groupId, item.itemId, 0,
							item.titleRes);
				}
				if (menuItem != null) {
					// A resource icon wins over a bitmap, and an item with neither gets no icon.
					if (item.hasIconRes) {
						menuItem.setIcon(item.iconRes);
					} else if (item.iconBitmap != null) {
						int iconHeight = fragment.getResources().getDimensionPixelSize(R.dimen.title_menu_item_icon_height);
						menuItem.setIcon(new ScaledBitmapDrawable(item.iconBitmap, iconHeight));
					}
				}
			}
		}

		@Override
		public void onMenuOpen(View view) {

		}

		@Override
		public void onMenuItemSelected(MenuItem item) {
			handleMenuItem(item.getGroupId(), item.getItemId());
		}

		/**
		 * Runs an item's action without a menu selection, using the same dispatch as
		 * onMenuItemSelected.
		 */
		public void invokeItem(MenuItemData item){
			handleMenuItem(item.groupId, item.itemId);
		}

		private void handleMenuItem(int groupId, int item) {
			// Dispatch is by group id only; the item id is consulted just for group 7.
			switch (groupId) {
			case 0: // 刷新
				// Without a network the page is not reloaded and only a toast is shown.
				if (!DisplayUtils.isNetworkAvailable(
						fragment.getApplicationContext())) {
					ToastUtils.show(fragment.getContext(), R.string.no_network);
					return;
				}

				webView.reload();
				break;
			case 1: // 在浏览器中打开
				try {
					// The link comes from the fragment's web_url argument; an empty value does
					// nothing, while a thrown exception drops into the copy case below.
					String url = fragment.getArguments().getString(
							"web_url");
					if (!TextUtils.isEmpty(url)) {
						DisplayUtils.openUrl(
								fragment.getContext(), url);
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 打开失败时继续执行复制链接
			case 2: // 复制链接
				try {
					String url = fragment.getArguments().getString(
							"web_url");
					// The tip toast follows whenever copyToClipboard returns without throwing,
					// whatever the argument held.
					CacheUtils.copyToClipboard(fragment.getContext(),
							null, url);
					Toast.makeText(fragment.getContext(),
							R.string.web_menu_copy_url_tip,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4: // 分享
				{
					String shareTitle = PreferenceUtils
							.getString(fragment.getActivity(),
									"kg_felxo_web_fragment_show_hide_share", "");
					if (StringUtils.isEmpty(shareTitle)) {
						return;
					}

					// The limit -1 keeps trailing empty fields, so "a,b,c," still gives four
					// entries with an empty link. The fields are title, content, image URL and
					// link, so "a,b,c,d" shares title a, content b, image c and link d. Fewer than
					// four fields ends the action silently.
					String[] shareItems = shareTitle.split(",", -1);
					if (shareItems.length < 4) {
						return;
					}
					String title = shareItems[0];
					String content = shareItems[1];
					String url = shareItems[3];
					String imgUrl = shareItems[2];

					// Network and login are checked only after the preference parses, so a missing
					// share setting never prompts a login.
					if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
						fragment.showToast(R.string.no_network);
						return;
					}
					if (!LoginManager.isLoggedIn()) {
						DisplayUtils.showLoginDialog(fragment.getActivity());
						return;
					}

					com.zaltatro.common.share.model.ShareCustomContent shareContent =
							new com.zaltatro.common.share.model.ShareCustomContent();
					shareContent.setTitle(title);
					shareContent.setContent(content);
					shareContent.setLinkUrl(url);
					shareContent.setImageUrl(imgUrl);
					ShareHelper.shareCustomWithTitle(fragment.getActivity(), shareContent, 0, title);
				}
				break;
			case 7: // 交给自定义监听器处理
				// Only the listener stored under this item id runs; an unknown id does nothing.
				if (itemListeners != null && itemListeners.containsKey(item)) {
					MenuItemListener mListener = itemListeners.get(item);
					if (mListener != null) {
						mListener.onItemClick(groupId, item);
					}

				}
				break;
			case 5: // 输入URL
				// The dialog body is a single EditText, kept in a field so the positive hook can
				// read it.
				PopDialog dialog = new PopDialog(fragment.getActivity()) {
					EditText editText;

					@Override
					protected View createBodyView() {
						editText = new EditText(getContext());
						editText.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						editText.setTextSize(17);
						editText.setHint("请输入URL");
						return editText;
					}

					// PopDialog's hook for the positive button.
					@Override
					protected void initLayout() {
						if(editText.getEditableText() == null){
							return;
						}
						String webUrl = editText.getEditableText().toString()
								.trim();
						// Trimmed input that is empty keeps the dialog open and shows a toast; any
						// other text is loaded and closes the dialog.
						if (!TextUtils.isEmpty(webUrl)) {
							webView.loadUrl(webUrl);
							dismiss();
						} else {
							fragment.showToast("无效字符串输入");
						}
					}

					@Override
					protected void onNegativeButtonClick() {
						dismiss();
					}
				};
				dialog.setButtonMode(2);
				dialog.setTitle("输入URL");
				dialog.show();

				break;
			case 3:
                // The flag is written into this fragment's own arguments before the history list
                // starts, and no catch surrounds this call, so the arguments must be non-null
                // here.
                fragment.getArguments().putBoolean("key_identifier_append_title", false);
                fragment.startFragment(NewSongSelectHistoryListFragment.class,null);
				break;
			default:
				break;
			}
		}
		/**
		 * Reports a fixed intrinsic size so a bitmap icon of any size is drawn at the title-bar
		 * icon height with its aspect ratio kept.
		 */
		private static class ScaledBitmapDrawable extends BitmapDrawable {
			private int width, height;
			public ScaledBitmapDrawable(Bitmap bitmap, int iconHeight) {
				super(bitmap);
				this.height = iconHeight;
				if (bitmap != null && bitmap.getHeight() > 0) {
					// The width keeps the bitmap's aspect ratio: a 200x100 bitmap at height 48
					// gives 48*200/100 = 96.
					this.width = iconHeight * bitmap.getWidth() / bitmap.getHeight();
				}
				// A null bitmap, a zero height or integer division down to 0 leaves the width at
				// or below 0, so the icon becomes a square of the given height.
				if (this.width <= 0) {
					this.width = height;
				}
			}
			@Override
			public int getIntrinsicHeight() {
				// A non-positive requested height falls back to the bitmap's own size.
				if (height <= 0) {
					return super.getIntrinsicHeight();
				}
				return height;
			}
			@Override
			public int getIntrinsicWidth() {
				if (width <= 0) {
					return super.getIntrinsicWidth();
				}
				return width;
			}
		}
	}

	/**
	 * Each call builds a new MenuCallback, so per-item listeners are set on the returned object,
	 * not on the factory.
	 */
	public MenuCallback createCallback(DelegateFragment fragment,
			WebUrlUtils webView, List<MenuItemData> items) {
		return new MenuCallback(items, fragment, webView);
	}
}
