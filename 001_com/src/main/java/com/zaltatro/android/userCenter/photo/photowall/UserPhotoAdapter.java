/*
 * Feeds a grid of user photos to a RecyclerView, with an optional upload header at position 0 and
 * an optional loading footer after the last photo. Adapter positions are mapped back to list
 * indexes by subtracting the header, and every click goes to a PhotoAdapterListener with that
 * index, so the host never handles the header offset. The photo list is kept by reference, so the
 * host changes it and then calls the notify methods. Edit mode only changes what the next bind
 * shows, so callers must also refresh the rows.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.List;

public class UserPhotoAdapter extends RecyclerView.Adapter {
    private DelegateFragment fragment;
    /**
     * May be null; getItemCount and getDataCount then count only the header, if there is one.
     */
    private List<PhotoItem> photos;

    /**
     * Whether the footer row is part of the item count. It changes only through setFooterVisible,
     * so the matching insert or remove notification is always sent.
     */
    private boolean showFooter;

    /**
     * The fragment's span lookup also checks TYPE_FOOTER's value 1, so the footer spans the full
     * row.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_HEADER = 3;

    private PhotoAdapterListener listener;

    private LayoutInflater inflater;

    private boolean editMode;
    private boolean hasHeader;
    private int spacing;

    public UserPhotoAdapter(DelegateFragment fragment, List<PhotoItem> photos, boolean hasHeader) {
        this.fragment = fragment;
        this.photos = photos;
        inflater = LayoutInflater.from(fragment.getContext());
        this.hasHeader = hasHeader;
        spacing = DisplayUtils.dpToPx(fragment.getApplicationContext(), 4.0f);
    }

    public void setListener(PhotoAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The footer always sits at index getDataCount(); with a header and 10 photos it is inserted
     * or removed at 11. Passing the current state returns early, so no duplicate notification is
     * sent. With a null list the flag changes without any notification.
     */
    public void setFooterVisible(boolean footerVisible) {
        if (footerVisible == showFooter) {
            return;
        }
        showFooter = footerVisible;
        if (photos == null) {
            return;
        }
        if (footerVisible) {
            notifyItemInserted(getDataCount());
        } else {
            notifyItemRemoved(getDataCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When the footer is shown, the last position is checked first. Otherwise position 0 is
        // the header if there is one, and every other position is a photo. With a header, 3 photos
        // and the footer, positions 0 to 4 give header, normal, normal, normal, footer.
        if (showFooter) {
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                if (hasHeader) {
                    if (position == 0) {
                        return TYPE_HEADER;
                    } else {
                        return TYPE_NORMAL;
                    }
                } else {

                    return TYPE_NORMAL;
                }
            }
        } else {
            if (hasHeader) {
                if (position == 0) {
                    return TYPE_HEADER;
                } else {
                    return TYPE_NORMAL;
                }
            } else {
                return TYPE_NORMAL;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (DebugLog.enabled) {
                DebugLog.log("photo fragment", "hhhh show loading footer...");
            }
            return new FooterHolder(inflater.inflate(R.layout.loading_layout2, parent, false));

        } else if (viewType == TYPE_HEADER) {
            return new UploadHeaderHolder(
                    inflater.inflate(R.layout.kg_user_center_upload_photo_item, parent, false));
        } else {
            return new PhotoHolder(inflater.inflate(R.layout.kg_user_center_photo_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            final PhotoHolder normalHolder = (PhotoHolder) holder;
            // With a header, position 3 shows photos[2]; photoIndex keeps that list index for the
            // click callbacks.
            int actualPos = position;
            if (hasHeader) {
                actualPos = position - 1;
            }
            final int photoIndex = actualPos;
            // Listeners are set again on every bind, so a recycled holder always reports the index
            // of the photo it now shows.
            normalHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoClick(photoIndex);
                    }
                }
            });
            // Both branches request a 200x200 image with the same placeholder. They differ only in
            // which request chain LoadingStateUtil.isGif picks.
            if (LoadingStateUtil.isGif(photos.get(actualPos).getUrl())) {
                try {
                    // asBitmap loads the GIF as a still image, so grid cells do not animate.
                    Glide.with(fragment).load(photos.get(actualPos).getUrl()).asBitmap()
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.kg_guest_photo_default)
                            .centerCrop()
                            .into(normalHolder.photoView);
                } catch (OutOfMemoryError e) {
                    // If decoding runs out of memory, the cell falls back to the default photo
                    // drawable instead of crashing.
                    e.printStackTrace();
                    normalHolder.photoView.setImageResource(R.drawable.kg_guest_photo_default);
                }
            } else {
                try {
                    Glide.with(fragment).load(photos.get(actualPos).getUrl())
                            .error(R.drawable.kg_guest_photo_default)
                            .override(200, 200)
                            .fitCenter()
                            .into(normalHolder.photoView);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    normalHolder.photoView.setImageResource(R.drawable.kg_guest_photo_default);
                }
            }

            // Delete buttons show only in edit mode. Changing the mode needs a rebind, which the
            // fragment triggers with notifyDataSetChanged.
            if (editMode) {
                normalHolder.deleteView.setVisibility(View.VISIBLE);
                normalHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteClick(photoIndex);
                        }
                    }
                });
            } else {
                normalHolder.deleteView.setVisibility(View.GONE);
            }

        } else if (getItemViewType(position) == TYPE_HEADER) {
            // The header row only starts an upload through the listener; it has no other binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUploadClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The footer row is counted only when a list exists and showFooter is set.
        if (photos == null) {
            return getDataCount();
        } else if (showFooter) {
            return getDataCount() + 1;
        } else {
            return getDataCount();
        }
    }

    /**
     * Counts the header plus the photos, without the footer: 1 + 10 for a header and 10 photos,
     * and 0 for no header and a null list.
     */
    public int getDataCount() {
        if (hasHeader) {
            if (photos != null) {
                return 1 + photos.size();
            } else {
                return 1;
            }
        } else {
            if (photos == null) {
                return 0;
            } else {
                return photos.size();
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        ImageView deleteView;

        public PhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.kg_image_view_user_photo);
            deleteView = (ImageView) itemView.findViewById(R.id.kg_image_view_delete);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    class UploadHeaderHolder extends RecyclerView.ViewHolder {
        public UploadHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Positions passed to onPhotoClick and onDeleteClick are list indexes, already shifted past
     * the header.
     */
    interface PhotoAdapterListener {
        void onPhotoClick(int position);

        void onDeleteClick(int position);

        void onUploadClick();
    }
}
