/*
 * Builds the letter-poster share card: singer photo, lyric lines fitted to measured widths, a song
 * title and an optional QR code, all inside one container that a presenter renders and shares.
 * Pre-draw listeners record the widths of the first line and of the lines area. Recording the
 * first-line width posts a handler message that fills the card from the fragment arguments once.
 * After filling, the card is handed to the presenter with loadLyricCard, and the result returns
 * through showShareQrCode, which shows or hides the QR code and then shares the image. sharePoster
 * lets the host activity share the container on demand; the listeners and presenter are released
 * in onDestroyView.
 */
package com.zaltatro.android.sharelyric;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.SongTitleUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.viper.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareLyricLetterFragment extends DelegateFragment implements LyricShareContract.LyricShareView {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.share_lyric_letter_fragment, container, false);
		return layout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug("ShareLyricLetterFragment","-->,onSaveInstanceState");
		}
	}
	
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		presenter = new ShareLyricPresenter(this);
		// The presenter is created after the views and listeners so that the later width callback
		// can use it in loadArguments.
		presenter.start();
	}

	private ImageView photoView,logoView, qrCodeView;
	private RelativeLayout picContainer;
	private TextView qrTipView,songNameView;
	private LinearLayout lyricLinesLayout;
	/**
	 * Has its own width, so the first lyric line can fit a different span than the lines below it.
	 */
	private LyricLineLayout firstLine;// 歌词第一行
	private Bundle arguments;
	private TextPaint textPaint;
	private List<String> lyricLines;
	private ViewTreeObserverRegister preDrawRegister;
	private ViewTreeObserverRegister lineWidthRegister;
	/**
	 * Pixel widths measured on pre-draw; 0 means not measured yet, and each is recorded only while
	 * it is still 0.
	 */
	private int lineWidth, firstLineWidth;

	private void initViews() {
		photoView = (ImageView) findViewById(R.id.siger_photo);
		firstLine = (LyricLineLayout) findViewById(R.id.first_lyric_line);
		lyricLinesLayout = (LinearLayout) findViewById(R.id.lyric_lines);
		
		picContainer = (RelativeLayout) findViewById(R.id.sharelyic_pic);
		logoView = (ImageView) findViewById(R.id.share_lyric_kugou_logo);
		// Scales red, green and blue by 0.6 and leaves alpha unchanged, so the logo is drawn
		// darker but no more transparent.
		float[] mmttemp1 = {
				0.6f,0,0,0,0f,
				0,0.6f,0,0,0f,
				0,0,0.6f,0,0f,
				0,0,0,1,0};

		ColorMatrix matrix = new ColorMatrix();
		matrix.set(mmttemp1);
		ColorMatrixColorFilter colorfilter=new ColorMatrixColorFilter(
				mmttemp1);
		logoView.setColorFilter(colorfilter);
		//songName
		songNameView = (TextView) findViewById(R.id.tv_song_name);
		qrCodeView = (ImageView) findViewById(R.id.iv_QRCoder);
		qrTipView = (TextView) findViewById(R.id.tv_QRCoder_tip);
		songNameView.setTextColor(Color.parseColor("#111111"));
		qrTipView.setTextColor(Color.parseColor("#99111111"));
		
		initAvatarFilter();
		// Both listeners are registered before the first draw; only the first-line width starts
		// data loading, and setLyrics relies on lineWidth too.
		observeLineWidth(lyricLinesLayout);
		observeFirstLineWidth(firstLine);
	}
	
	private static final int HANDLER_FLAG_GET_WIDTH_COMPLETE = 0x01;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_FLAG_GET_WIDTH_COMPLETE) {
				// If the first line measures 0, every pre-draw posts another message; dataLoaded
				// keeps the card filled only once.
				if (!dataLoaded) {
					loadArguments();
				}
				dataLoaded = true;
			}
		};
	};
	
	private void loadArguments() {
		arguments = getArguments();
		fileName = arguments.getString(ShareLyricActivity.FILE_NAME);
		songName = arguments.getString(ShareLyricActivity.SONG_NAME);
		singerName = arguments.getString(ShareLyricActivity.SINGER_NAME);
		isShareLrc = arguments.getBoolean(ShareLyricActivity.SHARE_LRC);
		hashValue = arguments.getString(ShareLyricActivity.HASH_VALUE);
		duration = arguments.getLong(ShareLyricActivity.DURATION);
		singerPicture = arguments.getString(ShareLyricActivity.SINGER_PICTURE);
		
		Bitmap photo = BitmapUtils2.decodeFile(singerPicture);
		// A missing or undecodable singer picture falls back to the default avatar, so setPhoto
		// always gets a bitmap.
		if (photo == null || BitmapUtils2.isInvalid(photo)) {
			// 加载歌手头像失败，显示默认图片
			photo = BitmapUtils2.decodeResource(getResources(), R.drawable.playing_bar_default_avatar);
		}
		setPhoto(photo);
		
		setLyrics(arguments.getStringArray(ShareLyricActivity.LYRICS));
		
		//songName

		TextPaint songNamePaint = songNameView.getPaint();
		float maxWidth = LyricTextUtil.measureText(singerName,songNamePaint);
		// The title gets its extra text only when the singer name is narrower than the screen
		// minus 90 dp, for example 1080 px minus 270 px at density 3, leaving 810 px.
		int hasAddTextWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) - DeviceUtils.dpToPx(KGCommonApplication.getContext(), 90f);
		boolean hasAddText = false;
		if(maxWidth < hasAddTextWidth){
			hasAddText = true;
		}
		CharSequence charSequence = SongTitleUtil.build(KGCommonApplication.getContext(), singerName, songName,hasAddText);
		songNameView.setText(charSequence);
		// Hands the song to the presenter; a share link comes back through showShareQrCode.
		presenter.loadLyricCard(fileName, hashValue, duration, "wechat_group",false);
	}
	
	private long duration;
	private String singerPicture = "", fileName = "", songName = "", singerName = "",hashValue = "";
	private boolean dataLoaded = false, isShareLrc = false;
	
	/**
	 * Each lyric is cut into rows that fit. Given rows "AB|C" with only "AB" fitting the first
	 * line, the first line shows "AB", "C" replaces entry 0, and the loop starts at 0 to place it
	 * below.
	 */
	private void setLyrics(String[] lyric) {
		// 第一行未被拆分时从第二行开始，否则先处理第一行剩余部分
		int offset = 1;
		if (lyric != null) {
			// Records the original lyric count, not the number of rows produced after splitting.
			lineCount = lyric.length;
			
			List<String> objLyricList = Arrays.asList(lyric);
			// Copies into a fixed-size list over a new array, so the set calls below edit the copy
			// and not the array held in the arguments.
			lyricLines = Arrays.asList(new String[lyric.length]);
			Collections.copy(lyricLines, objLyricList);
			
			if (lyricLines != null && lyricLines.size() > 0) {
				textPaint = firstLine.getTextView().getPaint();
				String[] handledLyric = LyricTextUtil.splitLine(lyricLines.get(0), firstLineWidth, textPaint);

				if (handledLyric != null && handledLyric.length > 0) {
					firstLine.setText(handledLyric[0]);
					if (handledLyric.length > 1) {
						lyricLines.set(0, handledLyric[1]);
						
						offset = 0;
					}
				}
			}
			// The hidden blank line supplies the text style used to measure the rows below the
			// first.
			textPaint = ((LyricLineLayout) findViewById(R.id.blank_line)).getTextView().getPaint();
			if (lyricLines.size() > 0) {
				for (int i = offset; i < lyricLines.size(); i++) {
					String[] handledLyric = LyricTextUtil.splitLine(lyricLines.get(i), lineWidth, textPaint);
					if (handledLyric != null && handledLyric.length > 0) {
						LyricLineLayout lyricLine = new LyricLineLayout(getContext(), null);
						lyricLine.setText(handledLyric[0]);
						if (handledLyric.length > 1) {
							lyricLines.set(i, handledLyric[1]);
							// The remainder replaces the current entry and i is stepped back, so
							// the same index is split again; a lyric needing three rows yields
							// three views.
							i--;
						}
						LyricTextUtil.addLineView(lyricLinesLayout, lyricLine);
					}
				}
			}
		}
	}
	
	private void initAvatarFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.android.music.avatarchanged");
		intentFilter.addAction("com.zaltatro.android.music.avatar.download.fail");
	}

	private void observeFirstLineWidth(final View target) {
		preDrawRegister = new ViewTreeObserverRegister();
		preDrawRegister.register(target, new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (firstLineWidth == 0) {
					firstLineWidth = target.getMeasuredWidth();
					// Posting instead of loading here lets the arguments load after this pre-draw
					// pass, outside the draw callback.
					handler.sendEmptyMessage(HANDLER_FLAG_GET_WIDTH_COMPLETE);
				}
				return true;
			}
		});
	}
	private void observeLineWidth(final View target) {
		lineWidthRegister = new ViewTreeObserverRegister();
		lineWidthRegister.register(target, new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (lineWidth == 0) {
					lineWidth = target.getMeasuredWidth();
				}
				return true;
			}
		});
	}
	
	public void sharePoster() {
		// Nothing happens before onViewCreated has created the presenter.
		if(presenter != null){
			presenter.shareCard(picContainer, getArguments(),CommonConstants.SHARE_IMAGE_DIR);
		}
	}

	private void setPhoto(Bitmap bitmap) {
		// Scales the photo to a square whose side is the share_lyric_photo_aspect dimension.
		bitmap = ImageUtil.scale(bitmap, getResources().getDimensionPixelSize(R.dimen.share_lyric_photo_aspect),
				 				getResources().getDimensionPixelSize(R.dimen.share_lyric_photo_aspect));
		photoView.setImageBitmap(bitmap);
	}
	@Override
	public ShareLyricActivity getContext() {
		return (ShareLyricActivity) getActivity();
	}
	
	private LyricShareContract.LyricSharePresenter presenter;
	int lineCount;

	@Override
	public void showQrCode(Bitmap bitmap) {
		// INVISIBLE instead of GONE keeps the QR space in the card layout.
		if (bitmap == null) {
			qrCodeView.setVisibility(View.INVISIBLE);
			qrTipView.setVisibility(View.INVISIBLE);
		} else {
			qrCodeView.setImageBitmap(bitmap);
			qrCodeView.setVisibility(View.VISIBLE);
			qrTipView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showShareQrCode(boolean success, String qrcodePath, String shareTitle) {
		// On success the image is shared whether or not a QR path came back; on failure the QR is
		// hidden and nothing is shared.
		if (success) {
			if (TextUtils.isEmpty(qrcodePath)) {
				qrCodeView.setVisibility(View.INVISIBLE);
				qrTipView.setVisibility(View.INVISIBLE);
			} else {
				qrCodeView.setVisibility(View.VISIBLE);
				qrTipView.setVisibility(View.VISIBLE);
				qrCodeView.setImageBitmap(presenter.createQrCode(qrcodePath,false));
			}
			presenter.shareImage(getContext(), picContainer, null, true, CommonConstants.SHARE_IMAGE_DIR,qrcodePath,shareTitle);
		} else {
			qrCodeView.setVisibility(View.INVISIBLE);
			qrTipView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the pre-draw listeners so they do not outlive the view.
		if (preDrawRegister != null) {
			preDrawRegister.unregister();
			preDrawRegister = null;
		}
		if (lineWidthRegister != null) {
			lineWidthRegister.unregister();
			lineWidthRegister = null;
		}
		// The presenter is told after the listeners are unregistered, so no pending width callback
		// can reach it after teardown.
		if (presenter != null) {
			presenter.onDestroy();
		}
	}
}
