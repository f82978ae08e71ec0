package com.zaltatro.android.app.player.runmode;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The run result's share page (RunShareActivity): shows the run's figures, picture and top three
 * songs from the arguments that RunResultActivity passes, and shares the run's song list. Sharing
 * first sends the list (RunModeShare); the link the service answers is then shared with the run's
 * picture.
 */
public class PlayerRunShareFragment extends AbsFrameworkFragment implements View.OnClickListener {

    private KGMusicWrapper[] songs;
    private String imagePath;
    private String summary;
    private View shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_run_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Parcelable[] list = args.getParcelableArray("run_result_song_list");
        if (list != null) {
            songs = new KGMusicWrapper[list.length];
            for (int i = 0; i < list.length; i++) {
                songs[i] = (KGMusicWrapper) list[i];
            }
        }
        imagePath = args.getString("run_img_path", "");
        summary = getString(R.string.run_share_summary, args.getString("run_result_duration", ""),
                args.getString("run_result_distance", ""), args.getString("run_result_speed", ""),
                args.getInt("run_result_bpm"), args.getInt("run_result_total_music_count"));
        ((TextView) view.findViewById(R.id.run_share_summary)).setText(summary);

        // An empty path or a missing file leaves the picture out.
        if (!TextUtils.isEmpty(imagePath) && FileUtils.exists(imagePath)) {
            ((ImageView) view.findViewById(R.id.run_share_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }

        LinearLayout topSongs = (LinearLayout) view.findViewById(R.id.run_share_top_songs);
        ArrayList<KGMusicWrapper> tops = args.getParcelableArrayList("run_result_top3_music");
        if (tops != null) {
            for (int i = 0; i < tops.size(); i++) {
                TextView row = new TextView(view.getContext());
                row.setText((i + 1) + ". " + tops.get(i).getDisplayName());
                topSongs.addView(row);
            }
        }

        shareButton = view.findViewById(R.id.run_share_btn);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.run_share_btn) {
            share();
        }
    }

    private void share() {
        final List<KGMusic> musics = new ArrayList<>();
        if (songs != null) {
            for (KGMusicWrapper wrapper : songs) {
                if (wrapper != null && wrapper.getMusic() != null) {
                    musics.add(wrapper.getMusic());
                }
            }
        }
        // One upload at a time: the button comes back when the answer is in.
        shareButton.setEnabled(false);
        // The service takes a picture address; a picture on this device is only shared locally.
        String pic = imagePath != null && imagePath.startsWith("http") ? imagePath : "";
        Observable.just(pic).observeOn(Schedulers.io()).map(new Func1<String, RunModeShare.ShareResult>() {
            @Override
            public RunModeShare.ShareResult call(String pic) {
                return new RunModeShare().sendShare(musics, pic);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RunModeShare.ShareResult>() {
            @Override
            public void call(RunModeShare.ShareResult result) {
                if (!isAdded()) {
                    return;
                }
                shareButton.setEnabled(true);
                if (result.getStatus() != 1 || TextUtils.isEmpty(result.getUrl())) {
                    ToastUtils.show(getActivity(), R.string.run_share_failed);
                    return;
                }
                ShareCustomContent content = new ShareCustomContent();
                content.setTitle(getString(R.string.run_share_button));
                content.setContent(summary);
                content.setLinkUrl(result.getUrl());
                if (!TextUtils.isEmpty(imagePath)) {
                    content.setImageUrl(imagePath);
                    content.setLocalImage(true);
                }
                content.setSource("跑步");
                ShareHelper.shareCustomWithTitle(getActivity(), content, 3, getString(R.string.run_share_button));
            }
        });
    }
}
