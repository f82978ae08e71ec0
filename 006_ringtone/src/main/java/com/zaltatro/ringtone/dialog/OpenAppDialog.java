/*
 * Promotes the standalone ringtone app in a title-less PopDialog. The text comes from
 * RingtonePrefs, with a fixed fallback when that is empty. On the positive button only promo type
 * 2 acts: it logs a trace event, launches the installed app, and otherwise opens the stored
 * download URL. Every button path then dismisses.
 */
package com.zaltatro.ringtone.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.util.RingtonePrefs;

public class OpenAppDialog extends PopDialog {
	private final Context context;

	private TextView contentText;
	private String packageName = "com.zaltatro.android.ringtone";

	public OpenAppDialog(Context context) {
		super(context);
		this.context = context;
		setTitleVisible(false);
		// setContent writes to contentText, so createBodyView must already have run by this point.
		String content = RingtonePrefs.getAppPromoText(this.context);
		if (TextUtils.isEmpty(content)) {
			content = "个性彩铃定制，尽在示例铃声客户端";
		}
		setContent(content);
		setClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				if(2== RingtonePrefs.getAppPromoType(OpenAppDialog.this.context)){
					// 启动铃声客户端，失败则打开下载页
					try {
						BackgroundServiceUtil.trackTask(new ClickTraceTask(OpenAppDialog.this.context, TraceEvents.OPEN_RINGTONE_APP).setSn(""));
						Intent launchIntentForPackage = OpenAppDialog.this.context.getPackageManager().getLaunchIntentForPackage(packageName);
						// getLaunchIntentForPackage returns null when no launchable app has this
						// package name, which sends the user to the download page.
						if (launchIntentForPackage != null) {
							OpenAppDialog.this.context.startActivity(launchIntentForPackage);
						} else {
							openDownloadPage();
						}
					} catch (Exception e) {
						openDownloadPage();
					}
				}
				dismiss();
			}

			@Override
			public void onOptionClick(DialogOption option) {
			}

			@Override
			public void onNegativeClick() {
				dismiss();
			}
		});
	}

	private void openDownloadPage() {
		try {
			String url = RingtonePrefs.getAppDownloadUrl(context);
			// An empty stored URL does nothing, and the dialog still closes.
			if (!TextUtils.isEmpty(url)) {
				Uri content_url = Uri.parse(url);
				context.startActivity(new Intent(Intent.ACTION_VIEW, content_url));
			}

		} catch (Exception e) {
			Toast.makeText(context, "无法下载，请先安装浏览器", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected View createBodyView() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.ring_confirm_dialog_content_layout, null);
		contentText = (TextView) rootView.findViewById(R.id.confirm_dialog_content_text);
		return rootView;
	}

	public void setContent(String content) {
		contentText.setText(content);
	}
}
