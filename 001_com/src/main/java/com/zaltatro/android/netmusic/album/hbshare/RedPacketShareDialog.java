/*
 * Shows one red-packet share entry as a dialog: a cover image, title, album name, singer name,
 * album count and a confirm button. The constructor looks up the views and binds clicks, so
 * setInfo must come after construction to fill them; setInfo also keeps the entry so that click
 * callbacks can hand it back. Confirm reports onConfirm and then dismisses, while the close icon
 * and the background dismiss first and then report onClose. Both callbacks go to the single
 * Callback2 given to setListener, and clicks report nothing while no listener is set.
 */
package com.zaltatro.android.netmusic.album.hbshare;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketShareInfo;
import com.zaltatro.android.netmusic.album.hbshare.widget.RedPagesStatusUIView;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.musicfees.ui.MusicFeeBaseDialog;
import com.zaltatro.viper.R;

/**
 * 红包分享
 *
 */
public class RedPacketShareDialog extends MusicFeeBaseDialog implements View.OnClickListener {
    private TextView titleView;
    private RedPagesStatusUIView albumView;
    private TextView albumNameView;
    private TextView singerNameView;
    private TextView albumCountView;
    RedPacketShareInfo info;
    private KGTransTextView confirmButton;
    private Callback2 listener;

    public interface Callback2 {
        void onConfirm(RedPacketShareInfo info);

        void onClose(RedPacketShareInfo info);
    }

    public RedPacketShareDialog(Context context) {
        super(context, R.style.PopDialogTheme);
        initLayout();
        bindListeners();
    }

    private void initLayout() {
        titleView = (TextView) findViewById(R.id.hongbao_dialog_title);
        albumView = (RedPagesStatusUIView) findViewById(R.id.hongbao_dialog_album_view);
        albumNameView = (TextView) findViewById(R.id.album_name);
        singerNameView = (TextView) findViewById(R.id.singer_name);
        albumCountView = (TextView) findViewById(R.id.album_count);
        confirmButton = (KGTransTextView) findViewById(R.id.hongbao_dialog_button);
        confirmButton.setPressedAlpha(0.5f);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.kg_album_redpacket_share_dailog;
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        findViewById(R.id.comm_dialog_close).setOnClickListener(this);
        findViewById(R.id.comm_dialog_bg).setOnClickListener(this);
    }

    /**
     * A null entry is ignored, so the dialog keeps showing and reporting whatever entry it had
     * before.
     */
    public void setInfo(RedPacketShareInfo info) {
        if (info == null) {
            return;
        }

        this.info = info;

        showInfo(info);
    }

    /**
     * Unlike setInfo, this needs a non-null entry and does not store it, so a direct call changes
     * what is shown but not what the callbacks receive.
     */
    public void showInfo(final RedPacketShareInfo info) {
        // Types other than 1 and 2 leave the button text as it already was.
        if (1 == info.getType()) {
            confirmButton.setText("");
        } else if (2 == info.getType()) {
            confirmButton.setText("查看红包记录");
        }

        // The cover goes into the status view's inner image, and a failed load shows the default
        // album background instead.
        Glide.with(getContext()).load(info.coverUrl).error(R.drawable.kg_album_default_bg).into(albumView.getInnerImageView());
        titleView.setText(info.title);
        albumNameView.setText(info.albumName);
        singerNameView.setText(info.singerName);
        // Appending "" turns the count into text, because an int passed to setText would pick the
        // overload that reads it as a string resource id.
        albumCountView.setText(info.albumCount + "");
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored, since the switch has no default branch.
        switch (view.getId()) {
            case R.id.hongbao_dialog_button:
                // 确定按钮
                onConfirmClick(view);
                return;
            case R.id.comm_dialog_close:
            case R.id.comm_dialog_bg:
                dismiss();
                // 关闭
                onCloseClick(view);
                return;
        }
    }

    private void onConfirmClick(View view) {
        if (listener != null)
            listener.onConfirm(info);
        dismiss();
    }

    private void onCloseClick(View view) {
        if (listener != null)
            listener.onClose(info);
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

}
