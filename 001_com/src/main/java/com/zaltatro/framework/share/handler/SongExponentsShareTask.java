/*
 * Shares a song's exponent chart as an image, where shareData is the song title and the points
 * come from the caller. Each channel method first renders an offscreen view holding the title and
 * points into a bitmap. It then writes the bitmap as a JPEG to a sharing image file and passes
 * that file's path to the platform dispatcher. Weibo also gets text built from the last point.
 * Rendering and writing happen anew on every share call.
 */
package com.zaltatro.framework.share.handler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.view.SongExponentsView;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util2.ToastUtils;
import com.zaltatro.framework.share.dispatch.ShareDispatcher4;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 热度报告分享
 *
 */
public class SongExponentsShareTask extends BaseShareHandler<String> {

	private ArrayList<SongExponentsView.ExponentPoint> songPoints = null;
	/**
	 * Upper bound in pixels for the rendered width; the constructor replaces this default.
	 */
	private int imageWidth = 500;

	private Drawable background = null;

	public SongExponentsShareTask(String shareData, ArrayList<SongExponentsView.ExponentPoint> songPoints, int width, Drawable background) {
		super(shareData);
		this.songPoints = songPoints;
		this.imageWidth = width;
		this.background = background;
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
		ShareDispatcher4 shareToWeibo = getWeiboShare();
		// Text stays empty when there are no points. Otherwise it uses the last point in the list,
		// formatting its time with a date pattern from resources and rounding its value up, e.g.
		// 12.1 becomes 13.
		String text = "";
		if (songPoints != null && songPoints.size() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.song_exponents_text_share_to_sina_date_format));
			SongExponentsView.ExponentPoint point = songPoints.get(songPoints.size() - 1);
			String dateWeibo = sdf.format(new Date(point.getTime()));

			text = getContext().getString(R.string.song_exponents_text_share_to_sina, shareData, dateWeibo,
					(int) Math.ceil((point.getValue())));
		}
		shareToWeibo.shareText(getColorFilter(), text);
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQQ(ShareItem item) {
		getQqShare().shareViaQq(getColorFilter());
		return super.shareToQQ(item);
	}

	@Override
	public boolean shareToQZone(ShareItem item) {
		getQzoneShare().shareLink(null, getColorFilter());
		return super.shareToQZone(item);
	}

	@Override
	protected boolean handleShare(boolean isFriend) {
		getWxApi().shareImageWithTitle(getColorFilter(), getActivity(), null, null, !isFriend);
		return super.handleShare(isFriend);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		ShareHelper.shareImageLocal(activity, "", "", getColorFilter(), "", false);
		return super.shareToOther(item);
	}

	/**
	 * 获取分享图片path
	 */
	private String getColorFilter() {
		// On FileNotFoundException the error is logged and a toast shown, but the path is still
		// returned.
		Bitmap bitmap = renderShareImage();
		File file = CommentHelper.getSharingImageFile();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			DebugLog.error("log.test", e.getMessage());
			ToastUtils.makeResToast(getContext(), R.string.song_exponents_save_img_failed, 1);
		} finally {
			// The finally block closes the stream after a successful write or a caught open
			// failure; close errors are only logged.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.error("log.test", e.getMessage());
				}
			}
		}

		return file.getAbsolutePath();
	}

	private Bitmap renderShareImage() {
		// Inflated with a null parent, so it is measured and laid out by hand below rather than by
		// a window.
		View wrapper = LayoutInflater.from(getContext()).inflate(R.layout.view_song_exponents_sharable, null);

		if (background != null) {
			wrapper.setBackgroundDrawable(background);
		}

		StateTextView stvTitle = (StateTextView) wrapper.findViewById(R.id.stv_song_name);
		SongExponentsView sevExponents = (SongExponentsView) wrapper.findViewById(R.id.sev_exponents);

		stvTitle.setText(shareData);
		sevExponents.setPoints(songPoints);

		// Width may grow up to imageWidth and height is unconstrained, so the view takes the
		// height its content needs. layout must follow measure, because it positions the children
		// with the measured size before draw.
		wrapper.measure(
				View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		wrapper.layout(0, 0, wrapper.getMeasuredWidth(), wrapper.getMeasuredHeight());


		// The bitmap matches the measured size; a zero measured width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(wrapper.getMeasuredWidth(), wrapper.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		wrapper.draw(c);

		return bitmap;
	}
}
