package com.zaltatro.android.sharelyric;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

/**
 * The lyric cards (portrait and letter) and the presenter that shares them. A share runs in two
 * steps: the share dialog fetches the channel's link and broadcasts it; the card then shows the
 * link as a QR code, and the presenter saves the card as an image and tells the dialog to send it.
 */
interface LyricShareContract {

    interface LyricShareView {
        /** Shows the QR code, or hides it and its tip for null. */
        void showQrCode(Bitmap bitmap);

        /**
         * A share link arrived for channel: with show, the card draws link as a QR code and hands
         * itself to shareImage; without, the QR code is hidden.
         */
        void showShareQrCode(boolean show, String link, String channel);
    }

    interface LyricSharePresenter {
        void start();

        /** Keeps the song the card shares; no link is known yet, so the QR code is hidden. */
        void loadLyricCard(String fileName, String hashValue, long duration, String channel, boolean portrait);

        /** Opens the share dialog for the card with the song and lines of the card's arguments. */
        void shareCard(View card, Bundle arguments, String source);

        /** link as a QR code: light modules on a clear ground for the dark portrait card, else dark on white. */
        Bitmap createQrCode(String link, boolean light);

        /**
         * Saves card (or bitmap, when given) as the image that the dialog sends, then tells the
         * dialog to send it on channel with link.
         */
        void shareImage(Activity activity, View card, Bitmap bitmap, boolean success, String source, String link, String channel);

        /** A blurred copy of cover for the background. */
        Bitmap blurCover(Bitmap cover);

        /** The singer picture list changed; the card's QR code goes back to hidden until the next share. */
        void refreshPage(int position);

        void onDestroy();
    }
}
