/*
 * Playlist-style dialog that shows a song's exponent curve under a title row holding the song name
 * and a share button. setFile must be called before the dialog is created, because onCreate reads
 * the file for both the name and the fetch. onCreate looks up the views, then fetches the points
 * off the main thread and enables sharing only when some arrive. Sharing hands the points, the
 * song name, the content width and the background of the content layer to a share task, then
 * closes the dialog.
 */
package com.zaltatro.android.app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.remote.SongExponentsFetcher;
import com.zaltatro.android.app.player.view.SongExponentsView;
import com.zaltatro.common.dialog8.playlist.PlaylistDialog;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.share.handler.SongExponentsShareTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class SongExponentsDialog extends PlaylistDialog {
    private KGFile file = null;
    private StateTextView songNameView = null;
    private SongExponentsView exponentsView = null;
    private View shareView = null;
    private View contentLayer = null;

    public SongExponentsDialog(Context context) {
        super(context);
    }

    @Override
    protected View[] createContentViews() {
        return new View[]{getLayoutInflater().inflate(R.layout.view_song_exponents, null)};
    }

    @Override
    protected View createTitleView() {
        return getLayoutInflater().inflate(R.layout.view_song_exponents_title, null);
    }

    /**
     * Views are looked up before loading, since the load callback writes to exponentsView and
     * shareView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();
        loadExponents();
    }

    private void initViews() {
        songNameView = (StateTextView) getTitleView().findViewById(R.id.stv_song_name);
        exponentsView = (SongExponentsView) getContentView().findViewById(R.id.sev_exponents);
        contentLayer = findViewById(R.id.contentLayer);
        shareView = getTitleView().findViewById(R.id.ll_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share task gets the content layer's background, or null when that layer is
                // missing, plus the content view's measured width.
                Drawable drawable = contentLayer != null ? contentLayer.getBackground() : null;
                new SongExponentsShareTask(file.getSongName(),
                        exponentsView.getPoints(),
                        getContentView().getMeasuredWidth(), drawable)
                        .show(getContext());
                dismiss();
            }
        });
        // Sharing starts dimmed and unclickable, and is enabled only once points arrive.
        shareView.setAlpha(0.4f);
        shareView.setClickable(false);
    }

    private void loadExponents() {
        songNameView.setText(file.getSongName());

        // just(null) serves as a trigger; the fetch runs on the io scheduler, any exception
        // becomes null so failure is handled like an empty result, and the views are updated on
        // the main thread.
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        SongExponentsFetcher fetcher = new SongExponentsFetcher();
                        try {
                            return fetcher.fetchExponents(file.getHash());
                        } catch (Exception e) {
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object obj) {
                        ArrayList<SongExponentsView.ExponentPoint> exponents = (ArrayList<SongExponentsView.ExponentPoint>) obj;
                        exponentsView.setPoints(exponents);
                        // A null or empty result keeps sharing disabled: 0 points leave alpha at
                        // 0.4 and the button unclickable.
                        if (exponents == null || exponents.isEmpty()) {
                            shareView.setAlpha(0.4f);
                            shareView.setClickable(false);
                        } else {
                            shareView.setAlpha(1.0f);
                            shareView.setClickable(true);
                        }
                    }
                });
        setNegativeText(KGApplication.getContext().getString(R.string.song_exponents_cancel_dialog));
    }

    /**
     * Must be set before the dialog is shown, since onCreate dereferences it.
     */
    public void setFile(KGFile file) {
        this.file = file;
    }
}
