/*
 * Lets the user edit a text and post it to Sina Weibo, with a link and, if a file exists, an
 * image. onCreate reads share_type and the extras that type needs, then fillShareText builds the
 * starting text from a config template and attaches a live counter of characters left. A press of
 * the positive button checks network, login and length, then hands the text to workHandler, which
 * runs on the looper from getWorkLooper(). There the link is resolved, the image is chosen and
 * WeiboStatusApi is called. shareListener reports the outcome to uiHandler, which closes the
 * progress dialog and finishes the activity only on success.
 */
package com.zaltatro.android.share;

import com.zaltatro.common.utils.FileUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.share.weibo.api.RequestListener;
import com.zaltatro.common.share.weibo.api.status.WeiboStatusApi;
import com.zaltatro.common.useraccount.ThirdPartyTokenStore;
import com.zaltatro.common.useraccount.utils.AccessToken;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.share.link.MatchShareHelper;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;
import com.zaltatro.framework.share.request.ShareUrlResolver;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.helper.ShareTemplateFormatter;
import com.zaltatro.viper.R;

import java.io.File;

public class SinaShareActivity extends BaseDialogActivity {
	/**
	 * Character limit shared by the counter and the send check; onCreate raises it to 140 for MV
	 * shares.
	 */
	private int maxLength = 130;

	private EditText contentEdit;
	private TextView numberText;
	/**
	 * Chooses which extras onCreate reads and how the text and link are built; when the extra is
	 * absent it stays 0, SHARE_TYPE_SINGER.
	 */
	private int shareType = 0;
	private MV mv;
	public final static int SHARE_TYPE_SINGER = 0;
	public final static int SHARE_TYPE_BILL = 1;
	public final static int SHARE_TYPE_MATCH = 2;
	public final static int SHARE_TYPE_MV = 3;
	public final static int SHARE_TYPE_CUSTOM = 4;
	
	private String linkUrl;
	private int matchCount; 
	private String imagePath;
	private String title;
	private String content;
	private String extraText;
	// for share type of singer
	private String hashValue;
	private String artistName;
	private String fileName;
	private long timeLength;

	private int billsId;
	private String billsType;
	private String displayName;
	private long suid;
	private int ctype;
	private int slid;

	/**
	 * Built with Handler() during construction, so it runs on the thread that creates the
	 * activity. Success finishes the dialog, while failure leaves it open so the user can press
	 * send again.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHARE_SUCCESS:
				dismissProgressDialog();
				showToast(R.string.share_success);
				finish();
				break;
			case SHARE_FAILURE:
				dismissProgressDialog();
				showToast(R.string.share_failure);
				break;
			}
		};
	};

	/**
	 * Codes used only by uiHandler; they are separate from ShareHandler's own codes, which reuse
	 * the same numbers.
	 */
	private final static int SHARE_SUCCESS = 1;
	private final static int SHARE_FAILURE = 2;
	private ShareHandler workHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_activity);
		setDialogTitle(getString(R.string.title_share_to, ""));
		Intent intent = getIntent();
		shareType = intent.getIntExtra("share_type", 0);
		if (shareType == SHARE_TYPE_SINGER) {
			// The singer extras are read only when flag is true; otherwise fileName, hashValue and
			// imagePath stay null, and the template and link get null values.
			boolean flag = intent.getBooleanExtra("flag", false);
			if (flag) {
				artistName = intent
						.getStringExtra("artist_name");
				fileName = intent
						.getStringExtra("file_name");
				hashValue = intent.getStringExtra("hash_value");
				timeLength = intent.getLongExtra("time_length",
						0L);
				imagePath = intent
						.getStringExtra("file_path");
			}
		} else if (shareType == SHARE_TYPE_BILL) {
			billsId = intent.getIntExtra("bills_id",
					Integer.MIN_VALUE);
			billsType = intent.getStringExtra("billsType");
			displayName = intent
					.getStringExtra("display_name");
			imagePath = intent.getStringExtra("image_path");
			ctype = intent.getIntExtra("ctype", -1);
			suid = intent.getLongExtra("suid", -1L);
			slid = intent.getIntExtra("slid", -1);

		} else if (shareType == SHARE_TYPE_MATCH) {
			matchCount = intent.getIntExtra("match_count", 0);
			imagePath = intent.getStringExtra("share_image");
		} else if (shareType == SHARE_TYPE_MV) {
			// Both the text template and the image lookup in ShareHandler read this MV.
			mv = (MV)intent.getParcelableExtra("");
			linkUrl = intent.getStringExtra("linkUrl");
			maxLength = 140;
		} else if (shareType == SHARE_TYPE_CUSTOM) {
			title = intent.getStringExtra("title");
			content = intent.getStringExtra("content");
			extraText = intent.getStringExtra("");
			linkUrl = intent.getStringExtra("linkUrl");
			imagePath = intent.getStringExtra("share_image");
		}

		// Must follow the extra reading above, because the template text depends on shareType and
		// the fields it just filled.
		fillShareText();
		// Must be set before any positive-button press, since onPositiveButtonClick sends to it
		// without a null check.
		workHandler = new ShareHandler(getWorkLooper());
	}


	private void fillShareText() {
		numberText = (TextView) findViewById(R.id.share_text_number);
		contentEdit = (EditText) findViewById(R.id.share_text_content);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left, or the overflow without a sign, so 135 characters
				// against 130 shows 5, the same as 125 characters would.
				if (maxLength - s.toString().length() >= 0) {
					numberText.setText("" + (maxLength - s.toString().length())
							+ "");
				} else {
					numberText.setText(""
							+ (s.toString().length() - maxLength) + "");
				}
			}
		});
		StringBuilder sb = new StringBuilder();
		if (shareType == SHARE_TYPE_SINGER) {
			sb.append(ShareTemplateFormatter
					.formatTemplate(ConfigManager2.getInstance()
							.getString(ListenConfigKeys
									.listenTemplateparamSharesong),
							fileName, ""));
		} else if (shareType == SHARE_TYPE_BILL) {
			sb
					.append(ShareTemplateFormatter
							.formatTemplate(ConfigManager2.getInstance()
									.getString(ListenConfigKeys
											.listenTemplateparamSharesonglist),
									displayName, ""));
		} else if (shareType == SHARE_TYPE_MATCH) {
			sb.append(MatchShareHelper.buildShareText(1, matchCount));
		}  else if (shareType == SHARE_TYPE_MV) {
			// When no linkUrl was passed, one is built from share_mv_link and the MV hash; the
			// result goes into the template and is reused later as nothing else.
			if (TextUtils.isEmpty(linkUrl)) {
				linkUrl = "" + context.getString(R.string.share_mv_link, mv.getHash());
			}
			sb.append(ShareTemplateFormatter.formatTemplate(ConfigManager2.getInstance().getString(
							ListenConfigKeys
									.listenTemplateparamSharemv),
			 mv != null ? mv.getSinger()+""+ mv.getName() : "", linkUrl));
		} else if (shareType == SHARE_TYPE_CUSTOM) {
			sb.append(content);
		}
		contentEdit.setText(sb.toString());
	}
	@Override
	protected void onPositiveButtonClick(View v) {
		if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
			showToast(R.string.no_network);
			return;
		}
		if (!LoginManager.isOnline()) {
			SystemUtils.showOfflineTip(getActivity());
			return;
		}
		StringBuilder sb = new StringBuilder();	
		sb.append(contentEdit.getText().toString());
		// The limit is checked on the trimmed text, so trailing spaces never block a send, while
		// the counter does count them; the untrimmed text is what gets posted.
		if (maxLength - sb.toString().trim().length() < 0) {
			showToast(R.string.share_content_length_tip);
			return;
		}
		Message msg = new Message();
		msg.obj = sb.toString();
		msg.what = ShareHandler.SHARE_SINA_WEIBO;
		showProgressDialog();
		// Dropping queued messages of both codes means only the latest press is posted, even if
		// earlier ones are still waiting.
		workHandler.removeMessages(ShareHandler.SHARE_QQ_WEIBO);
		workHandler.removeMessages(ShareHandler.SHARE_SINA_WEIBO);
		workHandler.sendMessage(msg);
	}

	/**
	 * Handles messages on the looper from getWorkLooper() rather than uiHandler's thread; results
	 * come back only through shareListener.
	 */
	private class ShareHandler extends Handler {
		public static final int SHARE_QQ_WEIBO = 1;
		public static final int SHARE_SINA_WEIBO = 2;

		public ShareHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// The edited text that onPositiveButtonClick placed in obj.
			String content = (String) msg.obj;
			switch (msg.what) {
			case SHARE_SINA_WEIBO:
				ShareFetcher shareUtil = new ShareFetcher();
				// Starts as the image extra; only the MV branch replaces it, with the path of the
				// cached MV image.
				String path = imagePath;
				String url = null;
				
				if (shareType == SHARE_TYPE_SINGER) {
					url = new ShareUrlResolver().resolve(getString(R.string.share_weixin_link, UrlEncodeUtils
							.escapeUnicode(fileName), hashValue, timeLength, "sina", 0), hashValue).url;
				} else if (shareType == SHARE_TYPE_BILL) {
					// Special lists pass billsId as well, other non-album lists omit it, and
					// everything else is treated as an album and built with ctype.
					if (ShareHelper.isSpecial(billsType)) {
						url = shareUtil.fetch(ShareRequest
								.buildListUrl("sina", billsType, displayName, suid,
										slid, billsId)).url;
					} else if (ShareHelper.isNotAlbumOrSpecial(billsType)) {
						url = shareUtil.fetch(ShareRequest
								.buildListUrl("sina", billsType, displayName, suid,
										slid)).url;
					} else {
						url = shareUtil.fetch(ShareRequest
								.buildAlbumUrl("sina", billsId, billsType, displayName,
										ctype)).url;
					}
				} else if (shareType == SHARE_TYPE_MATCH) {
					url = shareUtil.fetch(MatchShareHelper
							.createShareParams(matchCount)).url;
				} else if (shareType == SHARE_TYPE_MV) {
					if (mv != null) {
						// The MV path is built from SHARE_MV_IMAGE_DIR plus a name derived from
						// the image URL and hash. FileUtils' absolute path is used when it returns
						// a file, else the raw path. This branch sets no url.
						String mvPath = CommonConstants.SHARE_MV_IMAGE_DIR
								+ StringUtils.buildMvFileName(mv.getImageUrl(),
										mv.getHash());
						File file = FileUtils.getFile(mvPath);
							path = (file != null ? file.getAbsolutePath() : mvPath);
					}
				}else if(shareType == SHARE_TYPE_CUSTOM){
					url = linkUrl;
				}
				
				// A missing link adds nothing, while a present one is joined with a space, so text
				// "abc" and url "x" post as "abc x".
				if(url==null){
					url = "";
				}
				else{
					url = " "+url;
				}

				AccessToken user = ThirdPartyTokenStore.loadSinaToken(SinaShareActivity.this);
				final WeiboStatusApi openApi = new WeiboStatusApi(SinaShareActivity.this, user);
				FileHelper2 file = new FileHelper2(path);
				// Posts text only when no file exists at path, which covers types whose imagePath
				// was never filled.
				if (!file.exists()) {
					openApi.postText(content+""+url, "", "", shareListener);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();			 
					// Decodes at half width and half height, a quarter of the pixels, so a
					// 2000x1000 image becomes 1000x500 before upload.
					options.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					openApi.postImage(content+""+url, bitmap, "", " ", shareListener);
				}
				break;
			}
		}
	}
	/**
	 * Both outcomes go through uiHandler, so the progress dialog, toast and finish run on
	 * uiHandler's thread rather than the callback's.
	 */
	private RequestListener shareListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			uiHandler.sendEmptyMessage(SHARE_SUCCESS);
		}

		@Override
		public void onError(Exception e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(SHARE_FAILURE);
		}
	};
}
