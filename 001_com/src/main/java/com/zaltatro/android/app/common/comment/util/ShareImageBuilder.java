package com.zaltatro.android.app.common.comment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.comment.util.CommentTimeFormatter;
import com.zaltatro.framework.mediatransfer.aptransfer.WifiTransferServer;

/**
 * Draws the share image of a song comment: the cover, the song's title and singer, the comment
 * card (avatar, user name with badge, time, text, like and reply counts), the secondary image,
 * the extra text, and a QR code of the share link at the foot. A part that is not given is left
 * out. The avatar is loaded here, so build() runs off the main thread, as the share handlers call
 * it.
 */
public class ShareImageBuilder {

    private static final int WIDTH = 720;
    private static final int PADDING = 40;
    private static final int AVATAR_SIZE = 80;
    private static final int BADGE_SIZE = 32;
    private static final int QR_SIZE = 200;

    private final Context context;
    private String shareUrl;
    private String userName;
    private String content;
    private long time;
    private String avatarUrl;
    private String singer;
    private String title;
    private int likeCount;
    private int reply;
    private Drawable badge;
    private Bitmap cover;
    private Bitmap secondaryImage;
    private String extraText;

    public ShareImageBuilder(Context context) {
        this.context = context;
    }

    public ShareImageBuilder setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    public ShareImageBuilder setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public ShareImageBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    /** The comment's time in milliseconds; 0 leaves it out. */
    public ShareImageBuilder setTime(long time) {
        this.time = time;
        return this;
    }

    public ShareImageBuilder setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public ShareImageBuilder setSinger(String singer) {
        this.singer = singer;
        return this;
    }

    public ShareImageBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareImageBuilder setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        return this;
    }

    public ShareImageBuilder setReply(int reply) {
        this.reply = reply;
        return this;
    }

    public ShareImageBuilder setBadge(Drawable badge) {
        this.badge = badge;
        return this;
    }

    public ShareImageBuilder setCover(Bitmap cover) {
        this.cover = cover;
        return this;
    }

    public ShareImageBuilder setSecondaryImage(Bitmap secondaryImage) {
        this.secondaryImage = secondaryImage;
        return this;
    }

    public ShareImageBuilder setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public Bitmap build() {
        int textWidth = WIDTH - 2 * PADDING;
        TextPaint titlePaint = newPaint(40, Color.BLACK, true);
        TextPaint smallPaint = newPaint(26, Color.GRAY, false);
        TextPaint namePaint = newPaint(30, Color.DKGRAY, true);
        TextPaint bodyPaint = newPaint(32, Color.BLACK, false);

        Bitmap avatar = loadAvatar();
        Bitmap qrCode = TextUtils.isEmpty(shareUrl) ? null : WifiTransferServer.createQrCode(shareUrl, QR_SIZE, QR_SIZE);
        StaticLayout body = TextUtils.isEmpty(content) ? null
                : new StaticLayout(content, bodyPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
        StaticLayout extra = TextUtils.isEmpty(extraText) ? null
                : new StaticLayout(extraText, smallPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);

        int coverHeight = scaledHeight(cover, WIDTH);
        int secondaryHeight = scaledHeight(secondaryImage, textWidth);
        int height = coverHeight + PADDING
                + 50 + 40                                   // title and singer
                + PADDING + AVATAR_SIZE                     // avatar, name and time
                + (body == null ? 0 : 20 + body.getHeight())
                + 20 + 30                                   // like and reply counts
                + (secondaryHeight == 0 ? 0 : 20 + secondaryHeight)
                + (extra == null ? 0 : 20 + extra.getHeight())
                + (qrCode == null ? 0 : PADDING + QR_SIZE)
                + PADDING;

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        if (coverHeight > 0) {
            canvas.drawBitmap(cover, null, new Rect(0, 0, WIDTH, coverHeight), null);
            y = coverHeight;
        }
        y += PADDING;
        drawLine(canvas, title, titlePaint, PADDING, y + 40, textWidth);
        y += 50;
        drawLine(canvas, singer, smallPaint, PADDING, y + 30, textWidth);
        y += 40 + PADDING;

        int textLeft = PADDING;
        if (avatar != null) {
            canvas.drawBitmap(avatar, null, new Rect(PADDING, y, PADDING + AVATAR_SIZE, y + AVATAR_SIZE), null);
            textLeft = PADDING + AVATAR_SIZE + 20;
        }
        float nameEnd = drawLine(canvas, userName, namePaint, textLeft, y + 34, WIDTH - PADDING - textLeft - BADGE_SIZE);
        if (badge != null) {
            int left = (int) nameEnd + 8;
            badge.setBounds(left, y + 6, left + BADGE_SIZE, y + 6 + BADGE_SIZE);
            badge.draw(canvas);
        }
        if (time > 0) {
            drawLine(canvas, CommentTimeFormatter.getInstance().format(time), smallPaint, textLeft, y + 74, textWidth);
        }
        y += AVATAR_SIZE;
        if (body != null) {
            y += 20;
            canvas.save();
            canvas.translate(PADDING, y);
            body.draw(canvas);
            canvas.restore();
            y += body.getHeight();
        }
        y += 20;
        drawLine(canvas, "赞 " + likeCount + "    回复 " + reply, smallPaint, PADDING, y + 26, textWidth);
        y += 30;
        if (secondaryHeight > 0) {
            y += 20;
            canvas.drawBitmap(secondaryImage, null, new Rect(PADDING, y, PADDING + textWidth, y + secondaryHeight), null);
            y += secondaryHeight;
        }
        if (extra != null) {
            y += 20;
            canvas.save();
            canvas.translate(PADDING, y);
            extra.draw(canvas);
            canvas.restore();
            y += extra.getHeight();
        }
        if (qrCode != null) {
            y += PADDING;
            canvas.drawBitmap(qrCode, (WIDTH - QR_SIZE) / 2f, y, null);
        }
        return bitmap;
    }

    private static TextPaint newPaint(int size, int color, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setFakeBoldText(bold);
        return paint;
    }

    /** Draws one line, cut with "…" to maxWidth; returns where it ends. */
    private static float drawLine(Canvas canvas, String text, TextPaint paint, float x, float baseline, int maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return x;
        }
        CharSequence line = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
        canvas.drawText(line, 0, line.length(), x, baseline, paint);
        return x + paint.measureText(line, 0, line.length());
    }

    private static int scaledHeight(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return 0;
        }
        return bitmap.getHeight() * width / bitmap.getWidth();
    }

    private Bitmap loadAvatar() {
        if (TextUtils.isEmpty(avatarUrl)) {
            return null;
        }
        try {
            return Glide.with(context).load(avatarUrl).asBitmap().into(AVATAR_SIZE, AVATAR_SIZE).get();
        } catch (Exception e) {
            return null;
        }
    }
}
