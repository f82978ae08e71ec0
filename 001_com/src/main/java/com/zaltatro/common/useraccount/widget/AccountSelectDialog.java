/*
 * A full-screen dialog that lists several accounts and reports the one the user taps; dialogType
 * picks the title for login, a phone that is already registered, or a password change. The
 * constructor sizes the window and sets the layout, then onCreate wires the list, the title and
 * the back button. show() and dismiss() register and unregister the dialog on the event bus, so
 * its onEventMainThread handlers run only while it is registered. A RecoverAccountEvent
 * reactivates the matching entry in the shared accounts list, and a RecoverAccountDialogEvent
 * replaces this dialog with a RecoverAccountDialog.
 */
package com.zaltatro.common.useraccount.widget;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.useraccount.adapter.AccountDetailAdapter;
import com.zaltatro.common.useraccount.app.RecoverAccountDialog;
import com.zaltatro.common.useraccount.entity.AccountEntity;
import com.zaltatro.common.useraccount.event.RecoverAccountDialogEvent;
import com.zaltatro.common.useraccount.event.RecoverAccountEvent;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 一个帐号以上帐号的选择
 * 
 * 
 */
public class AccountSelectDialog extends DialogControl implements View.OnClickListener {
	private Context context;
	/**
	 * The adapter gets this same list, and the recovery handler flips entries in place, so a
	 * notifyDataSetChanged call is enough to redraw them.
	 */
	private List<AccountEntity> accounts;
	/**
	 * initTitle reads this: 1 and 4 show the login prompt, 2 the already-registered prompt and 3
	 * the password-change prompt; any other value keeps the layout's own title text.
	 */
	private int dialogType;
	private AccountDetailAdapter adapter;
	private AccountSelectListener listener;

	public interface AccountSelectListener {
		void onAccountSelected(AccountEntity account);

		/** 返回键 */
		void onBackClicked();
	}

	public AccountSelectDialog(Context context, List<AccountEntity> accounts,
			AccountSelectListener listener, int dialogType) {
		super(context, ResourceIds.Style.PopDialogTheme);
		this.context = context;
		this.accounts = accounts;
		this.listener = listener;
		this.dialogType = dialogType;
		// The window is set up in the constructor, before the content view, so the dialog is
		// already full-screen when it is first shown.
		setupWindow();
		setContentView(ResourceIds.Layout2.kg_account_selected_dailog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view lookups in initListView depend on the layout set in the constructor, which is
		// already in place by the time onCreate runs.
		initListView();
	}

	protected void setupWindow() {
		Window win = getWindow();
		// 去0边距
		win.getDecorView().setPadding(0, 0, 0, 0);
		// 设置宽高
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The layoutInDisplayCutoutMode field exists only from API 28, so older versions keep the
		// default cutout handling.
		if (Build.VERSION.SDK_INT >= 28) {
			// 9.0 允许全屏显示水滴屏
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		win.setAttributes(lp);
		setupStatusBar();
	}

	private void initListView() {
		initTitle();

		ListView listView = (ListView) findViewById(ResourceIds.Id.kg_account_listview);
		if (dialogType != 1) {

		}
		adapter = new AccountDetailAdapter(context, accounts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a deactivated account does nothing and the dialog stays open; the entry
				// becomes selectable only after a RecoverAccountEvent clears its flag.
				if (accounts.get(position).isDeactivated()) {
					return;
				}
				if (listener != null) {
					listener.onAccountSelected(accounts.get(position));
				}
				// dismiss() also unregisters from the event bus, so no recovery events reach this
				// dialog after a selection.
				dismiss();
			}
		});
		findViewById(ResourceIds.Id.common_title_bar_btn_back).setOnClickListener(this);
	}

	/**
	 * 设status bar的颜色
	 */
	private void setupStatusBar() {
		// From API 21 the content is laid out under a transparent status bar; below that only the
		// translucent-status flag is available.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// 5.0以上的版本才有这么方法
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(Color.TRANSPARENT);

		} else {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 沉浸式
		}
	}

	
	private void initTitle() {
		((TextView) findViewById(ResourceIds.Id.common_title_bar_text)).setText("手机号登录");
		DisplayUtils.fitStatusBar(findViewById(ResourceIds.Id.common_title_bar), context);
		TextView title = (TextView) findViewById(ResourceIds.Id.kg_account_selected_title);
		// There is no default branch, so an unlisted type such as 5 leaves the title unchanged.
		switch (dialogType) {
			case 3:
				title.setText("请选择您要修改密码的账号");
				break;
			case 2:
				title.setText("手机已被注册\n您可以选择需要登录的账号");
				break;
			case 1:
			case 4:
				title.setText("请选择您要登录的账号");
				break;
		}
	}

	/**
	 * 恢复帐号
	 */
	public void onEventMainThread(RecoverAccountEvent event) {
		// Only the first deactivated entry whose id equals the event's id is reactivated; the
		// return stops the loop, and a null list is ignored.
		if (accounts != null) {
			for (AccountEntity account : accounts) {
				if (account.isDeactivated() && account.getKugouId().equals(event.getKugouId())) {
					account.setDeactivated(false);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * 获取帐号过程
	 */
	public void onEventMainThread(RecoverAccountDialogEvent event) {
		RecoverAccountDialog dialog = new RecoverAccountDialog(context);
		// With a null event the recovery dialog is shown with whatever type it has by default.
		if (event != null) {
			dialog.setType(event.getType());
		}
		dialog.show();
		// The recovery dialog is shown before this one is dismissed, and dismiss() here also
		// unregisters this dialog from the bus.
		dismiss();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceIds.Id.common_title_bar_btn_back) {
			if (listener != null) {
				listener.onBackClicked();
			}
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// When the Activity is finishing, dismiss returns early, so neither the window dismissal
		// nor the event-bus unregister happens.
		if (!isActivityAlive()) {
			return;
		}
		super.dismiss();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void show() {
		if (!isActivityAlive()) {
			return;
		}
		super.show();
		// Registration happens only after a successful show; it pairs with the unregister in
		// dismiss().
		EventBusKeys.register(this.getClass().getClassLoader(), this.getClass().getName(), this);
	}

	/**
	 * activity 是否存活
	 * @return true：可用 false：不可用
	 */
	private boolean isActivityAlive() {
		// A null context counts as not alive, and any context that is not an Activity counts as
		// alive.
		if (context == null) {
			return false;
		}
		if (context instanceof Activity) {
			// 如果是Activity
			if (((Activity) context).isFinishing()) {
				return false;
			}
		}
		return true;
	}
}
