package com.zaltatro.android.sharelyric;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.share.entity.LyricShareEntity;
import com.zaltatro.framework.share.handler.LyricShareHandler;
import com.zaltatro.framework.share.helper.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Shares a lyric card. shareCard opens LyricShareHandler's dialog; for the channel picked there
 * the dialog fetches a link and broadcasts it ("com.zaltatro.android.showqr"), which this presenter
 * hands to its card. The card draws the QR code and calls shareImage, which saves the card under
 * CommonConstants.SHARE_IMAGE_DIR and broadcasts "com.zaltatro.android.screenshot" so that the
 * dialog sends that image on the channel.
 */
class ShareLyricPresenter implements LyricShareContract.LyricSharePresenter {

    private static final int QR_SIZE = 240;

    private final LyricShareContract.LyricShareView view;
    private String hashValue;
    private long duration;
    private boolean registered;

    private final BroadcastReceiver qrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.showShareQrCode(intent.getBooleanExtra("show", false), intent.getStringExtra("url"),
                    intent.getStringExtra("channel"));
        }
    };

    ShareLyricPresenter(LyricShareContract.LyricShareView view) {
        this.view = view;
    }

    @Override
    public void start() {
        if (!registered) {
            BroadcastUtils.registerLocal(qrReceiver, new IntentFilter("com.zaltatro.android.showqr"));
            registered = true;
        }
    }

    @Override
    public void loadLyricCard(String fileName, String hashValue, long duration, String channel, boolean portrait) {
        this.hashValue = hashValue;
        this.duration = duration;
        view.showQrCode(null);
    }

    @Override
    public void shareCard(View card, Bundle arguments, String source) {
        if (!(card.getContext() instanceof FragmentActivity) || arguments == null) {
            return;
        }
        String[] lyrics = arguments.getStringArray(ShareLyricActivity.LYRICS);
        LyricShareEntity entity = new LyricShareEntity();
        entity.count = lyrics == null ? 0 : lyrics.length;
        entity.desc = lyrics == null ? "" : TextUtils.join("\n", lyrics);
        entity.name = getImageFile().getAbsolutePath();
        entity.imagePath = arguments.getString(ShareLyricActivity.SINGER_PICTURE);
        entity.songId = hashValue != null ? hashValue : arguments.getString(ShareLyricActivity.HASH_VALUE);
        ArrayList<AuthorBaseInfo> authors = arguments.getParcelableArrayList(ShareLyricActivity.AUTHOR_INFO);
        entity.ids = new int[authors == null ? 0 : authors.size()];
        for (int i = 0; i < entity.ids.length; i++) {
            entity.ids[i] = authors.get(i).authorId;
        }
        new LyricShareHandler<LyricShareEntity>(entity).show((FragmentActivity) card.getContext());
    }

    private File getImageFile() {
        String name = TextUtils.isEmpty(hashValue) ? String.valueOf(duration) : hashValue;
        return new File(CommonConstants.SHARE_IMAGE_DIR, "lyric_" + name + ".jpg");
    }

    @Override
    public Bitmap createQrCode(String link, boolean light) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int fg = light ? Color.WHITE : Color.BLACK;
        int bg = light ? Color.TRANSPARENT : Color.WHITE;
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? fg : bg;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        return bitmap;
    }

    @Override
    public void shareImage(Activity activity, View card, Bitmap bitmap, boolean screenshot, String source,
                           String link, String channel) {
        File file = getImageFile();
        boolean saved;
        if (bitmap != null) {
            saved = com.zaltatro.common.utils.ImageUtil.saveBitmap(bitmap, file.getAbsolutePath(),
                    Bitmap.CompressFormat.JPEG);
        } else {
            ShareHelper.shareViewImage(activity, card, file.getAbsolutePath());
            saved = file.exists();
        }
        BroadcastUtils.send(new Intent("com.zaltatro.android.screenshot")
                .putExtra("screenshot", screenshot && saved)
                .putExtra("url", link)
                .putExtra("channel", channel));
    }

    @Override
    public Bitmap blurCover(Bitmap cover) {
        if (cover == null || cover.getWidth() < 8 || cover.getHeight() < 8) {
            return cover;
        }
        return BitmapBlur.blur(KGCommonApplication.getContext(),
                Bitmap.createScaledBitmap(cover, cover.getWidth() / 8, cover.getHeight() / 8, true), 5);
    }

    @Override
    public void refreshPage(int position) {
        view.showQrCode(null);
    }

    @Override
    public void onDestroy() {
        if (registered) {
            BroadcastUtils.unregisterReceiver(qrReceiver);
            registered = false;
        }
    }
}
