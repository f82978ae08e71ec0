/*
 * Draws transfer-history rows for PcMusic items with a title, a size text, a progress bar, a
 * direction icon and a status label chosen by the item's numeric status. Statuses 5 to 9 use the
 * send icon and 0 to 4 use the receive icon. Only statuses 5 and 0 fill the progress bar, and only
 * status 1 shows the play area. Clicks on the play and cancel areas go to the SongActionListener
 * given at construction. Together with that listener's isPlaying, the externally set
 * playingPosition decides whether a row shows stop or play and whether a play click pauses or
 * starts.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.modulemediatransfer.R;

import java.text.DecimalFormat;

public class TransferHistoryAdapter extends AbstractKGAdapter<PcMusic> {

    static final class TransferHistoryViewHolder {
        TextView songName;
        TextView stateText;
        ProgressBar progressBar;
        TextView sizeText;
        ImageButton playOrStopButton;
        ImageButton transferStateButton;
        ImageView transferStateLittleImage;
        LinearLayout cancelLayout;
        LinearLayout playLayout;
        LinearLayout successLayout;
    }

    private LayoutInflater inflater;
    private Context context;

    private WifiTransferRecAndSendFragment.SongActionListener transferCallback;
    /**
     * -1 matches no row, because list positions start at 0.
     */
    private int playingPosition = -1;

    public TransferHistoryAdapter(Context context, WifiTransferRecAndSendFragment.SongActionListener transferCallback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.transferCallback = transferCallback;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so rows cannot be told apart by item ID.
        return 0;
    }

    /**
     * Shows megabytes with at most one decimal, falling back to kilobytes when the rounded
     * megabyte value is below 0.1. For example, 1,572,864 bytes gives 1.5 and returns "1.5M".
     * 51,200 bytes gives 0.0488, which formats as "0" and parses back to 0, so the result is
     * 51,200 / 1024 = 50, "50KB". Because the check parses the already formatted text, about 0.06
     * MB rounds up to "0.1" and stays in megabytes as "0.1M". Any exception yields an empty
     * string.
     */
    private String formatSize(long size) {
        String text = "";
        try {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            text = decimalFormat.format(size / 1024D / 1024D);
            if (decimalFormat.parse(text).floatValue() < 0.1) {
                text = decimalFormat.format(size / 1024D);
                text += "KB";
            } else {
                text += "M";
            }
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TransferHistoryViewHolder holder;
        if (convertView == null) {
            holder = new TransferHistoryViewHolder();
            convertView = inflater.inflate(R.layout.kg_wifi_transfer_select_history_adapter, null);
            holder.songName = (TextView) convertView.findViewById(R.id.song_name);
            holder.transferStateButton = convertView.findViewById(R.id.transfer_state_img);
            holder.stateText = (TextView) convertView.findViewById(R.id.state);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.file_progress);
            holder.successLayout = convertView.findViewById(R.id.operator_success_layout);
            holder.sizeText = convertView.findViewById(R.id.file_size);
            holder.cancelLayout = convertView.findViewById(R.id.operator_cancel_layout);
            holder.playLayout = convertView.findViewById(R.id.operator_play_layout);
            holder.playOrStopButton = convertView.findViewById(R.id.play_or_stop);
            holder.transferStateLittleImage = convertView.findViewById(R.id.transfer_state_little_img);
            convertView.setTag(holder);
        } else {
            holder = (TransferHistoryViewHolder) convertView.getTag();
        }

        final PcMusic music = (PcMusic) getItem(position);
        holder.songName.setText(music.title);
        // The size text is formatted from music.id, the same field that serves as the denominator
        // of the progress ratio below.
        holder.sizeText.setText(formatSize(music.id));
        // Both listeners are set again on every bind, so a recycled row never keeps the position
        // or item of the song it showed before.
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure in the click tracker is swallowed, so the playback action still runs.
                try {
                    DataCollector.getForeCollector().onClick(view);
                } catch (Throwable e) {
                }
                // Tapping the row that is already playing pauses it. Tapping it while paused, or
                // tapping any other row, asks the listener to play this song. The adapter does not
                // move playingPosition itself; the caller must call setPlayingPosition.
                if (playingPosition == position) {
                    if (transferCallback.isPlaying()) {
                        transferCallback.onPauseClick();
                    } else {
                        transferCallback.onSongPlayClick(music, position);
                    }
                } else {
                    transferCallback.onSongPlayClick(music, position);
                }

            }
        });

        holder.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getForeCollector().onClick(view);
                } catch (Throwable e) {
                }
                // The cancel area forwards the item to onSongAdd.
                transferCallback.onSongAdd(music);
            }
        });
        // Each branch sets the icon, label, progress and every optional view, because recycled
        // rows carry the previous item's state. A status outside 0 to 9 matches no branch and
        // leaves the row as it was.
        if (music.status == 5) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_send);
            holder.stateText.setText("正在发送");
            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);
            // Progress is size / id × 100, truncated. For example, 3,000,000 of 12,000,000 gives
            // 25. If id is 0, the double division yields NaN (cast to 0) or infinity (cast to
            // Integer.MAX_VALUE).
            holder.progressBar.setProgress((int) (((double) music.size / (double) music.id) * 100));
            holder.transferStateLittleImage.setVisibility(View.GONE);
        } else if (music.status == 8) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_send);
            holder.stateText.setText("已取消");
            holder.progressBar.setProgress(0);
            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);
            holder.transferStateLittleImage.setVisibility(View.GONE);
        } else if (music.status == 7) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_send);
            holder.stateText.setText("发送失败");
            holder.progressBar.setProgress(0);

            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);

            // Statuses 7 and 2 show the small failure image. Statuses 6 and 1 show the small
            // success image.
            holder.transferStateLittleImage.setVisibility(View.VISIBLE);
            holder.transferStateLittleImage.setImageResource(R.drawable.kg_transfer_failth_little);
        } else if (music.status == 6) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_send);
            holder.stateText.setText("已发送");
            holder.progressBar.setProgress(0);

            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);

            holder.transferStateLittleImage.setVisibility(View.VISIBLE);
            holder.transferStateLittleImage.setImageResource(R.drawable.kg_transfer_success_little);
        } else if (music.status == 9) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_send);
            holder.stateText.setText("等待中");
            holder.progressBar.setProgress(0);
            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);
            holder.transferStateLittleImage.setVisibility(View.GONE);

        } else if (music.status == 3) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_receive);
            holder.stateText.setText("对方已取消");
            holder.progressBar.setProgress(0);
            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);
            holder.transferStateLittleImage.setVisibility(View.GONE);
        } else if (music.status == 2) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_receive);
            holder.stateText.setText("接收失败");
            holder.progressBar.setProgress(0);
            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);

            holder.transferStateLittleImage.setVisibility(View.VISIBLE);
            holder.transferStateLittleImage.setImageResource(R.drawable.kg_transfer_failth_little);
        } else if (music.status == 0) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_receive);
            holder.stateText.setText("正在接收");
            // Same progress formula as the sending case at status 5.
            holder.progressBar.setProgress((int) (((double) music.size / (double) music.id) * 100));
            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);
            holder.transferStateLittleImage.setVisibility(View.GONE);
        } else if (music.status == 1) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_receive);
            holder.stateText.setText("已接收");
            holder.progressBar.setProgress(0);
            holder.cancelLayout.setVisibility(View.GONE);
            // Status 1 is the only state whose play area is visible, so playback can only start
            // from received songs.
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.successLayout.setVisibility(View.GONE);

            holder.transferStateLittleImage.setVisibility(View.VISIBLE);
            holder.transferStateLittleImage.setImageResource(R.drawable.kg_transfer_success_little);

        } else if (music.status == 4) {
            holder.transferStateButton.setImageResource(R.drawable.kg_transfer_receive);
            holder.stateText.setText("等待中");
            holder.progressBar.setProgress(0);
            holder.cancelLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);
            holder.successLayout.setVisibility(View.GONE);
            holder.transferStateLittleImage.setVisibility(View.GONE);
        }

        // Evaluated on each bind, so the stop image appears only after the row is redrawn once the
        // playing state changes.
        if (playingPosition == position && transferCallback.isPlaying()) {
            holder.playOrStopButton.setImageResource(R.drawable.kg_transfer_stop);
        } else {
            holder.playOrStopButton.setImageResource(R.drawable.kg_transfer_play);
        }
        return convertView;
    }

    /**
     * Stores the position only. Rows already on screen keep their play or stop image until they
     * are bound again.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }
}
