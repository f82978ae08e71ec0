package com.zaltatro.android.common.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 為 ImageView 直接設置 Bitmap 用的 Callback
 */
public class ImageViewBitmapCallback extends ImageLoader.BitmapCallback {

    private ImageView imageView;

    public ImageViewBitmapCallback(ImageView imageView) {
        this.imageView = imageView;
    }
	/**
	 * 如果 imageView 的 tag 與圖片 URL 相同或者 tag 為空，則設置圖片，
	 * 否則 imageView 已被復用，放棄設置 Bitmap。
	 * @param bm 加載到的 Bitmap
	 * @param imgURL 加載圖片的 URL（用於判斷是不是對應當前 imageView 需要載入的圖片）
	 */
    @Override
    public void onBitmapLoaded(Bitmap bm , String imgURL) {
		// imgURL must not be null. A null tag accepts any bitmap, while a tag holding a different
		// URL means the view was reused.
		if(imgURL.equals(imageView.getTag())||imageView.getTag() == null){
			imageView.setImageBitmap(bm);
		}
    }
}
