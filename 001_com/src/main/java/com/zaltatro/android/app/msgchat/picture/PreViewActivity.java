/*
 * Shows one image, identified by the Uri in the launching intent, and returns that Uri plus a file
 * path when the title bar's send button is tapped. onCreate loads the image list for the Uri,
 * resolves a path and decodes a screen-sized bitmap, then sets up the title bar after the bitmap
 * is shown. Leaving the screen through onPause sets a canceled result and finishes, and onDestroy
 * closes the image set.
 */
package com.zaltatro.android.app.msgchat.picture;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.imagecrop.ImageItem;
import com.zaltatro.android.common.imagecrop.ImageManager;
import com.zaltatro.android.common.imagecrop.ImageSet;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.ImageUtil;

/**
 * 单图预览界面
 */

public class PreViewActivity extends KGSwipeBackActivity {

    private ImageSet imageSource;  //系统设备图片列表
    private Bitmap previewBitmap;  //预览图片
    private String savedPath;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentResolver contentResolver = getContentResolver();
        setContentView(ResourceIds.Layout2.kg_msg_preview_layout);
        Uri uri = getIntent().getData(); //获取intent 传递的data URI

        imageSource = ImageManager.load(contentResolver, uri, 1);
        //创建一个接收所有图片列表  下方通过uri获取对应的图片
        ImageItem img = imageSource.getItem(uri); //获取需要显示的图片
        if (img != null) {
            savedPath = img.getPath();  //图片路径保存
            // When the path from the image list fails PicturePathUtils.isValidPath, the path is
            // resolved from the Uri instead. This savedPath is what the send button returns.
            if (!PicturePathUtils.isValidPath(savedPath)) {
                savedPath = KugouWebUtils.getFilePathFromUri(this, uri);
            }
            // The first bound is the shorter screen side and the second the screen's pixel count,
            // e.g. 1080 and 2073600 on a 1080 by 1920 screen. If scaling gives null, the item's
            // own path is decoded, not savedPath.
            previewBitmap = img.getScaledBitmap(Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels),
                    getResources().getDisplayMetrics().widthPixels * getResources().getDisplayMetrics().heightPixels, true, false);
            if (previewBitmap == null) {
                previewBitmap = ImageUtil.decodeBitmap(img.getPath());
            }
        }
        if (previewBitmap == null) {
            finish();
        }
        ImageView iv = (ImageView) findViewById(ResourceIds.Id.capture_preview);
        iv.setImageBitmap(previewBitmap); //展示图片

        initTitleBar();
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setTitle("预览");
        getTitleDelegate().setCustomTextVisible(true);
        getTitleDelegate().setCustomText("发送");
        getTitleDelegate().getCustomTextButton().setBackgroundResource(ResourceIds.DrawableRes2.bg_common_title_bar_btn);
        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {
            @Override
            public void onCustomTextClick(View view) {
                // 发送对应的path路径 与 uri数据
                Intent i = new Intent();
                i.setData(getIntent().getData());
                i.putExtra(PictureActivity.PATH, savedPath);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as switching apps, ends the preview as canceled, so PictureActivity then
        // finishes without a picture.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the image set opened in onCreate before the base class tears down.
        if (imageSource != null) {
            imageSource.close();
        }
        super.onDestroy();
    }
}
