/*
 * Shows the music cloud upload queue. Each row shows the track title with a quality mark, an album
 * cover or disk icon, and either a status line or a progress bar, chosen from the file's state
 * fields. The list comes from setUploadFiles, while setDiskMode and setEditMode change how rows
 * look the next time they are bound. Taps on a row, its delete button and its state button all go
 * to the one click listener given to the constructor, and each view is tagged with the row
 * position so that listener can tell rows apart.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCustomProgressBar;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MusicCloudUploadingAdapter extends AbstractRecyclerEditModeAdapter {

	/**
	 * Held as given, not copied; null counts as an empty list.
	 */
	private ArrayList<MusicCloudUploadFile> uploadFiles;
    private Context context;
    /**
     * When true, every row shows the disk file icon in place of the album image.
     */
    private boolean diskMode = false;
    /**
     * When true, the cover is hidden in every row.
     */
    private boolean editMode = false;
    private View.OnClickListener itemClickListener;

    public MusicCloudUploadingAdapter(View.OnClickListener itemClickListener, Context context) {
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    /**
     * Returns the same item as getItem, typed as Object.
     */
    public Object getItem2(int position) {
        return getItem(position);
    }

	@Override
	public int[] getAllPositions() {
		return new int[0];
	}

	@Override
	public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {
	}

	@Override
	public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates using the parent for layout params without attaching the view to it.
        return new UploadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_music_cloud_uploading_item, parent, false));
	}

    public void setDiskMode(boolean diskMode) {
        this.diskMode = diskMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        MusicCloudUploadFile file = getItem(position);
        if (file == null) {
            return;
        }
        UploadingHolder holder = (UploadingHolder) viewHolder;
        // An empty track name falls back to a fixed placeholder title.
        holder.titleView.setText(TextUtils.isEmpty(file.getTrackName()) ? "未知歌曲" : file.getTrackName());
        holder.albumIcon.setTag(Integer.valueOf(position));


        if (editMode) {
            holder.albumIcon.setVisibility(View.GONE);
        } else {
            holder.albumIcon.setVisibility(View.VISIBLE);
            if (diskMode) {
                holder.albumIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.disk_music_file_list_icon));
            } else {
                // The album URL is first resized through DisplayUtils. An empty result, from
                // either a missing URL or the resize, shows the default playlist icon, while a
                // failed Glide load shows the default background.
                String imageUrl = "";
                if (!TextUtils.isEmpty(file.getAlbumImageUrl())) {
                    imageUrl = DisplayUtils.getSizedImageUrl(context, file.getAlbumImageUrl(), 2, false);
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    Glide.with(context).load(imageUrl).error(R.drawable.viper_special_default_bg).dontAnimate().fitCenter().into(holder.albumIcon);
                } else {
                    holder.albumIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.viper_playlist_default_icon));
                }
            }
        }
        // The SQ hash wins over the 320 hash, so a file that has both shows only the SQ mark; with
        // neither, the drawable is cleared.
        if (!TextUtils.isEmpty(file.getSqHash())) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, holder.itemView.getContext().getResources().getDrawable(R.drawable.kg_ic_audio_item_sq_mark_new), null);
        } else if (!TextUtils.isEmpty(file.get320Hash())) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, holder.itemView.getContext().getResources().getDrawable(R.drawable.kg_ic_audio_item_hq_mark_new), null);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Resets the status views before any state is applied, because holders are reused. The
        // state itself is read from the block count field.
        holder.stateText.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.GONE);
        int state = file.getBlockCount();
        holder.stateIcon.setVisibility(View.GONE);
        holder.stateButton.setTag(Integer.valueOf(position));
        // State 2 shows a failure text picked by the code stored in the uploaded-blocks field.
        // Code -6 appends the file's error code in brackets when it is nonzero, e.g. 12 appends
        // "(12)", and any code not listed gets the generic retry text.
        if (state == 2) {
            setStateIcon(holder, false);
            holder.stateText.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.kg_musiccloud_uploading_fail_color));
            int errCode = file.getUploadedBlocks();
            if (errCode == -2) {
                holder.stateText.setText("网络异常，请点击重试");
            } else if (errCode == -10) {
                holder.stateText.setText("云盘可存储歌曲数已达上限");
            } else if (errCode == -3) {
                holder.stateText.setText("云盘可用容量不足");
            } else if (errCode == -4) {
                holder.stateText.setText("超过上传大小限制");
            } else if (errCode == -5) {
                holder.stateText.setText("本地文件不存在");
            } else if (errCode == -7) {
                holder.stateText.setText("歌曲时长超过上传限制");
            } else if (errCode == -8) {
                holder.stateText.setText("文件异常，上传失败");
            } else if (errCode == -9) {
                holder.stateText.setText("因版权限制，该歌曲暂不支持上传");
            } else if (errCode == -11) {
                holder.stateText.setText("无存储权限上传失败");
            } else if (errCode == -6) {
                int smallErrCode = file.getErrorCode();
                String smallErrText = "";
                if (smallErrCode != 0) {
                    smallErrText = "上传失败，请点击重试(" + String.valueOf(smallErrCode) + ")";
                } else {
                    smallErrText = "上传失败，请点击重试";
                }
                holder.stateText.setText(smallErrText);
            } else {
                holder.stateText.setText("上传失败，请点击重试");
            }
        } else {
            // -100 marks a file that is transferred instead of uploaded
            boolean isTransmit = file.getEndOffset() == -100L;
            holder.stateText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            // States 0 and 4 show a waiting text and a paused text, state 1 swaps the text for the
            // progress bar, state 3 shows a finished text in the widget color, and any other state
            // hides the status line. Each text has an upload wording and a transfer wording.
            if (state == 0) {
                holder.stateText.setText(isTransmit ? "等待转存" : "等待上传");
                setStateIcon(holder, false);
            } else if (state == 4) {
                holder.stateText.setText(isTransmit ? "转存暂停，请点击继续" : "上传暂停，请点击继续");
                setStateIcon(holder, false);
            } else if (state == 1) {
                setStateIcon(holder, true);
                holder.progressText.setText(isTransmit ? "转存中" : "上传中");
                setUploadProgress(holder, file);
            } else if (state == 3) {
                holder.stateIcon.setVisibility(View.GONE);
                setStateIcon(holder, false);
                holder.stateText.setText(isTransmit ? "转存完成" : "上传完成");
                holder.stateText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            } else {
                holder.stateText.setVisibility(View.GONE);
            }
        }


        // Tags are set on every bind so that a reused holder reports its new position.
        holder.itemContainer.setTag(Integer.valueOf(position));
        holder.itemContainer.setOnClickListener(itemClickListener);
        holder.deleteButton.setTag(Integer.valueOf(position));
        holder.deleteButton.setOnClickListener(itemClickListener);
        holder.stateButton.setOnClickListener(itemClickListener);

    }

    /**
     * Shows the pause icon while a transfer is in progress and the start icon otherwise.
     */
    private void setStateIcon(UploadingHolder holder, boolean isProgress) {
        holder.stateButton.setImageResource(isProgress ? R.drawable.musiccloud_uploading_item_pause : R.drawable.musiccloud_uploading_item_start);
    }

    /**
     * The percent is start offset over size, e.g. 2,500,000 of 10,000,000 bytes gives 25. The
     * multiplication runs in long, and a size of 0 or less leaves the bar at 0. The info line
     * shows both sizes, formatted.
     */
    private void setUploadProgress(UploadingHolder holder, MusicCloudUploadFile file) {
        holder.stateText.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
        int percent = 0;
        long uploadedLength = file.getStartOffset();
        long totalLength = file.getSize();
        if (totalLength > 0) {
            percent = (int)(100 * uploadedLength/totalLength);
        }
        if (DebugLog.isDebug) {
            DebugLog.d("MusicUploadTask", "setUploadProgress:  uploadedLength: " + uploadedLength);
        }
        holder.progressBar.setProgress(percent);
        StringBuilder info = new StringBuilder();
        info.append(StringUtils.formatFileSize(uploadedLength)).append("/").append(StringUtils.formatFileSize(totalLength));
        holder.progressInfo.setText(info);
    }

	public void setUploadFiles(ArrayList<MusicCloudUploadFile> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	/**
	 * Returns null when the list is null or the position is at or past its end.
	 */
	public MusicCloudUploadFile getItem(int position) {
		return (uploadFiles != null && uploadFiles.size() > position)
				? uploadFiles.get(position) : null;
	}

	@Override
	public int getDataCount() {
		return uploadFiles == null ? 0 : uploadFiles.size();
	}

    /**
     * Looks up every view once; the title uses the androidx.media title id, and the progress bar's
     * corners are rounded by 1 dp.
     */
    private class UploadingHolder extends KGRecyclerView.ViewHolder {
        final View itemContainer;
        final RoundedImageView albumIcon;
        final TextView titleView;
        final TextView stateText;
        final KGImageView deleteButton;
        final KGImageView stateButton;
        final View progressLayout;
        final TextView progressText;
        final SkinCustomProgressBar progressBar;
        final TextView progressInfo;
        ImageView stateIcon;

        public UploadingHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.kg_musiccloud_uploading_item);
            albumIcon = (RoundedImageView) itemView.findViewById(R.id.album_icon);
            titleView = (TextView) itemView.findViewById(androidx.media.R.id.title);
            stateText = (TextView) itemView.findViewById(R.id.state);
            deleteButton = (KGImageView) itemView.findViewById(R.id.kg_musiccloud_uploading_delete);
            stateButton = (KGImageView) itemView.findViewById(R.id.kg_musiccloud_uploading_state);
            progressLayout = itemView.findViewById(R.id.progress_layout);
            progressText = (TextView) itemView.findViewById(R.id.upload_progress_text);
            progressBar = (SkinCustomProgressBar) itemView.findViewById(R.id.upload_progressbar);
            progressBar.setCornerRadius(DeviceUtils.dpToPx(context, 1.0F));
            progressInfo = (TextView) itemView.findViewById(R.id.upload_progress_info);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);

        }
    }
}
