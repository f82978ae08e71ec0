/*
 * Test screen that lists dialog variants and shows the chosen one with fixed sample data when its
 * row is tapped. onActivityCreated enables the title and list delegates, builds the item list,
 * then attaches the adapter. The adapter and the item-click callback both index the same items
 * list by position. buildItems has to run before the adapter is attached because getCount reads
 * that list.
 */
package com.zaltatro.android.monthlyproxy;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.mv.dialog.MvMenuDialog;
import com.zaltatro.common.base.DataFlowDialog;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class DialogTestFragment extends DelegateFragment {

	/**
	 * One row: the label shown by the adapter and the action run on tap. A null listener makes the
	 * row do nothing when tapped.
	 */
	class DialogItem {
		String title;
		OnClickListener listener;

		public DialogItem(String title, OnClickListener listener) {
			this.title = title;
			this.listener = listener;
		}
	}

	/**
	 * dialog列表的适配器
	 * 
	 */
	class DialogItemAdapter extends BaseAdapter {

		/**
		 * Relies on items being non-null, which holds because buildItems runs before the adapter
		 * is created.
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is passed in and inflates the stock one-line
			// layout only when none is.
			if (convertView == null) {
				convertView = DialogTestFragment.this.getLayoutInflater().inflate(
						android.R.layout.simple_list_item_1, null);
			}

			DialogItem item = items.get(position);
			// A null item or an empty title shows a blank row instead of failing.
			String name = "";
			if (item != null && !TextUtils.isEmpty(item.title)) {
				name = item.title;
			}
			TextView nameTv = (TextView) convertView
					.findViewById(android.R.id.text1);
			nameTv.setText(name);
			return convertView;
		}

	}

	List<DialogItem> items;

	DialogItemAdapter adapter;

	/**
	 * Only item taps do anything; the other callbacks are no-ops, and returning false leaves long
	 * clicks unconsumed.
	 */
	ListDelegate.ListDelegateCallback listDelegateListener = new ListDelegate.ListDelegateCallback() {
		@Override
		public void onScrollStateChanged(int state) {
		}

		@Override
		public void onItemClick(ListView listView, View view, int position,
				long id) {
			// Uses the same position the adapter rendered, so the tapped label and the action run
			// always come from one DialogItem.
			DialogItem item = items.get(position);
			if (item != null && item.listener != null) {
				item.listener.onClick(view);
			}
		}

		@Override
		public void onMenuItemClick(MenuItem menuItem, int position, View view) {
		}

		@Override
		public boolean onItemLongClick(int position) {
			return false;
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		enableDelegates();
		initDelegates();
		getTitleDelegate().setTitle("对话框测试");
		getTitleDelegate().setBackVisibility(android.view.View.GONE);
		// Must come before the adapter is constructed below, since the adapter reads items as soon
		// as the list asks for its count.
		buildItems();
		adapter = new DialogItemAdapter();
		getListDelegate().setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_test_fragment, container, false);
	}

	public void enableDelegates() {
		enableTitleDelegate(null);
		// Routes list taps to listDelegateListener; the title delegate gets no callback.
		enableListDelegate(listDelegateListener);
	}

	/**
	 * Replaces items with a new list each call; the order of the add calls is the order of the
	 * rows on screen.
	 */
	void buildItems() {
		items = new ArrayList<DialogTestFragment.DialogItem>();
		items.add(new DialogItem("订购出错弹窗", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthlyProxyDialog.showMessage(
						getActivity(), "订购出错");
			}
		}));
		items.add(new DialogItem("首次弹窗（WIFI）", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new WifiOfferDialog(getActivity());
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}));
		items.add(new DialogItem("首次弹窗(2G/3G/4g）", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new MobileDataDialog(getActivity());
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}));
		items.add(new DialogItem("二次弹窗（2G/3G/4G）", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both follow-up entries pass the sample amount "250M"; the last argument is false
				// for the mobile-data row and true for the WIFI row.
				UsedTrafficOfferHelper.showDialog(getActivity(), "250M", false);
			}
		}));

		items.add(new DialogItem("二次弹窗（WIFI）", new OnClickListener() {

			@Override
			public void onClick(View v) {
				UsedTrafficOfferHelper.showDialog(getActivity(), "250M", true);
			}
		}));

		items.add(new DialogItem("MV播放弹窗-有免流量", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two MV entries differ only in the second flag passed to setUnicomFlags: true
				// for one row, false for the other.
				new MvMenuDialog(getActivity())
				.setUnicomFlags(true, true)
				.show();
			}
		}));

		items.add(new DialogItem("MV播放弹窗-无免流量", new OnClickListener() {

			@Override
			public void onClick(View v) {

				new MvMenuDialog(getActivity())
				.setUnicomFlags(true, false)
				.show();
			}
		}));

		items.add(new DialogItem("激活弹窗", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthlyProxyActivatedDialog dialog = new MonthlyProxyActivatedDialog(getActivity());
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}));

		items.add(new DialogItem("2G/3G在线播放弹窗 - 播放 - 有免流量",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The four data-flow entries combine one of two button texts with the
						// second flag set to true or false, covering every pairing.
						new DataFlowDialog(getActivity(), "继续播放").setFlags(
								true, true).show();
					}
				}));

		items.add(new DialogItem("2G/3G在线播放弹窗 - 下载 - 有免流量",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						new DataFlowDialog(getActivity(), "继续下载").setFlags(true,
								true).show();
					}
				}));
		items.add(new DialogItem("2G/3G在线播放弹窗 - 播放 - 无免流量",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						new DataFlowDialog(getActivity(), "继续播放").setFlags(true,
								false).show();
					}
				}));

		items.add(new DialogItem("2G/3G在线播放弹窗 - 下载 - 无免流量",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						new DataFlowDialog(getActivity(), "继续下载").setFlags(true,
								false).show();
					}
				}));

		items.add(new DialogItem("开通成功", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The four status entries differ only in the integer code passed to showStatus.
				MonthlyProxyDialog.showStatus(getActivity(), 1);
			}
		}));
		items.add(new DialogItem("试用成功", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthlyProxyDialog.showStatus(getActivity(), 3);
			}
		}));
		items.add(new DialogItem("退订成功", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthlyProxyDialog.showStatus(getActivity(), 2);
			}
		}));
		items.add(new DialogItem("取消试用成功", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthlyProxyDialog.showStatus(getActivity(), 4);
			}
		}));
		items.add(new DialogItem("开通失败等", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthlyProxyDialog
						.showMessage(getActivity(), "开通失败！余额不足。");
			}
		}));


		items.add(new DialogItem("已退订-激活成功", new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both button callbacks are empty, so pressing either button triggers no extra
				// action from this screen.
				MonthlyProxyDialog dialog = new MonthlyProxyDialog(
						getActivity(), new ButtonDialog.ButtonCallback() {

							@Override
							public void onOKButtonClick(Bundle bundle) {
							}

							@Override
							public void onCancelButtonClick(Bundle bundle) {
							}
						});
				// The stored phone number fills the message template; a missing number leaves that
				// part of the message blank.
				String str = UnicomSettings.getInstance().getPhoneNumber();
				if (TextUtils.isEmpty(str)) {
					str = "";
				}
				dialog.setMessage(getString(
						R.string.unicom_dialog_new_active_ok_content1, str));
				// Only the OK button is shown, relabelled with the acknowledge string.
				dialog.setCancelVisible(false);
				dialog.setOkText(R.string.btn_iknow);
				dialog.show();
			}
		}));
		items.add(new DialogItem("未退订-激活成功", new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthlyProxyDialog dialog = new MonthlyProxyDialog(
						getActivity(), new ButtonDialog.ButtonCallback() {

							@Override
							public void onOKButtonClick(Bundle bundle) {
							}

							@Override
							public void onCancelButtonClick(Bundle bundle) {
							}
						});

				UnicomSettings.getInstance().getPhoneNumber();
				// Unlike the previous entry, this message takes no phone number argument.
				dialog.setMessage(getString(R.string.unicom_dialog_new_active_ok_content2));
				dialog.setCancelVisible(false);
				dialog.setOkText(R.string.btn_iknow);
				dialog.show();
			}
		}));
	}

}
