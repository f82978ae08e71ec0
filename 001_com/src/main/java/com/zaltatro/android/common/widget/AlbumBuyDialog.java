/*
 * Shows a pop-up offering an album for purchase. The body layout is inflated, its views are looked
 * up and wired, and the album card is sized relative to the screen. The dialog frame is stretched
 * to fill its parent and the pop layout is made transparent, so the card's own background is what
 * shows. When the base class passes a bitmap to cropBitmap, the area under the card is cut out,
 * rounded and set as the card's background. Taps on the buy, detail and close views go to the
 * OnDialogClickListener set with setOnDialogClickListener.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 专辑购买模糊图片dialog
 *
 */
public class AlbumBuyDialog extends PopDialog implements View.OnClickListener{
    private View rootView;
    private TextView tipsText;
    private KGImageView albumCover;
    private TextView albumName;
    private TextView singerName;
    private SkinButtonCornerView buyButton;
    private LinearLayout detailLayout;
    private ImageView closeButton;
    private OnDialogClickListener listener;

    private View albumContainer;

    protected AlbumBuyDialog() {
        super(null);
    }

    /**
     * onClick calls exactly one of these per tap, chosen by the tapped view's id.
     */
    public interface OnDialogClickListener {
        public void onBuyClick();

        public void onDetailClick();

        public void onCloseClick();
    }

    /**
     * rootView must be inflated first, because releaseBlur reads every child view from it;
     * applyBlur then adjusts the dialog's own frame.
     */
    @Override
    protected View createBodyView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.album_buy_image_layout, null);
        releaseBlur();
        applyBlur();
        return rootView;
    }

    private void applyBlur() {
        clearBodyPadding();
        //父容器铺满
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout) findViewById(R.id.fl_pop_dialog)).setLayoutParams(params);
        setPopLayoutParams(params);
    }

    private void releaseBlur() {
        tipsText = (TextView) rootView.findViewById(R.id.tv_album_tips);
        albumCover = rootView.findViewById(R.id.iv_album);
        albumName = rootView.findViewById(R.id.tv_album_name);
        singerName = rootView.findViewById(R.id.tv_singer_name);
        buyButton = rootView.findViewById(R.id.btn_album_buy);
        detailLayout = rootView.findViewById(R.id.ll_look_album_detail);
        closeButton = rootView.findViewById(R.id.iv_dialog_close);
        albumContainer = rootView.findViewById(R.id.album_container);

        ViewGroup.LayoutParams letLp = albumContainer.getLayoutParams();
        // Card width follows the screen at a 530:720 ratio, multiplied before the integer division
        // so precision is kept: a 1080 px wide screen gives 1080 * 530 / 720 = 795 px.
        letLp.width = DisplayUtils.getScreenWidth(KGApplication.getContext()) * 530 / 720;
        letLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        albumContainer.setLayoutParams(letLp);
		
		// Transparent, so only the cropped, rounded bitmap set in cropBitmap shows behind the
		// card.
		getPopLayout().setBackgroundColor(Color.TRANSPARENT);

        buyButton.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Cuts the region of original lying under albumContainer, using the container's x, y, width
     * and height in its parent, rounds its corners with the dialog background radius and sets the
     * result as the container background. Bitmap.createBitmap rejects a zero width or height and a
     * region past the source bounds, so this must only run once the container is laid out within
     * the bitmap's area.
     */
    @Override
    protected Bitmap cropBitmap(Bitmap original, int pixels, int multiple, int backgroundColor, int grayColor) {
        // A missing or recycled source leaves the card background unchanged.
        if (original == null || original.isRecycled()) {
            return null;
        }
        int x = pixels;
        int y = multiple;
        int width = backgroundColor;
        int height = grayColor;
        if (x + width > original.getWidth()) {
            x = 0;
            width = original.getWidth();
        }
        if (y + height > original.getHeight()) {
            y = 0;
            height = original.getHeight();
        }

        int albumsWidth = albumContainer.getWidth();
        int albumsHeight = albumContainer.getHeight();

        if (DebugLog.isDebug) {
            DebugLog.e("zzm-log", "width:" + albumContainer.getWidth() + " getHeight:" + albumContainer.getHeight() + " x" + albumContainer.getX() + " y:" + albumContainer.getY());
        }
        Bitmap result = ImageUtil.getRoundedCornerBitmap(Bitmap.createBitmap(original, (int)albumContainer.getX(), (int)albumContainer.getY(),
                albumContainer.getWidth(), albumContainer.getHeight()), context.getResources().getDimension(R.dimen.dialog8_background_radius));
        albumContainer.setBackground(new BitmapDrawable(result));
		// The crop is applied here directly; the caller gets null back.
		return null;
    }


    /**
     * Clears the decor view padding and makes the window full width with wrap-content height, so
     * the dialog spans the screen edge to edge.
     */
    @Override
    protected void setupWindow(Context context) {
        // 去掉dialog默认的padding
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /** Clears the tip line above the album. */
    public void clearTips() {
        // tipsText is assigned only once createBodyView has run, so calling this earlier does
        // nothing.
        if (tipsText != null) {
            tipsText.setText("");
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        ErrorReporter.assertTrue("AlbumBuyImageDialog must setOnDialogClickListener ",listener!=null);

        // Ids other than the three views wired in releaseBlur are ignored.
        switch (view.getId()){
            case R.id.btn_album_buy:
                listener.onBuyClick();
                break;
            case R.id.ll_look_album_detail:
                listener.onDetailClick();
                break;
            case R.id.iv_dialog_close:
                listener.onCloseClick();
                break;
        }
    }
}
