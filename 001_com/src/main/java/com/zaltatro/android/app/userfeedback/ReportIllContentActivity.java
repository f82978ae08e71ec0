/*
 * Lets a logged-in user report a song for its audio, lyrics or avatar, checked against a numeric
 * captcha. Song details arrive as intent extras; the submit button validates input, then posts
 * message 1 to reportHandler, which runs on the looper from getWorkLooper(). That handler builds a
 * signed GET query, runs ReportRequest through RequestExecutor2 with ReportResultCallback, and
 * reports back to resultHandler with message 1 for success or 2 for failure; resultHandler
 * dismisses the progress dialog and either closes the activity or shows a failure toast.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.widget.KGCaptcha;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ListUtil;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ReportIllContentActivity extends DelegateActivity {
	/**
	 * Intent extra keys; a missing extra is sent as an empty string.
	 */
	public static final String ILL_CONTENT_SONG = "ill_content_song";
	public static final String ILL_CONTENT_SINGER = "ill_content_singer";
	public static final String ILL_CONTENT_HASH = "ill_content_hash";
	public static final String ILL_CONTENT_SING_TIME = "ill_content_sing_time";
	private TextView tipText = null;
	private TextView songText;
	private CheckBox songCheckBox;
	private TextView lyricText;
	private CheckBox lyricCheckBox;
	private TextView avatarText;
	private CheckBox avatarCheckBox;
	private EditText contentEdit;
	private EditText contactEdit;
	private Button submitButton;
	private EditText authCodeEdit;
	private KGCaptcha captcha;
	private String songName = null; // 歌曲名
	private ProgressDialog progressDialog; // 等待框
	private ReportSubmitHandler reportHandler;
	/**
	 * Created without a looper, so it is bound to the thread that builds the activity and can
	 * touch views; reportHandler's thread hands results to it. Any message other than 1 or 2 only
	 * dismisses the dialog.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message m) {
			progressDialog.dismiss();
			switch (m.what) {
			case 1:
				showToast(R.string.report_success);
				hideSoftInput();
				finish();
				break;
			case 2:
				showToast(R.string.report_failure);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_ill_content_activity);
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitle(R.string.pop_menu_report);
		getTitleDelegate().setMenuVisible(false);
		initViews();
	}

	private void initViews() {
		songName = getIntent().getStringExtra(ILL_CONTENT_SONG);

		// Guards the tip text and the filename parameter, which both use songName.
		if (songName == null)
			songName = "";
		tipText = (TextView) findViewById(R.id.ill_tip_text);
		String tip = getString(R.string.kg_report_ill_content_tip, songName);
		tipText.setText(tip);
		tipText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
		songText = (TextView) findViewById(R.id.song_text);
		songCheckBox = (CheckBox) findViewById(R.id.song_checkbox);
		// Clicking the label toggles its checkbox; the same holds for the lyric and avatar labels
		// below.
		songText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (songCheckBox.isChecked()) {
					songCheckBox.setChecked(false);
				} else {
					songCheckBox.setChecked(true);
				}
			}

		});
		lyricText = (TextView) findViewById(R.id.lyric_text);
		lyricCheckBox = (CheckBox) findViewById(R.id.lyric_checkbox);
		lyricText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (lyricCheckBox.isChecked()) {
					lyricCheckBox.setChecked(false);
				} else {
					lyricCheckBox.setChecked(true);
				}
			}
		});
		avatarText = (TextView) findViewById(R.id.avatar_text);
		avatarCheckBox = (CheckBox) findViewById(R.id.avatar_checkbox);
		avatarText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (avatarCheckBox.isChecked()) {
					avatarCheckBox.setChecked(false);
				} else {
					avatarCheckBox.setChecked(true);
				}
			}
		});
		contentEdit = (EditText) findViewById(R.id.report_content);
		contactEdit = (EditText) findViewById(R.id.report_contact);
		submitButton = (Button) findViewById(R.id.report_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order: empty captcha text, wrong captcha, no box checked, then
				// network and login; only the first failing one gives feedback. authCodeEdit and
				// captcha are assigned further down in initViews, before any click can reach this.
				boolean isNetworkAvailale = DisplayUtils
						.isNetworkAvailable(getApplicationContext());
				boolean isUserLogin = LoginManager.isLoggedIn();
				if (TextUtils.isEmpty(authCodeEdit.getText().toString().trim())) {
					showToast("请输入验证码");
				} else if (!captcha.verify(authCodeEdit.getText().toString()
						.trim())) {
					showToast("提交失败，请输入正确验证码");
				} else if (!songCheckBox.isChecked()
						&& !lyricCheckBox.isChecked()
						&& !avatarCheckBox.isChecked()) {
					showToast("提交失败，请选择需举报内容");
				} else if (isNetworkAvailale && isUserLogin) {
					progressDialog.show();
					// Dropping a pending message 1 first means repeated clicks leave at most one
					// submission waiting in the queue.
					reportHandler.removeMessages(1);
					reportHandler.sendEmptyMessage(1);
				} else {
					// Offline takes priority: a logged-out user without network only sees the
					// network toast.
					if (!isNetworkAvailale) {
						showToast(R.string.no_network);
					} else if (!isUserLogin) {
						DisplayUtils.showLoginDialog(ReportIllContentActivity.this);
					}
				}
			}
		});
		authCodeEdit = (EditText) findViewById(R.id.authcode_text);
		authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		captcha = (KGCaptcha) findViewById(R.id.report_captcha);
		// Numbers only, matching the number-only input type set on authCodeEdit.
		captcha.setNumOnly(true);
		captcha.refresh();
		captcha.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				captcha.refresh();
			}
		});
		// Must exist before the first submit, as must the progress dialog, since the submit and
		// result paths both use it.
		reportHandler = new ReportSubmitHandler(getWorkLooper());
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		// Applies status bar spacing only on API 19 and later.
		if (DisplayUtils.getSdkVersion() >= 19) {
			ListUtil.applyStatusBar(getActivity(), DisplayUtils.getStatusBarHeight(getActivity()));
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private class ReportSubmitHandler extends Handler {
		public ReportSubmitHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Starts true and is only cleared when the request throws or the callback finds a
			// failing status.
			Boolean isSuccess = true;
			StringBuilder request = new StringBuilder();

			String content = contentEdit.getText().toString().trim();

			String singer = getIntent().getStringExtra(ILL_CONTENT_SINGER);
			String hash = getIntent().getStringExtra(ILL_CONTENT_HASH);
			String sing_time = getIntent()
					.getStringExtra(ILL_CONTENT_SING_TIME);
			String uid = DisplayUtils.getUserId(ReportIllContentActivity.this);
			// MD5 of a fixed string, sent as the md5 parameter and also used as the first part of
			// the signature.
			String md5Code = new Md5Helper().getMd5("YOUR_REPORT_SIGN_KEY");
			// os is always "3", both in the query and in the signature.
			String os = String.valueOf(3);

			// Comma-joined ids of the checked boxes in fixed order: song 1, lyric 2, avatar 3;
			// with song and avatar checked this gives "1,3". The submit checks guarantee at least
			// one.
			StringBuilder report_type = new StringBuilder();
			if (songCheckBox.isChecked()) {
				report_type.append("1");
			}
			if (lyricCheckBox.isChecked()) {
				if (report_type.length() != 0)
					report_type.append(",");
				report_type.append("2");
			}
			if (avatarCheckBox.isChecked()) {
				if (report_type.length() != 0)
					report_type.append(",");
				report_type.append("3");
			}
			if (singer == null)
				singer = "";
			if (hash == null)
				hash = "";
			if (sing_time == null)
				sing_time = "";
			// request signature over the key digest and the reported fields
			String cmd = new Md5Helper().getMd5(md5Code + os + hash + report_type
					+ sing_time);
			// With hash "ab" and type "1,3", kgsign is the MD5 of md5Code + "3ab1,3" + sing_time.
			// The query begins with "?" and ReportRequest.getGetRequestParams returns it
			// unchanged; uid is passed through StringUtils.toNumber before sending.
			request.append("?").append("content=")
					.append(UrlEncodeUtils.urlEncode(content)).append("&contact=")
					.append(UrlEncodeUtils.urlEncode(contactEdit.getText().toString().trim()))
					.append("&filename=")
					.append(UrlEncodeUtils.urlEncode(songName)).append("&singer=")
					.append(UrlEncodeUtils.urlEncode(singer)).append("&hash=")
					.append(UrlEncodeUtils.urlEncode(hash)).append("&sing_time=")
					.append(sing_time).append("&type=")
					.append(report_type.toString()).append("&uid=")
					.append(StringUtils.toNumber(uid).toString()).append("&md5=")
					.append(UrlEncodeUtils.urlEncode(md5Code)).append("&kgsign=")
					.append(cmd).append("&os=").append(os);
			NetworkRequest2 requ = new ReportRequest(request.toString());
			ResponseCallback callback = new ReportResultCallback();
			try {
				// The callback's success flag is read right after execute returns; it stays true
				// unless setContent saw a failing status, and any exception marks the submit as
				// failed.
				RequestExecutor2.create().execute(requ, callback);
				callback.getResponseData(isSuccess);
				isSuccess = ((ReportResultCallback) callback).success;
			} catch (Exception e) {
				isSuccess = false;
			}
			if (isSuccess) {
				resultHandler.removeMessages(1);
				resultHandler.sendEmptyMessage(1);
				// A success also records a REPORT_ILL_CONTENT trace event through the background
				// service.
				BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
						EasyTraceIds.REPORT_ILL_CONTENT));
			} else {
				resultHandler.removeMessages(2);
				resultHandler.sendEmptyMessage(2);
			}

		}
	}

	/**
	 * A GET request whose whole query, built by ReportSubmitHandler, is returned as the request
	 * params; a null or empty query is sent as "".
	 */
	private class ReportRequest implements NetworkRequest2 {
		private String content;

		public ReportRequest(String content) {
			this.content = content;
		}

		@Override
		public String getGetRequestParams() {
			if (TextUtils.isEmpty(content))
				content = "";
			return content;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.LISTEN_UTILMODULE_URL_REPORTSING);
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "ReportIllContent";
		}

		@Override
		public Header[] getHeaders() {
			return null;
		}
	}

	/**
	 * Parses the body as JSON; a status of 0, a missing status or an unparseable body sets success
	 * to false, and any other status leaves it true.
	 */
	private class ReportResultCallback extends AbsResponseCallback<Object> {
		Boolean success = true;

		public ReportResultCallback() {
			super();
		}

		@Override
		public void setContent(byte[] rspBody) {
			try {
				// Decodes with the platform default charset.
				String s = new String(rspBody);
				JSONObject jo = new JSONObject(s);
				String result = jo.getInt("status") + "";
				if (result.equals("0") || result == null) {
					success = false;
				}
			} catch (Exception e) {
				success = false;
			}
		}

		@Override
		public void getResponseData(Object result) {
		}
	}
}
